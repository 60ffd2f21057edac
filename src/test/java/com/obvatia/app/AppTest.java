package com.obvatia.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.obvatia.app.data.MyToken;
import com.obvatia.app.util.ViewClickUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Base of the app's tests: the replacement server, users, and letting the looper and AsyncTasks run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static final AtomicLong PHONES = new AtomicLong(System.currentTimeMillis() % 100000000L);

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/** ViewClickUtils keeps its last click time across tests, while Robolectric's clock restarts with each test. */
	@Before
	public void clickClock() throws Exception {
		Field last = ViewClickUtils.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, -1);
	}

	protected static BizXApp app() {
		return BizXApp.getInstance();
	}

	/** A phone number no other test has used. */
	protected static String newPhone() {
		return "13" + String.format("%09d", PHONES.incrementAndGet() % 1000000000L);
	}

	/** Registers a new user on the server with the SMS code read off its console, and logs in. */
	protected static String loginNewUser() throws Exception {
		String phone = newPhone();
		assertTrue(app().getMsgCode(phone, 1).isOk());
		assertTrue(app().register(phone, "secret123", TestServer.smsCode(phone)).isOk());
		MyToken token = app().login(phone, "secret123");
		assertTrue(token.isValidate());
		return phone;
	}

	/** Runs the main looper (and with it AsyncTasks' results) until the condition holds, 15 s at most. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			sleep(20);
		}
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		return c.setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent());
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitToast(String text) {
		waitUntil(() -> text.equals(toast()));
	}

	/** The next activity the given one started, started with that intent. */
	protected static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		try {
			return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue("no view " + id, v != null);
		// past ViewClickUtils.isFastClick's interval
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(v.performClick());
		idle();
	}
}
