/*
 * Wraps one string, tesefxzbbh, the only key shown in the JSON sample above.
 */
package com.obvatia.app.data;

//{
//              "tesefxzbbh":"xxxx"
//      }

public class OrderTesefx {
	private String tesefxzbbh;

	public String getTesefxzbbh() {
		return tesefxzbbh;
	}

	public void setTesefxzbbh(String tesefxzbbh) {
		this.tesefxzbbh = tesefxzbbh;
	}
}
