/*
 * Abstract base for tab list fragments loaded page by page through pull-to-refresh. Both pull
 * directions and the protected refresh set the page index and pass a max id to one private
 * handler. That max id is kept in preferences per user and per subclass, and the handler hides the
 * tab badge when the id is not positive.
 */
package com.obvatia.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obvatia.app.BizXApp;
import com.obvatia.app.widget.Refreshable;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jauker.widget.BadgeView;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public abstract class BaseListFragment<T, V extends View> extends BaseIconFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<V>, Refreshable {

	/**
	 * Action codes passed with each refresh: 1 when restarting from the first page, 2 when loading
	 * the next one.
	 */
	public static final int ACTION_PULL_DOWN_TO_REFRESH = 1;

	public static final int ACTION_PULL_UP_TO_REFRESH = 2;

	/**
	 * getData returns this same instance, not a copy, so callers change it in place.
	 */
	private List<T> data = new ArrayList<T>();

	private List<T> tmp;

	private BadgeView badgeView;

	private int pageIndex = 1;

	/**
	 * The key joins the username and the concrete subclass name, e.g. user "u" in MyListFragment
	 * reads "u-MyListFragment", defaulting to 0.
	 */
	public Long getMaxId() {
		String key = BizXApp.getInstance().getUsername() + "-" + this.getClass().getSimpleName();
		return BizXApp.getInstance().getLongPreference(key, new Long(0));
	}

	public void setMaxId(Long maxId) {
		String key = BizXApp.getInstance().getUsername() + "-" + this.getClass().getSimpleName();
		BizXApp.getInstance().setLongPreference(key, maxId);
	}

	protected abstract List<T> onLoadingData(int pageIndex, Long maxId, int action);

	public List<T> getData() {
		return data;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	/**
	 * Each start calls the subclass's onRefresh, so the list reloads every time the fragment
	 * starts.
	 */
	@Override
	public void onStart() {
		super.onStart();
		this.onRefresh();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<V> refreshView) {
		this.pageIndex = 1;
		// Passing 0 instead of the stored max id makes the handler hide the badge on every
		// pull-down.
		this.onRefreshData(refreshView, pageIndex, new Long(0), ACTION_PULL_DOWN_TO_REFRESH);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<V> refreshView) {
		this.pageIndex += 1;
		this.onRefreshData(refreshView, pageIndex, this.getMaxId(), ACTION_PULL_UP_TO_REFRESH);
	}

	protected void onRefreshData(PullToRefreshBase<V> refreshView) {
		this.pageIndex = 1;
		// Unlike pull-down, this keeps the stored max id, so the badge is hidden only if that id
		// is 0 or below.
		this.onRefreshData(refreshView, pageIndex, this.getMaxId(), ACTION_PULL_DOWN_TO_REFRESH);
	}

	private void onRefreshData(PullToRefreshBase<V> refreshView, int pageIndex, Long maxId, int action) {
		if (maxId <= 0) {
			this.hideBadgeView();
		}
	}

	/**
	 * Notifies the BaseAdapter behind the refreshable view; a HeaderViewListAdapter, used when
	 * headers or footers exist, is unwrapped first. Other view or adapter types are left
	 * untouched.
	 */
	protected void notifyDataSetChanged(PullToRefreshBase<V> refreshView) {
		if (refreshView.getRefreshableView() instanceof ListView) {
			ListView listView = (ListView) refreshView.getRefreshableView();
			if (listView.getAdapter() instanceof BaseAdapter) {
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
			} else if (listView.getAdapter() instanceof HeaderViewListAdapter) {
				HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) listView.getAdapter();
				ListAdapter adapter = headerViewListAdapter.getWrappedAdapter();
				if (adapter instanceof BaseAdapter) {
					((BaseAdapter) adapter).notifyDataSetChanged();
				}
			}
		} else if (refreshView.getRefreshableView() instanceof StickyListHeadersListView) {
			StickyListHeadersListView stickyListHeadersListView = (StickyListHeadersListView) refreshView.getRefreshableView();
			if (stickyListHeadersListView.getAdapter() instanceof BaseAdapter) {
				((BaseAdapter) stickyListHeadersListView.getAdapter()).notifyDataSetChanged();
			} else if (stickyListHeadersListView.getAdapter() instanceof HeaderViewListAdapter) {
				HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) stickyListHeadersListView.getAdapter();
				ListAdapter adapter = headerViewListAdapter.getWrappedAdapter();
				if (adapter instanceof BaseAdapter) {
					((BaseAdapter) adapter).notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Needs an attached activity, since runOnUiThread throws otherwise; the badge is built on the
	 * first call and later calls only update it.
	 */
	protected void showBadgeView(final Context context, final int count) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (badgeView == null) {
					badgeView = new BadgeView(context);
					badgeView.setTargetView(BaseListFragment.this.getTabView());
					badgeView.setBadgeGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
				}
				badgeView.setBadgeCount(count);
				badgeView.setVisibility(View.VISIBLE);
			}
		});
	}

	protected void hideBadgeView() {
		// Checked before posting, so hiding before any badge exists does nothing and needs no
		// attached activity.
		if (badgeView != null) {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					badgeView.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A recreated view starts from page 1 with an empty list, while the stored max id
		// survives.
		this.data.clear();
		this.pageIndex = 1;
	}
}
