/*
 * Collects a phone number, an SMS verification code and a password, checks them locally, and
 * registers the account through BizXApp on a background task. btnClick routes each tapped view by
 * its id. The code button runs GetMsgCodeTask, which on success starts a ValidateCodeCount
 * countdown on that button. The confirm button runs RegisterTask once every local check passes,
 * and RegisterTask cancels the countdown when registration returns. The countdown lives in a
 * static field, so a recreated screen picks it up again in onCreate, and on success the phone
 * number is handed back to the caller as an activity result.
 */
package com.obvatia.app.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvatia.app.BizXApp;
import com.obvatia.app.R;
import com.obvatia.app.data.MyToken;
import com.obvatia.app.data.RestData;
import com.obvatia.app.util.NetworkUtil;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.util.ValidateCodeCount;
import com.obvatia.app.util.Validator;
import com.obvatia.app.util.ViewClickUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

public class RegisterActivity extends BaseSherlockActivity {

	private static final String TAG = RegisterActivity.class.getSimpleName();

	@ViewInject(R.id.rg_tv_login)
	private TextView tv_login;

	@ViewInject(R.id.rg_validate_btn)
	private TextView tv_validate;

	@ViewInject(R.id.rg_confirm_text1)
	private TextView tv_agree;

	@ViewInject(R.id.rg_confirm_text2)
	private TextView tv_license;

	@ViewInject(R.id.rg_et_phone)
	private EditText et_phone;

	@ViewInject(R.id.rg_et_password)
	private EditText et_pass;

	@ViewInject(R.id.rg_validate_code)
	private EditText et_code;

	@ViewInject(R.id.rg_agree_btn)
	private ImageView iv_agree;

	/**
	 * Agreement state shown by iv_agree; registration is refused while it is false. onCreate sets
	 * it to true, so the box starts checked.
	 */
	private boolean agreeBtn = false;

	/**
	 * Static, so the countdown outlives this activity instance. It stays null until the first
	 * successful code request, GetMsgCodeTask replaces it, and RegisterTask cancels it.
	 */
	private static volatile ValidateCodeCount validateCodeCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UIUtil.initActionBar(this, this.getSupportActionBar(),
					R.layout.actionbar_content, true, R.string.title_register);

		setContentView(R.layout.activity_register);
		// Fields marked with @ViewInject are set only from this call on, so any code below that
		// touches them must come after it.
		ViewUtils.inject(this);

		// A countdown left by an earlier instance is bound to this screen's code button, and the
		// phone field is refilled from it.
		if (validateCodeCount != null) {
			et_phone.setText(validateCodeCount.getMobilePhone());
			validateCodeCount.onResume(tv_validate);
		}
		
