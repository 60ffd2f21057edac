/*
 * Serializable bean of six string fields, each with one getter and setter and no logic. Compared
 * with Doctors, it uses yishengxm instead of yishengmc and carries yiyuanbh in place of that
 * class's yiyuanmc, suoshuks and jianjie. Any conversion between the two has to map those names by
 * hand.
 */
package com.obvatia.app.data;

import java.io.Serializable;

public class MyDoctor implements Serializable{
	private String yishengbh;
	private String yishengzc;
	private String yishengxm;
	private String tupian;
	private String shanchang;
	private String yiyuanbh;
	public String getYishengbh() {
		return yishengbh;
	}
	public void setYishengbh(String yishengbh) {
		this.yishengbh = yishengbh;
	}
	public String getYishengzc() {
		return yishengzc;
	}
	public void setYishengzc(String yishengzc) {
		this.yishengzc = yishengzc;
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
	public String getShanchang() {
		return shanchang;
	}
	public void setShanchang(String shanchang) {
		this.shanchang = shanchang;
	}
	public String getYiyuanbh() {
		return yiyuanbh;
	}
	public void setYiyuanbh(String yiyuanbh) {
		this.yiyuanbh = yiyuanbh;
	}
	
}
