// Stand-in for Baidu's SDK, written for this project: the real one needs Baidu's servers and native libraries.
package com.baidu.location;

public class BDLocation {
	private final double lat, lng;
	private final float radius, direction;

	public BDLocation(double lat, double lng, float radius, float direction) {
		this.lat = lat;
		this.lng = lng;
		this.radius = radius;
		this.direction = direction;
	}

	public double getLatitude() { return lat; }
	public double getLongitude() { return lng; }
	public float getRadius() { return radius; }
	public float getDirection() { return direction; }
}
