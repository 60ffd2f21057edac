/*
 * Adds an icon resource id to BaseFragment; it reads 0 until set.
 */
package com.obvatia.app.fragment;

public class BaseIconFragment extends BaseFragment {
	private int resId;

	public int getIconResId() {
		return this.resId;
	}

	public void setIconResId(int resId) {
		this.resId = resId;
	}
}
