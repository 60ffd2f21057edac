/*
 * Walks the history tab's three record screens as a user would (condition self-reports, medication
 * records and diagnosis records), adding, editing and deleting each record, and then reads it back
 * through the app's own calls to check what reached the server. The helpers do by hand what the
 * system would: back hands a finished child's result to its parent, resume replays pause and
 * resume so a list reloads, view finds shown text, tap and longPress send clicks and touches the
 * way a finger would, dialog waits for a confirmation and pickDate turns the date wheels. The
 * rules tests cover validation toasts, length limits, dates after today, swipe-to-delete and
 * sessions refused through an expired token stored under j_token.
 */
package com.obvatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import com.obvatia.app.activity.AddBqzsActivity;
import com.obvatia.app.activity.AddDrugActivity;
import com.obvatia.app.activity.ConditionReportActivity;
import com.obvatia.app.activity.ContentActivity;
import com.obvatia.app.activity.DiagnosisRecordsActivity;
import com.obvatia.app.activity.DiagnosisRecordsDetailActivity;
import com.obvatia.app.activity.InspectionReportActivity;
import com.obvatia.app.activity.MedicalRecordsActivity;
import com.obvatia.app.activity.MedicalRecordsDetailActivity;
import com.obvatia.app.activity.MineMyWarningOperationActivity;
import com.obvatia.app.activity.SelectIllnessActivity;
import com.obvatia.app.activity.SelectZZActivity;
import com.obvatia.app.data.Bingqingzs;
import com.obvatia.app.data.YaoPinInfo;
import com.obvatia.app.data.YongYaoJL;
import com.obvatia.app.data.ZhenduanjiluDetail;
import com.obvatia.app.data.ZhengZhuang;
import com.obvatia.app.util.DateUtil;
import com.obvatia.app.util.JsonUtil;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.widget.PullToRefreshListView;
import com.obvatia.app.widget.view.NumericWheelAdapter;
import com.obvatia.app.widget.view.WheelView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Base64;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Condition self-reports, medication records, diagnosis records. */
public class RecordJobsTest extends AppTest {

