/*
 * Checks that each pull-to-refresh widget turns a finger drag into down and up calls on its
 * refresh listener. Each widget in turn fills a 480 by 800 frame in a bare activity, with pulls
 * allowed both ways. Its listener records the direction into one shared list, and the widget is
 * dragged down, completed, left to settle, then dragged up. The recorded order across all widgets
 * is checked at the end.
 */
package com.obvatia.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obvatia.app.widget.PullToRefreshExpandableListView;
import com.obvatia.app.widget.PullToRefreshListView;
import com.obvatia.app.widget.PullToRefreshStickyListView;
import com.obvatia.app.widget.SwipeMenuPullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A pull on each of the app's pull-to-refresh widgets reaches the listener the screen set. */
public class PullToRefreshTest extends AppTest {

	@Test
	public void everyWidgetCallsTheAppsListenerOnAPull() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<PullToRefreshBase<?>> widgets = new ArrayList<PullToRefreshBase<?>>();
		widgets.add(new PullToRefreshListView(activity));
		widgets.add(new PullToRefreshExpandableListView(activity));
		widgets.add(new PullToRefreshStickyListView(activity));
		widgets.add(new SwipeMenuPullToRefreshListView(activity));
		List<String> calls = new ArrayList<String>();
		for (PullToRefreshBase<?> w : widgets) {
			FrameLayout frame = new FrameLayout(activity);
			frame.addView(w, 480, 800);
			activity.setContentView(frame);
			// Mode BOTH lets the same widget take a pull from its start and from its end.
			w.setMode(PullToRefreshBase.Mode.BOTH);
			listen(w, calls);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			drag(w, 1);
			// The pull-down is completed, and a second of looper time is allowed, before the
			// pull-up has to start a new refresh.
			w.onRefreshComplete();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			drag(w, -1);
		}
		// the sticky list is never ready for a pull from its end
		assertEquals("[down, up, down, up, down, down, up]", calls.toString());
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void listen(PullToRefreshBase w, final List<String> calls) {
		w.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			public void onPullDownToRefresh(PullToRefreshBase v) {
				calls.add("down");
			}

			public void onPullUpToRefresh(PullToRefreshBase v) {
				calls.add("up");
			}
		});
	}

	/** A finger drags the whole height of the widget down (1) or up (-1) and lets go. */
	private static void drag(View w, int direction) {
		// Ten events 20 ms apart: a down at y 400, eight moves each 100 pixels further, and an up
		// at the last move's point, since min caps i at 8. For direction 1, the fourth event is at
		// y 800 and the finger lifts at 1200.
		float x = 240, y = 400, dy = direction * 100;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 9; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 9 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			w.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x, y + dy * Math.min(i, 8), 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
