/*
 * Holder for a manually entered doctor's name, hospital, department, title, phone and note; it has
 * setters only and no getters.
 */
package com.obvatia.app.data;

/**
 * 手动添加的医生资料。
 */
public class MyDoctorProfile {
	private String yishengmc;  // 医生名称
	private String yiyuan;     // 医院
	private String keshi;      // 科室
	private String zhicheng;   // 职称
	private String lianxidh;   // 联系电话
	private String beizhu;     // 备注

	public void setYishengmc(String yishengmc) {
		this.yishengmc = yishengmc;
	}
	public void setYiyuan(String yiyuan) {
		this.yiyuan = yiyuan;
	}
	public void setKeshi(String keshi) {
		this.keshi = keshi;
	}
	public void setZhicheng(String zhicheng) {
		this.zhicheng = zhicheng;
	}
	public void setLianxidh(String lianxidh) {
		this.lianxidh = lianxidh;
	}
	public void setBeizhu(String beizhu) {
		this.beizhu = beizhu;
	}
}
