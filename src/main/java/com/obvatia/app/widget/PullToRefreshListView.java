/*
 * Applies the same label setup and end-of-list detection as the expandable variant, here to the
 * library's plain ListView wrapper. The count snapshot is taken in callRefreshListener and is
 * compared in onRefreshComplete. Data must therefore be loaded between the two calls, or the
 * comparison sees an unchanged count.
 */
package com.obvatia.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PullToRefreshListView extends
		com.handmark.pulltorefresh.library.PullToRefreshListView {

	/**
	 * Batch size against which the growth from one refresh is measured.
	 */
	private int pageSize = 20;
	private int dataCount = 0;

	public PullToRefreshListView(Context context) {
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

	public PullToRefreshListView(Context context, AttributeSet attrs) {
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
		// With a plain OnRefreshListener set, the footer logic compares against a dataCount that
		// stays 0.
		if (getOnRefreshListener() != null) {
			getOnRefreshListener().onRefresh(this);
		} else if (getOnRefreshListener2() != null) {
			if (getCurrentMode() == Mode.PULL_FROM_START) {

				dataCount = getRefreshableView().getCount();
				getOnRefreshListener2().onPullDownToRefresh(this);
			} else if (getCurrentMode() == Mode.PULL_FROM_END) {

				// The snapshot is taken before the listener runs, because the listener may add
				// items synchronously.
				dataCount = getRefreshableView().getCount();
				getOnRefreshListener2().onPullUpToRefresh(this);
			}
		}
	}

	@Override
	public void onRefreshComplete() {
		super.onRefreshComplete();

		// The date is formatted in the default locale and time zone, down to minutes.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		int newCount = getRefreshableView().getCount();

		// Example: at 25 items only the footer's timestamp is updated.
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
			// A pull-down refresh that reloads the same 20 items also leaves this end-of-list
			// text, because newCount equals dataCount.
			getFooterLayout().setPullLabel("已经到底了");
			getFooterLayout().setReleaseLabel("已经到底了");
		} else {
			getFooterLayout().setPullLabel("松开加载更多...");
			getFooterLayout().setReleaseLabel("松开加载更多...");
		}
	}
}
