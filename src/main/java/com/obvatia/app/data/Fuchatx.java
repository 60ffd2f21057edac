/*
 * Serializable bean of four strings and an Integer status, whose only logic is isValidate.
 */
package com.obvatia.app.data;

import java.io.Serializable;

public class Fuchatx implements Serializable{
	private String fuchatxid;
	private String miaoshu;  // 复查提醒名称
	private String tixingrq; // 提醒日期
	private String tixingsj; // 提醒时间
	/**
	 * Starts at 0, so a new instance reports isValidate() as false until the status is set to 1.
	 */
	private Integer zhuangtai = 0;       // 状态,0无效,1有效

	public String getFuchatxid() {
		return fuchatxid;
	}
	public void setFuchatxid(String fuchatxid) {
		this.fuchatxid = fuchatxid;
	}
	public String getMiaoshu() {
		return miaoshu;
	}
	public void setMiaoshu(String miaoshu) {
		this.miaoshu = miaoshu;
	}	
	public String getTixingrq() {
		return tixingrq;
	}
	public void setTixingrq(String tixingrq) {
		this.tixingrq = tixingrq;
	}
	public String getTixingsj() {
		return tixingsj;
	}
	public void setTixingsj(String tixingsj) {
		this.tixingsj = tixingsj;
	}
	public Integer getZhuangtai() {
		return zhuangtai;
	}
	/**
	 * Accepts null, and isValidate treats null the same as 0.
	 */
	public void setZhuangtai(Integer zhuangtai) {
		this.zhuangtai = zhuangtai;
	}
	/**
	 * The null check guards the unboxing in zhuangtai == 1, so null, 0 or any value other than 1
	 * gives false.
	 */
	public boolean isValidate(){
		return zhuangtai != null && zhuangtai == 1;
	}
}
