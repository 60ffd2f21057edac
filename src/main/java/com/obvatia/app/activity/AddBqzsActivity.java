/*
 * Screen for creating or editing one self-reported condition record: a date, free text, a list of
 * symptoms and a drinking-history level chosen from three radio buttons. onCreate picks create or
 * edit mode from the "bqzs" intent extra, filling the widgets from inline JSON or from a
 * background fetch. The date comes from a bottom sheet of year, month and day wheels that writes
 * the label, and symptoms come back as JSON from SelectZZActivity. Saving validates the fields,
 * then posts a new record or updates the held one on a background task. Deletion goes through a
 * confirmation dialog, and each of these tasks finishes the screen on success.
 */
package com.obvatia.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.obvatia.app.BizXApp;
import com.obvatia.app.R;
import com.obvatia.app.data.BingQingZSAdd;
import com.obvatia.app.data.Bingqingzs;
import com.obvatia.app.data.RestData;
import com.obvatia.app.data.ZhengZhuang;
import com.obvatia.app.util.DateUtil;
import com.obvatia.app.util.JsonUtil;
import com.obvatia.app.util.ScreenUtils;
import com.obvatia.app.util.StringUtils;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.util.ViewClickUtils;
import com.obvatia.app.widget.GridView;
import com.obvatia.app.widget.view.BottomDialog;
import com.obvatia.app.widget.view.NumericWheelAdapter;
import com.obvatia.app.widget.view.OnWheelChangedListener;
import com.obvatia.app.widget.view.WheelView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 添加病情状述
 * 
 */
