/*
 * Holds the logged-in user's record as eight public strings filled through setters. Only deptname,
 * headurl, userid and username have getters, so the other values are read straight from the
 * fields.
 */
package com.lordarel.lzwy.data;

/**
 * Plain holder for the logged-in user's record; all values are public strings with no checks.
 */
public class UserData {
	/**
	 * No setter checks its value; a null is kept as given.
	 */
	public String deptid;
	public String deptname;
	public String depttype;
	public String headurl;
	public String parentid;
	public String sex;
	public String userid;
	public String username;

	public void setDeptid(String deptid) {
		this.deptid = deptid;
	}

	public String getDeptname() {
		return deptname;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}

	public void setDepttype(String depttype) {
		this.depttype = depttype;
	}

	public String getHeadurl() {
		return headurl;
	}

	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
