// Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that cannot be had here:
// a marker on the map, drawn as an ImageView child of the MapView (tagged with this marker)
// whose click calls the map's OnMarkerClickListener.
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class Marker {
	final LatLng position;
	final View view;
	private Bundle extraInfo;

	Marker(LatLng position, View view) {
		this.position = position;
		this.view = view;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
