package com.lordarel.lzwy.data;

/**
 * Plain holder for one notice subtype; all values are public strings with no checks.
 */
public class NoticeType {
	public String infotypeid;
	public String infotypename;
	public String picurl;

	public void setInfotypeid(String infotypeid) {
		this.infotypeid = infotypeid;
	}

	public void setInfotypename(String infotypename) {
		this.infotypename = infotypename;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
}
