/*
 * Edits one ZhenduanjiluDetail record, either a new one (intent extra "type" equal to "ADD") or an
 * existing one fetched by the "zhenduanjlid" extra through ZhenduanDetailTask. Fetched or returned
 * data is copied into three activity-owned lists, currentjibinList, yaopinList and guanlianjybg,
 * which the views render and which the save handler copies into mZhenduanjiluDetail before
 * AddZhenduanDetailTask sends it. Jibin, Yaopin and Jianyanbaogao entries are picked in other
 * activities launched for result with the current list as JSON, and onActivityResult parses their
 * JSON replies back into the same lists. The visit date comes from a bottom dialog of three
 * WheelViews, whose positions updateDays and initValueByView convert to and from text through the
 * shared date field. Network calls run in AsyncTasks, and the activity finishes after a successful
 * save or delete.
 */
package com.obvatia.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvatia.app.R;
import com.obvatia.app.BizXApp;
import com.obvatia.app.data.RestData;
import com.obvatia.app.data.ZhenduanjiluDetail;
import com.obvatia.app.data.ZhenduanjiluDetail.Jianyanbaogao;
import com.obvatia.app.data.ZhenduanjiluDetail.Jibin;
import com.obvatia.app.util.DateUtil;
import com.obvatia.app.util.JsonUtil;
import com.obvatia.app.util.ScreenUtils;
import com.obvatia.app.util.StringUtils;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.util.ViewClickUtils;
import com.obvatia.app.widget.EditChangedListener;
import com.obvatia.app.widget.GridView;
import com.obvatia.app.widget.view.BottomDialog;
import com.obvatia.app.widget.view.NumericWheelAdapter;
import com.obvatia.app.widget.view.OnWheelChangedListener;
import com.obvatia.app.widget.view.WheelView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Serves as its own click listener: onClick dispatches on view id for the form controls, and
 * onItemClick handles taps on the Yaopin grid.
 */
public class DiagnosisRecordsDetailActivity extends BaseSherlockActivity implements OnClickListener,OnItemClickListener
{
	@ViewInject(R.id.diagnosisrecords_drugs)
	GridView gridView;
	@ViewInject(R.id.diagnosis_alert)
	Button _alert;
	@ViewInject(R.id.diagnosis_delete)
	Button _diagnosisDelete;
	@ViewInject(R.id.diagnosis_buttom)
	RelativeLayout bottomLayout;
	@ViewInject(R.id.diagnosis_buttom_mark)
	View bottomMark;
	/**
	 * Renders yaopinList plus one trailing button cell, so notifyDataSetChanged must follow every
	 * change to that list.
	 */
	BtnListAdapter adapter;
	private static String TAG = "DiagnosisRecordsDetailActivity";

	/**
	 * Intent extra; "ADD" selects create mode, and any other value, including null, means the
	 * record is fetched and later updated.
	 */
	private String type = "";
	/**
	 * Record key passed to the fetch and delete tasks; not read on the create path.
	 */
	private String id = "";
	/**
	 * Request codes matched in onActivityResult to tell which picker activity replied.
	 */
	private static final int REQUEST_JIBIN = 0x65;
	private static final int REQUEST_YAO = 0x66;
	private static final int REQUEST_JIANYANBAOGAO = 0x67;

	/**
	 * Passed as the first execute argument of AddZhenduanDetailTask to choose between the add and
	 * update calls.
	 */
	private static final int ADD_DIAGNOSIS = 0x00;
	private static final int UPDATE_DIAGNOSIS = 0x01;

	@ViewInject(R.id.jibingContent)
	TextView jibinContent;
	@ViewInject(R.id.yishengyijianContent)
	EditText yishengyijianContent;
	@ViewInject(R.id.guanlian_huayandan)
	TextView guanlianBtn;
	@ViewInject(R.id.jl_yiyuan)
	EditText et_yiyuan;
	@ViewInject(R.id.jl_yisheng)
	EditText et_yisheng;
	@ViewInject(R.id.jl_time)
	TextView jlTime;

	@ViewInject(R.id.jianyanbaogao_content)
	LinearLayout jianyanbaogaoContent;

