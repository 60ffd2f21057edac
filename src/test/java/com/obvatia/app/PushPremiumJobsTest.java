/*
 * Sends push broadcasts to the receiver the manifest registers, then checks the notification it
 * posts, the intent that notification carries and the screen a click on it starts; it also orders
 * and pays a report's premium item through the app's own calls. Every test logs a fresh user in,
 * and where a report is needed it uploads a file through report and reads the report once so the
 * report leaves its first state. push always idles the main looper, so the receiver's work is done
 * before shown or opened look at it. shown reads the notification with id 0 only, so each check
 * must follow its own push.
 */
package com.obvatia.app;

import static com.obvatia.app.MineJobsTest.served;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.baidu.android.pushservice.PushConstants;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obvatia.app.activity.ContentActivity;
import com.obvatia.app.activity.InspectionReportDetailActivity;
import com.obvatia.app.activity.InspectionReportPhotoActivity;
import com.obvatia.app.activity.KbDetailActivity;
import com.obvatia.app.activity.LoginActivity;
import com.obvatia.app.activity.R;
import com.obvatia.app.data.InspectionReport;
import com.obvatia.app.data.OrderTesefx;
import com.obvatia.app.data.RestData;
import com.obvatia.app.data.TeSefxzb;
import com.obvatia.app.data.TeSefxzbjglb;
import com.obvatia.app.util.JsonUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;

/** Push messages and device binding; the premium-analysis calls. */
public class PushPremiumJobsTest extends AppTest {
	/**
	 * The custom content of an article notice: wenzhangbh "WZ01" comes out as the extra wenzhangid
	 * on the article screen and as the last part of the URL that screen loads.
	 */
	private static final String ARTICLE = "{\"tongzhilx\":\"wenzhangtz\",\"wenzhangbh\":\"WZ01\"}";
	private static final String BROADCAST = "{\"tongzhilx\":\"guangbotz\"}";

	/** A push broadcast, as the push service sends it to the receiver the manifest registers. */
	private static void push(Intent intent) {
		// Idling after the send lets the receiver's handler and anything it posts to the main
		// looper finish before the caller asserts.
		app().sendBroadcast(intent);
		idle();
	}

	private static Intent message(String title, String description, String custom) throws Exception {
		// The message extra embeds the custom content as a JSON object, so a custom string that is
		// not valid JSON makes new JSONObject throw here.
		JSONObject m = new JSONObject().put("title", title).put("description", description).put("custom_content", new JSONObject(custom));
		// The same custom content also goes in raw as its own extra.
		return new Intent(PushConstants.ACTION_MESSAGE).putExtra(PushConstants.EXTRA_MESSAGE, m.toString())
				.putExtra(PushConstants.EXTRA_CUSTOM_CONTENT, custom);
	}

	private static Intent clicked(String custom) {
		// The title and description are fixed, so only the custom content decides which screen a
		// click leads to.
		return new Intent(PushConstants.ACTION_NOTIFICATION_CLICK).putExtra(PushConstants.EXTRA_TITLE, "通知")
				.putExtra(PushConstants.EXTRA_DESCRIPTION, "内容").putExtra(PushConstants.EXTRA_CUSTOM_CONTENT, custom);
	}

