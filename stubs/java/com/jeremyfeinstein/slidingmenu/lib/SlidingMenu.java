// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu), which no registry serves: the
// content ("above") over a menu ("behind"); toggle() slides the content aside to show the menu,
// leaving behindOffset pixels of it in view (dimmed by the fade degree), and back.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout behind;
	private final FrameLayout above;
	private int mode = LEFT;
	private int behindOffset;
	private boolean fadeEnabled;
	private float fadeDegree;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.GONE);
		above = new FrameLayout(context);
		addView(behind);
		addView(above);
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view);
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view);
	}

	/** LEFT_RIGHT时菜单从左边打开 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/** 只用toggle()打开和关闭，不跟手滑动 */
	public void setTouchModeAbove(int touchMode) {
	}

	public void setTouchModeBehind(int touchMode) {
	}

	public void setBehindOffset(int offset) {
		behindOffset = offset;
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	/**
	 * The switch is instant, and the fade here makes the content translucent; the real SlidingMenu
	 * animates the slide and darkens the menu behind by the fade degree.
	 */
	public void toggle() {
		if (behind.getVisibility() == View.VISIBLE) {
			behind.setVisibility(View.GONE);
			above.setTranslationX(0);
			above.setAlpha(1f);
		} else {
			int shift = getWidth() - behindOffset;
			behind.setPadding(mode == RIGHT ? behindOffset : 0, 0, mode == RIGHT ? 0 : behindOffset, 0);
			behind.setVisibility(View.VISIBLE);
			above.setTranslationX(mode == RIGHT ? -shift : shift);
			above.setAlpha(fadeEnabled ? 1f - fadeDegree : 1f);
		}
	}
}
