/*
 * Lists reminders of two kinds, type 0 and any other type, each with an on/off toggle. Tapping a
 * toggle parses the row's stored JSON into Fuchatx or Fuyaotx, sets its zhuangtai to 1 or 0 and
 * hands it to an AsyncTask that adds it when its id is empty and modifies it otherwise. Only a
 * successful reply updates the row's opened flag and JSON and reschedules the local alarm through
 * AlarmProviderFactory. A rejected reply calls notifyDataSetChanged, so getView redraws the toggle
 * from the unchanged flag.
 */
package com.obvatia.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obvatia.app.BizXApp;
import com.obvatia.app.activity.R;
import com.obvatia.app.alarm.AlarmProvider;
import com.obvatia.app.alarm.AlarmProviderFactory;
import com.obvatia.app.data.Fuchatx;
import com.obvatia.app.data.Fuyaotx;
import com.obvatia.app.data.MyWarning;
import com.obvatia.app.data.RestData;
import com.obvatia.app.util.DataUtil;
import com.obvatia.app.util.StringUtils;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.widget.BaseAdapter;

import java.util.ArrayList;

public class MyWarningAdapter extends BaseAdapter<MyWarning> {
	private static final String TAG = MyWarningAdapter.class.getSimpleName();

	private LayoutInflater inflater;

	public MyWarningAdapter(Context context, ArrayList<MyWarning> data) {
		super(context, data);
		inflater = LayoutInflater.from(context);
	}

