/*
 * Shows a settings menu with two rows, one for indicator settings and one for the about screen. A
 * tap on either row logs an analytics event and opens the matching activity. onResume and onPause
 * start and end the analytics page timing for this screen under the same page name.
 */
package com.obvatia.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.obvatia.app.util.UIUtil;
import com.obvatia.app.util.ViewClickUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

public class MineSettingActivity extends BaseSherlockActivity implements View.OnClickListener{
	@ViewInject(R.id.mine_setting_index_layout)
	RelativeLayout TL_index;
	
	@ViewInject(R.id.mine_setting_about_layout)
	RelativeLayout TL_about;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtil.initActionBar(this, getSupportActionBar(), R.layout.actionbar_content, true, R.string.mine_setting);
		setContentView(R.layout.activity_mine_setting);
		// Injection has to run after setContentView, because the annotated fields are looked up in
		// the inflated layout; the listener calls below need those fields set.
		ViewUtils.inject(this);

		TL_index.setOnClickListener(this);
		TL_about.setOnClickListener(this);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UMMineSettingPage"); 
		MobclickAgent.onResume(this);      
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UMMineSettingPage"); 
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// A tap for which ViewClickUtils.isFastClick() returns true is dropped completely, so no
		// event is logged and no activity is started.
		if (!ViewClickUtils.isFastClick()) {
			switch (v.getId()) {
			case R.id.mine_setting_index_layout:
				// 点指标设置条目
				MobclickAgent.onEvent(this, "UMMineSettingEventQuota");
				Intent intent = new Intent(this, MineSettingIndexActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_setting_about_layout:
				// 点关于条目
				MobclickAgent.onEvent(this, "UMMineSettingEventAbout");
				intent = new Intent(this, MineSettingAboutActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
}
