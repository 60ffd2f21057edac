/*
 * Base for fragment pages that adds swipe-to-close to the same stack registration and home-button
 * handling as the plain base page. A SwipeBackActivityHelper created in onCreate does the gesture
 * work. onCreate configures it, onPostCreate completes its setup, findViewById falls back to it,
 * and the SwipeBackActivityBase methods hand off to its layout.
 */
package com.obvatia.app.activity;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.obvatia.app.util.DensityUtil;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.Utils;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityBase;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

/**
 * 含Fragment页面的基类：压入/移出ActivityManager栈，支持从左边缘滑动关闭页面，ActionBar的返回键返回上一页。
 */
public class BaseSherlockFragmentActivity extends SherlockFragmentActivity implements
		SwipeBackActivityBase {

	/**
	 * Null until onCreate creates it, which is why findViewById checks it before use.
	 */
	private SwipeBackActivityHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getActivityManager().push(this);
		//滑动关闭页面
		mHelper = new SwipeBackActivityHelper(this);
		mHelper.onActivityCreate();
		// Only touches that start within 50 dp of the edge, converted to pixels, begin a swipe,
		// and only the left edge is tracked.
		mHelper.getSwipeBackLayout().setEdgeSize(DensityUtil.dip2px(this, 50));
		mHelper.getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after onCreate, once a subclass has set its content view, to finish the helper's
		// setup.
		mHelper.onPostCreate();
	}

	@Override
	public void finish() {
		super.finish();
		// 移除onCreate中压入栈的记录
		ActivityManager.getActivityManager().remove(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) { // 自定义返回键
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public View findViewById(int id) {
		View v = super.findViewById(id);
		// When the normal lookup finds nothing, the id is searched through the helper instead.
		if (v == null && mHelper != null)
			return mHelper.findViewById(id);
		else
			return v;
	}

	@Override
	public SwipeBackLayout getSwipeBackLayout() {
		return mHelper.getSwipeBackLayout();
	}

	@Override
	public void setSwipeBackEnable(boolean enable) {
		getSwipeBackLayout().setEnableGesture(enable);
	}

	@Override
	public void scrollToFinishActivity() {
		// 先把窗口转为半透明，滑走时才能看到下面的页面
		Utils.convertActivityToTranslucent(this);
		getSwipeBackLayout().scrollToFinishActivity();
	}
}
