// Stand-in for Baidu's SDK, written for this project: the real one needs Baidu's servers and native libraries.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

// A new zoom (NaN: keep it, plus delta) and/or a new centre (null: keep it).
public class MapStatusUpdate {
	final float zoom, delta;
	final LatLng target;

	MapStatusUpdate(float zoom, float delta, LatLng target) {
		this.zoom = zoom;
		this.delta = delta;
		this.target = target;
	}
}
