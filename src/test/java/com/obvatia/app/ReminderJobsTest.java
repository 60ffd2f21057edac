/*
 * Drives the reminder screens end to end and checks which alarms end up in Robolectric's
 * AlarmManager shadow. Expected times are built from the device clock by at and nextAt. Both these
 * and the alarms are then turned into sorted "trigger/interval" strings, so a whole set of alarms
 * compares in one assertion. Before the list screen opens another screen, its controller is
 * paused. back then resumes it and waits out its reload, so rows are read only after the list has
 * been redrawn. The first test builds its state step by step, and each step relies on the ones
 * before it.
 */
package com.obvatia.app;

import static com.obvatia.app.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvatia.app.activity.AlarmActivity;
import com.obvatia.app.activity.ContentActivity;
import com.obvatia.app.activity.MineMyWarningOperationActivity;
import com.obvatia.app.activity.R;
import com.obvatia.app.alarm.AlarmProviderFactory;
import com.obvatia.app.data.Fuchatx;
import com.obvatia.app.data.Fuyaotx;
import com.obvatia.app.util.JsonUtil;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.widget.PullToRefreshListView;
import com.obvatia.app.widget.view.WheelView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Check-up and medication reminders, the alarms they set and what shows when one fires. */
public class ReminderJobsTest extends AppTest {
	/**
	 * Main screen controller, set only by the tests that build it and torn down after each test;
	 * it stays null for the tests that never start the main screen.
	 */
	private ActivityController<ContentActivity> main;

	@After
	public void stopMain() {
		if (main != null) {
			// Walks the lifecycle back down in the order the system would, so the screen's work
			// ends before the next test.
			main.pause().stop().destroy();
		}
	}

	private static ShadowAlarmManager alarms() {
		// Every alarm the app sets through the system service appears in this shadow's scheduled
		// list, which scheduled reads.
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	/** Today (days from now) at hh:mm, in ms. */
	private static long at(int days, int hh, int mm) {
		Calendar c = Calendar.getInstance();
		// add rolls the month and year over as needed: one day after the last of a month gives the
		// first of the next.
		c.add(Calendar.DAY_OF_MONTH, days);
		// Keeps the date just reached and replaces the time of day, with seconds set to 0.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hh, mm, 0);
		// This set of fields leaves the milliseconds taken from getInstance, so they are cleared
		// here; otherwise no result could equal an alarm's whole-minute trigger time.
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** The next hh:mm from now (a daily medication time). */
	private static long nextAt(int hh, int mm) {
		// Strictly earlier means passed: at 10:00, nextAt(8, 0) is tomorrow 08:00 and nextAt(18,
		// 0) is today 18:00.
		return at(0, hh, mm) < System.currentTimeMillis() ? at(1, hh, mm) : at(0, hh, mm);
	}

	private static String day(int days) {
		// Midnight of that day as yyyyMMdd, the form the reminders store their dates in; day(1) is
		// tomorrow.
		return new SimpleDateFormat("yyyyMMdd").format(at(days, 0, 0));
	}

	/** Trigger time and repeat interval of each alarm set, sorted. */
	private static List<String> scheduled() {
		List<String> out = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
			// Every alarm must be a wall-clock wakeup; any other type fails the test here.
			assertEquals(AlarmManager.RTC_WAKEUP, a.getType());
			// The interval is 0 for a one-shot alarm and INTERVAL_DAY for a daily one.
			out.add(a.getTriggerAtMs() + "/" + a.getIntervalMs());
		}
		// Sorting makes the list independent of the order in which the app set its alarms.
		out.sort(null);
		return out;
	}

	private static List<String> expect(long... triggerAndInterval) {
		List<String> out = new ArrayList<>();
		// Values are read in trigger/interval pairs; an odd count of values throws at i + 1.
		for (int i = 0; i < triggerAndInterval.length; i += 2) {
			out.add(triggerAndInterval[i] + "/" + triggerAndInterval[i + 1]);
		}
		// Sorted the same way as scheduled, so the order of the arguments does not matter.
		out.sort(null);
		return out;
	}

	/** Turns the wheels of the latest wheel dialog to these items and submits. */
	private static void wheels(int[] ids, int... items) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// ids and items run in parallel: wheel ids[i] is turned to item index items[i].
		for (int i = 0; i < ids.length; i++) {
			((WheelView) d.findViewById(ids[i])).setCurrentItem(items[i]);
		}
		// Submitting closes the dialog and hands the picked values back to the screen.
		tap(d.findViewById(R.id.submit));
	}

