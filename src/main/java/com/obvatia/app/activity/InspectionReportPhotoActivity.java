/*
 * Shows one lab-report photo with its test date and hospital, and lets the user edit both or
 * delete the report. With a non-empty "bitmap" extra, it uploads that file, creates a report from
 * the returned uri through AddJanYan and then builds the screen; otherwise it parses the report
 * from the "report" extra and builds the screen at once. refreshUi sets the action bar and fields
 * by the report's shibiebz state, then starts GetReportDetail, whose result overwrites the shown
 * date, hospital and photo. Edits stay only in the text views until onStop, which sends them
 * through UpdateReportDetail. The shared report field must be set before refreshUi, the onStop
 * update or DeleteJybg can use it.
 */
package com.obvatia.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvatia.app.BizXApp;
import com.obvatia.app.R;
import com.obvatia.app.data.AddJanYanbg;
import com.obvatia.app.data.InspectionReport;
import com.obvatia.app.data.JanYanbgDetail;
import com.obvatia.app.data.RestData;
import com.obvatia.app.util.DateUtil;
import com.obvatia.app.util.JsonUtil;
import com.obvatia.app.util.JsonUtils;
import com.obvatia.app.util.ScreenUtils;
import com.obvatia.app.util.StringUtils;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.util.ViewClickUtils;
import com.obvatia.app.widget.view.BottomDialog;
import com.obvatia.app.widget.view.NumericWheelAdapter;
import com.obvatia.app.widget.view.OnWheelChangedListener;
import com.obvatia.app.widget.view.WheelView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;

public class InspectionReportPhotoActivity extends BaseSherlockActivity implements OnClickListener {
	/**
	 * Stays null on the upload path until AddJanYan succeeds, so onStop skips its update and
	 * refreshUi is not reached before then.
	 */
	private InspectionReport report = null;
	private ImageView iv_photo, iv_edit_time, iv_edit_hospital;
	private TextView tv_huayan_time, tv_huayan_hospital, tv_saomiao, tv_time;
	private LinearLayout ll_sb;
	/**
	 * Test date and hospital taken from the intent extras of the same names; they stay null when
	 * those extras are absent.
	 */
	private String huayansj;
	private String huayanyy;

	private static String TAG = "InspectionReportPhotoActivity";
	/**
	 * The three wheels are rebuilt from a freshly inflated layout on each setDate call, so these
	 * fields always point at the most recent picker dialog.
	 */
	private WheelView year;
	private WheelView month;
	private WheelView day;
	private DateNumericAdapter yearAdapter;
	private DateNumericAdapter monthAdapter;
	private DateNumericAdapter dayAdapter;
	private Button btn_submit, btn_cancel;
	private BottomDialog myDialog;
	/**
	 * Last yyyy-M-d string built by updateDays from the wheels; it is null until the picker has
	 * been opened once.
	 */
	private String date;
	/**
	 * Suffix labels for the year, month and day wheels, in that order; loaded in setDate before
	 * updateDays first reads index 2.
	 */
	private String[] dateType;

	/**
	 * Wheel indices, not calendar values; setDate and initValueByView overwrite them before the
	 * wheels are shown.
	 */
	private int mCurYear = 80;
	private int mCurMonth = 5;
	private int mCurDay = 14;

	/**
	 * The year wheel spans curYear - beforeYears to curYear + afterYears, which is 61 entries with
	 * the current year at index 30.
	 */
	private int beforeYears = 30;
	private int afterYears = 30;

