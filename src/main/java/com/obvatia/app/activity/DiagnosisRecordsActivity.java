/*
 * Shows the user's diagnosis records as a paged pull-to-refresh list. onResume and pull-down load
 * page 1 and replace the list, and pull-up asks for the next page and appends it. Each load runs a
 * new ZhenduanTask, which fetches a page through BizXApp on a background thread and then updates
 * jlList, the empty-list tips and the adapter on the UI thread. pageIndex is shared by the refresh
 * callbacks and the task, which steps it back after a pull-up that brings nothing. Tapping a row
 * or the "+" action opens DiagnosisRecordsDetailActivity in DETAIL or ADD mode.
 */
package com.obvatia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvatia.app.BizXApp;
import com.obvatia.app.data.RestData;
import com.obvatia.app.data.Zhenduanjilu;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.util.ViewClickUtils;
import com.obvatia.app.widget.PullToRefreshListView;
import com.obvatia.app.widget.Refreshable;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DiagnosisRecordsActivity extends BaseSherlockActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, Refreshable {
	private static String TAG = "DiagnosisRecordsActivity";
	@ViewInject(R.id.diagnosisList)
	PullToRefreshListView lv_data;

	@ViewInject(R.id.diag_tip)
	TextView view_tip;
	@ViewInject(R.id.diag_tip2)
	TextView view_tip2;

	DiagnosisListAdapter adapter;
	ArrayList<Zhenduanjilu> jlList = new ArrayList<Zhenduanjilu>();
	/**
	 * Page last requested; pull-up moves it forward, and a pull-up that brings nothing moves it
	 * back.
	 */
	private int pageIndex = 1;
	public static final int ACTION_PULL_DOWN_TO_REFRESH = 1;
	public static final int ACTION_PULL_UP_TO_REFRESH = 2;
	/**
	 * sdf1 parses the yyyyMMdd string from each record, and sdf formats it again with Chinese
	 * year, month and day markers for display.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
	SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_diagnosisrecords);

		UIUtil.initActionBar(this, getSupportActionBar(),
				R.layout.actionbar_content, true,
				R.string.history_diagnosis_records);
		TextView rightTV = (TextView) getSupportActionBar().getCustomView()
				.findViewById(R.id.rightTextView);
		rightTV.setVisibility(View.VISIBLE);
		rightTV.setTextSize(30);
		rightTV.setText("+");
		rightTV.setOnClickListener(this);

		ViewUtils.inject(this);

		adapter = new DiagnosisListAdapter(this);
		lv_data.setAdapter(adapter);
		lv_data.setOnItemClickListener(this);
		// Mode BOTH turns on both pull-down (reload page 1) and pull-up (next page).
		lv_data.setMode(PullToRefreshBase.Mode.BOTH);
		lv_data.setOnRefreshListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UMDiagnosePage"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		// Reloading on every resume makes the list show records added or changed in the detail
		// screen.
		this.loadData();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UMDiagnosePage");
		MobclickAgent.onPause(this);
	}

	/**
	 * 加载第一页诊断记录
	 */
	private void loadData() {
		this.pageIndex = 1;
		this.refreshData(pageIndex, ACTION_PULL_DOWN_TO_REFRESH);
	}

	@Override
	public void onClick(View v) {
		// isFastClick drops repeated taps, so one tap opens the detail screen only once.
		if (!ViewClickUtils.isFastClick()) {
			switch (v.getId()) {
			case R.id.rightTextView:
				MobclickAgent.onEvent(DiagnosisRecordsActivity.this,
						"UMDiagnoseEventAdd");

				Intent add = new Intent(this,
						DiagnosisRecordsDetailActivity.class);
				add.putExtra("type", "ADD");
				this.startActivity(add);
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!ViewClickUtils.isFastClick()) {

			MobclickAgent.onEvent(DiagnosisRecordsActivity.this,
					"UMDiagnoseEventModify");
			Intent detail = new Intent(this,
					DiagnosisRecordsDetailActivity.class);
			detail.putExtra("type", "DETAIL");
			// position 减 1：列表的下拉刷新头部占据第一个位置
			detail.putExtra("zhenduanjlid",
					jlList.get(position - 1).getZhenduanjlid());

			this.startActivity(detail);
		}
	}

	class DiagnosisListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflator;

		public DiagnosisListAdapter(Context context) {
			mContext = context;
			mInflator = LayoutInflater.from(mContext);
		}

		public int getCount() {
			return jlList.size();
		}

		/**
		 * Returns null because getView and onItemClick read jlList by position directly.
		 */
		public Object getItem(int posistion) {
			return null;
		}

		public long getItemId(int posistion) {
			return posistion;
		}

		public View getView(int position, View row, ViewGroup group) {
			Zhenduanjilu jl = jlList.get(position);
			ViewHolder viewHolder;
			// A new row is inflated only when no recycled row is given; the ViewHolder kept in the
			// tag saves repeated findViewById lookups.
			if (row == null) {
				row = mInflator.inflate(
						R.layout.activity_diagnosisrecords_item, null);
				viewHolder = new ViewHolder();
				viewHolder.name = (TextView) row
						.findViewById(R.id.diagnosis_discrible);
				viewHolder.time = (TextView) row
						.findViewById(R.id.diagnosis_time);

				row.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) row.getTag();
			}
			// 空记录也返回一行(列表不接受null)，只是不填内容
			if (jl == null) {
				Log.e("getView", "jl isn ull");
			} else {
				viewHolder.name.setText("所患疾病：" + jl.getSuohuanjb());
				// If the date string does not parse, the exception is logged and the time text is
				// left as it was.
				try {
					viewHolder
							.time
							.setText("就诊时间："
									+ sdf.format(sdf1.parse(jl.getJiuzensj())));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			return row;
		}

		class ViewHolder {
			TextView name;
			TextView time;
		}
	}

	/* Method to do refresh */
	private void refreshData(int pageIndex, int action) {
		// A new task is created each time because an AsyncTask instance can execute only once.
		ZhenduanTask task = new ZhenduanTask();
		task.execute(pageIndex, action);
	}

	/* Tasks for refreshing */
	protected class ZhenduanTask extends
			AsyncTask<Integer, Integer, Integer> {
		private int action;

		private RestData<ArrayList<Zhenduanjilu>> result = null;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// -99 marks failure; onPostExecute checks result itself and does not use this value.
			int retVal = -99;
			try {
				int pageIndex = params[0];
				this.action = params[1];

				result = BizXApp.getInstance().getZhenduanJiLuList(pageIndex);
				if (result.isOk()) {
					retVal = 1;
				}
			} catch (Exception e) {
				Log.e(DiagnosisRecordsActivity.TAG, e.getLocalizedMessage());
			}
			return retVal;
		}

		@Override
		protected void onPostExecute(Integer retVal) {

			// 上拉没有取到新的一页时页码退回，下次上拉再取这一页
			if (this.action == ACTION_PULL_UP_TO_REFRESH && (!result.isOk() || result.getData() == null || result.getData().isEmpty())) {
				// For example, if page 3 comes back empty, pageIndex goes back to 2, so the next
				// pull-up asks for page 3 again.
				pageIndex--;
			}
			if (!result.isOk()) {
				UIUtil.handleCommonError(DiagnosisRecordsActivity.this, result);
				lv_data.onRefreshComplete(); // 失败也要结束刷新，否则列表停在刷新状态
			} else {
				if (result.getData() != null) {
					// Pull-down replaces the whole list with page 1; pull-up appends the page
					// after the rows already shown.
					if (this.action == ACTION_PULL_DOWN_TO_REFRESH) {
						if (result.getData() != null) {
							jlList.clear();
							jlList.addAll(result.getData());
						}
					} else {
						jlList.addAll(result.getData());
					}
				}
				// The two tips show only when the list is still empty after a successful load.
				if (jlList.size() == 0) {
					view_tip.setVisibility(View.VISIBLE);
					view_tip2.setVisibility(View.VISIBLE);
				} else {
					view_tip.setVisibility(View.GONE);
					view_tip2.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				lv_data.onRefreshComplete();
			}
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageIndex = 1;
		refreshData(pageIndex, ACTION_PULL_DOWN_TO_REFRESH);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pre-increment sends the next page number, so from page 1 the request is for page 2.
		refreshData(++pageIndex, ACTION_PULL_UP_TO_REFRESH);
	}

	@Override
	public void onRefreshCount() {

	}

	@Override
	public void onRefresh() {
		// Refreshable callback; works the same as a pull-down and reloads page 1.
		pageIndex = 1;
		refreshData(pageIndex, ACTION_PULL_DOWN_TO_REFRESH);
	}
}
