/*
 * Edits a single reminder of one of two kinds, a review reminder (Fuchatx: description, date,
 * time) or a medication reminder (Fuyaotx: drug, start date, duration in days, three on/off time
 * slots), and saves or deletes it on the server through BizXApp. onCreate reads the reminder as
 * JSON from the launching Intent, fills the form and decides which panel is visible from the
 * "type" extra. Picker dialogs write their choices straight into the TextViews, and the save
 * methods later read those TextViews back, strip display separators and copy the values into the
 * shared fuchatx or fuyaotx object. An AsyncTask sends that object, and on success updates or
 * cancels the matching local alarm through AlarmProviderFactory before finishing the activity.
 */
package com.obvatia.app.activity;

import android.annotation.SuppressLint;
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.obvatia.app.BizXApp;
import com.obvatia.app.R;
import com.obvatia.app.alarm.AlarmProvider;
import com.obvatia.app.alarm.AlarmProviderFactory;
import com.obvatia.app.data.Fuchatx;
import com.obvatia.app.data.Fuyaotx;
import com.obvatia.app.data.RestData;
import com.obvatia.app.data.YaoPinInfo;
import com.obvatia.app.util.DateFormatUtil;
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Activity that adds or edits review and medication reminders; it is its own click listener for
 * the form fields, tabs and delete buttons, dispatching on view id in onClick.
 */
@SuppressLint("SimpleDateFormat")
public class MineMyWarningOperationActivity extends BaseSherlockActivity implements View.OnClickListener {
    private static final String TAG = MineMyWarningOperationActivity.class.getSimpleName();
    /**
     * Values of the "type" Intent extra; any value other than TYPE_FUCHA or TYPE_FUYAO is handled
     * like TYPE_BOTH by the final else branch in onCreate.
     */
    public final static int TYPE_BOTH = 0; // 新增，全部显示
    public final static int TYPE_FUCHA = 1; // 点击复查,仅显示复查
    public final static int TYPE_FUYAO = 2; // 点击复药，仅显示复药
    @ViewInject(R.id.mine_mywarning_fctx_btn)
    private Button BT_fctx;
    @ViewInject(R.id.mine_mywarning_fctx_line)
    private View V_fctx;
    @ViewInject(R.id.mine_mywarning_fytx_btn)
    private Button BT_fytx;
    @ViewInject(R.id.mine_mywarning_fytx_line)
    private View V_fytx;
    @ViewInject(R.id.mine_mywarning_operation_fctx_layout)
    private LinearLayout LL_fctxLayout;
    @ViewInject(R.id.mine_mywarning_operation_fytx_layout)
    private LinearLayout LL_fytxLayout;
    @ViewInject(R.id.mine_mywarning_fctx_tixingrq)
    private TextView TV_tixingrq;
    @ViewInject(R.id.mine_mywarning_fctx_tixingsj)
    private TextView TV_tixingsj;
    @ViewInject(R.id.mine_mywarning_fytx_yaopinmc)
    private TextView TV_fytx_yaopinmc;
    @ViewInject(R.id.mine_mywarning_fytx_kaishirq)
    private TextView TV_fytx_kaishirq;
    @ViewInject(R.id.mine_mywarning_fytx_chixusj)
    private TextView TV_fytx_chixusj;
    @ViewInject(R.id.mine_mywarning_fytx_tixingsj1)
    private TextView TV_fytx_tixingsj1;
    @ViewInject(R.id.mine_mywarning_fytx_tixingsj2)
    private TextView TV_fytx_tixingsj2;
    @ViewInject(R.id.mine_mywarning_fytx_tixingsj3)
    private TextView TV_fytx_tixingsj3;
    @ViewInject(R.id.mine_mywarning_fctx_miaoshu)
    private EditText ET_miaoshu;
    @ViewInject(R.id.mine_mywarning_fytx_kaiguan1)
    private ToggleButton BT_fytx_kaiguan1;
    @ViewInject(R.id.mine_mywarning_fytx_kaiguan2)
    private ToggleButton BT_fytx_kaiguan2;
    @ViewInject(R.id.mine_mywarning_fytx_kaiguan3)
    private ToggleButton BT_fytx_kaiguan3;
    @ViewInject(R.id.mine_mywarning_fytx_yaopinbh)
    private EditText ET_fytx_yaopinbh;
    @ViewInject(R.id.mine_mywarning_fctx_del_btn)
    private Button BT_fctx_del;
    @ViewInject(R.id.mine_mywarning_fytx_del_btn)
    private Button BT_fytx_del;
    @ViewInject(R.id.warn_ll)
    private LinearLayout ll_top;
    @ViewInject(R.id.warn_ll2)
    private LinearLayout ll_top2;