	/** History tab -> list; "+" -> symptoms from the server list and typed -> saved; a row edits it; long press deletes it. */
	@Test
	public void conditionReportAddEditDelete() throws Exception {
		loginNewUser();
		ConditionReportActivity list = (ConditionReportActivity) fromHistory(R.id.iv_bqzs);
		// A new user has no records, so the empty tip showing means the first load has finished.
		waitUntil(() -> list.findViewById(R.id.report_tip).getVisibility() == View.VISIBLE);

		click(list, R.id.rightTextView);
		AddBqzsActivity add = (AddBqzsActivity) next(list);
		click(add, R.id.rightTextView);
		// Saving is refused first for missing symptoms, and below for a missing date; each click
		// shows only the first missing field.
		assertEquals("请添加自述症状", toast());
		tap(view(add, "添加或修改"));
		SelectZZActivity zz = (SelectZZActivity) next(add);
		waitUntil(() -> view(zz, "乏力") != null);
		// One symptom comes from the server list and one is typed below; the typed one has no
		// code, so names later prints it as "null 口苦".
		tap(view(zz, "乏力"));
		((EditText) zz.findViewById(R.id.zz_name)).setText("口苦");
		// zz_right adds the typed name to the selection before the screen is confirmed.
		zz.findViewById(R.id.zz_right).performClick();
		click(zz, R.id.rightTextView);
		back(add, zz);
		assertNotNull(view(add, "乏力"));
		assertNotNull(view(add, "口苦"));
		click(add, R.id.rightTextView);
		assertEquals("请选择自述时间", toast());
		click(add, R.id.tv_date_time);
		// Three days back, returned as yyyyMMdd, which is the form stored in zishusj.
		String date = pickDate(-3);
		((EditText) add.findViewById(R.id.et_bingqinnr)).setText("最近容易累");
		// radio01 stores yinjiusjb 1; the edit below picks radio00 and stores 0.
		add.findViewById(R.id.radio01).performClick();
		click(add, R.id.rightTextView);
		// The screen finishes only after the server has accepted the save.
		waitUntil(add::isFinishing);

		Bingqingzs b = app().getBingQingZSList(1).getData().get(0);
		assertEquals(date, b.getZishusj());
		assertEquals("最近容易累", b.getZishunr());
		assertEquals(1, b.getYinjiusjb());
		assertEquals("[ZZ01 乏力, null 口苦]", names(b));

		resume(list);
		// formatDateWithTag2 turns yyyyMMdd into the list's form; conditionReportRules shows
		// "20240101" becoming "2024年01月01日".
		String day = DateUtil.formatDateWithTag2(date);
		waitUntil(() -> view(list, day + "的病情自述") != null);
		// Tapping the group header expands it, which shows the symptom and the text rows found
		// next.
		tap(view(list, day + "的病情自述"));
		assertNotNull(view(list, "口苦"));
		tap(view(list, "最近容易累"));
		AddBqzsActivity edit = (AddBqzsActivity) next(list);
		// The edit screen opens with the saved date and the saved radio choice.
		assertEquals(day, text(edit, R.id.tv_date_time));
		assertTrue(((RadioButton) edit.findViewById(R.id.radio01)).isChecked());
		((EditText) edit.findViewById(R.id.et_bingqinnr)).setText("好多了");
		edit.findViewById(R.id.radio00).performClick();
		click(edit, R.id.rightTextView);
		waitUntil(edit::isFinishing);
		b = app().getBingQingZSList(1).getData().get(0);
		assertEquals("好多了", b.getZishunr());
		assertEquals(0, b.getYinjiusjb());
		// Only the text and the radio changed; the symptom list comes back unchanged and in the
		// same order.
		assertEquals("[ZZ01 乏力, null 口苦]", names(b));

		resume(list);
		waitUntil(() -> view(list, "好多了") != null);
		// A long press on the group header asks for confirmation, and the tip returning shows the
		// list is empty again.
		longPress(view(list, day + "的病情自述"));
		dialog("您确定删除该条记录吗？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> list.findViewById(R.id.report_tip).getVisibility() == View.VISIBLE);
		assertNull(view(list, day + "的病情自述"));
		assertEquals(0, app().getBingQingZSList(1).getData().size());
	}

	/** History tab -> list; "+" -> drug from the catalogue, dates, toggle -> saved, reminder offered; a row changes or deletes it. */
	@Test
	public void medicationRecordAddChangeDelete() throws Exception {
		loginNewUser();
		MedicalRecordsActivity list = (MedicalRecordsActivity) fromHistory(R.id.iv_yyjl);
		waitUntil(() -> list.findViewById(R.id.medical_tip).getVisibility() == View.VISIBLE);

		click(list, R.id.rightTextView);
		MedicalRecordsDetailActivity add = (MedicalRecordsDetailActivity) next(list);
		click(add, R.id.rightTextView);
		// Saving without a drug is refused before the dates are looked at.
		assertEquals("请先添加药物", toast());
		click(add, R.id.records_add_btn);
		AddDrugActivity drug = (AddDrugActivity) next(add);
		waitUntil(() -> view(drug, "抗乙肝病毒药") != null);
		tap(view(drug, "抗乙肝病毒药"));
		tap(view(drug, "恩替卡韦"));
		click(drug, R.id.rightTextView);
		back(add, drug);
		// The drug chosen on the catalogue screen comes back as this button's text.
		assertEquals("恩替卡韦", text(add, R.id.records_detail_btn));
		// Turning the toggle on stores shifouny 1; the change below turns it off again.
		add.findViewById(R.id.medical_records_detail_toggle).performClick();
		click(add, R.id.medical_records_detail_timeStart);
		String start = pickDate(-10);
		click(add, R.id.medical_records_detail_timeEnd);
		// The end lies twenty days ahead; because it is after today the save offers a reminder,
		// which medicationRecordRules shows is not offered otherwise.
		String end = pickDate(20);
		click(add, R.id.rightTextView);
		dialog("是否添加用药提醒?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The reminder screen is started from the add screen, so it is read from that activity's
		// shadow.
		Intent reminder = shadowOf(add).getNextStartedActivity();
		assertEquals(MineMyWarningOperationActivity.class.getName(), reminder.getComponent().getClassName());
		// The reminder screen receives type 2, the drug name and the start date in
		// formatDateWithTag's form.
		assertEquals(2, reminder.getIntExtra("type", 0));
		assertEquals("恩替卡韦", reminder.getStringExtra("name"));
		assertEquals(DateUtil.formatDateWithTag(start), reminder.getStringExtra("time"));
		assertTrue(add.isFinishing());
		YongYaoJL jl = app().listYongYaoJL(1).getData().get(0);
		// Code, name, toggle, start and end are compared as one string; YP01 is the catalogue code
		// of the chosen drug.
		assertEquals("YP01 恩替卡韦 1 " + start + " " + end, jl.getYaopinbm() + " " + jl.getYaopinmc() + " " + jl.getShifouny() + " " + jl.getKaishirq() + " " + jl.getJiesurq());

		resume(list);
		waitUntil(() -> view(list, "恩替卡韦") != null);
		// A list row shows the range in formatDateWithTag's form joined by 至, while the detail
		// screen uses formatDateWithTag2.
		assertNotNull(view(list, DateUtil.formatDateWithTag(start) + " 至 " + DateUtil.formatDateWithTag(end)));
		tap(view(list, "恩替卡韦"));
		MedicalRecordsDetailActivity detail = (MedicalRecordsDetailActivity) next(list);
		assertEquals(DateUtil.formatDateWithTag2(end), text(detail, R.id.medical_records_detail_timeEnd));
		assertTrue(((ToggleButton) detail.findViewById(R.id.medical_records_detail_toggle)).isChecked());
		click(detail, R.id.records_detail_btn);
		// The drug screen opens preset with the record's current drug.
		AddDrugActivity change = (AddDrugActivity) next(detail);
		assertEquals("恩替卡韦", text(change, R.id.records_detail_btn));
		waitUntil(() -> view(change, "保肝药") != null);
		tap(view(change, "保肝药"));
		tap(view(change, "双环醇"));
		click(change, R.id.rightTextView);
		back(detail, change);
		detail.findViewById(R.id.medical_records_detail_toggle).performClick();
		click(detail, R.id.rightTextView);
		waitUntil(detail::isFinishing);
		jl = app().listYongYaoJL(1).getData().get(0);
		// The changed record carries the new drug's code YP22 and shifouny 0, and its dates are
		// unchanged.
		assertEquals("YP22 双环醇 0 " + start + " " + end, jl.getYaopinbm() + " " + jl.getYaopinmc() + " " + jl.getShifouny() + " " + jl.getKaishirq() + " " + jl.getJiesurq());

		resume(list);
		waitUntil(() -> view(list, "双环醇") != null);
		tap(view(list, "双环醇"));
		MedicalRecordsDetailActivity del = (MedicalRecordsDetailActivity) next(list);
		click(del, R.id.yyxq_delete);
		dialog("确定要删除该条用药记录?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(del::isFinishing);
		// The server is checked before the list, whose reload follows only after the resume.
		assertEquals(0, app().listYongYaoJL(1).getData().size());
		resume(list);
		waitUntil(() -> list.findViewById(R.id.medical_tip).getVisibility() == View.VISIBLE);
		assertNull(view(list, "双环醇"));
	}

	/** History tab -> list; "+" -> date, diseases, opinion, hospital, doctor, drugs, a confirmed lab report -> saved; a row changes or deletes it. */
	@Test
	public void diagnosisRecordAddChangeDelete() throws Exception {
		loginNewUser();
		// Only a confirmed report can be linked, so the unconfirmed one made next must not be
		// offered, which the count of 1 below checks.
		String linked = report(true);
		report(false);
		DiagnosisRecordsActivity list = (DiagnosisRecordsActivity) fromHistory(R.id.iv_zdjl);
		waitUntil(() -> list.findViewById(R.id.diag_tip).getVisibility() == View.VISIBLE);

		click(list, R.id.rightTextView);
		DiagnosisRecordsDetailActivity add = (DiagnosisRecordsDetailActivity) next(list);
		click(add, R.id.rightTextView);
		// The save checks the hospital, the doctor and then the disease, one toast for each click.
		assertEquals("请填写就诊医院", toast());
		((EditText) add.findViewById(R.id.jl_yiyuan)).setText("市第一医院");
		click(add, R.id.rightTextView);
		assertEquals("请填写就诊医生", toast());
		((EditText) add.findViewById(R.id.jl_yisheng)).setText("李医生");
		click(add, R.id.rightTextView);
		assertEquals("请先选择疾病", toast());

		click(add, R.id.jibingContent);
		SelectIllnessActivity illness = (SelectIllnessActivity) next(add);
		waitUntil(() -> view(illness, "慢性乙型肝炎") != null);
		tap(view(illness, "慢性乙型肝炎"));
		click(illness, R.id.rightTextView);
		back(add, illness);
		// The chosen disease's name replaces the field's placeholder.
		assertEquals("慢性乙型肝炎", text(add, R.id.jibingContent));

		tap(view(add, "添加或修改"));
		AddDrugActivity drugs = (AddDrugActivity) next(add);
		waitUntil(() -> view(drugs, "抗乙肝病毒药") != null);
		tap(view(drugs, "抗乙肝病毒药"));
		tap(view(drugs, "恩替卡韦"));
		tap(view(drugs, "拉米夫定"));
		((EditText) drugs.findViewById(R.id.add_drug_edit)).setText("维生素C");
		click(drugs, R.id.drug_body_img);
		click(drugs, R.id.rightTextView);
		back(add, drugs);
		assertNotNull(view(add, "拉米夫定"));
		assertNotNull(view(add, "维生素C"));

		click(add, R.id.guanlian_huayandan);
		InspectionReportActivity link = (InspectionReportActivity) next(add);
		waitUntil(() -> view(link, "关联") != null);
		// The list's adapter is wrapped with its header rows, so the wrapped adapter's count of 1
		// shows that only the confirmed report is offered.
		assertEquals(1, ((HeaderViewListAdapter) ((PullToRefreshListView) link.findViewById(R.id.lv_data)).getRefreshableView().getAdapter()).getWrappedAdapter().getCount());
		// Linking turns the row's button into 取消.
		tap(view(link, "关联"));
		assertNotNull(view(link, "取消"));
		click(link, R.id.rightTextView);
		back(add, link);
		// The linked report was uploaded today, so its time is today's date in the screen's form.
		String today = DateUtil.formatDateWithTag2(DateUtil.getCurDateStr("yyyyMMdd"));
		assertEquals(today, text(add, R.id.diagnosis_drug_report_time));

		((EditText) add.findViewById(R.id.yishengyijianContent)).setText("继续抗病毒治疗");
		click(add, R.id.jl_time);
		String date = pickDate(-5);
		click(add, R.id.rightTextView);
		waitUntil(add::isFinishing);
		String id = app().getZhenduanJiLuList(1).getData().get(0).getZhenduanjlid();
		// describe prints the saved detail in one line: date, hospital, doctor, opinion, then the
		// diseases, drugs and linked report ids in brackets.
		assertEquals(date + " 市第一医院 李医生 继续抗病毒治疗 [JB01 慢性乙型肝炎] [YP01 恩替卡韦, YP04 拉米夫定, null 维生素C] [" + linked + "]",
				describe(app().getZhenduanjiluDetail(id).getData()));

		resume(list);
		// List rows carry labels before their values, so they are found by the labelled text.
		waitUntil(() -> view(list, "所患疾病：慢性乙型肝炎") != null);
		assertNotNull(view(list, "就诊时间：" + DateUtil.formatDateWithTag2(date)));
		tap(view(list, "所患疾病：慢性乙型肝炎"));
		DiagnosisRecordsDetailActivity detail = (DiagnosisRecordsDetailActivity) next(list);
		// The detail loads in the background, so the test waits for a loaded field before reading
		// any of them.
		waitUntil(() -> text(detail, R.id.jl_yisheng).equals("李医生"));
		assertEquals(DateUtil.formatDateWithTag2(date), text(detail, R.id.jl_time));
		assertEquals("慢性乙型肝炎", text(detail, R.id.jibingContent));
		assertNotNull(view(detail, "维生素C"));
		assertEquals(today, text(detail, R.id.diagnosis_drug_report_time));
		((EditText) detail.findViewById(R.id.jl_yisheng)).setText("王医生");
		click(detail, R.id.rightTextView);
		waitUntil(detail::isFinishing);
		// Only the doctor changed; the diseases, drugs and linked report are kept as saved.
		assertEquals(date + " 市第一医院 王医生 继续抗病毒治疗 [JB01 慢性乙型肝炎] [YP01 恩替卡韦, YP04 拉米夫定, null 维生素C] [" + linked + "]",
				describe(app().getZhenduanjiluDetail(id).getData()));

		resume(list);
		tap(view(list, "所患疾病：慢性乙型肝炎"));
		DiagnosisRecordsDetailActivity del = (DiagnosisRecordsDetailActivity) next(list);
		click(del, R.id.diagnosis_delete);
		dialog("是否删除诊断详情?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(del::isFinishing);
		assertEquals(0, app().getZhenduanJiLuList(1).getData().size());
		resume(list);
		waitUntil(() -> list.findViewById(R.id.diag_tip).getVisibility() == View.VISIBLE);
		assertNull(view(list, "所患疾病：慢性乙型肝炎"));
	}

	/** Condition report rules: a long press deletes the record pressed, with another opened above it; no date after today; no blank symptom; the edit screen deletes. */
	@Test
	public void conditionReportRules() throws Exception {
		loginNewUser();
		for (String d : new String[] {"20240101", "20240202"}) {
			// Each date also serves as the record's text, so each record's expanded row can be
			// found by its date.
			assertTrue(app().addBQZS("{\"zishusj\":\"" + d + "\",\"zishunr\":\"" + d + "\",\"yinjiusjb\":0,\"zhengzhuanglb\":[{\"zhengzhuangbh\":\"ZZ01\",\"zhengzhuangmc\":\"乏力\"}]}").isOk());
		}
		ConditionReportActivity list = start(ConditionReportActivity.class);
		waitUntil(() -> view(list, "2024年01月01日的病情自述") != null);
		// a left swipe shows the row's delete button, which stays put while the finger moves on
		View row = (View) view(list, "2024年02月02日的病情自述").getParent().getParent();
		float w = ((View) row.getParent()).findViewById(R.id.item_delete).getWidth();
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
		// Half a slide followed by a 200 ms settle snaps the row fully open to -w.
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 300 - w / 2, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(-w, row.getTranslationX(), 0);
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 300 - w, 10, 0));
		assertEquals(-w, row.getTranslationX(), 0); // not snapped back to restart its slide
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300 - w, 10, 0));
		// Expanding the second record opens its text row above the first record's header.
		tap(view(list, "2024年02月02日的病情自述"));
		longPress(view(list, "2024年01月01日的病情自述"));
		dialog("您确定删除该条记录吗？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only the pressed record is gone; the expanded record's text is still shown and the
		// server keeps that record alone.
		waitUntil(() -> view(list, "2024年01月01日的病情自述") == null);
		assertNotNull(view(list, "20240202"));
		assertEquals("20240202", app().getBingQingZSList(1).getData().get(0).getZishunr());
		assertEquals(1, app().getBingQingZSList(1).getData().size());

		tap(view(list, "20240202"));
		AddBqzsActivity edit = (AddBqzsActivity) next(list);
		click(edit, R.id.tv_date_time);
		// Tomorrow is refused and the field keeps the record's own date.
		pickDate(1);
		assertEquals("自述时间不能大于今天", toast());
		assertEquals("2024年02月02日", text(edit, R.id.tv_date_time));
		tap(view(edit, "添加或修改"));
		SelectZZActivity zz = (SelectZZActivity) next(edit);
		((EditText) zz.findViewById(R.id.zz_name)).setText("  ");
		zz.findViewById(R.id.zz_right).performClick();
		assertEquals("请输入症状", toast());
		// The edit screen's own delete removes the record, with its own confirmation text.
		click(edit, R.id.bqzs_delete);
		dialog("确定要删除？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(edit::isFinishing);
		assertEquals(0, app().getBingQingZSList(1).getData().size());
	}

	/** Condition reports on a refused session: a pull stops spinning; a record opened by id that failed to load still deletes. */
	@Test
	public void conditionReportRefused() throws Exception {
		loginNewUser();
		// After one of the 21 records is deleted, 20 remain, and the last check expects page 2 to
		// be empty then.
		for (int i = 0; i < 21; i++) {
			assertTrue(app().addBQZS("{\"zishusj\":\"20240101\",\"zishunr\":\"x\",\"yinjiusjb\":0,\"zhengzhuanglb\":[{\"zhengzhuangbh\":\"ZZ01\",\"zhengzhuangmc\":\"乏力\"}]}").isOk());
		}
		// The first record's id is kept to open that record directly after the list checks.
		String id = app().getBingQingZSList(1).getData().get(0).getBingqingzsid();
		String token = app().getToken();
		ConditionReportActivity list = start(ConditionReportActivity.class);
		waitUntil(() -> view(list, "2024年01月01日的病情自述") != null);
		PullToRefreshExpandableListView el = (PullToRefreshExpandableListView) list.findViewById(R.id.el_data);
		// Runs a refused pull-up and then the next one on this list, using the two lambdas to pull
		// up and to count the rows.
		refusedPullUpThenNext(el, () -> list.onPullUpToRefresh(el), () -> el.getRefreshableView().getAdapter().getCount());
		// The server refuses this token, yet the pull must still stop spinning so that the list
		// can be pulled again.
		app().setStringPreference("j_token", "expired-token");
		pull(el, true);
		waitUntil(() -> !el.isRefreshing());
		// The refusal raises a logout dialog, which is closed before the next screen starts.
		UIUtil.dismissLogoutDialog();

		// The record is opened by id while the token is still refused, so its load fails; the good
		// token is restored only before the delete.
		AddBqzsActivity edit = start(AddBqzsActivity.class, new Intent().putExtra("bqzs", "request").putExtra("bqzsId", id));
		waitTasks();
		UIUtil.dismissLogoutDialog();
		app().setStringPreference("j_token", token);
		click(edit, R.id.bqzs_delete);
		dialog("确定要删除？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(edit::isFinishing);
		assertEquals(0, app().getBingQingZSList(2).getData().size()); // 20 of the 21 left
	}

	/** Medication record rules: start not after end; a typed drug; an end date not after today offers no reminder. */
	@Test
	public void medicationRecordRules() throws Exception {
		loginNewUser();
		// ADD opens an empty form without going through the list.
		MedicalRecordsDetailActivity add = start(MedicalRecordsDetailActivity.class, new Intent().putExtra("type", "ADD"));
		click(add, R.id.records_add_btn);
		AddDrugActivity drug = (AddDrugActivity) next(add);
		// Adding a typed drug with an empty name is refused.
		click(drug, R.id.drug_body_img);
		assertEquals("请输入药品名称", toast());
		((EditText) drug.findViewById(R.id.add_drug_edit)).setText("护肝片");
		click(drug, R.id.drug_body_img);
		click(drug, R.id.rightTextView);
		back(add, drug);
		assertEquals("护肝片", text(add, R.id.records_detail_btn));
		click(add, R.id.medical_records_detail_timeEnd);
		String end = pickDate(-2);
		click(add, R.id.rightTextView);
		// The start, still as the screen set it, lies after an end two days back, so the save is
		// refused.
		assertEquals("开始时间不能晚于结束时间", toast());
		click(add, R.id.medical_records_detail_timeStart);
		// Equal start and end dates are accepted.
		pickDate(-2);
		click(add, R.id.rightTextView);
		waitUntil(add::isFinishing);
		// The end is not after today, so no reminder screen is started.
		assertNull(shadowOf(add).getNextStartedActivity());
		YongYaoJL jl = app().listYongYaoJL(1).getData().get(0);
		// A typed drug is saved with an empty code, which is why the expected string starts with a
		// space.
		assertEquals(" 护肝片 0 " + end + " " + end, jl.getYaopinbm() + " " + jl.getYaopinmc() + " " + jl.getShifouny() + " " + jl.getKaishirq() + " " + jl.getJiesurq());
	}

	/** A medication record from the timeline (by id): dates shown as on the list's rows; 确认 on the drug screen hands the drug back; a record whose load failed still deletes. */
	@Test
	public void medicationRecordById() throws Exception {
		loginNewUser();
		assertTrue(app().addMedicalRecord("{\"yaopinbm\":\"YP01\",\"yaopinmc\":\"恩替卡韦\",\"shifouny\":0,\"kaishirq\":\"20240102\",\"jiesurq\":\"20240105\"}").isOk());
		// DETAIL with medicalId makes the screen load the record from the server by its id.
		Intent byId = new Intent().putExtra("type", "DETAIL").putExtra("medicalId", app().listYongYaoJL(1).getData().get(0).getYongyaojlid());
		MedicalRecordsDetailActivity detail = start(MedicalRecordsDetailActivity.class, byId);
		waitUntil(() -> text(detail, R.id.records_detail_btn).equals("恩替卡韦"));
		assertEquals("2024年01月02日", text(detail, R.id.medical_records_detail_timeStart));
		click(detail, R.id.records_detail_btn);
		AddDrugActivity drug = (AddDrugActivity) next(detail);
		// Confirming without picking hands the current drug back as JSON in the YP extra.
		click(drug, R.id.rightTextView);
		YaoPinInfo yp = JsonUtil.parse(shadowOf(drug).getResultIntent().getStringExtra("YP"), YaoPinInfo.class);
		assertEquals("YP01 恩替卡韦", yp.getYaopinbh() + " " + yp.getYaopinmc());

		String token = app().getToken();
		app().setStringPreference("j_token", "expired-token"); // the load fails
		// The same id is opened again while the token is refused, so this screen's load fails and
		// its fields stay empty.
		MedicalRecordsDetailActivity unloaded = start(MedicalRecordsDetailActivity.class, byId);
		waitTasks();
		UIUtil.dismissLogoutDialog();
		app().setStringPreference("j_token", token);
		click(unloaded, R.id.yyxq_delete);
		dialog("确定要删除该条用药记录?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(unloaded::isFinishing);
		assertEquals(0, app().listYongYaoJL(1).getData().size());
	}

	/** Medication and diagnosis records: a pull the server refuses (a session it no longer knows) still ends, so the lists can be pulled again; a refused pull-up skips no page. */
	@Test
	public void recordListsEndARefusedPull() throws Exception {
		loginNewUser();
		for (int i = 0; i < 21; i++) {
			// JsonUtil accepts this lenient JSON with single quotes and unquoted names; 21 records
			// of each kind are added.
			app().addZhenduanjilu(JsonUtil.parse("{yiyuanmc:'市一医院',jiuzhensj:'20240104',jibinglb:[{jibingbh:JB01,jibingmc:慢性乙型肝炎}]}", ZhenduanjiluDetail.class));
			app().addMedicalRecord("{\"yaopinmc\":\"恩替卡韦\",\"kaishirq\":\"20240103\"}");
		}
		DiagnosisRecordsActivity diagnoses = start(DiagnosisRecordsActivity.class);
		MedicalRecordsActivity medications = start(MedicalRecordsActivity.class);
		// Both lists' first loads must finish before the pull-ups are counted.
		waitTasks();
		PullToRefreshListView dl = (PullToRefreshListView) diagnoses.findViewById(R.id.diagnosisList);
		PullToRefreshListView ml = (PullToRefreshListView) medications.findViewById(R.id.medicalList);
		refusedPullUpThenNext(dl, () -> diagnoses.onPullUpToRefresh(dl), () -> dl.getRefreshableView().getAdapter().getCount());
		refusedPullUpThenNext(ml, () -> medications.onPullUpToRefresh(ml), () -> ml.getRefreshableView().getAdapter().getCount());

		app().setStringPreference("j_token", "expired-token");
		pull(dl, true);
		waitUntil(() -> !dl.isRefreshing());
		UIUtil.dismissLogoutDialog();
		pull(ml, true);
		waitUntil(() -> !ml.isRefreshing());
		UIUtil.dismissLogoutDialog();
	}

	/** Diagnosis record rules: lengths of hospital, doctor and opinion; no date after today; diseases taken away again. */
	@Test
	public void diagnosisRecordRules() throws Exception {
		loginNewUser();
		DiagnosisRecordsDetailActivity add = start(DiagnosisRecordsDetailActivity.class, new Intent().putExtra("type", "ADD"));
		// The date field starts filled, and it is kept to show that a refused pick leaves it
		// unchanged.
		String today = text(add, R.id.jl_time);
		click(add, R.id.jl_time);
		pickDate(1);
		assertEquals("就诊时间不能大于今天", toast());
		assertEquals(today, text(add, R.id.jl_time));
		EditText opinion = (EditText) add.findViewById(R.id.yishengyijianContent);
		opinion.setText(new String(new char[300]).replace('\0', '意'));
		// The opinion field holds at most 256 characters, so the 300 typed are cut.
		assertEquals(256, opinion.length());
		((EditText) add.findViewById(R.id.jl_yiyuan)).setText(new String(new char[25]).replace('\0', '院'));
		click(add, R.id.rightTextView);
		// The hospital is checked on save rather than while typing: 25 characters are refused
		// against a limit of 24, and below 65 doctor characters against 64.
		assertEquals("就诊医院不能超过24个字", toast());
		((EditText) add.findViewById(R.id.jl_yiyuan)).setText("市医院");
		((EditText) add.findViewById(R.id.jl_yisheng)).setText(new String(new char[65]).replace('\0', '医'));
		click(add, R.id.rightTextView);
		assertEquals("就诊医生不能超过64个字", toast());
		((EditText) add.findViewById(R.id.jl_yisheng)).setText("张医生");

		click(add, R.id.jibingContent);
		SelectIllnessActivity illness = (SelectIllnessActivity) next(add);
		waitUntil(() -> view(illness, "肝硬化") != null);
		tap(view(illness, "肝硬化"));
		click(illness, R.id.rightTextView);
		back(add, illness);
		click(add, R.id.jibingContent);
		SelectIllnessActivity again = (SelectIllnessActivity) next(add);
		// Tapping a disease that is already chosen removes it, leaving the field on its
		// placeholder and the save refused.
		tap(view(again, "肝硬化"));
		click(again, R.id.rightTextView);
		back(add, again);
		assertEquals("点此选择", text(add, R.id.jibingContent));
		click(add, R.id.rightTextView);
		assertEquals("请先选择疾病", toast());
	}

	private static String describe(ZhenduanjiluDetail d) {
		// Builds one line: date, hospital, doctor and opinion, then a bracketed list for each of
		// diseases, drugs and linked report ids.
		StringBuilder s = new StringBuilder(d.getJiuzhensj() + " " + d.getYiyuanmc() + " " + d.getYishengxm() + " " + d.getYishengyj() + " [");
		for (ZhenduanjiluDetail.Jibin j : d.getJibinglb()) {
			// Each entry ends with ", ", so the last one leaves a trailing separator before the
			// closing bracket.
			s.append(j.getJibingbh()).append(' ').append(j.getJibingmc()).append(", ");
		}
		s.append("] [");
		for (ZhenduanjiluDetail.Yaopin y : d.getYaopin()) {
			s.append(y.getYaopinbh()).append(' ').append(y.getYaopinmc()).append(", ");
		}
		s.append("] [");
		for (ZhenduanjiluDetail.Jianyanbaogao j : d.getGuanlianjybg()) {
			s.append(j.getJianyanbgid()).append(", ");
		}
		// Replacing ", ]" trims the trailing separator in all three lists, for example "[JB01
		// 慢性乙型肝炎, ]" becomes "[JB01 慢性乙型肝炎]"; an empty list stays "[]".
		return s.append(']').toString().replace(", ]", "]");
	}

	/** A lab report with a picture uploaded as the photo screen does, read until recognised and, if asked, confirmed. */
	private static String report(boolean confirm) throws Exception {
		File png = File.createTempFile("report", ".png");
		// The image bytes are written to a temporary file and uploaded the way the photo screen
		// does.
		Files.write(png.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
		RequestParams p = new RequestParams();
		p.addBodyParameter("wenjian", png);
		p.addQueryStringParameter("token", app().getToken());
		String uri = new Gson().fromJson(new HttpUtils().sendSync(HttpRequest.HttpMethod.POST, "https://upload.example/ris/files", p).readString(), JsonObject.class).get("uri").getAsString();
		String id = app().addJanYanbg(uri).getData().getJianyanbgid();
		// The first read moves the report past its first state, so the second read must already
		// show it recognised (2).
		app().getReportsDetail(id);
		assertEquals(2, app().getReportsDetail(id).getData().getShibiebz());
		// The confirm call is made only when asked for; an unconfirmed report is not offered for
		// linking.
		assertTrue(!confirm || app().confirmInspection(id).isOk());
		return id;
	}

	private static String names(Bingqingzs b) {
		StringBuilder s = new StringBuilder();
		for (ZhengZhuang z : b.getZhengzhuang()) {
			// The separator is added before every entry except the first; a symptom without a code
			// prints "null" in place of the code.
			s.append(s.length() > 0 ? ", " : "").append(z.getZhengzhuangbh()).append(' ').append(z.getZhengzhuangmc());
		}
		return "[" + s + "]";
	}

	/** Clicks an icon on the history tab (the default tab of the main screen) and starts the screen it opens. */
	private static Activity fromHistory(int icon) {
		app().isFristRun(); // 非首次运行：主界面不转引导页
		// The history tab is the main screen's default, so its icons can be clicked at once.
		ContentActivity content = start(ContentActivity.class);
		click(content, icon);
		return next(content);
	}

	/** Hands the finished child's result back to the parent that started it for a result. */
	private static void back(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// The child's own intent goes back with its result, so the parent matches it to the
		// request it started; idling lets the parent act on it.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	/** The list screen comes back to the front. */
	private static void resume(Activity a) {
		// Pausing before resuming runs onResume again, which is where the list screens reload.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
	}

	/** Turns the date wheels of the open date dialog to today plus days and confirms; returns that date as yyyyMMdd. */
	private static String pickDate(int days) {
		Dialog d = ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		WheelView year = d.findViewById(R.id.year), month = d.findViewById(R.id.month), day = d.findViewById(R.id.day);
		// The year wheel counts from its adapter's minimum, so year y is item y minus that
		// minimum.
		year.setCurrentItem(c.get(Calendar.YEAR) - ((NumericWheelAdapter) year.getViewAdapter()).getMinValue());
		// Calendar months count from 0, the same as the month wheel's items, while the day wheel's
		// item 0 is day 1.
		month.setCurrentItem(c.get(Calendar.MONTH));
		day.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
		d.findViewById(R.id.submit).performClick();
		idle();
		// The date is returned even when the dialog refuses it, as the future-date rules tests
		// rely on.
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	/** Taps a view as a user does (past ViewClickUtils.isFastClick's interval): the touch goes to it or the row holding it. */
	private static void tap(View v) {
		assertNotNull(v);
		// The 600 ms wait lets a previous click's fast-click interval pass, so this click is not
		// dropped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Climbs to the first view that handles clicks or that is a row of a list; a row takes the
		// click as an item click at its position.
		while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		if (v.hasOnClickListeners()) {
			v.performClick();
		} else {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int pos = list.getPositionForView(v);
			list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		}
		idle();
	}

	/** Holds a finger on the view (through the window, as on the phone) until the long press fires. */
	private static void longPress(View v) {
		assertNotNull(v);
		// The touch goes through the root at the view's window position plus 2 px, so the row and
		// the list see it as a real press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		int[] at = new int[2];
		v.getLocationInWindow(at);
		View root = v.getRootView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + 2, 0));
		// The finger is held 100 ms past the system's long-press timeout, so the long press fires
		// before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + 2, at[1] + 2, 0));
		idle();
	}

	/** Waits for the dialog showing this message. */
	private static AlertDialog dialog(String message) {
		waitUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Only a dialog that is showing, with exactly this message, ends the wait; an older
			// dialog does not.
			return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The shown view whose text is the given one, or null. */
	private static View view(Activity a, String text) {
		return find(a.getWindow().getDecorView(), text);
	}

	/**
	 * Searches depth first in child order and returns the first exact text match; a view that is
	 * not visible hides its whole subtree.
	 */
	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