	private String bitmapFile = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_inspection_photo);

		// A non-empty file path here means a photo was just taken and still has to be uploaded.
		bitmapFile = getIntent().getStringExtra("bitmap");
		if (bitmapFile != null && !(bitmapFile.equals(""))) {
			// The action bar is set up here because the upload path later calls refreshUi(false),
			// which skips the state-1 action bar branch.
			UIUtil.initActionBar(this, getSupportActionBar(), R.layout.actionbar_content, true, R.string.text_inspection_photo_scan);
			ImageView rightImageView = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.rightImageView);
			rightImageView.setImageResource(R.drawable.ic_delete_icon);
			rightImageView.setVisibility(View.VISIBLE);
			rightImageView.setOnClickListener(this);

			uploadNewPhoto();
		} else {
			// Only this path builds the screen synchronously; the upload path builds it in
			// AddJanYan.onPostExecute after the server answers.
			report = JsonUtil.parse(getIntent().getExtras().getString("report"), InspectionReport.class);
			refreshUi(true);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onPageStart("UMTestPicturePage"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPageEnd("UMTestPicturePage");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onStop() {
		
		// With no report there is no id to update, and state 3 shows its fields as read-only, so
		// both cases skip the server call.
		if(report == null || report.getShibiebz()==3){
			super.onStop();
		}else{
			try {
				MobclickAgent.onEvent(this, "UMTestPictureEventModify");

				// These text views are assigned in refreshUi, so this relies on refreshUi having
				// run once report is set.
				String time = tv_huayan_time.getText().toString();
				String hospital = tv_huayan_hospital.getText().toString();
				// 无 only shows an empty value, and is sent as empty.
				time = "无".equals(time) ? "" : time;
				hospital = "无".equals(hospital) ? "" : hospital;

				if (time != null && time.length() != 0) {
					// Converts the picker's unpadded form to the server form, for example 2-digit
					// padding turns month 7 day 9 into 07 and 09 inside yyyyMMdd.
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-M-d"); 
					SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd"); 
					time=sdf2.format(sdf1.parse(time));
				}
				
				// The update is sent on every stop except for state 3 (不识别) or when no report
				// exists. A time that does not parse as yyyy-M-d throws ParseException and skips
				// the whole update.
				new UpdateReportDetail().execute(new String[] {
						report.getJianyanbgid(), time, hospital });
			} catch (ParseException e) {
			}
			super.onStop();
		
		}
	}

	/**
	 * The scan flag only matters for state 1: it is false when AddJanYan calls this, because
	 * onCreate already set the same action bar.
	 */
	private void refreshUi(boolean scan) {

		// Every state shows the delete icon in the action bar; the states differ only in the
		// title.
		if (report.getShibiebz() == 1 && scan) {// 待识别
			UIUtil.initActionBar(this, getSupportActionBar(), R.layout.actionbar_content, true, R.string.text_inspection_photo_scan);
			ImageView rightImageView = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.rightImageView);
			rightImageView.setImageResource(R.drawable.ic_delete_icon);
			rightImageView.setVisibility(View.VISIBLE);
			rightImageView.setOnClickListener(this);
		} else if (report.getShibiebz() == 2) {// 已识别
			UIUtil.initActionBar(this, getSupportActionBar(), R.layout.actionbar_content, true, "已识别");
			ImageView rightImageView = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.rightImageView);
			rightImageView.setImageResource(R.drawable.ic_delete_icon);
			rightImageView.setVisibility(View.VISIBLE);
			rightImageView.setOnClickListener(this);
		} else if (report.getShibiebz() == 3) {// 不识别
			UIUtil.initActionBar(this, getSupportActionBar(), R.layout.actionbar_content, true, "不识别");
			ImageView rightImageView = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.rightImageView);
			rightImageView.setImageResource(R.drawable.ic_delete_icon);
			rightImageView.setVisibility(View.VISIBLE);
			rightImageView.setOnClickListener(this);
		} else if (report.getShibiebz() == 4) {// 已确认
			UIUtil.initActionBar(this, getSupportActionBar(), R.layout.actionbar_content, true, "已确认");
			ImageView rightImageView = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.rightImageView);
			rightImageView.setImageResource(R.drawable.ic_delete_icon);
			rightImageView.setVisibility(View.VISIBLE);
			rightImageView.setOnClickListener(this);
		}
		// The views are looked up here rather than in onCreate, so they are available only after
		// the first refreshUi call.
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_huayan_time = (TextView) findViewById(R.id.tv_huayan_time);
		tv_huayan_time.setOnClickListener(this);
		tv_huayan_hospital = (TextView) findViewById(R.id.tv_huayan_hospital);
		tv_huayan_hospital.setOnClickListener(this);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		ll_sb = (LinearLayout) findViewById(R.id.ll_sb);
		iv_edit_time = (ImageView) findViewById(R.id.iv_edit_time);
		iv_edit_hospital = (ImageView) findViewById(R.id.iv_edit_hospital);
		tv_saomiao = (TextView) findViewById(R.id.tv_saomiao);

		tv_time.setText(DateUtil.formatDateWithTag(report.getShangchuansj()));
		// State 1 hides tv_saomiao and makes the date and hospital editable through their edit
		// icons.
		if (report.getShibiebz() == 1) {// 待识别
			tv_saomiao.setVisibility(View.GONE);
			ll_sb.setVisibility(View.VISIBLE);
			if (getIntent().getExtras().getString("huayansj") != null) {
				huayansj = getIntent().getExtras().getString("huayansj");
			}
			if (getIntent().getExtras().getString("huayanyy") != null) {
				huayanyy = getIntent().getExtras().getString("huayanyy");
			}
			tv_huayan_time.setText(DateUtil.formatDateWithTag(huayansj));
			tv_huayan_hospital.setText(huayanyy);

			iv_edit_time.setOnClickListener(this);
			iv_edit_hospital.setOnClickListener(this);
		} else if (report.getShibiebz() == 3) {// 不识别
			ll_sb.setVisibility(View.VISIBLE);
			iv_edit_time.setVisibility(View.INVISIBLE);
			iv_edit_hospital.setVisibility(View.INVISIBLE);

			tv_saomiao.setVisibility(View.GONE);

			if (getIntent().getExtras().getString("huayansj") != null) {
				huayansj = getIntent().getExtras().getString("huayansj");
			} else {
				// The date text view is only updated in this branch when the extra is missing;
				// otherwise it keeps its layout text until GetReportDetail fills it.
				tv_huayan_time.setText("无");
				tv_huayan_time.setClickable(false);
			}
			if (getIntent().getExtras().getString("huayanyy") != null) {
				huayanyy = getIntent().getExtras().getString("huayanyy");
			} else {
				tv_huayan_hospital.setText("无");
				tv_huayan_hospital.setClickable(false);
			}

		} else if (report.getShibiebz() == 4) {// 已确认
			tv_saomiao.setVisibility(View.GONE);
			ll_sb.setVisibility(View.VISIBLE);
			if (getIntent().getExtras().getString("huayansj") != null) {
				huayansj = getIntent().getExtras().getString("huayansj");
			} else {
				tv_huayan_time.setText("无");
			}
			if (getIntent().getExtras().getString("huayanyy") != null) {
				huayanyy = getIntent().getExtras().getString("huayanyy");
			} else {
				tv_huayan_hospital.setText("无");
			}
			tv_huayan_time.setText(DateUtil.formatDateWithTag(huayansj));
			tv_huayan_hospital.setText(huayanyy);
			iv_edit_time.setOnClickListener(this);
			iv_edit_hospital.setOnClickListener(this);

		} else if (report.getShibiebz() == 2) {// 已经识别
			tv_saomiao.setVisibility(View.GONE);
			ll_sb.setVisibility(View.VISIBLE);
			if (getIntent().getExtras().getString("huayansj") != null) {
				huayansj = getIntent().getExtras().getString("huayansj");
			}
			if (getIntent().getExtras().getString("huayanyy") != null) {
				huayanyy = getIntent().getExtras().getString("huayanyy");
			}
			tv_huayan_time.setText(DateUtil.formatDateWithTag(huayansj));
			tv_huayan_hospital.setText(huayanyy);
			iv_edit_time.setOnClickListener(this);
			iv_edit_hospital.setOnClickListener(this);
		}
		// The detail request runs for every state and replaces the texts set above once it
		// returns.
		new GetReportDetail().execute(new String[] { report.getJianyanbgid() });
	}

	@Override
	public void onClick(View v) {
		// Both action bar delete views lead to the same confirmation dialog; the time text and its
		// icon both open the date picker.
		switch (v.getId()) {
		case R.id.rightTextView:
			MobclickAgent.onEvent(this, "UMTestPictureEventDelete");
			showDialog();
			break;
		case R.id.rightImageView:
			MobclickAgent.onEvent(this, "UMTestPictureEventDelete");
			showDialog();
			break;
		case R.id.iv_edit_time:
			setDate(InspectionReportPhotoActivity.this, tv_huayan_time);
			break;
		case R.id.tv_huayan_time:
			setDate(InspectionReportPhotoActivity.this, tv_huayan_time);
			break;
		case R.id.iv_edit_hospital:
			// The hospital screen starts only when isFastClick returns false, which keeps a quick
			// double tap from starting it twice.
			if (!ViewClickUtils.isFastClick()) {
				Intent intent = new Intent(InspectionReportPhotoActivity.this, HospitalActivity.class);
				String name = tv_huayan_hospital.getText().toString();
				if (name == null) {
					name = "";
				}
				intent.putExtra("name", name);
				// The current hospital text, including the placeholder 无, is passed as "name"; the
				// choice comes back in onActivityResult.
				startActivityForResult(intent, QUERY_HOSPITAL);
			}
			break;
		case R.id.tv_huayan_hospital:
			if (!ViewClickUtils.isFastClick()) {
				Intent intent = new Intent(InspectionReportPhotoActivity.this, HospitalActivity.class);
				String name = tv_huayan_hospital.getText().toString();
				if (name == null) {
					name = "";
				}
				intent.putExtra("name", name);
				startActivityForResult(intent, QUERY_HOSPITAL);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Updates day wheel. Sets max days according to selected month and year
	 */
	private void updateDays(WheelView year, WheelView month, WheelView day) {
		// The wheels only give indices, so the calendar rebuilds year as current year minus
		// beforeYears plus the year index; index 30 gives the current year.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);// 先置为1日，否则今天是29至31日时换月会跨入下个月
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - beforeYears + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		// For example month index 1 in a leap year gives 29 and month index 3 gives 30.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		dayAdapter = new DateNumericAdapter(this, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1);
		dayAdapter.setTextType(dateType[2]);
		day.setViewAdapter(dayAdapter);
		// Clamps the previous day to the new month: with day index 30 (the 31st) and a switch to a
		// 30-day month, min(30, 31) gives 30 and index 29.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);

		// date uses the unpadded yyyy-M-d form. Submit compares it against today, and onStop parses
		// it back with the same pattern.
		date = calendar.get(Calendar.YEAR) + "-" + (month.getCurrentItem() + 1) + "-" + (day.getCurrentItem() + 1);
	}

	/**
	 * dialog初始化时间
	 */
	private void initValueByView(View view) {
		// Only a TextView source is handled; for any other view the wheels keep the positions set
		// in setDate.
		if (view instanceof TextView) {
			String v = ((TextView) view).getText().toString();
			if (StringUtils.isEmpty(v) || "无".equals(v)) {
				v = DateUtil.getCurDateStr();
			}
			String[] str = v.split("-");

			Calendar calendar = Calendar.getInstance();
			int curYear = calendar.get(Calendar.YEAR);

			// The year wheel index counts from curYear - beforeYears, so a year two years back
			// gives index 30 - 2 = 28. The text must split on "-" into at least three numbers.
			// Empty text, or the placeholder 无, falls back to today's date.
			mCurYear = beforeYears - (curYear - Integer.parseInt(str[0]));
			// For text ending in -7-9 this gives month index 6 and day index 8.
			mCurMonth = Integer.parseInt(str[1]) - 1;// 设置初始月份
			mCurDay = Integer.parseInt(str[2]) - 1;// 设置初始值-1
			year.setCurrentItem(mCurYear);
			month.setCurrentItem(mCurMonth);
			day.setCurrentItem(mCurDay);
			// Recomputing the days here also rebuilds date, so a submit without touching any wheel
			// still sends the date that was shown.
			updateDays(year, month, day);
		}
	}

	// 选择化验时间
	private void setDate(Context context, final TextView tv_time) {
		// 获取Calendar对象
		Calendar calendar = Calendar.getInstance();

		// A new dialog and layout are created on every call; myDialog keeps only the latest one
		// for the button handlers.
		BottomDialog.Builder builder = new BottomDialog.Builder(context);
		View mMenuView = LayoutInflater.from(context).inflate(R.layout.control_select_birthday, null);
		builder.setContentView(mMenuView);
		myDialog = builder.create();
		Window window = myDialog.getWindow();
		WindowManager.LayoutParams lp = myDialog.getWindow().getAttributes();
		// Widening the window to the full screen width and setting bottom gravity makes the picker
		// a bottom sheet.
		lp.width = ScreenUtils.getScreenWidth(this);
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
				// The dialog closes before the check, so a rejected date dismisses the picker with
				// a toast and leaves the text unchanged.
				myDialog.dismiss();
				// A negative compare_date result against today rejects the date; any other result
				// writes it into the text view.
				if (DateUtil.compare_date(date, DateUtil.getCurDateStr(InspectionReportPhotoActivity.this)) < 0) {
					Toast.makeText(getApplicationContext(), "化验时间不能大于今天", Toast.LENGTH_SHORT).show();
				} else {
					tv_time.setText(date);
				}
			}
		});

		// 添加change事件
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year, month, day);
			}
		};

		int curYear = calendar.get(Calendar.YEAR);

		// This branch reuses the last picked date for the start positions; initValueByView below
		// replaces them anyway.
		if (date != null) {
			if (date.contains("-")) {
				String[] str = date.split("-");
				mCurYear = beforeYears + curYear - Integer.parseInt(str[0]);
				mCurMonth = Integer.parseInt(str[1]) - 1;// 设置初始月份
				mCurDay = Integer.parseInt(str[2]) - 1;// 设置初始值-1
			}
		}

		// month
		dateType = getResources().getStringArray(R.array.date);// 设置显示的格式
		// The month adapter is attached before updateDays runs, because updateDays reads
		// month.getCurrentItem().
		monthAdapter = new DateNumericAdapter(this, 1, 12, 5);
		monthAdapter.setTextType(dateType[1]);
		month.setViewAdapter(monthAdapter);
		month.setCurrentItem(mCurMonth);
		month.addChangingListener(listener);

		// year
		yearAdapter = new DateNumericAdapter(this, curYear - beforeYears, curYear + afterYears, 80);
		yearAdapter.setTextType(dateType[0]);
		year.setViewAdapter(yearAdapter);
		year.setCurrentItem(mCurYear);
		year.addChangingListener(listener);

		// day
		updateDays(year, month, day);
		// The day wheel is set between two updateDays calls: the first builds a day adapter of the
		// right length for the chosen month, the second clamps the day and rebuilds date.
		day.setCurrentItem(mCurDay);

		updateDays(year, month, day);

		// The day listener is attached last, so the setup calls above do not trigger it.
		day.addChangingListener(listener);

		// This runs last, so the wheels end on the date in the text view. It overrides the
		// positions set from date and mCur* above.
		initValueByView(tv_time);
	}

	/**
	 * Fills the screen from the server detail and overwrites any values taken from the intent
	 * extras.
	 */
	private void setJanYanbgDetail(JanYanbgDetail info) {
		tv_huayan_hospital.setText(info.getHuayanyy());

		tv_huayan_time.setText(DateUtil.formatDateWithTag(info.getHuayandsj()));

		// The photo is loaded only for a non-empty tupian, so an empty value leaves the ImageView
		// as it was.
		if (!StringUtils.isEmpty(info.getTupian())) {
			UIUtil.loadAvatar(iv_photo, info.getTupian());
		}

		// Only states 3 and 4 show 无 for empty fields; onStop turns 无 back into an empty value
		// before sending.
		if (report.getShibiebz() == 3 || report.getShibiebz() == 4) {
			if (info.getHuayanyy() == null || info.getHuayanyy().equals("")) {
				tv_huayan_hospital.setText("无");
			}

			if (info.getHuayandsj() == null || info.getHuayandsj().equals("")) {
				tv_huayan_time.setText("无");
			}
		}

	}

	static final private int QUERY_HOSPITAL = 1001;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null data intent skips this method's super call entirely.
		if (data != null) {
			switch (resultCode) {
			// Matched against resultCode; an empty or missing "info" returns early, also skipping
			// super, so the hospital text stays unchanged.
			case QUERY_HOSPITAL:
				String ret = data.getStringExtra("info");
				if (ret != null && !(ret.equals(""))) {
					tv_huayan_hospital.setText(ret);
				} else {
					return;
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 删除报告
	private void showDialog() {
		// Only the confirm button starts DeleteJybg; cancel just closes the dialog.
		new AlertDialog.Builder(this).setTitle("提示").setMessage("确定要删除吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				new DeleteJybg().execute();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();
	}

	private void uploadNewPhoto() {
		if (bitmapFile != null) {
			// The progress dialog stays up after a successful upload and is closed by
			// AddJanYan.onPostExecute.
			UIUtil.showProgressDialog(this, "");
			try {

				Log.d(TAG, "上传请求：" + bitmapFile + " " + "https://upload.example/ris/files");
				RequestParams params = new RequestParams();
				// The file goes in the body as "wenjian", with the session token and a wenjianlb
				// of 1 in the query string.
				params.addBodyParameter("wenjian", new File(bitmapFile));
				params.addQueryStringParameter("token", BizXApp.getInstance().getToken());
				params.addQueryStringParameter("wenjianlb", "1");

				HttpUtils http = new HttpUtils();// 上传
				http.configHttpCacheSize(8192);
				http.send(HttpRequest.HttpMethod.POST, "https://upload.example/ris/files", params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException ex, String result) {
						// Failure closes the activity, unlike the exception path below, which
						// keeps it open with no report.
						UIUtil.dismissProgressDialog();
						Toast.makeText(InspectionReportPhotoActivity.this, "上传失败，请重试", Toast.LENGTH_LONG).show();
						finish();
						Log.d(TAG, "上传失败： " + result);
						Log.d(TAG, ex.getMessage(), ex);
					}

					// 上传文件成功 把这文件路径 新增检验报告
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// The server reply is read as a JSON map, and only its "uri" entry is
						// passed on to create the report.
						LinkedHashMap<String, String> ret = (LinkedHashMap<String, String>) JsonUtils.strToData(responseInfo.result, LinkedHashMap.class);
						new AddJanYan().execute(new String[] { ret.get("uri") });
					}
				});
			} catch (Exception e) {
				// Reached when building or sending the request throws; report stays null, so
				// onStop skips its update.
				UIUtil.dismissProgressDialog();
				Toast.makeText(InspectionReportPhotoActivity.this, "上传失败，请重试", Toast.LENGTH_LONG).show();
				Log.d(TAG, "上传失败");
				Log.d(TAG, e.getMessage(), e);
			}
		}
	}

	// 上传照片时 新增检验报告
	class AddJanYan extends AsyncTask<String, Void, Integer> {
		RestData<AddJanYanbg> result = null;

		// 后台执行，比较耗时的操作都可以放在这里。注意这里不能直接操作UI。此方法在后台线程执行，完成任务的主要工作，通常需要较长的时间。在执行过程中可以调用
		// PublishProgress(Progress...)来更新任务的进度。
		@Override
		protected Integer doInBackground(String... params) {
			// Any exception leaves result null; onPostExecute reads the result field rather than
			// this return code.
			int retVal = -99;

			try {
				result = BizXApp.getInstance().addJanYanbg(params[0]);
				if (result.isOk()) {
					retVal = 1;
				}
			} catch (Exception e) {
				Log.e(TAG, "" + e.getMessage());
			}
			return retVal;
		}

		// 任务执行前。此方法在主线程执行，任务执行的准备工作。
		@Override
		protected void onPreExecute() {
		}

		// 后台操作结束，主线程更新UI
		@Override
		protected void onPostExecute(Integer result1) {
			UIUtil.dismissProgressDialog();
			// A report is created only when the reply is OK and carries a jianyanbgid; other
			// replies go to the common error handler.
			if (result.isOk() && result.getData() != null && result.getData().getJianyanbgid() != null) {
				// Builds a minimal local report in state 1 with today's date, dashes removed, as
				// the upload time, so refreshUi can show it before the detail request returns.
				report = new InspectionReport();

				report.setJianyanbgid(result.getData().getJianyanbgid());
				report.setShibiebz(1);
				report.setShangchuansj(DateUtil.getCurDateStr(InspectionReportPhotoActivity.this).replaceAll("-", ""));
				refreshUi(false);
			} else {
				UIUtil.handleCommonError(InspectionReportPhotoActivity.this, result);
			}
		}
	}

	// 检验结果
	class UpdateReportDetail extends AsyncTask<String, Void, Integer> {
		RestData<Void> result = null;

		// 后台执行，比较耗时的操作都可以放在这里。注意这里不能直接操作UI。此方法在后台线程执行，完成任务的主要工作，通常需要较长的时间。在执行过程中可以调用
		// PublishProgress(Progress...)来更新任务的进度。
		@Override
		protected Integer doInBackground(String... params) {
			int retVal = -99;

			try {
				// Arguments are report id, date as yyyyMMdd or empty, and hospital or empty, in
				// the order onStop passes them.
				result = BizXApp.getInstance().updateReportPhoto(params[0], params[1], params[2]);
				if (result.isOk()) {
					retVal = 1;
				}
			} catch (Exception e) {
				Log.e(TAG, "" + e.getMessage());
			}
			return retVal;
		}

		// 任务执行前。此方法在主线程执行，任务执行的准备工作。
		@Override
		protected void onPreExecute() {

		}

		// 后台操作结束，主线程更新UI
		@Override
		protected void onPostExecute(Integer result1) {

			// Success is silent; only a failed reply reaches the user through the common error
			// handler.
			if (!result.isOk()) {
				UIUtil.handleCommonError(InspectionReportPhotoActivity.this, result);
			}

		}
	}

	// 检验结果
	class GetReportDetail extends AsyncTask<String, Void, Integer> {
		RestData<JanYanbgDetail> result = null;

		// 后台执行，比较耗时的操作都可以放在这里。注意这里不能直接操作UI。此方法在后台线程执行，完成任务的主要工作，通常需要较长的时间。在执行过程中可以调用
		// PublishProgress(Progress...)来更新任务的进度。
		@Override
		protected Integer doInBackground(String... params) {
			int retVal = -99;

			try {
				// Takes the report id passed by refreshUi.
				result = BizXApp.getInstance().getReportsDetail(params[0]);

				if (result.isOk()) {
					retVal = 1;
				}
			} catch (Exception e) {
				Log.e(TAG, "" + e.getMessage());
			}
			return retVal;
		}

		// 任务执行前。此方法在主线程执行，任务执行的准备工作。
		@Override
		protected void onPreExecute() {

		}

		// 后台操作结束，主线程更新UI
		@Override
		protected void onPostExecute(Integer result1) {

			if (!result.isOk()) {
				UIUtil.handleCommonError(InspectionReportPhotoActivity.this, result);
			} else {
				// An OK reply without data leaves the screen as refreshUi set it.
				if (result.getData() != null) {
					setJanYanbgDetail(result.getData());
				}

			}
		}
	}

	// 删除报告
	class DeleteJybg extends AsyncTask<Void, Void, Integer> {
		RestData<Void> result = null;

		@Override
		protected Integer doInBackground(Void... params) {
			int retVal = -99;
			try {
				// Reads the shared report field, so it runs only after a report exists from the
				// intent or from AddJanYan.
				result = BizXApp.getInstance().deleteJybg(report.getJianyanbgid());
				if (result.isOk()) {
					retVal = 1;
				}
			} catch (Exception e) {
				Log.e(TAG, e.getLocalizedMessage(), e);
			}
			return retVal;
		}

		@Override
		protected void onPreExecute() {
			// 显示进度对话框
			UIUtil.showProgressDialog(InspectionReportPhotoActivity.this, "");
		}

		// 后台操作结束，主线程更新UI
		@Override
		protected void onPostExecute(Integer result1) {
			// 隐藏进度对话框
			UIUtil.dismissProgressDialog();
			// 新增报告失败时还没有报告，删除请求没有发出
			if (result == null) {
				UIUtil.handleCommonError(InspectionReportPhotoActivity.this, null);
				return;
			}
			if (!result.isOk()) {
				UIUtil.handleCommonError(InspectionReportPhotoActivity.this, result);
			} else {
				// RESULT_OK tells the calling screen the report was deleted before this one
				// closes.
				setResult(Activity.RESULT_OK);

				finish();
			}

		}
	}

	/**
	 * Numeric wheel adapter with 24-size sans-serif text; the suffix label comes from setTextType.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {

		/**
		 * The current argument is accepted but not passed to the parent adapter.
		 */
		public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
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

}
