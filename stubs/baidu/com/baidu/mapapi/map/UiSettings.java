// Stand-in for Baidu's SDK, written for this project: the real one needs Baidu's servers and native libraries.
package com.baidu.mapapi.map;

public class UiSettings {
	boolean compassEnabled = true;

	public void setCompassEnabled(boolean on) { compassEnabled = on; }
}
