// Stand-in for ShareSDK (cn.sharesdk), a social sharing service that cannot be had here: OnekeyShare
// hands the share to Android's own chooser, so there is nothing to start or stop.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {

	public static void initSDK(Context context) {
		Log.d("ShareSDK", "init");
	}

	public static void stopSDK(Context context) {
		Log.d("ShareSDK", "stop");
	}
}
