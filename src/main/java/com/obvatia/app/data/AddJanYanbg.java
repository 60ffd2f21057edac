/*
 * Holds one string identifier, read and written through a single getter and setter pair.
 */
package com.obvatia.app.data;

public class AddJanYanbg {
	private String jianyanbgid;

	public String getJianyanbgid() {
		return jianyanbgid;
	}

	public void setJianyanbgid(String jianyanbgid) {
		this.jianyanbgid = jianyanbgid;
	}
}
