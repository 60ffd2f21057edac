// Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that cannot be had here:
// makes map status changes.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {

	/**
	 * Only the zoom carries over; the real MapStatus also holds a centre.
	 */
	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(null, status.zoom);
	}

	public static MapStatusUpdate newLatLng(LatLng target) {
		return new MapStatusUpdate(target, null);
	}
}
