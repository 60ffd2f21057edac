/*
 * GridView that measures to the full height of all its rows, so it shows every item inside a
 * ScrollView or list header.
 */
package com.obvatia.app.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 不滚动的GridView：放在ScrollView或列表头部中时显示全部行。
 */
public class GridView extends android.widget.GridView {

	public GridView(Context context) {
		super(context);
	}

	public GridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不限，按全部子项计算
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// The bounded AT_MOST size lets the grid report the height of all its rows instead of one
		// screen.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
