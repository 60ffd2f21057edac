/*
 * Wraps the library's expandable list with Chinese pull, release, loading and last-updated labels
 * on the header and footer. Before each OnRefreshListener2 callback it records the list's item
 * count. When the caller has loaded data and calls onRefreshComplete, it stamps the time and
 * compares the new count with the recorded one. That comparison decides whether the footer shows
 * the end-of-list text or the load-more prompt again.
 */
package com.obvatia.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PullToRefreshExpandableListView extends
		com.handmark.pulltorefresh.library.PullToRefreshExpandableListView {

	private int pageSize = 20;
	/**
	 * Item count taken just before the last two-way refresh callback. It stays unchanged when only
	 * the single OnRefreshListener is set.
	 */
	private int dataCount = 0;

	public PullToRefreshExpandableListView(Context context) {
		super(context);
		getHeaderLayout().setPullLabel("下拉刷新...");
		getHeaderLayout().setReleaseLabel("松开刷新...");
		getHeaderLayout().setRefreshingLabel("加载中...");
		getHeaderLayout().setLastUpdatedLabel("最后更新：");

		getFooterLayout().setPullLabel("松开加载更多...");
		getFooterLayout().setReleaseLabel("松开加载更多...");
		getFooterLayout().setRefreshingLabel("加载中...");
		getFooterLayout().setLastUpdatedLabel("最后更新：");
	}

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHeaderLayout().setPullLabel("下拉刷新...");
		getHeaderLayout().setReleaseLabel("松开刷新...");
		getHeaderLayout().setRefreshingLabel("加载中...");
		getHeaderLayout().setLastUpdatedLabel("最后更新：");

		getFooterLayout().setPullLabel("松开加载更多...");
		getFooterLayout().setReleaseLabel("松开加载更多...");
		getFooterLayout().setRefreshingLabel("加载中...");
		getFooterLayout().setLastUpdatedLabel("最后更新：");
	}

	@Override
	protected void callRefreshListener() {
		// The single listener takes precedence, and this path never updates dataCount.
		if (getOnRefreshListener() != null) {
			getOnRefreshListener().onRefresh(this);
		} else if (getOnRefreshListener2() != null) {
			if (getCurrentMode() == Mode.PULL_FROM_START) {

				dataCount = getRefreshableView().getCount();
				getOnRefreshListener2().onPullDownToRefresh(this);
			} else if (getCurrentMode() == Mode.PULL_FROM_END) {

				dataCount = getRefreshableView().getCount();
				getOnRefreshListener2().onPullUpToRefresh(this);
			}
		}
	}

	@Override
	public void onRefreshComplete() {
		super.onRefreshComplete();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		int newCount = getRefreshableView().getCount();

		// The header's time is only refreshed while the list holds at most one page of 20 items;
		// above that only the footer's time changes.
		if (newCount <= pageSize) {

			getHeaderLayout().setLastUpdatedLabel(
					"最后更新：" + sdf.format(new Date()));
			getFooterLayout().setLastUpdatedLabel(
					"最后更新：" + sdf.format(new Date()));
		} else {

			getFooterLayout().setLastUpdatedLabel(
					"最后更新：" + sdf.format(new Date()));
		}

		// No new items, or less than a full page: the end has been reached
		if ((newCount > 0 && newCount == dataCount)
				|| (newCount - dataCount > 0 && newCount - dataCount < pageSize)) {
			// Examples with dataCount 20: a newCount of 20 adds nothing and hits the end, 32 adds
			// a partial 12 and hits the end, and 40 adds exactly 20 and resets the prompt. A
			// newCount of 0 or a shrunken list also resets it.
			getFooterLayout().setPullLabel("已经到底了");
			getFooterLayout().setReleaseLabel("已经到底了");
		} else {
			getFooterLayout().setPullLabel("松开加载更多...");
			getFooterLayout().setReleaseLabel("松开加载更多...");
		}
	}
}
