// Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that cannot be had here:
// a marker icon, taken from a drawable resource.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	/** 不持有位图(由ImageView加载资源)，无需释放 */
	public void recycle() {
	}
}
