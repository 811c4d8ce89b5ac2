// Stand-in for Baidu's SDK, written for this project: the real one needs Baidu's servers and native libraries.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final UiSettings ui = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private MapStatus status = new MapStatus(12, new LatLng(39.915, 116.404));
	private MyLocationData locData;
	boolean myLocationEnabled;
	MyLocationConfiguration config;

	public void setMyLocationEnabled(boolean on) { myLocationEnabled = on; }
	public void setMyLocationConfigeration(MyLocationConfiguration c) { config = c; }
	public void setMyLocationData(MyLocationData d) { locData = d; }
	public MyLocationData getLocationData() { return locData; }
	public UiSettings getUiSettings() { return ui; }
	public MapStatus getMapStatus() { return status; }
	public void animateMapStatus(MapStatusUpdate u) { setMapStatus(u); }

	public void setMapStatus(MapStatusUpdate u) {
		float z = Float.isNaN(u.zoom) ? status.zoom + u.delta : u.zoom;
		status = new MapStatus(Math.max(3, Math.min(21, z)), u.target != null ? u.target : status.target);
	}

	/**
	 * Only MarkerOptions works in this stub: other overlay options fail the cast, whereas Baidu's
	 * map also accepts polylines and other overlays.
	 */
	public Marker addOverlay(OverlayOptions o) {
		Marker m = new Marker(((MarkerOptions) o).position);
		markers.add(m);
		return m;
	}

	public List<Marker> getMarkers() { return markers; }
	public void clear() { markers.clear(); }
}
