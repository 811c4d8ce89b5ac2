// Stand-in for Baidu's SDK, written for this project: the real one needs Baidu's servers and native libraries.
package com.baidu.location;

public class LocationClientOption {
	String coorType;
	int scanSpan;

	public void setOpenGps(boolean open) {}
	public void setCoorType(String type) { coorType = type; }
	public void setScanSpan(int ms) { scanSpan = ms; }
}
