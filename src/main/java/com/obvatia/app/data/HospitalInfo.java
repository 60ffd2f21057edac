/*
 * Mutable bean that mixes five strings with three doubles and an int, all with plain getters and
 * setters.
 */
package com.obvatia.app.data;

public class HospitalInfo {
	private String yiyuanbh;
	private String yiyuanmc;
	private String yiyuandj;
	private String lianxidh;
	/**
	 * jingdu, weidu and juli are primitive doubles, so an unset value reads as 0.0 rather than
	 * null and cannot be told apart from a real zero.
	 */
	private double jingdu;
	private double weidu;
	/**
	 * shifoutj is a primitive int that defaults to 0, and no method here interprets its values.
	 */
	private int shifoutj;
	private double juli;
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
	public double getJingdu() {
		return jingdu;
	}
	public void setJingdu(double jingdu) {
		this.jingdu = jingdu;
	}
	public double getWeidu() {
		return weidu;
	}
	public void setWeidu(double weidu) {
		this.weidu = weidu;
	}
	public int getShifoutj() {
		return shifoutj;
	}
	public void setShifoutj(int shifoutj) {
		this.shifoutj = shifoutj;
	}
	public double getJuli() {
		return juli;
	}
	public void setJuli(double juli) {
		this.juli = juli;
	}
	public String getTupianuri() {
		return tupianuri;
	}
	public void setTupianuri(String tupianuri) {
		this.tupianuri = tupianuri;
	}
}
