/*
 * Adapts a closed range of integers to the wheel: item index maps to minValue + index, and each
 * item is a TextView. The text is the number, optionally run through a String.format pattern, plus
 * an optional unit suffix. getItem builds or reuses the TextView, fills it from getItemText and
 * styles it with configureTextView, so subclasses can change either step on its own.
 */
package com.obvatia.app.widget.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数字滚轮的适配器：第index项的值为minValue + index，文字按format格式化后加上单位后缀（setTextType，如“年”）。
 * 子类可重写getItemText改变显示文字，重写configureTextView改变样式。
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	/** 默认文字大小（sp） */
	public static final int DEFAULT_TEXT_SIZE = 24;
	/** 文字颜色 */
	public static final int DEFAULT_TEXT_COLOR = 0xFF333333;

	protected Context context;
	private int minValue;
	private int maxValue;
	private String format;
	private String textType;
	private int textSize = DEFAULT_TEXT_SIZE;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public int getMinValue() {
		return minValue;
	}

	/** 第index项对应的数值 */
	public int getItemValue(int index) {
		return minValue + index;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/** 设置单位后缀，如“年”“月”“日” */
	public void setTextType(String textType) {
		this.textType = textType;
	}

	@Override
	public int getItemsCount() {
		// Both ends are included: min 1, max 12 gives 12 items. If max is below min the count is
		// zero or negative.
		return maxValue - minValue + 1;
	}

	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		// With format "%02d", min 1 and index 0, this gives "01". The suffix is then appended, so
		// setting "月" gives "01月".
		String text = format != null ? String.format(format, value) : Integer.toString(value);
		return textType != null ? text + textType : text;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// A recycled view is reused only if it is a TextView. Anything else is dropped and a new
		// TextView is made.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		CharSequence text = getItemText(index);
		// getItemText can return null only for an index that is out of range, which the check
		// above already rejects. The empty-string fallback covers subclasses whose override
		// returns null.
		view.setText(text != null ? text : "");
		configureTextView(view);
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	/** 设置滚轮项文字的样式 */
	protected void configureTextView(TextView view) {
		view.setTextColor(DEFAULT_TEXT_COLOR);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setSingleLine(true);
		view.setEllipsize(TextUtils.TruncateAt.END);
		// 6dp above and below, converted to pixels. At density 2 that is 12px. The wheel measures
		// this padding as part of its item height.
		int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, padding, 0, padding);
	}

	// 数值范围在构造时确定，数据不会变化，无需通知观察者
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
