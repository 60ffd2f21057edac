/*
 * Makes a sticky-header list pullable by plugging StickyListHeadersListView into the library's
 * generic base class. The class supplies the scroll axis, builds the inner view, and decides when
 * a pull may begin. On top of that it repeats the labels and the count-based end-of-list logic of
 * the other list wrappers. Only the start edge ever reports readiness, so pulls begin from the
 * top.
 */
package com.obvatia.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.obvatia.app.activity.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.text.SimpleDateFormat;
import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PullToRefreshStickyListView extends
		PullToRefreshBase<StickyListHeadersListView> {

	/**
	 * The end-of-list test below compares the growth in item count against this batch size.
	 */
	private int pageSize = 20;
	private int dataCount = 0;

	public PullToRefreshStickyListView(Context context) {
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

	public PullToRefreshStickyListView(Context context, AttributeSet attrs) {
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
	public Orientation getPullToRefreshScrollDirection() {
		// Lets the base class read pull distance along the vertical axis.
		return Orientation.VERTICAL;
	}

	@Override
	protected StickyListHeadersListView createRefreshableView(Context context,
			AttributeSet attrs) {

		StickyListHeadersListView lv = new StickyListHeadersListView(context,
				attrs);
		// The id comes from the app's own resources and is set on the list before the base class
		// adds it.
		lv.setId(R.id.sticky_header);
		return lv;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		// Always false, so the base class never sees the list's end as ready for a pull.
		return false;
	}

	@Override
	protected boolean isReadyForPullStart() {
		// Ready when the wrapped list has no child views, or when its first attached child's top
		// edge sits exactly at 0 px.
		StickyListHeadersListView lv = getRefreshableView();

		return lv.getWrappedList().getChildCount() == 0
				|| lv.getWrappedList().getChildAt(0).getTop() == 0;
	}

	@Override
	protected void callRefreshListener() {
		if (getOnRefreshListener() != null) {
			getOnRefreshListener().onRefresh(this);
		} else if (getOnRefreshListener2() != null) {
			if (getCurrentMode() == Mode.PULL_FROM_START) {

				// The count comes from the sticky list and is recorded before the callback that
				// may change it.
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
		// This is compared with dataCount from the most recent two-way callback.
		int newCount = getRefreshableView().getCount();

		// Example: at 15 items both timestamps change; at 45 only the footer's does.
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
			// Example: dataCount 40, newCount 47 adds 7, fewer than 20, so the footer shows
			// end-of-list. Growing to 60 restores the load-more prompt.
			getFooterLayout().setPullLabel("已经到底了");
			getFooterLayout().setReleaseLabel("已经到底了");
		} else {
			getFooterLayout().setPullLabel("松开加载更多...");
			getFooterLayout().setReleaseLabel("松开加载更多...");
		}
	}
}
