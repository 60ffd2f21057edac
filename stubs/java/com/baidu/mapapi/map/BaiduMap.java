// Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that cannot be had here:
// keeps the markers (ImageView children of the MapView, each tagged with its Marker) and the one
// info window, places them around the map's centre at its zoom level, and calls the listeners.
package com.baidu.mapapi.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final MapView mapView;
	private final List<Marker> markers = new ArrayList<Marker>();
	private InfoWindow infoWindow;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	private LatLng center = new LatLng(39.915, 116.404);
	private float zoom = 12f;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	/** 不画定位图层 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
	}

	/**
	 * The map jumps to the new centre and zoom at once, while the real map animates the move.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			center = update.target;
		}
		if (update.zoom != null) {
			zoom = update.zoom;
		}
		mapView.requestLayout();
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public Marker addOverlay(OverlayOptions options) {
		// Only markers are supported here: any other OverlayOptions fails this cast, while the
		// real map also draws polylines, polygons, circles and text.
		MarkerOptions markerOptions = (MarkerOptions) options;
		ImageView view = new ImageView(mapView.getContext());
		view.setImageResource(markerOptions.icon.resId);
		final Marker marker = new Marker(markerOptions.position, view);
		view.setTag(marker);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (markerClickListener != null) {
					markerClickListener.onMarkerClick(marker);
				}
			}
		});
		markers.add(marker);
		mapView.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return marker;
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		if (window.view.getParent() != null) {
			((ViewGroup) window.view.getParent()).removeView(window.view);
		}
		mapView.addView(window.view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			mapView.removeView(infoWindow.view);
			infoWindow = null;
		}
	}

	/** 清除所有覆盖物和信息窗 */
	public void clear() {
		for (Marker marker : markers) {
			mapView.removeView(marker.view);
		}
		markers.clear();
		hideInfoWindow();
	}

	/** 每度的像素数: 256像素的世界图在zoom级放大2^zoom倍 */
	private double pixelsPerDegree() {
		// Latitude uses the same linear scale as longitude here, while the real map projects
		// latitude with Mercator, so marker heights away from the centre differ from the real map.
		return 256 * Math.pow(2, zoom) / 360;
	}

	/** 把view的底边中点放在position处，再上下偏移yOffset */
	private void place(View view, LatLng position, int yOffset) {
		double k = pixelsPerDegree();
		int x = (int) (mapView.getWidth() / 2 + (position.longitude - center.longitude) * k);
		int y = (int) (mapView.getHeight() / 2 - (position.latitude - center.latitude) * k) + yOffset;
		int w = view.getMeasuredWidth();
		int h = view.getMeasuredHeight();
		view.layout(x - w / 2, y - h, x - w / 2 + w, y);
	}

	void layoutOverlays() {
		for (Marker marker : markers) {
			place(marker.view, marker.position, 0);
		}
		if (infoWindow != null) {
			place(infoWindow.view, infoWindow.position, infoWindow.yOffset);
		}
	}

	void tap(float x, float y) {
		if (mapClickListener != null) {
			double k = pixelsPerDegree();
			mapClickListener.onMapClick(new LatLng(center.latitude - (y - mapView.getHeight() / 2) / k,
					center.longitude + (x - mapView.getWidth() / 2) / k));
		}
	}
}
