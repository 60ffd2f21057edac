// Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that cannot be had here:
// a change of the map's centre or zoom level (null: unchanged).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	final LatLng target;
	final Float zoom;

	MapStatusUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
