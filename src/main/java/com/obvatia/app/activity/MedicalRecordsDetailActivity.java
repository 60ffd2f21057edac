/*
 * Shows one medication record to view, edit or delete, or an empty form to add one, depending on
 * the "type" extra. In DETAIL mode the record comes from the "info" JSON extra; if that is missing
 * or unparseable, GetMedicalDetail fetches it by "medicalId". The drug is chosen in
 * AddDrugActivity and comes back through onActivityResult. The two date fields are filled from a
 * bottom wheel dialog, where setDate, updateDays and initValueByView share the wheels and the date
 * field. Save and delete run UpdateYongYaoJL, and a successful request closes the screen.
 */
package com.obvatia.app.activity;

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
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.obvatia.app.BizXApp;
import com.obvatia.app.R;
import com.obvatia.app.data.RestData;
import com.obvatia.app.data.YaoPinInfo;
import com.obvatia.app.data.YongYaoAdd;
import com.obvatia.app.data.YongYaoJL;
import com.obvatia.app.util.DateUtil;
import com.obvatia.app.util.JsonUtil;
import com.obvatia.app.util.ScreenUtils;
import com.obvatia.app.util.StringUtils;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.util.ViewClickUtils;
import com.obvatia.app.widget.view.BottomDialog;
import com.obvatia.app.widget.view.NumericWheelAdapter;
import com.obvatia.app.widget.view.OnWheelChangedListener;
import com.obvatia.app.widget.view.WheelView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** 用药记录 */
public class MedicalRecordsDetailActivity extends BaseSherlockActivity implements OnClickListener {
    private static String TAG = "MedicalRecordsDetailActivity";

    /**
     * Set once in onCreate from the "type" extra. Any value other than DETAIL or ADD skips both
     * button setups and is handled like an edit on save. id comes from "medicalId" and is used for
     * the detail fetch and as the fallback id for delete.
     */
    private String type = "", id; // DETAIL:详情操作, ADD:新增操作

    ImageView iv_back;

    @ViewInject(R.id.records_detail_btn)
    Button btn_detail; // 查看详情按钮
    @ViewInject(R.id.records_add_btn)
    Button btn_add; // 添加用药按钮
    @ViewInject(R.id.yyxq_delete)
    Button btn_del;
    @ViewInject(R.id.medical_records_detail_toggle)
    ToggleButton btn_toggle; // 用药单选按钮
    @ViewInject(R.id.medical_records_detail_timeStart)
    TextView tv_start_time;
    @ViewInject(R.id.medical_records_detail_timeEnd)
    TextView tv_end_time;

    /**
     * Action codes passed to UpdateYongYaoJL; its onPostExecute branches on the same value.
     */
    private static final int ADD = 1001, DEL = 1002, UPDATE = 1003;

    /**
     * _jl is the loaded record being shown or edited, taken from the intent or the server. _tmp is
     * built only on save in ADD mode and is read again after the request to decide on the reminder
     * dialog.
     */
    YongYaoJL _jl, _tmp;
    /**
     * Drug picked in AddDrugActivity; null until a pick returns, or until it is built from _jl
     * before the picker is reopened.
     */
    YaoPinInfo _info;

