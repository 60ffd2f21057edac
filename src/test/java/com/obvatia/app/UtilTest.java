/*
 * Checks JsonUtil, DateUtil, Validator, UIUtil, HttpClientUtils and ActivityManager the way the
 * screens call them, using the helpers inherited from AppTest (app(), start(), click(), idle(),
 * toast(), waitToast(), newPhone(), loginNewUser()). Some tests reach the server through the
 * application's own calls (register, invokeGetWithToken). One test serves a single raw HTTP answer
 * from its own socket. The screen tests move Robolectric's main looper by hand, so timers and
 * posted toasts run only when idleFor or idle advances it.
 */
package com.obvatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvatia.app.activity.ForgetPasswordActivity;
import com.obvatia.app.activity.LoginActivity;
import com.obvatia.app.activity.MineSettingActivity;
import com.obvatia.app.activity.R;
import com.obvatia.app.activity.RegisterActivity;
import com.obvatia.app.data.RestData;
import com.obvatia.app.data.Yonghu;
import com.obvatia.app.data.ZhenduanjiluDetail;
import com.obvatia.app.util.DateUtil;
import com.obvatia.app.util.HttpClientUtils;
import com.obvatia.app.util.JsonUtil;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.util.Validator;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules the util classes carry, as their callers use them. */
public class UtilTest extends AppTest {

	@Test
	public void jsonRoundTripsServerRecords() {
		// a diagnosis record as the server sends it: dates yyyyMMdd, lists of nested objects
		String server = "{\"zhenduanjlid\":\"ZD1\",\"yiyuanmc\":\"京华肝病医院\",\"jiuzhensj\":\"20240301\","
				+ "\"jibinglb\":[{\"jibingbh\":\"JB01\",\"jibingmc\":\"慢性乙型肝炎\"}],"
				+ "\"yaopin\":[{\"yaopinbh\":\"YP01\",\"yaopinmc\":\"恩替卡韦\"},{\"yaopinbh\":\"YP02\",\"yaopinmc\":\"替诺福韦\"}],"
				+ "\"guanlianjybg\":[{\"jianyanbgid\":\"JY1\",\"tupian\":\"a.jpg\",\"shangchuansj\":\"20240302\",\"fuchazs\":1.5}]}";
		// The record is parsed, formatted back to JSON and parsed again, so the asserts show that
		// nothing is lost going out as well as coming in: the yyyyMMdd dates stay strings, and the
		// nested lists and the 1.5 double survive.
		ZhenduanjiluDetail d = JsonUtil.parse(JsonUtil.format(JsonUtil.parse(server, ZhenduanjiluDetail.class)),
				ZhenduanjiluDetail.class);
		assertEquals("20240301", d.getJiuzhensj());
		assertEquals("慢性乙型肝炎", d.getJibinglb().get(0).getJibingmc());
		assertEquals("20240302", d.getGuanlianjybg().get(0).getShangchuansj());
		assertEquals(1.5, d.getGuanlianjybg().get(0).getFuchazs(), 0);
		// a list, as AddDrugActivity hands the chosen drugs back ("YP") and DiagnosisRecordsDetailActivity reads them
		ArrayList<ZhenduanjiluDetail.Yaopin> drugs = JsonUtil.parseList(JsonUtil.format(d.getYaopin()),
				ZhenduanjiluDetail.Yaopin[].class);
		// Order is kept: YP02 is still second, as it was in the record's yaopin list.
		assertEquals(2, drugs.size());
		assertEquals("YP02", drugs.get(1).getYaopinbh());
		assertEquals("替诺福韦", drugs.get(1).getYaopinmc());
		// text that is no such JSON gives null
		assertNull(JsonUtil.parse("{\"jiuzhensj\":", ZhenduanjiluDetail.class));
		// Empty text also gives null, not an empty list.
		assertNull(JsonUtil.parseList("", ZhenduanjiluDetail.Yaopin[].class));
	}

	@Test
	public void dateUtilSignAndFormats() {
		// the screens show yyyy年MM月dd日, the server has yyyyMMdd, the wheels split yyyy-MM-dd
		assertEquals("2024年03月01日", DateUtil.formatDateWithTag2("20240301"));
		// getDataAPIStr strips the 年月日 tags back to the server's yyyyMMdd. getDataAPIStr2 also
		// takes an unpadded month and day, so 3月1日 gives 03-01.
		assertEquals("20240301", DateUtil.getDataAPIStr("2024年03月01日"));
		assertEquals("2024-03-01", DateUtil.getDataAPIStr2("2024年3月1日"));
		assertEquals("2024-03-01", DateUtil.formatDateWithTag("20240301"));
		assertEquals("", DateUtil.formatDateWithTag2("")); // a record without an end date
		// callers read a negative result as "the first date is later"
		assertEquals(1, DateUtil.compare_date("2024年03月01日", "2024-03-02"));
		assertEquals(-1, DateUtil.compare_date("2024年03月03日", "2024-03-02"));
		assertEquals(0, DateUtil.compare_date("2024年03月02日", "2024-03-02"));
		// A 2099 date is later than today, so the result is -1. The first argument here is in
		// formatDateWithTag's yyyy-MM-dd form, so compare_date takes that form as well as the 年月日
		// one.
		assertEquals(-1, DateUtil.compare_date(DateUtil.formatDateWithTag("20991231"), DateUtil.getCurDateStr("yyyy-MM-dd")));
		// The Context overload gives today in the yyyy-MM-dd pattern of the default time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), DateUtil.getCurDateStr(app()));
	}

