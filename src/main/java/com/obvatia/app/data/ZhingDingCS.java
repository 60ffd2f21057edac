/*
 * Plain mutable holder for one indicator record: name, number and unit as strings, trend and value
 * as ints, each behind a getter and setter that does no checks or conversion.
 */
package com.obvatia.app.data;

public class ZhingDingCS {
	private String zhibiaomc;// 指标名称

	private String zhibiaobh;// 指标编号

	/**
	 * Int fields read as 0 until set, so an unset trend or value cannot be told apart from an
	 * explicit 0.
	 */
	private int zhibiaoqs;// 指标趋势

	private String zhibiaodw;// 指标单位

	private int zhibiaosz;// 指标数值

	public String getZhibiaomc() {
		return zhibiaomc;
	}

	public void setZhibiaomc(String zhibiaomc) {
		this.zhibiaomc = zhibiaomc;
	}

	public String getZhibiaobh() {
		return zhibiaobh;
	}

	public void setZhibiaobh(String zhibiaobh) {
		this.zhibiaobh = zhibiaobh;
	}

	public int getZhibiaoqs() {
		return zhibiaoqs;
	}

	public void setZhibiaoqs(int zhibiaoqs) {
		this.zhibiaoqs = zhibiaoqs;
	}

	public String getZhibiaodw() {
		return zhibiaodw;
	}

	public void setZhibiaodw(String zhibiaodw) {
		this.zhibiaodw = zhibiaodw;
	}

	public int getZhibiaosz() {
		return zhibiaosz;
	}

	public void setZhibiaosz(int zhibiaosz) {
		this.zhibiaosz = zhibiaosz;
	}

}
