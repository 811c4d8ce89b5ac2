// Stand-in for Baidu's SDK, written for this project: the real one needs Baidu's servers and native libraries.
package com.baidu.mapapi.model;

public class LatLngBounds {
	public final LatLng northeast, southwest;

	LatLngBounds(LatLng ne, LatLng sw) {
		northeast = ne;
		southwest = sw;
	}

	public LatLng getCenter() {
		return new LatLng((northeast.latitude + southwest.latitude) / 2, (northeast.longitude + southwest.longitude) / 2);
	}

	public static class Builder {
		private double n = -90, e = -180, s = 90, w = 180;

		public Builder include(LatLng p) {
			n = Math.max(n, p.latitude);
			s = Math.min(s, p.latitude);
			e = Math.max(e, p.longitude);
			w = Math.min(w, p.longitude);
			return this;
		}

		public LatLngBounds build() { return new LatLngBounds(new LatLng(n, e), new LatLng(s, w)); }
	}
}
