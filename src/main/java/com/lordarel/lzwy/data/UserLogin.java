package com.lordarel.lzwy.data;

/**
 * Plain holder for one server reply: state, data and message, and for the index call its reports,
 * notices and report count, each kept as the unparsed string.
 */
public class UserLogin {
	public String state;
	public String data;
	public String message;
	public String reports;
	public String notices;
	public String reportNum;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setReports(String reports) {
		this.reports = reports;
	}

	public void setNotices(String notices) {
		this.notices = notices;
	}

	public void setReportNum(String reportNum) {
		this.reportNum = reportNum;
	}
}
