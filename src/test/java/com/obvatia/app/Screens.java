/*
 * Helpers that the job tests import statically to act as a user on Robolectric screens. They walk
 * only the visible part of the view tree, so lists of texts and views match what a user would see.
 * Taps run the main looper before and after each click, so posted work has run by the time
 * assertions are made. nextScreen and returnResult play the system's part in starting the next
 * activity and delivering a result back to its caller.
 */
package com.obvatia.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvatia.app.activity.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What a user sees and taps on the job tests' screens: shown texts, views by their text, the action bar's right button. */
final class Screens {
	/**
	 * Only static helpers; no instances.
	 */
	private Screens() {
	}

	/** The texts shown under the view, in layout order. */
	static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		for (View v : views(root, null)) {
			// The cast holds because views returns only text views.
			out.add(((TextView) v).getText().toString());
		}
		return out;
	}

	static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** The shown text views under root with this text (all shown text views when text is null). */
	static List<View> views(View root, String text) {
		List<View> out = new ArrayList<>();
		// Depth-first, each parent before its children, which gives layout order.
		collect(root, text, out);
		return out;
	}

	private static void collect(View v, String text, List<View> out) {
		// A view that is not visible hides its whole subtree too.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Text views with empty text are always skipped, even when text is null.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0
				&& (text == null || text.equals(((TextView) v).getText().toString()))) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), text, out);
			}
		}
	}

	static View view(Activity a, String text) {
		List<View> vs = views(a.getWindow().getDecorView(), text);
		// The first match in layout order, or null when none shows.
		return vs.isEmpty() ? null : vs.get(0);
	}

	/** Taps the view (a switch too), past ViewClickUtils.isFastClick's interval. */
	static void tap(View v) {
		assertTrue("nothing to tap", v != null);
		// Moves the clock past the fast-click interval; afterwards idle runs what the click
		// posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The action bar's right-hand button (actionbar_content). */
	static View actionRight(Activity a, boolean image) {
		// The image flag picks between the two right-hand views.
		return a.getWindow().getDecorView().findViewById(image ? R.id.rightImageView : R.id.rightTextView);
	}

	/** Starts the activity the given one started, keeping its controller (to pause and resume it). */
	static ActivityController<? extends Activity> nextScreen(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		try {
			// setup runs create, start and resume with the started intent, so the screen gets its
			// extras.
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Hands the picker's result back to the screen that started it for a result, as the system does. */
	static void returnResult(Activity caller, Activity picker) {
		assertTrue(picker.isFinishing());
		// Passing the picker's start intent lets the caller match the result to its request.
		shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		// Runs the caller's result handling before the helper returns.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
