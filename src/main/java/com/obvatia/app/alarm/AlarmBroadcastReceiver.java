/*
 * Handles the wake-up broadcast from the alarm providers by rebuilding the reminder record from
 * its JSON extra, re-arming that record's alarms and opening AlarmActivity with a title and
 * message. The id extra picks the record type: 0 means Fuchatx and any other value means Fuyaotx,
 * as set by each provider's getOperation.
 */
package com.obvatia.app.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvatia.app.activity.AlarmActivity;
import com.obvatia.app.data.Fuchatx;
import com.obvatia.app.data.Fuyaotx;
import com.obvatia.app.util.JsonUtil;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		final String action = intent.getAction();
		if (AlarmProvider.ACTION_ALARM_WAKEUP.equals(action)) {
			// Defaults to 0 when the extra is absent, so a missing id is handled as a Fuchatx
			// record.
			final int alarmId = intent.getIntExtra(
					AlarmProvider.EXTRA_ALARM_ID, 0);
			final String alarmData = intent
					.getStringExtra(AlarmProvider.EXTRA_ALARM_DATA);

			Intent alarm_dlg = new Intent(context, AlarmActivity.class);
			AlarmProvider provider = null;
			if(alarmId == 0){
				Fuchatx fuchatx = JsonUtil.parse(alarmData, Fuchatx.class);
				provider = AlarmProviderFactory.getFuchatxProvider(context, fuchatx);
				alarm_dlg.putExtra("alarm_titile", "复查提醒");
				alarm_dlg.putExtra("alarm_message", fuchatx.getMiaoshu());
			}else{
				Fuyaotx fuyaotx = JsonUtil.parse(alarmData, Fuyaotx.class);
				provider = AlarmProviderFactory.getFuyaotxProvider(context, fuyaotx);
				alarm_dlg.putExtra("alarm_titile", "服药提醒");
				alarm_dlg.putExtra("alarm_message", String.format("该服用%s了", fuyaotx.getYaopinmc()));
			}
			
			// Cancels and re-creates the record's alarms, so a one-shot time now past is not set
			// again.
			provider.update();
			
			// Needed because a receiver's context is not an Activity.
			alarm_dlg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(alarm_dlg);
		}
	}

	protected void onAlarm(int alarmId, String alarmData, AlarmProvider provider) {
		provider.onAlarm();
	}
}
