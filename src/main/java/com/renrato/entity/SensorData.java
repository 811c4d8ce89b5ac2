/*
 * Holds one sample of phone readings: a timestamp, a GPS fix (provider, speed, bearing, accuracy,
 * latitude and longitude) and three-axis accelerometer, gyroscope and orientation values. It is a
 * mutable bean filled through its setters. One object can be reused across samples, because
 * initSensorData returns every field to the state a new object has.
 */
package com.renrato.entity;

// 传感器数据
public class SensorData {
	/**
	 * The timestamp is kept as text, and this class enforces no format on it.
	 */
	private String timestamp = "";
	private String gpsProvider = "";
	private float gpsSpeed;
	private float gpsBear;
	private float gpsAccuracy;
	private double latitude;
	private double longitude;
	private float accX;
	private float accY;
	private float accZ;
	private float gyroX;
	private float gyroY;
	private float gyroZ;
	private float oriX;
	private float oriY;
	private float oriZ;

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getGpsProvider() {
		return gpsProvider;
	}

	public void setGpsProvider(String gpsProvider) {
		this.gpsProvider = gpsProvider;
	}

	public float getGpsSpeed() {
		return gpsSpeed;
	}

	public void setGpsSpeed(float gpsSpeed) {
		this.gpsSpeed = gpsSpeed;
	}

	public float getGpsBear() {
		return gpsBear;
	}

	public void setGpsBear(float gpsBear) {
		this.gpsBear = gpsBear;
	}

	public float getGpsAccuracy() {
		return gpsAccuracy;
	}

	public void setGpsAccuracy(float gpsAccuracy) {
		this.gpsAccuracy = gpsAccuracy;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getAccX() {
		return accX;
	}

	public void setAccX(float accX) {
		this.accX = accX;
	}

	public float getAccY() {
		return accY;
	}

	public void setAccY(float accY) {
		this.accY = accY;
	}

	public float getAccZ() {
		return accZ;
	}

	public void setAccZ(float accZ) {
		this.accZ = accZ;
	}

	public float getGyroX() {
		return gyroX;
	}

	public void setGyroX(float gyroX) {
		this.gyroX = gyroX;
	}

	public float getGyroY() {
		return gyroY;
	}

	public void setGyroY(float gyroY) {
		this.gyroY = gyroY;
	}

	public float getGyroZ() {
		return gyroZ;
	}

	public void setGyroZ(float gyroZ) {
		this.gyroZ = gyroZ;
	}

	public float getOriX() {
		return oriX;
	}

	public void setOriX(float oriX) {
		this.oriX = oriX;
	}

	public float getOriY() {
		return oriY;
	}

	public void setOriY(float oriY) {
		this.oriY = oriY;
	}

	public float getOriZ() {
		return oriZ;
	}

	public void setOriZ(float oriZ) {
		this.oriZ = oriZ;
	}

	/**
	 * Resets the two strings to empty text and every number to zero. When one object is reused
	 * between samples, call this first; otherwise any field the new sample does not set keeps the
	 * previous sample's value.
	 */
	public void initSensorData() {
		timestamp = "";
		gpsProvider = "";
		gpsSpeed = 0;
		gpsBear = 0;
		gpsAccuracy = 0;
		latitude = 0;
		longitude = 0;
		accX = 0;
		accY = 0;
		accZ = 0;
		gyroX = 0;
		gyroY = 0;
		gyroZ = 0;
		oriX = 0;
		oriY = 0;
		oriZ = 0;
	}
}
