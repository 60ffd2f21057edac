/*
 * Robolectric tests of lab reports. They cover the report list InspectionReportActivity, the photo
 * screen InspectionReportPhotoActivity, the detail InspectionReportDetailActivity with its
 * indicator screens, and the trend chart InspectionChatActivity. Reports are made by newReport,
 * which uploads a file and adds a report; they are then read or changed through app(). Screens are
 * opened either by tapping through or by starting them with the extras they take. Screens whose
 * stop or restart matters are built through nextC or Robolectric.buildActivity, so the test drives
 * their lifecycle. A child screen's result is handed back by back. The tall screen qualifier gives
 * the lists room to lay out the rows the tests look for, since row and item search only views on
 * screen.
 */
package com.obvatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obvatia.app.activity.ContentActivity;
import com.obvatia.app.activity.InspectionChatActivity;
import com.obvatia.app.activity.InspectionReportActivity;
import com.obvatia.app.activity.InspectionReportDetailActivity;
import com.obvatia.app.activity.InspectionReportPhotoActivity;
import com.obvatia.app.activity.MineSettingIndexActivity;
import com.obvatia.app.data.JanYanbgDetail;
import com.obvatia.app.util.JsonUtil;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.widget.PullToRefreshListView;
import com.obvatia.app.widget.view.WheelView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Lab reports, report detail and indicators, trend chart and indicator info. */
@Config(qualifiers = "w400dp-h1200dp")
public class LabReportJobsTest extends AppTest {

	/** The phone's media store. */
	@Before
	public void phone() throws Exception {
		Robolectric.buildContentProvider(PhoneMedia.class).create("media");
	}

	/** History tab -> list; "+" -> camera (or gallery) -> crop -> upload and new report; hospital and date saved on stop; delete. */
	@Test
	public void addReportByPhotoSetHospitalAndDateThenDelete() throws Exception {
		loginNewUser();
		app().isFristRun();
		ContentActivity content = start(ContentActivity.class);
		// nextC is used rather than next so the list's controller is kept. The test can then stop
		// the list while the photo screen is in front and restart it later.
		click(content, R.id.iv_jybg);
		ActivityController<?> listC = nextC(content);
		Activity list = listC.get();
		// A new user has no reports, so the empty tip shows.
		waitUntil(() -> list.findViewById(R.id.report_tip).getVisibility() == View.VISIBLE);

		click(list, R.id.rightTextView);
		// The "+" dialog's take-picture choice starts the camera. The camera and then the crop
		// screen are each answered with a written picture.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_profile_take_picture).performClick();
		answerWithPicture(list, MediaStore.ACTION_IMAGE_CAPTURE);
		answerWithPicture(list, "com.android.camera.action.CROP");
		// Stops the list, as happens when the photo screen covers it.
		listC.pause().stop();
		ActivityController<?> photoC = nextC(list);
		Activity photo = photoC.get();
		TextView time = photo.findViewById(R.id.tv_time);
		waitUntil(() -> time.getText().length() > 0);
		// The photo screen fills its time field with today's date as yyyy-MM-dd.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(today, time.getText().toString());
		assertEquals("待识别", title(photo));
		assertEquals(View.VISIBLE, photo.findViewById(R.id.ll_sb).getVisibility());
		// The photo was uploaded and one report added before any user input.
		assertEquals(1, app().getReportsList(1).getData().size());
		String id = app().getReportsList(1).getData().get(0).getJianyanbgid();

		// hospital
		pickHospital(photo, "市第一医院");
		assertEquals("市第一医院", text(photo, R.id.tv_huayan_hospital));

		// date
		click(photo, R.id.tv_huayan_time);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -2);
		// pickDate takes a zero-based month, so Calendar's fields pass straight in.
		pickDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// The field shows the date without zero padding, as yyyy-M-d.
		assertEquals(new SimpleDateFormat("yyyy-M-d").format(c.getTime()), text(photo, R.id.tv_huayan_time));

		// Stopping the photo screen is what sends the hospital and date. The server keeps the date
		// as yyyyMMdd, and the test waits until that value arrives.
		photoC.pause().stop();
		String sent = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
		waitUntil(() -> sent.equals(reportOnServer(id).getHuayandsj()));
		assertEquals("市第一医院", reportOnServer(id).getHuayanyy());

