/*
 * Drives the liver-disease type screen and the timeline end to end against the test server. Each
 * test registers a fresh user, seeds records through the app's own API calls, opens screens
 * through taps, and follows started intents with next. It then checks the shown texts, the intents
 * each row opens and what the server stored. The tests also cover choices that are cancelled or
 * refused, and the timeline's empty state, paging and month picker.
 */
package com.obvatia.app;

import static com.obvatia.app.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.obvatia.app.activity.AddBqzsActivity;
import com.obvatia.app.activity.ContentActivity;
import com.obvatia.app.activity.DiagnosisRecordsDetailActivity;
import com.obvatia.app.activity.HepaticTypeActivity;
import com.obvatia.app.activity.InspectionReportDetailActivity;
import com.obvatia.app.activity.MedicalRecordsDetailActivity;
import com.obvatia.app.activity.R;
import com.obvatia.app.activity.TimeLineAcitivity;
import com.obvatia.app.data.GanBingLeixing;
import com.obvatia.app.data.InspectionReport;
import com.obvatia.app.data.ZhenduanjiluDetail;
import com.obvatia.app.util.JsonUtil;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.widget.PullToRefreshListView;
import com.obvatia.app.widget.view.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The liver-disease type and the timeline, from the history tab. */
public class HepaticTimelineJobsTest extends AppTest {
	private ActivityController<ContentActivity> main;

	@After
	public void stopMain() {
		if (main != null) {
			main.pause().stop().destroy();
		}
	}

	/** Opens the history tab (main screen after login). */
	private ContentActivity history() {
		main = Robolectric.buildActivity(ContentActivity.class).setup();
		// Each call removes one queued intent, so the loop leaves the queue empty. A later
		// next(main) then sees only the screen the test opened.
		while (shadowOf(main.get()).getNextStartedActivity() != null) {
			// the first run's guide
		}
		return main.get();
	}

	@Test
	public void liverDiseaseTypeIsChosenAndSavedAtOnce() throws Exception {
		loginNewUser();
		click(history(), R.id.iv_gblx);
		Activity hep = next(main.get());
		// Three "添加或修改" buttons mean all three grids have been built.
		waitUntil(() -> views(hep.getWindow().getDecorView(), "添加或修改").size() == 3);

		choose(hep, 0, "慢性乙型肝炎");
		choose(hep, 1, "肝硬化");
		choose(hep, 2, "乙肝 B型");
		// The genotype is the last of the three choices, so waiting for it means all of them have
		// reached the server.
		waitUntil(() -> app().getGanBingLeiXing().getData().getJiyinglb().size() == 1);
		assertEquals(Arrays.asList("确诊疾病", "慢性乙型肝炎", "添加或修改", "既往病史", "肝硬化", "添加或修改",
				"病毒基因型", "乙肝 B型", "添加或修改"), texts(hep).subList(0, 9));
		GanBingLeixing saved = app().getGanBingLeiXing().getData();
		assertEquals("JB01", saved.getQuezhenlb().get(0).getJibingbh());
		assertEquals("JB04", saved.getBingshilb().get(0).getJibingbh());
		// These codes are the ones the server stores for the three names chosen above.
		assertEquals("JY02", saved.getJiyinglb().get(0).getBingdujybh());
	}