	@Test
	public void validatorPhonesAndEmails() {
		assertTrue(Validator.isMobilePhone("13800138000"));
		// The rejected cases are one digit short, one digit long, a first digit other than 1, a
		// letter, empty and null. All of them give false without throwing.
		for (String bad : new String[] { "1380013800", "138001380001", "23800138000", "1380013800a", "", null }) {
			assertFalse(bad, Validator.isMobilePhone(bad));
		}
		assertTrue(Validator.isEmail("li.ming+gan@mail.example.cn"));
		// The rejected cases are no @, no dot after the @, a doubled @, a space, nothing before
		// the @, empty and null. All of them give false without throwing.
		for (String bad : new String[] { "li.ming", "li@ming", "li@@mail.cn", "li ming@mail.cn", "@mail.cn", "", null }) {
			assertFalse(bad, Validator.isEmail(bad));
		}
	}

	@Test
	public void validateCodeCountCountsDownAndReattaches() {
		ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class).setup();
		String phone = newPhone();
		((EditText) c.get().findViewById(R.id.rg_et_phone)).setText(phone);
		TextView button = (TextView) c.get().findViewById(R.id.rg_validate_btn);
		String text = button.getText().toString();
		click(c.get(), R.id.rg_validate_btn);
		waitToast("已发送验证码到您的手机，请注意查收");
		assertFalse(button.isEnabled());
		// After 10 simulated seconds the label reads 50, so the countdown runs 60 s, and the
		// button stays disabled while it counts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("50秒后重新获取", button.getText().toString());
		// the screen is re-created (e.g. rotated): the new button takes over the countdown and the phone
		c.recreate();
		TextView again = (TextView) c.get().findViewById(R.id.rg_validate_btn);
		assertEquals(phone, ((EditText) c.get().findViewById(R.id.rg_et_phone)).getText().toString());
		assertFalse(again.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals("30秒后重新获取", again.getText().toString());
		// The old button went away with the old activity and stays frozen at 50, because the
		// countdown now ticks only the new one.
		assertEquals("50秒后重新获取", button.getText().toString());
		// Another 31 s makes 61 s since the click, past the 60 s countdown, so the label is back
		// to its text from before the click and the button is enabled again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(text, again.getText().toString());
		assertTrue(again.isEnabled());
	}

	@Test
	public void handleCommonErrorLeadsARefusedTokenToLogin() throws Exception {
		UIUtil.dismissLogoutDialog(); // one an earlier test of this JVM left showing
		loginNewUser();
		Activity a = start(MineSettingActivity.class);
		// other failures are told in a toast, from any thread (ContentActivity calls it from a Timer)
		RestData<?> wrongCode = app().register(newPhone(), "secret123", "000000");
		assertFalse(wrongCode.isOk());
		// handleCommonError is called on a worker thread that is joined before idle(), so the
		// toast it asks for must have been posted to the main looper for toast() to see it.
		Thread t = new Thread(() -> UIUtil.handleCommonError(a, wrongCode));
		t.start();
		t.join();
		idle();
		assertEquals(wrongCode.getMsg(), toast());
		// A null result, as when a call got no answer, gives the network-failure toast.
		UIUtil.handleCommonError(a, null);
		idle();
		assertEquals("网络连接失败，请稍后重试", toast());
		// a token the server no longer knows
		RestData<Yonghu> refused = app().invokeGetWithToken("expired-token", "/ris/yonghu",
				new LinkedHashMap<String, String>(), new TypeToken<Yonghu>() {
				});
		// The server answers an unknown token with UIUtil.CODE_TOKEN_REFUSED, and that code is the
		// one handleCommonError turns into the logout dialog below.
		assertEquals(UIUtil.CODE_TOKEN_REFUSED, refused.getCode());
		UIUtil.handleCommonError(a, refused);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录已失效，请重新登录", shadowOf(dialog).getMessage().toString());
		// The login is already dropped while the dialog shows, before the user presses its button.
		assertFalse(app().isLogined());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button starts LoginActivity from the activity that was passed to
		// handleCommonError.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** A server's 204 No Content to a delete or put has no body: the call gives an empty result, as an empty 200 does. */
	@Test
	public void answerWithoutBodyIsEmpty() throws Exception {
		// Port 0 takes any free port and the backlog is 1. This socket plays a server that answers
		// a single request with a 204 and no body.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("localhost"))) {
			Thread t = new Thread(() -> {
				try (Socket s = server.accept()) {
					// A single read takes the request off the socket without parsing it, and only
					// then is the answer written.
					s.getInputStream().read(new byte[8192]);
					s.getOutputStream().write("HTTP/1.1 204 No Content\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			t.start();
			// null headers are accepted, and the result is the empty string, not null or an
			// exception.
			assertEquals("", HttpClientUtils.deleteString("http", "localhost", server.getLocalPort(), "/ris/x", (Map<String, String>) null));
			t.join();
		}
	}

	/** ActivityManager.restart finishes every screen and hands the package to the system to restart. */
	@Test
	public void restartFinishesEveryScreen() {
		Activity register = start(RegisterActivity.class);
		Activity forget = start(ForgetPasswordActivity.class);
		// restart is called on the newest screen yet also finishes the older one, so it must reach
		// every started activity, not only the one passed in.
		com.obvatia.app.activity.ActivityManager.getActivityManager().restart(forget);
		assertTrue(register.isFinishing());
		assertTrue(forget.isFinishing());
		// The shadow of the system ActivityManager records the package it was last told to kill in
		// the background, and that must be the app's own.
		assertEquals(app().getPackageName(), shadowOf((android.app.ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
	}
}
