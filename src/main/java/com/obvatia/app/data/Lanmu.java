/*
 * Serializable pair of an int lanmubh and a string lanmums. The int defaults to 0, so an unset
 * number and a real 0 look the same.
 */
package com.obvatia.app.data;

import java.io.Serializable;

public class Lanmu implements Serializable{
	private int lanmubh;
	private String lanmums;
	
	public int getLanmubh() {
		return lanmubh;
	}
	public void setLanmubh(int lanmubh) {
		this.lanmubh = lanmubh;
	}
	public String getLanmums() {
		return lanmums;
	}
	public void setLanmums(String lanmums) {
		this.lanmums = lanmums;
	}
}
