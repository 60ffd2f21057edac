package com.obvatia.app.alarm;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.obvatia.app.data.Fuchatx;
import com.obvatia.app.data.Fuyaotx;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Random;

public abstract class AlarmProvider {
	protected static final String TAG = "AlarmProvider";
	
	/**
	 * Shared by the pending intents built in subclasses and the action check in
	 * AlarmBroadcastReceiver, so changing one side alone stops alarms being recognised.
	 */
	public static final String ACTION_ALARM_WAKEUP = "com.obvatia.app.alarm.action.wakeup";
	public static final String EXTRA_ALARM_ID = "com.obvatia.app.alarm.extra.alarm.id";
	public static final String EXTRA_ALARM_DATA  = "com.obvatia.app.alarm.extra.alarm.data";
	
	protected volatile Context mContext;
	protected volatile AlarmManager mAlarmManager;	
	protected final Random random = new Random(Long.MAX_VALUE); 
	
	public AlarmProvider(Context context){
		this.mContext = context;
		this.mAlarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
	}
	
	public abstract void create();
	public abstract void update();
	public abstract void cancel();
	
	/**
	 * A parse failure makes toTime return 0, which is in the past, so such alarms are not set.
	 */
	protected boolean checkOutOfTime(long triggerAtMillis){
		return triggerAtMillis < System.currentTimeMillis();
	}
	
	@SuppressLint("SimpleDateFormat")
	protected final ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
	    @Override
	    protected SimpleDateFormat initialValue() {
	        return new SimpleDateFormat("yyyyMMddHHmm");
	    }
	};
	
	protected long toTime(String time){
		try {
			return dateFormater.get().parse(time).getTime();
		} catch (ParseException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
		
		// Reached only after a ParseException has been logged.
		return 0;
	}
	
	protected abstract void onAlarm();
	
	/**
	 * A what of 0 carries a Fuchatx in obj and 1 carries a Fuyaotx, the same codes the subclasses
	 * put in EXTRA_ALARM_ID. Other values show nothing.
	 */
	protected final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				Fuchatx fuchatx = (Fuchatx)msg.obj;
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setCancelable(true);
				builder.setMessage(fuchatx.getMiaoshu());
				builder.setTitle("复查提醒");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {							
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
				Dialog dialog = builder.create();				
		        Window window = dialog.getWindow();
		        android.view.WindowManager.LayoutParams lp = window.getAttributes(); 
		        // Makes the dialog window half transparent.
		        lp.alpha = 0.5f; 
		        window.setAttributes(lp); 
				dialog.show();
			}
			
			if(msg.what == 1){
				Fuyaotx fuyaotx = (Fuyaotx)msg.obj;
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setCancelable(true);
				builder.setMessage(String.format("该服用%s了", fuyaotx.getYaopinmc()));
				builder.setTitle("服药提醒");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {							
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
				Dialog dialog = builder.create();				
		        Window window = dialog.getWindow();
		        android.view.WindowManager.LayoutParams lp = window.getAttributes(); 
		        lp.alpha = 0.5f; 
		        window.setAttributes(lp); 
				dialog.show();
			}
		}
	};
}
