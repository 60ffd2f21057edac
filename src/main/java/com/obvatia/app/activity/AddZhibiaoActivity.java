/*
 * Lets the user add, edit or delete one zhibiao entry of a jianyanbg, with the mode picked by the
 * int extra "type" (1 add, 2 edit). onCreate reads the extras, wires the views and starts
 * GetZhiBiaoDW, which fills data_list with unit names. In add mode, each change to autotext starts
 * GetZHioBiao, whose filtered reply fills zb_data_list for lv_auto, and tapping a row stores that
 * choice in zhiBiaoData. Save, delete and unit picking all go through onClick. Save or delete
 * starts AddData, EditZhiBiao or DeleteZhiBiao, which call BizXApp off the main thread and, on
 * success, return RESULT_OK and finish.
 */
package com.obvatia.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvatia.app.BizXApp;
import com.obvatia.app.R;
import com.obvatia.app.adapter.ZhiBiaoItemAdapter;
import com.obvatia.app.data.RestData;
import com.obvatia.app.data.YonghuZhiBiao;
import com.obvatia.app.data.ZhiBiaoData;
import com.obvatia.app.util.JsonUtil;
import com.obvatia.app.util.ScreenUtils;
import com.obvatia.app.util.StringUtils;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.widget.view.BottomDialog;
import com.obvatia.app.widget.view.NumericWheelAdapter;
import com.obvatia.app.widget.view.WheelView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * The string fields are filled from the intent in edit mode or from the user's picks in add mode.
 * The background tasks read them when they run.
 */
