/*
 * Adapter-backed horizontal list that lays out its items left to right, clipped to the visible
 * width. offsetX is the scroll position: drags change it directly and flings drive it through the
 * Scroller. Every change ends in a layout pass, where offsetX is clamped to 0..maxX and only
 * visible children are attached. Views that go off screen wait in recycled and are handed back to
 * the adapter as convertView.
 */
package com.obvatia.app.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * 横向列表：子项从左到右排列，可拖动、快速滑动，点击子项回调OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	// 已向左滚动的距离和最大滚动距离
	private int offsetX;
	private int maxX = Integer.MAX_VALUE;
	// 第一个可见子项在适配器中的位置
	private int firstPosition;
	private final Scroller scroller;
	private final GestureDetector detector;
	private final LinkedList<View> recycled = new LinkedList<View>();

	/**
	 * A content change relayouts and keeps the scroll position; invalidation resets the list to
	 * the start.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	private final Runnable relayout = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which increases offsetX and
				// brings later items into view.
				offsetX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because a leftward fling is negative but should move
				// toward higher offsets. The fling is bounded to 0..maxX.
				scroller.fling(offsetX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// Children are attached in adapter order starting at firstPosition, so the
						// child index maps directly to an adapter position.
						int position = firstPosition + i;
						performItemClick(child, position, adapter.getItemId(position));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		reset();
	}

	private void reset() {
		offsetX = 0;
		maxX = Integer.MAX_VALUE;
		scroller.forceFinished(true);
		removeAllViewsInLayout();
		recycled.clear();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 高度未指定时取第一个子项的高度
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null
				&& adapter.getCount() > 0) {
			// When the height is not fixed, the first item is measured through a pooled view to
			// size the list, and the view goes back to the pool afterwards.
			View child = adapter.getView(0, recycled.poll(), this);
			measureItem(child);
			recycled.add(child);
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	private void measureItem(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			child.setLayoutParams(params);
		}
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		// A fixed height or width in the item's params is used exactly. Otherwise the width is
		// unbounded and the height is at most the padded inner height, or unbounded when that is
		// zero or less.
		int heightSpec = params.height > 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(Math.max(height, 0),
						height > 0 ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED);
		int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			offsetX = scroller.getCurrX();
		}
		offsetX = Math.max(0, Math.min(offsetX, maxX));

		// 回收当前子项，重新排列可见部分
		for (int i = 0; i < getChildCount(); i++) {
			recycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int x = getPaddingLeft() - offsetX;
		int total = 0;
		firstPosition = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			View child = adapter.getView(i, recycled.poll(), this);
			measureItem(child);
			int w = child.getMeasuredWidth();
			// An item is visible when any part of it overlaps the padded area. With width 300,
			// offsetX 250 and items 100 wide, item 2 at -50..50 becomes firstPosition and item 5
			// at 250..350 is the last attached.
			if (x + w > getPaddingLeft() && x < getPaddingLeft() + width) {
				if (firstPosition < 0) {
					firstPosition = i;
				}
				addViewInLayout(child, -1, child.getLayoutParams(), true);
				child.layout(x, getPaddingTop(), x + w, getPaddingTop() + child.getMeasuredHeight());
			} else {
				recycled.add(child);
			}
			x += w;
			total += w;
		}
		// Scrolling stops when the last item's right edge reaches the inner right edge; content
		// narrower than the view gives 0.
		maxX = Math.max(0, total - width);
		if (offsetX > maxX) {
			// If the items got narrower, the offset is pulled back and another layout is posted so
			// the children match it.
			offsetX = maxX;
			post(relayout);
		} else if (!scroller.isFinished()) {
			post(relayout);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// Children see every event first, and the detector always sees it as well, so drags and
		// taps also work over clickable items.
		return detector.onTouchEvent(ev) || handled;
	}
}
