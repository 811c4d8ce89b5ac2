/*
 * Fetches trips from the remote platform for a window that starts at the stored summary's
 * updateTime, or at a fixed earliest time on the first run, and ends now. It rebuilds the summary
 * from them: distance total, score, and per-day distances for the last week from a second remote
 * request. Summary and trips then go to DataBaseServer.saveDataSyn in one transaction. The static
 * context set by the constructor serves both the instance method and the static week helper, and
 * createDataBaseAndTables must already have opened the shared database.
 */
package com.renrato.uitl;

import android.content.Context;
import android.util.Log;

import com.renrato.entity.PersonSumData;
import com.renrato.entity.TripDrivingData;
import com.renrato.httpcall.DataUtils;
import com.renrato.httpcall.comHttpToDataPlatform;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据同步类
 */

public class DataSynchronization {
	/**
	 * Lower bound of the request window when no summary row exists yet.
	 */
	private static final String loadTime = "2014-01-01 00:00:00";

	/**
	 * Static, so each new instance replaces the context that every instance and the static helper
	 * use.
	 */
	private static Context context;

	public DataSynchronization(Context context) {
		DataSynchronization.context = context;
	}

	/**
	 * 调用web端接口
	 * @param userId
	 * @return
	 * @throws Exception 
	 */
	public boolean startDataSyn(String userId) throws Exception {
		// Remote and week-calculation exceptions propagate to the caller, while a failed save is
		// caught and reported as false.
		Log.e("DataSynchronization", "开始数据同步。。。。。。");
		comHttpToDataPlatform ubiservice = new comHttpToDataPlatform(context);
		DataBaseServer dbserver = new DataBaseServer(context);
		PersonSumData psdata = dbserver.getPersonSumDataFromDataBase(userId);
		PersonSumData psDataInfo = null;
		
		List<TripDrivingData> tdData = new ArrayList<TripDrivingData>();
		 
		if (psdata == null) { // 第一次同步
			String startTime = loadTime;
			String endTime = DataUtils.getSystemOfDateByFormat("yyyy-MM-dd HH:mm:ss");
			tdData = ubiservice
					.getTripDrivingData(startTime, endTime);

			if (tdData != null && tdData.size() > 0) {
				// New trips are summed; for example distances 3.2 and 4.8 give 8.0. The score is
				// copied from the last trip in the returned list, not averaged.
				float personTotalDistance = 0.0f;
				int datasize = tdData.size();
				for (int i = 0; i < datasize; i++) {
					personTotalDistance += tdData.get(i).getTripDistance();
				}
				
				psDataInfo = new PersonSumData();
				psDataInfo.setUserID(userId);
				psDataInfo.setAverageDrivingScore(tdData.get(datasize-1).getTotalScore());
				psDataInfo.setPersonTotalDistance(personTotalDistance);
				//日期格式化
				psDataInfo.setUpdateTime(DataUtils.toStrDateFromUtilDateByFormat(DataUtils.getNowTimeDate("yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss"));
				psDataInfo.setWeekDistance(getWeekTripDrivingData());
				
			}
		} else {
			// On later runs the window starts at the last stored updateTime and the new distances
			// are added to the stored total, for example 100.0 plus 8.0 gives 108.0.
			String startTime = psdata.getUpdateTime();
			String endTime = DataUtils.getSystemOfDateByFormat("yyyy-MM-dd HH:mm:ss");
			tdData = ubiservice
					.getTripDrivingData(startTime, endTime);
			
			if (tdData != null && tdData.size() > 0) {
				float personTotalDistance = 0.0f;
				int datasize = tdData.size();
				for (int i = 0; i < datasize; i++) {
					personTotalDistance += tdData.get(i).getTripDistance();
				}
				
				psDataInfo = new PersonSumData();
				psDataInfo.setUserID(userId);
				psDataInfo.setAverageDrivingScore(tdData.get(datasize-1).getTotalScore());
				psDataInfo.setPersonTotalDistance(psdata.getPersonTotalDistance() + personTotalDistance);
				//日期格式化
				psDataInfo.setUpdateTime(DataUtils.toStrDateFromUtilDateByFormat(DataUtils.getNowTimeDate("yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss"));
				psDataInfo.setWeekDistance(getWeekTripDrivingData());
				
			}
		}
		// If no trips came back, psDataInfo stays null, saveDataSyn writes nothing and this still
		// returns true, and updateTime does not move.
		boolean flag = false;
		try {
			dbserver.saveDataSyn(psDataInfo, tdData);
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 获取一周行程总里程
	 * @throws Exception 
	 */
	private static Map<Integer, Float> getWeekTripDrivingData() throws Exception {
		// Builds eight boundaries from currentDateAddDate with offsets -6 to 1 and fetches trips
		// from the -6 boundary until now. Each trip's distance goes to the key whose two
		// neighbouring boundaries strictly surround its start time: key 1 lies between offsets 0
		// and 1, key 7 between -6 and -5.
		Map<Integer, Float> hm = new HashMap<Integer, Float>();
		comHttpToDataPlatform pcs = new comHttpToDataPlatform(context);
		String startTime = DataUtils.toStrDateFromUtilDateByFormat(DataUtils.currentDateAddDate(-6, 6), 
								"yyyy-MM-dd HH:mm:ss");
		Date weekTripTime7 = DataUtils.currentDateAddDate(-6, 6);
		Date weekTripTime6 = DataUtils.currentDateAddDate(-5, 6);
		Date weekTripTime5 = DataUtils.currentDateAddDate(-4, 6);
		Date weekTripTime4 = DataUtils.currentDateAddDate(-3, 6);
		Date weekTripTime3 = DataUtils.currentDateAddDate(-2, 6);
		Date weekTripTime2 = DataUtils.currentDateAddDate(-1, 6);
		Date weekTripTime1 = DataUtils.currentDateAddDate(0, 6);
		Date weekTripTime0 = DataUtils.currentDateAddDate(1, 6);
		
		String endTime = DataUtils.toStrDateFromUtilDateByFormat(DataUtils.getNowTimeDate("yyyy-MM-dd HH:mm:ss"),
								"yyyy-MM-dd HH:mm:ss");
		List<TripDrivingData> ptdata = pcs.getTripDrivingData(startTime, endTime);
		float dayDistance1 = 0;	//一天的行程总里程
		float dayDistance2 = 0;	//一天的行程总里程
		float dayDistance3 = 0; 	//一天的行程总里程
		float dayDistance4 = 0;		//一天的行程总里程
		float dayDistance5 = 0;		//一天的行程总里程
		float dayDistance6 = 0;		//一天的行程总里程
		float dayDistance7 = 0;		//一天的行程总里程
		
		if (ptdata != null) {
			// Start times must match this pattern, or parse throws ParseException, which ends the
			// whole sync.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//小写的mm表示的是分钟 
			
			for (int i = 0; i < ptdata.size(); i++) {
				Date weekTime = dateFormat.parse(ptdata.get(i).getStartTime());
				
				// before and after are strict, so a trip starting exactly on a boundary is added
				// to no day; for example, 5.0 km started between weekTripTime1 and weekTripTime0
				// yields key 1 = 5.0.
				if (weekTripTime1.before(weekTime) && weekTripTime0.after(weekTime)) {
					dayDistance1 += ptdata.get(i).getTripDistance();
				}
				
				if (weekTripTime2.before(weekTime) && weekTripTime1.after(weekTime)) {
					dayDistance2 += ptdata.get(i).getTripDistance();
				}
				
				if (weekTripTime3.before(weekTime) && weekTripTime2.after(weekTime)) {
					dayDistance3 += ptdata.get(i).getTripDistance();
				}
				
				if (weekTripTime4.before(weekTime) && weekTripTime3.after(weekTime)) {
					dayDistance4 += ptdata.get(i).getTripDistance();
				}
				
				if (weekTripTime5.before(weekTime) && weekTripTime4.after(weekTime)) {
					dayDistance5 += ptdata.get(i).getTripDistance();
				}
				
				if (weekTripTime6.before(weekTime) && weekTripTime5.after(weekTime)) {
					dayDistance6 += ptdata.get(i).getTripDistance();
				}
				
				if (weekTripTime7.before(weekTime) && weekTripTime6.after(weekTime)) {
					dayDistance7 += ptdata.get(i).getTripDistance();
				}
				
			}
		}
		
		// All seven keys are filled, with 0 for days without trips, which saveDataSyn needs when
		// it joins keys 1 to 7.
		hm.put(1, dayDistance1);
		hm.put(2, dayDistance2);
		hm.put(3, dayDistance3);
		hm.put(4, dayDistance4);
		hm.put(5, dayDistance5);
		hm.put(6, dayDistance6);
		hm.put(7, dayDistance7);
		
		return hm;
	}
}
