/*
 * Remembers the last accepted GPS point and the time it was accepted. The time has a setter but no
 * getter, and initGpsInfo zeroes all three fields.
 */
package com.renrato.entity;

// 上一个有效GPS点
public class ValidGpsInfo {
	private double dLastLat;
	private double dLastLon;
	private long mLastValidMillis;

	public double getdLastLat() {
		return dLastLat;
	}

	public void setdLastLat(double dLastLat) {
		this.dLastLat = dLastLat;
	}

	public double getdLastLon() {
		return dLastLon;
	}

	public void setdLastLon(double dLastLon) {
		this.dLastLon = dLastLon;
	}

	public void setmLastValidMillis(long mLastValidMillis) {
		this.mLastValidMillis = mLastValidMillis;
	}

	public void initGpsInfo() {
		dLastLat = 0;
		dLastLon = 0;
		mLastValidMillis = 0;
	}
}
