// Stand-in for Baidu's SDK, written for this project: the real one needs Baidu's servers and native libraries.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

// A few cities; a started download gains 10% every 200 ms, told to the listener on the main thread.
public class MKOfflineMap {
	public static final int TYPE_DOWNLOAD_UPDATE = 0;

	/**
	 * Five fixed cities replace the city list that Baidu's SDK gets from its servers.
	 */
	private static final int[] IDS = { 131, 289, 257, 340, 179 };
	private static final String[] NAMES = { "北京市", "上海市", "广州市", "深圳市", "杭州市" };
	private static final long[] SIZES = { 67_340_288, 52_113_408, 41_943_040, 33_554_432, 38_797_312 };

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<MKOLUpdateElement> local = new ArrayList<>();
	private MKOfflineMapListener listener;
	private Timer timer;

	public void init(MKOfflineMapListener l) { listener = l; }

	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		ArrayList<MKOLSearchRecord> list = new ArrayList<>();
		for (int i = 0; i < IDS.length; i++) {
			MKOLSearchRecord r = new MKOLSearchRecord();
			r.cityID = IDS[i];
			r.cityName = NAMES[i];
			r.size = SIZES[i];
			list.add(r);
		}
		return list;
	}

	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() { return local.isEmpty() ? null : new ArrayList<>(local); }

	public void start(int cityID) {
		MKOLUpdateElement e = find(cityID);
		if (e == null) {
			for (int i = 0; i < IDS.length; i++) if (IDS[i] == cityID) {
				e = new MKOLUpdateElement();
				e.cityID = cityID;
				e.cityName = NAMES[i];
				local.add(e);
			}
			if (e == null) return;
		}
		if (e.status != MKOLUpdateElement.FINISHED) e.status = MKOLUpdateElement.DOWNLOADING;
		if (timer == null) {
			timer = new Timer(true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() { handler.post(MKOfflineMap.this::step); }
			}, 200, 200);
		}
	}

	public void pause(int cityID) {
		MKOLUpdateElement e = find(cityID);
		if (e != null && e.status == MKOLUpdateElement.DOWNLOADING) e.status = MKOLUpdateElement.SUSPENDED;
	}

	public void remove(int cityID) { local.remove(find(cityID)); }

	public void destroy() {
		if (timer != null) timer.cancel();
		timer = null;
		listener = null;
	}

	private MKOLUpdateElement find(int cityID) {
		for (MKOLUpdateElement e : local) if (e.cityID == cityID) return e;
		return null;
	}

	/**
	 * Downloads are only simulated here: each tick adds 10 percent and fetches no map data,
	 * whereas Baidu's SDK downloads the city's map package.
	 */
	private void step() {
		for (MKOLUpdateElement e : new ArrayList<>(local)) {
			if (e.status != MKOLUpdateElement.DOWNLOADING) continue;
			e.ratio = Math.min(100, e.ratio + 10);
			if (e.ratio == 100) e.status = MKOLUpdateElement.FINISHED;
			if (listener != null) listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, e.cityID);
		}
	}
}
