// Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that cannot be had here:
// the stand-in needs no engine, so there is nothing to initialise.
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

public class SDKInitializer {

	public static void initialize(Context context) {
		Log.d("SDKInitializer", "map stand-in ready");
	}
}
