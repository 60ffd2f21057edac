/*
 * Pager adapter that also serves each page's icon, taken from the BaseIconFragment at that index.
 */
package com.obvatia.app.fragment;

import android.support.v4.app.FragmentManager;

import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

public class BaseIconFragmentPagerAdapter extends BaseFragmentPagerAdapter implements IconPagerAdapter {

	public BaseIconFragmentPagerAdapter(FragmentManager fragmentManager, List<BaseIconFragment> fragments) {
		super(fragmentManager, fragments);
	}

	@Override
	public int getIconResId(int index) {
		// Throws ClassCastException if getItem returns anything other than a BaseIconFragment.
		return ((BaseIconFragment)this.getItem(index)).getIconResId();
	}
}
