// Stand-in for Baidu's SDK, written for this project: the real one needs Baidu's servers and native libraries.
package com.baidu.mapapi.search.geocode;

import java.util.Locale;

// No geocoding server here: the address is the asked coordinates as text, answered on a thread of its own.
public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() { return new GeoCoder(); }

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener l) { listener = l; }

	public void destroy() { listener = null; }

	public void reverseGeoCode(ReverseGeoCodeOption o) {
		OnGetGeoCoderResultListener l = listener;
		String address = String.format(Locale.US, "%f,%f", o.location.latitude, o.location.longitude);
		if (l != null) new Thread(() -> l.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(address))).start();
	}
}
