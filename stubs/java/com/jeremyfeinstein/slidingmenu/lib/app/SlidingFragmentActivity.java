// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu), which no registry serves: an
// ActionBarSherlock fragment activity whose content view sits in a SlidingMenu over the behind
// (menu) view. The action bar stays in place.
package com.jeremyfeinstein.slidingmenu.lib.app;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {
	private SlidingMenu slidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
		}
		return slidingMenu;
	}

	/** 动作栏不随内容滑动 */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
	}

	@Override
	public void setContentView(int layoutResID) {
		attach();
		slidingMenu.setContent(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}

	/**
	 * Calling this is optional here, while the real activity throws after onCreate if no behind
	 * view was set.
	 */
	public void setBehindContentView(int layoutResID) {
		attach();
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}

	private void attach() {
		if (getSlidingMenu().getParent() == null) {
			super.setContentView(slidingMenu);
		}
	}
}
