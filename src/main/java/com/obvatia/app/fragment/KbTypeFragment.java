/*
 * Shows knowledge articles filtered by lanmubh and kguanjianz in a pull-to-refresh list, and
 * reloads page 1 every time the fragment starts. Pull-down reloads page 1 and pull-up appends the
 * next page; both go through QueryKnowledgeTask, which fetches on a background thread and merges
 * the page into the data list behind KbTypeAdapter. The filters are read from the fragment's
 * arguments in onCreateView, so the two-argument constructor must have set them before the view is
 * created.
 */
package com.obvatia.app.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvatia.app.BizXApp;
import com.obvatia.app.activity.KbDetailActivity;
import com.obvatia.app.activity.R;
import com.obvatia.app.adapter.KbTypeAdapter;
import com.obvatia.app.data.Knowledge;
import com.obvatia.app.data.RestData;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.util.ViewClickUtils;
import com.obvatia.app.widget.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class KbTypeFragment extends ContentFragment implements OnItemClickListener,
		OnRefreshListener2<ListView> {

	private static final String TAG = KbTypeFragment.class.getSimpleName();

	private View view = null;
	private PullToRefreshListView listView;
	private KbTypeAdapter adapter = null;
	/**
	 * Backing list handed to the adapter; it is cleared and appended to in place, never
	 * reassigned.
	 */
	private ArrayList<Knowledge> data = new ArrayList<Knowledge>();
	/**
	 * Reset to 1 by both reload paths, incremented on pull-up, and set back by onPostExecute when
	 * a pull-up brings nothing.
	 */
	private int pageIndex = 1;// 初始页码

	public static final int ACTION_PULL_DOWN_TO_REFRESH = 1;// 下拉刷新
	public static final int ACTION_PULL_UP_TO_REFRESH = 2;// 上拉刷新

	private int lanmubh;
	private String kguanjianz;

	private TextView TV_nodataTip;

	// 系统重建页面时用无参构造，筛选条件从参数中取回
	public KbTypeFragment() {
	}

	/**
	 * The filter values are fixed at construction and also kept in the arguments, which survive a
	 * re-creation of the fragment.
	 */
	public KbTypeFragment(int lanmubh, String kguanjianz) {
		this.lanmubh = lanmubh;
		this.kguanjianz = kguanjianz;
		Bundle args = new Bundle();
		args.putInt("lanmubh", lanmubh);
		args.putString("kguanjianz", kguanjianz);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is inflated once and reused, while the adapter and listeners are rebuilt
		// over the same data list.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_kb_type, null);
		}
		// Filters are read again on each view creation; getArguments() must be non-null here,
		// which holds once the two-argument constructor has run.
		lanmubh = getArguments().getInt("lanmubh");
		kguanjianz = getArguments().getString("kguanjianz");

		listView = (PullToRefreshListView) view.findViewById(R.id.kb_type_listview);
		TV_nodataTip = (TextView) view.findViewById(R.id.no_data_tip);

		adapter = new KbTypeAdapter(getActivity(), data);
		listView.getRefreshableView().setAdapter(adapter);

		listView.setMode(Mode.BOTH);
		listView.getRefreshableView().setOnItemClickListener(this);
		listView.setOnRefreshListener(this);

		return view;
	}

	@Override
	public void onRefreshActionBar(ImageView leftIV, TextView title, TextView rightTV, ImageView rightIV) {

	}

	@Override
	public void onRefreshCount() {

	}

	@Override
	public void onStart() {
		super.onStart();
		// Every start reloads page 1 with the current filters; the existing rows are replaced only
		// if that page has rows.
		this.onRefresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!ViewClickUtils.isFastClick()) {
			MobclickAgent.onEvent(getSupportActivity(), "UMKbListEventView");
			Intent intent = new Intent(view.getContext(), KbDetailActivity.class);
			// position runs one ahead of the index into data, so the first article is position 1.
			intent.putExtra("wenzhangid", data.get(position - 1).getWenzhangid());
			view.getContext().startActivity(intent);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageIndex = 1;
		refreshData(pageIndex, ACTION_PULL_DOWN_TO_REFRESH);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageIndex++;
		refreshData(pageIndex, ACTION_PULL_UP_TO_REFRESH);
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		refreshData(pageIndex, ACTION_PULL_DOWN_TO_REFRESH);
	}

	private void refreshData(int pageIndex, int action) {
		// Page and action travel as params[0] and params[1] of one Integer array.
		new QueryKnowledgeTask().execute(new Integer[] { pageIndex, action });
	}

	protected class QueryKnowledgeTask extends AsyncTask<Integer, Integer, Integer> {

		private RestData<ArrayList<Knowledge>> result = null;
		private int action;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			int retVal = -99;
			try {
				int pageIndex = params[0];
				action = params[1];
				// Runs off the UI thread, using the filter values taken from the arguments in
				// onCreateView.
				result = BizXApp.getInstance().listKnowledge(pageIndex, lanmubh, kguanjianz);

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

			// 上拉没有取到新的一页时页码退回，下次上拉再取这一页
			if (action == ACTION_PULL_UP_TO_REFRESH && (result == null || !result.isOk() || result.getData() == null || result.getData().isEmpty())) {
				// This is the fragment's pageIndex; e.g. a pull-up from page 2 asks for 3, and an
				// empty page 3 sets it back to 2.
				pageIndex--;
			}
			// the request itself failed, nothing to show
			if (result == null) {
				listView.onRefreshComplete();
				return;
			}
			if (!result.isOk()) {
				UIUtil.handleCommonError(getSupportActivity(), result);
			} else {
				try {
					ArrayList<Knowledge> tmp = result.getData();
					// An empty page leaves data as it was, so a reload that returns nothing keeps
					// the previous rows.
					if (tmp != null && !tmp.isEmpty()) {
						if (action == ACTION_PULL_DOWN_TO_REFRESH) {
							data.clear();
						}
						data.addAll(tmp);
					}
					if (data.isEmpty()) {
						TV_nodataTip.setVisibility(View.VISIBLE);
					} else {
						TV_nodataTip.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					Log.e(TAG, e.getLocalizedMessage());
				}
				adapter.notifyDataSetChanged();
			}
			// Stops the pull indicator on the success and error paths alike.
			listView.onRefreshComplete();
		}
	}

}
