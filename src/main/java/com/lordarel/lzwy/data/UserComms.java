/*
 * Plain holder for one community record. It has six public String fields, each with a getter and
 * setter that only read or assign with no checks. Because the fields are public, callers may also
 * use them directly, so the accessors enforce nothing.
 */
package com.lordarel.lzwy.data;

public class UserComms {

	public String commid;
	public String comname;
	public String commlogo;
	public String commtype;
	public String districtid;
	public String py;
	
	
	public String getCommid() {
		return commid;
	}
	public void setCommid(String commid) {
		this.commid = commid;
	}
	public String getComname() {
		return comname;
	}
	public void setComname(String comname) {
		this.comname = comname;
	}
	public String getCommlogo() {
		return commlogo;
	}
	public void setCommlogo(String commlogo) {
		this.commlogo = commlogo;
	}
	public String getCommtype() {
		return commtype;
	}
	public void setCommtype(String commtype) {
		this.commtype = commtype;
	}
	public String getDistrictid() {
		return districtid;
	}
	public void setDistrictid(String districtid) {
		this.districtid = districtid;
	}
	public String getPy() {
		return py;
	}
	public void setPy(String py) {
		this.py = py;
	}
	
	
}
