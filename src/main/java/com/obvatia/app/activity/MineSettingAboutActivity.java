/*
 * Shows the app's version name and three tappable rows: feedback, terms of service, and rating the
 * app. The feedback and terms rows open activities, and the rating row opens a URL from
 * BizXApp.getEvaUrl with ACTION_VIEW. MobclickAgent records page time between onResume and
 * onPause, and records an event for each row tapped.
 */
package com.obvatia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvatia.app.BizXApp;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.util.ViewClickUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

public class MineSettingAboutActivity extends BaseSherlockActivity implements View.OnClickListener {

	private static final String TAG = MineSettingAboutActivity.class.getSimpleName();

	@ViewInject(R.id.mine_setting_about_evaluate_layout)
	RelativeLayout TL_evaluate;
	@ViewInject(R.id.mine_setting_about_service_layout)
	RelativeLayout TL_service;
	@ViewInject(R.id.mine_setting_about_suggestion_layout)
	RelativeLayout TL_suggestion;
	@ViewInject(R.id.mine_setting_about_appversion)
	TextView TV_appversion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtil.initActionBar(this, this.getSupportActionBar(), R.layout.actionbar_content, true,
				R.string.mine_setting_about);
		setContentView(R.layout.activity_mine_setting_about);
		
		ViewUtils.inject(this);

		TL_suggestion.setOnClickListener(this);
		TL_service.setOnClickListener(this);
		TL_evaluate.setOnClickListener(this);

		// The app looks itself up by its own package name; if that throws, the error is logged and
		// the version text keeps its layout default.
		try {
			PackageInfo pi = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			// The displayed text is "for Android " followed by versionName, so a version name of
			// 2.1 shows as "for Android 2.1".
			TV_appversion.setText("for Android " + pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Must be paired with onPageEnd under the same page name in onPause, or the page's time is
		// not closed off.
		MobclickAgent.onPageStart("UMMineAboutPage"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("UMMineAboutPage"); // 统计页面
		MobclickAgent.onPause(this); // 统计时长
	}

	@Override
	public void onClick(View v) {
		// Taps that ViewClickUtils judges too close to the previous one are dropped, so a double
		// tap cannot open the same screen twice.
		if (ViewClickUtils.isFastClick()) {
			return;
		}
		
		switch (v.getId()) {
		case R.id.mine_setting_about_suggestion_layout:
			/**
			 * 关于-意见反馈
			 */
			MobclickAgent.onEvent(this, "UMMineAboutEventFeedback");
			Intent intent = new Intent(this, MineSettingSuggestionActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_setting_about_service_layout:
			/**
			 * 关于-查看服务条款
			 */
			MobclickAgent.onEvent(this, "UMMineAboutEventLicense");
			Intent intent2 = new Intent(this, UserLicenseActivity.class);
			startActivity(intent2);
			break;
		case R.id.mine_setting_about_evaluate_layout:
			/**
			 * 关于-应用市场评价
			 */
			MobclickAgent.onEvent(this, "UMMineAboutEventEVA");
			// Each case records its analytics event before navigating, so the event is counted
			// even if navigation then fails.
			openAppInMarket(MineSettingAboutActivity.this);
			break;
		}
	}

	/**
	 * Opens whatever the configured rating URL points to, using an implicit ACTION_VIEW intent, so
	 * the system picks the app that handles that URI.
	 */
	private void openAppInMarket(Context context) {
		// 打开Market链接
		String url = BizXApp.getInstance().getEvaUrl();
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

}
