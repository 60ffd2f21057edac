/*
 * Shows a paged, month-filtered timeline of history entries and sends a tapped entry to the screen
 * for its type. Every load goes through refreshData, which starts a ShijianzhouTask with a page
 * number and an action. The task fetches that page for queryDate in the background. Its
 * onPostExecute then either replaces shijianzhouList (pull-down, search submit, resume) or appends
 * to it (pull-up), and TimelineListAdapter redraws from that shared list. The search icon opens a
 * bottom dialog of year and month wheels: changes are staged in tempDate and reach queryDate only
 * on submit.
 */
package com.obvatia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvatia.app.BizXApp;
import com.obvatia.app.R;
import com.obvatia.app.data.InspectionReport;
import com.obvatia.app.data.JanYanbgDetail;
import com.obvatia.app.data.RestData;
import com.obvatia.app.data.ShiJianZhou;
import com.obvatia.app.util.JsonUtil;
import com.obvatia.app.util.ScreenUtils;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.util.ViewClickUtils;
import com.obvatia.app.widget.PullToRefreshListView;
import com.obvatia.app.widget.Refreshable;
import com.obvatia.app.widget.view.BottomDialog;
import com.obvatia.app.widget.view.NumericWheelAdapter;
import com.obvatia.app.widget.view.OnWheelChangedListener;
import com.obvatia.app.widget.view.WheelView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 历史记录的时间轴
 * 
 */
public class TimeLineAcitivity extends BaseSherlockActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, Refreshable {

    /**
     * Log tag used by the dialog setup and by both background tasks.
     */
    private String TAG = "TimeLineAcitivity";

    /** 下拉刷新时使用 */
    public static final int ACTION_PULL_DOWN_TO_REFRESH = 1;
    /** 上拉加载时使用 */
    public static final int ACTION_PULL_UP_TO_REFRESH = 2;

    @ViewInject(R.id.timelineList)
    PullToRefreshListView lv_data;

    @ViewInject(R.id.timeline_tip)
    TextView tv_tip;

    /** 当前页码 */
    private int pageIndex = 1;

    /**
     * Rows shown by the adapter. A first-page load clears and refills it, a pull-up extends it,
     * and it is changed only in onPostExecute, on the main thread.
     */
    private ArrayList<ShiJianZhou> shijianzhouList = new ArrayList<ShiJianZhou>();

    /** 适配器 */
    TimelineListAdapter adapter;

    private ImageView rightIv;

    // 底部弹出菜单
    private BottomDialog myDialog;
    private Button btn_submit, btn_cancel;
    private WheelView year;
    private WheelView month;

    /**
     * Wheel adapters for the date dialog; both are created again each time the dialog opens.
     */
    private DateNumericAdapter yearAdapter;

    private DateNumericAdapter monthAdapter;
    private String[] dateType;

    /**
     * Month picked on the wheels but not yet applied, in yyyy-MM-01 form. It becomes queryDate
     * only when submit is pressed, so cancel discards it.
     */
    private String tempDate;
    /**
     * Month the list is filtered by, in yyyy-MM-01 form. It starts at the first of the current
     * month and is sent with the dashes removed, e.g. 2020-03-01 is sent as 20200301.
     */
    private String queryDate;

    /**
     * Set from the tapped row just before GetData runs, because GetData reads it in the
     * background.
     */
    private String currentYWId; // 当前记录的业务Id

    /**
     * Indexed by entry type minus one, so types 1 to 5 map to these five entries in order. Types 1
     * and 5 share the same drawable.
     */
    private int[] icons = { R.drawable.timeline_zd, R.drawable.timeline_jc, R.drawable.timeline_sj,
            R.drawable.timeline_yy, R.drawable.timeline_zd };

    // 时间轴条目的显示格式
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy\nMM-dd");

    // 时间轴条目日期的原始格式
    private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtil.initActionBar(this, getSupportActionBar(), R.layout.actionbar_content, true, R.string.history);
        // The custom action bar view holds the search icon that is wired up below.
        View rootView = getSupportActionBar().getCustomView();

        setContentView(R.layout.activity_history_timeline);
        // Fills the @ViewInject fields lv_data and tv_tip. They are null until this runs, so it
        // must come before lv_data is used.
        ViewUtils.inject(this);

