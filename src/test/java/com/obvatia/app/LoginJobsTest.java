/*
 * Robolectric tests that drive real Activities of the app against the test server: start-up,
 * login, registration, password reset, the terms page, session renewal and the version check.
 * Every test shares the app's "BizXApp" preferences through app() and prefs(), so the order of
 * setup steps matters: loginNewUser, then clearUser, then notFirstRun, then launch lands on the
 * login screen with the phone prefilled. launch plays the splash's timer on the main looper.
 * waitNext, waitUntil and waitToast cover work that finishes after a server reply. served counts
 * request lines in the server's log to prove that a poll happened.
 */
package com.obvatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.obvatia.app.activity.ContentActivity;
import com.obvatia.app.activity.ForgetPasswordActivity;
import com.obvatia.app.activity.GuideActivity;
import com.obvatia.app.activity.LoginActivity;
import com.obvatia.app.activity.RegisterActivity;
import com.obvatia.app.activity.SplashActivity;
import com.obvatia.app.activity.UserLicenseActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Start, log in, register, reset password, terms. */
public class LoginJobsTest extends AppTest {

	/** Launcher splash, 1 s later the tabs; first run shows the guide, a later run without a session the login screen. */
	@Test
	public void startOpensTabsThenGuideOrLogin() {
		// With firstRun not yet set, this launch is a first run, so the tabs open the guide.
		ContentActivity content = launch();
		Activity guide = next(content);
		assertTrue(guide instanceof GuideActivity);
		click(guide, R.id.guide_start);
		assertTrue(guide.isFinishing());
		// After the guide closes, the pager sits on page 1, the second tab.
		assertEquals(1, ((android.support.v4.view.ViewPager) content.findViewById(R.id.main_tab_pager)).getCurrentItem());
		ViewGroup tabs = (ViewGroup) ((ViewGroup) content.findViewById(R.id.main_tab_indicator)).getChildAt(0);
		assertEquals(5, tabs.getChildCount());
		// Index 2 is an empty slot that must stay disabled, and only index 1 is selected, matching
		// page 1.
		String[] titles = {"知识库", "病历", "", "医院", "我的"};
		for (int i = 0; i < 5; i++) {
			TextView tab = (TextView) tabs.getChildAt(i);
			assertEquals(titles[i], tab.getText().toString());
			assertEquals(i == 1, tab.isSelected());
			assertEquals(i != 2, tab.isEnabled());
		}
		// This second launch is no longer a first run and no session exists, so the tabs start the
		// login screen; that start comes later, hence the wait.
		ContentActivity later = launch();
		waitUntil(() -> shadowOf(later).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
	}

	/** Back pressed on the splash within its second: nothing opens after it has closed. */
	@Test
	public void backOnSplashOpensNothing() {
		Application a = RuntimeEnvironment.getApplication();
		ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class,
				a.getPackageManager().getLaunchIntentForPackage(a.getPackageName())).setup();
		// Back, then a full teardown, both within the splash's 1 s delay.
		c.get().onBackPressed();
		c.pause().stop().destroy();
		// Two seconds passes the splash delay, so any timer still armed would have started an
		// Activity by now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}

	/** Phone + password on the login screen the tabs open; the session is stored and the screen closes. */
	@Test
	public void loginFromTabs() throws Exception {
		// The session is dropped but the phone is kept, and the login screen shows it prefilled.
		String phone = loginNewUser();
		app().clearUser();
		notFirstRun();
		LoginActivity login = (LoginActivity) waitNext(launch());
		assertEquals(phone, text(login, R.id.mobilephone));
		type(login, R.id.pwd, "secret123");
		click(login, R.id.btnlogin);
		// Login finishes only after the server answers, so this waits for the screen to finish.
		waitUntil(login::isFinishing);
		assertTrue(app().isLogined());
		assertEquals(phone, app().getYonghu().getData().getShoujihm());
	}

	/** The login screen's own messages, then back pressed twice leaves the app (System.exit is caught here). */
	@Test
	public void loginMessagesAndBackTwice() throws Exception {
		String phone = loginNewUser();
		app().clearUser();
		notFirstRun();
		ContentActivity content = launch();
		LoginActivity login = (LoginActivity) waitNext(content);
		// Each row holds a phone, a password and the expected toast: empty phone, too short a
		// phone, empty password, a 5-character password, a wrong password and an unregistered
		// number.
		String[][] cases = {{"", "x", "请输入手机号码"}, {"1380013", "secret123", "手机号码格式错误"}, {phone, "", "请输入密码"},
				{phone, "12345", "密码错误"}, {phone, "wrong123", "手机号或密码错误"}, {newPhone(), "secret123", "该手机号未注册"}};
		for (String[] c : cases) {
			type(login, R.id.mobilephone, c[0]);
			type(login, R.id.pwd, c[1]);
			click(login, R.id.btnlogin);
			waitToast(c[2]);
			assertFalse(login.isFinishing());
		}
		assertFalse(app().isLogined());
		// The first back press only shows a toast; the second one calls System.exit(0).
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", toast());
		assertFalse(login.isFinishing());
		SecurityManager sm = System.getSecurityManager();
		// Robolectric runs in the test JVM, so a real exit would end the run. This manager allows
		// every permission but turns exit into an exception that carries the status, and finally
		// restores the previous manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission p) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			throw new AssertionError("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(sm);
		}
		// Before exiting, both the login screen and the tabs under it were finished.
		assertTrue(login.isFinishing());
		assertTrue(content.isFinishing());
	}

