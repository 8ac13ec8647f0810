/*
 * Holds one notice as eight public string fields filled through setters. Getters exist only for
 * the thumbnail url, the plain text and the publish time, so code reads the other values straight
 * from the fields.
 */
package com.lordarel.lzwy.data;

/**
 * Plain holder for one notice record; all values are public strings with no checks.
 */
public class Notices {
	/**
	 * No setter checks, trims or copies anything; a null is stored as given.
	 */
	public String title;
	public String createusername;
	public String createtime;
	public String thumburl;
	public String infoid;
	public String contenturl;
	public String infopuretext;
	public String publishtime;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCreateusername(String createusername) {
		this.createusername = createusername;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getThumburl() {
		return thumburl;
	}

	public void setThumburl(String thumburl) {
		this.thumburl = thumburl;
	}

	public void setInfoid(String infoid) {
		this.infoid = infoid;
	}

	public void setContenturl(String contenturl) {
		this.contenturl = contenturl;
	}

	public String getInfopuretext() {
		return infopuretext;
	}

	public void setInfopuretext(String infopuretext) {
		this.infopuretext = infopuretext;
	}

	public String getPublishtime() {
		return publishtime;
	}

	public void setPublishtime(String publishtime) {
		this.publishtime = publishtime;
	}
}