        rightIv = (ImageView) rootView.findViewById(R.id.rightImageView);
        rightIv.setVisibility(View.VISIBLE);
        rightIv.setImageResource(R.drawable.nav_search);
        rightIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setDate(TimeLineAcitivity.this);

            }
        });

        // The first of the current month is the default filter. No data is loaded here: onResume
        // runs after onCreate and triggers the first load.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-01");
        queryDate = s.format(cal.getTime());

        adapter = new TimelineListAdapter(TimeLineAcitivity.this);
        lv_data.setAdapter(adapter);

        // 设置下拉刷新加载模式
        lv_data.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置监听器，监听下拉刷新！
        lv_data.setOnRefreshListener(this);

    }

    /**
     * A new task is created for each call because an AsyncTask instance can run only once. The two
     * ints arrive as params[0] and params[1] in doInBackground.
     */
    private void refreshData(int pageIndex, int action) {
        new ShijianzhouTask().execute(pageIndex, action);
    }

    /**
     * 下拉刷新数据
     * */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> arg0) {
        // Pull-down always restarts from the first page, and the task treats that action as a
        // replace rather than an append.
        pageIndex = 1;
        refreshData(pageIndex, ACTION_PULL_DOWN_TO_REFRESH);
    }

    /**
     * 上拉加载更多数据
     * */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> arg0) {
        // Advanced before the fetch so the task asks for the next page. The task may step it back.
        pageIndex++;
        refreshData(pageIndex, ACTION_PULL_UP_TO_REFRESH);
    }

    /**
     * 筛选时间
     * 
     * @param context
     * */
    private void setDate(final Context context) {

        // Set from queryDate below, so the wheels open at the month currently shown.
        final Calendar calendar = Calendar.getInstance();
        BottomDialog.Builder builder = new BottomDialog.Builder(context);
        // 获取布局
        View mMenuView = LayoutInflater.from(context).inflate(R.layout.control_select_birthday, null);
        builder.setContentView(mMenuView);
        myDialog = builder.create();
        Window window = myDialog.getWindow();
        // 设置窗口体宽度
        WindowManager.LayoutParams lp = myDialog.getWindow().getAttributes();
        // The full screen width is set before show, so the dialog spans the bottom edge.
        lp.width = ScreenUtils.getScreenWidth(this);// 全屏
        myDialog.getWindow().setAttributes(lp);
        // 设置动画
        myDialog.getWindow().setWindowAnimations(R.style.AnimationPreview);
        myDialog.show();
        // Anchors the dialog to the bottom of the screen.
        window.setGravity(Gravity.BOTTOM);

        year = (WheelView) mMenuView.findViewById(R.id.year);
        month = (WheelView) mMenuView.findViewById(R.id.month);
        WheelView day = (WheelView) mMenuView.findViewById(R.id.day);
        // Only year and month are picked, so the day wheel of this layout is hidden.
        day.setVisibility(View.GONE);

        btn_submit = (Button) mMenuView.findViewById(R.id.submit);
        btn_cancel = (Button) mMenuView.findViewById(R.id.cancel);
        btn_cancel.setTextColor(getResources().getColor(R.color.black));

        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

        btn_submit.setTextColor(getResources().getColor(R.color.black));
        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(TimeLineAcitivity.this, "UMTimelineEventSearch");
                // Applies the staged month and reloads from page one, which replaces the whole
                // list.
                queryDate = tempDate;
                pageIndex = 1;
                refreshData(pageIndex, ACTION_PULL_DOWN_TO_REFRESH);

                myDialog.dismiss();
            }
        });

        // 年或月改变时
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // A change on either wheel recomputes tempDate from both wheel positions, so the
                // staged month always matches the pair shown.
                updateDays(year, month);
            }
        };

        try {
            // 设置年月选择的最大值和最小值
            // set current time
            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-01");
            calendar.setTime(s.parse(queryDate));
            // Because tempDate starts at queryDate, submitting without turning a wheel reloads the
            // same month.
            tempDate = queryDate;

            dateType = getResources().getStringArray(R.array.date);

            // month
            monthAdapter = new DateNumericAdapter(TimeLineAcitivity.this, 1, 12, calendar.get(Calendar.MONTH) + 1);
            // dateType[1] and dateType[0] are passed as the text type of the month and year
            // wheels.
            monthAdapter.setTextType(dateType[1]);
            month.setViewAdapter(monthAdapter);
            // Calendar.MONTH is zero-based and the wheel's first item shows 1, so the item index
            // equals MONTH. For March, MONTH is 2, item 2 is selected, and it shows 3.
            month.setCurrentItem(calendar.get(Calendar.MONTH));
            // Listeners are added only after the initial positions are set, so opening the dialog
            // does not rewrite tempDate by itself.
            month.addChangingListener(listener);

            // year
            yearAdapter = new DateNumericAdapter(TimeLineAcitivity.this, 1985, 2045, calendar.get(Calendar.YEAR));
            yearAdapter.setTextType(dateType[0]);
            year.setViewAdapter(yearAdapter);
            // The year wheel covers 1985 to 2045, so the item index is year minus 1985; for
            // example, 2020 is item 35.
            year.setCurrentItem(calendar.get(Calendar.YEAR) - 1985);
            year.addChangingListener(listener);

        } catch (Exception e) {
            // Any failure in this block is only logged, and the dialog stays open.
            Log.d(TAG, e.getLocalizedMessage(), e);
        }
    }

    private void updateDays(WheelView year, WheelView month) {

        Calendar calendar = Calendar.getInstance();
        // Reverses the mappings from setDate: the year is the item plus 1985, the month item is
        // passed as the zero-based Calendar month, and the day is fixed at 1. Items 35 and 2 give
        // 2020-03-01.
        calendar.set(year.getCurrentItem() + 1985, month.getCurrentItem(), 1, 0, 0, 0);
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-01");
        tempDate = s.format(calendar.getTime());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("UMTimelinePage");
        MobclickAgent.onResume(this);
        // Reloads the first page every time the screen comes to the foreground, including the
        // first start and the return from a screen opened here.
        onRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UMTimelinePage");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRefresh() {
        // Same as a pull-down; onResume uses it for its reload.
        pageIndex = 1;
        refreshData(pageIndex, ACTION_PULL_DOWN_TO_REFRESH);
    }

    /**
     * Declared by Refreshable; this screen has no count to update.
     */
    @Override
    public void onRefreshCount() {
    }

    /**
     * Loads the report for currentYWId, then opens the report screen that matches its
     * getShibiebz() value.
     */
    class GetData extends AsyncTask<Integer, Void, Integer> {

        private RestData<JanYanbgDetail> result = null;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Integer... params) {

            // Returns -99 when the call throws or the result is not OK, and 1 on success.
            // onPostExecute decides from result itself, not from this value.
            int retVal = -99;
            try {
                result = BizXApp.getInstance().getReportsDetail(currentYWId);

                if (result.isOk()) {
                    retVal = 1;
                }

            } catch (Exception e) {
                Log.e(TAG, "" + e.getMessage());
            }
            return retVal;
        }

        @Override
        protected void onPostExecute(Integer ret) {

            if (!result.isOk()) {
                UIUtil.handleCommonError(TimeLineAcitivity.this, result);

            } else {

                if (result.getData() != null) {

                    JanYanbgDetail detail = result.getData();
                    // Copies the detail fields the report screens use into an InspectionReport.
                    // The report is passed to them as JSON under the key report.
                    InspectionReport janYanBao = new InspectionReport();
                    janYanBao.setJianyanbgid(detail.getJianyanbgid());
                    janYanBao.setFuchazs(detail.getFuchazs());
                    janYanBao.setShangchuansj(detail.getShangchuansj());
                    janYanBao.setShibiebz(detail.getShibiebz());
                    janYanBao.setTupian(detail.getTupian());

                    // getShibiebz() values 1 and 3 open the photo screen. Any other value opens
                    // the detail screen, which is started for a result with request code 3.
                    if (detail.getShibiebz() == 1 || detail.getShibiebz() == 3) {
                        Intent intent = new Intent(TimeLineAcitivity.this, InspectionReportPhotoActivity.class);
                        intent.putExtra("report", JsonUtil.format(janYanBao));
                        startActivity(intent);

                    } else {
                        Intent intent = new Intent(TimeLineAcitivity.this, InspectionReportDetailActivity.class);
                        intent.putExtra("report", JsonUtil.format(janYanBao));
                        startActivityForResult(intent, 3);
                    }

                }
            }
        }
    }

    /**
     * Draws each row from shijianzhouList by position. getItem returns null, so rows are read only
     * from the list directly.
     */
    public class TimelineListAdapter extends BaseAdapter {
        private LayoutInflater mInflator;
        private Context mContext;

        public TimelineListAdapter(Context context) {
            mContext = context;
            mInflator = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // Tracks the shared list, so the task calls notifyDataSetChanged after each change to
            // it.
            return shijianzhouList.size();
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
        public View getView(int position, View view, ViewGroup vg) {

            final ShiJianZhou shijianzhou = shijianzhouList.get(position);

            ViewHolder viewHolder;
            // Rows are recycled: a new row is inflated only when none is passed in, and its child
            // views are kept in a ViewHolder stored as the tag.
            if (view == null) {
                view = mInflator.inflate(R.layout.activity_history_timeline_item, null);
                viewHolder = new ViewHolder();
                viewHolder.time = (TextView) view.findViewById(R.id.timeLine_time); // 日期
                viewHolder.icon = (ImageView) view.findViewById(R.id.timeLine_icon);
                viewHolder.left_top_green = view.findViewById(R.id.timeLine_left_top_green);
                viewHolder.left_top_yellow = view.findViewById(R.id.timeLine_left_top_yellow);
                viewHolder.left_top_blue = view.findViewById(R.id.timeLine_left_top_blue);
                viewHolder.left_top_purple = view.findViewById(R.id.timeLine_left_top_purple);
                viewHolder.text = (TextView) view.findViewById(R.id.timeLine_left_text);

                view.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            try {
                // Turns the raw yyyyMMdd date into two lines; for example, 20200315 becomes 2020
                // above 03-15. On a parse failure the text is not set.
                viewHolder.time.setText(sdf.format(sdf1.parse(shijianzhou.getShijian())));
            } catch (ParseException e) {

            }
            // The type, from 1 to 5, selects the icon, the corner marker and the target screen. It
            // must be in that range because it indexes icons at lx - 1.
            final int lx = shijianzhou.getBingshilx(); // 类型

            viewHolder.icon.setImageResource(icons[lx - 1]);
            viewHolder.text.setText(shijianzhou.getMiaoshu());

            // Exactly one of the four corner markers is shown: green for types 1 and 5, blue for
            // 2, yellow for 3 and purple for 4. Every branch sets all four, because a recycled row
            // may still show another type's marker.
            if (lx == 1) {
                viewHolder.left_top_blue.setVisibility(View.GONE);
                viewHolder.left_top_purple.setVisibility(View.GONE);
                viewHolder.left_top_yellow.setVisibility(View.GONE);
                viewHolder.left_top_green.setVisibility(View.VISIBLE);
            } else if (lx == 2) {
                viewHolder.left_top_blue.setVisibility(View.VISIBLE);
                viewHolder.left_top_purple.setVisibility(View.GONE);
                viewHolder.left_top_yellow.setVisibility(View.GONE);
                viewHolder.left_top_green.setVisibility(View.GONE);
            } else if (lx == 3) {
                viewHolder.left_top_blue.setVisibility(View.GONE);
                viewHolder.left_top_purple.setVisibility(View.GONE);
                viewHolder.left_top_yellow.setVisibility(View.VISIBLE);
                viewHolder.left_top_green.setVisibility(View.GONE);
            } else if (lx == 4) {
                viewHolder.left_top_blue.setVisibility(View.GONE);
                viewHolder.left_top_purple.setVisibility(View.VISIBLE);
                viewHolder.left_top_yellow.setVisibility(View.GONE);
                viewHolder.left_top_green.setVisibility(View.GONE);
            } else if (lx == 5) {
                viewHolder.left_top_blue.setVisibility(View.GONE);
                viewHolder.left_top_purple.setVisibility(View.GONE);
                viewHolder.left_top_yellow.setVisibility(View.GONE);
                viewHolder.left_top_green.setVisibility(View.VISIBLE);
            }

            // 设置点击事件
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The listener is replaced on every getView, so a recycled row opens its
                    // current entry. A tap is acted on only when ViewClickUtils.isFastClick()
                    // returns false.
                    if (!ViewClickUtils.isFastClick()) {
                        Intent intent = null;
                        switch (lx) {
                            case 1: // 肝功能
                                MobclickAgent.onEvent(TimeLineAcitivity.this, "UMTimelineEventLiverish");
                                intent = new Intent(TimeLineAcitivity.this, HepaticTypeActivity.class);
                                break;
                            case 2: // 检验报告
                                MobclickAgent.onEvent(TimeLineAcitivity.this, "UMTimelineEventTest");
                                intent = new Intent(TimeLineAcitivity.this, InspectionReportDetailActivity.class);
                                break;
                            case 3: // 病历资识
                                MobclickAgent.onEvent(TimeLineAcitivity.this, "UMTimelineEventDisease");
                                
                                intent = new Intent(TimeLineAcitivity.this, AddBqzsActivity.class);
                                // Cases 3 to 5 pass the entry's getShijianzywbh() as the record
                                // id, under each target screen's own extra key.
                                intent.putExtra("bqzsId", shijianzhou.getShijianzywbh());
                                intent.putExtra("bqzs", "request");
                                break;
                            case 4: // 就诊记录数据
                                MobclickAgent.onEvent(TimeLineAcitivity.this, "UMTimelineEventMedicate");
                                
                                intent = new Intent(TimeLineAcitivity.this, MedicalRecordsDetailActivity.class);
                                intent.putExtra("type", "DETAIL");
                                intent.putExtra("medicalId", shijianzhou.getShijianzywbh());
                                break;
                            case 5: // 诊断记录
                                MobclickAgent.onEvent(TimeLineAcitivity.this, "UMTimelineEventDiagnose");

                                intent = new Intent(TimeLineAcitivity.this, DiagnosisRecordsDetailActivity.class);
                                intent.putExtra("zhenduanjlid", shijianzhou.getShijianzywbh());
                                break;

                            default:
                                break;
                        }

                        if (intent != null) {
                            // For type 2 the intent is not started; it only makes the null check
                            // pass. The report is fetched through GetData, which then picks the
                            // screen.
                            if (lx != 2) {
                                startActivity(intent);

                            } else {
                                // Stored in a field because GetData reads it in doInBackground.
                                currentYWId = shijianzhou.getShijianzywbh();
                                new GetData().execute();
                            }
                        }

                    }
                }

            });

            return view;
        }

        class ViewHolder {
            TextView time;
            ImageView icon;
            View left_top_green;
            View left_top_yellow;
            View left_top_blue;
            View left_top_purple;
            TextView text;
        }

    }

    /**
     * Numeric wheel adapter over minValue to maxValue, with text size 24 and a sans-serif
     * typeface.
     */
    private class DateNumericAdapter extends NumericWheelAdapter {
        /**
         * Constructor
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

    /**
     * 获取时间轴
     * */
    protected class ShijianzhouTask extends AsyncTask<Integer, Integer, Integer> {

        /**
         * Holds the server answer between doInBackground and onPostExecute. action is recorded in
         * the background too, so onPostExecute knows whether to replace or append.
         */
        private RestData<ArrayList<ShiJianZhou>> result = null;
        private int action;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Integer... params) {

            int retVal = -99;
            try {
                // This local pageIndex shadows the activity field; the field itself is only
                // stepped back in onPostExecute.
                int pageIndex = params[0];
                action = params[1];

                // Dashes are stripped, so the server receives yyyyMM01.
                result = BizXApp.getInstance().getShiJianZhouList(pageIndex, queryDate.replace("-", ""));

                if (result.isOk()) {
                    retVal = 1;
                }

            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            return retVal;
        }

        @Override
        protected void onPostExecute(Integer retVal) {

            // 上拉没有取到新的一页时页码退回，下次上拉再取这一页
            if (action == ACTION_PULL_UP_TO_REFRESH && (!result.isOk() || result.getData() == null || result.getData().isEmpty())) {
                pageIndex--;
            }
            if (!result.isOk()) {
                UIUtil.handleCommonError(TimeLineAcitivity.this, result);
                // The refresh indicator is stopped on both paths, so the pull gesture can be used
                // again.
                lv_data.onRefreshComplete();
            } else {

                if (result.getData() != null) {
                    // A first-page load replaces the list and a pull-up appends the page. Null
                    // data leaves the list unchanged.
                    if (action == ACTION_PULL_DOWN_TO_REFRESH) {
                        shijianzhouList.clear();
                        shijianzhouList.addAll(result.getData());

                    } else {
                        shijianzhouList.addAll(result.getData());
                    }
                }

                // The empty tip is shown only when the list is empty after the update, so an empty
                // pull-up page keeps the earlier rows and no tip.
                if (shijianzhouList.size() == 0) {
                    tv_tip.setVisibility(View.VISIBLE);
                } else {
                    tv_tip.setVisibility(View.GONE);
                }

                adapter.notifyDataSetChanged();

                lv_data.onRefreshComplete();
            }

        }
    }
}
