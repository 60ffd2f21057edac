// Stand-in for SwipeBackLayout (me.imid.swipebacklayout), which no registry serves: a layout
// around an activity's content; a drag that starts within the edge size of a tracked edge moves
// the content with the finger, and letting go past a third of the width (or
// scrollToFinishActivity) slides it away and finishes the activity.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
	public static final int EDGE_LEFT = 1;

	private final Activity activity;
	private final int touchSlop;
	private int edgeSize;
	private int trackingEdges = EDGE_LEFT;
	private boolean enable = true;
	private boolean tracking;
	private float downX;

	public SwipeBackLayout(Activity activity) {
		super(activity);
		this.activity = activity;
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		edgeSize = (int) (20 * activity.getResources().getDisplayMetrics().density);
	}

	public void setEdgeSize(int size) {
		edgeSize = size;
	}

	/**
	 * Only the EDGE_LEFT bit is ever checked, so right or bottom flags, which the library tracks,
	 * do nothing in this stub.
	 */
	public void setEdgeTrackingEnabled(int edgeFlags) {
		trackingEdges = edgeFlags;
	}

	public void setEnableGesture(boolean enable) {
		this.enable = enable;
	}

	public void scrollToFinishActivity() {
		View content = getChildAt(0);
		content.animate().translationX(getWidth()).setDuration(250).withEndAction(new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			tracking = enable && (trackingEdges & EDGE_LEFT) != 0 && downX <= edgeSize;
		}
		return tracking && ev.getAction() == MotionEvent.ACTION_MOVE && ev.getX() - downX > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!tracking || getChildCount() == 0) {
			return super.onTouchEvent(ev);
		}
		View content = getChildAt(0);
		float dx = Math.max(0, ev.getX() - downX);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			content.setTranslationX(dx);
			break;
		case MotionEvent.ACTION_UP:
			tracking = false;
			if (dx > getWidth() / 3) {
				scrollToFinishActivity();
			} else {
				content.animate().translationX(0).setDuration(150);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			content.setTranslationX(0);
			break;
		}
		return true;
	}
}
