// Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that cannot be had here:
// the user's position for the location layer, which the stand-in does not draw.
package com.baidu.mapapi.map;

public class MyLocationData {

	/**
	 * Every setter drops its value, unlike the real builder, which keeps them.
	 */
	public static class Builder {

		public Builder accuracy(float accuracy) {
			return this;
		}

		public Builder direction(float direction) {
			return this;
		}

		public Builder latitude(double latitude) {
			return this;
		}

		public Builder longitude(double longitude) {
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData();
		}
	}
}