    /**
     * Request codes for AddDrugActivity: STEP1 comes from the add button with an empty selection,
     * STEP2 from the detail button carrying the current drug.
     */
    public static final int STEP1 = 0x1, STEP2 = 0x2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicalrecords_detail);
        ViewUtils.inject(this);

        // getExtras() must be non-null and hold "type"; a missing type makes the equals calls
        // below throw.
        type = getIntent().getExtras().getString("type");
        id = getIntent().getStringExtra("medicalId");

        // to support Actionbar with back button
        UIUtil.initActionBar(this, getSupportActionBar(), R.layout.actionbar_content, true, R.string.history_medical_records_detail);
        View view = getSupportActionBar().getCustomView();
        TextView rightTV = (TextView)view.findViewById(R.id.rightTextView);
        TextView title = (TextView)view.findViewById(R.id.title);
        rightTV.setVisibility(View.VISIBLE);
        rightTV.setTextSize(18);
        rightTV.setText("保存");
        rightTV.setOnClickListener(this);
        if (type.equals("DETAIL")) {
            btn_del.setVisibility(View.VISIBLE);
            btn_del.setOnClickListener(this);
            try {
                // A parse failure is swallowed and leaves _jl null, which sends the code to the
                // server fetch below.
                _jl = JsonUtil.parse(getIntent().getExtras().getString("info"), YongYaoJL.class);
            } catch (Exception ex) {}

            if (_jl != null) {
                // 处理用药详情界面的逻辑
                btn_detail.setText(_jl.getYaopinmc());
                tv_start_time.setText(DateUtil.formatDateWithTag2(_jl.getKaishirq()));
                tv_end_time.setText(DateUtil.formatDateWithTag2(_jl.getJiesurq()));
                // A shifouny of 0 means unchecked; any other value checks the toggle.
                if (_jl.getShifouny() == 0)
                    btn_toggle.setChecked(false);
                else
                    btn_toggle.setChecked(true);
            } else {
                new GetMedicalDetail().execute(id);
            }

            btn_detail.setVisibility(View.VISIBLE);
            btn_add.setVisibility(View.GONE);
            btn_detail.setOnClickListener(this);
        } else if (type.equals("ADD")) {
            title.setText("添加用药记录");
            // In add mode both dates start as today in the display format, so start equals end
            // until the user picks dates.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
            tv_start_time.setText(sdf.format(new Date()));
            tv_end_time.setText(sdf.format(new Date()));

            //处理新建用药记录界面的逻辑
            btn_del.setVisibility(View.INVISIBLE);
            btn_detail.setVisibility(View.GONE);
            btn_add.setVisibility(View.VISIBLE);
            btn_add.setOnClickListener(this);
        }
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("UMMedicateDetailPage");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UMMedicateDetailPage");
        MobclickAgent.onPause(this);
    }


    @Override
    public void onClick(View v) {
        // Returns early when ViewClickUtils reports a repeat click too soon after the last one, so
        // one tap cannot start two save or delete tasks.
        if (ViewClickUtils.isFastClick()){
            return;
        }
        switch (v.getId()) {
        case R.id.rightTextView:// 保存按钮
            MobclickAgent.onEvent(this, "UMMedicateDetailEventSave");
            if (type.equals("ADD")) {
                // A drug is required first; without one only a toast is shown and no request is
                // made.
                if (_info == null) {
                    Toast.makeText(this, "请先添加药物", Toast.LENGTH_SHORT).show();
                    break;
                }
                _tmp = new YongYaoJL();
                _tmp.setYaopinbm(_info.getYaopinbh());
                if (btn_toggle.isChecked())
                    _tmp.setShifouny(1);
                else
                    _tmp.setShifouny(0);

                _tmp.setYaopinmc(_info.getYaopinmc());
                _tmp.setYongyaojlid("");
                String start = tv_start_time.getText().toString();
                String end = tv_end_time.getText().toString();
                if(start.equals("")){
                    Toast.makeText(MedicalRecordsDetailActivity.this, "请选择服药开始日期", Toast.LENGTH_SHORT).show();
                    break;
                }
                if(end.equals("")){
                    Toast.makeText(MedicalRecordsDetailActivity.this, "请选择服药结束日期", Toast.LENGTH_SHORT).show();
                    break;
                }
                // A negative compare_date result is treated as start later than end, which blocks
                // the save.
                if(DateUtil.compare_date(start, end)<0){
                    Toast.makeText(MedicalRecordsDetailActivity.this, "开始时间不能晚于结束时间", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The display-format text is converted to the API date format before it goes into
                // the record.
                _tmp.setKaishirq(DateUtil.getDataAPIStr(start));
                _tmp.setJiesurq(DateUtil.getDataAPIStr(end));
                new UpdateYongYaoJL().execute(ADD);
            } else {
                String start = tv_start_time.getText().toString();
                String end = tv_end_time.getText().toString();
                // The edit path checks only the order of the dates, not whether they are empty.
                if(DateUtil.compare_date(start, end)<0){
                    Toast.makeText(MedicalRecordsDetailActivity.this, "开始时间不能晚于结束时间", Toast.LENGTH_SHORT).show();
                    break;
                }
                String mc = "";
                if (_info != null) {
                    mc = _info.getYaopinmc();
                }
                int ny = 0;
                if (btn_toggle.isChecked())
                    ny = 1;
                // An update is sent only when a record is loaded and its end date, start date,
                // toggle flag or drug name differs from the form. Otherwise the screen just
                // closes. mc stays empty when no new drug was picked.
                if (_jl != null
                    && (!_jl.getJiesurq().equals(end) || !_jl.getKaishirq().equals(start) || _jl.getShifouny() != ny || !_jl
                        .getYaopinmc().equals(mc))) {
                    _jl.setJiesurq(DateUtil.getDataAPIStr(end));
                    _jl.setKaishirq(DateUtil.getDataAPIStr(start));
                    _jl.setShifouny(ny);
                    // The drug name and code are replaced only when a drug was picked in this
                    // session; otherwise the record keeps its own.
                    if (_info != null) {
                        _jl.setYaopinmc(_info.getYaopinmc());
                        _jl.setYaopinbm(_info.getYaopinbh());
                    }
                    new UpdateYongYaoJL().execute(UPDATE);
                } else
                    finish();
            }
            break;
        case R.id.records_detail_btn:// 查看详情按钮
            MobclickAgent.onEvent(this, "UMMedicateDetailEventSelect");
            Intent intent = new Intent(MedicalRecordsDetailActivity.this, AddDrugActivity.class);
            // Builds a YaoPinInfo from the loaded record so the picker opens showing the current
            // drug even before any pick.
            if (_jl != null && _info == null) {
                _info = new YaoPinInfo();
                _info.setYaopinbh(_jl.getYaopinbm());
                _info.setYaopinmc(_jl.getYaopinmc());
            }
            intent.putExtra("yao", JsonUtil.format(_info));
            startActivityForResult(intent, STEP2);
            break;

        case R.id.records_add_btn:// 添加用药按钮
            MobclickAgent.onEvent(this, "UMMedicateDetailEventSelect");
            intent = new Intent(MedicalRecordsDetailActivity.this, AddDrugActivity.class);
            intent.putExtra("yao", "");
            startActivityForResult(intent, STEP1);
            break;
        case R.id.medical_records_detail_timeStart: // 第一个时间按钮
            setDate(this,tv_start_time);
            break;
        case R.id.medical_records_detail_timeEnd:// 第二个时间按钮
            setDate(this,tv_end_time);
            break;
        case R.id.yyxq_delete:// 删除
            MobclickAgent.onEvent(this, "UMMedicateDetailEventDelete");
            // The delete request runs only from the positive button; the negative button just
            // closes the dialog.
            new android.app.AlertDialog.Builder(this).setTitle("提示").setMessage("确定要删除该条用药记录?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    new UpdateYongYaoJL().execute(DEL);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // cancel
                }
            }).show();
            break;
        }
    }

    /**
     * Date-dialog state shared by setDate, updateDays and initValueByView. It is rebuilt each time
     * setDate opens the dialog.
     */
    private BottomDialog myDialog;
    private WheelView year;
    private WheelView month;
    private WheelView day;
    private String[] dateType;

    private DateNumericAdapter yearAdapter;
    private DateNumericAdapter monthAdapter;
    private DateNumericAdapter dayAdapter;

    /**
     * Wheel indexes, not calendar values: year index 0 is the current year minus beforeYears, and
     * month and day are zero-based.
     */
    private int mCurYear = 80;
    private int mCurMonth = 5;
    private int mCurDay = 14;

    /**
     * The year wheel spans from five years before the current year to ten years after it, 16
     * entries in all.
     */
    private int beforeYears = 5;
    private int afterYears = 10;

    /**
     * Last date built by updateDays in display format. Submit copies it into the target text view,
     * and it persists between dialog openings.
     */
    private String date;
    private Button btn_submit;
    private Button btn_cancel;

    /**
     * Opens the bottom date picker for one of the two date fields; on confirm the text view gets
     * the date last assembled by updateDays.
     */
    private void setDate(Context context,final TextView tv_time){
        final Calendar calendar = Calendar.getInstance();

        BottomDialog.Builder builder = new BottomDialog.Builder(context);
        View mMenuView = LayoutInflater.from(context).inflate(R.layout.control_select_birthday, null);
        builder.setContentView(mMenuView);
        // A new dialog and a new set of wheels are created on every call, replacing the previous
        // references.
        myDialog = builder.create();
        Window window = myDialog.getWindow();
        WindowManager.LayoutParams lp = myDialog.getWindow().getAttributes();
        // Width is set to the full screen; the gravity set below pins the dialog to the bottom
        // edge.
        lp.width = ScreenUtils.getScreenWidth(MedicalRecordsDetailActivity.this);
        myDialog.getWindow().setAttributes(lp);
        myDialog.getWindow().setWindowAnimations(R.style.AnimationPreview);
        myDialog.show();
        window.setGravity(Gravity.BOTTOM);

        year = (WheelView)mMenuView.findViewById(R.id.year);
        month = (WheelView)mMenuView.findViewById(R.id.month);
        day = (WheelView)mMenuView.findViewById(R.id.day);
        btn_submit = (Button)mMenuView.findViewById(R.id.submit);
        btn_cancel = (Button)mMenuView.findViewById(R.id.cancel);

        btn_cancel.setTextColor(getResources().getColor(R.color.black));
        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

        btn_submit.setTextColor(getResources().getColor(R.color.black));
        btn_submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // date is read at click time, so it reflects the latest wheel change or
                // initValueByView's final updateDays.
                tv_time.setText(date);
                myDialog.dismiss();
            }
        });

        // Any wheel change rebuilds the day range for the chosen month and reassembles date.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(year, month, day);
            }
        };

        int curYear = calendar.get(Calendar.YEAR);
        // Reuses the date left from an earlier opening as a starting position; initValueByView
        // later overrides it with the target field's text.
        if (date != null)
            date = DateUtil.getDataAPIStr2(date);
        if (date != null && date.contains("-")) {
            String[] str = date.split("-");
            mCurYear = beforeYears + (curYear - Integer.parseInt(str[0]));
            mCurMonth = Integer.parseInt(str[1]) - 1;
            mCurDay = Integer.parseInt(str[2]) - 1;
        }

        //根据实际情况进行修改,数据 月 日
        dateType = getResources().getStringArray(R.array.date);
        // 添加month
        monthAdapter = new DateNumericAdapter(this, 1, 12, 5);
        monthAdapter.setTextType(dateType[1]);
        month.setViewAdapter(monthAdapter);
        month.setCurrentItem(mCurMonth);
        month.addChangingListener(listener);

        // 添加year
        yearAdapter = new DateNumericAdapter(this, curYear-beforeYears, curYear+afterYears, 80);
        yearAdapter.setTextType(dateType[0]);
        year.setViewAdapter(yearAdapter);
        year.setCurrentItem(mCurYear);
        year.addChangingListener(listener);


        // 添加day
        updateDays(year, month, day);
        day.setCurrentItem(mCurDay);
        updateDays(year, month, day);
        day.addChangingListener(listener);
        // Runs after the date-based positioning above, so the wheels finally show the date already
        // in the target text view.
        initValueByView(tv_time);
    }


    /**
     * Updates day wheel. Sets max days according to selected month and year
     */
    private void updateDays(WheelView year, WheelView month, WheelView day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);// 先置为1日，否则今天是29至31日时换月会跨入下个月
        // Maps the wheel index back to a year: index 5 gives the current year, and index 0 gives
        // five years earlier.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - beforeYears + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        // For example, month index 1 in a leap year gives 29, and month index 3 gives 30.
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The day adapter is rebuilt on every change so the wheel only offers 1 to maxDays.
        dayAdapter = new DateNumericAdapter(this, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1);
        dayAdapter.setTextType(dateType[2]);
        day.setViewAdapter(dayAdapter);
        // Keeps the selected day valid: day index 30 (the 31st) with maxDays 29 becomes min(29,
        // 31) = 29, so index 28.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);

        String _month = ""+(month.getCurrentItem() + 1);
        String _day = ""+(day.getCurrentItem() + 1);

        // Month and day are zero-padded to two digits. For example, month index 2 and day index 6
        // give the current wheel year followed by "03" and "07", which formatDateWithTag2 then
        // turns into display form.
        date =  "" + calendar.get(Calendar.YEAR) + ( _month.length() < 2 ? "0" + _month : _month) + (_day.length() < 2 ? "0" + _day : _day);
        date = DateUtil.formatDateWithTag2(date);
    }

    /**
     * 按当前显示的日期设置滚轮的年月日
     * @param parent
     */
    private void initValueByView(View parent) {
        if (parent instanceof TextView) {
            String text = ((TextView)parent).getText().toString();

            if (StringUtils.isEmpty(text))
                text = DateUtil.getCurDateStr(this);

            // The text is converted to hyphenated API form and must split into at least year,
            // month and day.
            String[] str = DateUtil.getDataAPIStr2(text).split("-");
            Calendar calendar = Calendar.getInstance();
            int curYear = calendar.get(Calendar.YEAR);
            // Inverse of the year mapping in updateDays: a year two before the current one gives 5
            // - 2 = 3.
            mCurYear = beforeYears - (curYear - Integer.parseInt(str[0]));
            mCurMonth = Integer.parseInt(str[1]) - 1;
            mCurDay = Integer.parseInt(str[2]) - 1;

            year.setCurrentItem(mCurYear);
            month.setCurrentItem(mCurMonth);
            day.setCurrentItem(mCurDay);
            // Runs last so the day is clamped to the chosen month and date matches the wheels even
            // if the user confirms without scrolling.
            updateDays(year, month, day);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked; any returned data intent is processed.
        if (data != null) {
            switch (requestCode) {
            case STEP1:
                // 返回空字符串表示未选择药品
                String str = data.getStringExtra("YP");
                // On a real pick, the add button is swapped for the detail button labelled with
                // the drug name, so later taps go through STEP2.
                if (!str.equals("")) {
                    _info = JsonUtil.parse(str, YaoPinInfo.class);
                    btn_detail.setVisibility(View.VISIBLE);
                    btn_add.setVisibility(View.GONE);
                    btn_detail.setOnClickListener(this);
                    btn_detail.setText(_info.getYaopinmc());
                }
                break;
            // Handled exactly like STEP1.
            case STEP2:
                String str2 = data.getStringExtra("YP");
                if (!str2.equals("")) {
                    _info = JsonUtil.parse(str2, YaoPinInfo.class);
                    btn_detail.setVisibility(View.VISIBLE);
                    btn_add.setVisibility(View.GONE);
                    btn_detail.setOnClickListener(this);
                    btn_detail.setText(_info.getYaopinmc());
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set in the background task just before the add or update call, and read by showDialog for
     * the reminder intent.
     */
    private String yaoName;

    /**
     * Shown only after a successful add. Both answers close this screen; "yes" first opens the
     * reminder editor with the drug name and the start date in API form.
     */
    private void showDialog() {
        new android.app.AlertDialog.Builder(this).setTitle("提示").setMessage("是否添加用药提醒?")
            .setPositiveButton("是", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent intent = new Intent(MedicalRecordsDetailActivity.this, MineMyWarningOperationActivity.class);
                    intent.putExtra("type", MineMyWarningOperationActivity.TYPE_FUYAO);
                    intent.putExtra("name", yaoName);
                    intent.putExtra("time", DateUtil.getDataAPIStr2(tv_start_time.getText().toString()));
                    startActivity(intent);
                    finish();
                }
            }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // cancel
                    finish();
                }
            }).show();
    }

    /**
     * Runs the add, update or delete request off the UI thread behind a progress dialog.
     * onPostExecute decides by the stored result objects, not by the returned code.
     */
    class UpdateYongYaoJL extends AsyncTask<Integer, Void, Integer> {
        private int action;
        private RestData<YongYaoAdd> result = null;
        private RestData<Void> result2 = null;

        @Override
        protected Integer doInBackground(Integer... params) {
            int retVal = -99;
            // Stored so onPostExecute knows which field holds the response: result for ADD,
            // result2 for DEL and UPDATE.
            action = params[0];
            if (action == DEL) {
                // 记录尚未载入(按medicalId打开)时按打开时的id删除
                result2 = BizXApp.getInstance().deleteYongYaoJL(_jl != null ? _jl.getYongyaojlid() : id);
                if (result2.isOk()) {
                }
            } else if (action == ADD) {
                try {
                    yaoName = _tmp.getYaopinmc();
                    result = BizXApp.getInstance().addMedicalRecord(JsonUtil.format(_tmp));
                    if (result.isOk()) {
                        retVal = 1;
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
                return retVal;
            } else if (action == UPDATE) {
                try {
                    yaoName = _jl.getYaopinmc();
                    result2 = BizXApp.getInstance().updateMedicalRecord(_jl.getYongyaojlid(), JsonUtil.format(_jl));
                    if (result2.isOk()) {
                        retVal = 1;
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
                return retVal;
            }

            return -1;
        }

        @Override
        protected void onPreExecute() {
            UIUtil.showProgressDialog(MedicalRecordsDetailActivity.this, "");
        }

        @Override
        protected void onPostExecute(Integer ret) {
            UIUtil.dismissProgressDialog();
            // Today in yyyy-MM-dd form, for comparison with the saved end date.
            String current = DateUtil.getCurDateStr("yyyy-MM-dd");
            if (action == DEL) {
                if (!result2.isOk()) {
                    UIUtil.handleCommonError(MedicalRecordsDetailActivity.this, result2);
                } else {
                    MedicalRecordsDetailActivity.this.finish();
                }
            } else if (action == UPDATE) {
                if (!result2.isOk()) {
                    UIUtil.handleCommonError(MedicalRecordsDetailActivity.this, result2);
                } else {
                    MedicalRecordsDetailActivity.this.finish();
                }
            } else if (action == ADD) {
                if (!result.isOk()) {
                    UIUtil.handleCommonError(MedicalRecordsDetailActivity.this, result);
                } else {
                    // Using the same sign convention as the save check, a negative result means
                    // the end date lies after today. So the reminder is offered only for a course
                    // still running; otherwise the screen closes.
                    if (DateUtil.compare_date(DateUtil.formatDateWithTag(_tmp.getJiesurq()), current) < 0) {
                        showDialog();
                    } else {
                        MedicalRecordsDetailActivity.this.finish();
                    }
                }

            }
        }
    }

    /**
     * 时间选择器适配器
     */
    private class DateNumericAdapter extends NumericWheelAdapter {

        /**
         * Every wheel built with this adapter uses text size 24.
         */
        public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            setTextSize(24);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            // Items are drawn in the sans-serif typeface after the base styling is applied.
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public CharSequence getItemText(int index) {
            return super.getItemText(index);
        }
    }

    /**
     * Fetches the record by id when the intent carried no parsable record, then fills the same
     * views that onCreate fills from "info".
     */
    class GetMedicalDetail extends AsyncTask<String, Void, Integer> {

        private RestData<YongYaoJL> result = null;

        @Override
        protected Integer doInBackground(String... params) {
            int retVal = -99;
            try {
                result = BizXApp.getInstance().getMedicalRecordDetail(params[0]);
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
                UIUtil.handleCommonError(MedicalRecordsDetailActivity.this, result);
            } else {
                // A successful response with no data leaves the screen unchanged and _jl null.
                if (result.getData() != null) {
                    _jl = result.getData();
                    btn_detail.setText(_jl.getYaopinmc());
                    tv_start_time.setText(DateUtil.formatDateWithTag2(_jl.getKaishirq()));
                    tv_end_time.setText(DateUtil.formatDateWithTag2(_jl.getJiesurq()));
                    if (_jl.getShifouny() == 0)
                        btn_toggle.setChecked(false);
                    else
                        btn_toggle.setChecked(true);
                }
            }
        }
    }

}
