/*
 * Collects a phone number and password, checks them locally, then signs in on a background thread
 * and closes the screen on success. onCreate wires three click handlers (sign in, register,
 * forgotten password), and each one runs only when ViewClickUtils.isFastClick reports false. The
 * register and forgotten-password screens report back through onActivityResult, which can prefill
 * the phone field. login hands the call to a worker thread and posts both outcomes back with
 * runOnUiThread, keeping the progress dialog open until the result is known. Back is handled as a
 * two-press exit that ends the process.
 */
package com.obvatia.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvatia.app.BizXApp;
import com.obvatia.app.data.MyToken;
import com.obvatia.app.util.NetworkUtil;
import com.obvatia.app.util.StringUtils;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.util.ViewClickUtils;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends Activity {

	private EditText mobilephone;
	private EditText password;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult reacts only to these two, so the
	 * settings screen started with code 0 is ignored there.
	 */
	public static final int ACTIVITY_REGISTER = 1;
	public static final int ACTIVITY_FORGET = 2;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Keeps the soft keyboard closed when the screen opens, even when the password field takes
		// focus below.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mobilephone = (EditText) findViewById(R.id.mobilephone);
		password = (EditText) findViewById(R.id.pwd);

		// A stored username prefills the phone field and moves focus to the password, so a
		// returning user only types the password.
		String phoneNumber = BizXApp.getInstance().getUsername();
		if (!StringUtils.isEmpty(phoneNumber)) {
			mobilephone.setText(phoneNumber);
			password.requestFocus();
		}

		Button btn = (Button) findViewById(R.id.btnlogin);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ViewClickUtils.isFastClick()) {
					MobclickAgent.onEvent(LoginActivity.this, "UMLoginEventLogin");
					// Checks run in order: network, then phone, then password. The first failure
					// focuses the offending field and shows a toast, and login runs only when all
					// of them pass.
					if (!NetworkUtil.isNetworkAvailable(LoginActivity.this)) {
						showNetworkSettingDialog();
					} else {
						String mobilePhone = mobilephone.getText().toString()
								.trim();
						// The phone check is by length only: trimmed input of exactly 11
						// characters passes, so 10 or 12 characters get the format toast, and
						// non-digit characters are not rejected here.
						if (mobilePhone.length() == 0) {
							mobilephone.requestFocus();
							Toast.makeText(LoginActivity.this, "请输入手机号码",
									Toast.LENGTH_LONG).show();
						} else if (mobilePhone.length() != 11) {
							mobilephone.requestFocus();
							Toast.makeText(LoginActivity.this, "手机号码格式错误",
									Toast.LENGTH_LONG).show();
						} else {
							String pwd = password.getText().toString().trim();
							// The password must be 6 to 20 characters after trimming; for example,
							// 5 or 21 characters are rejected before any network call.
							if (pwd.length() == 0) {
								password.requestFocus();
								Toast.makeText(LoginActivity.this, "请输入密码",
										Toast.LENGTH_LONG).show();
							} else if (pwd.length() < 6 || pwd.length() > 20) {
								password.requestFocus();
								Toast.makeText(LoginActivity.this, "密码错误",
										Toast.LENGTH_LONG).show();
							} else {
								// showFlag set to true means a failed login is reported to the
								// user with a toast.
								login(mobilePhone, pwd, true);
							}
						}
					}
				}
			}
		});

		TextView registerBtn = (TextView) findViewById(R.id.btnregister);
		registerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ViewClickUtils.isFastClick()) {
					MobclickAgent.onEvent(LoginActivity.this, "UMLoginEventRegister");
					Intent intent = new Intent(LoginActivity.this,
							RegisterActivity.class);
					startActivityForResult(intent, ACTIVITY_REGISTER);
				}
			}
		});

		TextView tv = (TextView) findViewById(R.id.hrefpwd);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ViewClickUtils.isFastClick()) {
					MobclickAgent.onEvent(LoginActivity.this, "UMLoginEventForget");
					Intent intent = new Intent(LoginActivity.this,
							ForgetPasswordActivity.class);
					startActivityForResult(intent, ACTIVITY_FORGET);
				}
			}
		});

		ContentActivity.checkVersion(this);
	}

	/**
	 * BizXApp.login returns its token synchronously, so it runs off the main thread. The progress
	 * dialog shown first is dismissed in both outcomes inside runOnUiThread, because views may
	 * only be touched on the UI thread.
	 */
	private void login(final String username, final String password,
			final boolean showFlag) {
		UIUtil.showProgressDialog(this, "正在加载中...");
		new Thread() {
			public void run() {
				final MyToken token = BizXApp.getInstance().login(username,
						password);
				// A login counts as failed when there is no token, the token has no token string,
				// or isValidate is false; any of these keeps the user on this screen.
				if (token == null || token.getToken() == null
						|| !token.isValidate()) {
					runOnUiThread(new Runnable() {

						public void run() {
							UIUtil.dismissProgressDialog();
							// With showFlag set, the message is picked in this priority: no
							// network, then a null token (the maintenance text), then the server's
							// own non-empty message, then a generic wrong-credentials text.
							if (showFlag) {
								if (!NetworkUtil.isNetworkAvailable(LoginActivity.this)) {
									Toast.makeText(
											LoginActivity.this,
											"应用需要访问网络才能正常使用，请打开网络。",
											Toast.LENGTH_LONG).show();
								} else {
									if (token == null) {
										Toast.makeText(LoginActivity.this,
												"系统正在维护中...",
												Toast.LENGTH_LONG).show();
									} else {
										if (token.getMsg() != null
												&& token.getMsg().length() != 0) {
											Toast.makeText(LoginActivity.this,
													token.getMsg(),
													Toast.LENGTH_LONG).show();
										} else {
											Toast.makeText(LoginActivity.this,
													"手机号或密码错误，无法登录！",
													Toast.LENGTH_LONG).show();
										}
									}
								}
							}
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							UIUtil.dismissProgressDialog();
							// On success the activity simply finishes and sets no result.
							finish();
						}
					});
				}
			};
		}.start();
	}

	/**
	 * Offered when no network is found at sign-in; the positive button opens a system settings
	 * screen and the neutral button just closes the dialog.
	 */
	private void showNetworkSettingDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(getResources().getString(R.string.connectionfailmsg));
		b.setMessage(getResources().getString(R.string.connectioncontent));
		b.setPositiveButton(getResources().getString(R.string.settings),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// API levels above 10 get the general settings screen, and 10 and below
						// get the wireless settings screen.
						if (Build.VERSION.SDK_INT > 10) {
							startActivityForResult(new Intent(
									Settings.ACTION_SETTINGS), 0);
						} else {
							startActivityForResult(new Intent(
									Settings.ACTION_WIRELESS_SETTINGS), 0);
						}
					}
				});
		b.setNeutralButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		b.show();
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// After a successful register or password reset, the old password is always cleared. The
		// phone field is replaced only when the returned mobilePhone extra is non-blank; a value
		// of only spaces keeps the current number.
		if ((requestCode == ACTIVITY_REGISTER || requestCode == ACTIVITY_FORGET)
				&& resultCode == RESULT_OK) {
			String number = intent.getStringExtra("mobilePhone");
			password.setText("");
			if (number != null && number.trim().length() != 0) {
				mobilephone.setText(number);
				password.requestFocus();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity itself, rather than being consumed by a child view, hide
		// the keyboard of whichever view has focus; the event is still passed on to the
		// superclass.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				InputMethodManager manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	
	@Override  
	public void onResume() {
		super.onResume();
	    // Page start and resume are paired with the page end and pause calls in onPause, so each
	    // visible period of this screen is bracketed.
	    MobclickAgent.onPageStart("UMLoginPage"); //统计页面
	    MobclickAgent.onResume(this);          //统计时长
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("UMLoginPage"); 
	    MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For back, super.onKeyDown is skipped, so the default back handling does not run and exit
		// alone decides whether the app quits.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Time of the last back press that showed the hint. It starts at 0, so the first press always
	 * shows the hint.
	 */
	private volatile long exitTime = 0;
	public void exit() {
		// Two presses within 2000 ms quit. For example, a press at t and another at t+1500 ms
		// exits, while a second press at t+2500 ms shows the hint again and restarts the window.
		if ((System.currentTimeMillis() - exitTime) > 2000) { 
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			this.finish();
			// Quitting also finishes the ContentActivity instance, notifies analytics, and then
			// terminates the process.
			ContentActivity.getInstance().finish();
			MobclickAgent.onKillProcess(this);
			System.exit(0);
		}
	}
}