    /**
     * These fields are volatile because the Modify tasks assign fuchatx and fuyaotx from
     * doInBackground on a worker thread, while onPostExecute and the click handlers read them on
     * the UI thread.
     */
    private volatile int type;
    private volatile Fuchatx fuchatx;
    private volatile String fuchatxid;
    private volatile Fuyaotx fuyaotx;
    private volatile String fuyaotxid;
    /**
     * Duration in days chosen on the wheel; it starts at 1 to match the wheel's lowest value and
     * is overwritten from the loaded reminder in onCreate.
     */
    private volatile int selectChixusj = 1;

    /**
     * Builds the screen from Intent extras: ids decide the title and which delete buttons appear,
     * JSON payloads fill the form, and "type" picks the visible panel.
     */
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        type = intent.getIntExtra("type", TYPE_BOTH);
        fuchatxid = intent.getStringExtra("fuchatxid");
        String fuchatxJson = intent.getStringExtra("fuchatx");
        fuyaotxid = intent.getStringExtra("fuyaotxid");
        String fuyaotxJson = intent.getStringExtra("fuyaotx");

        // The review id is checked first, so an Intent carrying both ids gets the review title.
        int titleId = R.string.add_warning;
        if (!StringUtils.isEmpty(fuchatxid))
            titleId = R.string.fucha_warning;
        else if (!StringUtils.isEmpty(fuyaotxid))
            titleId = R.string.fuyao_warning;

        UIUtil.initActionBar(this, getSupportActionBar(), R.layout.actionbar_content, true, titleId);

        // ViewUtils.inject runs after setContentView because the @ViewInject fields are looked up
        // in the inflated layout; touching them earlier would give nulls.
        setContentView(R.layout.activity_mine_mywarning_operation);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ViewUtils.inject(this);

