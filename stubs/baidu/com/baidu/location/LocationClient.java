// Stand-in for Baidu's SDK, written for this project: the real one needs Baidu's servers and native libraries.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

// Relays the phone's last known location every scanSpan ms on the main thread.
public class LocationClient {
	private final LocationManager lm;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BDLocationListener listener;
	private LocationClientOption option = new LocationClientOption();
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// This stub reads Android's last known GPS fix, or else the network fix, instead of
			// Baidu's own positioning service; when neither exists, this tick skips the listener.
			Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (l == null) l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (l != null && listener != null) {
				LatLng p = new LatLng(l.getLatitude(), l.getLongitude());
				if ("bd09ll".equals(option.coorType))
					p = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(p).convert();
				listener.onReceiveLocation(new BDLocation(p.latitude, p.longitude, l.getAccuracy(), l.getBearing()));
			}
			if (option.scanSpan > 0) handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener l) { listener = l; }
	public void setLocOption(LocationClientOption o) { option = o; }

	public void start() {
		handler.removeCallbacks(tick);
		handler.post(tick);
	}

	public void stop() { handler.removeCallbacks(tick); }
}
