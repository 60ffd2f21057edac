/*
 * Support-library fragment base that keeps the FragmentActivity it is attached to, plus a tab view
 * and title for whatever tab bar or pager shows it. The context getters and runOnUiThread all
 * delegate to that stored activity, so they work only after onAttach has run.
 */
package com.obvatia.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public class BaseFragment extends Fragment {

	private FragmentActivity fragmentActivity;


	private View tabView;

	private String title;

	public View getTabView() {
		return tabView;
	}

	public void setTabView(View tabView) {
		this.tabView = tabView;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public FragmentActivity getSupportActivity() {
		return fragmentActivity;
	}

	public Context getApplicationContext() {
		return this.getSupportActivity().getApplicationContext();
	}

	public Context getBaseContext() {
		return this.getSupportActivity().getBaseContext();
	}

	@Override
	public void onAttach(Activity activity) {
		// A host that is a plain Activity is not stored, so the field stays null and the
		// delegating methods fail.
		if (activity instanceof FragmentActivity) {
			this.fragmentActivity = (FragmentActivity) activity;
		}
		super.onAttach(activity);
	}

	public void runOnUiThread(Runnable runable) {
		if (this.fragmentActivity == null) {
			throw new IllegalStateException("Fragment did not attach to a activity!");
		}
		this.fragmentActivity.runOnUiThread(runable);
	}
}
