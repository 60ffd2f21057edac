/*
 * ExpandableListView that measures to the full height of all its rows, for use inside a
 * ScrollView.
 */
package com.obvatia.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 不滚动的ExpandableListView：放在ScrollView中时显示全部行。
 */
public class CustomExpandableListView extends ExpandableListView {

	public CustomExpandableListView(Context context) {
		super(context);
	}

	public CustomExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不限，按全部子项计算
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// Shifting right by two keeps the size within the bits MeasureSpec leaves after its mode
		// bits. AT_MOST lets the list report the total height of its rows.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
