// Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that cannot be had here:
// a zoom level to move the map to.
package com.baidu.mapapi.map;

public class MapStatus {
	final float zoom;

	MapStatus(float zoom) {
		this.zoom = zoom;
	}

	public static class Builder {
		private float zoom = 12f;

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(zoom);
		}
	}
}
