/*
 * User profile fields added on top of UserProfile: avatar, nickname, gender code, birthday string,
 * mobile number and email, each with a plain getter and setter.
 */
package com.obvatia.app.data;

/**
 * 用户资料。
 */
public class Yonghu extends UserProfile {
	/**
	 * Fixed serial version, so the serialized form does not depend on a computed default.
	 */
	private static final long serialVersionUID = 1L;

	private String touxiang;  // 头像
	private String nicheng;   // 昵称
	/**
	 * An int field defaults to 0, which the code table here treats as undisclosed.
	 */
	private int xingbie;      // 性别,0保密,1男,2女
	private String shengri;   // 生日 yyyyMMdd
	private String shoujihm;  // 手机号码
	private String dianziyx;  // 电子邮箱

	public String getTouxiang() {
		return touxiang;
	}
	public void setTouxiang(String touxiang) {
		this.touxiang = touxiang;
	}
	public String getNicheng() {
		return nicheng;
	}
	public void setNicheng(String nicheng) {
		this.nicheng = nicheng;
	}
	public int getXingbie() {
		return xingbie;
	}
	public void setXingbie(int xingbie) {
		this.xingbie = xingbie;
	}
	public String getShengri() {
		return shengri;
	}
	public void setShengri(String shengri) {
		this.shengri = shengri;
	}
	public String getShoujihm() {
		return shoujihm;
	}
	public void setShoujihm(String shoujihm) {
		this.shoujihm = shoujihm;
	}
	public String getDianziyx() {
		return dianziyx;
	}
	public void setDianziyx(String dianziyx) {
		this.dianziyx = dianziyx;
	}
}
