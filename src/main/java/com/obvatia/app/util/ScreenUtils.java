/*
 * Screen and soft-keyboard helpers: screen width, dp-to-pixel conversion, and a touch test used
 * with a hide call to close the keyboard when a tap lands outside the focused EditText.
 */
package com.obvatia.app.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 屏幕工具类
 */
public class ScreenUtils {

	/**
	 * 屏幕宽度(像素)
	 */
	public static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * dp转px
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel before truncation: 3dp at density 1.5 gives 4.5 +
		// 0.5 = 5px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 点击位置不在当前获得焦点的输入框内时返回true(需要隐藏软键盘)
	 */
	public static boolean isShouldHideInput(View v, MotionEvent event) {
		if (v instanceof EditText) {
			int[] l = new int[2];
			v.getLocationInWindow(l);
			int left = l[0], top = l[1];
			// The comparisons are strict, so a touch exactly on the field's edge counts as
			// outside.
			return !(event.getX() > left && event.getX() < left + v.getWidth()
					&& event.getY() > top && event.getY() < top + v.getHeight());
		}
		// For any view that is not an EditText, the keyboard is never hidden.
		return false;
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideSoftInput(IBinder token, InputMethodManager im) {
		if (token != null) {
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
