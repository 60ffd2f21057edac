/*
 * Starts every activity the manifest declares, once for each row of extras in its table or once
 * with an empty intent, and requires each one to show a layout without crashing or showing a
 * toast. Records made first through the app's calls give the extras real ids and payloads. settle
 * waits until the thread pool, queue and progress dialog are idle, while a swapped default handler
 * collects failures from background threads. A second test drags a wheel with synthetic touch
 * events and checks the date the form shows.
 */
package com.obvatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.obvatia.app.activity.*;
import com.obvatia.app.data.Doctors;
import com.obvatia.app.data.Fuchatx;
import com.obvatia.app.data.Fuyaotx;
import com.obvatia.app.data.HospitalInfo;
import com.obvatia.app.data.ZhenduanjiluDetail;
import com.obvatia.app.data.ZhiBiaoData;
import com.obvatia.app.util.JsonUtil;
import com.obvatia.app.widget.view.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Every activity of the manifest starts, with the extras the app sends it, and shows its layout. */
public class ScreensTest extends AppTest {

	@Test
	public void everyActivityStartsWithItsLayout() throws Exception {
		loginNewUser();
		BizXApp app = app();
		app.setLocation(new LatLng(39.915, 116.404)); // as HospitalFragment sets it once located
		// Each record is created here so that the extras below carry ids the server knows.
		HospitalInfo h = app.getHospitals(1, 0).getData().get(0);
		Doctors doctor = app.getDoctorsList(h.getYiyuanbh()).getData().get(0);
		String jy = app.addJanYanbg(h.getTupianuri()).getData().getJianyanbgid();
		ZhiBiaoData zb = app.getZhibiaoList("").getData().get(0);
		String zbid = app.addYonghuzhibiao(jy, zb.getZhibiaobh(), "12", zb.getZhibiaodw()).getData().getYonghuzbid();
		String report = JsonUtil.format(app.getReportsList(1).getData().get(0));
		String bq = app.addBQZS("{\"zishusj\":\"20240301\",\"zishunr\":\"乏力\",\"zhengzhuanglb\":[]}").getData().getBingqingzsid();
		String yy = app.addMedicalRecord("{\"yaopinmc\":\"恩替卡韦\",\"kaishirq\":\"20240301\",\"jiesurq\":\"20240401\"}")
				.getData().getYongyaojlid();
		String zd = app.addZhenduanjilu(JsonUtil.parse("{\"yiyuanmc\":\"" + h.getYiyuanmc()
				+ "\",\"jiuzhensj\":\"20240301\",\"guanlianjybg\":[{\"jianyanbgid\":\"" + jy + "\"}]}",
				ZhenduanjiluDetail.class)).getData().getZhenduanjlid();
		assertTrue(app.addFctixing(JsonUtil.parse("{\"miaoshu\":\"复查肝功能\",\"tixingrq\":\"20300101\",\"tixingsj\":\"0900\"}",
				Fuchatx.class)).isOk());
		assertTrue(app.addFytixing(JsonUtil.parse("{\"yaopinmc\":\"恩替卡韦\",\"kaishirq\":\"20300101\",\"chixusj\":7}",
				Fuyaotx.class)).isOk());
		Fuchatx fc = app.listFuchatx().getData().get(0);
		Fuyaotx fy = app.listFuyaotx().getData().get(0);
		// A 40 by 40 JPEG in the cache directory, for the screens that are given a picture path.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "screens.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}

		// the extras each caller sends (screens not listed here are started without extras)
		Object[][] table = {
				{ AddBqzsActivity.class }, // ConditionReportActivity's add button
				{ AddBqzsActivity.class, "bqzs", JsonUtil.format(app.getBingQingZSDetail(bq).getData()) }, // BqzsAdapter
				{ AddBqzsActivity.class, "bqzs", "request", "bqzsId", bq }, // TimeLineAcitivity
				{ AddDrugActivity.class, "yao", "" },
				{ AddDrugActivity.class, "morChoose", true, "yaoList", "[]" },
				{ AddZhibiaoActivity.class, "type", 1, "jianyanbgid", jy, "zdzbs", new String[0],
						"jybgzbs", new String[] { zb.getZhibiaomc() } },
				{ AddZhibiaoActivity.class, "type", 2, "jianyanbgid", jy, "yonghuzbid", zbid, "zhibiaoz", "12.0",
						"zhibiaomc", zb.getZhibiaomc(), "zhibiaobh", zb.getZhibiaobh(), "zhibiaodw", zb.getZhibiaodw() },
				{ DiagnosisRecordsDetailActivity.class, "type", "ADD" },
				{ DiagnosisRecordsDetailActivity.class, "type", "DETAIL", "zhenduanjlid", zd },
				{ DoctorInfoActivity.class, "info", JsonUtil.format(doctor), "url", h.getTupianuri() },
				{ HospitalActivity.class, "name", h.getYiyuanmc() },
				{ HospitalDetailActivity.class, "yiyuan", JsonUtil.format(h) },
				{ InspectionChatActivity.class, "jianyanbgid", jy, "yonghuzbid", zbid, "zhibiaolx", "3",
						"zhibiaomc", zb.getZhibiaomc() },
				{ InspectionReportActivity.class, "type", "2" },
				{ InspectionReportActivity.class, "type", "1", "name", "关联检验报告", "jianyanbaogao", "[]" },
				{ InspectionReportDetailActivity.class, "report", report },
				{ InspectionReportPhotoActivity.class, "report", report },
				{ InspectionReportPhotoActivity.class, "bitmap", picture.getPath() },
				{ KbDetailActivity.class, "wenzhangid", app.listKnowledge(1, -1, null).getData().get(0).getWenzhangid() },
				{ KbTypeActivity.class, "background", picture.getPath() },
				{ KbTypeMainActivity.class, "lanmulb", app.getKBLanmulb().getData(), "guanjianz", "肝" },
				{ MedicalRecordsDetailActivity.class, "type", "ADD" },
				{ MedicalRecordsDetailActivity.class, "type", "DETAIL", "info", JsonUtil.format(app.listYongYaoJL(1).getData().get(0)) },
				{ MedicalRecordsDetailActivity.class, "type", "DETAIL", "medicalId", yy },
				{ MineMyDoctorSearchActivity.class, "mydoctor_list", "" },
				{ MineMyWarningOperationActivity.class },
				{ MineMyWarningOperationActivity.class, "fuchatxid", fc.getFuchatxid(), "fuchatx", JsonUtil.format(fc), "type", 1 },
				{ MineMyWarningOperationActivity.class, "fuyaotxid", fy.getFuyaotxid(), "fuyaotx", JsonUtil.format(fy), "type", 2 },
				{ MineMyWarningOperationActivity.class, "type", 2, "name", "恩替卡韦", "time", "2030-01-01" },
				{ MineProfileEmailActivity.class, "dianziyx", "a@example.com" },
				{ MineProfileNickActivity.class, "nicheng", "小明" },
				{ SelectBinDuJiYinActivity.class, "name", "病毒基因型", "jbList", "[]" },
				{ SelectIllnessActivity.class, "name", "所患疾病", "jbList", "[]" },
				{ SelectZZActivity.class, "zzList", "[]" },
				{ ZhibiaoDetailActivity.class, "id", zb.getZhibiaobh(), "name", zb.getZhibiaomc(), "jianyanbgid", jy },
				{ AlarmActivity.class, "alarm_titile", "复查提醒", "alarm_message", fc.getMiaoshu() },
		};

		List<Throwable> crashes = new ArrayList<>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// Failures from threads that have no handler of their own land in crashes instead of being
		// lost.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e)); // AsyncTasks' background failures
		try {
			Application context = RuntimeEnvironment.getApplication();
			ActivityInfo[] activities = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
			// Makes sure the manifest's activities were actually read before they are looped over.
			assertTrue(activities.length > 40);
			for (ActivityInfo info : activities) {
				// asSubclass throws if a manifest entry is not an Activity.
				Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
				List<Intent> intents = new ArrayList<>();
				for (Object[] row : table) {
					// Classes are compared by identity, one per loaded class.
					if (row[0] == cls) {
						intents.add(intent(row));
					}
				}
				if (intents.isEmpty()) {
					intents.add(new Intent());
				}
				for (Intent intent : intents) {
					// Labels each assertion with the screen and its extras.
					String what = cls.getSimpleName() + " " + intent.getExtras();
					Activity a = start(cls, intent);
					// A child in the content frame shows that the layout was set.
					assertTrue(what, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() > 0);
					settle();
					// Compared as a string, so a failure prints the collected exceptions.
					assertEquals(what, "[]", crashes.toString());
					assertNull(what, toast()); // no failure told
					// showing, or handed on to the next screen (SplashActivity)
					assertTrue(what, !a.isFinishing() || shadowOf(a).peekNextStartedActivity() != null);
				}
			}
		} finally {
			// Restored even when an assertion fails, so later tests keep the handler they had.
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
	}

	/** The date wheel of the condition report: dragging the year wheel moves it, the date shown follows. */
	@Test
	public void dateWheelDragPicksTheDateShown() {
		AddBqzsActivity a = start(AddBqzsActivity.class); // as ConditionReportActivity's add button opens it
		TextView date = (TextView) a.findViewById(R.id.tv_date_time);
		click(a, R.id.tv_date_time);
		WheelView year = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.year);
		// The year wheel opens on this year.
		int today = year.getCurrentItem();
		drag(year, year.getHeight() / 2); // down: earlier years
		// The number of years the drag moved back.
		int back = today - year.getCurrentItem();
		assertTrue(back > 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.YEAR, -back);
		// The expected date is today moved back that many years, with the month and day kept.
		String shown = new SimpleDateFormat("yyyy年MM月dd日").format(day.getTime());
		assertEquals(shown, date.getText().toString());
		// up past this year: refused, the date stays
		click(a, R.id.tv_date_time);
		year = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.year);
		// A drag of the full height upward goes past this year.
		drag(year, -year.getHeight());
		assertTrue(year.getCurrentItem() > today);
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		// Submitting a future date is refused, and the earlier date stays shown.
		assertEquals("自述时间不能大于今天", toast());
		assertEquals(shown, date.getText().toString());
	}

	/** A finger drags the view dy pixels down, slowly, and lifts; the wheel settles. */
	private static void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves, 100 ms apart, each dy/10 further along, so the wheel sees a slow drag
			// rather than a fling.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, y + dy, 0));
		// A second is enough for the wheel to settle on an item.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static Intent intent(Object[] row) {
		Intent intent = new Intent();
		// Keys sit at odd indexes with their values right after them; an odd-length row throws at
		// i + 1.
		for (int i = 1; i < row.length; i += 2) {
			String key = (String) row[i];
			Object v = row[i + 1];
			if (v instanceof Integer) {
				// Unboxed so the extra is stored as an int or boolean, not as a Serializable.
				intent.putExtra(key, (int) (Integer) v);
			} else if (v instanceof Boolean) {
				intent.putExtra(key, (boolean) (Boolean) v);
			} else if (v instanceof String[]) {
				intent.putExtra(key, (String[]) v);
			} else if (v instanceof String) {
				intent.putExtra(key, (String) v);
			} else {
				// Any other value must be Serializable; otherwise this cast throws
				// ClassCastException.
				intent.putExtra(key, (Serializable) v);
			}
		}
		return intent;
	}

	/** Lets the screen's AsyncTasks, uploads and what they post run to the end (its progress dialog gone). */
	private static void settle() {
		// Read-only checks on the shared executor that AsyncTasks use.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		BooleanSupplier calm = () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		// Three passes in a row must find everything calm. A busy pass waits and sets quiet to -1,
		// which the increment turns into 0, so the count starts again.
		for (int quiet = 0; quiet < 3; quiet++) {
			sleep(20);
			idle();
			if (!calm.getAsBoolean()) {
				waitUntil(calm);
				quiet = -1;
			}
		}
	}
}
