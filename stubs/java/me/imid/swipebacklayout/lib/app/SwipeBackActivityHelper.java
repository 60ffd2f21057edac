// Stand-in for SwipeBackLayout (me.imid.swipebacklayout), which no registry serves: puts an
// activity's content views inside a SwipeBackLayout once the activity is created.
package me.imid.swipebacklayout.lib.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackActivityHelper {
	private final Activity activity;
	private SwipeBackLayout swipeBackLayout;

	public SwipeBackActivityHelper(Activity activity) {
		this.activity = activity;
	}

	public void onActivityCreate() {
		swipeBackLayout = new SwipeBackLayout(activity);
	}

	/**
	 * Call this only after onActivityCreate, or swipeBackLayout is still null; this stub moves
	 * only the children of android.R.id.content.
	 */
	public void onPostCreate() {
		ViewGroup content = (ViewGroup) activity.getWindow().findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			swipeBackLayout.addView(child);
		}
		content.addView(swipeBackLayout);
	}

	public View findViewById(int id) {
		return swipeBackLayout == null ? null : swipeBackLayout.findViewById(id);
	}

	public SwipeBackLayout getSwipeBackLayout() {
		return swipeBackLayout;
	}
}
