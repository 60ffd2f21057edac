// Stand-in for the Baidu push SDK (com.baidu.android.pushservice), a push server that cannot be had
// here: startWork binds at once, with ids made on the device from the api key and the device id,
// and sends the bind result to the app's PushMessageReceiver as a broadcast.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.UUID;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		UUID id = UUID.nameUUIDFromBytes((apiKey + "/" + device).getBytes());
		// The bind never fails here because the error code is always 0, while the real SDK reports
		// a nonzero code when binding fails.
		intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
		intent.putExtra(PushConstants.EXTRA_APP_ID, String.valueOf(String.valueOf(apiKey).hashCode() & 0x7fffffff));
		intent.putExtra(PushConstants.EXTRA_USER_ID, String.valueOf(id.getMostSignificantBits() & Long.MAX_VALUE));
		intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, String.valueOf(id.getLeastSignificantBits() & Long.MAX_VALUE));
		intent.putExtra(PushConstants.EXTRA_REQUEST_ID, String.valueOf(System.currentTimeMillis()));
		context.sendBroadcast(intent);
	}
}
