/*
 * Serializable holder of a single string, fankuijybh, with one getter and setter.
 */
package com.obvatia.app.data;

import java.io.Serializable;

public class Jianyinr implements Serializable {
	private String fankuijybh;

	public String getFankuijybh() {
		return fankuijybh;
	}

	public void setFankuijybh(String fankuijybh) {
		this.fankuijybh = fankuijybh;
	}
}