public class AddBqzsActivity extends BaseSherlockActivity implements
		OnClickListener, OnCheckedChangeListener {
	private static String TAG = "AddBqzsActivity";
	private Button btn_cancel;// dialog取消按钮
	private GridView ll_zz;// 自述症状
	private EditText et_bingqinnr;
	private TextView tv_date_time;

	/**
	 * These are wheel indexes, not calendar values: the year index counts from ten years before
	 * the current year, and month and day are zero-based. initValueByView overwrites them before
	 * the wheels are shown.
	 */
	private int mCurYear = 80;// 默认选中位置
	private int mCurMonth = 5;
	private int mCurDay = 14;

	/**
	 * The year wheel spans from beforeYears before to afterYears after the current year, 21
	 * entries with both at 10, so index 10 is the current year.
	 */
	private int beforeYears = 10;// 日期滚动器显示范围
	private int afterYears = 10;

	private String[] dateType;

	private WheelView year;
	private WheelView month;
	private WheelView day;
	private DateNumericAdapter yearAdapter;
	private DateNumericAdapter monthAdapter;
	private DateNumericAdapter dayAdapter;
	private BottomDialog myDialog;
	private Button btn_submit;
	/**
	 * Last date composed by updateDays from the wheel positions; the dialog's submit button copies
	 * it to the label.
	 */
	private String date;
	private CurrentZZAdapter cAdapter;
	/**
	 * Symptoms currently chosen. The grid adapter reads this list, and save passes the same list
	 * into the record, so it is emptied and refilled in place rather than replaced.
	 */
	private ArrayList<ZhengZhuang> currentzzList = new ArrayList<ZhengZhuang>();

	@ViewInject(R.id.bqzs_delete)
	Button btn_del;
	/**
	 * Record being edited; null in create mode. On update it keeps its id and any fields the form
	 * does not set.
	 */
	private Bingqingzs bqzs = null;

	private boolean isUpdate = false;
	private String bqzsId;

	@ViewInject(R.id.yjsGroup)
	RadioGroup btn_yjs;

	@ViewInject(R.id.radio00)
	RadioButton rb_00;

	@ViewInject(R.id.radio01)
	RadioButton rb_01;
	@ViewInject(R.id.radio02)
	RadioButton rb_02;
	/**
	 * Drinking-history level as 1 to 3 for the three radio buttons, or 0 when none is chosen; it
	 * is stored as one less.
	 */
	private int yjsLx = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bqzs);

		UIUtil.initActionBar(this, getSupportActionBar(),
				R.layout.actionbar_content, true, R.string.text_add_bqzs);
		View customActionBarView = getSupportActionBar().getCustomView();
		TextView tv_save = (TextView) customActionBarView
				.findViewById(R.id.rightTextView);
		tv_save.setVisibility(View.VISIBLE);
		tv_save.setText(getResources().getString(R.string.text_confirm));
		tv_save.setOnClickListener(this);
		// Fills the @ViewInject fields. It has to run before resetBack and before any use of
		// btn_del or the radio buttons, which are null until then.
		ViewUtils.inject(this);

		resetBack();
		ll_zz = (GridView) findViewById(R.id.current_zz);
		cAdapter = new CurrentZZAdapter(AddBqzsActivity.this);
		ll_zz.setAdapter(cAdapter);

		tv_date_time = (TextView) findViewById(R.id.tv_date_time);
		tv_date_time.setOnClickListener(this);
		et_bingqinnr = (EditText) findViewById(R.id.et_bingqinnr);

		String bqzsStr = getIntent().getStringExtra("bqzs");
		bqzsId = getIntent().getStringExtra("bqzsId");
		// Create mode: delete is hidden but keeps its layout space, and level 1 is preselected by
		// setting yjsLx and drawing the first radio red without checking it.
		if (bqzsStr == null || bqzsStr.equals("")) {
			isUpdate = false;
			btn_del.setVisibility(View.INVISIBLE);
			yjsLx = 1;
			rb_00.setButtonDrawable(R.drawable.ic_red_radio);
		} else {
			isUpdate = true;
			btn_del.setVisibility(View.VISIBLE);
			btn_del.setOnClickListener(this);
			// "request" means the record is fetched by bqzsId; any other value is the record's
			// JSON. Until the fetch succeeds bqzs holds only that id, so save and delete still act
			// on the record.
			if (bqzsStr.equals("request")) {
				bqzs = new Bingqingzs();
				bqzs.setBingqingzsid(bqzsId);
				new GetBqzsDetail().execute();
			} else {
				bqzs = JsonUtil.parse(bqzsStr, Bingqingzs.class);
				notifyWidgetByBean(bqzs);
			}

		}
		if (isUpdate) {
			TextView title = (TextView) customActionBarView
					.findViewById(R.id.title);
			title.setText("病情自述");
		}
		// For inline JSON the radio is checked before this listener is attached, so
		// notifyWidgetByBean sets yjsLx and the red drawable itself.
		btn_yjs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UMDiseaseDetailPage"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UMDiseaseDetailPage");
		MobclickAgent.onPause(this);
	}

	/**
	 * Copies a record into the widgets, refilling the symptom list in place. A stored level 0 to 2
	 * becomes yjsLx 1 to 3 and its radio is checked and drawn red. Any other value checks no
	 * radio; a stored -1 gives yjsLx 0, which blocks saving until a level is picked.
	 */
	private void notifyWidgetByBean(Bingqingzs zs) {
		tv_date_time.setText(DateUtil.formatDateWithTag2(zs.getZishusj()));
		et_bingqinnr.setText(zs.getZishunr());
		currentzzList.clear();
		currentzzList.addAll(zs.getZhengzhuang());
		cAdapter.notifyDataSetChanged();
		int lx = zs.getYinjiusjb();
		yjsLx = lx + 1;
		if (lx == 0) {
			rb_00.setChecked(true);
			rb_00.setButtonDrawable(R.drawable.ic_red_radio);
		} else if (lx == 1) {
			rb_01.setChecked(true);
			rb_01.setButtonDrawable(R.drawable.ic_red_radio);
		} else if (lx == 2) {
			rb_02.setChecked(true);
			rb_02.setButtonDrawable(R.drawable.ic_red_radio);
		}

	}

	/**
	 * Builds a new bottom dialog of year, month and day wheels on each call, full screen width and
	 * anchored to the bottom. The wheels start at the date in tv_time, or today when it is empty.
	 * Every wheel change reruns updateDays, so the day range and date stay in step.
	 */
	private void setDate(Context context, final TextView tv_time) {
		Calendar calendar = Calendar.getInstance();
		BottomDialog.Builder builder = new BottomDialog.Builder(context);
		LayoutInflater mInflater = LayoutInflater.from(context);
		View mMenuView = mInflater.inflate(R.layout.control_select_birthday,
				null);
		builder.setContentView(mMenuView);
		myDialog = builder.create();
		Window window = myDialog.getWindow();

		WindowManager.LayoutParams lp = myDialog.getWindow().getAttributes();
		lp.width = ScreenUtils.getScreenWidth(AddBqzsActivity.this);
		myDialog.getWindow().setAttributes(lp);
		myDialog.getWindow().setWindowAnimations(R.style.AnimationPreview);
		myDialog.show();
		window.setGravity(Gravity.BOTTOM);

		year = (WheelView) mMenuView.findViewById(R.id.year);
		month = (WheelView) mMenuView.findViewById(R.id.month);
		day = (WheelView) mMenuView.findViewById(R.id.day);
		btn_submit = (Button) mMenuView.findViewById(R.id.submit);
		btn_cancel = (Button) mMenuView.findViewById(R.id.cancel);
		btn_cancel.setTextColor(getResources().getColor(R.color.black));
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});

		btn_submit.setTextColor(getResources().getColor(R.color.black));
		btn_submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				myDialog.dismiss();
				// Compares date as last composed by updateDays against today. A negative result
				// shows the toast that the date cannot be later than today and leaves the label
				// unchanged.
				int copare = DateUtil.compare_date(date,
						DateUtil.getCurDateStr(AddBqzsActivity.this));
				if (copare < 0) {
					Toast.makeText(getApplicationContext(), "自述时间不能大于今天",
							Toast.LENGTH_SHORT).show();
				} else {
					tv_time.setText(date);
				}

			}
		});

		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year, month, day);
			}
		};

		int curYear = calendar.get(Calendar.YEAR);
		if (null != date) {
			date = DateUtil.getDataAPIStr2(date);
		}
		// Only a string containing dashes is split, and its three parts are read as year, month
		// and day.
		if (null != date && date.contains("-")) {
			String[] str = date.split("-");
			mCurYear = beforeYears + curYear - Integer.parseInt(str[0]);
			mCurMonth = Integer.parseInt(str[1]) - 1;
			mCurDay = Integer.parseInt(str[2]) - 1;

		}
		// Loaded before the first updateDays, which reads dateType[2] for the day labels.
		dateType = this.getResources().getStringArray(R.array.date);
		// Month values run 1 to 12, so the month index is the month minus one.
		monthAdapter = new DateNumericAdapter(this, 1, 12, 5);
		monthAdapter.setTextType(dateType[1]);
		month.setViewAdapter(monthAdapter);
		month.setCurrentItem(mCurMonth);
		month.addChangingListener(listener);

		// year
		yearAdapter = new DateNumericAdapter(this, curYear - beforeYears,
				curYear + afterYears, 80);

		yearAdapter.setTextType(dateType[0]);
		year.setViewAdapter(yearAdapter);
		year.setCurrentItem(mCurYear);
		year.addChangingListener(listener);
		// Sets the day adapter first, so the wheel has a range before the restored day index is
		// applied.
		updateDays(year, month, day);
		day.setCurrentItem(mCurDay);

		// Runs again so date reflects the restored day.
		updateDays(year, month, day);

		day.addChangingListener(listener);

		// 初始化 为当前传上来View TextView 值
		initValueByView(tv_time);

	}

	/**
	 * Builds the day adapter for the selected year and month, clamps the day index, then
	 * recomputes date as year-MM-DD with zero padding before DateUtil.formatDateWithTag2 reformats
	 * it. Example: with the month wheel at index 1 in a leap year, maxDays is 29, and a day index
	 * of 30 becomes min(29, 31) = 29, which is index 28.
	 */
	private void updateDays(WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);// 先置为1日，否则今天是29至31日时换月会跨入下个月
		// Index 10 maps to the current year and index 0 to ten years earlier.
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - beforeYears
				+ year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		dayAdapter = new DateNumericAdapter(this, 1, maxDays,
				calendar.get(Calendar.DAY_OF_MONTH) - 1);
		dayAdapter.setTextType(dateType[2]);
		day.setViewAdapter(dayAdapter);
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);

		String _month = (month.getCurrentItem() + 1) + "";// 月
		String _day = (day.getCurrentItem() + 1) + "";// 日
		date = calendar.get(Calendar.YEAR) + "-"
				+ (_month.length() < 2 ? ("0" + _month) : _month) + "-"
				+ (_day.length() < 2 ? ("0" + _day) : _day);
		date = DateUtil.formatDateWithTag2(date);

	}

	/**
	 * Points the wheels at the date in the label, or at today when it is empty. The year index is
	 * beforeYears minus the years back, so a date one year ago gives 10 - 1 = 9. Month and day
	 * drop by one to become zero-based. updateDays then clamps the day and rewrites date.
	 */
	private void initValueByView(View mView) {
		if (mView instanceof TextView) {
			String birthdateStr = ((TextView) mView).getText().toString();
			if (StringUtils.isEmpty(birthdateStr)) {
				birthdateStr = DateUtil.getCurDateStr(this);
			}

			String[] str = DateUtil.getDataAPIStr2(birthdateStr).split("-");
			Calendar calendar = Calendar.getInstance();

			int curYear = calendar.get(Calendar.YEAR);
			mCurYear = beforeYears - (curYear - Integer.parseInt(str[0]));
			mCurMonth = Integer.parseInt(str[1]) - 1;
			mCurDay = Integer.parseInt(str[2]) - 1;

			year.setCurrentItem(mCurYear);
			month.setCurrentItem(mCurMonth);
			day.setCurrentItem(mCurDay);
			updateDays(year, month, day);
		}

	}

	/**
	 * Numeric wheel adapter with size-24 sans-serif text; the caller sets the text type suffix
	 * after construction.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {

		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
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

			return super.getItemText(index);
		}
	}

	/**
	 * Shows one button per chosen symptom plus a trailing cell, so getCount is the list size plus
	 * one and position == size always means the add-or-modify button. That button, guarded against
	 * fast clicks, opens SelectZZActivity with the current list as JSON. The result arrives in
	 * onActivityResult under REQUEST_CURRENT.
	 */
	public class CurrentZZAdapter extends BaseAdapter {
		private LayoutInflater mInflator;
		private Context mContext;

		public CurrentZZAdapter(Context context) {
			mContext = context;
			mInflator = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return currentzzList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int posistion) {
			return posistion;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup vg) {
			View convert = null;
			if (position == currentzzList.size()) {
				convert = mInflator.inflate(R.layout.bqzx_zz_view_frame, null);
			} else {
				convert = mInflator.inflate(R.layout.bqzx_zz_view_btn, null);
			}

			Button tv1 = (Button) convert.findViewById(R.id.bqzs_btn_show);
			if (position == currentzzList.size()) {
				tv1.setText("添加或修改");
				tv1.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						if (!ViewClickUtils.isFastClick()) {
							MobclickAgent.onEvent(AddBqzsActivity.this,
									"UMDiseaseDetailEventSelect");
							Intent intent = new Intent(AddBqzsActivity.this,
									SelectZZActivity.class);
							intent.putExtra("zzList",
									JsonUtil.format(currentzzList));
							startActivityForResult(intent, REQUEST_CURRENT);
						}
					}
				});
			} else {
				ZhengZhuang jibin = currentzzList.get(position);
				tv1.setText(jibin.getZhengzhuangmc());
			}

			return convert;
		}

	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are dropped for every clickable view here.
		if (ViewClickUtils.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.tv_date_time:
			setDate(AddBqzsActivity.this, tv_date_time);
			break;
		case R.id.rightTextView: {
			MobclickAgent.onEvent(AddBqzsActivity.this,
					"UMDiseaseDetailEventSave");
			// A fresh record collects the form. For an update, only its fields are copied onto
			// bqzs, which keeps the record's id.
			Bingqingzs zs = new Bingqingzs();
			String dateStr = tv_date_time.getText().toString();
			zs.setZishusj(DateUtil.getDataAPIStr(dateStr));
			zs.setZishunr(et_bingqinnr.getText().toString());
			zs.setZhengzhuang(currentzzList);

			// Checks run in this order and stop at the first failure: symptoms, then date, then
			// drinking level.
			if (currentzzList.size() < 1) {
				Toast.makeText(this, "请添加自述症状", Toast.LENGTH_SHORT).show();
			} else if (dateStr.equals("")) {
				Toast.makeText(this, "请选择自述时间", Toast.LENGTH_SHORT).show();
			} else if (yjsLx == 0) {
				Toast.makeText(this, "请选择饮酒史级别", Toast.LENGTH_SHORT).show();
			} else {
				// Converts the 1-to-3 selection to the stored 0-to-2 value.
				zs.setYinjiusjb(yjsLx - 1);
				if (!isUpdate) {
					new PostBingQing().execute(JsonUtil.format(zs));
				} else {
					bqzs.setYinjiusjb(zs.getYinjiusjb());
					bqzs.setZishunr(zs.getZishunr());
					bqzs.setZishusj(zs.getZishusj());
					bqzs.setZhengzhuang(currentzzList);
					new UpdateBingQing().execute();
				}
			}

		}
			break;
		case R.id.bqzs_delete: {
			MobclickAgent.onEvent(AddBqzsActivity.this,
                    "UMDiseaseDetailEventDelete");
			Dialog alertDialog = new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("确定要删除？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// bqzs is set here because the delete button only gets this
									// listener in edit mode.
									new DelBingqinzs()
											.execute(bqzs.getBingqingzsid());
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
		}

			break;

		default:
			break;
		}

	}

	/**
	 * Deletes the record whose id is passed in, with a progress dialog shown meanwhile.
	 * onPostExecute decides by result.isOk(), not by the returned code: it finishes the screen on
	 * success and otherwise hands the response to the common error handler.
	 */
	class DelBingqinzs extends AsyncTask<String, Void, Integer> {
		private RestData<Void> result = null;

		@Override
		protected Integer doInBackground(String... params) {
			int retVal = -99;
			try {
				result = BizXApp.getInstance().delBQZS(params[0]);
				if (result.isOk()) {
					retVal = 1;
				}
			} catch (Exception e) {
				Log.e(TAG, "" + e.getMessage());
			}

			return retVal;
		}

		@Override
		protected void onPreExecute() {
			UIUtil.showProgressDialog(AddBqzsActivity.this, "");
		}

		@Override
		protected void onPostExecute(Integer ret) {
			UIUtil.dismissProgressDialog();
			if (!result.isOk()) {
				UIUtil.handleCommonError(AddBqzsActivity.this, result);
			} else {
				AddBqzsActivity.this.finish();
			}
		}
	}

	/**
	 * Request code that ties the symptom picker's result to onActivityResult.
	 */
	private static final int REQUEST_CURRENT = 0x0B;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A picker closed without result data leaves the list unchanged.
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CURRENT:
			String ret = data.getStringExtra("zzList");
			// A missing or empty extra, or JSON that parses to null, also keeps the current list.
			// Otherwise its contents are replaced in place, so the adapter and any record holding
			// the list see the new symptoms.
			if (ret != null && !ret.equals("")) {
				ArrayList<ZhengZhuang> tmpList = new Gson().fromJson(ret,
						new TypeToken<ArrayList<ZhengZhuang>>() {
						}.getType());
				if (tmpList != null) {
					currentzzList.clear();
					currentzzList.addAll(tmpList);
					cAdapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends bqzs as JSON under its own id, with the same progress and result handling as
	 * DelBingqinzs.
	 */
	class UpdateBingQing extends AsyncTask<Void, Void, Integer> {
		private RestData<Void> result = null;

		@Override
		protected Integer doInBackground(Void... params) {
			int retVal = -99;
			try {
				result = BizXApp.getInstance().updateBingQinZS(
						bqzs.getBingqingzsid(), JsonUtil.format(bqzs));

				if (result.isOk()) {
					retVal = 1;
				}
			} catch (Exception e) {
				Log.e(TAG, "" + e.getMessage());
			}

			return retVal;
		}

		@Override
		protected void onPreExecute() {
			UIUtil.showProgressDialog(AddBqzsActivity.this, "");
		}

		@Override
		protected void onPostExecute(Integer ret) {
			UIUtil.dismissProgressDialog();
			if (!result.isOk()) {
				UIUtil.handleCommonError(AddBqzsActivity.this, result);
			} else {
				AddBqzsActivity.this.finish();
			}
		}
	}

	/**
	 * Posts the new record JSON passed as the argument. Only isOk is read from the response, and
	 * success finishes the screen.
	 */
	class PostBingQing extends AsyncTask<String, Void, Integer> {
		private RestData<BingQingZSAdd> result = null;

		@Override
		protected Integer doInBackground(String... params) {
			int retVal = -99;
			try {
				result = BizXApp.getInstance().addBQZS(params[0]);
				if (result.isOk()) {
					retVal = 1;
				}
			} catch (Exception e) {
				Log.e(TAG, "" + e.getMessage());
			}

			return retVal;
		}

		@Override
		protected void onPreExecute() {
			UIUtil.showProgressDialog(AddBqzsActivity.this, "");
		}

		@Override
		protected void onPostExecute(Integer ret) {
			UIUtil.dismissProgressDialog();
			if (!result.isOk()) {

				UIUtil.handleCommonError(AddBqzsActivity.this, result);
			} else {
				AddBqzsActivity.this.finish();
			}
		}
	}

	/**
	 * Fetches the record by bqzsId without a progress dialog. On success with data, it replaces
	 * the placeholder bqzs and fills the widgets; otherwise bqzs keeps only the id set in
	 * onCreate.
	 */
	class GetBqzsDetail extends AsyncTask<String, Void, Integer> {
		private RestData<Bingqingzs> result = null;

		@Override
		protected Integer doInBackground(String... params) {
			int retVal = -99;
			try {
				result = BizXApp.getInstance().getBingQingZSDetail(bqzsId);
				if (result.isOk()) {
					retVal = 1;
				}
			} catch (Exception e) {
				Log.e(TAG, "" + e.getMessage());
			}

			return retVal;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Integer ret) {
			if (!result.isOk()) {

				UIUtil.handleCommonError(AddBqzsActivity.this, result);
			} else {
				if (result.getData() != null) {
					bqzs = result.getData();
					notifyWidgetByBean(result.getData());
				}

			}
		}
	}

	/**
	 * Greys all three radios, then draws the chosen one red and maps radio00, radio01 and radio02
	 * to levels 1, 2 and 3 in yjsLx.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		resetBack();
		if (checkedId == R.id.radio00) {
			checkedId = 1;
			rb_00.setButtonDrawable(R.drawable.ic_red_radio);
		} else if (checkedId == R.id.radio01) {
			checkedId = 2;
			rb_01.setButtonDrawable(R.drawable.ic_red_radio);
		} else if (checkedId == R.id.radio02) {
			checkedId = 3;
			rb_02.setButtonDrawable(R.drawable.ic_red_radio);
		}

		yjsLx = checkedId;
	}

	/**
	 * Sets all three radio icons to grey; callers draw the selected one red afterwards.
	 */
	private void resetBack() {
		rb_00.setButtonDrawable(R.drawable.ic_grey_radio);
		rb_01.setButtonDrawable(R.drawable.ic_grey_radio);
		rb_02.setButtonDrawable(R.drawable.ic_grey_radio);
	}
}
