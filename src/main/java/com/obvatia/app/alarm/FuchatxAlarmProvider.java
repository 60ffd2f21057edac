package com.obvatia.app.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.obvatia.app.data.Fuchatx;
import com.obvatia.app.util.JsonUtil;

public class FuchatxAlarmProvider extends AlarmProvider {

	private volatile Fuchatx fuchatx = null;
	
	public FuchatxAlarmProvider(Context context, Fuchatx fuchatx) {
		super(context);
		this.fuchatx = fuchatx;
	}

	public void create(){
		if(this.fuchatx.isValidate()){
			// The date and time strings are joined into the yyyyMMddHHmm form that toTime parses.
			long triggerAtMillis = toTime(fuchatx.getTixingrq() + fuchatx.getTixingsj());
			if(!checkOutOfTime(triggerAtMillis)){
				mAlarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis,
						getOperation());
			}
		}		
	}
	
	public void update(){
		// Cancelling first clears any alarm left for this record before the current time is set.
		cancel();
		create();
	}
	
	public void cancel(){
		mAlarmManager.cancel(getOperation());
	}
	
	public long getNextAlarmTime(long currentTimeAtMillis){
		return 0;
	}
	
	public PendingIntent getOperation() {
		Intent intent = new Intent(ACTION_ALARM_WAKEUP);
		intent.putExtra(EXTRA_ALARM_ID, 0);
		intent.putExtra(EXTRA_ALARM_DATA, JsonUtil.format(fuchatx));
		// The request code comes from the id's hash, so the same id always gives the same pending
		// intent, and FLAG_UPDATE_CURRENT replaces its JSON extra.
		return PendingIntent.getBroadcast(mContext,
				Math.abs(fuchatx.getFuchatxid().hashCode()), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	protected void onAlarm() {
		Message msg = new Message();
		msg.what = 0;
		msg.obj = fuchatx;
		handler.handleMessage(msg);
	}
	
}
