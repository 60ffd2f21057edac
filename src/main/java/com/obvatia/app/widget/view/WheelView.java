/*
 * Draws a vertical picker by hand: it asks the adapter for item views and draws them into its own
 * canvas, with no child views. The current item sits centred and scrollingOffset shifts everything
 * from there. Drags feed doScroll directly, while flings and the snap back to centre run through
 * one Scroller stepped in computeScroll. doScroll keeps currentItem equal to whichever item is
 * nearest the centre, clamps at both ends and notifies change listeners. The scroll listeners get
 * a start call when a drag or animated move begins, and an end call once the offset settles back
 * to zero.
 */
package com.obvatia.app.widget.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：当前项居中显示，上下各显示若干项；拖动或快速滑动后停在最近的一项上，
 * 当前项变化时通知OnWheelChangedListener。
 */
public class WheelView extends View {

	/** 默认可见项数 */
	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	/** 停靠动画时长（毫秒） */
	private static final int SETTLE_DURATION = 300;

	/**
	 * scrollMode decides what computeScroll does with the Scroller. In fling mode its movement is
	 * fed through doScroll. In settle mode its value becomes the offset directly. In idle mode
	 * computeScroll does nothing.
	 */
	private static final int MODE_IDLE = 0;
	private static final int MODE_FLING = 1;
	private static final int MODE_SETTLE = 2;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	/**
	 * Cached item height. Zero means it has not been measured yet, and invalidateWheel resets it
	 * to zero so the next call measures again.
	 */
	private int itemHeight = 0;
	// 内容相对当前项居中位置的偏移（像素），向下为正
	private int scrollingOffset = 0;

	private final Scroller scroller;
	private int scrollMode = MODE_IDLE;
	private int lastScrollY;
	private VelocityTracker velocityTracker;
	private float lastTouchY;
	private float downY;
	private boolean dragging;
	private final int touchSlop;
	private final int minFlingVelocity;

