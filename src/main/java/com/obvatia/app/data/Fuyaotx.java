/*
 * Serializable bean for an entry with three time slots. Each slot pairs a four-digit time string
 * with an Integer switch, and the entry also has an Integer status plus start and duration fields.
 * The is* methods turn each Integer into a boolean that is true only for exactly 1 and false for
 * null. toString lists every field for logging.
 */
package com.obvatia.app.data;

import java.io.Serializable;

public class Fuyaotx implements Serializable{
	private String fuyaotxid;
	private String yaopinbh;
	private String yaopinmc; 
	private Integer chixusj;  // 持续天数
	/**
	 * Defaults to 1, unlike the 0 default in Fuchatx, so a new instance is valid before any setter
	 * runs.
	 */
	private Integer zhuangtai = 1;       // 状态,0无效,1有效,默认1
	private String kaishirq;    //开始体验提醒日
	
	/**
	 * Slot times are stored as HHmm digits with no colon, so 0800 means 08:00. Slots 2 and 3
	 * default to 1200 and 1800, and nothing here checks the format.
	 */
	private String tixingsj1 = "0800"; //服药提醒时间1 默认08:00
	private String tixingsj2 = "1200";
	private String tixingsj3 = "1800";
	
	/**
	 * All three switches start at 0, so isKaiguan1 through isKaiguan3 return false on a new
	 * instance even though the times have defaults.
	 */
	private Integer kaiguan1 = 0; // 开关 ，点亮小灯 1
	private Integer kaiguan2 = 0;
	private Integer kaiguan3 = 0;
	
	public String getFuyaotxid() {
		return fuyaotxid;
	}
	public void setFuyaotxid(String fuyaotxid) {
		this.fuyaotxid = fuyaotxid;
	}
	public String getYaopinbh() {
		return yaopinbh;
	}
	public void setYaopinbh(String yaopinbh) {
		this.yaopinbh = yaopinbh;
	}
	public String getYaopinmc() {
		return yaopinmc;
	}
	public void setYaopinmc(String yaopinmc) {
		this.yaopinmc = yaopinmc;
	}
	public Integer getZhuangtai() {
		return zhuangtai;
	}
	public void setZhuangtai(Integer zhuangtai) {
		this.zhuangtai = zhuangtai;
	}
	public String getKaishirq() {
		return kaishirq;
	}
	public void setKaishirq(String kaishirq) {
		this.kaishirq = kaishirq;
	}
	/**
	 * chixusj has no default and stays null until it is set. Unboxing that null Integer into an
	 * int would throw NullPointerException.
	 */
	public Integer getChixusj() {
		return chixusj;
	}
	public void setChixusj(Integer chixusj) {
		this.chixusj = chixusj;
	}
	public String getTixingsj1() {
		return tixingsj1;
	}
	public void setTixingsj1(String tixingsj1) {
		this.tixingsj1 = tixingsj1;
	}
	public String getTixingsj2() {
		return tixingsj2;
	}
	public void setTixingsj2(String tixingsj2) {
		this.tixingsj2 = tixingsj2;
	}
	public String getTixingsj3() {
		return tixingsj3;
	}
	public void setTixingsj3(String tixingsj3) {
		this.tixingsj3 = tixingsj3;
	}
	public Integer getKaiguan1() {
		return kaiguan1;
	}
	public void setKaiguan1(Integer kaiguan1) {
		this.kaiguan1 = kaiguan1;
	}
	public Integer getKaiguan2() {
		return kaiguan2;
	}
	public void setKaiguan2(Integer kaiguan2) {
		this.kaiguan2 = kaiguan2;
	}
	public Integer getKaiguan3() {
		return kaiguan3;
	}
	public void setKaiguan3(Integer kaiguan3) {
		this.kaiguan3 = kaiguan3;
	}
	public boolean isValidate(){
		return zhuangtai != null && zhuangtai == 1;
	}
	/**
	 * Uses the same null-then-equals pattern as isValidate: 1 gives true, while 0, 2 or null give
	 * false.
	 */
	public boolean isKaiguan1(){
		return kaiguan1 != null && kaiguan1 == 1;
	}
	public boolean isKaiguan2(){
		return kaiguan2 != null && kaiguan2 == 1;
	}
	public boolean isKaiguan3(){
		return kaiguan3 != null && kaiguan3 == 1;
	}
	/**
	 * The print order differs from the declaration order: zhuangtai is printed before chixusj and
	 * kaishirq.
	 */
	@Override
	public String toString() {
		return "Fuyaotx [fuyaotxid=" + fuyaotxid + ", yaopinbh=" + yaopinbh
				+ ", yaopinmc=" + yaopinmc + ", zhuangtai=" + zhuangtai
				+ ", chixusj=" + chixusj + ", kaishirq=" + kaishirq
				+ ", tixingsj1=" + tixingsj1 + ", tixingsj2=" + tixingsj2
				+ ", tixingsj3=" + tixingsj3 + ", kaiguan1=" + kaiguan1
				+ ", kaiguan2=" + kaiguan2 + ", kaiguan3=" + kaiguan3 + "]";
	}
	
	
	
}
