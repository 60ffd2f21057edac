// Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that cannot be had here: a
// plain area (no tiles) holding the markers and the info window of its BaiduMap; a tap on it
// calls the map's OnMapClickListener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
		setBackgroundColor(0xFFE8E4D8);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE8E4D8);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** 不画比例尺和缩放按钮 */
	public void showScaleControl(boolean show) {
	}

	public void showZoomControls(boolean show) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		map.layoutOverlays();
	}

	/**
	 * Every ACTION_UP counts as a tap, even one that ends a drag; the real MapView pans and zooms
	 * on such gestures.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			map.tap(event.getX(), event.getY());
		}
		return true;
	}
}
