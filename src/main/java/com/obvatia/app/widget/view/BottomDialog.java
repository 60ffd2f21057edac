/*
 * Shows a dialog whose window is pinned to the bottom of the screen. A subclass can use it
 * directly, or the Builder can wrap any view in one with no title bar, full width and content
 * height, which closes when the user touches outside it.
 */
package com.obvatia.app.widget.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.obvatia.app.activity.R;

/**
 * 从屏幕底部弹出的对话框。可直接继承，也可用Builder把一个视图做成底部对话框。
 */
public class BottomDialog extends Dialog {

	public BottomDialog(Context context, int theme) {
		super(context, theme);
		// Gravity goes on the window here, so every instance opens at the bottom, whether a
		// subclass or the Builder made it.
		getWindow().setGravity(Gravity.BOTTOM);
	}

	public static class Builder {
		private Context context;
		private View contentView;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setContentView(View contentView) {
			this.contentView = contentView;
			return this;
		}

		public BottomDialog create() {
			BottomDialog dialog = new BottomDialog(context, R.style.bottom_dialog_style);
			// This must come before setContentView below, because Android refuses window features
			// once content is set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			if (contentView != null) {
				// Without a content view the dialog is still returned, only empty.
				dialog.setContentView(contentView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			dialog.setCanceledOnTouchOutside(true);
			return dialog;
		}
	}
}
