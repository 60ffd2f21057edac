/*
 * Serializable bean for one entry of six fields: four strings, a double and an int. Their names
 * match the keys in the JSON sample above, and each has a plain getter and setter.
 */
package com.obvatia.app.data;

import java.io.Serializable;

//{
//	"yonghuzbid": "uni",
//	"zhibiaomc": "百分血氧",
//	"zhibiaosz": 0.345,
//	"zhibiaoqs": 3,
//	"zhibiaodw": "个",
//	"zhibiaobh": "xxxx"
//}
public class JianYanbgzb implements Serializable {
	/**
	 * Explicit serialVersionUID keeps serialized forms compatible across recompiles as long as the
	 * value is left unchanged.
	 */
	private static final long serialVersionUID = -8546044393601599700L;
	private String yonghuzbid;  //用户体检指标id
	private String zhibiaomc;	//指标名称
	/**
	 * zhibiaosz is a double, so the sample's 0.345 maps directly. zhibiaoqs is an int, so the
	 * sample's 3 fits but a fractional value would not.
	 */
	private double zhibiaosz;	//指标数值
	private int zhibiaoqs;  //指标趋势
	private String zhibiaodw;	//指标单位
	private String zhibiaobh;	//指标编号
	public String getYonghuzbid() {
		return yonghuzbid;
	}
	public void setYonghuzbid(String yonghuzbid) {
		this.yonghuzbid = yonghuzbid;
	}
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
	
	public double getZhibiaosz() {
		return zhibiaosz;
	}
	public void setZhibiaosz(double zhibiaosz) {
		this.zhibiaosz = zhibiaosz;
	}
	
}
