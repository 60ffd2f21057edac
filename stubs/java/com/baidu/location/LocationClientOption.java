// Stand-in for the Baidu location SDK (com.baidu.location), a device location service that cannot
// be had here: the options of a LocationClient. Fixes are always BD-09 and carry no address.
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;

	/**
	 * Ignored here, while the real option turns GPS on.
	 */
	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean needAddress) {
	}

	/** 间隔(毫秒)不小于1000时在stop()之前反复定位 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
