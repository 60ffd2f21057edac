/*
 * Pull-to-refresh wrapper around SwipeMenuListView with Chinese header and footer labels. With the
 * two-callback listener, callRefreshListener records the row count before loading.
 * onRefreshComplete compares that count with the new one to decide whether the footer says the end
 * was reached.
 */
package com.obvatia.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 可侧滑菜单的下拉刷新列表：包装SwipeMenuListView，标签与翻页判断同PullToRefreshListView（每页20条）。
 */
public class SwipeMenuPullToRefreshListView extends
		PullToRefreshAdapterViewBase<SwipeMenuListView> {

	private int pageSize = 20;
	/**
	 * Row count, including the list's header row, taken just before a two-callback refresh starts;
	 * it stays 0 when the single listener is used.
	 */
	private int dataCount = 0;

	public SwipeMenuPullToRefreshListView(Context context) {
		super(context);
		initLabels();
	}

	public SwipeMenuPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLabels();
	}

	private void initLabels() {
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
		return Orientation.VERTICAL;
	}

	@Override
	protected SwipeMenuListView createRefreshableView(Context context,
			AttributeSet attrs) {
		SwipeMenuListView lv = new SwipeMenuListView(context, attrs);
		lv.setId(android.R.id.list);
		// 同PullToRefreshListView：列表前有一行(头部)，点击位置比数据下标多1
		lv.addHeaderView(new FrameLayout(context), null, false);
		return lv;
	}

	@Override
	protected void callRefreshListener() {
		// The single listener takes priority and receives both pull directions; dataCount is not
		// updated on that path.
		if (getOnRefreshListener() != null) {
			getOnRefreshListener().onRefresh(this);
		} else if (getOnRefreshListener2() != null) {
			// 加载前记下条数，onRefreshComplete据此判断是否已到底
			dataCount = getRefreshableView().getCount();
			if (getCurrentMode() == Mode.PULL_FROM_START) {
				getOnRefreshListener2().onPullDownToRefresh(this);
			} else if (getCurrentMode() == Mode.PULL_FROM_END) {
				getOnRefreshListener2().onPullUpToRefresh(this);
			}
		}
	}

	@Override
	public void onRefreshComplete() {
		super.onRefreshComplete();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		int newCount = getRefreshableView().getCount();

		// getCount includes the header row, so with pageSize 20 a list of 20 data rows reports 21
		// and the header time is left unchanged.
		if (newCount <= pageSize) {
			getHeaderLayout().setLastUpdatedLabel(
					"最后更新：" + sdf.format(new Date()));
		}
		getFooterLayout().setLastUpdatedLabel(
				"最后更新：" + sdf.format(new Date()));

		// 没有新数据，或不足一页：已经到底
		if ((newCount > 0 && newCount == dataCount)
				|| (newCount - dataCount > 0 && newCount - dataCount < pageSize)) {
			// Reached when nothing was added, such as 21 rows before and after, or when less than
			// a page was added, such as 21 growing to 31.
			getFooterLayout().setPullLabel("已经到底了");
			getFooterLayout().setReleaseLabel("已经到底了");
		} else {
			// A full page added, an empty list, or a count that fell after a pull-down reload
			// keeps the load-more labels.
			getFooterLayout().setPullLabel("松开加载更多...");
			getFooterLayout().setReleaseLabel("松开加载更多...");
		}
	}
}
