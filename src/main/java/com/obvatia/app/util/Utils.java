/*
 * Push-related helpers that read a string from the application's manifest meta-data and save a
 * push binding flag to the default shared preferences.
 */
package com.obvatia.app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * 推送相关工具类
 */
public class Utils {

	private static final String TAG = "Utils";

	/**
	 * 读取application的meta-data，没有时返回null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Returns null when the application has no meta-data, or when the key is absent or
			// does not hold a string.
			return info.metaData == null ? null : info.metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Can not read meta-data " + metaKey, e);
			return null;
		}
	}

	/**
	 * 保存推送绑定状态
	 */
	public static void setBind(Context context, boolean flag) {
		// commit() writes synchronously under the key bind_flag and blocks the calling thread
		// until the flag is stored.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("bind_flag", flag).commit();
	}
}
