/*
 * Base for plain pages: it registers each instance with the shared ActivityManager stack on
 * creation, unregisters it in finish, and maps the ActionBar home button to the back action.
 */
package com.obvatia.app.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * 普通页面的基类：创建时压入ActivityManager栈，结束时移出；ActionBar的返回键返回上一页。
 */
public class BaseSherlockActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getActivityManager().push(this);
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
			// Returning true marks the home item as consumed, so the superclass does not handle it
			// as well.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
