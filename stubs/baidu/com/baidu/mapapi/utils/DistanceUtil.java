// Stand-in for Baidu's SDK, written for this project: the real one needs Baidu's servers and native libraries.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class DistanceUtil {
	// Great-circle distance in metres (haversine).
	public static double getDistance(LatLng a, LatLng b) {
		if (a == null || b == null) return -1;
		double p1 = Math.toRadians(a.latitude), p2 = Math.toRadians(b.latitude);
		double h = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(b.longitude - a.longitude) / 2), 2);
		return 2 * 6378137.0 * Math.asin(Math.sqrt(h));
	}
}
