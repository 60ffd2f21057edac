/*
 * Bottom-anchored dialog with year, month and day wheels, preset from the given Date and reporting
 * the chosen day to an OnDateChangedListener. Each wheel's change listener writes its value into
 * the shared yearVal/monthVal/dayVal fields, and the submit button dismisses the dialog and passes
 * those fields on. Months are kept zero-based like Calendar.MONTH and shown as 1 to 12. Changing
 * the month rebuilds the day wheel with that month's length and clamps the chosen day to fit.
 */
package com.obvatia.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obvatia.app.widget.view.BottomDialog;
import com.obvatia.app.widget.view.NumericWheelAdapter;
import com.obvatia.app.widget.view.OnWheelChangedListener;
import com.obvatia.app.widget.view.WheelView;

import java.util.Calendar;
import java.util.Date;

/**
 * 滚动式日期选择控件
 * 
 */
public class DateWheelDialog extends BottomDialog {

	private OnDateChangedListener listener;

	public interface OnDateChangedListener {
		public void onChanged(int year, int month, int day);
	}

	/**
	 * Written by the wheel listeners and read by the submit click; monthVal is zero-based, so
	 * March is stored as 2.
	 */
	private volatile int yearVal, monthVal, dayVal;

	private View contentView;

	@SuppressLint("InflateParams")
	public DateWheelDialog(Context context, Date date) {
		super(context, R.style.bottom_dialog_style);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		contentView = LayoutInflater.from(context).inflate(
				R.layout.control_select_birthday, null);
		addContentView(contentView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		this.setCanceledOnTouchOutside(true);
		initView(context, date);
	}

	/**
	 * Sets the window width to the full display width so the dialog spans the bottom of the
	 * screen; the content alone only wraps its height.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setGravity(Gravity.BOTTOM);
		WindowManager m = getWindow().getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值

		p.width = d.getWidth();
		getWindow().setAttributes(p);
	}

	@SuppressWarnings("deprecation")
	private void initView(Context context, Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		yearVal = calendar.get(Calendar.YEAR);
		monthVal = calendar.get(Calendar.MONTH);
		dayVal = calendar.get(Calendar.DAY_OF_MONTH);

		final WheelView year = (WheelView) contentView
				.findViewById(R.id.year);

		final WheelView month = (WheelView) contentView
				.findViewById(R.id.month);
		final WheelView day = (WheelView) contentView
				.findViewById(R.id.day);

		Button btn_submit = (Button) contentView
				.findViewById(R.id.submit);
		Button btn_cancel = (Button) contentView
				.findViewById(R.id.cancel);
		btn_cancel.setTextColor(contentView.getResources().getColor(
				R.color.black));
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		btn_submit.setTextColor(context.getResources().getColor(R.color.black));
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reports month as zero-based, matching Calendar.MONTH.
				dismiss();
				if (listener != null) {
					listener.onChanged(yearVal,monthVal,dayVal);
				}
			}
		});

		// 设置日期
		String[] dateType = context.getResources().getStringArray(R.array.date);
		// The year wheel runs from 1900 to thirty years past the preset year; for a preset year of
		// 2000 that is 1900 to 2030, and the current item is index 100.
		final DateNumericAdapter yearAdapter = new DateNumericAdapter(context,
				1900, yearVal + 30);
		yearAdapter.setTextType(dateType[0]);
		year.setViewAdapter(yearAdapter);

		year.setCurrentItem(yearVal - yearAdapter.getMinValue());
		year.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				yearVal = yearAdapter.getItemValue(newValue);
			}
		});

		final DateNumericAdapter monthAdapter = new DateNumericAdapter(context,
				1, 12);
		monthAdapter.setTextType(dateType[1]);
		month.setViewAdapter(monthAdapter);
		// monthVal minus the minimum of 1, plus 1, gives an index equal to monthVal, so March (2)
		// selects the item showing 3.
		month.setCurrentItem(monthVal - monthAdapter.getMinValue() + 1);
		month.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Subtracts 1 so monthVal stays zero-based for Calendar and for the listener.
				monthVal = monthAdapter.getItemValue(newValue) - 1;

				Calendar cal = Calendar.getInstance();
				// Day 1 keeps the calendar inside the chosen month, so getActualMaximum gives that
				// month's length no matter which day was chosen before.
				cal.set(yearVal, monthVal, 1, 0, 0, 0);

				DateNumericAdapter dayAdapter = new DateNumericAdapter(context,
						1, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
				WheelView day = (WheelView) contentView
						.findViewById(R.id.day);
				day.setViewAdapter(dayAdapter);

				// Clamps the day to the new month's length, so 31 becomes 30 when switching to
				// April and the wheel moves to index 29.
				if (dayVal > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
					dayVal = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
				}
				day.setCurrentItem(dayVal - 1);
			}
		});

		// The first day wheel's length comes from the month of the date passed in.
		final DateNumericAdapter dayAdapter = new DateNumericAdapter(context, 1,
				calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		dayAdapter.setTextType(dateType[2]);
		day.setViewAdapter(dayAdapter);
		day.setCurrentItem(dayVal - dayAdapter.getMinValue());
		day.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				dayVal = dayAdapter.getItemValue(newValue);
			}
		});
	}

	/**
	 * Adapter for numeric wheels.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		public DateNumericAdapter(Context context, int minValue, int maxValue) {
			super(context, minValue, maxValue);
			setTextSize(24);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
		}

	}

	public void setOnDateChangedListener(OnDateChangedListener listener) {
		this.listener = listener;
	}
}
