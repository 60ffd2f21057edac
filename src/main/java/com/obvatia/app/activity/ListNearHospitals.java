/*
 * Shows a paged list of nearby hospitals with pull-down to reload and pull-up to load more.
 * onStart, onRefresh and onPullDownToRefresh reset pageIndex to 1 and run LoadHospital in
 * pull-down mode, which replaces listDatas. onPullUpToRefresh advances pageIndex and appends the
 * next page. listDatas is the list HospitalAdapter shows, so each change ends with
 * notifyDataSetChanged. No request is sent until BizXApp has a location, and tapping a row opens
 * HospitalDetailActivity with that hospital as JSON.
 */
package com.obvatia.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvatia.app.BizXApp;
import com.obvatia.app.adapter.HospitalAdapter;
import com.obvatia.app.data.HospitalInfo;
import com.obvatia.app.data.RestData;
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

public class ListNearHospitals extends BaseSherlockActivity implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, Refreshable {
	/**
	 * These action codes travel as LoadHospital's second parameter and decide whether a loaded
	 * page replaces or extends listDatas.
	 */
	public static final int ACTION_PULL_DOWN_TO_REFRESH = 1;
	public static final int ACTION_PULL_UP_TO_REFRESH = 2;

	@ViewInject(R.id.hosptialList)
	PullToRefreshListView listView;

	@ViewInject(R.id.hospitals_tip)
	TextView view_tip;
	
	List<HospitalInfo> listDatas = new ArrayList<HospitalInfo>();
	HospitalAdapter adapter = null;
	ImageView iv_left;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearhospitals);
		UIUtil.initActionBar(this, getSupportActionBar(), R.layout.actionbar_content,
				true, R.string.near_hospital_list);
		ViewUtils.inject(this);
		
		iv_left = (ImageView)getSupportActionBar().getCustomView().findViewById(R.id.leftImageView);
		iv_left.setVisibility(View.VISIBLE);
		
		adapter = new HospitalAdapter(this, listDatas);
		listView.getRefreshableView().setAdapter(adapter);
		listView.getRefreshableView().setOnItemClickListener(this);
		// BOTH enables pulling down from the top and pulling up from the bottom, which map to the
		// two callbacks below.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		if (ViewClickUtils.isFastClick()) {
			return ;
		} else {
			MobclickAgent.onEvent(ListNearHospitals.this, "UMHospitalListEventView");
			
			// The list position runs one ahead of listDatas, so position 1 is the first hospital.
			HospitalInfo yiyuan = listDatas.get(position - 1);
			
			Intent intent = new Intent(this, HospitalDetailActivity.class);
			// The detail screen receives the hospital as a JSON string under "yiyuan".
			intent.putExtra("yiyuan", JsonUtil.format(yiyuan));
			startActivity(intent);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Every time the activity becomes visible, for example on return from the detail screen,
		// page 1 is reloaded and earlier pages are dropped.
		onRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UMHospitalListPage"); 
	    MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UMHospitalListPage");
		MobclickAgent.onPause(this);
	}

	/**
	 * 1-based page number. It is reset by reloads, raised before a pull-up request, and stepped
	 * back in onPostExecute when a pull-up brings nothing.
	 */
	private int pageIndex = 1;

	@Override
	public void onRefresh() {
		this.pageIndex = 1;
		refreshData(pageIndex, ACTION_PULL_DOWN_TO_REFRESH);
	}

	@Override
	public void onRefreshCount() {
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		this.pageIndex = 1;
		refreshData(pageIndex, ACTION_PULL_DOWN_TO_REFRESH);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// For example, after page 3 has loaded, this asks for page 4. If page 4 comes back failed
		// or empty, pageIndex returns to 3, so the next pull asks for page 4 again.
		pageIndex += 1;
		refreshData(pageIndex, ACTION_PULL_UP_TO_REFRESH);
	}

	private void refreshData(int pageIndex, int action) {
		// pageIndex and action reach doInBackground as params[0] and params[1].
		new LoadHospital().execute(pageIndex, action);
	}

	class LoadHospital extends AsyncTask<Integer, Void, Integer> {
		ProgressDialog mProcessDialog = null;

		private RestData<ArrayList<HospitalInfo>> result = null;
		private int action;

		@Override
		protected Integer doInBackground(Integer... params) {
			int retVal = -99;
			try {
				// The action is read before the location check, so onPostExecute knows the mode
				// even when no request was sent.
				action = params[1];
				if(BizXApp.getInstance().getLocation() != null){
					result = BizXApp.getInstance().getHospitals(params[0], 1);
					if (result.isOk()) {
						retVal = 1;
					}
				}
			} catch (Exception e) {
			}

			return retVal;
		}

		protected void onPostExecute(Integer ret) {
			UIUtil.dismissProgressDialog();
			
			// 上拉没有取到新的一页时页码退回，下次上拉再取这一页
			if (action == ListNearHospitals.ACTION_PULL_UP_TO_REFRESH && (result == null || !result.isOk() || result.getData() == null || result.getData().isEmpty())) {
				pageIndex--;
			}
			// 还没有定位时没有请求，result 为 null
			if (result == null || !result.isOk()) {
				UIUtil.handleCommonError(ListNearHospitals.this, result);
			}else{
				if (result.getData() != null) {
					if (action == ListNearHospitals.ACTION_PULL_DOWN_TO_REFRESH) {
						
						// A pull-down load replaces the whole list, while a pull-up load appends
						// to it.
						listDatas.clear();
						
						if (result.getData() != null)
							listDatas.addAll(result.getData());
					} else {
						listDatas.addAll(result.getData());
					}
				}
				
				// The empty tip is updated only after a successful answer. On failure, both the
				// list and the tip keep their previous state.
				if(listDatas.size() == 0){
					view_tip.setVisibility(View.VISIBLE);
				} else {
					view_tip.setVisibility(View.GONE);
				}
				
				adapter.notifyDataSetChanged();
			}
			// Ends the pull indicator, whatever the answer, so a further pull can start.
			listView.onRefreshComplete();
		}

		@Override
		protected void onPreExecute() {
			// Every load shows the shared progress dialog, and onPostExecute dismisses it first,
			// whatever the outcome.
			UIUtil.showProgressDialog(ListNearHospitals.this, "");
		}

	}
}
