// Stand-in for Baidu's SDK, written for this project: the real one needs Baidu's servers and native libraries.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

// WGS-84 (GPS) -> GCJ-02 (COMMON) -> BD-09, by the published formulas.
public class CoordinateConverter {
	public enum CoordType { GPS, COMMON }

	private static final double A = 6378245.0, EE = 0.00669342162296594323, X_PI = Math.PI * 3000.0 / 180.0;
	private CoordType from;
	private LatLng src;

	public CoordinateConverter from(CoordType type) { from = type; return this; }
	public CoordinateConverter coord(LatLng p) { src = p; return this; }

	public LatLng convert() {
		if (src == null) return null;
		LatLng g = from == CoordType.GPS ? toGcj(src.latitude, src.longitude) : src;
		double x = g.longitude, y = g.latitude;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double t = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		return new LatLng(z * Math.sin(t) + 0.006, z * Math.cos(t) + 0.0065);
	}

	private static LatLng toGcj(double lat, double lng) {
		if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) return new LatLng(lat, lng);
		double x = lng - 105.0, y = lat - 35.0, pi = Math.PI;
		double c = (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)) + c
				+ (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * pi) + 320.0 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
		double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + c
				+ (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
		double rad = lat / 180.0 * pi, m = 1 - EE * Math.sin(rad) * Math.sin(rad), sm = Math.sqrt(m);
		dLat = dLat * 180.0 / (A * (1 - EE) / (m * sm) * pi);
		dLng = dLng * 180.0 / (A / sm * Math.cos(rad) * pi);
		return new LatLng(lat + dLat, lng + dLng);
	}
}
