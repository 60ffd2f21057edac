// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), which no registry serves: a
// ListView that puts each adapter row in a SwipeRow holding the row and, right of it, the buttons
// the SwipeMenuCreator made. Dragging a row left scrolls the buttons into view; let go past half
// their width, the menu stays open. A button's click calls the OnMenuItemClickListener with the
// adapter position, the menu and the button's index; the menu closes unless it returns true.
package com.baoyz.swipemenulistview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private Interpolator openInterpolator;
	private Interpolator closeInterpolator;
	private SwipeRow touchRow;
	private SwipeRow openRow;
	private float downX;
	private float downY;
	private int downScroll;
	private boolean swiping;

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public SwipeMenuListView(Context context) {
		super(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		onMenuItemClickListener = listener;
	}

	public void setOpenInterpolator(Interpolator interpolator) {
		openInterpolator = interpolator;
	}

	public void setCloseInterpolator(Interpolator interpolator) {
		closeInterpolator = interpolator;
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new ListAdapter() {
			public View getView(int position, View convertView, ViewGroup parent) {
				SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : new SwipeRow(getContext());
				row.setContent(adapter.getView(position, row.content, parent));
				row.position = position;
				row.scrollTo(0, 0);
				if (row == openRow) {
					openRow = null;
				}
				return row;
			}

			public boolean areAllItemsEnabled() {
				return adapter.areAllItemsEnabled();
			}

			public boolean isEnabled(int position) {
				return adapter.isEnabled(position);
			}

			public void registerDataSetObserver(DataSetObserver observer) {
				adapter.registerDataSetObserver(observer);
			}

			public void unregisterDataSetObserver(DataSetObserver observer) {
				adapter.unregisterDataSetObserver(observer);
			}

			public int getCount() {
				return adapter.getCount();
			}

			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			public boolean hasStableIds() {
				return adapter.hasStableIds();
			}

			public int getItemViewType(int position) {
				return adapter.getItemViewType(position);
			}

			public int getViewTypeCount() {
				return adapter.getViewTypeCount();
			}

			public boolean isEmpty() {
				return adapter.isEmpty();
			}
		});
	}

	private void scrollRow(SwipeRow row, boolean open) {
		ObjectAnimator animator = ObjectAnimator.ofInt(row, "scrollX", open ? row.menuView.getWidth() : 0);
		animator.setInterpolator(open ? openInterpolator : closeInterpolator);
		animator.setDuration(200).start();
		openRow = open ? row : null;
	}

	/** 处理左右拖动；正在拖动一行时返回true */
	private boolean swipe(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
			touchRow = child instanceof SwipeRow ? (SwipeRow) child : null;
			if (openRow != null && openRow != touchRow) {
				scrollRow(openRow, false);
			}
			downScroll = touchRow == null ? 0 : touchRow.getScrollX();
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (touchRow != null && !swiping && Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
					&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				touchRow.scrollTo((int) Math.max(0, Math.min(touchRow.menuView.getWidth(), downScroll - dx)), 0);
			}
			return swiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (swiping) {
				swiping = false;
				scrollRow(touchRow, touchRow.getScrollX() > touchRow.menuView.getWidth() / 2);
				return true;
			}
			return false;
		}
		return swiping;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return swipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return swipe(ev) || super.onTouchEvent(ev);
	}

	/** 一行：左边是适配器的view，右边是隐藏的菜单按钮 */
	private class SwipeRow extends ViewGroup {
		final SwipeMenu menu = new SwipeMenu();
		final LinearLayout menuView;
		View content;
		int position;

		SwipeRow(Context context) {
			super(context);
			// The creator runs once for each new row and is not told the row's view type; the real
			// library sets the menu's view type, so rows of different types can get different
			// menus.
			if (menuCreator != null) {
				menuCreator.create(menu);
			}
			menuView = new LinearLayout(context);
			for (int i = 0; i < menu.items.size(); i++) {
				SwipeMenuItem item = menu.items.get(i);
				ImageView button = new ImageView(context);
				button.setBackgroundDrawable(item.background);
				if (item.icon != 0) {
					button.setImageResource(item.icon);
				}
				button.setScaleType(ImageView.ScaleType.CENTER);
				final int index = i;
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onMenuItemClickListener == null || !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
							scrollRow(SwipeRow.this, false);
						}
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
			}
			addView(menuView);
		}

		void setContent(View view) {
			if (view != content) {
				if (content != null) {
					removeView(content);
				}
				content = view;
				addView(view, 0);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			LayoutParams lp = content.getLayoutParams();
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), lp != null && lp.height >= 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = content.getMeasuredHeight();
			menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			content.layout(0, 0, r - l, b - t);
			menuView.layout(r - l, 0, r - l + menuView.getMeasuredWidth(), b - t);
		}
	}
}
