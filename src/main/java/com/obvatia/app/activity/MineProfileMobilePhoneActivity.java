/*
 * Changes the account's mobile number in two steps: first request an SMS code for the new number,
 * then submit the number together with that code. Both buttons run the same checks: the number is
 * non-empty, Validator.isMobilePhone accepts it, and it differs from BizXApp's username. The code
 * button starts a 60-second ValidateCodeCount on the button and runs GetMsgCodeTask. The save
 * button cancels any countdown and runs PutMobilePhoneTask, which on success returns the number
 * under "shoujihm" and finishes. The countdown is held in a static field, so a recreated activity
 * re-attaches it in onCreate and restores the number it was started for.
 */
package com.obvatia.app.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvatia.app.BizXApp;
import com.obvatia.app.data.RestData;
import com.obvatia.app.util.StringUtils;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.util.ValidateCodeCount;
import com.obvatia.app.util.Validator;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MineProfileMobilePhoneActivity extends BaseSherlockActivity {

	private static final String TAG = MineProfileMobilePhoneActivity.class.getSimpleName();

	@ViewInject(R.id.mine_profile_midify_mobilephone)
	private EditText ET_mobilePhone;
	@ViewInject(R.id.mine_profile_midify_msgcode)
	private EditText ET_msgCode;
	@ViewInject(R.id.mine_profile_midify_validate_btn)
	private TextView TV_msgCodeBtn;
	
	private TextView TV_rightTextView;
	
	/**
	 * Static, so it survives this activity being destroyed and is shared by every instance of it;
	 * volatile makes the latest assignment visible across threads.
	 */
	private static volatile ValidateCodeCount mc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtil.initActionBar(this, this.getSupportActionBar(), R.layout.actionbar_content, true, R.string.mine_profile_mobile_phone);
		setContentView(R.layout.activity_mine_profile_mobilephone);
		ViewUtils.inject(this);
		// Only set once a code has been requested; re-binding it to the newly injected button
		// keeps an earlier countdown showing after the screen is recreated.
		if (mc != null) {
			ET_mobilePhone.setText(mc.getMobilePhone());
			mc.onResume(TV_msgCodeBtn);
		}

		TV_rightTextView = (TextView) this.getSupportActionBar().getCustomView().findViewById(R.id.rightTextView);
		TV_rightTextView.setVisibility(View.VISIBLE);
		TV_rightTextView.setText("保存");
		TV_rightTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile = ET_mobilePhone.getText().toString();
				String msgCode = ET_msgCode.getText().toString();
				if (StringUtils.isEmpty(mobile)) {
					Toast.makeText(MineProfileMobilePhoneActivity.this, "请输入手机号码", Toast.LENGTH_LONG).show();
				} else if (!Validator.isMobilePhone(mobile)) {
					Toast.makeText(MineProfileMobilePhoneActivity.this, "手机号码错误", Toast.LENGTH_LONG).show();
				} else if (mobile.equals(BizXApp.getInstance().getUsername())) {
					Toast.makeText(MineProfileMobilePhoneActivity.this, "新号码和旧号码相同，无需修改", Toast.LENGTH_LONG).show();
				} else if (StringUtils.isEmpty(msgCode)) {
					Toast.makeText(MineProfileMobilePhoneActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
				} else {
					// The countdown is cancelled before submitting, so it stops once the code has
					// been used.
					if (mc != null) {
						mc.onCancel();
					}
					new PutMobilePhoneTask().execute(mobile, msgCode);
				}
			}
		});

		TV_msgCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile = ET_mobilePhone.getText().toString();
				if (StringUtils.isEmpty(mobile)) {
					Toast.makeText(MineProfileMobilePhoneActivity.this, "请输入手机号码", Toast.LENGTH_LONG).show();
				} else if (!Validator.isMobilePhone(mobile)) {
					Toast.makeText(MineProfileMobilePhoneActivity.this, "手机号码错误", Toast.LENGTH_LONG).show();
				} else if (mobile.equals(BizXApp.getInstance().getUsername())) {
					Toast.makeText(MineProfileMobilePhoneActivity.this, "新号码和旧号码相同，无需修改", Toast.LENGTH_LONG).show();
				} else {
					if (mc != null) {
						mc.onCancel();
					}
					// Any previous countdown is cancelled first so only one timer drives the
					// button; 60000 ms at 1000 ms ticks gives 60 ticks.
					mc = new ValidateCodeCount(TV_msgCodeBtn, 60000, 1000);
					mc.onStart(mobile);
					// Disabled straight away so a second tap cannot queue another request before
					// the countdown takes over the button.
					TV_msgCodeBtn.setEnabled(false);
					// 1 + 手机号地址
					new GetMsgCodeTask().execute(mobile, "1");
				}
			}
		});
	}
	
	class GetMsgCodeTask extends AsyncTask<String, Integer, Integer> {

		private RestData<Void> result = null;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... params) {
			// -99 is the failure default; retVal becomes 1 only when the server reports ok, though
			// onPostExecute reads result rather than retVal.
			int retVal = -99;
			try {
				result = BizXApp.getInstance().getYanzhengma(params[0], params[1]);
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
			if (!result.isOk()) {
				// A 400 that carries a server message shows that message directly; every other
				// failure goes to the shared error handler.
				if (result.getCode() == 400 && result.getMsg() != null) {

					Toast.makeText(MineProfileMobilePhoneActivity.this, result.getMsg(), Toast.LENGTH_LONG).show();
				} else {

					UIUtil.handleCommonError(MineProfileMobilePhoneActivity.this, result);
				}
				return;
			}
			Toast.makeText(MineProfileMobilePhoneActivity.this, "已发送验证码到您的手机，请注意查收", Toast.LENGTH_LONG).show();
		}
	}

	class PutMobilePhoneTask extends AsyncTask<String, Integer, Integer> {

		private RestData<Void> result = null;
		private String mobilePhone;

		@Override
		protected void onPreExecute() {
			UIUtil.showProgressDialog(MineProfileMobilePhoneActivity.this, "设置新手机号码中...");
		}

		@Override
		protected Integer doInBackground(String... params) {
			int retVal = -99;
			try {
				// Kept on the task so onPostExecute can return the number that was actually
				// submitted.
				mobilePhone = params[0];
				result = BizXApp.getInstance().updateShoujihm(mobilePhone, params[1]);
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
			// The dialog is dismissed before branching, so it closes on failure as well as on
			// success.
			UIUtil.dismissProgressDialog();
			if (!result.isOk()) {
				UIUtil.handleCommonError(MineProfileMobilePhoneActivity.this, result);
				return;
			}
			Toast.makeText(MineProfileMobilePhoneActivity.this, "修改成功", Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.putExtra("shoujihm", mobilePhone);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
