/*
 * Lets the user move Zhibiao entries between two groups and save the result. zhidingzblb holds the
 * type 1 entries and kexuanzblb holds the type 2 entries. QueryZhidingzbTask loads both groups
 * from BizXApp, then changed() flattens them into zhibiaoList, the adapter's data, and rebuilds
 * list, the numbers of the type 1 entries. A row tap moves an entry to the other group and calls
 * changed() again. The save button sends list as JSON through PutZhidingzbTask, and on success the
 * screen finishes with RESULT_OK.
 */
package com.obvatia.app.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvatia.app.BizXApp;
import com.obvatia.app.adapter.ZhibiaoAdapter;
import com.obvatia.app.data.RestData;
import com.obvatia.app.data.Zhibiao;
import com.obvatia.app.util.JsonUtil;
import com.obvatia.app.util.StringUtils;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.util.ViewClickUtils;
import com.obvatia.app.widget.PullToRefreshStickyListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MineSettingIndexActivity extends BaseSherlockActivity implements
		AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView> {

	private static final String TAG = MineSettingIndexActivity.class
			.getSimpleName();
	private PullToRefreshStickyListView listView;

	// 已选指标编号列表
	private ArrayList<String> list = new ArrayList<String>();
	/**
	 * The adapter keeps this same list object, so changed() clears and refills it in place and
	 * never assigns a new list here.
	 */
	private ArrayList<Zhibiao> zhibiaoList = new ArrayList<Zhibiao>();
	/**
	 * QueryZhidingzbTask replaces the lists in this field and the next one with the lists from the
	 * server response.
	 */
	private ArrayList<Zhibiao> zhidingzblb = new ArrayList<Zhibiao>();
	private ArrayList<Zhibiao> kexuanzblb = new ArrayList<Zhibiao>();
	private ZhibiaoAdapter zhibiaoAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtil.initActionBar(this, getSupportActionBar(),
				R.layout.actionbar_content, true, R.string.mine_setting_index);
		setContentView(R.layout.activity_mine_setting_index);

		ViewUtils.inject(this);

		ImageView iv_back = (ImageView) getSupportActionBar().getCustomView()
				.findViewById(R.id.leftImageView);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MineSettingIndexActivity.this.finish();
			}
		});
		TextView TV_rightTextView = (TextView) getSupportActionBar()
				.getCustomView().findViewById(R.id.rightTextView);
		TV_rightTextView.setVisibility(View.VISIBLE);
		TV_rightTextView.setText("保存");
		TV_rightTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ViewClickUtils.isFastClick()) {
					MobclickAgent.onEvent(MineSettingIndexActivity.this,
							"UMMineQuotaEventSave");
					// When no entry is selected, the request carries a one-element array holding
					// an empty string, not an empty array.
					if (list.isEmpty())
						new PutZhidingzbTask().execute("[\"\"]");
					else
						new PutZhidingzbTask().execute(JsonUtil.format(list));
				}
			}
		});

		listView = (PullToRefreshStickyListView) findViewById(R.id.mine_setting_index_Listview);
		zhibiaoAdapter = new ZhibiaoAdapter(this, zhibiaoList);
		listView.getRefreshableView().setAdapter(zhibiaoAdapter);
		// Pull gestures are turned off, so the two refresh callbacks below do nothing and are only
		// there for the listener interface.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.getRefreshableView().setAreHeadersSticky(false);
		listView.getRefreshableView().setOnItemClickListener(this);
		listView.setOnRefreshListener(this);

		// Starts the first load. Until it finishes, the list has no rows.
		new QueryZhidingzbTask().execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UMMineQuotaPage");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UMMineQuotaPage");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<StickyListHeadersListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<StickyListHeadersListView> refreshView) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes zhibiaoList directly, because it is the adapter's data. Only rows whose
		// number passes the StringUtils.isEmpty check are toggled; the 无 placeholder rows are
		// built with a null number.
		Zhibiao zhibiao = zhibiaoList.get(position);
		if (!StringUtils.isEmpty(zhibiao.getZhibiaobh())) {
			// Example: tapping type 1 entry "A" sets it to type 2, moves it from zhidingzblb to
			// kexuanzblb and removes "A" from list. The remove calls match by Zhibiao.equals.
			if (zhibiao.getType() == 1L) {
				zhibiao.setType(2L);
				zhidingzblb.remove(zhibiao);
				kexuanzblb.add(zhibiao);
				list.remove(zhibiao.getZhibiaobh());
			} else {
				zhibiao.setType(1L);
				kexuanzblb.remove(zhibiao);
				zhidingzblb.add(zhibiao);
				list.add(zhibiao.getZhibiaobh());
			}
			// changed() rebuilds list from zhidingzblb, so the edits to list just above are
			// overwritten with the same result.
			changed();
		}
	}

	/**
	 * Rebuilds zhibiaoList as all type 1 rows, then all type 2 rows, and puts a 无 placeholder in
	 * either section when it is empty. list is rebuilt in zhidingzblb order. kexuanzblb loses any
	 * entry that is also in zhidingzblb. Example: zhidingzblb [A,B] and kexuanzblb [B,C] give rows
	 * A(1), B(1), C(2), list ["A","B"] and kexuanzblb [C].
	 */
	private void changed() {
		try {
			list.clear();
			zhibiaoList.clear();
			if (zhidingzblb == null || zhidingzblb.isEmpty()) {
				Zhibiao zhibiao = new Zhibiao();
				zhibiao.setType(1L);
				zhibiao.setZhibiaobh(null);
				zhibiao.setZhibiaomc("无");
				zhibiaoList.add(zhibiao);
			} else {
				for (Zhibiao zhibiao : zhidingzblb) {
					zhibiao.setType(1L);
					list.add(zhibiao.getZhibiaobh());
					zhibiaoList.add(zhibiao);
				}
			}
			if (kexuanzblb != null) {
				kexuanzblb.removeAll(zhidingzblb);
				if (kexuanzblb.isEmpty()) {
					Zhibiao zhibiao = new Zhibiao();
					zhibiao.setType(2L);
					zhibiao.setZhibiaobh(null);
					zhibiao.setZhibiaomc("无");
					zhibiaoList.add(zhibiao);
				} else {
					for (Zhibiao zhibiao : kexuanzblb) {
						zhibiao.setType(2L);
						zhibiaoList.add(zhibiao);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		// Runs even if an exception was caught above, so the list shows whatever rows were added
		// before the failure.
		zhibiaoAdapter.notifyDataSetChanged();
		listView.onRefreshComplete();
	}

	/**
	 * Sends the JSON string from execute() to updateZhidingszlb. onPostExecute chooses its branch
	 * from ret.isOk() and ignores the returned code.
	 */
	protected class PutZhidingzbTask extends AsyncTask<String, Integer, Integer> {

		private RestData<Void> ret = null;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... params) {
			int retVal = -99;
			try {
				ret = BizXApp.getInstance().updateZhidingszlb(params[0]);
				if (ret.isOk()) {
					retVal = 1;
				}
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
			return retVal;
		}

		@Override
		protected void onPostExecute(Integer retVal) {
			if (!ret.isOk()) {
				UIUtil.handleCommonError(MineSettingIndexActivity.this, ret);
			} else {
				// Tells the activity that started this one that the save succeeded.
				MineSettingIndexActivity.this.setResult(RESULT_OK);
				MineSettingIndexActivity.this.finish();
			}
		}
	}

	/**
	 * Loads a map whose "zhidingzblb" and "kexuanzblb" keys hold the two groups, then calls
	 * changed() to draw them.
	 */
	protected class QueryZhidingzbTask extends
			AsyncTask<Integer, Integer, Integer> {

		private RestData<HashMap<String, ArrayList<Zhibiao>>> result = null;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			int retVal = -99;
			try {
				result = BizXApp.getInstance().listZhidingszlb();
				if (result.isOk()) {
					retVal = 1;
				}
			} catch (Exception e) {
				Log.e(TAG, e.getLocalizedMessage());
			}
			return retVal;
		}

		@Override
		protected void onPostExecute(Integer retVal) {
			if (!result.isOk()) {
				UIUtil.handleCommonError(MineSettingIndexActivity.this, result);
			} else {
				HashMap<String, ArrayList<Zhibiao>> tmp = result.getData();
				// A null or empty map keeps the current lists, and changed() still runs and shows
				// 无 placeholders for empty groups.
				if (tmp != null && !tmp.isEmpty()) {
					zhidingzblb.clear();
					// Clearing the old list and then pointing the field at the response list means
					// the lists from the server are edited later, not copies.
					zhidingzblb = tmp.get("zhidingzblb");
					kexuanzblb.clear();
					kexuanzblb = tmp.get("kexuanzblb");
				}
				changed();
			}
		}

	}
}
