/*
 * Holds three candidate lists: two of ZhenduanjiluDetail.Jibin and one of BinDuJiYin. The fields
 * are typed as ArrayList rather than List, so the setters accept only ArrayList values. The
 * getters return the stored reference, so callers can change the list in place.
 */
package com.obvatia.app.data;

import java.util.ArrayList;

public class GanBingLeixing {
	private ArrayList<ZhenduanjiluDetail.Jibin> quezhenlb; // 候选疾病确诊列表
	private ArrayList<ZhenduanjiluDetail.Jibin> bingshilb; // 候选疾病病理列表
	private ArrayList<BinDuJiYin> jiyinglb; // 候选基因列表

	public ArrayList<ZhenduanjiluDetail.Jibin> getQuezhenlb() {
		return quezhenlb;
	}

	public void setQuezhenlb(ArrayList<ZhenduanjiluDetail.Jibin> quezhenlb) {
		this.quezhenlb = quezhenlb;
	}

	public ArrayList<ZhenduanjiluDetail.Jibin> getBingshilb() {
		return bingshilb;
	}

	public void setBingshilb(ArrayList<ZhenduanjiluDetail.Jibin> bingshilb) {
		this.bingshilb = bingshilb;
	}

	public ArrayList<BinDuJiYin> getJiyinglb() {
		return jiyinglb;
	}

	public void setJiyinglb(ArrayList<BinDuJiYin> jiyinglb) {
		this.jiyinglb = jiyinglb;
	}
}