	// 绘制时复用的项视图
	private final List<View> itemViews = new ArrayList<View>();
	private final Paint linePaint = new Paint();
	private final Paint shadowPaint = new Paint();

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	/**
	 * Any data change drops the cached views and height, so items are measured again on the next
	 * layout.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateWheel();
		}

		@Override
		public void onInvalidated() {
			invalidateWheel();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		invalidateWheel();
	}

	private void invalidateWheel() {
		itemViews.clear();
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * 设置当前项（超出范围时取最近的有效项）。animated为true时从原位置滚动到新项，当前项立即更新。
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, count - 1));
		// If the same index is asked for while a scroll is still running, the call falls through
		// to the non-animated branch, which stops the scroll and recentres.
		if (index == currentItem && scrollingOffset == 0) {
			return;
		}
		int old = currentItem;
		if (animated) {
			// 新项先停在原项的位置，再动画滚回中间
			scrollingOffset += (index - old) * getItemHeight();
			notifyScrollingListenersAboutStart();
			startSettle();
		} else {
			scroller.forceFinished(true);
			scrollMode = MODE_IDLE;
			scrollingOffset = 0;
		}
		currentItem = index;
		if (old != index) {
			notifyChangingListeners(old, index);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	public void removeClickingListener(OnWheelClickedListener listener) {
		clickingListeners.remove(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		// Iterating over a copy lets a listener add or remove listeners from inside onChanged.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	protected void notifyScrollingListenersAboutStart() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	protected void notifyScrollingListenersAboutEnd() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	protected void notifyClickListenersAboutClick(int item) {
		for (OnWheelClickedListener listener : clickingListeners) {
			listener.onItemClicked(this, item);
		}
	}

	/** 取第index项的视图；项视图不在任何父视图中，这里补上布局参数（TextView重设文字时需要） */
	private View obtainItem(int index, View convertView) {
		// The parent argument is null because the items are never attached to a view group.
		View view = viewAdapter.getItem(index, convertView, null);
		if (view != null && view.getLayoutParams() == null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return view;
	}

	/** 项高：取第一项视图测得的高度，没有时为40dp */
	private int getItemHeight() {
		if (itemHeight > 0) {
			return itemHeight;
		}
		// Only item 0 is measured, so every row is assumed to be as tall as the first. The 40dp
		// fallback covers an empty adapter and a zero-height view.
		View view = getItemsCount() > 0 ? obtainItem(0, null) : null;
		if (view != null) {
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = view.getMeasuredHeight();
		}
		if (itemHeight <= 0) {
			itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int count = getItemsCount();
		// 宽度不固定时取首末两项中较宽者
		for (int index : new int[] { 0, count - 1 }) {
			// With no items, both 0 and -1 fall outside the range, so only the padding and the
			// suggested minimum count toward the width.
			View view = index >= 0 && index < count ? obtainItem(index, null) : null;
			if (view != null) {
				view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				width = Math.max(width, view.getMeasuredWidth());
			}
		}
		width = Math.max(width + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
		// The view asks for room for exactly five rows. resolveSize may still shrink or grow it,
		// and onDraw centres on whatever height it gets.
		int height = getItemHeight() * DEFAULT_VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 上下两端渐隐
		shadowPaint.setShader(new LinearGradient(0, 0, 0, h, new int[] { 0xEEFFFFFF, 0x00FFFFFF,
				0x00FFFFFF, 0xEEFFFFFF }, new float[] { 0f, 0.4f, 0.6f, 1f }, Shader.TileMode.CLAMP));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		int h = getItemHeight();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		float centerTop = getHeight() / 2f - h / 2f;
		if (count > 0 && width > 0) {
			// 可见范围内的项：第i项的顶部在 centerTop + (i - currentItem) * h + scrollingOffset
			int first = currentItem + (int) Math.floor((-centerTop - scrollingOffset) / h) - 1;
			int last = currentItem + (int) Math.ceil((getHeight() - centerTop - scrollingOffset) / h) + 1;
			int slot = 0;
			for (int i = Math.max(0, first); i <= Math.min(count - 1, last); i++) {
				// Views are recycled by slot and not by item index, so each frame's row n reuses
				// the view that drew row n in the last frame.
				View convert = slot < itemViews.size() ? itemViews.get(slot) : null;
				View view = obtainItem(i, convert);
				if (view == null) {
					continue;
				}
				if (slot < itemViews.size()) {
					itemViews.set(slot, view);
				} else {
					itemViews.add(view);
				}
				slot++;
				// Each row is measured and laid out at the full inner width and exactly h high
				// before drawing, which also overrides the adapter's own sizing.
				view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
				view.layout(0, 0, width, h);
				canvas.save();
				canvas.translate(getPaddingLeft(), centerTop + (i - currentItem) * h + scrollingOffset);
				view.draw(canvas);
				canvas.restore();
			}
		}
		// 选中区域的上下分隔线
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, linePaint);
		// The gradient rectangle is drawn after the items, so it fades them toward the top and
		// bottom.
		canvas.drawRect(0, 0, getWidth(), getHeight(), shadowPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			scrollMode = MODE_IDLE;
			downY = lastTouchY = event.getY();
			dragging = false;
			if (getParent() != null) {
				// Stops a scrolling parent from taking the gesture over once the finger moves
				// vertically.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
				dragging = true;
				notifyScrollingListenersAboutStart();
			}
			if (dragging) {
				// The delta is measured from the last event and not from downY, so the first drag
				// step still includes the slop distance travelled so far.
				doScroll((int) (event.getY() - lastTouchY));
				lastTouchY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (dragging && Math.abs(velocity) > minFlingVelocity) {
				lastScrollY = 0;
				// The fling starts at 0 and computeScroll feeds only the change since lastScrollY
				// into doScroll. The wide bounds leave stopping to the fling slowing down or to
				// doScroll reporting an edge.
				scroller.fling(0, 0, 0, (int) velocity, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
				scrollMode = MODE_FLING;
				invalidate();
			} else if (dragging) {
				startSettle();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// 点击：点中的项滚动到中间
				int items = (int) Math.floor((event.getY() - (getHeight() / 2f - getItemHeight() / 2f))
						/ getItemHeight());
				int item = currentItem + items;
				if (item >= 0 && item < getItemsCount()) {
					notifyClickListenersAboutClick(item);
					// Tapping the centred row notifies click listeners but does not scroll.
					if (items != 0) {
						setCurrentItem(item, true);
					}
				}
			}
			dragging = false;
			break;
		}
		return true;
	}

	/**
	 * 滚动delta像素：当前项始终是离中间最近的一项，两端不能再滚出。
	 * 返回是否碰到了两端。
	 */
	private boolean doScroll(int delta) {
		int h = getItemHeight();
		int count = getItemsCount();
		scrollingOffset += delta;
		// Rounding keeps the nearest item current. Example: h 40, current 5, offset 0, delta +50.
		// The offset becomes 50 and shift is round(1.25) = 1, so the current item becomes 4 with a
		// remaining offset of 10.
		int shift = Math.round((float) scrollingOffset / h);
		int pos = currentItem - shift;
		int offset = scrollingOffset - shift * h;
		boolean edge = false;
		// At item 0, only a positive offset would pull content below the first item, so that case
		// is clamped and reported as an edge. A negative offset toward item 1 is allowed.
		if (pos <= 0 && (pos < 0 || offset > 0)) {
			pos = 0;
			offset = 0;
			edge = true;
		} else if (pos >= count - 1 && (pos > count - 1 || offset < 0)) {
			pos = count - 1;
			offset = 0;
			edge = true;
		}
		scrollingOffset = offset;
		if (pos != currentItem) {
			int old = currentItem;
			currentItem = pos;
			notifyChangingListeners(old, pos);
		}
		invalidate();
		return edge;
	}

	/** 从当前偏移动画回到当前项居中 */
	private void startSettle() {
		// There is nothing to animate, so the scroll ends here. This is still the single place,
		// besides computeScroll, that reports the end of a scroll.
		if (scrollingOffset == 0) {
			scrollMode = MODE_IDLE;
			notifyScrollingListenersAboutEnd();
			return;
		}
		scroller.startScroll(0, scrollingOffset, 0, -scrollingOffset, SETTLE_DURATION);
		scrollMode = MODE_SETTLE;
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scrollMode == MODE_IDLE) {
			return;
		}
		boolean running = scroller.computeScrollOffset();
		if (scrollMode == MODE_FLING) {
			int y = scroller.getCurrY();
			boolean edge = doScroll(y - lastScrollY);
			lastScrollY = y;
			// An edge hit ends the fling at once, because doScroll has already zeroed the offset.
			// startSettle then finishes immediately and reports the end.
			if (!running || edge) {
				scroller.forceFinished(true);
				startSettle();
			}
		} else {
			// Once the Scroller stops, the offset is forced to exactly 0 so that no rounding
			// remainder stays on screen.
			scrollingOffset = running ? scroller.getCurrY() : 0;
			if (!running || scrollingOffset == 0) {
				scrollingOffset = 0;
				scrollMode = MODE_IDLE;
				notifyScrollingListenersAboutEnd();
			}
		}
		invalidate();
	}
}
