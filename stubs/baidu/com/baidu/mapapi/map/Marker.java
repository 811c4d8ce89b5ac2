// Stand-in for Baidu's SDK, written for this project: the real one needs Baidu's servers and native libraries.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {
	private final LatLng position;

	Marker(LatLng position) { this.position = position; }

	public LatLng getPosition() { return position; }
}