	@Test
	public void timelineShowsTheMonthNewestFirstAndOpensEachRecord() throws Exception {
		loginNewUser();
		// this month: a lab report and the liver-disease type; last month: three records
		String report = app().addJanYanbg("yiyuan.png").getData().getJianyanbgid();
		app().getReportsDetail(report); // seen once: recognised by the time it is opened again
		app().updateGanBingLeiXing(JsonUtil.parse("{quezhenlb:[{jibingbh:JB04,jibingmc:肝硬化}]}",
				GanBingLeixing.class));
		Calendar last = Calendar.getInstance();
		// Setting the day to 1 first makes ym the previous month in every case. The records below
		// then fall on days 02, 03 and 04 of that month.
		last.set(Calendar.DAY_OF_MONTH, 1);
		last.add(Calendar.MONTH, -1);
		String ym = new SimpleDateFormat("yyyyMM").format(last.getTime()), md = new SimpleDateFormat("MM-").format(last.getTime());
		String bq = app().addBQZS("{\"zishusj\":\"" + ym + "02\",\"zishunr\":\"乏力\"}").getData().getBingqingzsid();
		String yy = app().addMedicalRecord("{\"yaopinmc\":\"恩替卡韦\",\"kaishirq\":\"" + ym + "03\"}").getData().getYongyaojlid();
		String zd = app().addZhenduanjilu(JsonUtil.parse("{yiyuanmc:'市一医院',jiuzhensj:'" + ym + "04',"
				+ "jibinglb:[{jibingbh:JB01,jibingmc:慢性乙型肝炎}]}", ZhenduanjiluDetail.class)).getData().getZhenduanjlid();

		ContentActivity home = history();
		tap(actionRight(home, false)); // 时间轴
		Activity line = next(home);
		String today = new SimpleDateFormat("yyyy\nMM-dd").format(new Date());
		waitUntil(() -> rows(line).size() == 2);
		// Each row contributes a date, formatted as year, line break, MM-dd, and then its title.
		// Both of this month's entries fall on today.
		assertEquals(Arrays.asList(today, "检验报告", today, "更新肝病类型：肝硬化"), texts(list(line)));
		tap(rows(line).get(0));
		waitUntil(() -> shadowOf(line).peekNextStartedActivity() != null);
		Intent open = shadowOf(line).getNextStartedActivity();
		assertEquals(InspectionReportDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(report, JsonUtil.parse(open.getStringExtra("report"), InspectionReport.class).getJianyanbgid());
		tap(rows(line).get(1));
		// This intent is read at once without waiting, so the test expects the row to start the
		// activity synchronously.
		assertEquals(HepaticTypeActivity.class.getName(), shadowOf(line).getNextStartedActivity().getComponent().getClassName());

		// last month through the year/month wheel
		tap(actionRight(line, true));
		// The test assumes the year wheel's item 0 is 1985 and the month wheel's item 0 is
		// January, matching Calendar's zero-based months.
		Dialog wheel = ShadowDialog.getLatestDialog();
		((WheelView) wheel.findViewById(R.id.year)).setCurrentItem(last.get(Calendar.YEAR) - 1985);
		((WheelView) wheel.findViewById(R.id.month)).setCurrentItem(last.get(Calendar.MONTH));
		tap(wheel.findViewById(R.id.submit));
		waitUntil(() -> rows(line).size() == 3);
		String y = ym.substring(0, 4) + "\n" + md;
		// Last month's three records are listed newest first: day 04, then 03, then 02.
		assertEquals(Arrays.asList(y + "04", "诊断：慢性乙型肝炎", y + "03", "开始用药：恩替卡韦", y + "02", "病情自述：乏力"),
				texts(list(line)));
		tap(rows(line).get(0));
		Intent diagnosis = shadowOf(line).getNextStartedActivity();
		assertEquals(DiagnosisRecordsDetailActivity.class.getName(), diagnosis.getComponent().getClassName());
		assertEquals(zd, diagnosis.getStringExtra("zhenduanjlid"));
		tap(rows(line).get(1));
		Intent medication = shadowOf(line).getNextStartedActivity();
		assertEquals(MedicalRecordsDetailActivity.class.getName(), medication.getComponent().getClassName());
		assertEquals("DETAIL", medication.getStringExtra("type"));
		assertEquals(yy, medication.getStringExtra("medicalId"));
		tap(rows(line).get(2));
		Intent selfReport = shadowOf(line).getNextStartedActivity();
		assertEquals(AddBqzsActivity.class.getName(), selfReport.getComponent().getClassName());
		assertEquals("request", selfReport.getStringExtra("bqzs"));
		assertEquals(bq, selfReport.getStringExtra("bqzsId"));
	}

	@Test
	public void pickersStartFromTheSavedChoiceAndOnlyAConfirmedChoiceIsSaved() throws Exception {
		loginNewUser();
		app().updateGanBingLeiXing(JsonUtil.parse("{quezhenlb:[{jibingbh:JB01,jibingmc:慢性乙型肝炎}],"
				+ "jiyinglb:[{bingdujybh:JY02,bingdujymc:'乙肝 B型'}]}", GanBingLeixing.class));
		Activity hep = start(HepaticTypeActivity.class);
		waitUntil(() -> view(hep, "乙肝 B型") != null);
		// The 既往病史 grid has no saved choice, so only its button follows the heading and eight
		// texts are checked.
		assertEquals(Arrays.asList("确诊疾病", "慢性乙型肝炎", "添加或修改", "既往病史", "添加或修改", "病毒基因型", "乙肝 B型",
				"添加或修改"), texts(hep).subList(0, 8));

		// the saved choice is shown as chosen and is not offered again; taking it out and confirming clears it
		tap(views(hep.getWindow().getDecorView(), "添加或修改").get(0));
		Activity pick = next(hep);
		waitUntil(() -> view(pick, "慢性丙型肝炎") != null);
		// Exactly one match means the saved disease appears once, as chosen, and is not repeated
		// in the list of options.
		assertEquals(1, views(pick.getWindow().getDecorView(), "慢性乙型肝炎").size());
		tap(view(pick, "慢性乙型肝炎"));
		assertNotNull(view(pick, "尚未选择，请从下方列表中选择"));
		tap(actionRight(pick, false));
		returnResult(hep, pick);
		waitUntil(() -> app().getGanBingLeiXing().getData().getQuezhenlb().isEmpty());
		assertNull(view(hep, "慢性乙型肝炎"));

		// a genotype picked but not confirmed (back) changes nothing
		tap(views(hep.getWindow().getDecorView(), "添加或修改").get(2));
		Activity genotype = next(hep);
		waitUntil(() -> view(genotype, "乙肝 C型") != null);
		// The tap goes to the name's parent, the whole row, and not to item_btn as in choose.
		tap((View) view(genotype, "乙肝 C型").getParent());
		genotype.onBackPressed();
		returnResult(hep, genotype);
		assertNull(view(hep, "乙肝 C型"));
		GanBingLeixing saved = app().getGanBingLeiXing().getData();
		assertEquals(1, saved.getJiyinglb().size());
		assertEquals("JY02", saved.getJiyinglb().get(0).getBingdujybh());

		// the saved choice not loaded (refused once, then the session works again): a choice is refused, not saved over it
		String token = app().getToken();
		// The token is swapped before the screen starts, so its first load of the saved choice is
		// refused. The token is restored only after waitTasks, so the later choose runs on a
		// working session.
		app().setStringPreference("j_token", "expired-token");
		Activity unloaded = start(HepaticTypeActivity.class);
		waitTasks();
		UIUtil.dismissLogoutDialog();
		app().setStringPreference("j_token", token);
		choose(unloaded, 1, "肝硬化");
		waitToast("网络连接失败，请稍后重试");
		// The genotype saved earlier is still there, so the refused choice did not overwrite the
		// record.
		assertEquals(1, app().getGanBingLeiXing().getData().getJiyinglb().size());
	}

	@Test
	public void timelineTellsOfAnEmptyMonthAndPagesOnPullUp() throws Exception {
		loginNewUser();
		TimeLineAcitivity line = start(TimeLineAcitivity.class);
		waitUntil(() -> view(line, "暂无记录") != null);
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// 21 records on one day is one more than the 20 that the first page shows, so exactly one
		// more row comes from paging.
		for (int i = 0; i < 21; i++) {
			app().addMedicalRecord("{\"yaopinmc\":\"药" + i + "\",\"kaishirq\":\"" + today + "\"}");
		}
		PullToRefreshListView list = (PullToRefreshListView) list(line);
		line.onRefresh();
		waitUntil(() -> entries(list) == 20);
		assertNull(view(line, "暂无记录"));
		refusedPullUpThenNext(list, () -> line.onPullUpToRefresh(list), () -> entries(list));
		assertEquals(21, entries(list));
		app().setStringPreference("j_token", "expired-token"); // a pull the server refuses stops too
		pull(list, true);
		waitUntil(() -> !list.isRefreshing());
		UIUtil.dismissLogoutDialog();
	}

	private static int entries(PullToRefreshListView list) {
		ListAdapter a = list.getRefreshableView().getAdapter();
		// Unwrapping skips the header and footer rows that ListView adds, so only data rows are
		// counted.
		return (a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a).getCount();
	}

	private static View list(Activity line) {
		return line.findViewById(R.id.timelineList);
	}

	/** The timeline's rows as shown. */
	private static List<View> rows(Activity line) {
		List<View> rows = new ArrayList<>();
		// Rows are found through their left text view, and each row is that view's parent.
		for (View text : views(list(line), null)) {
			if (text.getId() == R.id.timeLine_left_text) {
				rows.add((View) text.getParent());
			}
		}
		return rows;
	}

	/** Taps the grid's "添加或修改", adds the named item in the picker and confirms. */
	private static void choose(Activity hep, int grid, String name) {
		tap(views(hep.getWindow().getDecorView(), "添加或修改").get(grid));
		Activity pick = next(hep);
		waitUntil(() -> view(pick, name) != null);
		// The item_btn is looked up inside the row holding the name, so the button pressed belongs
		// to that item.
		tap(((View) view(pick, name).getParent()).findViewById(R.id.item_btn));
		tap(actionRight(pick, false));
		// The picker's result is handed back to the type screen, which then saves the choice.
		returnResult(hep, pick);
	}
}
