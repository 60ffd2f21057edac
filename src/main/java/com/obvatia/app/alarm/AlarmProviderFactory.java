package com.obvatia.app.alarm;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obvatia.app.BizXApp;
import com.obvatia.app.data.Fuchatx;
import com.obvatia.app.data.Fuyaotx;
import com.obvatia.app.data.RestData;

import java.util.ArrayList;

public class AlarmProviderFactory {

	/**
	 * startAlarm calls handleMessage directly, so this runs at once on the caller's thread, and
	 * the message's obj must be a Context.
	 */
	static final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Context context = (Context) msg.obj;

			RestData<ArrayList<Fuchatx>> fuchatxListResult = BizXApp
					.getInstance().listFuchatx();
			if (fuchatxListResult != null && fuchatxListResult.isOk()
					&& fuchatxListResult.getData() != null
					&& fuchatxListResult.getData().size() > 0) {

				ArrayList<Fuchatx> fuchatxList = fuchatxListResult.getData();
				AlarmProvider provider = null;

				for (Fuchatx fuchatx : fuchatxList) {
					// A fresh provider per record still matches earlier pending intents by request
					// code, so cancelling works across provider instances.
					provider = getFuchatxProvider(context, fuchatx);
					if (!fuchatx.isValidate()) {
						provider.cancel();
					} else {
						provider.update();
					}
				}
			}

			RestData<ArrayList<Fuyaotx>> fuyaotxListResult = BizXApp
					.getInstance().listFuyaotx();
			if (fuyaotxListResult != null && fuyaotxListResult.isOk()
					&& fuyaotxListResult.getData() != null
					&& fuyaotxListResult.getData().size() > 0) {

				ArrayList<Fuyaotx> fuyaotxList = fuyaotxListResult.getData();
				AlarmProvider provider = null;

				for (Fuyaotx fuyaotx : fuyaotxList) {
					provider = getFuyaotxProvider(context, fuyaotx);
					if (!fuyaotx.isValidate()) {
						provider.cancel();
					} else {
						provider.update();
					}
				}
			}
		}
	};

	public static AlarmProvider getFuyaotxProvider(Context context,
			Fuyaotx alarm) {
		return new FuyaotxAlarmProvider(context, alarm);
	}

	public static AlarmProvider getFuchatxProvider(Context context,
			Fuchatx alarm) {
		return new FuchatxAlarmProvider(context, alarm);
	}

	public static void startAlarm(Context context) {
		Message msg = new Message();
		msg.obj = context;
		handler.handleMessage(msg);
	}
}