	protected LayoutInflater getLayoutInflater() {
		return inflater;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.activity_mine_mywarning_item, parent, false);
		}
		MyWarning myWarning = (MyWarning) getItem(position);
		convertView.setTag(myWarning);

		ImageView iv = (ImageView) convertView
				.findViewById(R.id.mine_mywaring_type_name);
		// Type 0 selects the 复查 icon and title, and every other type value falls to the 服药 ones;
		// the two checks must stay in step.
		if (myWarning.getType() == 0) {
			iv.setImageResource(R.drawable.icon_warning_fucha);
		} else {
			iv.setImageResource(R.drawable.icon_warning_fuyou);
		}

		TextView tv_title = (TextView) convertView
				.findViewById(R.id.mine_mywaring_type_title);
		if (myWarning.getType() == 0) {
			tv_title.setText("复查提醒");
		} else {
			tv_title.setText("服药提醒");
		}

		TextView tv_content = (TextView) convertView
				.findViewById(R.id.mine_mywaring_type_content);
		tv_content.setText(myWarning.getContent());

		ToggleButton TB_opened = (ToggleButton) convertView
				.findViewById(R.id.mine_mywaring_type_op_btn);
		TextView tv_opened = (TextView) convertView
				.findViewById(R.id.mine_mywaring_type_op_name);

		// A new listener is attached on each bind so a recycled row always reports its current
		// position and its own status label.
		TB_opened
				.setOnClickListener(new ZhuangtaiOnClickListener(position, tv_opened));
		// The toggle and its label are drawn from isOpened, which changes only after the server
		// accepts a change; this is what lets a redraw undo a rejected tap.
		if (myWarning.isOpened()) {
			TB_opened.setChecked(true);
			tv_opened.setText("已开启");
		} else {
			TB_opened.setChecked(false);
			tv_opened.setText("已关闭");
		}

		return convertView;
	}

	/**
	 * Holds the row position and status label captured at bind time; the item is looked up again
	 * by position when the click happens.
	 */
	private class ZhuangtaiOnClickListener implements View.OnClickListener {
		private int position;
		private TextView tv_opened;

		public ZhuangtaiOnClickListener(int position, TextView tv_opened) {
			this.position = position;
			this.tv_opened = tv_opened;
		}

		@Override
		public void onClick(View v) {
			MyWarning myWarning = (MyWarning) getItem(position);

			if (myWarning.getType() == 0) {
				// The row's JSON body is the full reminder record, so the request carries every
				// field with only zhuangtai changed; checked sends 1 and unchecked sends 0.
				Fuchatx fuchatx = DataUtil.strToData(
						myWarning.getJsonBody(), Fuchatx.class);
				
				fuchatx
						.setZhuangtai(((ToggleButton) v).isChecked() ? 1 : 0);
				// The row's stored JSON and state change only once the server has taken the new
				// state; a failed call redraws the row in its old state.
				new ModifyFuchatxTask(myWarning).execute(fuchatx);
			} else {
				Fuyaotx fuyaotx = DataUtil.strToData(
						myWarning.getJsonBody(), Fuyaotx.class);
				fuyaotx.setZhuangtai(((ToggleButton) v).isChecked() ? 1 : 0);
				new ModifyFuyaotxTask(myWarning).execute(fuyaotx);
			}
			// The label follows the toggle at once, before any reply, so the user sees the new
			// state while the request is running.
			if (((ToggleButton) v).isChecked()) {
				tv_opened.setText("已开启");
			} else {
				tv_opened.setText("已关闭");
			}
		}
	}

	/**
	 * Sends one Fuchatx: an empty id means add, otherwise modify. The row takes the new state and
	 * the alarm is rescheduled only after a successful reply.
	 */
	private class ModifyFuchatxTask extends AsyncTask<Fuchatx, Integer, Integer> {
		private RestData<?> result = null;
		private Fuchatx modityFuchatx = null;
		private MyWarning myWarning;

		ModifyFuchatxTask(MyWarning myWarning) {
			this.myWarning = myWarning;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Fuchatx... params) {
			// -99 stays the result on an exception or a reply that is not ok; 1 marks success.
			int retVal = -99;
			try {
				this.modityFuchatx = params[0];
				if (StringUtils.isEmpty(this.modityFuchatx.getFuchatxid())) {
					// 新增
					this.result = BizXApp.getInstance().addFctixing(
							modityFuchatx);
				} else {
					// 修改
					this.result = BizXApp.getInstance().moditfyFctixing(
							modityFuchatx);
				}
				if (this.result.isOk()) {
					retVal = 1;
				}
			} catch (Exception e) {
				// A failure in the call is only logged here; onPostExecute decides what the user
				// sees from result.
				Log.e(TAG, e.getLocalizedMessage());
			}
			return retVal;
		}

		@Override
		protected void onPostExecute(Integer retVal) {
			// When the call threw before result was set, nothing is redrawn, so the toggle and
			// label keep their tapped state while myWarning keeps the old one.
			if (result == null) {
				return;
			}
			if (!result.isOk()) {
				// 服务端未保存，开关恢复原状态
				notifyDataSetChanged();
				// getContext is cast to Activity here, so the adapter must be built with an
				// Activity context for the error path.
				UIUtil.handleCommonError((Activity) getContext(), result);
			} else {
				// zhuangtai 1 maps to opened and 0 to closed, and the JSON is rewritten so the
				// next tap starts from what the server now holds.
				myWarning.setOpened(modityFuchatx.getZhuangtai() == 1);
				myWarning.setJsonBody(DataUtil.dataToStr(modityFuchatx));
				AlarmProvider alarmProvider = AlarmProviderFactory
						.getFuchatxProvider(getContext(), modityFuchatx);
				// The alarm is rescheduled from the saved record only after the server has
				// accepted it.
				alarmProvider.update();
			}
		}
	}

	/**
	 * Follows the same flow as ModifyFuchatxTask, but getFuyaotxid chooses between add and modify
	 * and the Fuyaotx alarm provider is updated.
	 */
	private class ModifyFuyaotxTask extends AsyncTask<Fuyaotx, Integer, Integer> {
		private RestData<?> result = null;
		private Fuyaotx modifyFuyaotx = null;
		private MyWarning myWarning;

		ModifyFuyaotxTask(MyWarning myWarning) {
			this.myWarning = myWarning;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Fuyaotx... params) {
			int retVal = -99;
			try {
				this.modifyFuyaotx = params[0];
				if (StringUtils.isEmpty(this.modifyFuyaotx.getFuyaotxid())) {
					// 新增
					this.result = BizXApp.getInstance().addFytixing(
							modifyFuyaotx);
				} else {
					// 修改
					this.result = BizXApp.getInstance().moditfyFytixing(
							modifyFuyaotx);
				}
				if (this.result.isOk()) {
					retVal = 1;
				}
			} catch (Exception e) {
				Log.e(TAG, e.getLocalizedMessage());
			}
			return retVal;
		}

		@Override
		protected void onPostExecute(Integer retVal) {
			if (result == null) {
				return;
			}
			if (!result.isOk()) {
				// Redraws every row from the unchanged isOpened flag, which puts this toggle back
				// to its earlier state before the error is shown.
				notifyDataSetChanged();
				UIUtil.handleCommonError((Activity) getContext(), result);
			} else {
				myWarning.setOpened(modifyFuyaotx.getZhuangtai() == 1);
				myWarning.setJsonBody(DataUtil.dataToStr(modifyFuyaotx));
				AlarmProvider alarmProvider = AlarmProviderFactory
						.getFuyaotxProvider(getContext(), modifyFuyaotx);
				alarmProvider.update();
			}
		}
	}
}
