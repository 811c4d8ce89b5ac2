// Stand-in for Baidu's SDK, written for this project: the real one needs Baidu's servers and native libraries.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	public enum LocationMode { NORMAL, FOLLOWING, COMPASS }

	public final LocationMode locationMode;
	public final boolean enableDirection;
	public final BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor marker) {
		locationMode = mode;
		this.enableDirection = enableDirection;
		customMarker = marker;
	}
}
