/*
 * Shows a feedback form whose Submit button in the action bar checks the text and then starts
 * AddJianyinrTask. The task shows a progress dialog and sends the text with the app's versionName
 * through BizXApp.addJianyifk. On success it shows a thanks toast and closes the screen. On
 * failure it passes the result to UIUtil.handleCommonError and leaves the typed text in place for
 * another try.
 */
package com.obvatia.app.activity;

import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvatia.app.BizXApp;
import com.obvatia.app.data.Jianyinr;
import com.obvatia.app.data.RestData;
import com.obvatia.app.util.StringUtils;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.util.ViewClickUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

public class MineSettingSuggestionActivity extends BaseSherlockActivity {

	private static final String TAG = MineSettingSuggestionActivity.class
			.getSimpleName();
	@ViewInject(R.id.mine_setting_suggestion_txt)
	EditText ET_suggestion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtil.initActionBar(this, getSupportActionBar(),
				R.layout.actionbar_content, true,
				R.string.mine_setting_suggestion);
		setContentView(R.layout.activity_mine_setting_suggestion);

		ViewUtils.inject(this);
  
		TextView TV_rightTextView = (TextView) getSupportActionBar()
				.getCustomView().findViewById(R.id.rightTextView);
		TV_rightTextView.setVisibility(View.VISIBLE);
		TV_rightTextView.setText("提交");
		TV_rightTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ViewClickUtils.isFastClick()) {
					MobclickAgent.onEvent(MineSettingSuggestionActivity.this,
							"UMMineFeedbackEventSave");
					// The text is sent as typed; it is not trimmed.
					String val = ET_suggestion.getText().toString();
					if (StringUtils.isEmpty(val)) {
						Toast.makeText(MineSettingSuggestionActivity.this,
								"请输入您的反馈意见", Toast.LENGTH_LONG).show();
					} else if (val.length() > 512) {
						Toast.makeText(MineSettingSuggestionActivity.this,
								"反馈意见不能超过512个字", Toast.LENGTH_LONG).show();
					} else {
						new AddJianyinrTask().execute(val);
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UMMineFeedbackPage");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UMMineFeedbackPage");
		MobclickAgent.onPause(this);
	}

	protected class AddJianyinrTask extends
			AsyncTask<String, Integer, Integer> {

		private RestData<Jianyinr> result = null;

		@Override
		protected void onPreExecute() {
			UIUtil.showProgressDialog(MineSettingSuggestionActivity.this, "");
		}

		@Override
		protected Integer doInBackground(String... params) {
			int retVal = -99;
			try {
				// Flag 0 asks for the basic package info only; the versionName taken from it goes
				// to the server with the feedback.
				PackageInfo pi = getPackageManager().getPackageInfo(
						getPackageName(), 0);
				result = BizXApp.getInstance().addJianyifk(params[0],
						pi.versionName);
				if (result.isOk()) {
					retVal = 1;
				}
			} catch (Exception e) {
				Log.e(TAG, e.getLocalizedMessage());
			}
			return retVal;
		}

		@Override
		protected void onPostExecute(Integer retVal) {
			// The dialog is dismissed before the check, so it closes on both success and failure.
			UIUtil.dismissProgressDialog();
			if (!result.isOk()) {
				UIUtil.handleCommonError(MineSettingSuggestionActivity.this,
						result);
			} else {
				Toast.makeText(MineSettingSuggestionActivity.this,
						"提交成功，感谢您的反馈", Toast.LENGTH_LONG).show();
				MineSettingSuggestionActivity.this.finish();
			}
		}
	}
}