		// back on the list: the row, recognised by now
		listC.restart().resume();
		ListView lv = rows(list);
		waitUntil(() -> row(lv, 0) != null);
		assertEquals(today + "上传", text(row(lv, 0), R.id.time));
		assertEquals("复查指数: 0", text(row(lv, 0), R.id.status));
		waitUntil(() -> { // the thumbnail: the 64x48 picture, not the placeholder
			Drawable d = ((ImageView) row(lv, 0).findViewById(R.id.iv_jabg)).getDrawable();
			// Comparing cross products avoids division: 64 × 3 and 48 × 4 are both 192, the 4:3
			// shape of the written picture.
			return d.getIntrinsicWidth() * 3 == d.getIntrinsicHeight() * 4;
		});

		// delete: the row opens the detail, its picture button the photo screen, whose delete asks first
		tap(lv, 0);
		Activity detail = next(list);
		click(detail, R.id.bt_yuantu);
		Activity photo2 = next(detail);
		assertEquals("已识别", title(photo2));
		click(photo2, R.id.rightImageView);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除吗?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The photo screen finishes once the delete has gone through.
		waitUntil(photo2::isFinishing);
		back(photo2, detail);
		// The delete result, handed back, ends the detail screen too, so the list is in front
		// again.
		assertTrue(detail.isFinishing());
		// Pausing and resuming the list makes it reload; with no reports left, its tip shows
		// again.
		listC.pause().resume();
		waitUntil(() -> list.findViewById(R.id.report_tip).getVisibility() == View.VISIBLE);
		assertEquals(0, app().getReportsList(1).getData().size());

