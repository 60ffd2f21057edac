/*
 * Mutable bean of seven string fields, each with a getter and setter and no logic. It shares
 * yiyuanbh, yiyuanmc, yiyuandj, lianxidh and tupianuri with HospitalInfo. It has yiyuandz and
 * yiyuanjj instead of that class's numeric fields, so any copying between the two covers only the
 * shared names.
 */
package com.obvatia.app.data;

public class HospitalDetail {
	private String yiyuanbh;
	private String yiyuanmc;
	private String yiyuandj;
	private String lianxidh;
	private String yiyuandz;
	private String yiyuanjj;
	private String tupianuri;
	public String getYiyuanbh() {
		return yiyuanbh;
	}
	public void setYiyuanbh(String yiyuanbh) {
		this.yiyuanbh = yiyuanbh;
	}
	public String getYiyuanmc() {
		return yiyuanmc;
	}
	public void setYiyuanmc(String yiyuanmc) {
		this.yiyuanmc = yiyuanmc;
	}
	public String getYiyuandj() {
		return yiyuandj;
	}
	public void setYiyuandj(String yiyuandj) {
		this.yiyuandj = yiyuandj;
	}
	public String getLianxidh() {
		return lianxidh;
	}
	public void setLianxidh(String lianxidh) {
		this.lianxidh = lianxidh;
	}
	public String getYiyuandz() {
		return yiyuandz;
	}
	public void setYiyuandz(String yiyuandz) {
		this.yiyuandz = yiyuandz;
	}
	public String getYiyuanjj() {
		return yiyuanjj;
	}
	public void setYiyuanjj(String yiyuanjj) {
		this.yiyuanjj = yiyuanjj;
	}
	public String getTupianuri() {
		return tupianuri;
	}
	public void setTupianuri(String tupianuri) {
		this.tupianuri = tupianuri;
	}
}
