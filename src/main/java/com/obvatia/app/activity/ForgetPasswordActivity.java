/*
 * Resets a forgotten password in two server steps: the code button checks the phone number and
 * runs GetMsgCodeTask to request an SMS code, then the confirm button checks phone, code and
 * password and runs ModifyPasswordTask. Both tasks call BizXApp off the main thread and report
 * through toasts in onPostExecute. A static ValidateCodeCount is created once a code is sent and
 * outlives any one instance of the activity; a successful reset cancels it and returns the trimmed
 * phone number with RESULT_OK.
 */
package com.obvatia.app.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends BaseSherlockActivity {
	private static final String TAG = ForgetPasswordActivity.class.getSimpleName();
	@ViewInject(R.id.tv_login)
	private TextView tv_login;
	@ViewInject(R.id.bt_code)
	private TextView tv_validate;
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.et_code)
	private EditText et_code;
	@ViewInject(R.id.et_password)
	private EditText et_pass;
	/**
	 * Static so that a code request made by an earlier instance is still tracked after the
	 * activity is recreated; GetMsgCodeTask replaces it and ModifyPasswordTask cancels it.
	 */
	private volatile static ValidateCodeCount mc;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtil.initActionBar(this, getSupportActionBar(), R.layout.actionbar_content, true, R.string.title_forget_password);
		setContentView(R.layout.activity_forget_password);
		ViewUtils.inject(this);
		// Runs after ViewUtils.inject so et_phone and tv_validate are bound; restores the number
		// the pending code was sent to and attaches the new button view.
		if(mc != null) {
			et_phone.setText(mc.getMobilePhone());
			mc.onResume(tv_validate);	
		}
	}
	
	@OnClick({R.id.tv_login, R.id.bt_code, R.id.bt_confirm})
	public void btnClick(View view) {
		switch (view.getId()) {
		case R.id.bt_code:
			// Taps that ViewClickUtils.isFastClick reports as too quick are dropped.
			if(!ViewClickUtils.isFastClick()) {
				MobclickAgent.onEvent(this, "UMForgetEventSMS");
				if(NetworkUtil.isNetworkAvailable(this)) {
					String number = this.et_phone.getText().toString();
					// Empty input and a number rejected by Validator.isMobilePhone each get their
					// own toast, and no request is sent.
					if(TextUtils.isEmpty(number)) {
						Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
			 		} else if(!Validator.isMobilePhone(number)) {
			 			Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_LONG).show();
			 		} else {
			 			if(!Validator.isMobilePhone(number)) {
					 		Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show(); break;
					 	}
			 			new GetMsgCodeTask().execute();
			 		}
				} else {
					Toast.makeText(this, "应用需要访问网络才能正常使用，请打开网络。",Toast.LENGTH_LONG).show();
				}
			}
			
			break;
		case R.id.bt_confirm:
			if(!ViewClickUtils.isFastClick()) {
				MobclickAgent.onEvent(this, "UMForgetEventReset");
				if(NetworkUtil.isNetworkAvailable(this)) {
					String phoneNumber = this.et_phone.getText().toString();
					String validateCode = this.et_code.getText().toString();
					String password = this.et_pass.getText().toString();
					
					// Checks stop at the first failure, so one toast names one problem; a password
					// must be 6 to 20 characters inclusive, e.g. 5 characters hits the lower-bound
					// toast and 21 the upper one, while 6 and 20 pass.
					if(TextUtils.isEmpty(phoneNumber)) {
						Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
				 	} else if(!Validator.isMobilePhone(phoneNumber)) {
					 	Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_LONG).show();
					} else if(TextUtils.isEmpty(validateCode)) {
						Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
					} else if (TextUtils.isEmpty(password)) {
						Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
					} else if (password.length() < 6) {
						Toast.makeText(this, "密码不小于6位", Toast.LENGTH_LONG).show();
					} else if (password.length() > 20) {
						Toast.makeText(this, "密码不超过20位", Toast.LENGTH_LONG).show();
					} else {
						// The order phone, password, code is what ModifyPasswordTask reads from
						// params by index.
						new ModifyPasswordTask().execute(phoneNumber, password, validateCode);
					}				
				} else {
					Toast.makeText(this, "应用需要访问网络才能正常使用，请打开网络。",Toast.LENGTH_LONG).show();
				}
			}
			
			break;
		case R.id.tv_login:
			
			// Closes without calling setResult, so the caller gets RESULT_CANCELED and no phone
			// number.
			this.finish();
			
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UMForgetPage"); 
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UMForgetPage"); 
		MobclickAgent.onPause(this);
	}
	
	
	class GetMsgCodeTask extends AsyncTask<String, Integer, Integer> {
		private RestData<Void> result = null;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... params) {
			// onPostExecute ignores this value and decides from result alone; -99 stays when the
			// request fails or throws.
			int retVal = -99;
			try {
				// The number is read from the field here because execute() is called with no
				// arguments.
				String number = ForgetPasswordActivity.this.et_phone.getText().toString();
				result = BizXApp.getInstance().getMsgCode(number,2);
				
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
			if (result != null && result.isOk()) {
				String number = ForgetPasswordActivity.this.et_phone.getText().toString();
				// The old counter is cancelled before being replaced so only the new one drives
				// tv_validate.
				if(mc != null) {
					mc.onCancel();
				}
				mc = new ValidateCodeCount(tv_validate, 1000*60, 1000);
				mc.onStart(number);
				Toast.makeText(ForgetPasswordActivity.this, "已发送验证码到您的手机，请注意查收", Toast.LENGTH_LONG).show();
			} else {
				// Prefers the server's message; a null result (request threw) or a null message
				// falls back to a generic toast.
				if (result != null && result.getMsg() != null) {
					Toast.makeText(ForgetPasswordActivity.this, result.getMsg(), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(ForgetPasswordActivity.this, "系统正在维护中...", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	class ModifyPasswordTask extends AsyncTask<String, Integer, Integer> {
		private RestData<MyToken> result = null;
		@Override
		protected void onPreExecute() {
			UIUtil.showProgressDialog(ForgetPasswordActivity.this, "重置新密码中...");
		}

		@Override
		protected Integer doInBackground(String... params) {
			int retVal = -99;
			try {
				//params中的值分别为手机号，密码，验证码
				result = BizXApp.getInstance().resetPassword(params[0],params[1],params[2]);
				
				if (result != null && result.isOk()) {
					retVal = 1;
				}
			} catch (Exception e) {
				Log.e(TAG, e.getLocalizedMessage());
			}
			return retVal;
		}

		@Override
		protected void onPostExecute(Integer retVal) {
			// The pending code counter is cancelled whatever the outcome, including a failed
			// reset, and the dialog from onPreExecute is closed.
			if(mc != null) {
				mc.onCancel();
			}
			UIUtil.dismissProgressDialog();
			if(result == null) {
				Toast.makeText(ForgetPasswordActivity.this, "重置密码失败，请重试", Toast.LENGTH_LONG).show();
			} else if (!result.isOk()) {
				Toast.makeText(ForgetPasswordActivity.this, result.getMsg(), Toast.LENGTH_LONG).show();
			} else {
				MyToken mytoken = result.getData();
				// An ok response still counts as failure unless it carries a token whose
				// isValidate() is true.
				if(mytoken != null && mytoken.isValidate()) {
					Toast.makeText(ForgetPasswordActivity.this, "重置成功", Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					// The number is trimmed and handed back under the key mobilePhone for the
					// caller to reuse.
					intent.putExtra("mobilePhone", ForgetPasswordActivity.this.et_phone.getText().toString().trim());
					ForgetPasswordActivity.this.setResult(RESULT_OK, intent);
					ForgetPasswordActivity.this.finish();
				} else {
					Toast.makeText(ForgetPasswordActivity.this, result.getMsg(), Toast.LENGTH_LONG).show();
				}
				
			}
		}
	}
	
}
