package com.obvatia.app.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.obvatia.app.data.Fuyaotx;
import com.obvatia.app.util.JsonUtil;

import java.util.Calendar;

public class FuyaotxAlarmProvider extends AlarmProvider {

	private volatile Fuyaotx fuyaotx = null;
	private static final long INTERVAL = AlarmManager.INTERVAL_DAY;

	public FuyaotxAlarmProvider(Context context, Fuyaotx fuyaotx) {
		super(context);
		this.fuyaotx = fuyaotx;
	}

	public void create() {
		if (!this.fuyaotx.isValidate()) {
			return;
		}

		long time = 0;
		long timeEnd = 0;

		time = toTime(fuyaotx.getKaishirq() + fuyaotx.getTixingsj1());
		// Multiplies the duration in days by one day in milliseconds. For example, 7 days from an
		// 08:00 start gives an end 7 days later at 08:00, and a next time at or after it skips the
		// slot. The check runs only when scheduling, and the receiver's update on each wake-up
		// runs it again.
		timeEnd = time + fuyaotx.getChixusj().intValue() * INTERVAL;
		if (fuyaotx.isKaiguan1()) {
			time = getNextAlarmTime(time, fuyaotx.getTixingsj1());
			if (time < timeEnd) {
				mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time,
						getTimeSpan(), getOperation(1));
			}
		}

		time = toTime(fuyaotx.getKaishirq() + fuyaotx.getTixingsj2());
		timeEnd = time + fuyaotx.getChixusj().intValue() * INTERVAL;
		if (fuyaotx.isKaiguan2()) {
			time = getNextAlarmTime(time, fuyaotx.getTixingsj2());
			if (time < timeEnd) {
				mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time,
						getTimeSpan(), getOperation(2));
			}
		}

		time = toTime(fuyaotx.getKaishirq() + fuyaotx.getTixingsj3());
		timeEnd = time + fuyaotx.getChixusj().intValue() * INTERVAL;
		if (fuyaotx.isKaiguan3()) {
			time = getNextAlarmTime(time, fuyaotx.getTixingsj3());
			if (time < timeEnd) {
				mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time,
						getTimeSpan(), getOperation(3));
			}
		}
	}

	public void update() {
		cancel();
		create();
	}

	public void cancel() {
		mAlarmManager.cancel(getOperation(1));
		mAlarmManager.cancel(getOperation(2));
		mAlarmManager.cancel(getOperation(3));
	}

	private long getTimeSpan() {
		return INTERVAL;
	}

	public long getNextAlarmTime(long currentTimeAtMillis, String timer) {
		long nextalarm = currentTimeAtMillis;
		long now = System.currentTimeMillis();
		// A start still in the future is kept as is. Otherwise the hour and minute in the first
		// four characters of timer are applied to today. For example, timer "0830" checked at
		// 09:00 gives today 08:30, which is past, so tomorrow 08:30 is used.
		if (nextalarm <= now) {
			int hour = Integer.parseInt(timer.substring(0, 2));
			int min = Integer.parseInt(timer.substring(2, 4));
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(now);
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, min);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			nextalarm = cal.getTimeInMillis();
			if (nextalarm < now) {
				cal.add(Calendar.DAY_OF_MONTH, 1);
				nextalarm = cal.getTimeInMillis();
			}
		}
		return nextalarm;
	}

	private PendingIntent getOperation(int idx) {
		Intent intent = new Intent(ACTION_ALARM_WAKEUP);
		intent.putExtra(EXTRA_ALARM_ID, 1);
		intent.putExtra(EXTRA_ALARM_DATA, JsonUtil.format(fuyaotx));
		// Multiplying by ten leaves the last digit for the slot index, giving each record three
		// distinct request codes.
		return PendingIntent.getBroadcast(mContext,
				Math.abs(fuyaotx.getFuyaotxid().hashCode()) * 10 + idx, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	protected void onAlarm() {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = fuyaotx;
		handler.handleMessage(msg);		
	}

}
