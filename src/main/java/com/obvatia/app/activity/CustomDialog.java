/*
 * Dialog built from a given theme and layout, with no title bar, closable by touching outside, and
 * pinned to the bottom of the screen at full width.
 */
package com.obvatia.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 自定义主题和布局的对话框，显示在屏幕底部、宽度铺满。子类可再用setContentView换成自己填充的视图。
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme, int layout) {
		super(context, theme);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		setCanceledOnTouchOutside(true);

		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		// The changed width takes effect only once the attributes are written back to the window.
		window.setAttributes(params);
	}
}