	/** The notification shown, checked by its texts; returns the intent it opens. */
	private static Intent shown(String title, String text) {
		Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals(title, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals(text, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		// The saved intent is the one the PendingIntent wraps, so its target is checked without
		// firing it.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/** The screen the app started last (from the receiver), by class. */
	private static Intent opened(Class<?> cls) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next start;
		// with none started, i is null and the next line throws.
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** A lab report of the logged-in user: its picture uploaded as the app uploads it, then added. */
	static String report(boolean picture) throws Exception {
		File f = new File(app().getCacheDir(), "report.png");
		// With a picture the report is recognised; plain text under a .png name ends unreadable,
		// which pushRules shows as shibiebz 3 and the photo screen.
		if (picture) {
			MineJobsTest.picture(f, 0xf0f0f0);
		} else {
			Files.write(f.toPath(), "no picture".getBytes(StandardCharsets.UTF_8));
		}
		RequestParams p = new RequestParams();
		p.addBodyParameter("wenjian", f);
		p.addQueryStringParameter("token", app().getToken());
		p.addQueryStringParameter("wenjianlb", "1");
		// The upload answers with JSON whose uri field is handed to addJanYanbg, and the id of the
		// new report is returned.
		String body = new HttpUtils().sendSync(HttpRequest.HttpMethod.POST, "https://upload.example/ris/files", p).readString();
		return app().addJanYanbg(new JSONObject(body).getString("uri")).getData().getJianyanbgid();
	}

	private static long bound() {
		try {
			// Counts the bindDevice calls the server answered with 200; the checked exception is
			// wrapped so waitUntil lambdas can call it.
			return served("PUT /ris/auth/bindDevice 200");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// Push -------------------------------------------------------------------------------------

	@Test
	public void pushJob() throws Exception {
		// the push service bound as the app started: the receiver keeps the ids
		idle();
		// Both ids were stored from the bind made at startup, before any login.
		assertNotNull(app().getVal("userId"));
		assertNotNull(app().getVal("channelId"));

		// logged in, with a location: the main screen binds the device on the server
		loginNewUser();
		// Marks the app as already run, so the main screen stays on its tabs.
		app().isFristRun();
		// The count is taken before the main screen starts, so the wait below sees only that
		// screen's bind.
		long before = bound();
		start(ContentActivity.class);
		waitUntil(() -> bound() > before);
		waitTasks(); // the location fix and the login check may both bind
		// This count is taken only after every task has settled, so the next wait is met only by
		// the bind that the new channel id causes.
		long once = bound();
		// a binding that comes later is handed on at once
		push(new Intent(PushConstants.ACTION_RECEIVE).putExtra(PushConstants.EXTRA_ERROR_CODE, 0)
				.putExtra(PushConstants.EXTRA_USER_ID, "u2").putExtra(PushConstants.EXTRA_CHANNEL_ID, "c2"));
		// The new channel id replaces the stored one as soon as the broadcast is handled.
		assertEquals("c2", app().getVal("channelId"));
		waitUntil(() -> bound() > once);

		// an article: the notification and a click on it open the article
		push(message("新文章", "认识慢性乙型肝炎", ARTICLE));
		Intent open = shown("新文章", "认识慢性乙型肝炎");
		assertEquals(KbDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("WZ01", open.getStringExtra("wenzhangid"));
		push(clicked(ARTICLE));
		KbDetailActivity article = start(KbDetailActivity.class, opened(KbDetailActivity.class));
		// The article URL is the API base followed by /ris/zhishiku/ and the article number, here
		// WZ01.
		assertEquals("http://api.example:80/ris/zhishiku/WZ01",
				shadowOf((WebView) article.findViewById(R.id.kb_detail_webview)).getLastLoadedUrl());

		// a broadcast: the tabs
		push(message("", "系统将于今晚维护", BROADCAST));
		// A broadcast with an empty title is shown under the fixed broadcast title and opens the
		// tabs.
		assertEquals(ContentActivity.class.getName(), shown("广播通知", "系统将于今晚维护").getComponent().getClassName());
		push(clicked(BROADCAST));
		opened(ContentActivity.class);

		// a lab report, recognised: fetched, its detail screen
		String id = report(true);
		app().getReportsDetail(id); // 上传后首次读取为“识别中”
		String custom = "{\"tongzhilx\":\"jianyanbgtz\",\"jianyanbgbh\":\"" + id + "\"}";
		// The receiver fetches the report before posting, so the notification's intent carries the
		// report's JSON rather than only its id.
		push(message("检验报告", "您的检验报告已识别", custom));
		open = shown("检验报告", "您的检验报告已识别");
		assertEquals(InspectionReportDetailActivity.class.getName(), open.getComponent().getClassName());
		InspectionReport r = JsonUtil.parse(open.getStringExtra("report"), InspectionReport.class);
		assertEquals(id, r.getJianyanbgid());
		// The report was read once after the upload, so this read already shows it as recognised
		// (2).
		assertEquals(2, r.getShibiebz());
		push(clicked(custom));
		// A click fetches the report in the background, so the test waits for the start before
		// opened takes it.
		waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
		assertEquals(id, JsonUtil.parse(opened(InspectionReportDetailActivity.class).getStringExtra("report"), InspectionReport.class).getJianyanbgid());
	}

	@Test
	public void pushRules() throws Exception {
		loginNewUser();
		// a report that can't be read: a click opens its photo screen
		String id = report(false);
		app().getReportsDetail(id);
		String custom = "{\"tongzhilx\":\"jianyanbgtz\",\"jianyanbgbh\":\"" + id + "\"}";
		push(clicked(custom));
		waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
		assertEquals(3, JsonUtil.parse(opened(InspectionReportPhotoActivity.class).getStringExtra("report"), InspectionReport.class).getShibiebz());
		// a report the server doesn't have: the notification opens the tabs
		push(message("检验报告", "已更新", "{\"tongzhilx\":\"jianyanbgtz\",\"jianyanbgbh\":\"JY0\"}"));
		assertEquals(ContentActivity.class.getName(), shown("检验报告", "已更新").getComponent().getClassName());

		// logged out: the notification and a click lead to the login screen
		app().logout();
		push(message("新文章", "认识慢性乙型肝炎", ARTICLE));
		assertEquals(LoginActivity.class.getName(), shown("新文章", "认识慢性乙型肝炎").getComponent().getClassName());
		// Once logged out even a report click goes to login, and the null check below proves that
		// it started nothing else.
		push(clicked(custom));
		opened(LoginActivity.class);
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	// Premium analysis -------------------------------------------------------------------------------------

	private static TeSefxzb item(String reportId, String bh) {
		// The detail is read again on every call, so the item reflects the server's state after
		// each order or payment call.
		for (TeSefxzb t : app().getReportsDetail(reportId).getData().getTesefxzb()) {
			if (bh.equals(t.getZhibiaobh())) {
				return t;
			}
		}
		// An item number that the report lacks fails the test instead of returning null.
		throw new AssertionError("no premium item " + bh);
	}

	@Test
	public void premiumJob() throws Exception {
		loginNewUser();
		String id = report(true);
		// The first read moves the new report past its first state, so its premium items are
		// present.
		app().getReportsDetail(id);

		// the price list, as the server keeps it
		ArrayList<TeSefxzbjglb> prices = app().getZhiBiaoAmount().getData();
		assertEquals(3, prices.size());
		assertEquals("TSFX01", prices.get(0).getTesefxzbbh());
		assertEquals(9.9, prices.get(0).getZhibiaodj(), 0.001);
		assertEquals(0, prices.get(0).getShifoumf());

		// an order for the report's premium item, then the payment result the client reports
		assertEquals(1, item(id, "TSFX01").getShifouxygm());
		RestData<OrderTesefx> order = app().getTesefxOrder(id, "TSFX01");
		assertTrue(order.isOk());
		assertEquals("TSFX01", order.getData().getTesefxzbbh());
		// The server accepts the result code the client reports, yet that alone does not mark the
		// item paid, as the checks below show.
		assertTrue(app().sendPayResult(id, "TSFX01", "9000").isOk());

		// the item stays unpaid: it still needs buying and its analysis is refused
		assertEquals(1, item(id, "TSFX01").getShifouxygm());
		RestData<?> analysis = app().getTeseZhiBiaoData(id, "TSFX01");
		assertFalse(analysis.isOk());
		assertEquals("该特色分析指标需购买后才能查看", analysis.getMsg());
	}

	@Test
	public void premiumRules() throws Exception {
		loginNewUser();
		String id = report(true);
		// An item number that is not on the price list is refused with a message rather than an
		// order.
		assertEquals("特色分析指标不存在", app().getTesefxOrder(id, "TSFX99").getMsg());
		// a payment result for an item never ordered
		assertEquals("订单不存在", app().sendPayResult(id, "TSFX02", "9000").getMsg());
		app().logout();
		// After logout the order call answers 401 instead of a message.
		assertEquals(401, app().getTesefxOrder(id, "TSFX01").getCode());
	}
}
