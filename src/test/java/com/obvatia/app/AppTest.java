/*
 * Provides the shared base for the app's Robolectric tests. It starts the test server once per
 * class, hands out fresh phone numbers and registered users, and drives the main looper and
 * AsyncTasks until a condition holds. Every activity opened through start, including those reached
 * with next, is recorded in a static list and torn down after each test, and ContentActivity's
 * timer is cleared as well. The click helpers advance the virtual clock first so the app's
 * fast-click guard lets each tap through, and the pull helpers fake finger gestures on
 * pull-to-refresh lists.
 */
package com.obvatia.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obvatia.app.activity.ContentActivity;
import com.obvatia.app.data.MyToken;
import com.obvatia.app.util.UIUtil;
import com.obvatia.app.util.ViewClickUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import org.junit.After;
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
	/**
	 * Shared across the tests of a run and cleared in closeScreens after each one.
	 */
	private static final List<ActivityController<?>> STARTED = new ArrayList<ActivityController<?>>();
	/**
	 * Seeded from the wall clock so numbers also differ between runs, each one kept under
	 * 100000000.
	 */
	private static final AtomicLong PHONES = new AtomicLong(System.currentTimeMillis() % 100000000L);

	/** The phone's media store, as far as the app asks it: a scanned file keeps its Uri (camera requests, targetSdk < 30); a picked picture's path. */
	public static class PhoneMedia extends ContentProvider {
		/**
		 * Static, so a test sets it before the app queries and it keeps that value for later tests
		 * until it is changed.
		 */
		static String picked;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			// Whatever path the app passes as arg comes back as a file Uri under EXTRA_STREAM.
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// The cursor uses the caller's projection and holds a single row with the picked path.
			MatrixCursor c = new MatrixCursor(p);
			c.addRow(new Object[] {picked});
			return c;
		}

		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/** ViewClickUtils keeps its last click time across tests, while Robolectric's clock restarts with each test. */
	@Before
	public void clickClock() throws Exception {
		Field last = ViewClickUtils.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		// The field is static, hence the null target. Resetting it to -1 keeps the first click of
		// a test from being treated as too fast.
		last.setLong(null, -1);
	}

	protected static BizXApp app() {
		return BizXApp.getInstance();
	}

	/** A phone number no other test has used. */
	protected static String newPhone() {
		// Example: a seed of 12345678 gives 12345679 on the first call, which is zero-padded to
		// nine digits, so the result is 13012345679. The modulus keeps it at nine digits.
		return "13" + String.format("%09d", PHONES.incrementAndGet() % 1000000000L);
	}

	/** Registers a new user on the server with the SMS code read off its console, and logs in. */
	protected static String loginNewUser() throws Exception {
		String phone = newPhone();
		assertTrue(app().getMsgCode(phone, 1).isOk());
		// The code the server sent to that phone is read back through TestServer.smsCode, so
		// registration runs the real verification path.
		assertTrue(app().register(phone, "secret123", TestServer.smsCode(phone)).isOk());
		MyToken token = app().login(phone, "secret123");
		assertTrue(token.isValidate());
		return phone;
	}

	/** Runs the main looper (and with it AsyncTasks' results) until the condition holds, 15 s at most. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			// The timeout is measured in wall-clock time, not in Robolectric's virtual time.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Each round advances the virtual clock by 10ms, running posted messages, and sleeps
			// 20ms of real time so background threads such as AsyncTask work and the server can
			// make progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			sleep(20);
		}
		// A final idle runs anything the last background step posted after the condition became
		// true.
		idle();
	}

	/** Waits until the AsyncTasks started so far have ended and shown their results. */
	protected static void waitTasks() {
		AtomicBoolean done = new AtomicBoolean();
		// SERIAL_EXECUTOR runs tasks one after another, so this marker runs only after the
		// AsyncTasks queued before it. The looper rounds in waitUntil then deliver their results.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitUntil(done::get);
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
		STARTED.add(c);
		// setup takes the activity through create, start and resume before it is returned.
		return c.setup().get();
	}

	/** Closes the screens a test opened, so that their timers (ContentActivity's polling) end with it. */
	@After
	public void closeScreens() {
		for (ActivityController<?> c : STARTED) {
			try {
				// A controller whose activity was already finished or destroyed throws here. That
				// is ignored so the rest still close.
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already closed
			}
		}
		STARTED.clear();
		// Covers a ContentActivity that the app started on its own, which STARTED does not hold.
		if (ContentActivity.getInstance() != null) { // also one the app started on its own
			ContentActivity.getInstance().clearTimer();
		}
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent());
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitToast(String text) {
		// This matches only the latest toast, so an earlier toast with the same text would satisfy
		// it as well.
		waitUntil(() -> text.equals(toast()));
	}

	/** The next activity the given one started, started with that intent. */
	protected static Activity next(Activity from) {
		// getNextStartedActivity removes the intent from the queue, so calling next twice opens
		// two different screens.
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

	protected static void click(View v) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(v.performClick());
		idle();
	}

	/** Taps the row at position of a list (header rows included), scrolled into sight. */
	protected static void clickRow(AdapterView<?> list, int position) {
		// setSelection scrolls the row in, and the 600ms idle both lets the list lay it out and
		// clears the fast-click interval. The child index is relative to the first visible row.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertTrue(list.performItemClick(row, position, list.getItemIdAtPosition(position)));
		idle();
	}

	/** A finger pulls the list down from its top (down) or up from its end and lets go: the list refreshes. */
	protected static <V extends ListView> void pull(PullToRefreshBase<V> widget, boolean down) {
		ListView list = widget.getRefreshableView();
		// Pulling up starts from the next-to-last row so the list reaches its end.
		list.setSelection(down ? 0 : list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		boolean[] refreshing = { false };
		// The listener records whether REFRESHING was ever reached during the gesture, because the
		// state may move on before the gesture finishes.
		widget.setOnPullEventListener((v, state, mode) -> refreshing[0] |= state == PullToRefreshBase.State.REFRESHING);
		float x = widget.getWidth() / 2f, y = widget.getHeight() / 2f, dy = (down ? 1 : -1) * widget.getHeight() / 8f;
		long t = SystemClock.uptimeMillis();
		// Ten events 20ms apart: a DOWN, eight MOVEs that each go one eighth of the widget height
		// further, and an UP at the last MOVE's position. The total travel is the full widget
		// height.
		for (int i = 0; i <= 9; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 9 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			widget.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x, y + dy * Math.min(i, 8), 0));
		}
		widget.setOnPullEventListener(null);
		assertTrue("the pull did not refresh", refreshing[0]);
		idle();
	}

	/** A pull-up the server refuses (a session it no longer knows) ends and brings nothing; the next pull-up still brings the page it missed. */
	protected static void refusedPullUpThenNext(PullToRefreshBase<?> widget, Runnable pullUp, IntSupplier shown) {
		int before = shown.getAsInt();
		String token = app().getToken();
		// Swapping the stored token for an invalid one makes the server reject the next request.
		// The real token is kept so it can be put back.
		app().setStringPreference("j_token", "expired-token");
		pullUp.run();
		waitUntil(() -> !widget.isRefreshing());
		waitTasks();
		// The refused request shows a logout dialog, which is closed before the session is
		// restored.
		UIUtil.dismissLogoutDialog();
		app().setStringPreference("j_token", token);
		pullUp.run();
		// The count only has to grow past before, so the retried pull must bring the page the
		// refused pull missed.
		waitUntil(() -> shown.getAsInt() > before);
	}
}
