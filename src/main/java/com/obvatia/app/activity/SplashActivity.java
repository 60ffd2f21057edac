/*
 * Shows a splash layout named in this activity's manifest meta-data, then after one second opens
 * the activity class named by the "next" entry and closes. The layout name is turned into a
 * resource id at runtime. If the meta-data cannot be read, no layout is set, but the delayed
 * launch is still scheduled. The activity is pushed onto ActivityManager when created and removed
 * from it in finish.
 */
package com.obvatia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.obvatia.app.util.MetaDataUtil;
import com.obvatia.app.util.ResourceUtil;

public class SplashActivity extends Activity {

	private static final String TAG = "SplashActivity";
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		ActivityManager.getActivityManager().push(this);

		try {
			String layout = MetaDataUtil.getActivityMetaDataString(this,
					"layout");
			int resId = ResourceUtil.getResId(this, getPackageName(),
					ResourceUtil.DEF_TYPE_LAYOUT, layout);
			setContentView(resId);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Can not get splash layout, plz check AndroidManifest.xml", e);
		}

		// Runs on the main thread after 1000 ms, unless the splash is destroyed first. If "next" is
		// empty or its class cannot be loaded, the failure is only logged and the splash stays open.
		handler.postDelayed(new Runnable() {
			public void run() {

				try {

					String className = MetaDataUtil.getActivityMetaDataString(
							SplashActivity.this, "next");
					if (className != null && className.length() > 0) {
						Intent mainIntent = new Intent(SplashActivity.this,
								Class.forName(className));
						SplashActivity.this.startActivity(mainIntent);
						SplashActivity.this.finish();
					} else {
						Log.e(TAG, "Can not get next activity, plz check AndroidManifest.xml");
					}
				} catch (Exception e) {
					Log.e(TAG, "Can not get next activity, plz check AndroidManifest.xml", e);
				}

			}
		}, 1000);
	}

	@Override
	protected void onDestroy() {
		// Passing null removes every pending callback, so a splash destroyed early never launches
		// the next screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		ActivityManager.getActivityManager().remove(this);
	}
}