	/** Code by SMS (countdown), the terms, register, and back on the login screen with the phone filled in. */
	@Test
	public void registerFromLogin() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.btnregister);
		RegisterActivity reg = (RegisterActivity) next(login);
		click(reg, R.id.rg_confirm_text2);
		UserLicenseActivity terms = (UserLicenseActivity) next(reg);
		// The terms page loads a bundled asset; available() > 0 shows that the asset is not empty.
		assertEquals("file:///android_asset/license.html", shadowOf((WebView) terms.findViewById(R.id.user_license)).getLastLoadedUrl());
		assertTrue(terms.getAssets().open("license.html").available() > 0);
		String phone = newPhone();
		type(reg, R.id.rg_et_phone, phone);
		click(reg, R.id.rg_validate_btn);
		waitToast("已发送验证码到您的手机，请注意查收");
		TextView codeBtn = (TextView) reg.findViewById(R.id.rg_validate_btn);
		// After a send the button is disabled and starts a countdown from 60.
		assertFalse(codeBtn.isEnabled());
		assertEquals("60秒后重新获取", codeBtn.getText().toString());
		// smsCode returns the code the test server issued for this phone.
		type(reg, R.id.rg_validate_code, TestServer.smsCode(phone));
		type(reg, R.id.rg_et_password, "secret123");
		click(reg, R.id.bt_confirm);
		waitToast("注册成功");
		assertTrue(reg.isFinishing());
		// Robolectric does not deliver results by itself; receiveResult passes the register
		// screen's result to login, which fills in the phone.
		shadowOf(login).receiveResult(reg.getIntent(), shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertEquals(phone, text(login, R.id.mobilephone));
		assertTrue(app().login(phone, "secret123").isValidate());
	}

	/** Registration's messages: bad phone, a registered phone, not agreeing, a wrong code, a short password. */
	@Test
	public void registerMessages() throws Exception {
		String taken = loginNewUser();
		RegisterActivity reg = start(RegisterActivity.class);
		// A ten-digit number starting with 2 fails the local check. That toast is immediate, so
		// toast() is used; checks that need the server use waitToast.
		type(reg, R.id.rg_et_phone, "2380013800");
		click(reg, R.id.rg_validate_btn);
		assertEquals("手机号码格式错误", toast());
		type(reg, R.id.rg_et_phone, taken);
		click(reg, R.id.rg_validate_btn);
		waitToast("该手机号已注册");
		String phone = newPhone();
		type(reg, R.id.rg_et_phone, phone);
		click(reg, R.id.rg_validate_btn);
		waitToast("已发送验证码到您的手机，请注意查收");
		// The code sent always differs from the issued one: 111111 if the issued code happens to
		// be 000000, else 000000.
		type(reg, R.id.rg_validate_code, "000000".equals(TestServer.smsCode(phone)) ? "111111" : "000000");
		// Password length is checked before agreement and before the code, so 12345 fails here
		// first.
		type(reg, R.id.rg_et_password, "12345");
		click(reg, R.id.bt_confirm);
		assertEquals("密码不少于6位", toast());
		type(reg, R.id.rg_et_password, "secret123");
		// After this click, confirm reports that agreement is missing; clicking rg_confirm_text1
		// restores it so the server's code check is reached.
		click(reg, R.id.rg_agree_btn);
		click(reg, R.id.bt_confirm);
		assertEquals("为保障您的权益，请同意软件协议", toast());
		click(reg, R.id.rg_confirm_text1);
		click(reg, R.id.bt_confirm);
		waitToast("验证码错误或已过期");
		assertFalse(reg.isFinishing());
		// No account was created, so login returns no token.
		assertNull(app().login(phone, "secret123").getToken());
	}

	/** SMS code + new password, back on login with the phone; the new password logs in, the old one no more. */
	@Test
	public void resetPasswordFromLogin() throws Exception {
		String phone = loginNewUser();
		app().clearUser();
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.hrefpwd);
		ForgetPasswordActivity forget = (ForgetPasswordActivity) next(login);
		type(forget, R.id.et_phone, phone);
		click(forget, R.id.bt_code);
		waitToast("已发送验证码到您的手机，请注意查收");
		type(forget, R.id.et_code, TestServer.smsCode(phone));
		type(forget, R.id.et_password, "newpass88");
		click(forget, R.id.bt_confirm);
		waitToast("重置成功");
		assertTrue(forget.isFinishing());
		// The fields get other values first, so the result must overwrite them: the phone is
		// replaced and the password cleared.
		type(login, R.id.mobilephone, "");
		type(login, R.id.pwd, "secret123");
		shadowOf(login).receiveResult(forget.getIntent(), shadowOf(forget).getResultCode(), shadowOf(forget).getResultIntent());
		assertEquals(phone, text(login, R.id.mobilephone));
		assertEquals("", text(login, R.id.pwd));
		type(login, R.id.pwd, "newpass88");
		click(login, R.id.btnlogin);
		waitUntil(login::isFinishing);
		assertTrue(app().isLogined());
		assertFalse(app().login(phone, "secret123").isValidate());
	}

	/**
	 * The session rules ContentActivity runs on each start: a session younger than 80 % of expires is kept,
	 * an older one renewed by itself, a renewal the server refuses opens the login screen, and a token the
	 * server no longer knows is caught by the profile poll.
	 */
	@Test
	public void sessionExpiryAndRelogin() throws Exception {
		String phone = loginNewUser();
		notFirstRun();
		String token = app().getToken();
		long expires = app().getExpires();
		// expires is in milliseconds: 7200 s is 7,200,000 ms, and 80 % of that is 5,760,000 ms.
		assertEquals(7200 * 1000L, expires);
		// 0.79 moves the login time back 5,688,000 ms, under the 80 % line, so the session is
		// kept.
		age(0.79);
		// Successful profile polls are counted before launch, so a new one can be detected after
		// it.
		int polls = served("GET /ris/yonghu 200");
		ContentActivity content = launch();
		waitUntil(() -> app().getParameters().getJianyanbgsccs() == 3 && served("GET /ris/yonghu 200") > polls);
		assertEquals("http://app.example:80/ris/linchuangsy.html", app().getParameters().getLinchuangsywz());
		assertEquals(token, app().getToken());
		assertNull(shadowOf(content).getNextStartedActivity());
		// Stops this instance's timer so it does not keep polling into the next stage.
		content.clearTimer();

		// 0.81 moves the login time back 5,832,000 ms, past the 80 % line, so the tabs renew the
		// session and the token changes.
		age(0.81);
		content = launch();
		waitUntil(() -> app().isLogined() && !token.equals(app().getToken()));
		assertTrue(app().getYonghu().isOk());
		assertNull(shadowOf(content).getNextStartedActivity());
		content.clearTimer();

		// The password is reset through the API directly (code type 2), so the old session's
		// renewal is refused.
		assertTrue(app().getMsgCode(phone, 2).isOk()); // the password changed elsewhere
		assertTrue(app().resetPassword(phone, "other123", TestServer.smsCode(phone)).isOk());
		age(0.81);
		assertEquals(LoginActivity.class.getName(), waitNext(launch()).getClass().getName());
		assertFalse(app().isLogined());

		assertTrue(app().login(phone, "other123").isValidate());
		// The login time is fresh, so no renewal happens; the unknown token is caught by the
		// profile poll, which clears the session and shows a dialog.
		prefs().edit().putString("j_token", "0123456789abcdef").commit(); // a session the server has dropped
		content = launch();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录已失效，请重新登录", shadowOf(dialog).getMessage().toString());
		assertFalse(app().isLogined());
		// Only the positive button's click opens the login screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());
	}

	/** The version check: a newer version on the server than the installed one shows the update dialog; 忽略 remembers it. */
	@Test
	public void newerVersionShowsUpdateDialog() throws Exception {
		loginNewUser();
		notFirstRun();
		Application a = RuntimeEnvironment.getApplication();
		// The installed version becomes 0.9 while the server reports 1.0.
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionName = "0.9";
		launch();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("1.0版"));
		// The negative button stores the skipped version under version_cancel.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("1.0", app().getStringPreference("version_cancel", null));
	}

	private static android.content.SharedPreferences prefs() {
		// This is the preferences file the app itself reads; mode 0 is MODE_PRIVATE.
		return app().getSharedPreferences("BizXApp", 0);
	}

	private static void notFirstRun() {
		// Without this flag every launch counts as a first run and opens the guide.
		prefs().edit().putBoolean("firstRun", false).commit();
	}

	/** Makes the stored session look older, as time passing would: login time moved back by this share of expires. */
	private static void age(double share) {
		// Each call moves the stored time back from its current value, so calls add up unless a
		// renewal resets it. Example: share 0.5 with 7,200,000 ms moves it back 3,600,000 ms.
		prefs().edit().putLong("j_logintime", app().getLoginTime() - (long) (app().getExpires() * share)).commit();
	}

	/** How many lines of the server's console are this. */
	private static int served(String line) {
		try {
			// The log is reread on every call and only exactly equal lines count; if the file
			// cannot be read, the IOException is rethrown unchecked.
			return (int) Files.readAllLines(Paths.get("target/server.log"), StandardCharsets.UTF_8).stream().filter(line::equals).count();
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static Activity waitNext(Activity from) {
		// Starts that follow a server reply come later, so this waits until one is queued, then
		// pops it.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Starts the launcher the PackageManager names, checks the splash shows, and lets its 1 s timer open the next screen. */
	private static ContentActivity launch() {
		Application a = RuntimeEnvironment.getApplication();
		Intent intent = a.getPackageManager().getLaunchIntentForPackage(a.getPackageName());
		Activity splash = startIntent(intent);
		assertTrue(((ViewGroup) splash.findViewById(android.R.id.content)).getChildCount() > 0);
		// At 900 ms the splash is still open and at 1000 ms it has finished, which pins its delay
		// between those two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(splash.isFinishing());
		return (ContentActivity) next(splash);
	}

	private static Activity startIntent(Intent intent) {
		try {
			// The class named in the launcher intent is started with that same intent, so the
			// splash sees the real launch action and category.
			return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
