/*
 * Drives the SMS code button countdown. Each timer tick stores the time remaining, and show()
 * writes the seconds left into whichever button is bound and disables it. onStart begins the count
 * and onResume rebinds a rebuilt button. onCancel, which also runs when the timer finishes,
 * restores the original text and re-enables the button.
 */
package com.obvatia.app.util;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * 短信验证码倒计时。对象可保存在静态变量中跨越界面重建：
 * 界面重建后调用onResume(TextView)绑定新的按钮，只以弱引用持有按钮。
 */
public class ValidateCodeCount {

	private WeakReference<TextView> button;
	private final String text;       // 按钮原文字
	private final CountDownTimer timer;
	private String mobilePhone;      // 接收验证码的手机号
	private volatile boolean running;
	private long remaining;          // 剩余时间(毫秒)

	public ValidateCodeCount(TextView button, long millisInFuture, long countDownInterval) {
		this.button = new WeakReference<TextView>(button);
		this.text = button.getText().toString();
		this.remaining = millisInFuture;
		// The duration is fixed here, so every later onStart counts down for the same length.
		this.timer = new CountDownTimer(millisInFuture, countDownInterval) {
			@Override
			public void onTick(long millisUntilFinished) {
				remaining = millisUntilFinished;
				show();
			}

			@Override
			public void onFinish() {
				onCancel();
			}
		};
	}

	/**
	 * 开始倒计时
	 */
	public void onStart(String mobilePhone) {
		this.mobilePhone = mobilePhone;
		running = true;
		show();
		timer.start();
	}

	/**
	 * 界面重建后绑定新的按钮
	 */
	public void onResume(TextView newButton) {
		button = new WeakReference<TextView>(newButton);
		// If no countdown is running, the new button is only enabled and keeps the text its layout
		// set.
		if (running) {
			show();
		} else {
			newButton.setEnabled(true);
		}
	}

	/**
	 * 停止倒计时，恢复按钮
	 */
	public void onCancel() {
		timer.cancel();
		running = false;
		TextView tv = button.get();
		if (tv != null) {
			tv.setText(text);
			tv.setEnabled(true);
		}
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	private void show() {
		TextView tv = button.get();
		if (tv != null) {
			tv.setEnabled(false);
			// Rounds up to whole seconds: 59001ms left shows (59001 + 999) / 1000 = 60, and 1ms
			// shows 1.
			tv.setText((remaining + 999) / 1000 + "秒后重新获取");
		}
	}
}