	private static void pickDate(Activity op, int id, int days) {
		tap(op.findViewById(id));
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(at(days, 0, 0));
		// The year wheel's items count from 1900, months from 0 as Calendar does, and days from 1,
		// so the third item is day 3.
		wheels(new int[] {R.id.year, R.id.month, R.id.day}, c.get(Calendar.YEAR) - 1900, c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH) - 1);
	}

	private static void pickTime(Activity op, int id, int hh, int mm) {
		tap(op.findViewById(id));
		// Hour and minute items equal their values, so items 9 and 30 give 09:30.
		wheels(new int[] {R.id.hour, R.id.minute}, hh, mm);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The reminder list's rows as shown. */
	private static List<View> rows(Activity list) {
		List<View> rows = new ArrayList<>();
		// views keeps only visible text views with text, so a row counts only if its type title
		// shows.
		for (View v : views(list.findViewById(R.id.mine_mywarning_listview), null)) {
			if (v.getId() == R.id.mine_mywaring_type_title) {
				// The row is the title's grandparent, so the row's switch button can be found from
				// it.
				rows.add((View) v.getParent().getParent());
			}
		}
		return rows;
	}

	/** Back on the list, which reloads (under its progress dialog). */
	private static void back(ActivityController<? extends Activity> listScreen) {
		// Resuming makes the list reload. That reload shows a progress dialog, which is captured
		// right away and waited out.
		listScreen.resume();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil(() -> !progress.isShowing());
	}

	/** Taps the list's row, which opens the reminder's screen. */
	private static Activity openRow(Activity list, ActivityController<? extends Activity> listScreen, int row) {
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.mine_mywarning_listview)).getRefreshableView();
		// Lets the fast-click interval pass, as tap does, so the item click is not dropped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		View v = rows(list).get(row);
		// getPositionForView gives the position the ListView itself uses for that row, which is
		// what the item click needs.
		lv.performItemClick(v, lv.getPositionForView(v), 0);
		// Paused as the system would pause it when the opened screen covers it; back resumes it
		// later.
		listScreen.pause();
		return next(list);
	}

	@Test
	public void remindersAreAddedSwitchedAndDeletedAndSetTheirAlarms() throws Exception {
		main = Robolectric.buildActivity(ContentActivity.class).setup();
		ContentActivity home = main.get();
		// Each call removes one started intent without starting it, so the later nextScreen(home)
		// finds only the list's intent.
		while (shadowOf(home).getNextStartedActivity() != null) {
			// the first run's guide
		}
		loginNewUser();
		// The fifth tab of the indicator's first child group; its fragment holds the option
		// clicked next.
		tap(((ViewGroup) ((ViewGroup) home.findViewById(R.id.main_tab_indicator)).getChildAt(0)).getChildAt(4));
		click(home, R.id.fragment_mine_option_warming_layout);
		ActivityController<? extends Activity> listScreen = nextScreen(home);
		Activity list = listScreen.get();
		// The list's first load is done once this text appears.
		waitUntil(() -> view(list, "暂无提醒，点击右上角“+”添加") != null);

		// a check-up tomorrow at 09:30
		tap(actionRight(list, false));
		listScreen.pause();
		Activity op = next(list);
		((EditText) op.findViewById(R.id.mine_mywarning_fctx_miaoshu)).setText("复查肝功能");
		pickDate(op, R.id.mine_mywarning_fctx_tixingrq, 1);
		pickTime(op, R.id.mine_mywarning_fctx_tixingsj, 9, 30);
		// The picked time shows as HH:mm; it is stored as HHmm, as checked further on.
		assertEquals("09:30", text(op, R.id.mine_mywarning_fctx_tixingsj));
		tap(actionRight(op, false));
		// Saving finishes the editor; only then is the list resumed.
		waitUntil(op::isFinishing);
		back(listScreen);

		// a medication for 7 days from today, at 08:00 and 18:00
		tap(actionRight(list, false));
		listScreen.pause();
		Activity op2 = next(list);
		// The same editor switches to the medication form.
		tap(op2.findViewById(R.id.mine_mywarning_fytx_btn));
		tap(op2.findViewById(R.id.mine_mywarning_fytx_yaopinmc));
		Activity drugs = next(op2);
		waitUntil(() -> view(drugs, "抗乙肝病毒药") != null);
		((ExpandableListView) drugs.findViewById(R.id.expendlist)).expandGroup(0);
		idle();
		// The tap goes to the drug text's parent, the tappable item.
		tap((View) view(drugs, "恩替卡韦").getParent());
		tap(actionRight(drugs, false));
		// The picker was opened for a result, so the chosen drug reaches op2 only through this
		// call.
		returnResult(op2, drugs);
		assertEquals("恩替卡韦", text(op2, R.id.mine_mywarning_fytx_yaopinmc));
		pickDate(op2, R.id.mine_mywarning_fytx_kaishirq, 0);
		tap(op2.findViewById(R.id.mine_mywarning_fytx_chixusj));
		// Day item 6 shows as 7 days: the duration is the item index plus one.
		wheels(new int[] {R.id.day}, 6);
		assertEquals("7天", text(op2, R.id.mine_mywarning_fytx_chixusj));
		// Tapping switches 1 and 3 leaves switch 2 as it was; the values saved below show 1 on, 2
		// off, 3 on, with times 0800, 1200 and 1800.
		tap(op2.findViewById(R.id.mine_mywarning_fytx_kaiguan1));
		tap(op2.findViewById(R.id.mine_mywarning_fytx_kaiguan3));
		tap(actionRight(op2, false));
		waitUntil(op2::isFinishing);
		back(listScreen);

		waitUntil(() -> rows(list).size() == 2);
		// A new check-up is saved switched off and a new medication switched on, as their rows and
		// states show.
		assertEquals(Arrays.asList("复查提醒", "复查肝功能", "关", "已关闭", "服药提醒", "恩替卡韦", "开", "已开启"),
				texts(list.findViewById(R.id.mine_mywarning_listview)));
		Fuchatx checkUp = app().listFuchatx().getData().get(0);
		assertEquals(Arrays.asList("复查肝功能", day(1), "0930", 0), Arrays.asList(checkUp.getMiaoshu(),
				checkUp.getTixingrq(), checkUp.getTixingsj(), checkUp.getZhuangtai()));
		Fuyaotx medication = app().listFuyaotx().getData().get(0);
		assertEquals(Arrays.asList("YP01", "恩替卡韦", day(0), 7, 1, "0800", 1, "1200", 0, "1800", 1),
				Arrays.asList(medication.getYaopinbh(), medication.getYaopinmc(), medication.getKaishirq(),
						medication.getChixusj(), medication.getZhuangtai(), medication.getTixingsj1(),
						medication.getKaiguan1(), medication.getTixingsj2(), medication.getKaiguan2(),
						medication.getTixingsj3(), medication.getKaiguan3()));
		long day = AlarmManager.INTERVAL_DAY;
		// Only the medication's switched-on times get alarms, each repeating daily; the check-up
		// is off and has none.
		assertEquals(expect(nextAt(8, 0), day, nextAt(18, 0), day), scheduled());

		// the medication opened from its row and changed to 07:30: saved, its alarm moved
		Activity op3 = openRow(list, listScreen, 1);
		assertEquals("恩替卡韦", text(op3, R.id.mine_mywarning_fytx_yaopinmc));
		pickTime(op3, R.id.mine_mywarning_fytx_tixingsj1, 7, 30);
		tap(actionRight(op3, false));
		waitUntil(op3::isFinishing);
		back(listScreen);
		assertEquals("0730", app().listFuyaotx().getData().get(0).getTixingsj1());
		// There are still just two alarms, so moving 08:00 to 07:30 cancelled the old alarm rather
		// than adding a new one.
		assertEquals(expect(nextAt(7, 30), day, nextAt(18, 0), day), scheduled());

		// switching the check-up on sets its alarm, switching the medication off cancels its alarms
		tap(rows(list).get(0).findViewById(R.id.mine_mywaring_type_op_btn));
		waitUntil(() -> app().listFuchatx().getData().get(0).getZhuangtai() == 1);
		waitUntil(() -> scheduled().size() == 3);
		// The check-up adds one one-shot alarm at its date and time, with interval 0.
		assertEquals(expect(nextAt(7, 30), day, nextAt(18, 0), day, at(1, 9, 30), 0), scheduled());
		tap(rows(list).get(1).findViewById(R.id.mine_mywaring_type_op_btn));
		waitUntil(() -> app().listFuyaotx().getData().get(0).getZhuangtai() == 0);
		// Both daily alarms of the medication go, and only the check-up's alarm remains.
		waitUntil(() -> scheduled().size() == 1);
		assertEquals(expect(at(1, 9, 30), 0), scheduled());
		assertEquals(Arrays.asList("复查提醒", "复查肝功能", "开", "已开启", "服药提醒", "恩替卡韦", "关", "已关闭"),
				texts(list.findViewById(R.id.mine_mywarning_listview)));
		// a switch the server refuses (the session has ended) shows its old state again
		String token = app().getToken();
		app().setStringPreference("j_token", "expired-token");
		tap(rows(list).get(0).findViewById(R.id.mine_mywaring_type_op_btn));
		// Lets the switch request finish and its refusal come back before the rows are read.
		waitTasks();
		// The refusal opens a logout dialog, which is closed so the list can still be used.
		UIUtil.dismissLogoutDialog();
		app().setStringPreference("j_token", token);
		// The rows are unchanged: the check-up stays on and the medication off.
		assertEquals(Arrays.asList("复查提醒", "复查肝功能", "开", "已开启", "服药提醒", "恩替卡韦", "关", "已关闭"),
				texts(list.findViewById(R.id.mine_mywarning_listview)));

		// the check-up opened from its row and deleted: gone from the server, its alarm cancelled
		Activity op4 = openRow(list, listScreen, 0);
		assertEquals("复查肝功能", text(op4, R.id.mine_mywarning_fctx_miaoshu));
		tap(op4.findViewById(R.id.mine_mywarning_fctx_del_btn));
		// Confirms the deletion in the dialog the delete button opens.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(op4::isFinishing);
		assertTrue(app().listFuchatx().getData().isEmpty());
		// No alarms are left, because the medication had already been switched off.
		assertEquals(0, scheduled().size());
		back(listScreen);
		waitUntil(() -> rows(list).size() == 1);
	}

	@Test
	public void afterLoginRemindersAreRearmedAndAFiredAlarmShowsItsReminder() throws Exception {
		loginNewUser();
		// Reminders are added through the app's calls, with no screen involved.
		app().addFctixing(JsonUtil.parse("{miaoshu:'复查B超',tixingrq:'" + day(2) + "',tixingsj:'1015',zhuangtai:1}", Fuchatx.class));
		app().addFytixing(JsonUtil.parse("{yaopinmc:'拉米夫定',kaishirq:'" + day(0) + "',chixusj:5,kaiguan2:1,tixingsj2:'1300'}",
				Fuyaotx.class));
		app().isFristRun(); // the guide was seen on an earlier run,
		app().clearLoginFlag(); // and the session has ended since: the main screen logs in again
		// Starting the main screen logs in again, which must set an alarm for each stored
		// reminder.
		main = Robolectric.buildActivity(ContentActivity.class).setup();
		waitUntil(() -> scheduled().size() == 2);
		// The check-up is one-shot in two days at 10:15; the medication's only switched-on time,
		// 13:00, repeats daily.
		assertEquals(expect(at(2, 10, 15), 0, nextAt(13, 0), AlarmManager.INTERVAL_DAY), scheduled());

		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			// Firing the alarm's PendingIntent has the main screen start AlarmActivity, which is
			// waited for next.
			alarm.operation.send();
			waitUntil(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
			Intent shown = shadowOf(main.get()).getNextStartedActivity();
			assertEquals(AlarmActivity.class.getName(), shown.getComponent().getClassName());
			List<String> texts = texts(start(AlarmActivity.class, shown)).subList(0, 2);
			// Interval 0 marks the check-up's one-shot alarm; the first two texts shown are the
			// title and the message.
			assertEquals(alarm.getIntervalMs() == 0 ? Arrays.asList("复查提醒", "复查B超") : Arrays.asList("服药提醒", "该服用拉米夫定了"), texts);
		}
		// Both alarms are still set after they have fired.
		assertEquals(2, scheduled().size());
	}

	@Test
	public void whichAlarmsAReminderSets() {
		Context context = RuntimeEnvironment.getApplication();
		long day = AlarmManager.INTERVAL_DAY;
		// medication: each time switched on repeats daily from its next occurrence (a time passed today: tomorrow)
		Fuyaotx fy = JsonUtil.parse("{fuyaotxid:FY1,yaopinmc:'恩替卡韦',kaishirq:'" + day(0) + "',chixusj:3,"
				+ "tixingsj1:'0000',kaiguan1:1,tixingsj2:'2359',kaiguan2:0,tixingsj3:'2358',kaiguan3:1}", Fuyaotx.class);
		// Time 1 at 00:00 has always passed today, so it starts tomorrow; time 2 is off and gets
		// no alarm.
		AlarmProviderFactory.getFuyaotxProvider(context, fy).update();
		assertEquals(expect(at(1, 0, 0), day, nextAt(23, 58), day), scheduled());
		// switched off: none; a course started ten days ago for three days: none; one starting later: from its first day
		fy.setZhuangtai(0);
		// Each update replaces the reminder's alarms: switched off, both alarms go.
		AlarmProviderFactory.getFuyaotxProvider(context, fy).update();
		assertEquals(0, scheduled().size());
		fy.setZhuangtai(1);
		fy.setKaishirq(day(-10));
		// A course starting ten days ago for three days has already ended, so no alarm is set.
		AlarmProviderFactory.getFuyaotxProvider(context, fy).update();
		assertEquals(0, scheduled().size());
		fy.setKaishirq(day(5));
		AlarmProviderFactory.getFuyaotxProvider(context, fy).update();
		// When the course starts in 5 days, even 00:00 is still ahead, so both alarms fall on that
		// day.
		assertEquals(expect(at(5, 0, 0), day, at(5, 23, 58), day), scheduled());
		AlarmProviderFactory.getFuyaotxProvider(context, fy).cancel();
		assertEquals(0, scheduled().size());

		// check-up: one alarm at its date and time once switched on; none for a past one
		Fuchatx fc = JsonUtil.parse("{fuchatxid:FC1,miaoshu:'复查',tixingrq:'" + day(3) + "',tixingsj:'0815'}", Fuchatx.class);
		// Without zhuangtai in the JSON the check-up counts as off, and no alarm is set.
		AlarmProviderFactory.getFuchatxProvider(context, fc).update();
		assertEquals(0, scheduled().size());
		fc.setZhuangtai(1);
		AlarmProviderFactory.getFuchatxProvider(context, fc).update();
		assertEquals(expect(at(3, 8, 15), 0), scheduled());
		fc.setTixingrq(day(-1));
		// A date in the past removes the alarm set just before.
		AlarmProviderFactory.getFuchatxProvider(context, fc).update();
		assertEquals(0, scheduled().size());
	}

	@Test
	public void pastDatesAndRepeatedTimesAreRefused() throws Exception {
		loginNewUser();
		// Started with no extras, the editor shows the check-up form.
		Activity op = start(MineMyWarningOperationActivity.class);
		((EditText) op.findViewById(R.id.mine_mywarning_fctx_miaoshu)).setText("复查");
		pickDate(op, R.id.mine_mywarning_fctx_tixingrq, -1);
		assertEquals("提醒日期不能早于当前时间", toast());
		// A refused date leaves the field empty.
		assertEquals("", text(op, R.id.mine_mywarning_fctx_tixingrq));
		// today is a date allowed, but not a time already past
		pickDate(op, R.id.mine_mywarning_fctx_tixingrq, 0);
		pickTime(op, R.id.mine_mywarning_fctx_tixingsj, 0, 0);
		ShadowToast.reset();
		tap(actionRight(op, false));
		// A passed time is refused only on save: the editor stays open and nothing is added on the
		// server.
		assertEquals("提醒日期不能早于当前时间", toast());
		assertFalse(op.isFinishing());
		assertTrue(app().listFuchatx().getData().isEmpty());

		// medication times: one equal to another time is refused, another is taken
		tap(op.findViewById(R.id.mine_mywarning_fytx_btn));
		ShadowToast.reset();
		// The medication form starts at 08:00, 12:00 and 18:00, so 08:00 repeats time 1.
		pickTime(op, R.id.mine_mywarning_fytx_tixingsj2, 8, 0);
		assertEquals("提醒时间重复", toast());
		assertEquals("12:00", text(op, R.id.mine_mywarning_fytx_tixingsj2));
		// 12:00 equals time 2, so time 3 keeps 18:00.
		pickTime(op, R.id.mine_mywarning_fytx_tixingsj3, 12, 0);
		assertEquals("18:00", text(op, R.id.mine_mywarning_fytx_tixingsj3));
		ShadowToast.reset();
		pickTime(op, R.id.mine_mywarning_fytx_tixingsj2, 9, 0);
		assertNull(toast());
		// A time no other slot holds is taken without a toast.
		assertEquals("09:00", text(op, R.id.mine_mywarning_fytx_tixingsj2));
	}
}