        TextView TV_rightTextView = (TextView) getSupportActionBar().getCustomView().findViewById(
                R.id.rightTextView);
        TV_rightTextView.setVisibility(View.VISIBLE);
        TV_rightTextView.setText("保存");
        // The action bar save action has no idea of the type; it saves whichever panel is visible
        // at click time, so switching tabs in TYPE_BOTH mode changes what gets saved.
        TV_rightTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The save only runs when ViewClickUtils.isFastClick returns false, so quick
                // repeated taps do not start several save tasks.
                if (!ViewClickUtils.isFastClick()) {
                    MobclickAgent.onEvent(MineMyWarningOperationActivity.this, "UMMineTipsDetailEventSave");
                    if (LL_fctxLayout.getVisibility() == View.VISIBLE)
                        saveFctixing(fuchatxid);
                    else
                        saveFytixing(fuyaotxid);
                }
            }
        });

        BT_fctx.setOnClickListener(this);
        BT_fytx.setOnClickListener(this);
        TV_tixingrq.setOnClickListener(this);
        TV_tixingsj.setOnClickListener(this);
        TV_fytx_yaopinmc.setOnClickListener(this);
        TV_fytx_kaishirq.setOnClickListener(this);
        TV_fytx_chixusj.setOnClickListener(this);
        TV_fytx_tixingsj1.setOnClickListener(this);
        TV_fytx_tixingsj2.setOnClickListener(this);
        TV_fytx_tixingsj3.setOnClickListener(this);

        // With no JSON a fresh empty Fuchatx is used, whose id is empty, which later makes
        // ModifyFuchatxTask add instead of modify.
        if (!StringUtils.isEmpty(fuchatxJson)) {
            fuchatx = JsonUtils.strToData(fuchatxJson, Fuchatx.class);
            // Stored dates and times are converted from their storage format to the display
            // format; the save path reverses this by removing dashes and colons.
            ET_miaoshu.setText(fuchatx.getMiaoshu());
            TV_tixingrq.setText(DateFormatUtil.toShowDate(fuchatx.getTixingrq(), DateFormatUtil.getShortDateFormater(),
                    DateFormatUtil.getShowShortDateFormater()));
            TV_tixingsj.setText(DateFormatUtil.toShowDate(fuchatx.getTixingsj(), DateFormatUtil.getTimeFormater(),
                    DateFormatUtil.getShowTImeFormater()));
        } else {
            fuchatx = new Fuchatx();
            ET_miaoshu.setText("");
            TV_tixingrq.setText("");
            TV_tixingsj.setText("");
        }

        if (!StringUtils.isEmpty(fuyaotxJson)) {
            fuyaotx = JsonUtils.strToData(fuyaotxJson, Fuyaotx.class);
            ET_fytx_yaopinbh.setText(fuyaotx.getYaopinbh());
            TV_fytx_yaopinmc.setText(fuyaotx.getYaopinmc());
            TV_fytx_kaishirq.setText(DateFormatUtil.toShowDate(fuyaotx.getKaishirq(),
                    DateFormatUtil.getShortDateFormater(), DateFormatUtil.getShowShortDateFormater()));
            // Duration is shown with a one-character day suffix; both onClickChixusj and
            // saveFytixing drop exactly the last character to get the number back.
            TV_fytx_chixusj.setText(fuyaotx.getChixusj() + "天");
            // Keeps the wheel's selected value in step with the loaded duration, so submitting the
            // duration dialog without moving the wheel keeps it, for example 7 stays 7.
            selectChixusj = fuyaotx.getChixusj();
        } else {
            fuyaotx = new Fuyaotx();
            ET_fytx_yaopinbh.setText("");
            TV_fytx_yaopinmc.setText("");
            TV_fytx_kaishirq.setText("");
            TV_fytx_chixusj.setText("");
            // For a new medication reminder the caller may preset the start date text ("time") and
            // drug name ("name"); these are shown as given, with no format conversion.
            String time = intent
                    .getStringExtra("time");
            String yao = intent.getStringExtra("name");
            if (time != null) {
                TV_fytx_kaishirq.setText(time);
            }
            if (yao != null && yao.length() > 0) {
                TV_fytx_yaopinmc.setText(yao);
            }
            selectChixusj = 1;
        }
        // The three time slots and switches are filled from fuyaotx in both branches, so a new
        // reminder shows the values of a freshly constructed Fuyaotx.
        TV_fytx_tixingsj1.setText(DateFormatUtil.toShowDate(fuyaotx.getTixingsj1(), DateFormatUtil.getTimeFormater(),
                DateFormatUtil.getShowTImeFormater()));
        TV_fytx_tixingsj2.setText(DateFormatUtil.toShowDate(fuyaotx.getTixingsj2(), DateFormatUtil.getTimeFormater(),
                DateFormatUtil.getShowTImeFormater()));
        TV_fytx_tixingsj3.setText(DateFormatUtil.toShowDate(fuyaotx.getTixingsj3(), DateFormatUtil.getTimeFormater(),
                DateFormatUtil.getShowTImeFormater()));

        // Switch states are stored as integers: 1 means on, anything else shows as off.
        BT_fytx_kaiguan1.setChecked(fuyaotx.getKaiguan1() == 1 ? true : false);
        BT_fytx_kaiguan2.setChecked(fuyaotx.getKaiguan2() == 1 ? true : false);
        BT_fytx_kaiguan3.setChecked(fuyaotx.getKaiguan3() == 1 ? true : false);

        // Single-type modes hide both tab bars (ll_top and ll_top2) so the user cannot switch to
        // the other kind; TYPE_BOTH shows the tabs and opens on the review panel.
        if (type == TYPE_FUCHA) {
            ll_top.setVisibility(View.GONE);
            ll_top2.setVisibility(View.GONE);
            LL_fctxLayout.setVisibility(View.VISIBLE);
            LL_fytxLayout.setVisibility(View.GONE);
            initButton(BT_fctx);
        }
        else if (type == TYPE_FUYAO) {
            ll_top.setVisibility(View.GONE);
            ll_top2.setVisibility(View.GONE);
            LL_fctxLayout.setVisibility(View.GONE);
            LL_fytxLayout.setVisibility(View.VISIBLE);
            initButton(BT_fytx);
        }
        else{
            ll_top.setVisibility(View.VISIBLE);
            ll_top2.setVisibility(View.VISIBLE);
            LL_fctxLayout.setVisibility(View.VISIBLE);
            LL_fytxLayout.setVisibility(View.GONE);
            initButton(BT_fctx);
        }

        // Delete buttons appear only when the matching id came in the Intent, so new reminders
        // cannot be deleted from here.
        BT_fctx_del.setVisibility(StringUtils.isEmpty(fuchatxid) ? View.GONE : View.VISIBLE);
        BT_fctx_del.setOnClickListener(this);

        BT_fytx_del.setVisibility(StringUtils.isEmpty(fuyaotxid) ? View.GONE : View.VISIBLE);
        BT_fytx_del.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking is started here and ended in onPause, so each visible period of the page
        // is counted once.
        MobclickAgent.onPageStart("UMMineTipsDetailPage");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UMMineTipsDetailPage");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1 and 2 are both treated as a drug pick; onClick launches AddDrugActivity
        // with code 2. resultCode is not checked, only whether data is present.
        switch (requestCode) {
            case 1:
            case 2:
                // A null Intent, such as a cancelled pick, leaves the drug fields untouched, while
                // a returned but empty "YP" string clears them.
                if (data != null) {
                    String str = data.getStringExtra("YP");
                    if (!StringUtils.isEmpty(str)) {
                        // The picked drug only updates the text fields; fuyaotx itself is not
                        // changed until saveFytixing reads them back.
                        YaoPinInfo info = JsonUtil.parse(str, YaoPinInfo.class);
                        ET_fytx_yaopinbh.setText(info.getYaopinbh());
                        TV_fytx_yaopinmc.setText(info.getYaopinmc());
                    } else {
                        ET_fytx_yaopinbh.setText("");
                        TV_fytx_yaopinmc.setText("");
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 更改复查提醒和复药提醒文字的样式
     */
    private void initButton(Button btn) {
        // Highlights the chosen tab: its label and underline get the accent color, and the other
        // tab goes gray with a transparent underline.
        if (btn == BT_fctx) {
            BT_fctx.setTextColor(Color.rgb(186, 0, 25));
            V_fctx.setBackgroundColor(Color.rgb(186, 0, 25));
            BT_fytx.setTextColor(Color.DKGRAY);
            V_fytx.setBackgroundColor(Color.TRANSPARENT);
        } else {
            BT_fctx.setTextColor(Color.DKGRAY);
            V_fctx.setBackgroundColor(Color.TRANSPARENT);
            BT_fytx.setTextColor(Color.rgb(186, 0, 25));
            V_fytx.setBackgroundColor(Color.rgb(186, 0, 25));
        }
    }

    /**
     * 复药提醒，持续时间
     */
    private void onClickChixusj(Context context, View tv_time) {
        // Shows a bottom sheet with a day wheel from 1 to 31 and writes the chosen duration into
        // TV_fytx_chixusj only when the submit button is pressed.
        BottomDialog.Builder builder = new BottomDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View mMenuView = inflater.inflate(R.layout.control_select_day, null);

        builder.setContentView(mMenuView);
        final BottomDialog myDialog = builder.create();

        // dialog的宽度设为屏宽，显示在底部
        Window window = myDialog.getWindow();
        // The dialog is widened to the full screen width before show, and its gravity is set to
        // the bottom after show.
        WindowManager.LayoutParams lp = myDialog.getWindow().getAttributes();
        lp.width = ScreenUtils.getScreenWidth(this);
        myDialog.getWindow().setAttributes(lp);
        myDialog.getWindow().setWindowAnimations(R.style.AnimationPreview);
        myDialog.show();
        window.setGravity(Gravity.BOTTOM);

        final WheelView day = (WheelView) mMenuView.findViewById(R.id.day);
        final DayNumericAdapter dayAdapter = new DayNumericAdapter(this, 1, 31);
        day.setViewAdapter(dayAdapter);
        dayAdapter.setTextType("天");

        // 取消按钮
        Button btn_cancel = (Button) mMenuView.findViewById(R.id.cancel);
        btn_cancel.setTextColor(getResources().getColor(R.color.black));
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 销毁弹出框
                myDialog.dismiss();
            }
        });
        // 设置按钮
        Button btn_submit = (Button) mMenuView.findViewById(R.id.submit);
        btn_submit.setTextColor(getResources().getColor(R.color.black));
        btn_submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 销毁弹出框
                myDialog.dismiss();
                // Uses selectChixusj, which the wheel listener updates; cancel leaves the text as
                // it was, but any wheel moves already changed selectChixusj.
                TV_fytx_chixusj.setText(String.valueOf(selectChixusj) + "天");
            }
        });

        // Converts the new wheel index to a day count through the adapter, so the stored value is
        // the count, not the index.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                selectChixusj = dayAdapter.getItemValue(newValue);
            }
        };

        // Positions the wheel at the current duration: "7天" drops its last character to give 7,
        // and 7 minus 1 gives wheel index 6, since index 0 is the value 1.
        String val = TV_fytx_chixusj.getText().toString();
        if (!StringUtils.isEmpty(val)) {
            day.setCurrentItem(Integer.parseInt(val.substring(0, val.length() - 1)) - 1);
        }
        // The listener is attached after the wheel is positioned, so selectChixusj follows only
        // the moves the user makes from here on.
        day.addChangingListener(listener);
    }

    /**
     * 复药提醒，保存修改
     */
    private void saveFytixing(String fuyaotxid) {
        // Validates the medication form in order (drug name, start date, duration), stopping at
        // the first empty field with a toast, then copies the form into fuyaotx and starts the
        // save task.
        String yaopinbh = ET_fytx_yaopinbh.getText().toString();
        String yaopinmc = TV_fytx_yaopinmc.getText().toString();
        if (StringUtils.isEmpty(yaopinmc)) {
            Toast.makeText(this, "请选择药物", Toast.LENGTH_LONG).show();
            return;
        }
        String kaishirq = TV_fytx_kaishirq.getText().toString();
        if (StringUtils.isEmpty(kaishirq)) {
            Toast.makeText(this, "请选择开始日期", Toast.LENGTH_LONG).show();
            return;
        }
        String chixusj = TV_fytx_chixusj.getText().toString();
        if (StringUtils.isEmpty(chixusj)) {
            Toast.makeText(this, "请选择持续时间", Toast.LENGTH_LONG).show();
            return;
        }
        // Drops the day suffix, for example "14天" becomes "14", so parseInt below receives just
        // the digits.
        chixusj = chixusj.substring(0, chixusj.length() - 1);
        String tixingsj1 = TV_fytx_tixingsj1.getText().toString();
        String tixingsj2 = TV_fytx_tixingsj2.getText().toString();
        String tixingsj3 = TV_fytx_tixingsj3.getText().toString();

        fuyaotx.setYaopinbh(yaopinbh);
        fuyaotx.setYaopinmc(yaopinmc);
        fuyaotx.setChixusj(Integer.parseInt(chixusj));
        // Dashes are removed from the date and colons from the times to match the stored form, for
        // example a time of "08:30" is stored as "0830"; empty time fields stay empty.
        fuyaotx.setKaishirq(kaishirq.replaceAll("-", ""));
        fuyaotx.setTixingsj1(tixingsj1.replace(":", ""));
        fuyaotx.setTixingsj2(tixingsj2.replace(":", ""));
        fuyaotx.setTixingsj3(tixingsj3.replace(":", ""));
        // A checked switch is stored as 1 and an unchecked one as 0, the same encoding onCreate
        // reads back.
        fuyaotx.setKaiguan1(BT_fytx_kaiguan1.isChecked() == true ? 1 : 0);
        fuyaotx.setKaiguan2(BT_fytx_kaiguan2.isChecked() == true ? 1 : 0);
        fuyaotx.setKaiguan3(BT_fytx_kaiguan3.isChecked() == true ? 1 : 0);

        // Whether this adds or modifies is decided inside the task by the id already held in
        // fuyaotx, not by the method parameter.
        new ModifyFuyaotxTask().execute(fuyaotx);
    }

    /**
     * 删除复药提醒
     */
    private void delFuyaotxx() {
        // Asks for confirmation before deleting the medication reminder; only the positive button
        // starts the delete task.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认要删除？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Deletes by the id read from the Intent in onCreate, which also controls whether
                // this button is visible at all.
                new DelFuyaotxTask().execute(fuyaotxid);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 复查提醒，保存修改
     */
    private void saveFctixing(String fuchatxid) {
        // Validates the review form: a description of 1 to 64 characters, a date, a time, and a
        // combined moment that is not already past; each failure shows a toast and returns.
        String miaoshu = ET_miaoshu.getText().toString();
        if (StringUtils.isEmpty(miaoshu)) {
            Toast.makeText(this, "请填写描述", Toast.LENGTH_LONG).show();
            return;
        }
        if (miaoshu.length() > 64) {
            Toast.makeText(this, "提醒描述不能超过64个字", Toast.LENGTH_LONG).show();
            return;
        }
        String tixingrq = TV_tixingrq.getText().toString();
        if (StringUtils.isEmpty(tixingrq)) {
            Toast.makeText(this, "请选择提醒日期", Toast.LENGTH_LONG).show();
            return;
        }
        String tixingsj = TV_tixingsj.getText().toString();
        if (StringUtils.isEmpty(tixingsj)) {
            Toast.makeText(this, "请选择提醒时间", Toast.LENGTH_LONG).show();
            return;
        }
        // Joins the displayed date and time and appends seconds, so a time of "08:30" is parsed as
        // "08:30:00".
        Date date = DateFormatUtil.toDate(tixingrq + " " + tixingsj + ":00");
        // Rejects any moment earlier than now, so picking today with an hour that has already
        // passed fails here even though the date picker accepted today.
        if (date.getTime() < (new Date()).getTime()) {
            Toast.makeText(this, "提醒日期不能早于当前时间", Toast.LENGTH_LONG).show();
            return;
        }
        fuchatx.setMiaoshu(miaoshu);
        // The displayed values lose their separators before storage, the reverse of the conversion
        // in onCreate.
        fuchatx.setTixingrq(tixingrq.replaceAll("-", ""));
        fuchatx.setTixingsj(tixingsj.replace(":", ""));

        // A new reminder has an empty id and is added; an edited one carries its id and is
        // modified.
        new ModifyFuchatxTask().execute(fuchatx);
    }

    /**
     * 删除复查提醒
     */
    private void delFuchatx() {
        // Same confirmation flow as delFuyaotxx, but for the review reminder.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认要删除？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                new DelFuchatxTask().execute(fuchatxid);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Dispatches all form clicks by view id; the tab cases only swap panel visibility and
     * highlight, and do not touch the data.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_mywarning_fctx_btn:
                LL_fctxLayout.setVisibility(View.VISIBLE);
                LL_fytxLayout.setVisibility(View.GONE);
                initButton(BT_fctx);
                break;
            case R.id.mine_mywarning_fytx_btn:
                LL_fytxLayout.setVisibility(View.VISIBLE);
                LL_fctxLayout.setVisibility(View.GONE);
                initButton(BT_fytx);
                break;
            case R.id.mine_mywarning_fctx_tixingrq:
                modifyFctixingrq();
                break;
            case R.id.mine_mywarning_fctx_tixingsj:
                modifyFctixingsj();
                break;
            case R.id.mine_mywarning_fctx_del_btn:
                delFuchatx();
                break;
            case R.id.mine_mywarning_fytx_yaopinmc:
                // Starts the drug picker, prefilled from the saved fuyaotx rather than the text
                // fields, so a drug picked earlier on this screen but not yet saved is not passed
                // in.
                if (!ViewClickUtils.isFastClick()) {
                    Intent intent = new Intent(this, AddDrugActivity.class);
                    // An empty "yao" extra means no current drug; otherwise the code and name are
                    // sent as JSON.
                    if (StringUtils.isEmpty(fuyaotx.getYaopinmc())) {
                        intent.putExtra("yao", "");
                    } else {
                        YaoPinInfo info = new YaoPinInfo();
                        info.setYaopinbh(fuyaotx.getYaopinbh());
                        info.setYaopinmc(fuyaotx.getYaopinmc());
                        intent.putExtra("yao", JsonUtil.format(info));
                    }
                    startActivityForResult(intent, 2);
                }
                break;
            case R.id.mine_mywarning_fytx_kaishirq:
                modifyFytixingKaishirq(v);
                break;
            case R.id.mine_mywarning_fytx_chixusj:
                onClickChixusj(this, v);
                break;
            // All three time slots share one picker; modifyFytixingsj uses the clicked view to
            // know which slot to fill.
            case R.id.mine_mywarning_fytx_tixingsj1:
            case R.id.mine_mywarning_fytx_tixingsj2:
            case R.id.mine_mywarning_fytx_tixingsj3:
                modifyFytixingsj(v);
                break;
            case R.id.mine_mywarning_fytx_del_btn:
                delFuyaotxx();
                break;
            default:
                break;
        }
    }

    /**
     * 修改复查提醒提醒日期
     */
    private void modifyFctixingrq() {
        // Opens a date wheel at the displayed date, or at now if none is shown, and writes the
        // chosen date back in display format.
        Calendar calendar = Calendar.getInstance();
        String val = TV_tixingrq.getText().toString();
        if (!StringUtils.isEmpty(val)) {
            calendar.setTime(DateFormatUtil.parseDate(val, DateFormatUtil.getShowShortDateFormater()));
        }
        DateWheelDialog datePicker = new DateWheelDialog(this, calendar.getTime());
        datePicker.setOnDateChangedListener(new DateWheelDialog.OnDateChangedListener() {
            public void onChanged(int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // Tests the midnight that ends the chosen day, so today is accepted while
                // yesterday is rejected because its end has already passed; Calendar carries a day
                // past the month's end into the next month.
                calendar.set(year, monthOfYear, dayOfMonth + 1, 0, 0, 0);
                if (calendar.getTime().getTime() < (new Date()).getTime()) {
                    Toast.makeText(MineMyWarningOperationActivity.this, "提醒日期不能早于当前时间", Toast.LENGTH_LONG).show();
                } else {
                    // After the check, resets to the chosen day itself so the displayed date is
                    // not shifted by one.
                    calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                    TV_tixingrq.setText(DateFormatUtil.getShowShortDateFormater().format(calendar.getTime()));
                }
            }
        });
        datePicker.show();
    }

    /**
     * 修改复查提醒提醒时间
     */
    private void modifyFctixingsj() {
        // Opens a time wheel at the displayed time, or now, and writes the chosen hour and minute
        // back; seconds are not shown by the format.
        Calendar calendar = Calendar.getInstance();
        String val = TV_tixingsj.getText().toString();
        if (!StringUtils.isEmpty(val)) {
            calendar.setTime(DateFormatUtil.parseDate(val, DateFormatUtil.getShowTImeFormater()));
        }
        DateTimeWheelDialog timePicker = new DateTimeWheelDialog(this, calendar.getTime());
        timePicker.setOnTimeChangedListener(new DateTimeWheelDialog.OnTimeChangedListener() {
            public void onChanged(int hourOfDay, int minute) {
                // Only hour and minute come from the picker; the date part is today's, which the
                // time-only display format ignores.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                TV_tixingsj.setText(DateFormatUtil.getShowTImeFormater().format(calendar.getTime()));
            }
        });
        timePicker.show();
    }

    /**
     * 修改复药提醒开始日期
     */
    private void modifyFytixingKaishirq(View v) {
        // Opens a date wheel for the medication start date; unlike the review date, past dates are
        // not rejected here or in saveFytixing.
        Calendar calendar = Calendar.getInstance();
        String val = TV_fytx_kaishirq.getText().toString();
        if (!StringUtils.isEmpty(val)) {
            calendar.setTime(DateFormatUtil.parseDate(val, DateFormatUtil.getShowShortDateFormater()));
        }
        DateWheelDialog datePicker = new DateWheelDialog(this, calendar.getTime());
        datePicker.setOnDateChangedListener(new DateWheelDialog.OnDateChangedListener() {
            public void onChanged(int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                TV_fytx_kaishirq.setText(DateFormatUtil.getShowShortDateFormater().format(calendar.getTime()));
            }
        });
        datePicker.show();
    }

    /**
     * 修改复药提醒提醒时间点，服药时间1-3
     */
    private void modifyFytixingsj(final View v) {
        // Opens a time wheel for the clicked slot and refuses a time already shown in either of
        // the other two slots.
        Calendar calendar = Calendar.getInstance();
        String val = ((TextView) v).getText().toString();
        if (!StringUtils.isEmpty(val)) {
            calendar.setTime(DateFormatUtil.parseDate(val, DateFormatUtil.getShowTImeFormater()));
        }
        DateTimeWheelDialog timePicker = new DateTimeWheelDialog(this, calendar.getTime());
        timePicker.setOnTimeChangedListener(new DateTimeWheelDialog.OnTimeChangedListener() {
            public void onChanged(int hourOfDay, int minute) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                // Compares the formatted display strings, so 8:30 picked for slot 2 while slot 1
                // shows the same text is refused with a toast and the slot keeps its old value.
                String val = DateFormatUtil.getShowTImeFormater().format(calendar.getTime());
                String sj1 = TV_fytx_tixingsj1.getText().toString();
                String sj2 = TV_fytx_tixingsj2.getText().toString();
                String sj3 = TV_fytx_tixingsj3.getText().toString();
                if (v.getId() == R.id.mine_mywarning_fytx_tixingsj1 && (val.equals(sj2) || val.equals(sj3))) {
                    Toast.makeText(MineMyWarningOperationActivity.this, "提醒时间重复", Toast.LENGTH_LONG).show();
                } else if (v.getId() == R.id.mine_mywarning_fytx_tixingsj2 && (val.equals(sj1) || val.equals(sj3))) {
                    Toast.makeText(MineMyWarningOperationActivity.this, "提醒时间重复", Toast.LENGTH_LONG).show();
                } else if (v.getId() == R.id.mine_mywarning_fytx_tixingsj3 && (val.equals(sj1) || val.equals(sj2))) {
                    Toast.makeText(MineMyWarningOperationActivity.this, "提醒时间重复", Toast.LENGTH_LONG).show();
                } else {
                    ((TextView) v).setText(val);
                }
            }
        });
        timePicker.show();
    }

    /**
     * Wheel adapter for the duration dialog that sets text size 24 and a sans-serif typeface on
     * each item; getItemText just returns the parent's text.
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
            return super.getItemText(index);
        }
    }

    /**
     * Deletes the review reminder on the server and, on success, cancels its local alarm and
     * closes the screen.
     */
    protected class DelFuchatxTask extends AsyncTask<String, Integer, Integer> {
        private RestData<?> result = null;

        protected void onPreExecute() {
            UIUtil.showProgressDialog(MineMyWarningOperationActivity.this, "");
        }

        protected Integer doInBackground(String... params) {
            // -99 means failure and 1 success; onPostExecute ignores this value and checks result
            // instead.
            int retVal = -99;
            try {
                result = BizXApp.getInstance().deleteFctixing(params[0]);
                if (result.isOk()) {
                    retVal = 1;
                }
            }
            catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
            return retVal;
        }

        protected void onPostExecute(Integer retVal) {
            UIUtil.dismissProgressDialog();
            // Errors go to UIUtil.handleCommonError and the screen stays open for another try.
            if (!result.isOk()) {
                UIUtil.handleCommonError(MineMyWarningOperationActivity.this, result);
            }
            else {
                try {
                    // The alarm is found from the fuchatx loaded in onCreate; finish is reached
                    // only if the cancel call does not throw, otherwise the exception is only
                    // logged.
                    AlarmProvider alarmProvider = AlarmProviderFactory.getFuchatxProvider(MineMyWarningOperationActivity.this, fuchatx);
                    alarmProvider.cancel();
                    finish();
                }
                catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
                finally {
                    Log.d(TAG, result.toString());
                }

            }
        }
    }

    /**
     * Adds or modifies the review reminder on the server, stores the result in fuchatx and then
     * refreshes its local alarm.
     */
    private class ModifyFuchatxTask extends AsyncTask<Fuchatx, Integer, Integer> {
        private RestData<?> result = null;

        protected void onPreExecute() {
            UIUtil.showProgressDialog(MineMyWarningOperationActivity.this, "");
        }

        protected Integer doInBackground(Fuchatx... params) {
            int retVal = -99;
            try {
                Fuchatx modifyFuchatx = params[0];
                // An empty id means the reminder is new, so the add call is used and the new id is
                // taken from the response.
                if (StringUtils.isEmpty(modifyFuchatx.getFuchatxid())) {
                    result = BizXApp.getInstance().addFctixing(modifyFuchatx);
                    if (result.isOk() && result.getData() != null) {
                        // The response data is read as a map holding "fuchatxid"; keeping that id
                        // on the object lets the alarm update below refer to the server record.
                        modifyFuchatx.setFuchatxid((String) ((HashMap<String, Object>) result.getData()).get("fuchatxid"));
                    }
                }
                else {
                    result = BizXApp.getInstance().moditfyFctixing(modifyFuchatx);
                }

                // fuchatx is replaced only on success, so a failed save leaves the field as it
                // was.
                if (result.isOk()) {
                    fuchatx = modifyFuchatx;
                }

                if (result.isOk()) {
                    retVal = 1;
                }
            }
            catch (Exception e) {
                Log.e(TAG, "", e);
            }
            return retVal;
        }

        /**
         * On success the alarm is rescheduled from the saved fuchatx before the screen closes; on
         * failure the form stays open with the user's input.
         */
        protected void onPostExecute(Integer retVal) {
            UIUtil.dismissProgressDialog();
            if (!result.isOk()) {
                UIUtil.handleCommonError(MineMyWarningOperationActivity.this, result);
            }
            else {
                try {
                    AlarmProvider alarmProvider = AlarmProviderFactory.getFuchatxProvider(MineMyWarningOperationActivity.this, fuchatx);
                    alarmProvider.update();
                    finish();
                }
                catch (Exception e) {
                    Log.e(TAG, "", e);
                }
                finally {
                    Log.d(TAG, result.toString());
                }

            }
        }
    }

    /**
     * Deletes the medication reminder and cancels its alarm; unlike the review version it gets the
     * alarm provider with the application context.
     */
    protected class DelFuyaotxTask extends AsyncTask<String, Integer, Integer> {
        private RestData<?> result = null;

        protected void onPreExecute() {
            UIUtil.showProgressDialog(MineMyWarningOperationActivity.this, "");
        }

        protected Integer doInBackground(String... params) {
            int retVal = -99;
            try {
                result = BizXApp.getInstance().deleteFytixing(params[0]);
                if (result.isOk()) {
                    retVal = 1;
                }
            }
            catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
            return retVal;
        }

        protected void onPostExecute(Integer retVal) {
            UIUtil.dismissProgressDialog();
            if (!result.isOk()) {
                UIUtil.handleCommonError(MineMyWarningOperationActivity.this, result);
            }
            else {
                try {
                    // The alarm to cancel is built from the fuyaotx loaded in onCreate.
                    AlarmProvider alarmProvider = AlarmProviderFactory.getFuyaotxProvider(getApplicationContext(), fuyaotx);
                    alarmProvider.cancel();
                    finish();
                }
                catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
                finally {
                    Log.d(TAG, result.toString());
                }

            }
        }
    }

    /**
     * Adds or modifies the medication reminder, keeps the saved object in fuyaotx and refreshes
     * its alarms.
     */
    private class ModifyFuyaotxTask extends AsyncTask<Fuyaotx, Integer, Integer> {
        private RestData<?> result = null;

        protected void onPreExecute() {
            UIUtil.showProgressDialog(MineMyWarningOperationActivity.this, "");
        }

        protected Integer doInBackground(Fuyaotx... params) {
            int retVal = -99;
            try {
                Fuyaotx modifyFuyaotx = params[0];
                // The add-or-modify choice depends on the id inside the Fuyaotx object, which
                // comes from the Intent JSON for existing reminders.
                if (StringUtils.isEmpty(modifyFuyaotx.getFuyaotxid())) {
                    result = BizXApp.getInstance().addFytixing(modifyFuyaotx);
                    if (result.isOk() && result.getData() != null) {
                        // For a new reminder the server-assigned "fuyaotxid" is copied onto the
                        // object so the alarm update can identify it.
                        modifyFuyaotx.setFuyaotxid((String) ((HashMap<String, Object>) result.getData()).get("fuyaotxid"));
                    }
                }
                else {
                    result = BizXApp.getInstance().moditfyFytixing(modifyFuyaotx);
                }

                if (result.isOk()) {
                    // fuyaotx is assigned on the worker thread, which is why the field is
                    // volatile; onPostExecute reads it on the UI thread.
                    fuyaotx = modifyFuyaotx;
                }

                if (result.isOk()) {
                    retVal = 1;
                }
            }
            catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
            return retVal;
        }

        protected void onPostExecute(Integer retVal) {
            UIUtil.dismissProgressDialog();
            if (!result.isOk()) {
                UIUtil.handleCommonError(MineMyWarningOperationActivity.this, result);
            }
            else {
                try {
                    // The alarms are updated from the saved fuyaotx, with its switches and times,
                    // before the screen closes; an exception from the update is logged and the
                    // screen stays open.
                    AlarmProvider alarmProvider = AlarmProviderFactory.getFuyaotxProvider(MineMyWarningOperationActivity.this, fuyaotx);
                    alarmProvider.update();
                    finish();
                }
                catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
                finally {
                    Log.d(TAG, result.toString());
                }

            }
        }
    }
}
