/*
 * Mutable bean of three strings and an int bingshilx, whose codes 1 through 4 are listed beside
 * that field. Nothing here checks the range.
 */
package com.obvatia.app.data;

public class ShiJianZhou {
	private String shijian;
	/**
	 * This is a primitive int, so an instance whose type was never set reads 0, which is outside
	 * the listed codes.
	 */
	private int bingshilx;  // 症状:1, 诊断：2, 就诊经历：3, 验血：4
	private String miaoshu; // 描述
	private String shijianzywbh;
	
	public String getShijian() {
		return shijian;
	}
	public void setShijian(String shijian) {
		this.shijian = shijian;
	}
	
	public int getBingshilx() {
		return bingshilx;
	}
	public void setBingshilx(int bingshilx) {
		this.bingshilx = bingshilx;
	}
	public String getMiaoshu() {
		return miaoshu;
	}
	public void setMiaoshu(String miaoshu) {
		this.miaoshu = miaoshu;
	}
	public String getShijianzywbh() {
		return shijianzywbh;
	}
	public void setShijianzywbh(String shijianzywbh) {
		this.shijianzywbh = shijianzywbh;
	}
	
	
}
