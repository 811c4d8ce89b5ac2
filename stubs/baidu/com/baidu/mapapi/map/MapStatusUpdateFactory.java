// Stand-in for Baidu's SDK, written for this project: the real one needs Baidu's servers and native libraries.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate zoomTo(float zoom) { return new MapStatusUpdate(zoom, 0, null); }
	public static MapStatusUpdate zoomIn() { return new MapStatusUpdate(Float.NaN, 1, null); }
	public static MapStatusUpdate zoomOut() { return new MapStatusUpdate(Float.NaN, -1, null); }
	public static MapStatusUpdate newLatLng(LatLng p) { return new MapStatusUpdate(Float.NaN, 0, p); }
	public static MapStatusUpdate newLatLngBounds(LatLngBounds b) { return newLatLng(b.getCenter()); }
}
