/*
 * Detail bean with the same scalar fields as InspectionReport (jianyanbgid, shangchuansj, tupian,
 * shibiebz, fuchazs). It adds more strings and three lists, of ZhiDingCS, TeSefxzb and
 * JianYanbgzb. The lists are stored and returned by reference and are null until set.
 */
package com.obvatia.app.data;

import java.util.List;

public class JanYanbgDetail {
	private String jianyanbgid;
	private String huayanyy; //化验医院
	private String huayansj;//化验时间(日期)
	private String tupian;//化验图片
	private String weishibyy;// 未识别原因
	/**
	 * fuchazs is a primitive double, so missing data reads as 0.0 rather than null.
	 */
	private double fuchazs;// 复查指数
	private String shangchuansj;// 上传时间
	/**
	 * shibiebz is a plain int that defaults to 0, the value InspectionReport.getStatus maps to an
	 * empty label.
	 */
	private int shibiebz; // 识别标志
	private List<ZhiDingCS> zhidingcs;// 指定参数
	private List<TeSefxzb> tesefxzb;// 特色分析指标
	private List<JianYanbgzb> jianyanbgzb;// 用户体检报告的检验报告指标
	
	public String getJianyanbgid() {
		return jianyanbgid;
	}
	public void setJianyanbgid(String jianyanbgid) {
		this.jianyanbgid = jianyanbgid;
	}
	public String getHuayanyy() {
		return huayanyy;
	}
	public void setHuayanyy(String huayanyy) {
		this.huayanyy = huayanyy;
	}
	/**
	 * These accessors are named getHuayandsj and setHuayandsj while the field is huayansj. Bean
	 * introspection therefore derives the property name huayandsj, while field-based mapping sees
	 * huayansj.
	 */
	public String getHuayandsj() {
		return huayansj;
	}
	public void setHuayandsj(String huayandsj) {
		this.huayansj = huayandsj;
	}
	public String getTupian() {
		return tupian;
	}
	public void setTupian(String tupian) {
		this.tupian = tupian;
	}
	public String getWeishibyy() {
		return weishibyy;
	}
	public void setWeishibyy(String weishibyy) {
		this.weishibyy = weishibyy;
	}
	public List<ZhiDingCS> getZhidingcs() {
		return zhidingcs;
	}
	public void setZhidingcs(List<ZhiDingCS> zhidingcs) {
		this.zhidingcs = zhidingcs;
	}
	public List<TeSefxzb> getTesefxzb() {
		return tesefxzb;
	}
	public void setTesefxzb(List<TeSefxzb> tesefxzb) {
		this.tesefxzb = tesefxzb;
	}
	public List<JianYanbgzb> getJianyanbgzb() {
		return jianyanbgzb;
	}
	public void setJianyanbgzb(List<JianYanbgzb> jianyanbgzb) {
		this.jianyanbgzb = jianyanbgzb;
	}
	
	public String getShangchuansj() {
		return shangchuansj;
	}
	public void setShangchuansj(String shangchuansj) {
		this.shangchuansj = shangchuansj;
	}
	
	public double getFuchazs() {
		return fuchazs;
	}
	public void setFuchazs(double fuchazs) {
		this.fuchazs = fuchazs;
	}
	
	public int getShibiebz() {
		return shibiebz;
	}
	public void setShibiebz(int shibiebz) {
		this.shibiebz = shibiebz;
	}
}
