// Stand-in for Baidu's SDK, written for this project: the real one needs Baidu's servers and native libraries.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

// Only the position is used: nothing is drawn here.
public class MarkerOptions extends OverlayOptions {
	LatLng position;

	public MarkerOptions position(LatLng p) { position = p; return this; }
	public MarkerOptions icon(BitmapDescriptor b) { return this; }
	public MarkerOptions zIndex(int z) { return this; }
	public MarkerOptions draggable(boolean d) { return this; }
}
