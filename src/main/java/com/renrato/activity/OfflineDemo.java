/*
 * Shows the offline city list and the local download list on one screen, with buttons that switch
 * which panel is visible. Tapping a row in either list only records that city's id in cityId; the
 * start, stop and remove buttons then act on that id through mOffline. The local list is rebuilt
 * by updateView after every button press and after every download-progress callback. mOffline is
 * created in onCreate with this activity as its listener before anything calls updateView, and it
 * is destroyed in onDestroy.
 */
package com.renrato.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;

import java.util.ArrayList;

// 离线地图：城市列表与下载管理
public class OfflineDemo extends Activity implements View.OnClickListener, MKOfflineMapListener {

	private MKOfflineMap mOffline;
	private ArrayList<MKOLSearchRecord> cities;
	/**
	 * Starts empty, so the local list's click handler never sees null; each updateView replaces it
	 * entirely.
	 */
	private ArrayList<MKOLUpdateElement> localMaps = new ArrayList<MKOLUpdateElement>();
	private ArrayAdapter<String> localAdapter;
	private View cityLayout, localLayout;
	/**
	 * Stays -1 until a row is tapped, so start, stop or remove pressed before any selection pass
	 * -1 to the offline map.
	 */
	private int cityId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline);
		MyAplication.getInstance().addActivity(this);

		mOffline = new MKOfflineMap();
		mOffline.init(this);
		cities = mOffline.getOfflineCityList();

		cityLayout = findViewById(R.id.citylist_layout);
		localLayout = findViewById(R.id.localmap_layout);
		for (int id : new int[] { R.id.clButton, R.id.localButton, R.id.start, R.id.stop, R.id.remove })
			findViewById(id).setOnClickListener(this);

		ArrayList<String> names = new ArrayList<String>();
		for (MKOLSearchRecord r : cities)
			names.add(String.format("%s  %.1fMB", r.cityName, r.size / 1048576.0));
		ListView cityList = (ListView) findViewById(R.id.allcitylist);
		cityList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes cities directly because the names were added to the adapter
				// in the same order.
				select(cities.get(position).cityID, cities.get(position).cityName);
			}
		});

		localAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView localList = (ListView) findViewById(R.id.localmaplist);
		localList.setAdapter(localAdapter);
		localList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This works only while localMaps matches the adapter's rows; updateView rebuilds
				// both together.
				select(localMaps.get(position).cityID, localMaps.get(position).cityName);
			}
		});
		updateView();
	}

	private void select(int id, String name) {
		cityId = id;
		Toast.makeText(this, "已选择：" + name, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.clButton:
			showList(true);
			break;
		case R.id.localButton:
			showList(false);
			break;
		case R.id.start:
			mOffline.start(cityId);
			// Switches to the download panel so the new entry's progress is visible.
			showList(false);
			break;
		case R.id.stop:
			mOffline.pause(cityId);
			break;
		case R.id.remove:
			mOffline.remove(cityId);
			break;
		}
		// Runs after every button, including the panel toggles, so the local list is current
		// whenever it is shown.
		updateView();
	}

	private void showList(boolean cityList) {
		cityLayout.setVisibility(cityList ? View.VISIBLE : View.GONE);
		localLayout.setVisibility(cityList ? View.GONE : View.VISIBLE);
	}

	// 刷新下载管理列表
	private void updateView() {
		ArrayList<MKOLUpdateElement> all = mOffline.getAllUpdateInfo();
		// getAllUpdateInfo can give null when there are no downloads; an empty list keeps the loop
		// and row clicks working.
		localMaps = all == null ? new ArrayList<MKOLUpdateElement>() : all;
		localAdapter.clear();
		for (MKOLUpdateElement e : localMaps) {
			// Any status other than finished or downloading is shown as paused.
			String state = e.status == MKOLUpdateElement.FINISHED ? "完成"
					: e.status == MKOLUpdateElement.DOWNLOADING ? "下载中" : "暂停";
			localAdapter.add(e.cityName + "  " + e.ratio + "%  " + state);
		}
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		// Other notification types are ignored, and state is not used because the whole list is
		// rebuilt.
		if (type == MKOfflineMap.TYPE_DOWNLOAD_UPDATE)
			updateView();
	}

	@Override
	protected void onDestroy() {
		// Ends the offline map's work for this activity, which onCreate registered as its
		// listener.
		mOffline.destroy();
		super.onDestroy();
	}
}
