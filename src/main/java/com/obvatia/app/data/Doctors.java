/*
 * Mutable bean of eight private string fields, each with one getter and one setter and no
 * validation, defaults or derived values, so any field never set reads as null. Several of its
 * field names also appear in MyDoctor and MySearchDoctor. This class uses yishengmc where those
 * use yishengxm, so copying data between them has to map that field explicitly.
 */
package com.obvatia.app.data;

public class Doctors {
	private String yishengbh;
	private String yishengzc;
	private String yishengmc;
	private String tupian;
	private String yiyuanmc;
	private String suoshuks;
	private String shanchang;
	private String jianjie;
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
	public String getYishengmc() {
		return yishengmc;
	}
	public void setYishengmc(String yishengmc) {
		this.yishengmc = yishengmc;
	}
	public String getTupian() {
		return tupian;
	}
	public void setTupian(String tupian) {
		this.tupian = tupian;
	}
	public String getYiyuanmc() {
		return yiyuanmc;
	}
	public void setYiyuanmc(String yiyuanmc) {
		this.yiyuanmc = yiyuanmc;
	}
	public String getSuoshuks() {
		return suoshuks;
	}
	public void setSuoshuks(String suoshuks) {
		this.suoshuks = suoshuks;
	}
	public String getShanchang() {
		return shanchang;
	}
	public void setShanchang(String shanchang) {
		this.shanchang = shanchang;
	}
	public String getJianjie() {
		return jianjie;
	}
	public void setJianjie(String jianjie) {
		this.jianjie = jianjie;
	}
	
	
}
