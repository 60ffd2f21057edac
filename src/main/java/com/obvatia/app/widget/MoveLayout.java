/*
 * Makes a row swipe to delete. The row layout is inflated into this view, and a touch listener on
 * the inner move_layout measures how far a drag has moved since the finger went down. A leftward
 * drag past a third of the delete button's width slides the touched view left by the button's
 * width, which uncovers the button. A rightward drag of the same size slides the view back. The
 * static showDeleteView is shared by every instance, so opening one row first closes whichever row
 * was open.
 */
package com.obvatia.app.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvatia.app.activity.R;

public class MoveLayout extends RelativeLayout {

	private RelativeLayout rl_layout;
	private TextView delete;
	/**
	 * X of the last ACTION_DOWN in the touched view's coordinates; MOVE and UP both measure their
	 * displacement from it.
	 */
	private int downX;
	private static View showDeleteView;

	public MoveLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public MoveLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MoveLayout(Context context) {
		this(context, null);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.bqzs_group_item, this,
				true);
		delete = (TextView) findViewById(R.id.item_delete);
		rl_layout = (RelativeLayout) findViewById(R.id.move_layout);
		rl_layout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return handlerTouch(v, event);
			}
		});
	}

	// Swiping left by more than a third of the delete button's width reveals
	// it, swiping right by the same amount hides it again.
	protected boolean handlerTouch(View v, MotionEvent event) {
		// Example: a 90 px button gives a 30 px threshold. A drag from x 200 to x 160 gives -40,
		// which opens the row. A move of 25 px is only consumed and changes nothing.
		int w = delete.getWidth();
		int x;
		boolean result = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			x = (int) (event.getX() - downX);
			if (x > w / 3) {
				result = true;
				closeDel(v);
			} else if (x < -w / 3) {
				result = true;
				openDel(v);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			x = (int) (event.getX() - downX);
			if (x > 20) {
				result = true;
				if (x > w / 3) {
					closeDel(v);
				}
			}
			if (x < -20) {
				result = true;
				if (x < -w / 3) {
					openDel(v);
				}
			}
			break;
		case MotionEvent.ACTION_DOWN:
			downX = (int) (event.getX());
			break;
		}

		return result;
	}

	public void closeDel(final View v) {
		// 只关闭正在显示删除按钮的行，滑动中的每个事件不再重复动画
		if (showDeleteView != v) {
			return;
		}
		showDeleteView = null;
		ObjectAnimator
				.ofFloat(v, "translationX",
						new float[] { -delete.getWidth(), 0.0F }).setDuration(
						100).start();
	}

	public void openDel(View v) {
		// Every ACTION_MOVE past the threshold calls this, so the early return starts the slide
		// animation only once per swipe.
		if (showDeleteView == v) {
			return;
		}
		// Any row of any instance that is already open is slid back first, so at most one delete
		// button shows.
		if (showDeleteView != null) {
			closeDel(showDeleteView);
		}
		ObjectAnimator.ofFloat(v, "translationX",
				new float[] { 0.0F, -delete.getWidth() }).setDuration(100).start();
		showDeleteView = v;
	}

}
