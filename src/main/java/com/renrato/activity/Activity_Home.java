/*
 * Runs the home screen of a driving recorder: a Baidu map that follows the device, the user's
 * totals, and a start/stop button that records a trip. While a trip records, GPS, Baidu location
 * and accelerometer, gyroscope and magnetic-field listeners overwrite the shared curSensorData,
 * curSpeed and curDistance. A 50 ms writeCSV timer samples those fields into the csvMsg buffer and
 * flushes it to compressed CSV files, and a 30 s uploadCSV timer sends blocks and pulls back live
 * trip scores. Ending a trip hands off to TripEndWorkThread, which uploads the rest, deletes the
 * local files, synchronizes and refreshes the screen. Worker threads reach the views only by
 * posting nFlashAllText or nFlashSpeedText to MainHandler, while isRecording and
 * isDataSynchronizationing gate navigation.
 */
package com.renrato.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.renrato.entity.PersonSumData;
import com.renrato.entity.SensorData;
import com.renrato.entity.TripDrivingData;
import com.renrato.entity.ValidGpsInfo;
import com.renrato.httpcall.DataUtils;
import com.renrato.httpcall.comHttpToDataPlatform;
import com.renrato.uitl.DataBaseServer;
import com.renrato.uitl.DataSynchronization;
import com.renrato.uitl.FileOperator;
import com.renrato.uitl.Utils;
import com.renrato.view.MyDialog;
import com.renrato.view.ZoomControlsView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class Activity_Home extends Activity implements View.OnClickListener,OnGetGeoCoderResultListener {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	
	private ImageView btn_startRecord;
	private ImageView iv_light;
	private ImageView btn_myTrip;
	private Chronometer chronometer;
	private TextView tv_totalTrip;
	private TextView tv_averageScore;
	private TextView tv_realSpeed;
	private TextView tv_averageSpeed;
	private TextView tv_breakTimes;
	private TextView tv_accTimes;
	private TextView tv_overSpeedTimes;
	private TextView tv_sharpTurnTimes;
	private TextView tv_tripDistance;
	private TextView tv_tripScore;
	private TextView tv_totalScore;
	private TextView tv_cancel;
	private ZoomControlsView zcvZoom;
	
	
	/**
	 * Baidu location client feeding MyBDLocationListenner; started in initMap, stopped by
	 * MainHandler after a fix while idle, and restarted when a trip starts.
	 */
	private LocationClient mLocClient;
	private LocationManager locationManager;
	private SensorManager sensorManager;
	/**
	 * Both timers are created at trip start and cancelled and set to null at trip end, so they are
	 * null while no trip records.
	 */
	private Timer writeCSVTimer;
	private Timer uploadCSVTimer;
	private MainHandler handler;
	/**
	 * Ticks of writeCSV since the last file flush; it wraps from 3600 back to 0, so at 50 ms per
	 * tick one CSV file covers about three minutes.
	 */
	private int writeCSVTimerCount;
	/**
	 * Block number passed to FileOperator.uploadFile; reset to 1 for each trip and replaced by
	 * whatever uploadFile returns.
	 */
	private int block_id;
	private String phone_num;
	private String app_name="drivelog";
	/**
	 * Computed once when the activity object is built, from the external storage state at that
	 * moment.
	 */
	private String tripInfoFileFolder=getSdcardDir() + "/tripinfo";
	/**
	 * Empty until writeCSV's tenth tick stamps it with the current time; after that it stays fixed
	 * for the rest of the trip.
	 */
	private String trip_id;
	private String trip_starttime;
	/**
	 * Message codes for MainHandler: 1 redraws every statistic, 2 redraws only the live speed and
	 * trip distance.
	 */
	final int nFlashAllText = 1;
	final int nFlashSpeedText = 2;
	/**
	 * Result slot shared by GeoReverseCodeThread and onGetReverseGeoCodeResult; both write it
	 * while holding objLock.
	 */
	private String strReverseGeoPos = "";
	/**
	 * One geocoder for the activity; its listener is set in onCreate and it is destroyed in
	 * onDestroy.
	 */
	GeoCoder mSearch = GeoCoder.newInstance();
	/**
	 * Monitor that pairs each reverse-geocode request with its callback: the worker waits on it,
	 * the callback notifies it.
	 */
	private Object objLock = new Object();
	
	

	private MyBDLocationListenner myBDLocationListenner = new MyBDLocationListenner();  
	private GpsLocationListener gpsLocationListener=new GpsLocationListener();
	// GPS counts as valid while fixes keep arriving within 3 seconds
	private  final GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
	    @Override
		public void onGpsStatusChanged(int event) {	      
	    	switch (event) {
		        case GpsStatus.GPS_EVENT_STARTED:
		            break;
	
		        case GpsStatus.GPS_EVENT_STOPPED:
		        	break;
	
		        case GpsStatus.GPS_EVENT_FIRST_FIX:
		        	break;
	
		        case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
		            if (System.currentTimeMillis() - mLastLocationMillis < 3000) {
		                isGpsValid=true;
		            } else {
		            	isGpsValid=false;
		            }
		            break;
	        }
	    }
	};
	/**
	 * Wall-clock time of the latest GPS fix, written by GpsLocationListener and compared against
	 * by gpsStatusListener.
	 */
	long mLastLocationMillis;
	private MySensorEventListener sensorEventListener=new MySensorEventListener();
	
	private DataBaseServer dataBS=new DataBaseServer(this);
	private FileOperator fileOperator=new FileOperator();
	private SimpleDateFormat sensorInfoDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	private SimpleDateFormat fileNameDataFormat=new SimpleDateFormat("HHmmss");
	private SimpleDateFormat tripIDDataFormat=new SimpleDateFormat("yyyyMMddHHmmss");
	private SimpleDateFormat tripQueryFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * True while a startup sync or the end-of-trip upload and sync runs; onClick, goToOfflineMap
	 * and onBackPressed refuse or ask before leaving while it is set.
	 */
	private boolean isDataSynchronizationing=false;
	/**
	 * Set by GeoReverseCodeThread for its whole run so the sync paths do not start a second one.
	 */
	private boolean IsGeoReverseCoding=false;
	private boolean isRecording=false;
	/**
	 * Makes the first Baidu fix after startup or a trip reset zoom the map and centre it.
	 */
	private boolean isFirstLoc=true;
	private comHttpToDataPlatform comHttp;
	/**
	 * Latest value from every source, overwritten by the listeners and sampled by writeCSV every
	 * 50 ms.
	 */
	private SensorData curSensorData=new SensorData();
	private PersonSumData curSumData = new PersonSumData();
	private TripDrivingData curtripDrivingData = new TripDrivingData();
	/**
	 * Running sums of the nine sensor channels in the order accelerometer XYZ, gyroscope XYZ,
	 * magnetic XYZ, cleared after every averaged entry.
	 */
	private float[] avgSensorVal = new float[9];
	/**
	 * Complete CSV rows waiting to be written to a file, one row per second of recording.
	 */
	private StringBuffer csvMsg = new StringBuffer();
	/**
	 * Averaged sensor groups of the current second, each ending in a comma, appended to the next
	 * CSV row and then cleared.
	 */
	private StringBuffer sensorData = new StringBuffer();
	/**
	 * Speed text in km/h from the last accepted GPS fix, shown by MainHandler as is.
	 */
	private String curSpeed="0.0";
	/**
	 * Sum of getTwoPositionsDis results between accepted fixes, shown by MainHandler with one
	 * decimal.
	 */
	private double curDistance=0;
	/**
	 * Set by gpsStatusListener; while false, GpsLocationListener records zeros instead of fix
	 * data.
	 */
	private boolean isGpsValid=false;
	/**
	 * Position of the last accepted fix, the start point of the next distance step; initGpsInfo
	 * clears it at trip start.
	 */
	ValidGpsInfo lastVaildGpsInfo=new ValidGpsInfo();
	
	
	// Save the user id before the activity is killed by the system
	@Override 
	public void onSaveInstanceState(Bundle savedInstanceState) {
	 super.onSaveInstanceState(savedInstanceState);
	 savedInstanceState.putString("phone_num",phone_num);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	 super.onRestoreInstanceState(savedInstanceState);
	} 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_main);
		MyAplication.getInstance().addActivity(this);
		comHttp=new comHttpToDataPlatform(this);
		// After being recreated by the system, go back to the login screen
		if (savedInstanceState != null) {
			Intent loginIntent = new Intent(this,Activity_Login.class);
			startActivity(loginIntent);
			finish();
		}else {
			// Only reached on a fresh launch, so the user id comes from the logged-in user held by
			// the application object.
			phone_num = MyAplication.getMyInfo().getuserId();
			
			// The tables must exist before the totals query below and before the sync thread reads
			// them.
			dataBS.createDataBaseAndTables(this);
			mSearch.setOnGetGeoCodeResultListener(this);
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
			
			initView();
			
			initMap();
				
			fileOperator.creatFileFolder(tripInfoFileFolder);
			Looper curLooper;
			Looper mainLooper;
			// onCreate runs on the main thread, so myLooper is normally the main looper; either
			// branch binds handler to the main thread, which is what lets worker threads update
			// views through it.
			curLooper = Looper.myLooper();
			mainLooper = Looper.getMainLooper();
			if (curLooper == null) {
				handler=new MainHandler(mainLooper);
			}else {
				handler = new MainHandler(curLooper);
			}
			
			// Syncs with the server off the UI thread and reloads the totals; reverse geocoding is
			// started only after the sync attempt, so the two database passes run one after the
			// other.
			Thread synscThread = new Thread(new Runnable(){
				@Override
				public void run() {
					if(!isDataSynchronizationing) {
						isDataSynchronizationing=true;
						
						DataSynchronization ds=new DataSynchronization(Activity_Home.this);
						try {
							if (ds.startDataSyn(phone_num)){
								PersonSumData sumData;
								sumData=dataBS.getPersonSumDataFromDataBase(phone_num);
								if (sumData != null) {
									curSumData = sumData;
									Message changeMsg = new Message();
									changeMsg.what = nFlashAllText;
									handler.sendMessage(changeMsg);
								}
							}			
						}catch (Exception e) {
							e.printStackTrace();
			            }
						// Reached even when the sync throws, because the catch above swallows the
						// exception, so the flag cannot stay set.
						isDataSynchronizationing=false;
					}
					
					if(!IsGeoReverseCoding){
						Thread geoRevThread = new GeoReverseCodeThread();
						geoRevThread.start();
					}

				}
				
			});
			synscThread.start();
			
			// Shows locally stored totals immediately; the sync thread posts a second
			// nFlashAllText once fresh data is in the database.
			PersonSumData sumData;
			sumData = dataBS.getPersonSumDataFromDataBase(phone_num);
			if (sumData != null) {
				curSumData = sumData;
				Message changeMsg = new Message();
				changeMsg.what = nFlashAllText;
				handler.sendMessage(changeMsg);
			}	
		}
	}

	/**
	 * Binds the statistic views and routes the record, my-trip and cancel views to onClick.
	 */
	public void initView(){
		btn_startRecord = (ImageView) findViewById(R.id.btn_startRecord);
		iv_light = (ImageView) findViewById(R.id.iv_light);
		btn_startRecord.setOnClickListener(this);
		
		btn_myTrip = (ImageView) findViewById(R.id.btn_myTrip);
		btn_myTrip.setOnClickListener(this);
		chronometer = (Chronometer) findViewById(R.id.chronometer);
		tv_totalTrip =(TextView) findViewById(R.id.tv_totalTrip);
		tv_averageScore =(TextView) findViewById(R.id.tv_averageScore);
		tv_realSpeed =(TextView) findViewById(R.id.tv_realSpeed);
		tv_averageSpeed =(TextView) findViewById(R.id.tv_averageSpeed);
		tv_breakTimes =(TextView) findViewById(R.id.tv_breakTimes);
		tv_accTimes =(TextView) findViewById(R.id.tv_accTimes);
		tv_overSpeedTimes =(TextView) findViewById(R.id.tv_overSpeedTimes);
		tv_sharpTurnTimes =(TextView) findViewById(R.id.tv_sharpTurnTimes);
		tv_tripDistance =(TextView) findViewById(R.id.tv_tripDistance);
		tv_tripScore =(TextView) findViewById(R.id.tv_tripScore);
		tv_totalScore =(TextView) findViewById(R.id.tv_totalScore);
		tv_cancel =(TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
	}
	
	/**
	 * Shows the map in compass-follow mode with its own zoom controls hidden in favour of
	 * ZoomControlsView, then starts the Baidu location client.
	 */
	public void initMap()
	{
		mMapView = (MapView) findViewById(R.id.bmapView);		
		mMapView.showZoomControls(false);
		BaiduMapOptions opt=new BaiduMapOptions();
		opt.compassEnabled(false);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.getUiSettings().setCompassEnabled(false);
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.COMPASS, true, null)); 
		
		
		zcvZoom = (ZoomControlsView) findViewById(R.id.zcv_zoom);
		zcvZoom.setMapView(mMapView);

		
		mLocClient = new LocationClient(this);
	    mLocClient.registerLocationListener(myBDLocationListenner);
	    LocationClientOption option = new LocationClientOption();
	    option.setOpenGps(true);
	    // bd09ll is the Baidu coordinate type, so fixes can be placed on the Baidu map without
	    // conversion.
	    option.setCoorType("bd09ll"); 
	    // A 1000 ms scan span makes MyBDLocationListenner fire about once per second.
	    option.setScanSpan(1000);
	    mLocClient.setLocOption(option);
	    mLocClient.start();	
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId())   
        {	
		
        case R.id.tv_cancel:
			if(!isRecording) {
				if(!isDataSynchronizationing) {
					Intent loginIntent = new Intent(this,Activity_Login.class);
					loginIntent.putExtra("isNotAutoLogin", true);
					startActivity(loginIntent);
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					finish();		
				}else {
					Toast.makeText(getApplicationContext(), "\u6b63\u5728\u540c\u6b65\uff0c\u8bf7\u7a0d\u540e...", Toast.LENGTH_SHORT).show();						
				}
			}else {
				Toast.makeText(getApplicationContext(), "\u8bf7\u5148\u7ed3\u675f\u884c\u7a0b!", Toast.LENGTH_SHORT).show();				
			}
			break;
		case R.id.btn_myTrip:
			if(!isRecording) {
				if(!isDataSynchronizationing) {
					Intent mytripIntent = new Intent(this,Activity_MyTrip.class);
					startActivity(mytripIntent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}else {
					Toast.makeText(getApplicationContext(), "\u6b63\u5728\u540c\u6b65\uff0c\u8bf7\u7a0d\u540e...", Toast.LENGTH_SHORT).show();						
				}
			}else {
				Toast.makeText(getApplicationContext(), "\u8bf7\u5148\u7ed3\u675f\u884c\u7a0b!", Toast.LENGTH_SHORT).show();				
			}
			break;
		case R.id.btn_startRecord:
			if(!isDataSynchronizationing) {
				startOrStopRecordTrip();	
			}else {
				Toast.makeText(getApplicationContext(), "\u6b63\u5728\u540c\u6b65\uff0c\u8bf7\u7a0d\u540e...", Toast.LENGTH_SHORT).show();				
			}
			break;
		default:
			break;
	    }
	}
	
	/**
	 * Opens OfflineDemo under the same recording and sync gating as onClick.
	 */
	public void goToOfflineMap(View view) {
		if(!isRecording) {
			if(!isDataSynchronizationing) {
				Intent offlineIntent = new Intent(this,OfflineDemo.class);
				startActivity(offlineIntent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}else {
				Toast.makeText(getApplicationContext(), "\u6b63\u5728\u540c\u6b65\uff0c\u8bf7\u7a0d\u540e...", Toast.LENGTH_SHORT).show();					
			}
		}else {
			Toast.makeText(getApplicationContext(), "\u8bf7\u5148\u7ed3\u675f\u884c\u7a0b!", Toast.LENGTH_SHORT).show();			
		}
	}

	/**
	 * Toggles recording: starting requires the GPS provider to be enabled, stopping requires
	 * confirmation in a dialog.
	 */
	private void startOrStopRecordTrip(){		
		if(!isRecording) {	
			boolean gps_enabled=locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			// With GPS off, recording does not start; the dialog only opens the location settings,
			// so the user must press the button again afterwards.
			if(!gps_enabled) {
				MyDialog myAlertDialog = new MyDialog(this,true,true); 
				myAlertDialog.setContent("\u8bf7\u5f00\u542fGPS\uff01"); 
				myAlertDialog.setDialogCallback(new MyDialog.Dialogcallback(){ 
		                  
		                @Override 
		                public void dialogdo() { 
		                	Intent intent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
		                	startActivityForResult(intent, 0);
		        }           
				}); 
				
				myAlertDialog.show(); 
					
			}else {
				isRecording=true;
				btn_startRecord.setImageDrawable(getResources().getDrawable(R.drawable.home_end_btn));
				iv_light.setVisibility(View.VISIBLE);
				Utils.getInstance().startFlick(iv_light);
				chronometer.start();
				
				// Reset runs before any listener or timer is registered, so the first samples land
				// in cleared buffers and counters.
				tripInfoInit();
				
				// GPS fixes every 1000 ms with no minimum distance, so a fix arrives each second
				// even when standing still.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsLocationListener);
				locationManager.addGpsStatusListener(gpsStatusListener);
				// Restarted because MainHandler stops the client after a fix while no trip is
				// recording.
				mLocClient.start();	
				
				Sensor accelerometerSensor=sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				// 50000 microseconds is a 50 ms sampling period, the same as the writeCSV tick.
				sensorManager.registerListener(sensorEventListener, accelerometerSensor,50000);
				Sensor gyroscopeSensor=sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
				sensorManager.registerListener(sensorEventListener, gyroscopeSensor,50000);
				Sensor magneticSensor=sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
				sensorManager.registerListener(sensorEventListener, magneticSensor,50000);	
				
				uploadCSVTimer= new Timer();
				// First upload attempt after 1 s, then every 30 s.
				uploadCSVTimer.schedule(new uploadCSV(), 1000,30000);

				writeCSVTimer= new Timer();
		        // Starts after 200 ms and runs every 50 ms; Timer.schedule measures each period
		        // from the previous run, so ticks can drift later under load.
		        writeCSVTimer.schedule(new writeCSV(), 200,50);	
			}										
		}else {		
			MyDialog myAlertDialog = new MyDialog(this,true,false); 
			myAlertDialog.setContent("\u786e\u5b9a\u7ed3\u675f\u884c\u7a0b\uff1f"); 
			myAlertDialog.setDialogCallback(new MyDialog.Dialogcallback(){ 
	                  
	                @Override 
	                public void dialogdo() { 
	                	// The sync flag is raised before teardown so navigation and the record
	                	// button stay blocked until TripEndWorkThread clears it.
	                	isRecording=false;
	                	isDataSynchronizationing=true;
	                	btn_startRecord.setImageDrawable(getResources().getDrawable(R.drawable.home_start_btn));
	                	Utils.getInstance().stopFlick(iv_light);
	                	iv_light.setVisibility(View.GONE);
	                	chronometer.stop();
	
	                	locationManager.removeGpsStatusListener(gpsStatusListener);
	            		locationManager.removeUpdates(gpsLocationListener);
	            		mLocClient.stop();
	            		
	            		sensorManager.unregisterListener(sensorEventListener);
	            		
	            		// The timers are cancelled before the end thread starts, so no further
	            		// scheduled ticks append to csvMsg or upload while it writes the remaining
	            		// rows.
	            		if(uploadCSVTimer != null) {
	    	                uploadCSVTimer.cancel();
	    	                uploadCSVTimer.purge();
	    	                uploadCSVTimer=null;
	            		}
	                	
	            		if(writeCSVTimer != null) {
	    	                writeCSVTimer.cancel();
	    	                writeCSVTimer.purge();
	    	                writeCSVTimer=null;
	            		}	

	            		Thread tripEndWorkThread = new TripEndWorkThread();
	            		tripEndWorkThread.start();
	        }           
			});     		
			myAlertDialog.show();   		
		}
		
	}
	
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		synchronized (objLock) {
			// A failed or missing result leaves an empty address, which GeoReverseCodeThread
			// stores as is.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				strReverseGeoPos = "";
				objLock.notify();
			}else {
				// An empty address gets the same placeholder text that GeoReverseCodeThread stores
				// for zero coordinates.
				if(result.getAddress().equals("")) {
					strReverseGeoPos = "\u65e0GPS\u4fe1\u53f7";	
				}else {
					strReverseGeoPos = result.getAddress();
				}
				objLock.notify();
				
			}
		}	 
	}
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
	}

	// Reset the trip state before a new recording
	public void tripInfoInit() {
				
		Date time = new Date();
		// An empty id makes writeCSV assign a new one on its tenth tick.
		trip_id ="";
		// Lower bound for the live score query in uploadCSV and the trip lookup in
		// TripEndWorkThread.
		trip_starttime=tripQueryFormat.format(time);
		csvMsg.setLength(0);
		sensorData.setLength(0);
		curSpeed="0.0";
		curDistance=0;
		isGpsValid=false;	
		block_id=1;
		// Starting from 0 keeps the 10-tick averaging, 20-tick rows and 3600-tick flush aligned
		// with the trip start.
		writeCSVTimerCount = 0;
		lastVaildGpsInfo.initGpsInfo();
		chronometer.setBase(SystemClock.elapsedRealtime());
		curSensorData.initSensorData();

		for (int i = 0;i < avgSensorVal.length;i++) {
			avgSensorVal[i]=0;
		}

		// Lets the next Baidu fix recentre the map.
		isFirstLoc=true;
		
		tv_realSpeed.setText("0 km/h");
		tv_averageSpeed.setText("0 km/h");
		tv_breakTimes.setText("0");
		tv_accTimes.setText("0");
		tv_overSpeedTimes.setText("0");
		tv_sharpTurnTimes.setText("0");
		tv_tripDistance.setText("0 km");
		tv_tripScore.setText("100");
		tv_totalScore.setText("0");
	}
	
	/**
	 * Returns the external storage root when storage is mounted, otherwise null.
	 */
	private String getSdcardDir() {
	    if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
	        return Environment.getExternalStorageDirectory().toString();
	    }
	    return null;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		// The null check covers onCreate redirecting to login without calling initMap, and
		// onDestroy clearing the field.
		if (mMapView != null)
		{
			mMapView.onResume();
		}
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		Log.v("homelog", "home is pause");

		if (mMapView != null)
		{
			mMapView.onPause();
		}

		super.onPause();
	}
	
	@Override
	protected void onStop() {
		Log.v("homelog", "home is stop");
		
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		
		if (isRecording) { // 记录中被销毁：停止采集
			locationManager.removeGpsStatusListener(gpsStatusListener);
			locationManager.removeUpdates(gpsLocationListener);
			sensorManager.unregisterListener(sensorEventListener);
		}
		// The timers are cancelled separately from the listeners because they are null whenever no
		// trip started.
		if (uploadCSVTimer != null) {
			uploadCSVTimer.cancel();
		}
		if (writeCSVTimer != null) {
			writeCSVTimer.cancel();
		}
		mSearch.destroy();
		// Null when onCreate redirected to login before initMap ran.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		if (mBaiduMap != null) {
			mBaiduMap.setMyLocationEnabled(false);
		}
		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}		
		super.onDestroy();

	}
	
	@Override
	public void onBackPressed() {
		if(!isRecording) {
			if(!isDataSynchronizationing) {
				MyDialog myAlertDialog = new MyDialog(this,true,false); 
				myAlertDialog.setContent("\u662f\u5426\u9000\u51fa\u7a0b\u5e8f?"); 
				myAlertDialog.setDialogCallback(new MyDialog.Dialogcallback(){ 
     
		            @Override 
		            public void dialogdo() { 
			        	// Exits through the application object, which also holds this activity
			        	// from onCreate.
			        	MyAplication.getInstance().exit();
			        	onDestroy();
			        }           
				}); 
				
				myAlertDialog.show();  
			}else {
				MyDialog myAlertDialog = new MyDialog(this,true,false); 
				myAlertDialog.setContent("\u6b63\u5728\u540c\u6b65\uff0c\u662f\u5426\u9000\u51fa\u7a0b\u5e8f?"); 
				myAlertDialog.setDialogCallback(new MyDialog.Dialogcallback(){ 
     
		            @Override 
		            public void dialogdo() { 
			        	MyAplication.getInstance().exit();
			        	onDestroy();
		            }          
				}); 

				myAlertDialog.show();  
			}
		}else {
			Toast.makeText(getApplicationContext(), "\u8bf7\u5148\u7ed3\u675f\u884c\u7a0b!", Toast.LENGTH_SHORT).show();				
		}
	}
	
	/**
	 * Receives Baidu fixes about once per second, moves the location marker, centres the map on
	 * the first fix and asks MainHandler to redraw speed and distance.
	 */
	public class MyBDLocationListenner implements BDLocationListener  {
	    @Override
	    public void onReceiveLocation(BDLocation location) {
	        // mMapView is null after onDestroy, so late callbacks are ignored.
	        if (location == null || mMapView == null)
	            return;
	        MyLocationData locData = new MyLocationData.Builder()
	            .accuracy(location.getRadius())
	        	.direction(location.getDirection())
	            .latitude(location.getLatitude())
	            .longitude(location.getLongitude())
	            .build();
	        mBaiduMap.setMyLocationData(locData);
	        if (isFirstLoc) {
            	isFirstLoc = false;
            	// Zoom level 15 is applied first, then the map animates to the fix so the first
            	// view is both zoomed and centred.
            	mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));
            	
                LatLng startPosition = new LatLng(location.getLatitude(), location.getLongitude());  
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(startPosition);  
                mBaiduMap.animateMapStatus(u);           
            }
	        // While idle, MainHandler reacts to this message by stopping the client, so outside a
	        // trip the map gets a single fix.
	        Message changeMsg = new Message();
			changeMsg.what = nFlashSpeedText;
			handler.sendMessage(changeMsg);
	    }
	    
	    public void onReceivePoi(BDLocation poiLocation) {
	    }
	}
	
	/**
	 * Bound to the main looper; worker threads and listeners post messages here instead of
	 * touching views.
	 */
	public class MainHandler extends Handler {
    	
    	public MainHandler(Looper looper){
    		super(looper);
    	}
    	@Override
    	public void handleMessage(Message msg){
    		// FLOOR truncates rather than rounds: 12.37 shows as 12.3 and 0.99 as 0.9.
    		DecimalFormat df = new DecimalFormat("0.0");
    		df.setRoundingMode(RoundingMode.FLOOR);
    		if(msg.what == nFlashAllText){
    			tv_totalTrip.setText(df.format(curSumData.getPersonTotalDistance()));
 				tv_averageScore.setText(String.valueOf(curSumData.getAverageDrivingScore()));
 				
 				tv_realSpeed.setText(curSpeed);
 				tv_averageSpeed.setText(df.format(curtripDrivingData.getTripAvgVelocity()));
 				tv_breakTimes.setText(String.valueOf(curtripDrivingData.getBreakTimes()));
 				tv_accTimes.setText(String.valueOf(curtripDrivingData.getAccTimes()));
 				tv_overSpeedTimes.setText(String.valueOf(curtripDrivingData.getOverSpeedTimes()));
 				tv_sharpTurnTimes.setText(String.valueOf(curtripDrivingData.getSharpTurnTimes()));
 				
 				tv_tripScore.setText(String.valueOf(curtripDrivingData.getTripScore()));
 				tv_totalScore.setText(String.valueOf(curtripDrivingData.getTotalScore()));				
			}
    		if(msg.what == nFlashSpeedText){  
    			// Outside a trip only the first fix is wanted, so the client is stopped here and
    			// restarted at trip start.
    			if (!isRecording) {
    				mLocClient.stop();
        		}
    			tv_realSpeed.setText(curSpeed);
    			tv_tripDistance.setText(df.format(curDistance));

    		}
    	}
    }
	
	/**
	 * Turns GPS fixes into the live speed, the trip distance and the position fields of
	 * curSensorData.
	 */
	public class GpsLocationListener implements LocationListener {	 
	    @Override
		public void onLocationChanged(Location location) {
	    	// Stamped for every fix, accepted or not, so gpsStatusListener can see fixes resume
	    	// and set isGpsValid again.
	    	mLastLocationMillis = System.currentTimeMillis();
	        if (isGpsValid) {
	        	
	        	// Only fixes from the gps provider with accuracy under 16 m change speed and
	        	// distance; poorer valid fixes still fill curSensorData below.
	        	if (location.getAccuracy()<16 && location.getProvider().equals("gps")) {         		
	            	DecimalFormat df = new DecimalFormat("##0.0##");
	            	df.setRoundingMode(RoundingMode.FLOOR);
	            	// Metres per second times 3.6 gives km/h: 10 m/s becomes 36.0, printed with up
	            	// to three decimals and truncated.
	            	curSpeed=df.format(location.getSpeed()*3.6);           	
	            	double dis = Utils.getInstance().getTwoPositionsDis(lastVaildGpsInfo.getdLastLat(),lastVaildGpsInfo.getdLastLon(),
	            			location.getLatitude(),location.getLongitude());
	            	// A result of -1 adds nothing, but the point below still becomes the start of
	            	// the next step.
	            	if (dis != -1) {
	            		curDistance+=dis;
	                }
	            	lastVaildGpsInfo.setdLastLat(location.getLatitude());
	            	lastVaildGpsInfo.setdLastLon(location.getLongitude());
	            	lastVaildGpsInfo.setmLastValidMillis(mLastLocationMillis);
	            }

	            curSensorData.setGpsProvider(location.getProvider());
	            curSensorData.setGpsSpeed(location.getSpeed());
	            curSensorData.setGpsBear(location.getBearing());
	            curSensorData.setGpsAccuracy(location.getAccuracy());
	            curSensorData.setLatitude(location.getLatitude());
	            curSensorData.setLongitude(location.getLongitude());

	        } else {
	        	// Without a valid GPS state, the CSV rows carry an empty provider and zero speed,
	        	// bearing, accuracy and position.
	        	curSensorData.setGpsProvider("");
	        	curSensorData.setGpsSpeed(0);
	        	curSensorData.setGpsBear(0);
	        	curSensorData.setGpsAccuracy(0);
	        	curSensorData.setLatitude(0);
	        	curSensorData.setLongitude(0);
	        }
	    }

	    @Override
		public void onProviderDisabled(String provider) {
	 
	    }
	    @Override
		public void onProviderEnabled(String provider) {
	    }
	    @Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
	    }
	}
	
	/**
	 * Keeps only the newest reading per sensor; averaging is left to writeCSV, which samples these
	 * values every 50 ms.
	 */
	private final class MySensorEventListener implements SensorEventListener{
		@Override
		public void onSensorChanged(SensorEvent event) {
			if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER){
				curSensorData.setAccX(event.values[0]);
				curSensorData.setAccY(event.values[1]);
				curSensorData.setAccZ(event.values[2]);	
			}else if(event.sensor.getType()==Sensor.TYPE_GYROSCOPE){
				curSensorData.setGyroX(event.values[0]);
				curSensorData.setGyroY(event.values[1]);
				curSensorData.setGyroZ(event.values[2]);	
			}else if(event.sensor.getType()==Sensor.TYPE_MAGNETIC_FIELD){
				// Magnetic-field readings are stored in the Ori fields and written as the last
				// three sensor columns.
				curSensorData.setOriX(event.values[0]);
				curSensorData.setOriY(event.values[1]);
				curSensorData.setOriZ(event.values[2]);	
			}
		}

		@Override
		public void onAccuracyChanged(Sensor arg0, int arg1) {			
		}
		
	}
	
	/**
	 * Runs every 30 s during a trip, sending blocks through FileOperator and pulling back live
	 * trip scores when one was sent.
	 */
	class uploadCSV extends TimerTask {
		@Override
		public void run() {	
			synchronized (fileOperator) { // 行程结束的上传等待本次上传完成
				// The false flag marks a periodic upload; an unchanged block id means nothing was
				// sent, so no server query follows.
				int newBlockID = fileOperator.uploadFile(false,tripInfoFileFolder,block_id,trip_id,comHttp);

				if(block_id != newBlockID) {
					block_id=newBlockID;
					
					// Give the server time to process the uploaded block
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					String endSendTime = DataUtils.getSystemOfDateByFormat("yyyy-MM-dd HH:mm:ss");
					// Asks the server for the trip's data from trip start until now; a null answer
					// keeps the previous figures on screen.
					TripDrivingData tdd=comHttp.getRealTripDrivingData(trip_starttime, endSendTime);
					if (tdd != null) {
						curtripDrivingData = tdd;
						Message changeMsg = new Message();
						changeMsg.what = nFlashAllText;
						handler.sendMessage(changeMsg);
					}
				}
			}
		}
	}
	
	/**
	 * Samples curSensorData every 50 ms, builds one CSV row per second and flushes the rows to a
	 * compressed file every 3600 ticks.
	 */
	class writeCSV extends TimerTask {   
        @Override
        public void run() {
        	writeCSVTimerCount++;
        	Date curDate = new Date();
        	String strTimestamp;
        	
        	// Tick 10 falls about 0.7 s after the start; the empty check keeps the id from being
        	// replaced when the counter wraps at 3600 and passes 10 again.
        	if(writeCSVTimerCount==10 && trip_id.equals("")) {          		  		
          		trip_id=tripIDDataFormat.format(curDate);
          	}
        	
        	// Every 10th tick the accumulated sensor samples are averaged into one entry
        	if(writeCSVTimerCount % 10 == 0){
        		// Ticks 1 to 9 only add to the sums, so tick 10 adds its own reading and divides
        		// by 10, giving the mean of 10 readings over 500 ms: nine AccX values summing 88.2
        		// plus a current 9.8 give 9.8.
        		sensorData.append(String.format("%.6f,%.6f,%.6f,%.6f,%.6f,%.6f,%.6f,%.6f,%.6f",
	        			((double)avgSensorVal[0]+curSensorData.getAccX())/10,
	        			((double)avgSensorVal[1]+curSensorData.getAccY())/10,
	        			((double)avgSensorVal[2]+curSensorData.getAccZ())/10,
	        			((double)avgSensorVal[3]+curSensorData.getGyroX())/10,
	        			((double)avgSensorVal[4]+curSensorData.getGyroY())/10,
	        			((double)avgSensorVal[5]+curSensorData.getGyroZ())/10,
	        			((double)avgSensorVal[6]+curSensorData.getOriX())/10,
	        			((double)avgSensorVal[7]+curSensorData.getOriY())/10,
	        			((double)avgSensorVal[8]+curSensorData.getOriZ())/10)).append(",");
        		
        		for (int i = 0;i < avgSensorVal.length;i++) {
        			avgSensorVal[i]=0;
        		}
        	}else {
        		avgSensorVal[0] += curSensorData.getAccX();
        		avgSensorVal[1] += curSensorData.getAccY();
        		avgSensorVal[2] += curSensorData.getAccZ();
        		avgSensorVal[3] += curSensorData.getGyroX();
        		avgSensorVal[4] += curSensorData.getGyroY();
        		avgSensorVal[5] += curSensorData.getGyroZ();
        		avgSensorVal[6] += curSensorData.getOriX();
        		avgSensorVal[7] += curSensorData.getOriY();
        		avgSensorVal[8] += curSensorData.getOriZ();
        	}
        	// Every 20 ticks, once a second, a row is built: timestamp, provider, speed, bearing,
        	// accuracy, longitude, latitude, then the two averaged sensor groups of that second,
        	// then a fixed zero and an empty column.
        	if(writeCSVTimerCount % 20 == 0){
        		strTimestamp = sensorInfoDateFormat.format(curDate);
        		curSensorData.setTimestamp(strTimestamp);

        		csvMsg.append(curSensorData.getTimestamp()).append(",")
        				.append(curSensorData.getGpsProvider()).append(",")
        				.append(String.format("%.6f,%.6f,%.6f,%.6f,%.6f",
             		       	    curSensorData.getGpsSpeed(),
             		       	    curSensorData.getGpsBear(),
             		       	    curSensorData.getGpsAccuracy(),             		
             					curSensorData.getLongitude(),
             					curSensorData.getLatitude())).append(",")
             			.append(sensorData).append(String.format("%d, ,\n",0));
        		// Cleared so each row carries only the sensor groups gathered since the previous
        		// row.
        		sensorData.setLength(0);
        	}
        	
        	// 3600 ticks of 50 ms is 180 s; the file name joins app_name, phone_num and the HHmmss
        	// time.
        	if(writeCSVTimerCount == 3600){
        		writeCSVTimerCount=0;
        		Date time = new Date();
        		String csvFileName=tripInfoFileFolder + "/" + app_name + phone_num + fileNameDataFormat.format(time) + ".csv";
        		
        		// csvMsg is cleared only when the file was created, so rows from a failed flush
        		// stay in the buffer for the next one.
        		if(fileOperator.createCSVFile(csvFileName))	{
        			fileOperator.writeCSVFileAndCompress(csvFileName,csvMsg);
        			csvMsg.setLength(0);
        		}
	        }
        } 
    }
	
	/**
	 * Fills in missing start and end addresses of stored trips, one reverse-geocode request at a
	 * time, and writes each result back to the database.
	 */
	public class GeoReverseCodeThread extends Thread{
		@Override
		public void run() {
			
			// objLock is held for the whole run; each wait releases it so the geocoder callback
			// can deliver its answer.
			synchronized (objLock) {	
				IsGeoReverseCoding=true;
				List<TripDrivingData> histroyDrivingData;
				histroyDrivingData = dataBS.selectTripDrvingData(phone_num, "2014-01-01 00:00:00", DataUtils.getSystemOfDateByFormat("yyyy-MM-dd HH:mm:ss"), true);		
				if(histroyDrivingData!=null ) {
					// Even indices handle a trip's start position, odd ones its end position
					for(int i=0;i < histroyDrivingData.size()*2;i++) {
						boolean bNeedConvert=false;
						double dLat = 0;
	 					double dLog = 0;
	 			
						if(i%2 == 0) {													
		 					if(histroyDrivingData.get(i/2).getStartPositon().equals("")) {
		 						dLat = histroyDrivingData.get(i/2).getStartLatitude();
		 						dLog = histroyDrivingData.get(i/2).getStartLongitude();
		 						bNeedConvert=true;
		 					}		 					
						}else {
							if(histroyDrivingData.get((i-1)/2).getEndPostion().equals("")) {
								dLat = histroyDrivingData.get((i-1)/2).getEndLatitude();
								dLog = histroyDrivingData.get((i-1)/2).getEndLongitude();
								bNeedConvert=true;
							}							
						}
						// Only empty positions are looked up, so a later run skips addresses
						// already stored.
						if(bNeedConvert) {
							// A zero latitude or longitude is taken as no recorded position and
							// gets the placeholder without a request.
							if((dLat != 0) && (dLog != 0)) {
								// Convert GPS coordinates to Baidu coordinates
								CoordinateConverter converter= new CoordinateConverter();
								converter.from(CoordinateConverter.CoordType.GPS);
								LatLng geo=new LatLng(dLat,dLog);
								converter.coord(geo);
								LatLng newLat=converter.convert();
								
								strReverseGeoPos = ""; // 超时未应答时不沿用上一次的地址
								mSearch.reverseGeoCode(new ReverseGeoCodeOption()
					    				.location(newLat));
								
								try {
									// Waits at most 8 s; on timeout the empty address is stored,
									// so that position is looked up again on the next run.
									objLock.wait(8000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}else {
								strReverseGeoPos = "\u65e0GPS\u4fe1\u53f7";							
							}
							
							// Both positions are written back so the database row keeps its other
							// address while gaining the one just resolved.
							if(i%2 == 0) {
								histroyDrivingData.get(i/2).setStartPositon(strReverseGeoPos);
								dataBS.updateTripDrivingDataPositon(histroyDrivingData.get(i/2).getTripID(), histroyDrivingData.get(i/2).getStartPositon(), histroyDrivingData.get(i/2).getEndPostion());
							}else {
								histroyDrivingData.get((i-1)/2).setEndPostion(strReverseGeoPos);
								dataBS.updateTripDrivingDataPositon(histroyDrivingData.get((i-1)/2).getTripID(), histroyDrivingData.get((i-1)/2).getStartPositon(), histroyDrivingData.get((i-1)/2).getEndPostion());
							}
						}			
					}
				}
				IsGeoReverseCoding=false;
			}	
		}
	}
	
	/**
	 * Finishes a trip in the background: writes and uploads the remaining rows, clears the local
	 * folder, syncs with the server and redraws the totals and this trip's scores.
	 */
	public class TripEndWorkThread extends Thread{
		@Override
		public void run() {
			
			// Sharing the fileOperator monitor with uploadCSV makes a periodic upload in progress
			// finish before the final one starts.
			synchronized (fileOperator) {
				Date time = new Date();
				String csvFileName=tripInfoFileFolder + "/" + app_name + phone_num + fileNameDataFormat.format(time) + ".csv";
				
				if(fileOperator.createCSVFile(csvFileName))	{
					if(fileOperator.writeCSVFileAndCompress(csvFileName, csvMsg)) {
						// The true flag marks the final upload of the trip.
						block_id=fileOperator.uploadFile(true, tripInfoFileFolder,block_id,trip_id,comHttp);
					}		
				}			
				try {
					// The folder is emptied whether or not the upload succeeded.
					fileOperator.delAllFile(tripInfoFileFolder);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			try {
				// Waits 5 s before syncing, the same pause uploadCSV leaves the server after a
				// block.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			DataSynchronization ds=new DataSynchronization(Activity_Home.this);
			try {
				if (ds.startDataSyn(phone_num)){
					PersonSumData sumData;
					sumData=dataBS.getPersonSumDataFromDataBase(phone_num);
					if (sumData != null) {
						curSumData = sumData;
					}

					String endSendTime = DataUtils.getSystemOfDateByFormat("yyyy-MM-dd HH:mm:ss");
					// Looks up trips from this trip's start until now and shows the first one
					// returned as the finished trip.
					List<TripDrivingData> data = dataBS.selectTripDrvingData(phone_num, trip_starttime, endSendTime, false);
					if(data != null) {
						curtripDrivingData = data.get(0);
					}
				
					Message changeMsg = new Message();
					changeMsg.what = nFlashAllText;
					handler.sendMessage(changeMsg);
				}			
			}catch (Exception e) {
				e.printStackTrace();
            }	
			
			// Clearing the flag re-enables the record button and navigation.
			isDataSynchronizationing=false;
			
			if(!IsGeoReverseCoding){
				Thread geoRevThread = new GeoReverseCodeThread();
				geoRevThread.start();
			}
		}
	}

}
