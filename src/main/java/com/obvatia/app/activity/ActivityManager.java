/*
 * Keeps one app-wide stack of open activities. Screens are pushed on, and callers can pop, remove
 * or finish the top one, a given one, every instance of a class, or all of them. restart finishes
 * all of them before asking the system to restart the package. The stack is created by the lazily
 * built singleton, so getActivityManager must be called before any other method.
 */
package com.obvatia.app.activity;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 该类主要实现了对于不同时刻Activity状态的管理。
 * 
 * 
 */
public final class ActivityManager {
	private static ActivityManager instance;
	private static Stack<Activity> stack;

	private ActivityManager() {
		stack = new Stack<Activity>();
	}

	public static ActivityManager getActivityManager() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void push(Activity activity) {
		stack.push(activity);
	}

	public Activity pop() {
		return stack.pop();
	}

	public Activity current() {
		// 获得当前栈顶Activity
		return stack.lastElement();
	}

	public void remove(Activity task) {
		if (task != null) {
			stack.remove(task);
		}
	}

	public void finish() {
		// On an empty stack, pop throws EmptyStackException rather than returning null.
		Activity task = stack.pop();
		if (task != null) {
			task.finish();
		}
	}

	public void finish(Activity task) {
		if (task != null) {
			stack.remove(task);
			task.finish();
		}
	}

	public void finish(Class<?> cls) {
		// 遍历副本，避免在遍历时修改栈
		for (Activity task : new ArrayList<Activity>(stack)) {
			if (task.getClass().equals(cls)) {
				finish(task);
			}
		}
	}

	public void finishAll() {
		while (!stack.isEmpty()) {
			Activity task = stack.pop();
			if (task != null) {
				task.finish();
			} else {
				break;
			}
		}
	}

	public void restart(Context context) {
		finishAll();
		android.app.ActivityManager activityMgr = (android.app.ActivityManager) (context
				.getSystemService(Context.ACTIVITY_SERVICE));
		activityMgr.restartPackage(context.getPackageName());
	}

}
