/*
 * Plain mutable holder of two strings, bingdujybh and bingdujymc, each with a matching getter and
 * setter and no validation. GanBingLeixing keeps instances of it in its jiyinglb list.
 */
package com.obvatia.app.data;

// 病毒基因
public class BinDuJiYin {
	private String bingdujybh;
	private String bingdujymc;

	public String getBingdujybh() {
		return bingdujybh;
	}

	public void setBingdujybh(String bingdujybh) {
		this.bingdujybh = bingdujybh;
	}

	public String getBingdujymc() {
		return bingdujymc;
	}

	public void setBingdujymc(String bingdujymc) {
		this.bingdujymc = bingdujymc;
	}
}
