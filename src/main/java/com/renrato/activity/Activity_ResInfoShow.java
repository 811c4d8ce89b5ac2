/*
 * Shows the statistics of one recorded trip and marks it on a map. The trip arrives as a
 * serialized TripDrivingData in the launching intent. onCreate formats its times and figures into
 * text views, then initMapOverlay places start, end and event markers and moves the camera to fit
 * them. A background thread waits half a second and redraws all overlays on the UI thread. When
 * the activity is rebuilt from saved state it skips this setup and backs out at once, which is why
 * the lifecycle methods check the map view for null.
 */
package com.renrato.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.renrato.entity.EventInfo;
import com.renrato.entity.TripDrivingData;
import com.renrato.uitl.DataBaseServer;
import com.renrato.uitl.Utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class Activity_ResInfoShow extends Activity implements View.OnClickListener{
	
	private ImageView 	back;

	TripDrivingData tdd;
	//查看历史轨迹需要地图相关变量
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private TextView resStartTime;
	private TextView resEndTime;
	private TextView resTotalScore;
	private TextView resTripScore;
	private TextView resTripDistance;
	private TextView resTripAvgSpeed;
	private TextView resBreakTimes;
	private TextView resAccTimes;
	private TextView resSharpTurnTimes;
	private TextView resOverSpeedTimes;
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("iskilles","1");//用于检验activity是否被干掉了
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_resinfoshow);
		MyAplication.getInstance().addActivity(Activity_ResInfoShow.this);
		// Any non-null bundle, such as one filled by onSaveInstanceState, makes the activity leave
		// through the parent back handling; views, trip and map are then never set up.
		if(savedInstanceState!=null){
			super.onBackPressed();
		}else{
			//当前行程统计信息初始化
			resStartTime	= (TextView)findViewById(R.id.tv_resStartTime);
			resEndTime		= (TextView)findViewById(R.id.tv_resEndTime);
			resTotalScore	= (TextView)findViewById(R.id.tv_resTotalScore);
			resTripScore	= (TextView)findViewById(R.id.tv_resTripScore);
			resTripDistance	= (TextView)findViewById(R.id.tv_resTripDistance);
			resTripAvgSpeed	= (TextView)findViewById(R.id.tv_resTripAvgSpeed);
			resBreakTimes	= (TextView)findViewById(R.id.tv_resBreakTimes);
			resAccTimes		= (TextView)findViewById(R.id.tv_resAccTimes);
			resSharpTurnTimes= (TextView)findViewById(R.id.tv_resSharpTurnTimes);
			resOverSpeedTimes= (TextView)findViewById(R.id.tv_resOverSpeedTimes);
			
			
			back=(ImageView)findViewById(R.id.iv_back);
			back.setOnClickListener(this);
			
			
			tdd=(TripDrivingData)getIntent().getSerializableExtra("resInfo");
			try {
				SimpleDateFormat stringToDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat dateToString = new SimpleDateFormat("MM月dd日 HH:mm");
				// Times are parsed as year-month-day hours:minutes:seconds and shown as month and
				// day with hours and minutes only. A parse failure still lets the rest of the
				// screen fill: only the end time stays blank if it fails, and both stay blank if
				// the start fails.
				resStartTime.setText(dateToString.format(stringToDate.parse(tdd.getStartTime())));
				resEndTime.setText(dateToString.format(stringToDate.parse(tdd.getEndTime())));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// One decimal place for distance and speed, e.g. 12.34 becomes "12.3" and a whole 8
			// becomes "8.0".
			DecimalFormat doubleFormat=new DecimalFormat("0.0");
			resTotalScore.setText(String.valueOf(tdd.getTotalScore()));
			resTripScore.setText(String.valueOf(tdd.getTripScore()));
			resTripDistance.setText(doubleFormat.format(tdd.getTripDistance()));
			resTripAvgSpeed.setText(doubleFormat.format(tdd.getTripAvgVelocity()));
			resBreakTimes.setText(String.valueOf(tdd.getBreakTimes()));
			resAccTimes.setText(String.valueOf(tdd.getAccTimes()));
			resSharpTurnTimes.setText(String.valueOf(tdd.getSharpTurnTimes()));
			resOverSpeedTimes.setText(String.valueOf(tdd.getOverSpeedTimes()));
			
			mMapView = (MapView) findViewById(R.id.mapView);
			mBaiduMap=mMapView.getMap();
			// Default zoom, which stays in effect when the trip has no markers, because
			// initMapOverlay only moves the camera after at least one marker is added.
			MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
			mBaiduMap.setMapStatus(msu);
			
			initMapOverlay();
			
			// redraw the overlays once more after a short delay
			Thread reset = new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable(){ // 地图只在主线程上改动
						@Override
						public void run() {
							if (mMapView == null) // 界面已销毁
								return;
							// Clearing first removes the markers from the first drawing, so each
							// marker appears once after the redraw.
							mBaiduMap.clear();
							initMapOverlay();
						}
					});
				}
			});
			reset.start();
			
		}
	}
	
	/**
	 * Builds every marker from scratch on each call. It creates the icons, converts each GPS
	 * coordinate to the map's coordinate system, reads the trip's events again, and collects the
	 * added markers to choose the camera position.
	 */
	public void initMapOverlay(){
		BitmapDescriptor bdAcc = BitmapDescriptorFactory.fromResource(R.drawable.info_acc_poi);
		BitmapDescriptor bdBreak = BitmapDescriptorFactory.fromResource(R.drawable.info_break_poi);
		BitmapDescriptor bdSharp = BitmapDescriptorFactory.fromResource(R.drawable.info_sharp_poi);
		BitmapDescriptor bdOverspeed = BitmapDescriptorFactory.fromResource(R.drawable.info_overspeed_poi);
		
		BitmapDescriptor bdStart = BitmapDescriptorFactory.fromResource(R.drawable.info_start_poi);
		BitmapDescriptor bdStop = BitmapDescriptorFactory.fromResource(R.drawable.info_end_poi);
		
		LatLng llA;
		OverlayOptions ooA;				
		ArrayList<Marker> markerArr=new ArrayList<Marker>();
		
		// A zero latitude or longitude counts as no position, so the start marker is skipped; the
		// end marker below follows the same rule.
		if(tdd.getStartLatitude()!=0 && tdd.getStartLongitude()!=0){
			CoordinateConverter converter= new CoordinateConverter();
			converter.from(CoordinateConverter.CoordType.GPS);
			LatLng geo = new LatLng(tdd.getStartLatitude(), tdd.getStartLongitude());
			converter.coord(geo);
			llA = converter.convert();
			ooA = new MarkerOptions().position(llA).icon(bdStart).zIndex(0).draggable(true);
			markerArr.add((Marker)mBaiduMap.addOverlay(ooA));
		}
		if(tdd.getEndLatitude()!=0 && tdd.getEndLongitude()!=0){
			CoordinateConverter converter= new CoordinateConverter();
			converter.from(CoordinateConverter.CoordType.GPS);
			LatLng geo = new LatLng(tdd.getEndLatitude(), tdd.getEndLongitude());
			converter.coord(geo);
			llA = converter.convert();
			ooA = new MarkerOptions().position(llA).icon(bdStop).zIndex(0).draggable(true);
			markerArr.add((Marker)mBaiduMap.addOverlay(ooA));
		}
		
		DataBaseServer dataBS=new DataBaseServer(Activity_ResInfoShow.this);
		// Events come from DataBaseServer by trip id rather than from the intent; a null list
		// leaves only the start and end markers.
		List<EventInfo> eventInfo=dataBS.getEventListByTrip(tdd.getTripID());
		
		if(eventInfo!=null){
			for(int i=0;i<eventInfo.size();i++){
				CoordinateConverter converter= new CoordinateConverter();
				converter.from(CoordinateConverter.CoordType.GPS);
				LatLng geo = new LatLng(eventInfo.get(i).getLocationLat(), eventInfo.get(i).getLocationLon());
				converter.coord(geo);
				llA = converter.convert();
				
				// Type 10 gets the overspeed icon, 6 the acc icon, 7 the break icon, and every
				// other type the sharp icon; the z-index grows with the list position, so later
				// events sit above earlier ones.
				if(eventInfo.get(i).getType()==10){
					ooA = new MarkerOptions().position(llA).icon(bdOverspeed).zIndex(i).draggable(true);
				}else if(eventInfo.get(i).getType()==6){
					ooA = new MarkerOptions().position(llA).icon(bdAcc).zIndex(i).draggable(true);
				}else if(eventInfo.get(i).getType()==7){
					ooA = new MarkerOptions().position(llA).icon(bdBreak).zIndex(i).draggable(true);
				}else {
					ooA = new MarkerOptions().position(llA).icon(bdSharp).zIndex(i).draggable(true);
				}
				markerArr.add((Marker)mBaiduMap.addOverlay(ooA));
			}
		}
		
		// With one marker the camera animates to centre on it at the current zoom; with two or
		// more it jumps to bounds that include the minimum and maximum positions returned by
		// Utils.
		if(markerArr.size()!=0){
			if(markerArr.size()==1){
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(markerArr.get(0).getPosition().latitude, markerArr.get(0).getPosition().longitude)); 
				mBaiduMap.animateMapStatus(u);
			}
			if( markerArr.size()>1 ){
				LatLng minll = Utils.getInstance().getMinPosition(markerArr);
				LatLng maxll = Utils.getInstance().getMaxPosition(markerArr);
				
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(maxll).include(minll).build());
				mBaiduMap.setMapStatus(u);
			}
		}			
	}
	
	@Override
	protected void onResume() {
		// Null after the saved-state branch in onCreate or after onDestroy; otherwise the map view
		// is resumed before the activity.
		if (mMapView != null) {
			mMapView.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mMapView != null) {
			mMapView.onDestroy();
			// Clearing the field lets the delayed redraw see that the screen is gone and leave the
			// map alone.
			mMapView = null;
		}
		super.onDestroy();
	}

	/**
	 * 当点击返回按钮的时候回调该方法
	 */
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Leaves through the parent back handling, then sets the in_from_left and out_to_right
			// transition for the return.
			super.onBackPressed();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		}

	}
}