	/**
	 * Recreated on each setDate call; the wheel and button fields below always refer to the most
	 * recently opened dialog.
	 */
	private BottomDialog myDialog;
	private WheelView year;
	private WheelView month;
	private WheelView day;
	private Button btn_cancel;
	private Button btn_submit;
	private DateNumericAdapter yearAdapter;
	private DateNumericAdapter monthAdapter;
	private DateNumericAdapter dayAdapter;
	private String[] dateType;
	/**
	 * Null until a fetch succeeds or the save handler creates an empty one; the save handler fills
	 * it from the form before sending.
	 */
	private ZhenduanjiluDetail mZhenduanjiluDetail;
	/**
	 * The three lists are only cleared and refilled, never reassigned, so the adapter and the JSON
	 * passed to pickers always see current contents.
	 */
	private ArrayList<ZhenduanjiluDetail.Yaopin> yaopinList = new ArrayList<ZhenduanjiluDetail.Yaopin>();
	private ArrayList<ZhenduanjiluDetail.Jibin> currentjibinList = new ArrayList<ZhenduanjiluDetail.Jibin>();
	ArrayList<ZhenduanjiluDetail.Jianyanbaogao> guanlianjybg =new ArrayList<ZhenduanjiluDetail.Jianyanbaogao>();

	private EditChangedListener editChangedListener;

	/**
	 * Zero-based wheel indices. The year index counts from curYear - beforeYears, so with the
	 * current year 2024, index 16 means 2020.
	 */
	private int mCurYear = 80, mCurMonth = 5, mCurDay = 14;
	/**
	 * The year wheel spans curYear - 20 to curYear + 40, i.e. 61 entries.
	 */
	private int beforeYears = 20;
	private int afterYears = 40;
	/**
	 * Written by updateDays after every wheel change and read by the dialog's submit button, which
	 * copies it into the target text view.
	 */
	private String date;

	SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Display format of jlTime; save converts it back through DateUtil.getDataAPIStr.
	 */
	SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日");

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diagnosisrecords_detail);
		ViewUtils.inject(this);

		// Keeps the soft keyboard closed when the screen opens, even though the form has edit
		// fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		UIUtil.initActionBar(this, getSupportActionBar(), R.layout.actionbar_content, true, R.string.history_diagnosis_records_detail);
		TextView tv_title = (TextView)getSupportActionBar().getCustomView().findViewById(R.id.title);
		adapter = new BtnListAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

		_diagnosisDelete.setOnClickListener(this);
		_alert.setOnClickListener(this);

		jibinContent.setOnClickListener(this);

		guanlianBtn.setOnClickListener(this);
		guanlianBtn.setText("关联或取消");

		jlTime.setOnClickListener(this);

		// The action-bar text view acts as the save button and shares the onClick dispatch.
		TextView tv = (TextView) findViewById(R.id.rightTextView);
		tv.setVisibility(View.VISIBLE);
		tv.setText(getResources().getString(R.string.save));
		tv.setTextSize(18);
		tv.setOnClickListener(this);


		id = getIntent().getStringExtra("zhenduanjlid");
		type = getIntent().getStringExtra("type");
		// 添加诊断
		if (type != null && type.equals("ADD"))
		{
			jibinContent.setText("点此选择");
			jlTime.setText(sdf2.format(new Date()));

			_diagnosisDelete.setVisibility(View.GONE);
			tv_title.setText("添加诊断记录");
			jianyanbaogaoContent.removeAllViews();
			LinearLayout null_tip = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_null_tip, null);
			jianyanbaogaoContent.addView(null_tip);

		}
		else
		{
			// Starts the asynchronous fetch; the form stays blank until
			// ZhenduanDetailTask.onPostExecute calls initWidgetContent.
			loadData();
		}

		editChangedListener = new EditChangedListener(this, yishengyijianContent, 256);
		yishengyijianContent.addTextChangedListener(editChangedListener);


		// 监听软键盘的出现
		bottomMark.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				int screenHeight = getWindow().getDecorView().getHeight(); // 屏幕的高度
				// If more than 280 pixels separate the window bottom from bottomMark, the layout
				// has shrunk (for example under the keyboard), so the bottom button bar is hidden
				// until the gap closes.
				if ((screenHeight - bottomMark.getBottom()) > 280)
				{
					bottomLayout.setVisibility(View.GONE);
				}
				else
				{
					bottomLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("UMDiagnoseDetailPage");
		MobclickAgent.onResume(this);
	}

	@Override 
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UMDiagnoseDetailPage"); 
		MobclickAgent.onPause(this);

	}

	/**
	 * Builds and shows a fresh bottom date dialog for tv_time. Wheels start at the date in
	 * tv_time, or today if it is empty, and submit writes the shared date field back into tv_time.
	 */
	private void setDate(Context context, final TextView tv_time)
	{
		Calendar calendar = Calendar.getInstance();
		BottomDialog.Builder builder = new BottomDialog.Builder(context);
		View mMenuView = LayoutInflater.from(context)
				.inflate(R.layout.control_select_birthday, null);
		builder.setContentView(mMenuView);
		myDialog = builder.create();
		Window window = myDialog.getWindow();
		WindowManager.LayoutParams lp = myDialog.getWindow().getAttributes();
		lp.width = ScreenUtils.getScreenWidth(this);
		myDialog.getWindow().setAttributes(lp);
		myDialog.getWindow().setWindowAnimations(R.style.AnimationPreview);
		myDialog.show();
		// Gravity is applied after show(), so the dialog is anchored to the screen bottom at the
		// full screen width set above.
		window.setGravity(Gravity.BOTTOM);
		year = (WheelView) mMenuView.findViewById(R.id.year);
		month = (WheelView) mMenuView.findViewById(R.id.month);
		day = (WheelView) mMenuView.findViewById(R.id.day);
		btn_submit = (Button) mMenuView.findViewById(R.id.submit);
		btn_cancel = (Button) mMenuView.findViewById(R.id.cancel);

		btn_cancel.setTextColor(getResources().getColor(R.color.black));
		btn_cancel.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				myDialog.dismiss();
			}
		});
		btn_submit.setTextColor(getResources().getColor(R.color.black));
		btn_submit.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				myDialog.dismiss();
				// When DateUtil.compare_date returns a negative value for the chosen date against
				// today's, a toast rejects it and tv_time keeps its old text.
				if (DateUtil.compare_date(date, DateUtil.getCurDateStr(DiagnosisRecordsDetailActivity.this)) < 0)
				{
					Toast.makeText(getApplicationContext(),
							"就诊时间不能大于今天", Toast.LENGTH_SHORT).show();
				}
				else
				{
					tv_time.setText(date);
				}
			}
		});

		// 添加change事件
		OnWheelChangedListener listener = new OnWheelChangedListener()
		{
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				updateDays(year, month, day);
			}
		};

		int curYear = calendar.get(Calendar.YEAR);
		if (date != null)
		{
			date = DateUtil.getDataAPIStr2(date);
		}
		if (date != null && date.contains("-"))
		{
			String[] str = date.split("-");
			// These indices are provisional; initValueByView at the end resets all three wheels
			// from tv_time's text.
			mCurYear = beforeYears + curYear - Integer.parseInt(str[0]);
			mCurMonth = Integer.parseInt(str[1]) - 1;
			mCurDay = Integer.parseInt(str[2]) - 1;
		}

		// 添加月份
		dateType = getResources().getStringArray(R.array.date);
		// Month wheel shows 1 to 12, so index = month - 1.
		monthAdapter = new DateNumericAdapter(this, 1, 12, 5);
		monthAdapter.setTextType(dateType[1]);
		month.setViewAdapter(monthAdapter);
		month.setCurrentItem(mCurMonth);
		month.addChangingListener(listener);

		// 添加年份
		yearAdapter = new DateNumericAdapter(this, curYear - beforeYears, curYear + afterYears, 80);
		yearAdapter.setTextType(dateType[0]);
		year.setViewAdapter(yearAdapter);
		year.setCurrentItem(mCurYear);
		year.addChangingListener(listener);

		// 添加日期
		updateDays(year, month, day);
		day.setCurrentItem(mCurDay);
		updateDays(year, month, day);
		day.addChangingListener(listener);

		// 初始化View
		initValueByView(tv_time);
	}

	/**
	 * Rebuilds the day wheel for the selected year and month and stores the resulting date string.
	 * Example: Feb 2023 with the day wheel at index 30 gives maxDays 28, so the day is clamped to
	 * index 27 and the date becomes 2023-02-28 before formatting.
	 */
	private void updateDays(WheelView year, WheelView month, WheelView day)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);// 先置为1日，否则今天是29至31日时换月会跨入下个月
		// The year wheel index is an offset from the current year minus beforeYears.
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - beforeYears + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		dayAdapter = new DateNumericAdapter(this, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1);
		dayAdapter.setTextType(dateType[2]);
		day.setViewAdapter(dayAdapter);
		// Clamps the previous day selection into the new month so switching from the 31st to a
		// shorter month lands on its last day.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);

		String _month = (month.getCurrentItem() + 1) + "";
		String _day = (day.getCurrentItem() + 1) + "";
		// Zero-pads month and day to two digits, e.g. 2023-3-5 becomes 2023-03-05, before
		// DateUtil.formatDateWithTag2 converts it.
		date = calendar.get(Calendar.YEAR) + "-" + (_month.length() < 2 ? "0" + _month : _month) + "-"
				+ (_day.length() < 2 ? "0" + _day : _day);
		date = DateUtil.formatDateWithTag2(date);
	}

	/**
	 * Only acts when given a TextView. Its text, or today's date if it is empty, is converted by
	 * DateUtil.getDataAPIStr2 and split on "-" into year, month and day wheel indices.
	 */
	private void initValueByView(View parent)
	{
		if (parent instanceof TextView)
		{
			String text = ((TextView) parent).getText().toString();
			if (StringUtils.isEmpty(text))
			{
				text = DateUtil.getCurDateStr(this);
			}
			String[] str = DateUtil.getDataAPIStr2(text).split("-");
			Calendar calendar = Calendar.getInstance();
			int curYear = calendar.get(Calendar.YEAR);
			// Example: in 2024, text for 2020-06-15 gives year index 20 - 4 = 16, month index 5
			// and day index 14.
			mCurYear = beforeYears - (curYear - Integer.parseInt(str[0]));
			mCurMonth = Integer.parseInt(str[1]) - 1;
			mCurDay = Integer.parseInt(str[2]) - 1;
			year.setCurrentItem(mCurYear);
			month.setCurrentItem(mCurMonth);
			day.setCurrentItem(mCurDay);
			updateDays(year, month, day);
		}
	}

	private TextView createTextView()
	{
		TextView tv = new TextView(this);
		tv.setBackgroundColor(Color.WHITE);
		return tv;

	}

	/**
	 * In create mode an empty detail object is used; otherwise the record is fetched in the
	 * background.
	 */
	private void loadData()
	{
		if (type != null && type.equals("ADD"))
		{
			mZhenduanjiluDetail = new ZhenduanjiluDetail();
		}
		else
		{
			new ZhenduanDetailTask().execute();
		}
	}

	/**
	 * Copies a fetched record into the form and the three working lists. Each list section runs
	 * only when the server supplied that list.
	 */
	public void initWidgetContent(ZhenduanjiluDetail detail)
	{

		String date = detail.getJiuzhensj();
		// The server date is expected as yyyyMMdd; a parse failure is only printed and leaves
		// jlTime unchanged.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		try
		{
			jlTime.setText(sdf2.format(sdf.parse(date)));
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

		yishengyijianContent.setText(detail.getYishengyj());
		et_yisheng.setText(detail.getYishengxm());
		et_yiyuan.setText(detail.getYiyuanmc());

		// 疾病列表
		ArrayList<ZhenduanjiluDetail.Jibin> jbList = detail.getJibinglb();

		// A null list leaves currentjibinList and the label as they were.
		if (jbList != null)
		{
			currentjibinList.clear();
			currentjibinList.addAll(jbList);
			jibinContent.setText("");
			StringBuffer sb = new StringBuffer();

			for (Jibin jibin : jbList)
			{
				sb.append(jibin.getJibingmc()).append(",");
			}
			// Strips the trailing separator, so names A and B show as "A,B"; an empty list shows
			// an empty label.
			if(sb.toString()!=null&&sb.toString().endsWith(","))
				jibinContent.setText(sb.toString().substring(0, sb.toString().lastIndexOf(",")));
			else
				jibinContent.setText(sb.toString());
		}

		// 药品列表
		ArrayList<ZhenduanjiluDetail.Yaopin> yaoList = detail.getYaopin();
		// An empty or null Yaopin list keeps any existing entries.
		if (yaoList != null && yaoList.size() > 0)
		{
			yaopinList.clear();
			yaopinList.addAll(yaoList);
			adapter.notifyDataSetChanged();
		}

		// 关联检验报告
		ArrayList<Jianyanbaogao> bgList = detail.getGuanlianjybg();
		// Each report gets an inflated row with image, upload time and the Fuchazs value; no
		// reports shows the empty tip view instead.
		if (bgList != null && bgList.size() > 0)
		{
			guanlianjybg.clear();
			guanlianjybg.addAll(bgList);
			jianyanbaogaoContent.removeAllViews();
			for (Jianyanbaogao jianyanbaogao : bgList)
			{
				RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.jianyanbaogao_item, null);
				TextView timeTv = (TextView) layout.findViewById(R.id.diagnosis_drug_report_time);
				TextView disTv = (TextView) layout.findViewById(R.id.diagnosis_drug_report_dis);
				ImageView image = (ImageView) layout.findViewById(R.id.diagnosis_drug_img);

				// replaceAll substitutes getTupian() for every occurrence of the word "path" in
				// the template; as a regex replacement, a $ or backslash in the value is treated
				// specially.
				String url = "http://app.example:80/ris/files/path?uri=path".replaceAll("path", jianyanbaogao.getTupian());
				ImageLoader.getInstance().displayImage(url, image);

				if (jianyanbaogao.getShangchuansj() != null)
				{
				    timeTv.setText(DateUtil.formatDateWithTag2(jianyanbaogao.getShangchuansj()));
				}

				// Shows Fuchazs unformatted here, while the picker result path formats it to two
				// decimals.
				disTv.setText("复查指数:" + String.valueOf(jianyanbaogao.getFuchazs()));

				jianyanbaogaoContent.addView(layout);
			}
		}
		else
		{
			jianyanbaogaoContent.removeAllViews();
			LinearLayout null_tip = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_null_tip, null);
			jianyanbaogaoContent.addView(null_tip);
		}

	}

	/**
	 * Routes clicks from the save button, reminder, delete, date, Jibin label and report-link
	 * controls.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

			// 提交
			case R.id.rightTextView:

				MobclickAgent.onEvent(this, "UMDiagnoseDetailEventSave");
				// Covers create mode and an edit whose fetch has not yet returned.
				if (mZhenduanjiluDetail == null)
				{
					mZhenduanjiluDetail = new ZhenduanjiluDetail();
				}

				mZhenduanjiluDetail.setYishengyj(yishengyijianContent.getText().toString());
				try
				{
					String time = jlTime.getText().toString();
					if (time.equals(""))
					{
						Toast.makeText(this, "请选择就诊时间", Toast.LENGTH_SHORT).show();
						// Inside a switch case, break leaves the whole onClick, so nothing is
						// sent.
						break;
					}
					// If conversion throws, the exception is only printed and the save continues
					// with the record's previous jiuzhensj.
					mZhenduanjiluDetail.setJiuzhensj(DateUtil.getDataAPIStr(time));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				// Hospital must be non-empty and at most 24 characters, doctor non-empty and at
				// most 64; each failure shows a toast and aborts the save.
				String yiyuan = et_yiyuan.getText().toString();
				if (StringUtils.isEmpty(yiyuan))
				{
					Toast.makeText(this, "请填写就诊医院", Toast.LENGTH_SHORT).show();
					break;
				}
				else if (yiyuan.length() > 24)
				{
					Toast.makeText(this, "就诊医院不能超过24个字", Toast.LENGTH_SHORT).show();
					break;
				}
				String yisheng = et_yisheng.getText().toString();
				if (StringUtils.isEmpty(yisheng))
				{
					Toast.makeText(this, "请填写就诊医生", Toast.LENGTH_SHORT).show();
					break;
				}
				else if (yisheng.length() > 64)
				{
					Toast.makeText(this, "就诊医生不能超过64个字", Toast.LENGTH_SHORT).show();
					break;
				}
				// These fields are written before the Jibin check, so a rejected save still leaves
				// mZhenduanjiluDetail updated in memory.
				mZhenduanjiluDetail.setYaopin(yaopinList);
				mZhenduanjiluDetail.setYiyuanmc(yiyuan);
				mZhenduanjiluDetail.setYishengxm(yisheng);
				mZhenduanjiluDetail.setJibinglb(currentjibinList);
				mZhenduanjiluDetail.setGuanlianjybg(guanlianjybg);

				if (currentjibinList.size() == 0)
				{
					Toast.makeText(this, "请先选择疾病", Toast.LENGTH_SHORT).show();
					break;
				}
				// The mode chosen at creation decides between the add and update server calls.
				if (type != null && type.equals("ADD"))
				{
					new AddZhenduanDetailTask().execute(ADD_DIAGNOSIS);
				}
				else
				{
					new AddZhenduanDetailTask().execute(UPDATE_DIAGNOSIS);
				}

				break;
// 添加提醒
			case R.id.diagnosis_alert:
				// ViewClickUtils.isFastClick guards against repeated taps launching the screen
				// twice.
				if (!ViewClickUtils.isFastClick())
				{
					MobclickAgent.onEvent(this, "UMDiagnoseDetailEventAddTips");
					Intent intent = new Intent(DiagnosisRecordsDetailActivity.this, MineMyWarningOperationActivity.class);
					intent.putExtra("type", MineMyWarningOperationActivity.TYPE_FUYAO);
					startActivity(intent);
				}
				break;

			// 删除
			case R.id.diagnosis_delete:
				MobclickAgent.onEvent(this, "UMDiagnoseDetailEventDelete");
				showDialog();
				break;
// 日期
			case R.id.jl_time:
				setDate(this, jlTime);
				break;
			// 所选疾病
			case R.id.jibingContent:
				if (!ViewClickUtils.isFastClick()){

					MobclickAgent.onEvent(this, "UMDiagnoseDetailEventSelect");
					Intent intent = new Intent(this, SelectIllnessActivity.class);
					intent.putExtra("name", "所患疾病");
					// Passes the current selection as JSON so the picker can show it; the reply
					// comes back under the same "jbList" key.
					intent.putExtra("jbList", new Gson().toJson(currentjibinList));
					startActivityForResult(intent, REQUEST_JIBIN);
				}
				break;

			case R.id.guanlian_huayandan:
				if (!ViewClickUtils.isFastClick())
				{
					MobclickAgent.onEvent(this, "UMDiagnoseDetailEventLink");
					Intent intent = new Intent(this, InspectionReportActivity.class);
					intent.putExtra("type", "1");
					intent.putExtra("name", getResources().getString(R.string.connect_jianyanbaogao));
					// The reply arrives in onActivityResult under the same "jianyanbaogao" key.
					intent.putExtra("jianyanbaogao", JsonUtil.format(guanlianjybg));
					startActivityForResult(intent, REQUEST_JIANYANBAOGAO);
				}

				break;
		}
	}

	private int currentSelectedYaoIndex = -1;

	private boolean containsYaoPin(ZhenduanjiluDetail.Yaopin yao)
	{
		for (ZhenduanjiluDetail.Yaopin yaoitem : yaopinList)
		{
			if (yaoitem.getYaopinbh().equals(yao.getYaopinbh()))
			{
				return true;
			}

		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Replies without an Intent are ignored entirely, including the super call.
		if (data != null)
		{
			if (requestCode == REQUEST_JIBIN)
			{
				String jblistStr = data.getStringExtra("jbList");
				// A missing, empty or zero-length JSON list clears the Jibin selection and
				// restores the placeholder label.
				if (jblistStr != null && !jblistStr.equals(""))
				{
					Type type = new TypeToken<ArrayList<ZhenduanjiluDetail.Jibin>>()
					{
					}.getType();
					ArrayList<ZhenduanjiluDetail.Jibin> list = new Gson().fromJson(jblistStr, type);
					if (list != null && list.size() > 0)
					{
						currentjibinList.clear();
						currentjibinList.addAll(list);
						jibinContent.setText("");
						StringBuffer sb = new StringBuffer();

						for (Jibin jibin : list)
						{
							sb.append(jibin.getJibingmc()).append(",");
						}

					if(sb.toString()!=null&&sb.toString().endsWith(","))
					     jibinContent.setText(sb.toString().substring(0, sb.toString().lastIndexOf(",")));
					else
						 jibinContent.setText(sb.toString());
					
					}
					else
					{
						currentjibinList.clear();
						jibinContent.setText("点此选择");
					}
				}
				else
				{
					currentjibinList.clear();
					jibinContent.setText("点此选择");
				}
			}
			else if (requestCode == REQUEST_YAO)
			{
				String yaoStr = data.getStringExtra("YP");
				// The list is cleared before parsing, so a reply without a "YP" extra empties the
				// Yaopin selection.
				yaopinList.clear();
				adapter.notifyDataSetChanged();
				if (yaoStr != null && !yaoStr.equals(""))
				{
					ArrayList<ZhenduanjiluDetail.Yaopin> yaolist = JsonUtil.parseList(yaoStr, ZhenduanjiluDetail.Yaopin[].class);
					if (yaolist != null)
					{
						yaopinList.addAll(yaolist);
						adapter.notifyDataSetChanged();
					}
				}
			}
			else if (requestCode == REQUEST_JIANYANBAOGAO)
			{
				if (data != null)
				{
					guanlianjybg.clear();
					String jsonString = data.getStringExtra("jianyanbaogao");
					// "[]" counts as no reports and shows the empty tip view.
					if (jsonString != null && !jsonString.equals("")&&!jsonString.equals("[]"))
					{
						Type type = new TypeToken<ArrayList<ZhenduanjiluDetail.Jianyanbaogao>>()
						{
						}.getType();
						ArrayList<ZhenduanjiluDetail.Jianyanbaogao> bgList = new Gson().fromJson(jsonString, type);
						if (bgList != null)
						{
							guanlianjybg.addAll(bgList);
							jianyanbaogaoContent.removeAllViews();
							for (Jianyanbaogao jianyanbaogao : bgList)
							{
								RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.jianyanbaogao_item, null);
								TextView timeTv = (TextView) layout.findViewById(R.id.diagnosis_drug_report_time);
								TextView disTv = (TextView) layout.findViewById(R.id.diagnosis_drug_report_dis);
								ImageView image = (ImageView) layout.findViewById(R.id.diagnosis_drug_img);

								String url = "http://app.example:80/ris/files/path?uri=path".replaceAll("path", jianyanbaogao.getTupian());
								ImageLoader.getInstance().displayImage(url, image);

								if (jianyanbaogao.getShangchuansj() != null)
								{
									timeTv.setText(DateUtil.formatDateWithTag2(jianyanbaogao.getShangchuansj()));
								}
								// Unlike initWidgetContent, Fuchazs is formatted by
								// StringUtils.formatDouble with 2 decimals.
								disTv.setText("复查指数:" + StringUtils.formatDouble(jianyanbaogao.getFuchazs(),2));
								jianyanbaogaoContent.addView(layout);
							}
						}

					}
					else
					{
						jianyanbaogaoContent.removeAllViews();
						LinearLayout null_tip = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_null_tip, null);
						jianyanbaogaoContent.addView(null_tip);
					}
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Grid cells for yaopinList, plus one extra last cell holding the add-or-modify button.
	 */
	public class BtnListAdapter extends BaseAdapter
	{
		private Context mContext;
		private LayoutInflater mInflator;

		public BtnListAdapter(Context context)
		{
			mContext = context;
			mInflator = LayoutInflater.from(mContext);
		}

		class ViewHolder
		{
			Button btn;
		}

		@Override
		public int getCount()
		{
			// One more than the list size for the trailing button cell, so an empty list still
			// shows the button.
			return yaopinList.size() + 1;
		}

		@Override
		public Object getItem(int position)
		{
			// Cells are built straight from yaopinList in getView, so no item object is returned.
			return null;
		}

		@Override
		public long getItemId(int posistion)
		{
			return posistion;
		}

		@Override
		public View getView(final int position, View view, ViewGroup vg)
		{
			View view1;
			// The last position uses the plain button layout; every other position uses the green
			// layout showing a Yaopin name.
			if (position == yaopinList.size())
			{
				view1 = mInflator.inflate(R.layout.activity_diagnosisrecords_btn, null);
			}
			else
			{
				view1 = mInflator.inflate(R.layout.activity_diagnosisrecords_btn_green, null);
			}
			Button btn = (Button) view1.findViewById(R.id.diagnosisBtn);

			if (position == yaopinList.size())
			{
				btn.setText("添加或修改");
				btn.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						if (!ViewClickUtils.isFastClick())
						{
							Intent intent = new Intent(DiagnosisRecordsDetailActivity.this, AddDrugActivity.class);
							intent.putExtra("morChoose", true);
							intent.putExtra("yaoList", new Gson().toJson(yaopinList));
							// The current Yaopin list goes out as JSON with "morChoose" set; the
							// reply is handled under REQUEST_YAO.
							startActivityForResult(intent, REQUEST_YAO);
						}
					}
				});
			}
			else
			{
				ZhenduanjiluDetail.Yaopin yaopin = yaopinList.get(position);
				btn.setText(yaopin.getYaopinmc());
			}
			return view1;

		}
	}

	/**
	 * 显示dialog
	 */
	private void showDialog()
	{
		// Asks for confirmation; only the positive button starts ZhenduanDeleteTask, and the
		// negative one just closes the dialog.
		new AlertDialog.Builder(DiagnosisRecordsDetailActivity.this).setTitle("提示").setMessage("是否删除诊断详情?")
				.setPositiveButton("是", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						new ZhenduanDeleteTask().execute();
					}
				})
				.setNegativeButton("否", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				}).show();
	}

	/**
	 * Fetches the record for id off the main thread, then fills the form on the main thread.
	 */
	protected class ZhenduanDetailTask extends AsyncTask<Integer, Integer, Integer>
	{

		private RestData<ZhenduanjiluDetail> result = null;

		@Override
		protected void onPreExecute()
		{

		}

		@Override
		protected Integer doInBackground(Integer... params)
		{
			// -99 marks failure and 1 success, but onPostExecute checks result rather than this
			// value.
			int retVal = -99;
			try
			{
				result = BizXApp.getInstance().getZhenduanjiluDetail(id);
				if (result.isOk())
				{
					retVal = 1;
				}
			}
			catch (Exception e)
			{
				Log.e(TAG, e.getLocalizedMessage());
			}
			return retVal;
		}

		@Override
		protected void onPostExecute(Integer retVal)
		{

			if (!result.isOk())
			{
				UIUtil.handleCommonError(DiagnosisRecordsDetailActivity.this, result);

			}
			else
			{
				// Null data from a successful response leaves the form as it is.
				if (result.getData() != null)
				{

					mZhenduanjiluDetail = result.getData();
					if (mZhenduanjiluDetail != null)
					{
						initWidgetContent(mZhenduanjiluDetail);
					}
					else
					{
						UIUtil.handleCommonError(DiagnosisRecordsDetailActivity.this, result);
					}
				}
			}

		}
	}

	/**
	 * Deletes the record for id and closes the screen on success.
	 */
	protected class ZhenduanDeleteTask extends AsyncTask<Integer, Integer, Integer>
	{

		private RestData<String> result = null;

		@Override
		protected void onPreExecute()
		{

		}

		@Override
		protected Integer doInBackground(Integer... params)
		{
			int retVal = -99;
			try
			{
				result = BizXApp.getInstance().deleteZhenduanjilu(id);
				if (result.isOk())
				{
					retVal = 1;
				}
			}
			catch (Exception e)
			{
				Log.e(TAG, e.getLocalizedMessage());
			}
			return retVal;
		}

		@Override
		protected void onPostExecute(Integer retVal)
		{

			if (!result.isOk())
			{
				UIUtil.handleCommonError(DiagnosisRecordsDetailActivity.this, result);

			}
			else
			{
				finish();
			}

		}
	}

	/**
	 * Sends mZhenduanjiluDetail as a new or updated record and closes the screen on success; error
	 * handling is left to UIUtil.handleCommonError.
	 */
	protected class AddZhenduanDetailTask extends AsyncTask<Integer, Integer, Integer>
	{

		private RestData<ZhenduanjiluDetail> result = null;

		@Override
		protected void onPreExecute()
		{

		}

		@Override
		protected Integer doInBackground(Integer... params)
		{
			int retVal = -99;
			try
			{
				// ADD_DIAGNOSIS selects addZhenduanjilu; any other value selects
				// updateZhenduanjilu.
				if (params[0] == ADD_DIAGNOSIS)
				{
					result = BizXApp.getInstance().addZhenduanjilu(mZhenduanjiluDetail);
				}
				else
				{
					result = BizXApp.getInstance().updateZhenduanjilu(mZhenduanjiluDetail);
				}

				if (result.isOk())
				{
					retVal = 1;
				}
			}
			catch (Exception e)
			{
				Log.e(TAG, e.getLocalizedMessage());
			}
			return retVal;
		}

		@Override
		protected void onPostExecute(Integer retVal)
		{

			if (!result.isOk())
			{
				UIUtil.handleCommonError(DiagnosisRecordsDetailActivity.this, result);

			}
			else
			{
				finish();
			}

		}
	}

	/**
	 * A tap on a grid cell opens AddDrugActivity without a request code, so no reply reaches
	 * onActivityResult.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (!ViewClickUtils.isFastClick())
		{
			Intent intent = new Intent(this, AddDrugActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * On each touch-down, ScreenUtils decides from the focused view and the event whether to hide
	 * the keyboard; the event is always passed on afterwards.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			View v = getCurrentFocus();
			if (ScreenUtils.isShouldHideInput(v, ev))
			{
				InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				ScreenUtils.hideSoftInput(v.getWindowToken(), im);
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Numeric wheel adapter for the date dialog, using 24-point text in a sans-serif face.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter
	{
		public DateNumericAdapter(Context context, int minValue, int maxValue, int current)
		{
			super(context, minValue, maxValue);
			setTextSize(24);
		}

		@Override
		protected void configureTextView(TextView view)
		{
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public CharSequence getItemText(int index)
		{
			return super.getItemText(index);
		}
	}

}
