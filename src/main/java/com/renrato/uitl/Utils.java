/*
 * Collects independent helpers for an Android app built on the Baidu map SDK: connectivity and
 * location-provider checks, timestamp and date formatting, a blinking view animation, distance
 * between GPS points, bounding corners of marker sets, and mobile-number validation. The methods
 * share no state apart from the single instance handed out by getInstance.
 */
package com.renrato.uitl;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils 
{
	private static Utils instance;

	public static Utils getInstance()
	{
		// The instance is created on the first call and the same object is returned afterwards.
		if (instance == null)
		{
			instance = new Utils();
		}
		return instance;
	}
	
	/**
	 * 检查网络是否可用
	 * 
	 * @param: context 上下文环境
	 * @return: true表示网络可用，false表示网络不可用
	 */
	public boolean isNetworkConnected(Context context, boolean isShowToast) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			// A toast appears only when there is no active network at all; an active but
			// unavailable network returns false silently.
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			} else if (isShowToast) {
				Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
			}
		}
		return false;
	}
	
	/**
	 * 获取当前系统时间
	 * 
	 * @return 时间戳字符串
	 */
	public String getNowTimeString() {
		// Produces fourteen digits: four for the year, then two each for month, day, 24-hour hour,
		// minute and second, in the device's default time zone.
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		String str = sf.format(date);
		return str;
	}
	
	/**
	 * 将全数字日期转换为带“-”字符的日期
	 * @param time 全数字的字符串
	 */
	public String getStrDate(String time) {
		// Expects eight digits for year, month and day, and returns them with dashes between the
		// parts.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        Date d = null;
        try {
			d = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
        String s = sdf1.format(d); 
		return s;
	}
	
	/**
	 * 判断当前设备是开启GPS还是关闭GPS
	 */
	public boolean isGPSOPen(LocationManager locationManager){
		boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// Either provider counts, so network-based location alone is enough for true.
		if (gps || network) {
			return true;
		}
		else{
			return false;
		}
	}

	/*
	 * 开始频闪
	 */
	public void startFlick(View view){
		if (null == view) {
			return;
		}
		// Fades from fully opaque to invisible over one second, then reverses, so each full blink
		// takes two seconds and repeats until stopFlick clears it.
		Animation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(1000);
		alphaAnimation.setInterpolator(new LinearInterpolator());
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		view.startAnimation(alphaAnimation);
	}
	
	/*
	 * 停止频闪
	 */
	public void stopFlick(View view){
		if (null == view) {
			return;
		}
		view.clearAnimation();
	}
	
	/*
	 * 计算两个点之间的距离
	 */
	public double getTwoPositionsDis(double startLat, double startLon, double endLat, double endLon){
		double distance;
		// A zero in any coordinate makes the method return -1 without calling the SDK.
		if (startLat != 0 && startLon != 0 && endLat != 0 && endLon != 0) {
			if (startLat != startLon || endLat != endLon) {
				CoordinateConverter converter= new CoordinateConverter();  
			    // Both points are converted from raw GPS coordinates into the map SDK's coordinate
			    // system before measuring.
			    converter.from(CoordinateConverter.CoordType.GPS);
			    // 待转换坐标点
			    LatLng geoStart = new LatLng(startLat, startLon);
			    converter.coord(geoStart);
			    LatLng start = converter.convert();
			    LatLng geoEnd = new LatLng(endLat, endLon);
			    converter.coord(geoEnd);
			    LatLng end = converter.convert();
			    double dis = DistanceUtil.getDistance(start, end);
			    if (dis != -1) {
					// The SDK distance is in metres, so 1500 becomes 1.5 kilometres; -1 from the
					// SDK is passed through unchanged.
					distance = dis/1000;
				}
			    else {
			    	distance = -1;
				}
			}
			else{
				distance = -1;
			}
		}
		else{
			distance = -1;
		}
		
		return distance;
	}
	
	public LatLng getMinPosition(ArrayList<Marker> markerArr){
		double lat,lon,lat1,lon1;
		// The list must hold at least one marker, because the first one seeds both values.
		lat = markerArr.get(0).getPosition().latitude;
		lon = markerArr.get(0).getPosition().longitude;
		
		for(int j=1; j < markerArr.size(); j++)
		{
			lat1 = markerArr.get(j).getPosition().latitude;
			lon1 = markerArr.get(j).getPosition().longitude;
			// Latitude and longitude are minimised separately, so markers at (30, 120) and (31,
			// 119) yield (30, 119), a corner that need not be any marker.
			if(lat > lat1)
			{
				//记录较小值
				lat = lat1;
			}
			if (lon > lon1) {
				lon = lon1;
			}
		}
		LatLng minPosition = new LatLng(lat, lon);
		return minPosition;
	}
	
	public LatLng getMaxPosition(ArrayList<Marker> markerArr){
		double lat,lon,lat1,lon1;
		lat = markerArr.get(0).getPosition().latitude;
		lon = markerArr.get(0).getPosition().longitude;
		
		for(int j=1; j < markerArr.size(); j++)
		{
			lat1 = markerArr.get(j).getPosition().latitude;
			lon1 = markerArr.get(j).getPosition().longitude;
			// As in getMinPosition, each axis is maximised on its own, giving the opposite corner
			// of the bounding box.
			if(lat < lat1)
			{
				//记录较大值
				lat = lat1;
			}
			if (lon < lon1) {
				lon = lon1;
			}
		}
		LatLng maxPosition = new LatLng(lat, lon);
		return maxPosition;
	}
	
	//判断手机号合法性
	public boolean isMobileNO(String mobiles){
		// Accepts exactly eleven digits: a listed three-digit prefix plus eight more, so a prefix
		// such as 154 or 171 is rejected.
		Pattern p = Pattern.compile("^((13[0-9])|(15[012356789])|(17[05678])|(18[0-9])|(14[57]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
}
