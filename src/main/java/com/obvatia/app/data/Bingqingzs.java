/*
 * Mutable record of four scalar fields plus a list of ZhengZhuang items, with null-tolerant
 * helpers for walking that list.
 */
package com.obvatia.app.data;

import java.util.List;

public class Bingqingzs {
	private String bingqingzsid;    // 病情指数ID
	private String zishusj;         // 自述时间
	private String zishunr;         // 自述内容
	private int yinjiusjb;          // 拟就诊级别
	private List<ZhengZhuang> zhengzhuanglb; // 症状列表
	
	public String getBingqingzsid() {
		return bingqingzsid;
	}
	public void setBingqingzsid(String bingqingzsid) {
		this.bingqingzsid = bingqingzsid;
	}
	public String getZishusj() {
		return zishusj;
	}
	public void setZishusj(String zishusj) {
		this.zishusj = zishusj;
	}
	public String getZishunr() {
		return zishunr;
	}
	public void setZishunr(String zishunr) {
		this.zishunr = zishunr;
	}

	/**
	 * The accessor names drop the field's lb suffix: getZhengzhuang and setZhengzhuang read and
	 * write zhengzhuanglb, and the setter keeps the caller's list reference.
	 */
	public List<ZhengZhuang> getZhengzhuang() {
		return zhengzhuanglb;
	}
	public int getYinjiusjb() {
		return yinjiusjb;
	}
	public void setYinjiusjb(int yinjiusjb) {
		this.yinjiusjb = yinjiusjb;
	}
	public void setZhengzhuang(List<ZhengZhuang> zhengzhuang) {
		this.zhengzhuanglb = zhengzhuang;
	}	
	/**
	 * Returns null when no list has been set. Otherwise it defers to List.get, which throws
	 * IndexOutOfBoundsException for a position outside 0 to size-1.
	 */
	public ZhengZhuang get(int position){
		return zhengzhuanglb != null ? zhengzhuanglb.get(position) : null;
	}
	/**
	 * Reports 0 for an unset list, so a loop bounded by getSize() that calls get(i) runs zero
	 * times instead of failing on null.
	 */
	public int getSize(){
		return zhengzhuanglb != null ? zhengzhuanglb.size() : 0;
	}
}
