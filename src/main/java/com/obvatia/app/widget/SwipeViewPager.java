/*
 * Turns off finger paging in a ViewPager while setCurrentItem still switches pages, by gating both
 * touch hooks on one flag that setSwipeEnable changes at any time.
 */
package com.obvatia.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止手势滑动翻页的ViewPager，setCurrentItem仍可切换页面。
 */
public class SwipeViewPager extends ViewPager {

	private boolean swipeEnable = true;

	public SwipeViewPager(Context context) {
		super(context);
	}

	public SwipeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeEnable(boolean swipeEnable) {
		this.swipeEnable = swipeEnable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When the flag is false the super call is skipped, so the pager never intercepts a drag
		// and its children keep the gesture.
		return swipeEnable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false without calling super keeps a disabled pager from starting a drag, even
		// on touches no child consumed.
		return swipeEnable && super.onTouchEvent(ev);
	}
}