		agreeBtn = true;
		iv_agree.setImageResource(R.drawable.ic_red_radio);		
	}

	@OnClick({ R.id.rg_tv_login, R.id.rg_validate_btn,
				R.id.rg_confirm_text1, R.id.rg_agree_btn,
				R.id.rg_confirm_text2, R.id.bt_confirm })
	public void btnClick(View v) {
		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.rg_tv_login:
			finish();
			break;

		case R.id.rg_validate_btn:		//验证
			// The whole branch is skipped when ViewClickUtils.isFastClick returns true.
			if (!ViewClickUtils.isFastClick()) {
				MobclickAgent.onEvent(RegisterActivity.this,
							"UMRegisterEventSMS");

				// Checks run in this order: network, empty number, then number format. The first
				// failure shows a toast and returns before any request is made.
				if (!NetworkUtil.isNetworkAvailable(this)) {
					Toast.makeText(RegisterActivity.this,
								"应用需要访问网络才能正常使用，请打开网络。",
								Toast.LENGTH_LONG).show();
					return;
				}

				String number = et_phone.getText().toString();

				if (TextUtils.isEmpty(number)) {
					Toast.makeText(RegisterActivity.this,
								"请输入手机号码", Toast.LENGTH_LONG)
								.show();
					return;
				}

				if (!Validator.isMobilePhone(number)) {
					Toast.makeText(RegisterActivity.this,
								"手机号码格式错误", Toast.LENGTH_LONG)
								.show();
					return;
				}

				new GetMsgCodeTask().execute();
			}
			break;

		// Tapping the agreement text and tapping the radio image both toggle the same flag and
		// swap the radio drawable to match.
		case R.id.rg_confirm_text1: 
			agreeBtn = !agreeBtn;
			if (agreeBtn){
				iv_agree.setImageResource(R.drawable.ic_red_radio);
			}else{
				iv_agree.setImageResource(R.drawable.ic_grey_radio);
			}
			break;
		case R.id.rg_agree_btn:	 
			agreeBtn = !agreeBtn;
			if (agreeBtn){
			iv_agree.setImageResource(R.drawable.ic_red_radio);
			}else{
				iv_agree.setImageResource(R.drawable.ic_grey_radio);
			}			
			break;
		case R.id.rg_confirm_text2:			//协议
			if (!ViewClickUtils.isFastClick()) {
				MobclickAgent.onEvent(RegisterActivity.this,
							"UMRegisterEventLicense");
				
				intent.setClass(this, UserLicenseActivity.class);				
				startActivity(intent);
			}
			break;
		case R.id.bt_confirm:				//确认
			if (!ViewClickUtils.isFastClick()) {
				MobclickAgent.onEvent(RegisterActivity.this,
							"UMRegisterEventRegister");

				if (!NetworkUtil.isNetworkAvailable(this)) {
					Toast.makeText(RegisterActivity.this,
								"应用需要访问网络才能正常使用，请打开网络。",
								Toast.LENGTH_LONG).show();
					return;
				}

				String phoneNumber = et_phone.getText().toString();
				String validateCode = et_code.getText().toString();
				String password = et_pass.getText().toString();

				// Checks run in this order and stop at the first failure: phone present, phone
				// format, code present, password present, password length, agreement. Both length
				// bounds are inclusive: 5 characters are rejected, 6 and 20 pass, and 21 are
				// rejected.
				if (TextUtils.isEmpty(phoneNumber)) {
					Toast.makeText(RegisterActivity.this,
								"请输入手机号码", Toast.LENGTH_LONG)
								.show();
					return;
				}

				if (!Validator.isMobilePhone(phoneNumber)) {
					Toast.makeText(RegisterActivity.this,
								"手机号码格式错误", Toast.LENGTH_LONG)
								.show();
					return;
				}

				if (TextUtils.isEmpty(validateCode)) {
					Toast.makeText(RegisterActivity.this,
								"请输入验证码", Toast.LENGTH_LONG)
								.show();
					return;
				}

				if (TextUtils.isEmpty(password)) {
					Toast.makeText(RegisterActivity.this,
								"请输入密码", Toast.LENGTH_LONG)
								.show();
					return;
				}

				if (password.length() < 6) {
					Toast.makeText(RegisterActivity.this,
								"密码不少于6位", Toast.LENGTH_LONG)
								.show();
					return;
				}

				if (password.length() > 20) {
					Toast.makeText(RegisterActivity.this,
								"密码不超过20位", Toast.LENGTH_LONG)
								.show();
					return;
				}

				if (!agreeBtn) {
					Toast.makeText(RegisterActivity.this,
								"为保障您的权益，请同意软件协议",
								Toast.LENGTH_LONG).show();
					return;
				}

				// RegisterTask.doInBackground reads these by position: phone, password, code.
				new RegisterTask().execute(phoneNumber, password,
							validateCode);
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UMRegisterPage");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UMRegisterPage");
		MobclickAgent.onPause(this);
	}

	/**
	 * Runs the register call off the UI thread behind a progress dialog. onPostExecute decides the
	 * outcome from result, not from the returned integer.
	 */
	class RegisterTask extends AsyncTask<String, Integer, Integer> {
		private RestData<MyToken> result = null;
		String phoneNumber = null;
		String password =null;
		String validateCode =null;
		
		@Override
		protected void onPreExecute() {
			UIUtil.showProgressDialog(RegisterActivity.this, "注册中...");
		}

		@Override
		protected Integer doInBackground(String... params) {
			int retVal = -99;
			try {
				// Kept in fields so onPostExecute can hand the phone number back to the caller.
				phoneNumber = params[0];
				password = params[1];
				validateCode = params[2];

				result = BizXApp.getInstance().register(phoneNumber, password,
							validateCode);
				
				if (result == null || result.isOk()) {
					retVal = 1;
				}
			} catch (Exception e) {
				Log.e(TAG, e.getLocalizedMessage());
			}

			return retVal;
		}

		@Override
		protected void onPostExecute(Integer retVal) {

			// The countdown is cancelled whatever the outcome, before the result is examined.
			if (validateCodeCount != null)
				validateCodeCount.onCancel();

			UIUtil.dismissProgressDialog();
			
			// Result stays null if the call threw or returned nothing, and either way a generic
			// failure toast is shown.
			if(result ==null){
				Toast.makeText(RegisterActivity.this,
							"注册失败，请重新注册", Toast.LENGTH_LONG).show();
				return;
			}

			final MyToken mytoken = result.getData();
			
			// Success needs all three: an ok response, non-null token data, and getValidated()
			// equal to 1. Anything else shows the server's message.
			if (result.isOk() && (mytoken != null) && mytoken.getValidated()==1) {
				Toast.makeText(RegisterActivity.this,
						"注册成功", Toast.LENGTH_LONG).show();
				Intent intent = new Intent();		
				// The caller reads the registered number from the "mobilePhone" extra of the
				// RESULT_OK intent.
				intent.putExtra("mobilePhone", phoneNumber);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(RegisterActivity.this,
							result.getMsg(), Toast.LENGTH_LONG)
							.show();
			}
		}
	}

	/**
	 * Requests an SMS code for the number currently in et_phone, with no progress dialog.
	 */
	class GetMsgCodeTask extends AsyncTask<String, Integer, Integer> {

		private RestData<Void> result = null;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(String... params) {
			int retVal = -99;
			try {
				String number = et_phone.getText().toString();
				result = BizXApp.getInstance().getMsgCode(number,
							1);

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
			// Three outcomes: an ok response starts a fresh countdown, a failed response carrying
			// a message shows that message, and anything else shows a maintenance toast.
			if (result != null && result.isOk()) {
				String number = et_phone.getText().toString();

				// The previous countdown is cancelled before the field is overwritten and its
				// reference is lost.
				if (validateCodeCount != null)
					validateCodeCount.onCancel();

				// 60 * 1000 ms in total with 1000 ms ticks, which makes a 60-second countdown
				// stepped once a second.
				validateCodeCount = new ValidateCodeCount(tv_validate,
							60 * 1000, 1000);

				validateCodeCount.onStart(number);

				Toast.makeText(RegisterActivity.this,
							"已发送验证码到您的手机，请注意查收", Toast.LENGTH_LONG)
							.show();
			} else if (result != null && result.getMsg() != null) {

				Toast.makeText(RegisterActivity.this,
							result.getMsg(), Toast.LENGTH_LONG)
							.show();
			} else {
				Toast.makeText(RegisterActivity.this,
							"系统正在维护中...", Toast.LENGTH_LONG)
							.show();
			}
		}
	}
}
