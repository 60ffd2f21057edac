/*
 * Serializable bean of five strings with getters and setters and no logic. It shares yishengbh,
 * yishengxm and tupian with MyDoctor, but holds suoshuks and suoshuyy where MyDoctor holds
 * yiyuanbh.
 */
package com.obvatia.app.data;

import java.io.Serializable;

public class MySearchDoctor implements Serializable{
	private String yishengbh;
	private String suoshuks;
	private String suoshuyy;
	private String yishengxm;
	private String tupian;
	
	public String getYishengbh() {
		return yishengbh;
	}
	public void setYishengbh(String yishengbh) {
		this.yishengbh = yishengbh;
	}
	
	public String getSuoshuks() {
		return suoshuks;
	}
	public void setSuoshuks(String suoshuks) {
		this.suoshuks = suoshuks;
	}
	public String getSuoshuyy() {
		return suoshuyy;
	}
	public void setSuoshuyy(String suoshuyy) {
		this.suoshuyy = suoshuyy;
	}
	public String getYishengxm() {
		return yishengxm;
	}
	public void setYishengxm(String yishengxm) {
		this.yishengxm = yishengxm;
	}
	public String getTupian() {
		return tupian;
	}
	public void setTupian(String tupian) {
		this.tupian = tupian;
	}
	
}
