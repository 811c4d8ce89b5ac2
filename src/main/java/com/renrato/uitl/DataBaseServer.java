/*
 * Keeps a local SQLite copy of driving data in three tables: one summary row per user, one row per
 * trip, and one row per trip event. Every query method goes through the static db handle, which
 * only createDataBaseAndTables assigns, so that method must run before any read or write or they
 * throw NullPointerException. saveDataSyn writes a summary and a batch of trips with their events
 * in one transaction. The seven-day distance map is stored as a comma-joined text of seven values
 * and parsed back into keys 1 to 7 on read.
 */
package com.renrato.uitl;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.renrato.entity.EventInfo;
import com.renrato.entity.PersonSumData;
import com.renrato.entity.TripDrivingData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库访问类
 */

public class DataBaseServer extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "UBI.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, which drops and recreates every
	 * table, so all stored rows are lost.
	 */
	private static final int DATABASE_VERSION = 3;
	/**
	 * Static, so every DataBaseServer instance shares the handle opened by whichever instance
	 * called createDataBaseAndTables.
	 */
	private static SQLiteDatabase db;

	public DataBaseServer(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * getWritableDatabase creates or upgrades the file through onCreate or onUpgrade as needed;
	 * any exception is printed and reported as false instead of being thrown.
	 */
	public boolean createDataBaseAndTables(Context context) throws SQLException {
		Log.e("DataBaseServer", "创建数据库和表。。。");
		boolean flag = false;
		try {
			db = getWritableDatabase();
			if (db != null) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e("DBOpenHelper", "onCreate...");
		String sql = "CREATE TABLE if not exists PersonSumDataTable "
				+ " (id INTEGER primary key autoincrement, userID text UNIQUE, averageDrivingScore integer,"
				+ "personTotalDistance real,weekDistance text,updateTime text)";

		String sql2 = "CREATE TABLE  if not exists HistoryDrivingDataTable "
				+ " (id INTEGER primary key autoincrement, tripID text UNIQUE, userID text,"
				+ "startTime text,endTime text,startLongitude real,startLatitude real,endLongitude real,"
				+ "endLatitude real,startPositon text,endPostion text,tripDistance real,tripAvgVelocity real,"
				+ "tripScore integer,totalScore integer,breakTimes integer,accTimes integer,sharpTurnTimes integer,overSpeedTimes integer)";

		String sql3 = "CREATE TABLE if not exists EventInfoDataTable "
				+ " (id INTEGER primary key autoincrement,userID text, tripID text ,eventType integer,"
				+ " startTime text,endTime text,locationLon real,locationLat real,"
				+ " position text,eventID integer)";
		db.execSQL(sql);
		db.execSQL(sql2);
		db.execSQL(sql3);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "DROP TABLE IF EXISTS PersonSumDataTable";
		String sql2 = "DROP TABLE IF EXISTS HistoryDrivingDataTable";
		String sql3 = "DROP TABLE IF EXISTS EventInfoDataTable";
		Log.e("DBOpenHelper", "onUpgrade...");
		db.execSQL(sql);
		db.execSQL(sql2);
		db.execSQL(sql3);

		onCreate(db);
	}

	/**
	 * 取个人总数据
	 * 
	 * @param pcUserID
	 * @return
	 */
	public PersonSumData getPersonSumDataFromDataBase(String pcUserID) {
		// Because userID is UNIQUE, at most one row comes back; the method returns null when the
		// user has no summary yet. A null id is passed on as the text "null".
		System.out.println("从数据库获取个人总结数据。。。");
		StringBuffer sql = new StringBuffer();
		sql.append("select userID,averageDrivingScore,personTotalDistance,weekDistance,updateTime ");
		sql.append("from PersonSumDataTable where userID=?");
		Cursor cursor = db.rawQuery(sql.toString(), new String[] { String.valueOf(pcUserID) });
		List<PersonSumData> list = new ArrayList<PersonSumData>();
		while (cursor.moveToNext()) {
			PersonSumData data = new PersonSumData();
			data.setUserID(cursor.getString(0));
			data.setAverageDrivingScore(cursor.getInt(1));
			data.setPersonTotalDistance(cursor.getFloat(2));
			data.setUpdateTime(cursor.getString(4));
			
			// Rebuilds the map from the stored text, so "12.5,0.0,3.0,0.0,0.0,0.0,7.25" becomes
			// {1=12.5, 2=0.0, ..., 7=7.25}; the column must not be NULL, or split throws.
			Map<Integer, Float> hm = new HashMap<Integer, Float>();
			String wd = cursor.getString(3);
			String[] wds = wd.split(",");
			for (int i = 0 ; i < wds.length ; i++) {
				hm.put(i+1, Float.parseFloat(wds[i]));
			}
			data.setWeekDistance(hm);
			list.add(data);
		}
		cursor.close();
		PersonSumData pc = null;
		if (list != null && list.size() > 0) {
			pc = list.get(0);
		}
		return pc;

	}

	/**
	 * 获取行程表数据
	 * 
	 * @param pcUserID
	 * @param pcStartTime
	 * @param pcEndTime
	 * @return
	 */
	public List<TripDrivingData> selectTripDrvingData(String pcUserID,String pcStartTime,String pcEndTime,boolean isPosNull) {
		// The time bounds are compared as SQLite text, so they filter correctly only when stored
		// and passed times share a sortable layout such as "yyyy-MM-dd HH:mm:ss".
		StringBuffer sql = new StringBuffer();
		sql.append("select tripID,userID,startTime,endTime,startLongitude,startLatitude,endLongitude,endLatitude,");
		sql.append("startPositon,endPostion,tripDistance,tripAvgVelocity,tripScore,totalScore,breakTimes,accTimes,sharpTurnTimes,overSpeedTimes ");
		sql.append("from HistoryDrivingDataTable where userID=? and startTime>=? and  endTime<=? ");
		if (isPosNull) {
			// Matches only empty strings; a NULL position does not satisfy ='' and is left out.
			sql.append(" and (startPositon='' or endPostion='' ) ");
		}
		sql.append(" order by endTime desc");
		Cursor cursor = db.rawQuery(sql.toString(), new String[] { String.valueOf(pcUserID), pcStartTime, pcEndTime });
		List<TripDrivingData> list = new ArrayList<TripDrivingData>();
		// Cursor indexes 0 to 17 follow the select list order, so adding or reordering a column
		// means renumbering these reads.
		while (cursor.moveToNext()) {
			TripDrivingData tdd = new TripDrivingData();
			tdd.setTripID(cursor.getString(0));
			tdd.setUserID(cursor.getString(1));
			tdd.setStartTime(cursor.getString(2));
			tdd.setEndTime(cursor.getString(3));
			tdd.setStartLongitude(cursor.getFloat(4));
			tdd.setStartLatitude(cursor.getFloat(5));
			tdd.setEndLongitude(cursor.getFloat(6));
			tdd.setEndLatitude(cursor.getFloat(7));
			tdd.setStartPositon(cursor.getString(8));
			tdd.setEndPostion(cursor.getString(9));
			tdd.setTripDistance(cursor.getFloat(10));
			tdd.setTripAvgVelocity(cursor.getFloat(11));
			tdd.setTripScore(cursor.getInt(12));
			tdd.setTotalScore(cursor.getInt(13));
			tdd.setBreakTimes(cursor.getInt(14));
			tdd.setAccTimes(cursor.getInt(15));
			tdd.setSharpTurnTimes(cursor.getInt(16));
			tdd.setOverSpeedTimes(cursor.getInt(17));
			list.add(tdd);
		}
		cursor.close();
		// Callers get null, not an empty list, when no trip matches.
		if (list == null || list.size()<=0) {
			list = null;
		}
		return list;

	}
	
	/**
	 * 行程表更新
	 * @param ptripID
	 * @param pstartPositon
	 * @param pendPostion
	 * @return
	 */
	public boolean updateTripDrivingDataPositon(String ptripID, String pstartPositon,
			String pendPostion) {
		// Returns true even when no row has the tripID; only an SQLException gives false.
		boolean flag = true;
		try {
			db.execSQL(
					"update HistoryDrivingDataTable set startPositon=?,endPostion=? where tripID=?",
					new Object[] { pstartPositon, pendPostion,
							ptripID });
		} catch(SQLException ee) {
			ee.printStackTrace();
			flag = false;
		}
		return flag;
	}
	

	/**
	 * 查看行程数据统计
	 * 
	 * @param tripId
	 * @return
	 */
	public int getCountByHistory(String tripId,String userID) {
		// A failed query is printed and counted as 0, which saveDataSyn reads as "trip not stored
		// yet". Run inside saveDataSyn's transaction on the same handle, it also sees rows that
		// transaction has inserted but not yet committed.
		long count = 0;
		try {
			Cursor cursor = db
					.rawQuery("select count(*) from HistoryDrivingDataTable where tripID=? and userID=?",
							new String[] { tripId ,userID});
			cursor.moveToFirst();
			count = cursor.getLong(0);
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (int) count;
	}

	/**
	 * 数据保存到数据库
	 * 
	 * @param pcpsdata
	 * @param ptdata
	 */
	public void saveDataSyn(PersonSumData pcpsdata, List<TripDrivingData> ptdata) {
		// Nothing is committed unless setTransactionSuccessful is reached, so any exception thrown
		// before it, including a NullPointerException, makes endTransaction roll back the summary
		// and all trips written so far.
		try {
			db.beginTransaction();
			if (pcpsdata != null) {
				System.out.println("修该个人总结数据。。。。。");
				PersonSumData psdata = this.getPersonSumDataFromDataBase(pcpsdata.getUserID());
				// An existing row means update, otherwise insert; either way the week map must
				// hold non-null values for keys 1 to 7, for example {1=12.5, 2=0.0, ...} is
				// written as "12.5,0.0,...".
				if (psdata != null) {
					StringBuffer weekDistanceStr = new StringBuffer();
					Map<Integer, Float> hm = pcpsdata.getWeekDistance();
					weekDistanceStr.append(hm.get(1).toString()).append(",").append(hm.get(2).toString()).append(",")
					.append(hm.get(3).toString()).append(",").append(hm.get(4).toString()).append(",")
					.append(hm.get(5).toString()).append(",").append(hm.get(6).toString()).append(",")
					.append(hm.get(7).toString());
					db.execSQL(
							"update PersonSumDataTable set averageDrivingScore=?,personTotalDistance=?,weekDistance=?,updateTime=? where userId=?",
							new Object[] { pcpsdata.getAverageDrivingScore(),
									pcpsdata.getPersonTotalDistance(),
									weekDistanceStr.toString(),
									pcpsdata.getUpdateTime(), pcpsdata.getUserID() });
				} else {
					System.out.println("添加个人总结数据。。。。。");
					StringBuffer weekDistanceStr = new StringBuffer();
					Map<Integer, Float> hm = pcpsdata.getWeekDistance();
					weekDistanceStr.append(hm.get(1).toString()).append(",").append(hm.get(2).toString()).append(",")
					.append(hm.get(3).toString()).append(",").append(hm.get(4).toString()).append(",")
					.append(hm.get(5).toString()).append(",").append(hm.get(6).toString()).append(",")
					.append(hm.get(7).toString());
					
					db.execSQL(
							"insert into PersonSumDataTable (userId,averageDrivingScore,personTotalDistance,weekDistance,updateTime) values(?,?,?,?,?)",
							new Object[] { pcpsdata.getUserID(),
									pcpsdata.getAverageDrivingScore(),
									pcpsdata.getPersonTotalDistance(),weekDistanceStr.toString(),
									pcpsdata.getUpdateTime() });
				}
			}
			if (ptdata != null && ptdata.size() > 0) {
				for (int i = 0; i < ptdata.size(); i++) {
					TripDrivingData pctd = ptdata.get(i);
					String ptripId = pctd.getTripID();
					List<EventInfo> eventInfoList = pctd.getEventList();
					int pcCount = this.getCountByHistory(ptripId,pctd.getUserID());
					System.out.println("保存历史行程数据。。。。");
					// A trip already stored for this user is skipped together with its events, so
					// sending it again adds no duplicate rows. Because tripID is UNIQUE across
					// users, a tripID already stored under another user makes this insert throw
					// and rolls back the whole save.
					if (pcCount <= 0) {
						db.execSQL("insert into HistoryDrivingDataTable (tripID,userID,startTime,endTime,startLongitude,"
								+ "startLatitude,endLongitude,endLatitude,startPositon,endPostion,tripDistance,"
								+ "tripAvgVelocity,tripScore,totalScore,breakTimes,accTimes,sharpTurnTimes,overSpeedTimes) "
								+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] {
								ptripId, pctd.getUserID(), pctd.getStartTime(),
								pctd.getEndTime(),
								pctd.getStartLongitude(),
								pctd.getStartLatitude(),
								pctd.getEndLongitude(),
								pctd.getEndLatitude(),
								pctd.getStartPositon(),
								pctd.getEndPostion(),
								pctd.getTripDistance(),
								pctd.getTripAvgVelocity(),
								pctd.getTripScore(),
								pctd.getTotalScore(),
								pctd.getBreakTimes(),
								pctd.getAccTimes(),
								pctd.getSharpTurnTimes(),
								pctd.getOverSpeedTimes() });
						if (eventInfoList != null && eventInfoList.size() > 0) {
							for (int j = 0; j < eventInfoList.size(); j++) {
								EventInfo ei = eventInfoList.get(j);
								// Events start with an empty position, which is what
								// getEventListByUserID selects later to fill in through
								// updateEventInfoPositon.
								db.execSQL(
										"insert into EventInfoDataTable (userID,tripID,eventType,startTime,endTime,locationLon,locationLat,position,eventID) values(?,?,?,?,?,?,?,?,?)",
										new Object[] { pctd.getUserID(),ptripId, ei.getType(),
												ei.getStartTime(), ei.getEndTime(),
												ei.getLocationLon(), ei.getLocationLat(),"",
												ei.getEventID() });
							}
						}
					}
				}
			}
			db.setTransactionSuccessful();

		} catch (SQLException ee) {
			ee.printStackTrace();
			throw ee; // 已回滚，告知调用者保存失败
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 获取事件表 根据tripId
	 * 
	 * @param tripId
	 * @return
	 */
	public List<EventInfo> getEventListByTrip(String tripId) {
		// Rows come back latest startTime first. Position is the last selected column, index 7,
		// and the method returns null when the trip has no events.
		StringBuffer sql = new StringBuffer();
		sql.append("select tripID,eventType,startTime,endTime,locationLon,locationLat,eventID,position ");
		sql.append("from EventInfoDataTable where tripID=? order by startTime desc");
		Cursor cursor = db.rawQuery(sql.toString(), new String[] { tripId });
		List<EventInfo> list = new ArrayList<EventInfo>();
		while (cursor.moveToNext()) {
			EventInfo ei = new EventInfo();
			ei.setTripID(cursor.getString(0));
			ei.setType(cursor.getInt(1));
			ei.setStartTime(cursor.getString(2));
			ei.setEndTime(cursor.getString(3));
			ei.setLocationLon(cursor.getDouble(4));
			ei.setLocationLat(cursor.getDouble(5));
			ei.setEventID(cursor.getInt(6));
			ei.setPosition(cursor.getString(7));
			list.add(ei);
		}
		cursor.close();
		if (list == null || list.size()<=0) {
			list = null;
		}
		return list;

	}
	
	/**
	 * 事件表更新
	 * @param eventID
	 * @param position
	 * @return
	 */
	public boolean updateEventInfoPositon(int eventID,String position) {
		// eventID is not unique in the schema, so every row carrying it is updated; the result is
		// true even when none matched.
		boolean flag = true;
		try {
			db.execSQL(
					"update EventInfoDataTable set position=? where eventID=?",
					new Object[] { position, eventID });
		} catch(SQLException ee) {
			ee.printStackTrace();
			flag = false;
		}
		return flag;
	}
	
	/**
	 * 获取事件表 获取经纬度信息 和事件唯一标识
	 * 
	 * @param userID
	 * @return
	 */
	public List<EventInfo> getEventListByUserID(String userID) {
		// Only events whose position is still '' are returned, and only longitude, latitude and
		// eventID are filled; null means nothing is left to fill.
		StringBuffer sql = new StringBuffer();
		sql.append("select locationLon,locationLat,eventID ");
		sql.append("from EventInfoDataTable where userID=? and position=''");
		Cursor cursor = db.rawQuery(sql.toString(), new String[] { userID });
		List<EventInfo> list = new ArrayList<EventInfo>();
		while (cursor.moveToNext()) {
			EventInfo ei = new EventInfo();
			ei.setLocationLon(cursor.getDouble(0));
			ei.setLocationLat(cursor.getDouble(1));
			ei.setEventID(cursor.getInt(2));
			list.add(ei);
		}
		cursor.close();
		if (list == null || list.size()<=0) {
			list = null;
		}
		return list;

	}
	
	
}
