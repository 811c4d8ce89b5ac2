/*
 * Records one trip's results: start and end times and places, both as position text and as
 * longitude/latitude, the distance, average velocity, a trip score and a total score, counts of
 * four kinds of driving events, and the trip's EventInfo list. It is a Serializable bean whose
 * strings start as empty text and whose numbers start at zero. eventList stays null until
 * setEventList is called. The list is stored and returned by reference, so a caller that changes
 * the returned list changes this trip's list.
 */
package com.renrato.entity;

import java.io.Serializable;
import java.util.List;

// 行程数据
public class TripDrivingData implements Serializable {
	private String tripID = "";
	private String userID = "";
	private String startTime = "";
	private String endTime = "";
	private String startPositon = "";
	private String endPostion = "";
	private double startLongitude;
	private double startLatitude;
	private double endLongitude;
	private double endLatitude;
	/**
	 * No unit is attached to distance or average velocity, and the class neither computes them nor
	 * checks one against the other.
	 */
	private float tripDistance;
	private float tripAvgVelocity;
	/**
	 * tripScore and totalScore are separate values, and nothing here derives one from the other.
	 */
	private int tripScore;
	private int totalScore;
	/**
	 * The four counters are independent ints with no running total, so a caller that needs an
	 * event total must add them.
	 */
	private int breakTimes;
	private int accTimes;
	private int sharpTurnTimes;
	private int overSpeedTimes;
	/**
	 * Null until set, so check it before iterating.
	 */
	private List<EventInfo> eventList;

	public String getTripID() {
		return tripID;
	}

	public void setTripID(String tripID) {
		this.tripID = tripID;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getStartPositon() {
		return startPositon;
	}

	public void setStartPositon(String startPositon) {
		this.startPositon = startPositon;
	}

	public String getEndPostion() {
		return endPostion;
	}

	public void setEndPostion(String endPostion) {
		this.endPostion = endPostion;
	}

	public double getStartLongitude() {
		return startLongitude;
	}

	public void setStartLongitude(double startLongitude) {
		this.startLongitude = startLongitude;
	}

	public double getStartLatitude() {
		return startLatitude;
	}

	public void setStartLatitude(double startLatitude) {
		this.startLatitude = startLatitude;
	}

	public double getEndLongitude() {
		return endLongitude;
	}

	public void setEndLongitude(double endLongitude) {
		this.endLongitude = endLongitude;
	}

	public double getEndLatitude() {
		return endLatitude;
	}

	public void setEndLatitude(double endLatitude) {
		this.endLatitude = endLatitude;
	}

	public float getTripDistance() {
		return tripDistance;
	}

	public void setTripDistance(float tripDistance) {
		this.tripDistance = tripDistance;
	}

	public float getTripAvgVelocity() {
		return tripAvgVelocity;
	}

	public void setTripAvgVelocity(float tripAvgVelocity) {
		this.tripAvgVelocity = tripAvgVelocity;
	}

	public int getTripScore() {
		return tripScore;
	}

	public void setTripScore(int tripScore) {
		this.tripScore = tripScore;
	}

	public int getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}

	public int getBreakTimes() {
		return breakTimes;
	}

	public void setBreakTimes(int breakTimes) {
		this.breakTimes = breakTimes;
	}

	public int getAccTimes() {
		return accTimes;
	}

	public void setAccTimes(int accTimes) {
		this.accTimes = accTimes;
	}

	public int getSharpTurnTimes() {
		return sharpTurnTimes;
	}

	public void setSharpTurnTimes(int sharpTurnTimes) {
		this.sharpTurnTimes = sharpTurnTimes;
	}

	public int getOverSpeedTimes() {
		return overSpeedTimes;
	}

	public void setOverSpeedTimes(int overSpeedTimes) {
		this.overSpeedTimes = overSpeedTimes;
	}

	public List<EventInfo> getEventList() {
		return eventList;
	}

	public void setEventList(List<EventInfo> eventList) {
		this.eventList = eventList;
	}
}