public class AddZhibiaoActivity extends BaseSherlockActivity implements
		View.OnClickListener {
	private String jianyanbgid;
	private String yonghuzbid;
	private EditText autotext;
	private ListView lv_auto;// 自动显示指标名称列表
	private EditText et_zhibiao;
	private String zhibiaoz;
	private String zhibiaobh;
	private String zhibiaodw;
	private TextView tv_unit;
	/**
	 * Holds the unit names from GetZhiBiaoDW and stays empty until that task succeeds. Both the
	 * wheel adapter and its submit handler index into this list.
	 */
	private List<String> data_list;
	private int type;// 1 添加 2 编辑
	private Button bt_delete;
	private String zhibiaomc;

	private String[] zdzbs;// 已添加的指定指标
	private String[] jybgzbs;// 已添加的检验报告指标

	@ViewInject(R.id.tv_not_find)
	TextView tv_not_find;
	private List<ZhiBiaoData> zb_data_list = new ArrayList<ZhiBiaoData>();// 指标列表
	ZhiBiaoItemAdapter zhiBiaoItemAdapter;// 指标数据适配器
	/**
	 * Set only by tapping a row of lv_auto. In add mode, save refuses to run while it is null, and
	 * its zhibiaobh is the code AddData sends.
	 */
	private ZhiBiaoData zhiBiaoData;// 选中的指标

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtil.initActionBar(this, getSupportActionBar(),
				R.layout.actionbar_content, true, R.string.text_add_zhibiao);
		setContentView(R.layout.add_zhibiao);
		ViewUtils.inject(this);

		// getExtras() is dereferenced directly, so the starting intent must carry extras, at least
		// jianyanbgid and type.
		jianyanbgid = getIntent().getExtras().getString("jianyanbgid");
		type = getIntent().getExtras().getInt("type");

		if (type == 1) {
			yonghuzbid = getIntent().getExtras().getString("yonghuzbid");
			// Only add mode reads the two exclusion arrays that GetZHioBiao filters against.
			zdzbs = getIntent().getExtras().getStringArray("zdzbs");
			jybgzbs = getIntent().getExtras().getStringArray("jybgzbs");
		} else if (type == 2) {
			((TextView) getSupportActionBar().getCustomView().findViewById(R.id.title)).setText("编辑指标");
			yonghuzbid = getIntent().getExtras().getString("yonghuzbid");
			zhibiaoz = getIntent().getExtras().getString("zhibiaoz");
			// Only a value with a decimal point is passed to formatDouble with 2. An integer
			// string such as "12" is shown as received.
			if (zhibiaoz != null && zhibiaoz.contains(".")) {
				zhibiaoz = StringUtils.formatDouble(
						Double.valueOf(zhibiaoz), 2);
			}

			zhibiaomc = getIntent().getExtras().getString("zhibiaomc");
			zhibiaobh = getIntent().getExtras().getString("zhibiaobh");
			zhibiaodw = getIntent().getExtras().getString("zhibiaodw");
			// 编辑时不需要未找到提示
			tv_not_find.setVisibility(View.GONE);

		}

		// The action bar's right text view acts as the save button, and its id routes clicks to
		// the rightTextView case in onClick.
		TextView rightTV = (TextView) getSupportActionBar().getCustomView()
				.findViewById(R.id.rightTextView);
		rightTV.setVisibility(View.VISIBLE);
		rightTV.setTextSize(16);
		rightTV.setPadding(8, 8, 8, 8);
		rightTV.setText("保存");
		rightTV.setOnClickListener(this);

		autotext = (EditText) findViewById(R.id.autotext);
		et_zhibiao = (EditText) findViewById(R.id.et_zhibiao);
		tv_unit = (TextView) findViewById(R.id.tv_unit);

		bt_delete = (Button) findViewById(R.id.bt_delete);
		// The delete button only appears and listens in edit mode.
		if (type == 1) {
			bt_delete.setVisibility(View.GONE);
		} else {
			bt_delete.setVisibility(View.VISIBLE);
			bt_delete.setOnClickListener(this);
		}

		tv_unit.setOnClickListener(this);

		data_list = new ArrayList<String>();

		zhiBiaoItemAdapter = new ZhiBiaoItemAdapter(AddZhibiaoActivity.this);
		zb_data_list = new ArrayList<ZhiBiaoData>();

		lv_auto = (ListView) findViewById(R.id.lv_auto);
		lv_auto.setAdapter(zhiBiaoItemAdapter);
		zhiBiaoItemAdapter.setData(zb_data_list);
		// Picking a row copies its name and unit into the inputs, then hides and empties the list.
		// Setting autotext here fires the watcher again; GetZHioBiao then skips the row whose name
		// matches both the stored choice and the text, so the chosen name does not reappear below
		// the field.
		lv_auto.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				zhiBiaoData = zb_data_list.get(position);
				autotext.setText(zhiBiaoData.getZhibiaomc());
				autotext.setSelection(zhiBiaoData.getZhibiaomc().length());// 将光标移至文字末尾

				tv_unit.setText(zhiBiaoData.getZhibiaodw());

				lv_auto.setVisibility(View.GONE);
				zb_data_list.clear();
				zhiBiaoItemAdapter.notifyDataSetChanged();

			}
		});

		// These texts are set before the TextWatcher is attached below, so filling the disabled
		// name field in edit mode starts no lookup.
		if (type == 2) {
			autotext.setText(zhibiaomc);
			et_zhibiao.setText(zhibiaoz);
			tv_unit.setText(zhibiaodw);
			autotext.setEnabled(false);
			tv_unit.setEnabled(false);
		} else {
			autotext.setEnabled(true);
			tv_unit.setEnabled(true);
		}

		autotext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence charS, int start, int before,
					int count) {
				// Every non-empty change starts a separate GetZHioBiao with the full current text.
				// Clearing the field hides the list and shows the not-found hint instead.
				if (!StringUtils.isEmpty(charS)) {// 如果输入框文字不为空，重新获取指标

					new GetZHioBiao().execute(charS.toString());

				} else {
					tv_not_find.setVisibility(View.VISIBLE);
					lv_auto.setVisibility(View.GONE);
					zb_data_list.clear();
					zhiBiaoItemAdapter.notifyDataSetChanged();

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Units are fetched once per screen, and the wheel in onClickZhibiaodw only has entries
		// after this task has finished.
		new GetZhiBiaoDW().execute();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rightTextView:// 保存
			// Add mode requires both a typed name and a row picked from lv_auto. The code sent is
			// taken from the picked row, not from the typed text.
			if (type == 1) {
				if (!StringUtils.isEmpty(autotext.getText().toString())
						&& zhiBiaoData != null) {

					zhibiaobh = zhiBiaoData.getZhibiaobh();

					if (StringUtils.isEmpty(et_zhibiao.getText().toString())) {
						Toast.makeText(AddZhibiaoActivity.this, "请填写指标指数", Toast.LENGTH_SHORT)
								.show();
						return;
					}

					zhibiaoz = et_zhibiao.getText().toString();

					// An empty unit is sent as an empty string rather than null.
					if (!StringUtils.isEmpty(tv_unit.getText().toString())) {
						zhibiaodw = tv_unit.getText().toString();
					} else {
						zhibiaodw = "";
					}

					new AddData().execute();

				} else {
					Toast.makeText(AddZhibiaoActivity.this, "请选择指标名称", Toast.LENGTH_SHORT)
							.show();
				}

			} else {
				// Edit mode checks only the value. The name and unit fields are disabled, so
				// zhibiaodw keeps the value taken from the intent.
				if (StringUtils.isEmpty(et_zhibiao.getText().toString())) {
					Toast.makeText(AddZhibiaoActivity.this, "请填写指标指数", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				zhibiaoz = et_zhibiao.getText().toString();

				new EditZhiBiao().execute();

			}

			break;

		case R.id.tv_unit:
			onClickZhibiaodw(AddZhibiaoActivity.this, tv_unit);
			break;

		case R.id.bt_delete:

			// Deletion runs only after the user confirms. The dialog closes right after the task
			// starts, and the task itself finishes the activity on success.
			Dialog alertDialog = new AlertDialog.Builder(this)

					.setTitle("确定删除？")

					.setMessage("您确定删除该条记录吗？")

					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									new DeleteZhiBiao().execute();

									dialog.dismiss();

								}
							})

					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
								}
							}).create();

			alertDialog.show();

			break;

		}

	}

	/**
	 * 选择指标单位
	 * 
	 * @param context
	 * @param unitView
	 */
	private void onClickZhibiaodw(Context context, final View unitView) {

		// Builds a bottom sheet holding a WheelView over data_list. Submit copies the selected
		// unit into tv_unit, and Cancel only closes the sheet.
		BottomDialog.Builder builder = new BottomDialog.Builder(context);

		View mMenuView = LayoutInflater.from(context).inflate(
				R.layout.control_select_day, null);
		builder.setContentView(mMenuView);
		final BottomDialog myDialog = builder.create();

		Window window = myDialog.getWindow();
		// The width is set to the screen width before show, and the same window gets bottom
		// gravity afterwards.
		WindowManager.LayoutParams lp = myDialog.getWindow().getAttributes();
		lp.width = ScreenUtils.getScreenWidth(this);
		myDialog.getWindow().setAttributes(lp);

		myDialog.getWindow().setWindowAnimations(R.style.AnimationPreview);
		myDialog.show();

		window.setGravity(Gravity.BOTTOM);

		final WheelView day = (WheelView) mMenuView.findViewById(R.id.day);// 单位

		// The range 1..data_list.size() is passed, but getItemText below returns data_list entries
		// by index instead of numbers.
		final DayNumericAdapter dayAdapter = new DayNumericAdapter(this, 1,
				data_list.size());

		day.setViewAdapter(dayAdapter);

		Button btn_cancel = (Button) mMenuView.findViewById(R.id.cancel);
		btn_cancel
				.setTextColor(AddZhibiaoActivity.this.getResources().getColor(
						R.color.black));
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 取消
				myDialog.dismiss();
			}

		});

		Button btn_submit = (Button) mMenuView.findViewById(R.id.submit);
		btn_submit
				.setTextColor(AddZhibiaoActivity.this.getResources().getColor(
						R.color.black));
		btn_submit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 确定
				myDialog.dismiss();

				// The wheel's item is 0-based into data_list, so the unit shown is kept. If the units
				// failed to load the wheel is empty and the unit stays as it was.
				if (!data_list.isEmpty()) {
					tv_unit.setText(data_list.get(day.getCurrentItem()));
				}

			}

		});

		// Preselects the wheel row whose text exactly equals the unit shown. With no match, the
		// wheel keeps its default position.
		String val = tv_unit.getText().toString();
		if (!StringUtils.isEmpty(val) && data_list != null) {
			for (int i = 0; i < data_list.size(); i++) {
				if (data_list.get(i).equals(val)) {
					day.setCurrentItem(i);
					break;
				}
			}
		}

	}

	/**
	 * The numeric wheel adapter.
	 */
	private class DayNumericAdapter extends NumericWheelAdapter {
		public DayNumericAdapter(Context context, int minValue, int maxValue) {
			super(context, minValue, maxValue);
			setTextSize(24);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public CharSequence getItemText(int index) {
			// Maps a wheel position straight to a unit name. data_list is assigned once in
			// onCreate and never set to null, so the numeric text is not used here.
			return data_list != null ? data_list.get(index) : super
					.getItemText(index);
		}
	}

	/**
	 * 增加一个用户指标
	 * 
	 */
	class AddData extends AsyncTask<Void, Void, Integer> {
		/**
		 * Stays null if the BizXApp call throws. onPostExecute reads this field rather than the
		 * returned code.
		 */
		private RestData<YonghuZhiBiao> result = null;

		@Override
		protected Integer doInBackground(Void... params) {
			// -99 means failure, and 1 is returned only when the response reports ok.
			int retVal = -99;

			try {
				result = BizXApp.getInstance().addYonghuzhibiao(jianyanbgid,
						zhibiaobh, zhibiaoz, zhibiaodw);

				if (result.isOk()) {
					retVal = 1;
				}

			} catch (Exception e) {

			}
			return retVal;
		}

		@Override
		protected void onPreExecute() {
			UIUtil.showProgressDialog(AddZhibiaoActivity.this, "");
		}

		@Override
		protected void onPostExecute(Integer ret) {
			UIUtil.dismissProgressDialog();
			if (!result.isOk()) {
				UIUtil.handleCommonError(AddZhibiaoActivity.this, result);
			} else {
				// RESULT_OK tells the starting screen that a change was saved before this one
				// closes.
				AddZhibiaoActivity.this.setResult(RESULT_OK);
				AddZhibiaoActivity.this.finish();

			}
		}
	}

	/**
	 * 编辑一个用户指标
	 * 
	 */
	class EditZhiBiao extends AsyncTask<Void, Void, Integer> {
		/**
		 * Same flow as AddData, but the entry is identified by yonghuzbid and only the value and
		 * unit are sent.
		 */
		private RestData<Void> result = null;

		@Override
		protected Integer doInBackground(Void... params) {
			int retVal = -99;

			try {
				result = BizXApp.getInstance().editZhibiao(jianyanbgid,
						yonghuzbid, zhibiaoz, zhibiaodw);

				if (result.isOk()) {
					retVal = 1;
				}

			} catch (Exception e) {

			}
			return retVal;
		}

		@Override
		protected void onPreExecute() {
			UIUtil.showProgressDialog(AddZhibiaoActivity.this, "");
		}

		@Override
		protected void onPostExecute(Integer ret) {
			UIUtil.dismissProgressDialog();
			if (!result.isOk()) {
				UIUtil.handleCommonError(AddZhibiaoActivity.this, result);
			} else {
				AddZhibiaoActivity.this.setResult(RESULT_OK);
				AddZhibiaoActivity.this.finish();

			}
		}
	}

	/**
	 * 删除一个用户指标
	 * 
	 */
	class DeleteZhiBiao extends AsyncTask<Void, Void, Integer> {
		/**
		 * Same flow again, sending only jianyanbgid and yonghuzbid.
		 */
		private RestData<Void> result = null;

		@Override
		protected Integer doInBackground(Void... params) {
			int retVal = -99;

			try {
				result = BizXApp.getInstance().deleteZhiBiao(jianyanbgid,
						yonghuzbid);

				if (result.isOk()) {
					retVal = 1;
				}

			} catch (Exception e) {

			}
			return retVal;
		}

		@Override
		protected void onPreExecute() {
			UIUtil.showProgressDialog(AddZhibiaoActivity.this, "");
		}

		@Override
		protected void onPostExecute(Integer ret) {
			UIUtil.dismissProgressDialog();
			if (!result.isOk()) {
				UIUtil.handleCommonError(AddZhibiaoActivity.this, result);
			} else {
				AddZhibiaoActivity.this.setResult(RESULT_OK);
				AddZhibiaoActivity.this.finish();

			}
		}
	}

	/**
	 * Loads unit names as a JSON string array and appends them to data_list. It shows no progress
	 * dialog, its return code is always -99, and onPostExecute decides by result alone.
	 */
	class GetZhiBiaoDW extends AsyncTask<Void, Void, Integer> {

		private String result = null;

		@Override
		protected Integer doInBackground(Void... params) {
			int retVal = -99;
			try {

				result = BizXApp.getInstance().getZhiBiaodw();

			} catch (Exception e) {

			}

			return retVal;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Integer ret) {

			// A null result means the request threw. An empty string adds nothing and leaves the
			// wheel empty.
			if (result == null) {
				UIUtil.handleCommonError(AddZhibiaoActivity.this, null);
			} else {
				if (!StringUtils.isEmpty(result)) {

					// Entries are appended, not replaced, so data_list grows by the parsed array's
					// length; a reply of three names gives three wheel rows.
					String[] list = JsonUtil.parse(result, String[].class);

					for (int i = 0; i < list.length; i++) {
						data_list.add(list[i]);
					}

				}
			}

		}
	}

	/**
	 * Searches for names matching params[0] and rebuilds zb_data_list from the reply, dropping the
	 * current pick and any names already on the report.
	 */
	class GetZHioBiao extends AsyncTask<String, Void, Integer> {
		private RestData<ArrayList<ZhiBiaoData>> result = null;

		@Override
		protected Integer doInBackground(String... params) {
			int retVal = -99;
			try {
				result = BizXApp.getInstance().getZhibiaoList(params[0]);

				if (result.isOk()) {
					retVal = 1;
				}
			} catch (Exception e) {
			}

			return retVal;
		}

		@Override
		protected void onPostExecute(Integer ret) {
			if (!result.isOk()) {
				UIUtil.handleCommonError(AddZhibiaoActivity.this, result);
			} else {
				zb_data_list.clear();// 先清空数组里面的值，避免重复
				if (result.getData() != null && result.getData().size() > 0) {

					for (ZhiBiaoData zhibiao : result.getData()) {
						// Skips the row just picked, as long as the field still shows its name,
						// ignoring case.
						if (zhiBiaoData != null
								&& zhibiao.getZhibiaomc().equalsIgnoreCase(
										zhiBiaoData.getZhibiaomc())
								&& zhibiao
										.getZhibiaomc()
										.equalsIgnoreCase(
												autotext.getText().toString())) {
							continue;
						}

						// 剔除已添加的指标
						boolean exist = false;
						// A name is dropped if it equals, ignoring case, any entry of zdzbs and
						// then of jybgzbs. With zdzbs {"ABC"}, a reply row "abc" is not listed.
						for (String mc : zdzbs) {
							if (zhibiao.getZhibiaomc().equalsIgnoreCase(mc)) {
								exist = true;
								break;
							}
						}

						if (exist) {
						} else {
							for (String mc : jybgzbs) {
								if (zhibiao.getZhibiaomc().equalsIgnoreCase(mc)) {
									exist = true;
									break;
								}
							}
							if (exist) {
							} else {
								zb_data_list.add(zhibiao);
							}

						}

					}
				}

				// If filtering leaves nothing, the not-found hint shows even when the server did
				// return rows.
				if (!zb_data_list.isEmpty()) {
					lv_auto.setVisibility(View.VISIBLE);
					tv_not_find.setVisibility(View.GONE);
				} else {
					tv_not_find.setVisibility(View.VISIBLE);
					lv_auto.setVisibility(View.GONE);
				}

				// The list was cleared and refilled in place, so the adapter is only notified
				// rather than given a new list.
				zhiBiaoItemAdapter.notifyDataSetChanged();

			}

		}
	}

}
