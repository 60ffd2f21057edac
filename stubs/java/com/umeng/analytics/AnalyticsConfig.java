// Stand-in for the UMeng analytics SDK (com.umeng.analytics), a statistics service that cannot be
// had here: nothing is sent, so there is nothing to encrypt.
package com.umeng.analytics;

import android.util.Log;

public class AnalyticsConfig {

	public static void enableEncrypt(boolean enable) {
		Log.d("MobclickAgent", "encrypt " + enable);
	}
}
