// Stand-in for Baidu's SDK, written for this project: the real one needs Baidu's servers and native libraries.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
