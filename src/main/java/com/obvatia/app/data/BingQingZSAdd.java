/*
 * Carries only a bingqingzsid string, the same field name that Bingqingzs uses, through one getter
 * and setter.
 */
package com.obvatia.app.data;

public class BingQingZSAdd {
	private String bingqingzsid;
	 
	public String getBingqingzsid() {
		return bingqingzsid;
	}

	public void setBingqingzsid(String bingqingzsid) {
		this.bingqingzsid = bingqingzsid;
	}
}
