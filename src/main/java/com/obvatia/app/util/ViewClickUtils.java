/*
 * Debounces clicks app-wide through one shared timestamp.
 */
package com.obvatia.app.util;

import android.os.SystemClock;

/**
 * 防止重复点击。
 */
public final class ViewClickUtils {

	private static final long INTERVAL = 500;  // 两次点击的最短间隔(毫秒)
	private static long lastClickTime = -1;

	/**
	 * 距上次有效点击不足500毫秒时返回true，该次点击应忽略。
	 */
	public static synchronized boolean isFastClick() {
		long time = SystemClock.elapsedRealtime();
		// Rejected clicks do not move lastClickTime: after one is accepted at 1000, calls at 1300
		// and 1450 are rejected and one at 1500 is accepted. The initial -1 always lets the first
		// click through.
		if (lastClickTime >= 0 && time - lastClickTime < INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
