/*
 * Pager adapter that serves pages from a caller-owned list of BaseFragment and uses each
 * fragment's own title as its tab title.
 */
package com.obvatia.app.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 以BaseFragment列表为页面的适配器，页标题取各Fragment的title（供TabPageIndicator显示）。
 */
public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<? extends BaseFragment> fragments;

	public BaseFragmentPagerAdapter(FragmentManager fragmentManager, List<? extends BaseFragment> fragments) {
		super(fragmentManager);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter asks for a page only when its FragmentManager holds none for that
		// position, so these list instances are used on first display.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return fragments.get(position).getTitle();
	}
}
