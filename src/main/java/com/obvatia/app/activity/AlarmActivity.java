/*
 * Shows a reminder's title and message, read from intent extras, in a title-less window. The close
 * button only finishes the page, and a reminder that arrives while the page is still open replaces
 * the text on screen.
 */
package com.obvatia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * 提醒到时弹出的页面：显示AlarmBroadcastReceiver传来的标题（alarm_titile）和内容（alarm_message）。
 */
public class AlarmActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alarm);
		findViewById(R.id.alarm_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		showAlarm(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// singleTask：页面未关闭时又有提醒，显示新的提醒
		setIntent(intent);
		// setIntent runs first so that later getIntent calls also return this newer reminder.
		showAlarm(intent);
	}

	private void showAlarm(Intent intent) {
		((TextView) findViewById(R.id.alarm_title)).setText(intent.getStringExtra("alarm_titile"));
		((TextView) findViewById(R.id.alarm_message)).setText(intent.getStringExtra("alarm_message"));
	}
}
