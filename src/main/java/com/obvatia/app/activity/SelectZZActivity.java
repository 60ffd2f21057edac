/*
 * Lets the user build a list of ZhengZhuang items by picking from a fetched catalog or typing a
 * name, then returns the picks as JSON. zzList backs the catalog rows and currentzzList backs the
 * header grid. Every move edits both lists, notifies both adapters and switches between the empty
 * tip and the grid. The starting picks come from the "zzList" extra, and GetData loads the catalog
 * in the background, dropping entries whose Zhengzhuangbh is already picked. The footer's text
 * field adds typed entries, and the action-bar right text returns currentzzList under "zzList"
 * with result code 100.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvatia.app.BizXApp;
import com.obvatia.app.data.RestData;
import com.obvatia.app.data.ZhengZhuang;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.widget.GridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SelectZZActivity extends BaseSherlockActivity implements
		OnClickListener {

	private static String TAG = "SelectZZActivity";

	private ListView lv_data;
	private GridView zz_current_list;
	private TextView tv_null;
	private TextView tv_right;
	private JinBinListAdapter adapter;
	private BtnListAdapter curadapter;
	private EditText et_name;

	private List<ZhengZhuang> zzList = new ArrayList<ZhengZhuang>();
	/**
	 * Picks to be returned. Holds both catalog entries and entries created from typed text, which
	 * have only a name set here.
	 */
	private List<ZhengZhuang> currentzzList = new ArrayList<ZhengZhuang>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_zz);
		UIUtil.initActionBar(this, getSupportActionBar(),
				R.layout.actionbar_content, true, R.string.text_select_zz);
		TextView rightTV = (TextView) getSupportActionBar().getCustomView()
				.findViewById(R.id.rightTextView);
		rightTV.setVisibility(View.VISIBLE);
		rightTV.setTextSize(18);
		rightTV.setText("确认");
		rightTV.setOnClickListener(this);

		// A missing or empty extra leaves no initial picks, and a null parse result is ignored.
		String jblistStr = getIntent().getStringExtra("zzList");
		if (jblistStr != null && !jblistStr.equals("")) {
			ArrayList<ZhengZhuang> list = new Gson().fromJson(jblistStr,
					new TypeToken<ArrayList<ZhengZhuang>>() {
					}.getType());
			if (list != null) {
				currentzzList.clear();
				currentzzList.addAll(list);
			}
		}

		// Created before the footer listener so the listener can notify it. The tip and grid views
		// that the listener toggles are looked up further down in onCreate, before any click can
		// run.
		curadapter = new BtnListAdapter(this);

		View ll = LayoutInflater.from(this).inflate(R.layout.select_zz_header,
				null);

		View footer = LayoutInflater.from(this).inflate(
				R.layout.select_zz_item_edit, null);

		et_name = (EditText) footer.findViewById(R.id.zz_name);
		tv_right = (TextView) footer.findViewById(R.id.zz_right);

		tv_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				String str = et_name.getText().toString();
				// Rejects empty and whitespace-only text with a toast. Accepted text is stored
				// untrimmed.
				if (!str.equals("") && !str.trim().equals("")) {

					boolean isContain = false;

					// Duplicates are found only by exact name match against the picks. Example:
					// with a pick named X, typing X adds nothing but still clears the field, while
					// typing a name that only appears in the catalog list adds a new entry.
					if (currentzzList.size() > 0) {
						for (ZhengZhuang obj : currentzzList) {
							if (obj.getZhengzhuangmc().equals(str)) {
								isContain = true;
								break;
							}
						}
					}

					if (!isContain) {
						// Removing this entry from the grid later appends it to zzList like any
						// other pick, so a typed entry can then appear in the catalog list.
						ZhengZhuang zhuang = new ZhengZhuang();
						zhuang.setZhengzhuangmc(str);

						currentzzList.add(zhuang);
						curadapter.notifyDataSetChanged();

						if (currentzzList.size() == 0) {
							tv_null.setVisibility(View.VISIBLE);
							zz_current_list.setVisibility(View.GONE);
						} else {
							tv_null.setVisibility(View.GONE);
							zz_current_list.setVisibility(View.VISIBLE);
						}
					}

					// The field is cleared whether or not the entry was added.
					et_name.setText("");
				} else {
					Toast.makeText(SelectZZActivity.this, "请输入症状", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		zz_current_list = (GridView) ll.findViewById(R.id.zz_data);
		tv_null = (TextView) ll.findViewById(R.id.text_null_tip);
		zz_current_list.setAdapter(curadapter);

		adapter = new JinBinListAdapter(this);
		lv_data = (ListView) findViewById(R.id.zz_lv_data);
		// On older platform versions ListView requires headers and footers to be added before
		// setAdapter, so this order matters.
		lv_data.addHeaderView(ll);
		lv_data.addFooterView(footer);

		lv_data.setAdapter(adapter);

		if (currentzzList.size() == 0) {
			tv_null.setVisibility(View.VISIBLE);
			zz_current_list.setVisibility(View.GONE);
		} else {
			tv_null.setVisibility(View.GONE);
			zz_current_list.setVisibility(View.VISIBLE);
		}

		new GetData().execute();

	}

	/**
	 * Shows the unpicked catalog. Only a tap on the whole row moves an entry into the picks; the
	 * tv_zz_right view gets no listener of its own.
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

			return zzList.size();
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
			final ZhengZhuang zhengZhuang = zzList.get(pos);

			if (v == null) {

				v = mInflator.inflate(R.layout.select_zz_item, null);
				viewHolder = new ViewHolder();
				viewHolder.btn = (TextView) v.findViewById(R.id.tv_zz_right);
				viewHolder.tv = (TextView) v.findViewById(R.id.tv_zhengzhuang);

				v.setTag(viewHolder);

			} else {

				viewHolder = (ViewHolder) v.getTag();
			}

			viewHolder.tv.setText(zhengZhuang.getZhengzhuangmc());

			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// contains depends on ZhengZhuang.equals; an item that is already picked is
					// left as is.
					if (!currentzzList.contains(zhengZhuang)) {
						currentzzList.add(zhengZhuang);
						curadapter.notifyDataSetChanged();
						zzList.remove(zhengZhuang);
						adapter.notifyDataSetChanged();
						if (currentzzList.size() == 0) {
							tv_null.setVisibility(View.VISIBLE);
							zz_current_list.setVisibility(View.GONE);
						} else {
							tv_null.setVisibility(View.GONE);
							zz_current_list.setVisibility(View.VISIBLE);
						}
					}
				}
			});

			return v;
		}

		class ViewHolder {
			TextView btn;
			TextView tv;
		}
	}

	/**
	 * Renders each pick as a button in the header grid; tapping it returns the entry to the end of
	 * zzList.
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

			return currentzzList.size();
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

			if (pos == currentzzList.size()) {
				v = mInflator.inflate(R.layout.activity_diagnosisrecords_btn,
						null);
				Button btn = (Button) v.findViewById(R.id.diagnosisBtn);
				btn.setText("添加药物");
				return v;
			}

			final ZhengZhuang jibin = currentzzList.get(pos);

			if (v == null) {
				v = mInflator.inflate(R.layout.bqzx_zz_view_btn, null);
				viewHolder = new ViewHolder();
				viewHolder.btn = (Button) v.findViewById(R.id.bqzs_btn_show);
				v.setTag(viewHolder);

			} else {

				viewHolder = (ViewHolder) v.getTag();
			}

			viewHolder.btn.setText(jibin.getZhengzhuangmc());
			viewHolder.btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					currentzzList.remove(jibin);
					curadapter.notifyDataSetChanged();
					zzList.add(jibin);
					adapter.notifyDataSetChanged();
					if (currentzzList.size() == 0) {
						tv_null.setVisibility(View.VISIBLE);
						zz_current_list.setVisibility(View.GONE);
					} else {
						tv_null.setVisibility(View.GONE);
						zz_current_list.setVisibility(View.VISIBLE);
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
	 * Loads the catalog on a worker thread. onPostExecute reads the stored result rather than the
	 * Integer this task returns.
	 */
	class GetData extends AsyncTask<Void, Void, Integer> {

		private RestData<ArrayList<ZhengZhuang>> result = null;

		@Override
		protected Integer doInBackground(Void... arg0) {

			int retVal = -99;

			try {
				result = BizXApp.getInstance().getZhengZhuangList();
				if (result.isOk()) {
					retVal = 1;
				}

			} catch (Exception e) {
				Log.e(TAG, e.getMessage() + "");
			}

			return retVal;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Integer ret) {
			// A null result means the call threw, so zzList keeps whatever it held.
			if (result == null) {
				return;
			}
			if (!result.isOk()) {
				UIUtil.handleCommonError(SelectZZActivity.this, result);
			} else {
				if (result.getData() == null) {
				} else {

					// Each catalog entry is compared by Zhengzhuangbh with every pick, and matches
					// are left out. Example: catalog P(10), Q(11) with picks Q and one typed entry
					// gives zzList P.
					zzList.clear();
					ArrayList<ZhengZhuang> addList = new ArrayList<ZhengZhuang>();

					if (result.getData() != null) {
						for (ZhengZhuang jb : result.getData()) {
							boolean isContains = false;
							for (ZhengZhuang cjb : currentzzList) {
								if (jb.getZhengzhuangbh().equals(
										cjb.getZhengzhuangbh())) {
									isContains = true;
								}
							}
							if (!isContains) {
								addList.add(jb);
							}
						}
					}
					zzList.addAll(addList);
					adapter.notifyDataSetChanged();

				}
			}
		}
	}

	/**
	 * Registered only on the action-bar right text, so any call returns the picks under zzList
	 * with result code 100 and closes.
	 */
	@Override
	public void onClick(View arg0) {

		Intent intent = new Intent();
		intent.putExtra("zzList", new Gson().toJson(currentzzList));
		setResult(100, intent);
		this.finish();

	}
}