		// from the gallery: the picked picture, cropped, goes to the photo screen
		click(list, R.id.rightTextView);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_profile_take_ImagePick).performClick();
		IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The picked file is written before the gallery's result arrives, since that result
		// carries only a content URI.
		PhoneMedia.picked = File.createTempFile("gallery", ".jpg").getPath();
		picture(new File(PhoneMedia.picked));
		shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		String cropped = answerWithPicture(list, "com.android.camera.action.CROP");
		// The photo screen receives the cropped file's path in the "bitmap" extra.
		assertEquals(cropped, shadowOf(list).getNextStartedActivity().getStringExtra("bitmap"));

		// a picture that can't be sent: the photo screen says so and closes
		Activity failed = start(InspectionReportPhotoActivity.class, new Intent().putExtra("bitmap", "/nonexistent.jpg"));
		waitToast("上传失败，请重试");
		assertTrue(failed.isFinishing());

		// 21 reports: a pull-up the server refuses skips no page
		String tupian = app().getReportsDetail(newReport(true, 0)).getData().getTupian();
		for (int i = 0; i < 20; i++) {
			app().addJanYanbg(tupian);
		}
		PullToRefreshListView pulled = (PullToRefreshListView) list.findViewById(R.id.lv_data);
		((InspectionReportActivity) list).onPullDownToRefresh(pulled);
		waitTasks();
		refusedPullUpThenNext(pulled, () -> ((InspectionReportActivity) list).onPullUpToRefresh(pulled), () -> pulled.getRefreshableView().getAdapter().getCount());

		// a pull the server refuses (the session has ended) stops too
		app().setStringPreference("j_token", "expired-token");
		pulled.setRefreshing(); // a pull (on this tall screen a finger's pull falls short of the header)
		((InspectionReportActivity) list).onPullDownToRefresh(pulled);
		// The refresh must end even though the server refuses the call.
		waitUntil(() -> !pulled.isRefreshing());
		// Closes the logout dialog so it does not carry into later tests.
		UIUtil.dismissLogoutDialog();
	}

	/** A recognised report's detail: confirmed on opening; indicators added (with suggestions), edited, deleted; settings. */
	@Test
	public void reportDetailAddEditDeleteIndicator() throws Exception {
		loginNewUser();
		String id = newReport(true, 1);
		// The list is started directly with the "type" extra "2", the value these tests always
		// pass.
		Activity list = start(InspectionReportActivity.class, new Intent().putExtra("type", "2"));
		ListView lv = rows(list);
		waitUntil(() -> row(lv, 0) != null);
		tap(lv, 0);
		Activity detail = next(list);
		// ll_tesefxzb turns visible once the detail has loaded.
		waitUntil(() -> detail.findViewById(R.id.ll_tesefxzb).getVisibility() == View.VISIBLE);
		// Opening the detail moves the report's getShibiebz to 4 on the server.
		waitUntil(() -> reportOnServer(id).getShibiebz() == 4);
		// The detail's title is the report's date, which is today for a new report, as yyyy-MM-dd.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), title(detail));
		assertEquals("0", text(detail, R.id.tv_fczs));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.lv_zd_null_tip).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.lv_jy_null_tip).getVisibility());
		waitUntil(() -> item(detail, R.id.lv_tesefxzb, "肝纤维化评估（APRI）") != null);
		// The premium row shows "未购买" as its value.
		assertEquals("未购买", text(item(detail, R.id.lv_tesefxzb, "肝纤维化评估（APRI）"), R.id.jianyanbg_item_value));

		// add: suggestions while typing, pick one (its unit comes along), a value, save
		click(detail, R.id.bt_add_zb);
		Activity add = next(detail);
		ListView auto = add.findViewById(R.id.lv_auto);
		((EditText) add.findViewById(R.id.autotext)).setText("总胆红");
		waitUntil(() -> item(add, R.id.lv_auto, "总胆红素") != null);
		pickSuggestion(add, "总胆红素");
		click(add, R.id.tv_unit); // the unit wheel opens on μmol/L, and 确定 keeps it
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		assertEquals("μmol/L", text(add, R.id.tv_unit));
		((EditText) add.findViewById(R.id.autotext)).setText("转氨");
		// "转氨" gives exactly two suggestions, shown once the list turns visible.
		waitUntil(() -> auto.getVisibility() == View.VISIBLE && auto.getChildCount() == 2);
		pickSuggestion(add, "谷丙转氨酶");
		// Picking a suggestion fills in its unit.
		assertEquals("U/L", text(add, R.id.tv_unit));
		click(add, R.id.tv_unit); // the unit wheel opens on the unit shown; turn it to the report's
		// The wheel opens at index 0, the unit shown (U/L); index 3 gives IU/mL, as the field then
		// shows.
		assertEquals(0, wheel(R.id.day).getCurrentItem());
		wheel(R.id.day).setCurrentItem(3);
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		assertEquals("IU/mL", text(add, R.id.tv_unit));
		((EditText) add.findViewById(R.id.et_zhibiao)).setText("56");
		click(add, R.id.rightTextView);
		// Saving sends the indicator and finishes the screen. back then delivers the result to the
		// detail, which reloads.
		waitUntil(add::isFinishing);
		back(add, detail);
		waitUntil(() -> item(detail, R.id.lv_jianyanbgzb, "谷丙转氨酶") != null);
		assertEquals("56 IU/mL", text(item(detail, R.id.lv_jianyanbgzb, "谷丙转氨酶"), R.id.jianyanbg_item_value));
		assertEquals("56 IU/mL", text(item(detail, R.id.lv_zhidingcs, "谷丙转氨酶"), R.id.jianyanbg_item_value)); // pinned by default
		// The server holds the value as a number, and the unit as turned on the wheel.
		assertEquals(56.0, reportOnServer(id).getJianyanbgzb().get(0).getZhibiaosz(), 0);
		assertEquals("IU/mL", reportOnServer(id).getJianyanbgzb().get(0).getZhibiaodw());

		// edit: the row's value opens the edit mode
		item(detail, R.id.lv_jianyanbgzb, "谷丙转氨酶").findViewById(R.id.jianyanbg_item_value).performClick();
		Activity edit = next(detail);
		assertEquals("56", text(edit, R.id.et_zhibiao));
		// In edit mode the name field is disabled, so only the value and unit can change.
		assertFalse(edit.findViewById(R.id.autotext).isEnabled());
		((EditText) edit.findViewById(R.id.et_zhibiao)).setText("30.5");
		click(edit, R.id.rightTextView);
		waitUntil(edit::isFinishing);
		back(edit, detail);
		waitUntil(() -> "30.5 IU/mL".equals(text(item(detail, R.id.lv_jianyanbgzb, "谷丙转氨酶"), R.id.jianyanbg_item_value)));
		assertEquals(30.5, reportOnServer(id).getJianyanbgzb().get(0).getZhibiaosz(), 0);

		// delete, after asking
		item(detail, R.id.lv_jianyanbgzb, "谷丙转氨酶").findViewById(R.id.jianyanbg_item_value).performClick();
		Activity del = next(detail);
		click(del, R.id.bt_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(del::isFinishing);
		back(del, detail);
		// With its only indicator gone, the report shows the empty tip again.
		waitUntil(() -> detail.findViewById(R.id.lv_jy_null_tip).getVisibility() == View.VISIBLE);
		assertTrue(reportOnServer(id).getJianyanbgzb().isEmpty());

		click(detail, R.id.btn_zb_settings);
		assertEquals(MineSettingIndexActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	/** An indicator's trend (12 months, values, reference, medication bars); its info; a premium item refused. */
	@Test
	public void trendChartAndIndicatorInfo() throws Exception {
		loginNewUser();
		// A drug record starting 2 months ago falls between the two reports below. Those reports
		// are dated 3 months and 1 month ago, with ALT at 60 then 35.
		assertTrue(app().addMedicalRecord("{\"yaopinmc\":\"恩替卡韦\",\"kaishirq\":\"" + ago(2) + "\"}").isOk());
		String older = newReport(true, 2);
		app().updateReportPhoto(older, ago(3), "");
		app().addYonghuzhibiao(older, "ALT", "60", "U/L");
		String id = newReport(true, 2);
		app().updateReportPhoto(id, ago(1), "");
		app().addYonghuzhibiao(id, "ALT", "35", "U/L");
		Activity list = start(InspectionReportActivity.class, new Intent().putExtra("type", "2"));
		ListView lv = rows(list);
		waitUntil(() -> row(lv, 0) != null);
		tap(lv, 0);
		Activity detail = next(list);
		waitUntil(() -> item(detail, R.id.lv_jianyanbgzb, "谷丙转氨酶") != null);
		View row = item(detail, R.id.lv_jianyanbgzb, "谷丙转氨酶");
		// The arrow compares with the earlier report: 35 is below 60.
		assertEquals("35 U/L ↓", text(row, R.id.jianyanbg_item_value)); // lower than last time

		row.findViewById(R.id.jianyanbg_item_trend).performClick();
		Activity chat = next(detail);
		assertEquals("谷丙转氨酶", title(chat));
		ListView bars = chat.findViewById(R.id.lv);
		// The wait needs both an adapter with 3 entries and 3 laid-out children before a child can
		// be read. Child 1 holds the drug's name.
		waitUntil(() -> bars.getAdapter() != null && bars.getAdapter().getCount() == 3 && bars.getChildCount() == 3);
		assertEquals("恩替卡韦", text(bars.getChildAt(1), R.id.name));
		Chart chart = chart(chat);
		// Point values are drawn in time order, with two decimals.
		assertEquals(Arrays.asList("60.00", "35.00"), chart.points);
		assertTrue(chart.texts.containsAll(Arrays.asList("U/L", "40.00"))); // unit, reference range

		row.findViewById(R.id.jianyanbg_item_info).performClick();
		Activity info = next(detail);
		assertEquals("谷丙转氨酶", title(info));
		// The info page loads its HTML as data, so the wait is for any loaded data at all.
		waitUntil(() -> shadowOf((WebView) info.findViewById(R.id.zb_detail)).getLastLoadData() != null);
		assertTrue(shadowOf((WebView) info.findViewById(R.id.zb_detail)).getLastLoadData().data.contains("谷丙转氨酶（ALT）主要存在于肝细胞内"));

		item(detail, R.id.lv_tesefxzb, "肝纤维化评估（APRI）").findViewById(R.id.jianyanbg_item_info).performClick();
		Activity premium = next(detail);
		// A premium indicator's info is refused with a toast, and nothing is loaded into the
		// WebView.
		waitToast("该特色分析指标需购买后才能查看");
		assertEquals(null, shadowOf((WebView) premium.findViewById(R.id.zb_detail)).getLastLoadData());
	}

	/** The list's status and routing by shibiebz (1 识别中, 2 and 4 复查指数, 3 不识别); the photo screen's per status. */
	@Test
	public void statusByShibiebz() throws Exception {
		loginNewUser();
		String confirmed = newReport(true, 2);
		app().confirmInspection(confirmed);
		newReport(false, 2);
		newReport(true, 1);
		newReport(true, 0);
		// Built and set up directly, so the list is the only screen.
		ActivityController<?> listC = Robolectric.buildActivity(InspectionReportActivity.class, new Intent().putExtra("type", "2")).setup();
		Activity list = listC.get();
		ListView lv = rows(list);
		// Waiting for the fourth report row means all four are laid out.
		waitUntil(() -> row(lv, 3) != null);
		String[] status = {"识别中", "复查指数: 0", "不识别", "复查指数: 0"};
		String[] opens = {"InspectionReportPhotoActivity", "InspectionReportDetailActivity", "InspectionReportPhotoActivity", "InspectionReportDetailActivity"};
		Intent unreadable = null;
		for (int i = 0; i < 4; i++) {
			assertEquals(status[i], text(row(lv, i), R.id.status));
			// Only row 1 shows the iv_tint view.
			assertEquals(i == 1, row(lv, i).findViewById(R.id.iv_tint).getVisibility() == View.VISIBLE);
			tap(lv, i);
			Intent opened = shadowOf(list).getNextStartedActivity();
			// Rows shown 识别中 and 不识别 open the photo screen; the 复查指数 rows open the detail.
			assertEquals("com.obvatia.app.activity." + opens[i], opened.getComponent().getClassName());
			// Keeps the intent of the 不识别 row, so its photo screen can be started below.
			unreadable = i == 2 ? opened : unreadable;
		}
		Activity photo = start(InspectionReportPhotoActivity.class, unreadable);
		assertEquals("不识别", title(photo));
		waitUntil(() -> "无".equals(text(photo, R.id.tv_huayan_hospital)));
		assertEquals("无", text(photo, R.id.tv_huayan_time));
		// For this report the date field reads 无, is not clickable, and has its edit icon hidden,
		// so no date can be picked.
		assertFalse(photo.findViewById(R.id.tv_huayan_time).isClickable());
		assertEquals(View.INVISIBLE, photo.findViewById(R.id.iv_edit_time).getVisibility());
	}

	/** The detail screen opened with a report's id alone loads it, adds an indicator to it and reloads after the settings. */
	@Test
	public void detailByIdAlone() throws Exception {
		loginNewUser();
		String id = newReport(true, 2);
		// Only "id" is passed, and the detail loads the report from it.
		Activity detail = start(InspectionReportDetailActivity.class, new Intent().putExtra("id", id));
		waitUntil(() -> detail.findViewById(R.id.ll_tesefxzb).getVisibility() == View.VISIBLE);
		click(detail, R.id.bt_add_zb);
		// The add screen receives the same id as "jianyanbgid".
		assertEquals(id, shadowOf(detail).getNextStartedActivity().getStringExtra("jianyanbgid"));
		click(detail, R.id.btn_zb_settings);
		// An OK result from the settings screen makes the detail reload. waitTasks lets that load
		// run, and the test passes if nothing throws.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		waitTasks();
	}

	/** The date wheel: opens on today when no date is shown (or 无), takes today, refuses tomorrow, keeps the day inside the month; 无 is saved as empty. */
	@Test
	public void dateLimits() throws Exception {
		loginNewUser();
		String id = newReport(true, 2);
		app().confirmInspection(id);
		// The report as the list returns it, passed as JSON in the "report" extra.
		String report = JsonUtil.format(app().getReportsList(1).getData().get(0));
		ActivityController<?> photoC = Robolectric.buildActivity(InspectionReportPhotoActivity.class, new Intent().putExtra("report", report)).setup();
		Activity photo = photoC.get();
		assertEquals("已确认", title(photo));
		// A report without a date shows 无.
		waitUntil(() -> "无".equals(text(photo, R.id.tv_huayan_time)));
		click(photo, R.id.tv_huayan_time);
		Calendar c = Calendar.getInstance();
		// The year wheel's index 30 is this year. The month and day wheels open on today, the day
		// wheel counting from 0.
		assertEquals(30, wheel(R.id.year).getCurrentItem());
		assertEquals(c.get(Calendar.MONTH), wheel(R.id.month).getCurrentItem());
		assertEquals(c.get(Calendar.DAY_OF_MONTH) - 1, wheel(R.id.day).getCurrentItem());
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		String today = new SimpleDateFormat("yyyy-M-d").format(c.getTime());
		assertEquals(today, text(photo, R.id.tv_huayan_time));

		// Tomorrow, even across a month or year end, since Calendar carries the fields over.
		c.add(Calendar.DAY_OF_MONTH, 1);
		click(photo, R.id.tv_huayan_time);
		pickDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		waitToast("化验时间不能大于今天");
		// The refused date leaves the field unchanged.
		assertEquals(today, text(photo, R.id.tv_huayan_time));

		// 31 January of last year, then February: the day follows to February's last
		int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
		click(photo, R.id.tv_huayan_time);
		// Month index 0 is January.
		pickDate(year, 0, 31);
		click(photo, R.id.tv_huayan_time);
		// Only the month is turned, to February. The day wheel falls back to February's last day,
		// 28 or 29 depending on the year, which getActualMaximum gives.
		wheel(R.id.month).setCurrentItem(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		int last = new GregorianCalendar(year, 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
		// Shown as year-2-last without padding; it is sent below as yyyyMMdd with "02".
		assertEquals(year + "-2-" + last, text(photo, R.id.tv_huayan_time));
		photoC.pause().stop();
		waitUntil(() -> (year + "02" + last).equals(reportOnServer(id).getHuayandsj()));
		// The hospital field showed 无, and it reaches the server as the empty string.
		assertEquals("", reportOnServer(id).getHuayanyy()); // 无 is sent as no hospital

		// no date (无): a hospital picked alone is saved
		app().updateReportPhoto(id, "", "");
		ActivityController<?> againC = Robolectric.buildActivity(InspectionReportPhotoActivity.class, new Intent().putExtra("report", report)).setup();
		Activity again = againC.get();
		waitUntil(() -> "无".equals(text(again, R.id.tv_huayan_time)));
		pickHospital(again, "市第一医院");
		againC.pause().stop();
		waitUntil(() -> "市第一医院".equals(reportOnServer(id).getHuayanyy()));
	}

	/** The chart spans the 12 months to next month's start, labelled every 2 months; "周期" the last 7, monthly; values outside are left out. */
	@Test
	public void chartRanges() throws Exception {
		loginNewUser();
		// Three reports 13, 9 and 1 months back, with values 80, 60 and 25. id and zb end as the
		// newest report's id and its indicator's id.
		int[] monthsAgo = {13, 9, 1};
		String[] values = {"80", "60", "25"};
		String id = null, zb = null;
		for (int i = 0; i < 3; i++) {
			id = newReport(true, 2);
			app().updateReportPhoto(id, ago(monthsAgo[i]), "");
			zb = app().addYonghuzhibiao(id, "ALT", values[i], "U/L").getData().getYonghuzbid();
		}
		// The chart screen is opened straight with its extras, including "zhibiaolx" "3" as these
		// tests pass it.
		Activity chat = start(InspectionChatActivity.class, new Intent().putExtra("jianyanbgid", id)
				.putExtra("yonghuzbid", zb).putExtra("zhibiaolx", "3").putExtra("zhibiaomc", "谷丙转氨酶"));
		// The chart is read only after lv has laid out two children.
		waitUntil(() -> ((ListView) chat.findViewById(R.id.lv)).getChildCount() == 2);
		Chart chart = chart(chat);
		// The value from 13 months back lies outside the 12-month span, so only 60 and 25 are
		// drawn as points.
		assertEquals(Arrays.asList("60.00", "25.00"), chart.points);
		// Six labels, every second month from 11 months back. With the sixth month as the current
		// one, they are 7-1, 9-1, 11-1, 1-1, 3-1 and 5-1.
		assertEquals(monthLabels(11, 2, 6), chart.labels());
		// The drawn texts include 0.00 and 60.00, and 40.00 as in the earlier test's reference.
		assertTrue(chart.texts.containsAll(Arrays.asList("0.00", "60.00", "40.00")));
		assertFalse(chart.texts.contains("80.00"));

		// Keeps the current header so its replacement after the switch can be detected.
		View header = chat.findViewById(R.id.lineChart);
		click(chat, R.id.rightTextView);
		waitUntil(() -> chat.findViewById(R.id.lineChart) != header);
		chart = chart(chat);
		// Over the last 7 months only the value from 1 month back remains; 9 months back is
		// outside.
		assertEquals(Arrays.asList("25.00"), chart.points);
		// Seven monthly labels run from 6 months back to this month.
		assertEquals(monthLabels(6, 1, 7), chart.labels());
	}

	// ------------------------------------------------------------ helpers

	/** A report made as the photo screen makes one (upload, then add); each read moves recognition on (2 reads: recognised). */
	private static String newReport(boolean picture, int reads) throws Exception {
		// The file is a JPEG when picture is true; otherwise it holds plain bytes that are not an
		// image.
		File f = File.createTempFile("report", ".jpg");
		if (picture) {
			picture(f);
		} else {
			Files.write(f.toPath(), "not a picture".getBytes());
		}
		RequestParams p = new RequestParams();
		p.addBodyParameter("wenjian", f);
		p.addQueryStringParameter("token", app().getToken());
		// The upload answers with JSON whose "uri" is given to addJanYanbg.
		String answer = new HttpUtils().sendSync(HttpRequest.HttpMethod.POST, "https://upload.example/ris/files", p).readString();
		String id = app().addJanYanbg((String) new Gson().fromJson(answer, Map.class).get("uri")).getData().getJianyanbgid();
		for (int i = 0; i < reads; i++) {
			app().getReportsDetail(id);
		}
		return id;
	}

	/** The day n months ago, yyyyMMdd. */
	private static String ago(int n) {
		// Calendar.add keeps the day where the target month has it and otherwise clamps it to that
		// month's last day.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -n);
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	/** "M-1" labels: count of them, step months apart, from the first of the month `from` months back. */
	private static List<String> monthLabels(int from, int step, int count) {
		Calendar c = Calendar.getInstance();
		// Setting day 1 first means moving by months never clamps the day. Calendar's zero-based
		// MONTH gets 1 added for the label.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, -from);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < count; i++, c.add(Calendar.MONTH, step)) {
			out.add((c.get(Calendar.MONTH) + 1) + "-1");
		}
		return out;
	}

	/** What the chart header draws, as texts: all of them, and the values at its points (drawn in the points' colour). */
	private static class Chart extends Canvas {
		/**
		 * texts holds every string drawn, in drawing order; points holds those drawn in the point
		 * colour.
		 */
		final List<String> texts = new ArrayList<>();
		final List<String> points = new ArrayList<>();

		Chart() {
			// A real bitmap backs the canvas, so drawing calls not overridden here still work.
			super(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
			if (paint.getColor() == Color.rgb(55, 125, 231)) {
				points.add(text);
			}
		}

		List<String> labels() {
			List<String> out = new ArrayList<>();
			for (String t : texts) {
				// Labels are digits followed by "-1", the first of a month; values such as "60.00"
				// do not match.
				if (t.matches("\\d+-1")) {
					out.add(t);
				}
			}
			return out;
		}
	}

	private static Chart chart(Activity chat) {
		Chart c = new Chart();
		// Draws the current lineChart view onto the recording canvas. After the view is replaced,
		// call this again to get the new drawing.
		chat.findViewById(R.id.lineChart).draw(c);
		return c;
	}

	/** The row of a list on screen showing this name (indicator rows, suggestion rows), or null. */
	private static View item(Activity a, int listId, String name) {
		ListView lv = a.findViewById(listId);
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			// Only children on screen are searched. Suggestion rows name the indicator in
			// zhibiao_item_name and report rows in jianyanbg_item_name, and rows without that view
			// are skipped.
			TextView t = row.findViewById(listId == R.id.lv_auto ? R.id.zhibiao_item_name : R.id.jianyanbg_item_name);
			if (t != null && name.equals(t.getText().toString())) {
				return row;
			}
		}
		return null;
	}

	private static WheelView wheel(int id) {
		// Reads from the latest dialog, so the wheel dialog must already be open.
		return (WheelView) ShadowDialog.getLatestDialog().findViewById(id);
	}

	private static ListView rows(Activity list) {
		return ((PullToRefreshListView) list.findViewById(R.id.lv_data)).getRefreshableView();
	}

	/** The n-th row of the list on screen holding a report, or null. */
	private static View row(ListView lv, int n) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			// Only rows holding a status view count, which skips the header. n is compared before
			// it is decremented: for n = 1, the first report row turns n to 0 and the second row
			// is returned.
			if (lv.getChildAt(i).findViewById(R.id.status) != null && n-- == 0) {
				return lv.getChildAt(i);
			}
		}
		return null;
	}

	private static void tap(ListView lv, int n) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // past isFastClick
		View row = row(lv, n);
		// The position comes from the view, so the header offset is included. performItemClick
		// returns true only when an item click listener ran.
		int pos = lv.getPositionForView(row);
		assertTrue(lv.performItemClick(row, pos, lv.getItemIdAtPosition(pos)));
		idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String title(Activity a) {
		return text(a.getWindow().getDecorView(), R.id.title);
	}

	/** Plays the phone's camera or crop screen: writes a picture to the output the app asked for and answers OK. */
	private static String answerWithPicture(Activity a, String action) throws Exception {
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(action, r.intent.getAction());
		// The camera and crop intents name their output in EXTRA_OUTPUT, and the picture is
		// written at that path before the OK answer.
		Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(out.getPath()));
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent());
		idle();
		// The path is returned so callers can compare it with what the app passes on.
		return out.getPath();
	}

	private static void picture(File f) throws Exception {
		// A 64 × 48 picture, the top half one colour and the bottom another, written as a JPEG, so
		// its shape is 4:3.
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 48; y++) {
			for (int x = 0; x < 64; x++) {
				img.setRGB(x, y, y < 24 ? 0x3366cc : 0xeeeeee);
			}
		}
		ImageIO.write(img, "jpg", f);
	}

	/** Turns the bottom date dialog's wheels (the year wheel runs 30 years either side of this one) and presses OK. */
	private static void pickDate(int year, int month0, int day) {
		// Year index = 30 + year - this year, so this year is 30 and last year 29.
		wheel(R.id.year).setCurrentItem(30 + year - Calendar.getInstance().get(Calendar.YEAR));
		wheel(R.id.month).setCurrentItem(month0);
		// The day wheel counts from 0.
		wheel(R.id.day).setCurrentItem(day - 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		idle();
	}

	private static ActivityController<?> nextC(Activity from) {
		// Consumes the next started intent, then builds that class and runs setup, returning the
		// controller so the test drives its later lifecycle.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Taps a suggestion of the indicator search; its unit comes along. */
	private static void pickSuggestion(Activity add, String name) {
		ListView auto = add.findViewById(R.id.lv_auto);
		View row = item(add, R.id.lv_auto, name);
		auto.performItemClick(row, auto.getPositionForView(row), 0);
		idle();
	}

	/** On the photo screen: the hospital field -> the hospital screen, a name typed and saved, back. */
	private static void pickHospital(Activity photo, String name) {
		click(photo, R.id.tv_huayan_hospital);
		Activity hospital = next(photo);
		((EditText) hospital.findViewById(R.id.name)).setText(name);
		click(hospital, R.id.rightTextView);
		// back hands the hospital screen's result to the photo screen that started it.
		back(hospital, photo);
	}

	/** Hands the finished child's result to the parent that started it for a result. */
	private static void back(Activity child, Activity parent) {
		assertTrue(child.isFinishing());
		// The child's own intent stands for the request, matching the intent the parent started
		// for a result.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	private static JanYanbgDetail reportOnServer(String id) {
		// Each call reads the report again from the server, so it can be polled inside waitUntil.
		return app().getReportsDetail(id).getData();
	}
}
