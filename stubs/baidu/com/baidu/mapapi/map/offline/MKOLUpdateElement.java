// Stand-in for Baidu's SDK, written for this project: the real one needs Baidu's servers and native libraries.
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {
	public static final int DOWNLOADING = 1, SUSPENDED = 3, FINISHED = 4;

	public int cityID;
	public String cityName;
	public int ratio;
	public int status;
}
