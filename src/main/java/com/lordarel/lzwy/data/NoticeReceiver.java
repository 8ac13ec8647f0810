package com.lordarel.lzwy.data;

/**
 * Plain holder for one building that can receive a notice; all values are public strings.
 */
public class NoticeReceiver {
	public String buildingname;
	public String buildingno;
	public String buildingtype;

	public String getBuildingname() {
		return buildingname;
	}

	public void setBuildingname(String buildingname) {
		this.buildingname = buildingname;
	}

	public String getBuildingno() {
		return buildingno;
	}

	public void setBuildingno(String buildingno) {
		this.buildingno = buildingno;
	}

	public String getBuildingtype() {
		return buildingtype;
	}

	public void setBuildingtype(String buildingtype) {
		this.buildingtype = buildingtype;
	}
}
