/*
 * Bean of three strings, an int flag and a double, where getStatus maps the flag to a display
 * label.
 */
package com.obvatia.app.data;

public class InspectionReport {
	private String jianyanbgid;
	private String shangchuansj;
	private String tupian;
	private int shibiebz;      // 识别标志
	private double fuchazs;      // 复查指数
	
	public String getJianyanbgid() {
		return jianyanbgid;
	}
	public void setJianyanbgid(String jianyanbgid) {
		this.jianyanbgid = jianyanbgid;
	}
	public String getShangchuansj() {
		return shangchuansj;
	}
	public void setShangchuansj(String shangchuansj) {
		this.shangchuansj = shangchuansj;
	}
	public String getTupian() {
		return tupian;
	}
	public void setTupian(String tupian) {
		this.tupian = tupian;
	}
	

	public int getShibiebz() {
		return shibiebz;
	}
	public void setShibiebz(int shibiebz) {
		this.shibiebz = shibiebz;
	}
	
	
	public double getFuchazs() {
		return fuchazs;
	}
	public void setFuchazs(double fuchazs) {
		this.fuchazs = fuchazs;
	}
	
	/**
	 * Maps shibiebz through the switch: 1 and 3 each get their own label, while 2 and 4 both get
	 * the same label ending in a colon and space, with nothing appended, not even fuchazs. A value
	 * of 0 or any other number falls through to the empty string.
	 */
	public String getStatus(){
		String status = "";
		switch(shibiebz){
		case 1:
			status = "识别中";
			break;
			
		case 2:
			status = "复查指数: ";
			break;
			
		case 3:
			status = "不识别";
			break;
			
		case 4:
			status = "复查指数: ";
			break;
		}
		return status;
	}

	
	
}
