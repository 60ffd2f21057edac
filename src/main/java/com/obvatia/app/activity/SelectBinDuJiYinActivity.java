/*
 * Lets the user pick BinDuJiYin entries. The available entries fill the ListView, and the chosen
 * ones appear as buttons in a GridView placed inside the list header. Both ArrayLists are shared
 * by the two adapters and their click handlers, which move an entry from one list to the other and
 * notify both adapters. Chosen entries arrive as JSON in the "jbList" extra, GetBinDuJiYinLB then
 * loads the available ones, and confirming returns the chosen list as JSON under the same key.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obvatia.app.BizXApp;
import com.obvatia.app.R;
import com.obvatia.app.data.BinDuJiYin;
import com.obvatia.app.data.RestData;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.widget.GridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class SelectBinDuJiYinActivity extends BaseSherlockActivity {
	private static final String TAG = "SelectIllnessActivity";

	/**
	 * Entries still available to pick. GetBinDuJiYinLB fills it and JinBinListAdapter shows it.
	 */
	private ArrayList<BinDuJiYin> jbList = new ArrayList<BinDuJiYin>();

	/**
	 * Entries chosen so far. BtnListAdapter shows them, and they are returned on confirm.
	 */
	private ArrayList<BinDuJiYin> currentjbList = new ArrayList<BinDuJiYin>();

	private ListView lv_data;

	private GridView ll_data;

	private TextView tv_name;
	private TextView tv_null;

	private JinBinListAdapter adapter;
	private BtnListAdapter curadapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_illness_select);

		// The "name" extra titles both the action bar and the list header. getExtras() must be
		// non-null here or this line throws.
		String name = getIntent().getExtras().getString("name");
		UIUtil.initActionBar(this, this.getSupportActionBar(),
					R.layout.actionbar_content, true, name);

		TextView rightTV = (TextView) this.getSupportActionBar()
					.getCustomView().findViewById(R.id.rightTextView);
		rightTV.setVisibility(View.VISIBLE);
		rightTV.setText(getResources().getString(R.string.text_confirm));
		rightTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Returns the selection serialized with Gson under the same "jbList" key it was
				// read from, with result code 100 rather than RESULT_OK.
				intent.putExtra("jbList",
							new Gson().toJson(currentjbList));
				setResult(100, intent);
				finish();
			}
		});

		String jblistStr = getIntent().getStringExtra("jbList");
		// A missing or empty extra leaves the selection empty, and a parsed null list is ignored
		// too.
		if ((jblistStr != null) && !jblistStr.equals("")) {
			ArrayList<BinDuJiYin> list = new Gson().fromJson(
						jblistStr,
						new TypeToken<ArrayList<BinDuJiYin>>() {
						}.getType());

			if (list != null) {
				currentjbList.clear();
				currentjbList.addAll(list);
			}
		}

		View ll = LayoutInflater.from(this).inflate(
					R.layout.activity_illness_select_head, null);
		tv_name = (TextView) ll.findViewById(R.id.tv_name);
		tv_name.setText(name);
		tv_null = (TextView) ll.findViewById(R.id.text_null_tip);
		ll_data = (GridView) ll.findViewById(R.id.ll_data);

		// The empty tip and the grid are shown alternately. The same check is repeated after every
		// move between the lists.
		if (currentjbList.size() == 0){
			tv_null.setVisibility(View.VISIBLE);
			ll_data.setVisibility(View.GONE);
		}
		else{
			tv_null.setVisibility(View.GONE);
			ll_data.setVisibility(View.VISIBLE);
		}

		lv_data = (ListView) findViewById(R.id.lv_data);
		// The header holding the chosen-entry grid is added before setAdapter, an order that older
		// Android versions require.
		lv_data.addHeaderView(ll);

		curadapter = new BtnListAdapter(this);
		ll_data.setAdapter(curadapter);

		adapter = new JinBinListAdapter(this);
		lv_data.setAdapter(adapter);

		// Loading starts only after both adapters exist, because onPostExecute notifies adapter.
		new GetBinDuJiYinLB().execute();
	}

	/**
	 * Shows jbList as rows that each carry a button. Tapping either the row or its button moves
	 * the entry into currentjbList.
	 */
	public class JinBinListAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflator;

		public JinBinListAdapter(Context context) {
			mContext = context;
			mInflator = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return jbList.size();
		}

		@Override
		public Object getItem(int posistion) {
			return null;
		}

		@Override
		public long getItemId(int posistion) {
			return posistion;
		}

		@Override
		public View getView(int position, View view, ViewGroup vg) {
			ViewHolder viewHolder = null;
			final BinDuJiYin jibin = jbList.get(position);
			// Rows are recycled through ViewHolder. Listeners are set again on every call so they
			// refer to the entry now at this position.
			if (view == null) {
				view = mInflator.inflate(
							R.layout.activity_select_illness_listitem,
							null);
				viewHolder = new ViewHolder();
				viewHolder.btn = (Button) view
							.findViewById(R.id.item_btn);
				viewHolder.tv = (TextView) view
							.findViewById(R.id.item_tv);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			viewHolder.tv.setText(jibin.getBingdujymc());

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The contains check, which relies on BinDuJiYin equality, keeps an entry from
					// being added twice. The entry is then removed from jbList so it leaves the
					// available rows.
					if (!currentjbList.contains(jibin)) {
						currentjbList.add(jibin);
						curadapter.notifyDataSetChanged();
						jbList.remove(jibin);
						adapter.notifyDataSetChanged();

						if (currentjbList.size() == 0) {
							tv_null.setVisibility(View.VISIBLE);
							ll_data.setVisibility(View.GONE);
						} else {
							tv_null.setVisibility(View.GONE);
							ll_data.setVisibility(View.VISIBLE);
						}
					}
				}
			});

			viewHolder.btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!currentjbList.contains(jibin)) {
						currentjbList.add(jibin);
						curadapter.notifyDataSetChanged();
						jbList.remove(jibin);
						adapter.notifyDataSetChanged();

						if (currentjbList.size() == 0) {
							tv_null.setVisibility(View.VISIBLE);
							ll_data.setVisibility(View.GONE);
						} else {
							tv_null.setVisibility(View.GONE);
							ll_data.setVisibility(View.VISIBLE);
						}
					}
				}
			});

			return view;
		}

		class ViewHolder {
			TextView tv;
			Button btn;
		}
	}

	/**
	 * Shows currentjbList as buttons in the header grid, and tapping one sends its entry back to
	 * jbList.
	 */
	public class BtnListAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflator;

		public BtnListAdapter(Context context) {
			mContext = context;
			mInflator = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return currentjbList.size();
		}

		@Override
		public Object getItem(int posistion) {
			return null;
		}

		@Override
		public long getItemId(int posistion) {
			return posistion;
		}

		@Override
		public View getView(final int position, View view, ViewGroup vg) {
			ViewHolder viewHolder = null;
			if (position == currentjbList.size()) {
				view = mInflator.inflate(
							R.layout.activity_diagnosisrecords_btn,
							null);
				Button btn = (Button) view
							.findViewById(R.id.diagnosisBtn);

				btn.setText("添加药物");
			} else {
				final BinDuJiYin jibin = currentjbList.get(position);
				if (view == null) {
					view = mInflator
								.inflate(
											R.layout.activity_diagnosisrecords_btn_red,
											null);
					viewHolder = new ViewHolder();
					viewHolder.btn = (Button) view
								.findViewById(R.id.diagnosisBtn);
					view.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) view.getTag();
				}
				viewHolder.btn.setText(jibin.getBingdujymc());

				viewHolder.btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						currentjbList.remove(jibin);
						curadapter.notifyDataSetChanged();
						// The returned entry is appended at the end of jbList, not restored to its
						// loaded position.
						jbList.add(jibin);
						adapter.notifyDataSetChanged();

						if (currentjbList.size() == 0) {
							tv_null.setVisibility(View.VISIBLE);
							ll_data.setVisibility(View.GONE);
						} else {
							tv_null.setVisibility(View.GONE);
							ll_data.setVisibility(View.VISIBLE);
						}
					}
				});
			}
			return view;
		}

		class ViewHolder {
			Button btn;
		}
	}

	/**
	 * Fetches the full list from BizXApp and keeps only the entries that are not already chosen.
	 */
	class GetBinDuJiYinLB extends
				AsyncTask<Void, Void, Integer> {
		private RestData<ArrayList<BinDuJiYin>> result = null;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int retVal = -99;

			try {
				result = BizXApp.getInstance().getBindujiyinList();
				if (result.isOk()) {
					retVal = 1;
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage() + "");
			}

			return retVal;
		}

		@Override
		protected void onPostExecute(Integer retVal) {
			if (result.isOk()) {
				if (result.getData() != null) {
					jbList.clear();
					// Entries are matched to the selection by getBingdujybh, so chosen entries
					// parsed from the intent's JSON still match loaded ones. Example: with chosen
					// ids {A} and loaded ids {A, B}, jbList ends as [B].
					for (BinDuJiYin jb : result.getData()) {
						boolean isContains = false;
						for (BinDuJiYin cjb : currentjbList) {
							if (jb.getBingdujybh().equals(
										cjb.getBingdujybh())) {
								isContains = true;
							}
						}
						if (!isContains) {
							jbList.add(jb);
						}

					}

					adapter.notifyDataSetChanged();
				}
			} else {
				// A non-ok response goes to UIUtil.handleCommonError, and jbList is left
				// unchanged.
				UIUtil.handleCommonError(
							SelectBinDuJiYinActivity.this, result);
			}
		}
	}
}
