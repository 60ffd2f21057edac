/*
 * Lets the user move Jibin items between two lists and sends the chosen set back as JSON. The
 * starting selection comes from the "jbList" intent extra and is shown in a GridView inside the
 * ListView header. GetJinBinLB fetches the full catalog off the main thread and lists it below,
 * leaving out entries whose Jibingbh is already selected. Both adapters read the activity's jbList
 * and currentjbList directly, so every move edits both lists and then notifies both adapters.
 * Tapping the action-bar right text sends currentjbList back under "jbList" with result code 100
 * and finishes.
 */
package com.obvatia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obvatia.app.BizXApp;
import com.obvatia.app.data.RestData;
import com.obvatia.app.data.ZhenduanjiluDetail.Jibin;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.widget.GridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class SelectIllnessActivity extends BaseSherlockActivity implements
		OnClickListener {

	private static final String TAG = "SelectIllnessActivity";

	private ListView lv_data;
	private GridView ll_data;
	private JinBinListAdapter adapter;
	private BtnListAdapter curadapter;
	private TextView tv_name, tv_null;

	/**
	 * Catalog entries not yet chosen; backs JinBinListAdapter and is refilled only when the fetch
	 * succeeds with non-null data.
	 */
	private ArrayList<Jibin> jbList = new ArrayList<Jibin>();
	/**
	 * Chosen entries; backs BtnListAdapter in the header grid and is what gets returned. Each move
	 * takes an item out of one list and appends it to the other.
	 */
	private ArrayList<Jibin> currentjbList = new ArrayList<Jibin>();

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_illness_select);

		String name = getIntent().getExtras().getString("name");
		UIUtil.initActionBar(this, getSupportActionBar(),
				R.layout.actionbar_content, true, name);
		TextView rightTV = (TextView) getSupportActionBar().getCustomView()
				.findViewById(R.id.rightTextView);
		rightTV.setVisibility(View.VISIBLE);
		// The literal title passed in selects a hard-coded label; any other title, including null,
		// uses the text_confirm string resource.
		if (name != null && name.equals("所患疾病")) {
			rightTV.setText("确认");
		} else {
			rightTV.setText(getResources().getString(R.string.text_confirm));
		}
		rightTV.setOnClickListener(this);

		String jblistStr = getIntent().getStringExtra("jbList");

		// A missing or empty extra leaves the selection empty, and JSON that parses to null is
		// ignored.
		if (jblistStr != null && !jblistStr.equals("")) {
			ArrayList<Jibin> list = new Gson().fromJson(jblistStr,
					new TypeToken<ArrayList<Jibin>>() {
					}.getType());
			if (list != null) {
				currentjbList.clear();
				currentjbList.addAll(list);
			}
		}

		// The header holds the title, the empty-selection tip and the selection grid, and scrolls
		// with the catalog because it is added as a ListView header. Whether the tip or the grid
		// shows follows whether currentjbList is empty, and every move repeats this check.
		View ll = LayoutInflater.from(this).inflate(
				R.layout.activity_illness_select_head, null);
		tv_name = (TextView) ll.findViewById(R.id.tv_name);
		tv_name.setText(name);
		tv_null = (TextView) ll.findViewById(R.id.text_null_tip);
		ll_data = (GridView) ll.findViewById(R.id.ll_data);
		if (currentjbList.size() == 0) {
			tv_null.setVisibility(View.VISIBLE);
			ll_data.setVisibility(View.GONE);
		} else {
			tv_null.setVisibility(View.GONE);
			ll_data.setVisibility(View.VISIBLE);
		}
		lv_data = (ListView) findViewById(R.id.lv_data);
		lv_data.addHeaderView(ll);
		curadapter = new BtnListAdapter(this);
		ll_data.setAdapter(curadapter);
		adapter = new JinBinListAdapter(this);
		lv_data.setAdapter(adapter);
		// 获取字典数据
		new GetJinBinLB().execute();

	}

	/**
	 * Shows the unchosen catalog; tapping either the row or its button moves that entry into the
	 * selection.
	 */
	public class JinBinListAdapter extends BaseAdapter {

		private LayoutInflater mInflator;
		private Context mContext;

		public JinBinListAdapter(Context c) {

			mContext = c;
			mInflator = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {

			return jbList.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int pos, View v, ViewGroup parent) {

			final ViewHolder viewHolder;
			final Jibin jibin = jbList.get(pos);

			if (v == null) {

				v = mInflator.inflate(
						R.layout.activity_select_illness_listitem, null);
				viewHolder = new ViewHolder();
				viewHolder.btn = (Button) v.findViewById(R.id.item_btn);
				viewHolder.tv = (TextView) v.findViewById(R.id.item_tv);

				v.setTag(viewHolder);

			} else {

				viewHolder = (ViewHolder) v.getTag();
			}

			viewHolder.tv.setText(jibin.getJibingmc());

			// The button and the whole row get identical listeners so that either one selects. The
			// contains check relies on Jibin.equals; if the item is already selected, nothing
			// changes.
			viewHolder.btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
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
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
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

			return v;
		}

		class ViewHolder {
			Button btn;
			TextView tv;
		}
	}

	/**
	 * Renders each chosen entry as a button in the header grid; tapping it moves the entry back to
	 * the catalog list.
	 */
	public class BtnListAdapter extends BaseAdapter {

		private LayoutInflater mInflator;
		private Context mContext;

		public BtnListAdapter(Context c) {

			mContext = c;
			mInflator = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {

			return currentjbList.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View v, ViewGroup parent) {
			final ViewHolder viewHolder;

			if (pos == currentjbList.size()) {
				v = mInflator.inflate(R.layout.activity_diagnosisrecords_btn,
						null);
				Button btn = (Button) v.findViewById(R.id.diagnosisBtn);
				btn.setText("添加药物");
				return v;
			}

			final Jibin jibin = currentjbList.get(pos);

			if (v == null) {
				v = mInflator.inflate(
						R.layout.activity_diagnosisrecords_btn_red, null);
				viewHolder = new ViewHolder();
				viewHolder.btn = (Button) v.findViewById(R.id.diagnosisBtn);
				v.setTag(viewHolder);

			} else {

				viewHolder = (ViewHolder) v.getTag();
			}

			viewHolder.btn.setText(jibin.getJibingmc());
			viewHolder.btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The entry is appended to jbList, so it reappears at the bottom of the
					// catalog rather than at its fetched position.
					currentjbList.remove(jibin);
					curadapter.notifyDataSetChanged();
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

			return v;
		}

		class ViewHolder {
			Button btn;
		}
	}

	/**
	 * Only the action-bar right text is registered with this listener; the caller receives the
	 * current selection as JSON under jbList with result code 100.
	 */
	@Override
	public void onClick(View arg0) {

		switch (arg0.getId()) {
		case R.id.rightTextView:
			Intent intent = new Intent();
			intent.putExtra("jbList", new Gson().toJson(currentjbList));
			setResult(100, intent);
			this.finish();
			break;
		}
	}

	/**
	 * Fetches the full catalog on a worker thread and, back on the main thread, rebuilds jbList
	 * from it.
	 */
	class GetJinBinLB extends AsyncTask<Void, Void, Integer> {

		private RestData<ArrayList<Jibin>> result = null;

		@Override
		protected Integer doInBackground(Void... arg0) {

			// -99 marks failure and 1 success, but onPostExecute checks the stored result instead
			// of this value.
			int retVal = -99;

			try {
				result = BizXApp.getInstance().getJiBinList();
				if (result.isOk()) {
					retVal = 1;
				}

			} catch (Exception e) {
				// Appending an empty string means a null exception message is logged as the text
				// null instead of being passed as null.
				Log.e(TAG, e.getMessage() + "");
			}

			return retVal;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Integer res) {
			// result stays null when the call threw before returning, so the screen is left
			// unchanged and no error is shown.
			if (result == null) {
				return;
			}
			if (!result.isOk()) {
				UIUtil.handleCommonError(SelectIllnessActivity.this, result);
			} else {
				if (result.getData() == null) {
				} else {

					// Catalog entries whose Jibingbh matches any selected entry are skipped.
					// Example: fetched A(1), B(2), C(3) with B selected gives jbList A, C.
					jbList.clear();

					ArrayList<Jibin> addList = new ArrayList<Jibin>();

					if (result.getData() != null) {
						for (Jibin jb : result.getData()) {
							boolean isContains = false;
							for (Jibin cjb : currentjbList) {
								if (jb.getJibingbh().equals(cjb.getJibingbh())) {
									isContains = true;
								}
							}
							if (!isContains) {
								addList.add(jb);
							}
						}
					}
					jbList.addAll(addList);
					adapter.notifyDataSetChanged();

				}
			}
		}
	}

}
