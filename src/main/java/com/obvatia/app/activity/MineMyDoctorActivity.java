/*
 * Shows the user's saved doctors in a swipe-menu pull-to-refresh list and reloads them through
 * QueryDoctorTask on every onResume and on pull-down. The shared data list backs MyDoctorAdapter.
 * QueryDoctorTask replaces its contents and DeleteMyDoctorTask removes one entry, and both then
 * set the no-data tip from whether the list is empty. Tapping a row runs QueryDoctorInfoTask,
 * which fetches doctor and hospital details and opens DoctorInfoActivity. The action-bar add
 * button opens MineMyDoctorSearchActivity with the current entries' getYishengbh values. Each
 * task's doInBackground stores its RestData in a field, and onPostExecute reads that field on the
 * UI thread.
 */
package com.obvatia.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.obvatia.app.BizXApp;
import com.obvatia.app.Const;
import com.obvatia.app.R;
import com.obvatia.app.adapter.MyDoctorAdapter;
import com.obvatia.app.data.Doctors;
import com.obvatia.app.data.HospitalDetail;
import com.obvatia.app.data.MyDoctor;
import com.obvatia.app.data.RestData;
import com.obvatia.app.util.JsonUtils;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.util.ViewClickUtils;
import com.obvatia.app.widget.SwipeMenuPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MineMyDoctorActivity extends BaseSherlockActivity
		implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> {
	private static final String TAG = MineMyDoctorActivity.class.getSimpleName();
	private MyDoctorAdapter adapter = null;
	private SwipeMenuPullToRefreshListView listView;
	/**
	 * List shared with the adapter, so it is changed only inside task onPostExecute callbacks, and
	 * each change is followed by notifyDataSetChanged so the rows match its contents.
	 */
	private ArrayList<MyDoctor> data = new ArrayList<MyDoctor>();
	private TextView TV_nodataTip;
	/**
	 * Set back to 1 on resume and on pull-down, and pre-incremented before each pull-up load.
	 */
	private int pageIndex = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtil.initActionBar(this, getSupportActionBar(), R.layout.actionbar_content, true, R.string.mine_mydoctor);
		setContentView(R.layout.activity_mine_mydoctor);
		ViewUtils.inject(this);
		// The custom view is installed by initActionBar above, so this lookup must run after that
		// call.
		ImageView IV_rightImageView = (ImageView) getSupportActionBar().getCustomView()
				.findViewById(R.id.rightImageView);
		IV_rightImageView.setVisibility(View.VISIBLE);
		IV_rightImageView.setImageResource(R.drawable.nav_add_roster);
		IV_rightImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ViewClickUtils.isFastClick()) {
					MobclickAgent.onEvent(MineMyDoctorActivity.this, "UMMineDoctorEventAdd");
					Intent intent = new Intent(MineMyDoctorActivity.this, MineMyDoctorSearchActivity.class);
					// Puts a ";" after each getYishengbh value; for example, two entries "a" and
					// "b" give "a;b;", and an empty list gives an empty string.
					StringBuilder sb = new StringBuilder();
					for (MyDoctor doctor : data) {
						sb.append(doctor.getYishengbh()).append(";");
					}
					intent.putExtra("mydoctor_list", sb.toString());
					startActivity(intent);
				}
			}
		});
		TV_nodataTip = (TextView) findViewById(R.id.no_data_tip);
		adapter = new MyDoctorAdapter(MineMyDoctorActivity.this, data);
		listView = (SwipeMenuPullToRefreshListView) findViewById(R.id.mine_mydoctor_listView);
		listView.getRefreshableView().setAdapter(adapter);
		listView.getRefreshableView().setOnItemClickListener(this);
		// The list starts with pulling switched off, so the first load comes from onResume rather
		// than from a gesture.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setOnRefreshListener(this);

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// Ninety dp becomes pixels through dp2px; for example, at density 2.0 the delete
				// button is 180 px wide.
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete_icon);
				menu.addMenuItem(deleteItem);
			}
		};

		listView.getRefreshableView().setCloseInterpolator(new BounceInterpolator());
		listView.getRefreshableView().setOpenInterpolator(new BounceInterpolator());
		listView.getRefreshableView().setMenuCreator(creator);
		// swipe menu item 0 deletes the doctor
		listView.getRefreshableView().setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					if (!ViewClickUtils.isFastClick()) {
						MobclickAgent.onEvent(MineMyDoctorActivity.this, "UMMineDoctorEventDelete");
						// The swipe position is used directly as the data index, unlike
						// onItemClick, which subtracts one; it is sent as a String because the
						// task takes String parameters.
						MyDoctor doctor = data.get(position);
						new DeleteMyDoctorTask().execute(doctor.getYishengbh(), String.valueOf(position));
					}
					break;
				case 1:
					break;
				}
				return false;
			}
		});

	}

	/**
	 * applyDimension returns a float and the cast truncates it; for example, 90 dp at density 1.5
	 * gives 135.0, so 135 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UMMineDoctorPage");
		MobclickAgent.onResume(this);
		// Resetting here makes every return to this screen, such as coming back from the search
		// screen, reload from page 1.
		pageIndex = 1;
		refreshData(pageIndex, Const.ACTION_PULL_DOWN_TO_REFRESH);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UMMineDoctorPage");
		MobclickAgent.onPause(this);
	}

	private void refreshData(int pageIndex, int action) {
		new QueryDoctorTask().execute(pageIndex, action);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
		pageIndex = 1;
		refreshData(pageIndex, Const.ACTION_PULL_DOWN_TO_REFRESH);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
		// Pre-increment, so the first pull-up after a reset asks for page 2.
		refreshData(++pageIndex, Const.ACTION_PULL_UP_TO_REFRESH);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!ViewClickUtils.isFastClick()) {
			MobclickAgent.onEvent(this, "UMMineDoctorEventView");
			// The adapter-view position is one ahead of the data index here, so row 1 maps to
			// data.get(0).
			MyDoctor doctor = data.get(position - 1);
			// The order matters: the task reads params[0] as the doctor key and params[1] as the
			// hospital key.
			new QueryDoctorInfoTask().execute(doctor.getYishengbh(), doctor.getYiyuanbh());
		}

	}

	/**
	 * Removes one saved doctor on the server; params[0] is the getYishengbh value and params[1] is
	 * the list position as text.
	 */
	protected class DeleteMyDoctorTask extends AsyncTask<String, Integer, Integer> {
		private int pos = -1;
		private String ysbh = null;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Stays -99 unless the call succeeds; onPostExecute ignores it and decides from result
			// instead.
			int retVal = -99;
			try {
				ysbh = params[0];
				pos = Integer.parseInt(params[1]);
				result = BizXApp.getInstance().deleteMyDoctor(ysbh);
				if (result.isOk()) {
					retVal = 1;
				}
			} catch (Exception e) {
				Log.e(TAG, e.getLocalizedMessage());
			}
			return retVal;
		}

		private RestData<Void> result = null;

		@Override
		protected void onPostExecute(Integer retVal) {
			if (!result.isOk()) {
				UIUtil.handleCommonError(MineMyDoctorActivity.this, result);
			} else {
				// pos is the index captured when the swipe happened, so this removes the entry
				// that was at that position.
				data.remove(pos);
				adapter.notifyDataSetChanged();
				if (data.isEmpty()) {
					TV_nodataTip.setVisibility(View.VISIBLE);
				} else {
					// Hides the tip again while at least one doctor remains.
					TV_nodataTip.setVisibility(View.GONE);
				}
			}
		}
	}

	protected class QueryDoctorInfoTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... params) {
			int retVal = -99;
			try {
				Log.d(TAG, "开始调用获取医生详情");
				result = BizXApp.getInstance().getDoctorInfo(params[0]);
				// The hospital request always follows the doctor request, but only the doctor
				// result decides success.
				hResult = BizXApp.getInstance().getHospitalDetail(params[1]);
				if (result.isOk()) {
					retVal = 1;
				}
			} catch (Exception e) {
				Log.e(TAG, e.getLocalizedMessage());
			}
			return retVal;
		}

		private RestData<Doctors> result = null;
		private RestData<HospitalDetail> hResult = null;

		@Override
		protected void onPostExecute(Integer retVal) {
			if (!result.isOk()) {
				UIUtil.handleCommonError(MineMyDoctorActivity.this, result);
			} else {
				Doctors doctor = result.getData();
				HospitalDetail hospital = hResult.getData();
				if (doctor != null) {
					Intent intent = new Intent(MineMyDoctorActivity.this, DoctorInfoActivity.class);
					intent.putExtra("info", JsonUtils.dataToStr(doctor));
					if (hospital != null) {
						// The url extra is added only when hospital data came back, so
						// DoctorInfoActivity may receive only "info".
						intent.putExtra("url", hospital.getTupianuri());
					}
					startActivity(intent);
				}
			}
		}

	}

	protected class QueryDoctorTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			// The progress dialog opened here is closed first thing in onPostExecute, before the
			// result is checked.
			UIUtil.showProgressDialog(MineMyDoctorActivity.this, "");
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			int retVal = -99;
			try {
				result = BizXApp.getInstance().listMyDoctor();
				if (result.isOk()) {
					retVal = 1;
				}
			} catch (Exception e) {
				Log.e(TAG, e.getLocalizedMessage());
			}
			return retVal;
		}

		private RestData<ArrayList<MyDoctor>> result = null;

		@Override
		protected void onPostExecute(Integer retVal) {
			UIUtil.dismissProgressDialog();
			if (!result.isOk()) {
				UIUtil.handleCommonError(MineMyDoctorActivity.this, result);
			} else {
				ArrayList<MyDoctor> tmp = result.getData();
				try {
					// Replaces the entries only with a non-empty response; a null or empty list
					// keeps the current entries, and the tip then follows what was kept.
					if (tmp != null && !tmp.isEmpty()) {
						data.clear();
						data.addAll(tmp);
					}
					if (data.isEmpty()) {
						TV_nodataTip.setVisibility(View.VISIBLE);
					} else {
						TV_nodataTip.setVisibility(View.GONE);
					}
					Log.d(TAG, result.toString());
				} catch (Exception e) {
				}
				adapter.notifyDataSetChanged();
				// Ends the pull-to-refresh indicator; this is reached only on a successful
				// response.
				listView.onRefreshComplete();
			}
		}
	}
}
