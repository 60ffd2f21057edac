/*
 * Shows the user's medication records in a pull-to-refresh list, loaded page by page from
 * BizXApp.listYongYaoJL. Every onResume reloads page 1, pulling down does the same, and pulling up
 * requests the next page; all three go through refreshData, which starts a GetYongYaoJL task. The
 * task fetches in the background, then in onPostExecute replaces or extends listDatas (the same
 * list the adapter was built on) and notifies the adapter. Tapping a row opens the detail screen
 * with that record as JSON, and the action-bar "+" opens it in add mode.
 */
package com.obvatia.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvatia.app.BizXApp;
import com.obvatia.app.adapter.MedicalListAdapter;
import com.obvatia.app.data.RestData;
import com.obvatia.app.data.YongYaoJL;
import com.obvatia.app.util.JsonUtil;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.util.ViewClickUtils;
import com.obvatia.app.widget.PullToRefreshListView;
import com.obvatia.app.widget.Refreshable;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MedicalRecordsActivity extends BaseSherlockActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, Refreshable {

	private static String TAG = "MedicalRecordsActivity";

	/**
	 * These views are filled by ViewUtils.inject in onCreate and are null before that call.
	 */
	@ViewInject(R.id.medicalList)
	PullToRefreshListView lv_data;
	@ViewInject(R.id.medical_tip)
	TextView view_tip;
	@ViewInject(R.id.medical_tip2)
	TextView view_tip2;

	/**
	 * The adapter holds this same list by reference; onPostExecute changes it in place rather than
	 * replacing it, which is why notifyDataSetChanged is enough to redraw.
	 */
	List<YongYaoJL> listDatas = new ArrayList<YongYaoJL>(); // 数据列表
	MedicalListAdapter adapter = null; // 数据列表的Adapter

	/**
	 * Request code used when opening the detail screen in add mode.
	 */
	private static final int STEP1 = 1;

	/**
	 * 用户下拉列表进行刷新
	 */
	public static final int ACTION_PULL_DOWN_TO_REFRESH = 1;
	/**
	 * 用户上拉列表进行刷新
	 */
	public static final int ACTION_PULL_UP_TO_REFRESH = 2;
	
	/**
	 * The 1-based page last requested. Pull-up advances it before the request, and onPostExecute
	 * moves it back when that page brings nothing.
	 */
	private int pageIndex = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medicalrecords);
		UIUtil.initActionBar(this, getSupportActionBar(),
				R.layout.actionbar_content, true, R.string.history_medical_records);
		TextView rightTV = (TextView) getSupportActionBar()
				.getCustomView().findViewById(R.id.rightTextView);
		rightTV.setVisibility(View.VISIBLE);
		rightTV.setTextSize(30);
		rightTV.setText("+");
		rightTV.setOnClickListener(this);
		
		// Injection must run before lv_data is used on the following lines.
		ViewUtils.inject(this);
		adapter = new MedicalListAdapter(this, listDatas);
		lv_data.getRefreshableView().setAdapter(adapter);
		lv_data.getRefreshableView().setOnItemClickListener(this);
		// BOTH enables pull-down and pull-up, which route to the two OnRefreshListener2 callbacks.
		lv_data.setMode(PullToRefreshBase.Mode.BOTH);
		lv_data.setOnRefreshListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		if(!ViewClickUtils.isFastClick()) {
			MobclickAgent.onEvent(this, "UMMedicateEventModify");
			Intent intent = new Intent(this, MedicalRecordsDetailActivity.class);
			intent.putExtra("type", "DETAIL");
			// The list position is one higher than the data index, so position 1 maps to
			// listDatas.get(0). The record goes to the detail screen as a JSON string under
			// "info".
			intent.putExtra("info", JsonUtil.format(listDatas.get(position - 1)));
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		if(!ViewClickUtils.isFastClick()) {
			switch (v.getId()) {
			case R.id.rightTextView:
				MobclickAgent.onEvent(this, "UMMedicateEventAdd");
				Intent intent = new Intent(this, MedicalRecordsDetailActivity.class);
				// The page is reset to 1; onResume also reloads from page 1 when the add screen
				// closes.
				pageIndex = 1;
				intent.putExtra("type", "ADD");
				startActivityForResult(intent, STEP1);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UMMedicatePage"); // 统计页面
	    MobclickAgent.onResume(this); // 统计时长
		// Reloading on every resume shows changes made while another screen was on top, at the
		// cost of one fetch per resume.
		onRefresh();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UMMedicatePage"); 
		MobclickAgent.onPause(this);
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		refreshData(pageIndex, ACTION_PULL_DOWN_TO_REFRESH);
	}

	@Override
	public void onRefreshCount() {
		
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageIndex = 1;
		refreshData(pageIndex, ACTION_PULL_DOWN_TO_REFRESH);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The pre-increment updates the field before the task starts: at page 2 this requests page
		// 3, and an empty or failed answer sets it back to 2.
		refreshData(++pageIndex, ACTION_PULL_UP_TO_REFRESH);
	}

	/**
	 * The parameter shadows the field. The values go into execute as params[0] (the page) and
	 * params[1] (the action), the order doInBackground reads them in.
	 */
	private void refreshData(int pageIndex, int action) {
		new GetYongYaoJL().execute(pageIndex, action);
	}

	class GetYongYaoJL extends AsyncTask<Integer, Integer, Integer> {

		private int action;
		ProgressDialog mProcessDialog = null;
		private RestData<ArrayList<YongYaoJL>> result = null;

		@Override
		protected Integer doInBackground(Integer... params) {
			// Stays -99 unless the call returns and reports OK, in which case it becomes 1; an
			// exception is logged and also leaves -99.
			int retVal = -99;
			try {
				int pageIndex = params[0];
				action = params[1];
				// The network call runs here on the background thread. The action is kept on the
				// task so onPostExecute knows whether to replace or append.
				result = BizXApp.getInstance().listYongYaoJL(pageIndex);
				if(result.isOk()) {
					retVal = 1;
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
			return retVal;
		}

		@Override
		protected void onPreExecute() {
			UIUtil.showProgressDialog(MedicalRecordsActivity.this, "");
		}

		@Override
		protected void onPostExecute(Integer retVal) {
			UIUtil.dismissProgressDialog();
			// 上拉没有取到新的一页时页码退回，下次上拉再取这一页
			if (action == ACTION_PULL_UP_TO_REFRESH && (!result.isOk() || result.getData() == null || result.getData().isEmpty())) {
				pageIndex--;
			}
			if(!result.isOk()){
				UIUtil.handleCommonError(MedicalRecordsActivity.this, result);
				lv_data.onRefreshComplete(); // 失败也要结束刷新，否则列表停在刷新状态
			} else {
				if(result.getData() != null) {
					// Pull-down replaces the list with the fetched page 1, while pull-up appends
					// the new page after the rows already shown; for example, 10 existing rows
					// plus 10 fetched gives 20.
					if (action == ACTION_PULL_DOWN_TO_REFRESH) {
						listDatas.clear();
						if(result.getData() != null)
							listDatas.addAll(result.getData());
					} else {
						listDatas.addAll(result.getData());
						}
					}
				
				// The empty-state tips depend on the merged list, not on the page just fetched, so
				// an empty later page keeps the earlier rows and leaves the tips hidden.
				if (listDatas.size() == 0) {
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

}
