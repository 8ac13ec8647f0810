/*
 * Plain holder for one repair report record. Every field is a public String that is also exposed
 * through a getter and setter pair, and the accessors only read or assign with no checks or
 * conversions. Because the fields are public, callers can read or write them directly without the
 * methods. Nothing here parses times, phone numbers or status codes, so any formatting or
 * validation has to happen where a record is built or shown.
 */
package com.lordarel.lzwy.data;

public class Reports {
	/**
	 * Stored as text like every other field, so ordering by it numerically needs parsing by the
	 * caller.
	 */
	public String rownum;
	/**
	 * The time fields (assign, deal, report) are free-form strings with no enforced format.
	 */
	public String assign_time;
	public String assign_username;
	public String assigned_usertel;
	public String building_name;
	public String building_no;
	public String create_username;
	public String cust_name;
	public String deal_content;
	public String deal_time;
	public String receive_username;
	public String receive_usertel;
	public String remark;
	public String repair_no;
	public String report_time;
	/**
	 * status and statusname are set independently, and nothing here keeps them consistent with
	 * each other.
	 */
	public String status;
	public String statusname;
	public String tel;
	public String media;

	/**
	 * The media accessors sit ahead of the rest but behave like every other pair: they return or
	 * assign the field as given.
	 */
	public String getMedia() {
		return media;
	}

	public void setMedia(String media) {
		this.media = media;
	}

	public String getRownum() {
		return rownum;
	}

	public void setRownum(String rownum) {
		this.rownum = rownum;
	}

	public String getAssign_time() {
		return assign_time;
	}

	public void setAssign_time(String assign_time) {
		this.assign_time = assign_time;
	}

	public String getAssign_username() {
		return assign_username;
	}

	public void setAssign_username(String assign_username) {
		this.assign_username = assign_username;
	}

	public String getAssigned_usertel() {
		return assigned_usertel;
	}

	public void setAssigned_usertel(String assigned_usertel) {
		this.assigned_usertel = assigned_usertel;
	}

	public String getBuilding_name() {
		return building_name;
	}

	public void setBuilding_name(String building_name) {
		this.building_name = building_name;
	}

	public String getBuilding_no() {
		return building_no;
	}

	public void setBuilding_no(String building_no) {
		this.building_no = building_no;
	}

	public String getCreate_username() {
		return create_username;
	}

	public void setCreate_username(String create_username) {
		this.create_username = create_username;
	}

	public String getCust_name() {
		return cust_name;
	}

	public void setCust_name(String cust_name) {
		this.cust_name = cust_name;
	}

	public String getDeal_content() {
		return deal_content;
	}

	public void setDeal_content(String deal_content) {
		this.deal_content = deal_content;
	}

	public String getDeal_time() {
		return deal_time;
	}

	public void setDeal_time(String deal_time) {
		this.deal_time = deal_time;
	}

	public String getReceive_username() {
		return receive_username;
	}

	public void setReceive_username(String receive_username) {
		this.receive_username = receive_username;
	}

	public String getReceive_usertel() {
		return receive_usertel;
	}

	public void setReceive_usertel(String receive_usertel) {
		this.receive_usertel = receive_usertel;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRepair_no() {
		return repair_no;
	}

	public void setRepair_no(String repair_no) {
		this.repair_no = repair_no;
	}

	public String getReport_time() {
		return report_time;
	}

	public void setReport_time(String report_time) {
		this.report_time = report_time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusname() {
		return statusname;
	}

	public void setStatusname(String statusname) {
		this.statusname = statusname;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

}
