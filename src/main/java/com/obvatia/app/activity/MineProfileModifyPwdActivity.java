/*
 * Sets a new password for the logged-in account (BizXApp username) after confirming it with an SMS
 * code. The code button cancels any running countdown, starts a new 60-second ValidateCodeCount
 * and runs GetMsgCodeTask with "2". The activity's own onClick validates the two password fields
 * and the code, then runs ModityPwdTask. On success that task cancels the countdown, sets
 * RESULT_OK with no data and finishes. As on the mobile-number screen, the countdown lives in a
 * static field and onCreate re-attaches it after recreation.
 */
package com.obvatia.app.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvatia.app.BizXApp;
import com.obvatia.app.data.MyToken;
import com.obvatia.app.data.RestData;
import com.obvatia.app.util.StringUtils;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.util.ValidateCodeCount;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MineProfileModifyPwdActivity extends BaseSherlockActivity implements View.OnClickListener {

	private static final String TAG = MineProfileModifyPwdActivity.class.getSimpleName();

	@ViewInject(R.id.mine_profile_modify_pwd_save_btn)
	Button BT_save;

	@ViewInject(R.id.mine_profile_midify_pwd_new1)
	EditText ET_newPwd1;

	@ViewInject(R.id.mine_profile_midify_pwd_new2)
	EditText ET_newPwd2;
	
	@ViewInject(R.id.mine_profile_midify_pwd_msgcode)
	EditText ET_msgCode;

	@ViewInject(R.id.mine_profile_midify_pwd_bt_code)
	TextView TV_msgCodeBtn;
	
	/**
	 * This static field belongs to this class alone; its countdown is separate from the one on the
	 * mobile-number screen.
	 */
	private static volatile ValidateCodeCount mc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtil.initActionBar(this, this.getSupportActionBar(), R.layout.actionbar_content, true, R.string.mine_profile_modify_pwd);
		setContentView(R.layout.activity_mine_profile_modify_pwd);
		ViewUtils.inject(this);
		
		if (mc != null) {
			mc.onResume(TV_msgCodeBtn);
		}
		
		BT_save.setOnClickListener(this);
		TV_msgCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mc != null) {
					mc.onCancel();
				}
				mc = new ValidateCodeCount(TV_msgCodeBtn, 60000, 1000);
				// The code is requested for the current username, so there is no number field to
				// check first.
				mc.onStart(BizXApp.getInstance().getUsername());
				TV_msgCodeBtn.setEnabled(false);
				// 2 + 手机号地址
				new GetMsgCodeTask().execute(BizXApp.getInstance().getUsername(), "2");
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		String newPwd1 = ET_newPwd1.getText().toString();
		String newpwd2 = ET_newPwd2.getText().toString();
		// If either field is empty, the checks below are skipped and the user is prompted to enter
		// a new password.
		if (!StringUtils.isEmpty(newPwd1) && !StringUtils.isEmpty(newpwd2)) {
			// Only the first field's length is checked, but the equality check below means both
			// end up within bounds: 5 characters is rejected, 6 and 20 are accepted, and 21 is
			// rejected.
			if (newPwd1.length() < 6) {
				Toast.makeText(this, "密码不少于6位", Toast.LENGTH_LONG).show();
				return;
			}
			
			if (newPwd1.length() > 20) {
				Toast.makeText(this, "密码不超过20位", Toast.LENGTH_LONG).show();
				return;
			}

			// Compared only after the length checks, so a too-short password reports its length
			// rather than a mismatch.
			if (!newPwd1.equals(newpwd2)) {
				Toast.makeText(this, "新密码和确认密码不匹配", Toast.LENGTH_LONG).show();
				return;
			}
			String msgCode = ET_msgCode.getText().toString();
			if (StringUtils.isEmpty(msgCode)) {
				Toast.makeText(MineProfileModifyPwdActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
			} else {
				new ModityPwdTask().execute(newPwd1, msgCode);
			}
		} else {
			Toast.makeText(this, "输入新密码", Toast.LENGTH_LONG).show();
		}

	}

	class GetMsgCodeTask extends AsyncTask<String, Integer, Integer> {

		private RestData<Void> result = null;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... params) {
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
				if (result.getCode() == 400 && result.getMsg() != null) {

					Toast.makeText(MineProfileModifyPwdActivity.this, result.getMsg(), Toast.LENGTH_LONG).show();
				} else {
					UIUtil.handleCommonError(MineProfileModifyPwdActivity.this, result);
				}
				return;
			}
			Toast.makeText(MineProfileModifyPwdActivity.this, "已发送验证码至您的手机，请注意查收", Toast.LENGTH_LONG).show();
		}
	}

	protected class ModityPwdTask extends AsyncTask<String, Integer, Integer> {

		private RestData<MyToken> result = null;

		@Override
		protected void onPreExecute() {
			UIUtil.showProgressDialog(MineProfileModifyPwdActivity.this, "设置新密码中...");
		}

		@Override
		protected Integer doInBackground(String... params) {
			int retVal = -99;
			try {
				// The username is sent along with the new password (params[0]) and the SMS code
				// (params[1]).
				result = BizXApp.getInstance().modifyPassword(BizXApp.getInstance().getUsername(), params[0],
						params[1]);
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
			// Dismissed first so the progress dialog never outlives the request, whatever the
			// outcome.
			UIUtil.dismissProgressDialog();
			if (!result.isOk()) {
				UIUtil.handleCommonError(MineProfileModifyPwdActivity.this, result);
				return;
			}
			// The countdown is cancelled only on success, so after a failed attempt the timer
			// keeps running and the button stays locked.
			if (mc != null) {
				mc.onCancel();
			}
			Toast.makeText(MineProfileModifyPwdActivity.this, "修改成功", Toast.LENGTH_LONG).show();
			setResult(RESULT_OK);
			finish();
		}
	}

}
