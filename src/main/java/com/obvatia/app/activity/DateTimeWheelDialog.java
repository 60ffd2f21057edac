/*
 * Bottom-anchored dialog for picking an hour and a minute on two wheels, seeded from a given date.
 * Scrolling either wheel updates hourVal or minuteVal right away. Submit dismisses the dialog and
 * reports the pair to the listener set through setOnTimeChangedListener, while cancel or a touch
 * outside only dismisses it. The constructor builds the views, and onCreate stretches the window
 * to screen width at the bottom.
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

public class DateTimeWheelDialog extends BottomDialog {
		private View contentView;
		/**
		 * Hold the current selection; the wheel listeners write them and the submit handler reads
		 * them.
		 */
		private volatile int hourVal;
		private volatile int minuteVal;

		/**
		 * Optional; when it is null, submit just closes the dialog.
		 */
		private OnTimeChangedListener listener;
		
		@SuppressLint("InflateParams") public DateTimeWheelDialog(Context context,Date currentDateTime) { 
			super(context, R.style.bottom_dialog_style);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Inflated without a parent, so its size comes from the LayoutParams passed to
			// addContentView.
			contentView = LayoutInflater.from(context).inflate(R.layout.control_select_hour, null);
			addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			setCanceledOnTouchOutside(true);
			initView(context,currentDateTime);
		} 
		
		  @Override 
		    protected void onCreate(Bundle savedInstanceState) { 
		        super.onCreate(savedInstanceState); 
		        //设置窗口的位置 
		        getWindow().setGravity(Gravity.BOTTOM);
		        //获取窗口的管理者 
		        WindowManager wm = getWindow().getWindowManager(); 
		        //获取到屏幕参数信息 
		        Display display = wm.getDefaultDisplay(); 
		        WindowManager.LayoutParams params = getWindow().getAttributes(); 
		        //设置窗口宽度为屏幕宽度 
		        params.width = display.getWidth(); 
		        getWindow().setAttributes(params); 
		    } 
		
		/**
		 * Only the hour and minute of currentDateTime are used; the date part is dropped.
		 */
		private void initView(Context context,Date currentDateTime){
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(currentDateTime);
			// HOUR_OF_DAY gives 0 to 23, which matches the hour wheel's range.
			hourVal = calendar.get(Calendar.HOUR_OF_DAY);
			minuteVal = calendar.get(Calendar.MINUTE);
			//绑定控件  
	        WheelView hour = (WheelView)contentView.findViewById(R.id.hour);
	        WheelView minute = (WheelView)contentView.findViewById(R.id.minute);
	        Button btn_submit = (Button)contentView.findViewById(R.id.submit);
	        Button btn_cancel = (Button)contentView.findViewById(R.id.cancel);
	        
	        btn_cancel.setTextColor(contentView.getResources().getColor(R.color.black));
	        btn_cancel.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
	        btn_submit.setTextColor(context.getResources().getColor(R.color.black));
	        btn_submit.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if(listener != null)
						listener.onChanged(hourVal,minuteVal);
				}
			});
	        
	        //小时选择器  
	        final DateNumericAdapter hourAdapter = new DateNumericAdapter(context,0, 23, "%02d");
	        hour.setViewAdapter(hourAdapter);
	        // The wheel takes an item position, so the value is offset by the minimum; with a
	        // minimum of 0, hour 14 selects position 14.
	        hour.setCurrentItem(hourVal - hourAdapter.getMinValue());
	        hour.addChangingListener(new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue,int newValue) {
					// Converts the new wheel position back into an hour value through the adapter.
					hourVal = hourAdapter.getItemValue(newValue);
				}
	        });

	        //分钟选择器  
	        final DateNumericAdapter minuteAdapter = new DateNumericAdapter(context,0, 59, "%02d");
	        minute.setViewAdapter(minuteAdapter);
	        minute.setCurrentItem(minuteVal - minuteAdapter.getMinValue());
	        minute.addChangingListener(new OnWheelChangedListener() {
	        	public void onChanged(WheelView wheel, int oldValue,int newValue) {
	        		// Same conversion for minutes, over the range 0 to 59.
	        		minuteVal = minuteAdapter.getItemValue(newValue);
	        	}
	        });
		}

		
		public void setOnTimeChangedListener(OnTimeChangedListener listener) {
			this.listener = listener;
		}

		
		//时间变化监听接口
		public interface OnTimeChangedListener {
			void onChanged(int hour, int minute);
		}

		/**
		 * Numeric wheel adapter that draws its items in sans-serif; only the constructor with a
		 * format string enlarges the text.
		 */
		private class DateNumericAdapter extends NumericWheelAdapter {
			public DateNumericAdapter(Context context, int minValue, int maxValue) {
				super(context, minValue, maxValue);
			}

			public DateNumericAdapter(Context context, int minValue, int maxValue, String format) {
				super(context, minValue, maxValue, format);
				// Text size 24 applies only to adapters built with a format, which both wheels
				// here use.
				setTextSize(24);
			}

			@Override
			protected void configureTextView(TextView view) {
				super.configureTextView(view);
				view.setTypeface(Typeface.SANS_SERIF);
			}
		}
}
