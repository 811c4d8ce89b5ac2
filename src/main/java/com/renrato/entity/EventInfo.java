/*
 * Holds one driving event as plain bean properties: it is tied to a trip by tripID and located by
 * a longitude/latitude pair and a position text. It is Serializable, as is TripDrivingData, whose
 * eventList holds these objects. The String fields start as empty text instead of null, and the
 * numbers start at zero.
 */
package com.renrato.entity;

import java.io.Serializable;

// 驾驶事件
public class EventInfo implements Serializable {
	private String tripID = "";
	private String startTime = "";
	private String endTime = "";
	private String position = "";
	private int type;
	private int eventID;
	private double locationLon;
	private double locationLat;

	public String getTripID() {
		return tripID;
	}

	public void setTripID(String tripID) {
		this.tripID = tripID;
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

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getEventID() {
		return eventID;
	}

	public void setEventID(int eventID) {
		this.eventID = eventID;
	}

	public double getLocationLon() {
		return locationLon;
	}

	public void setLocationLon(double locationLon) {
		this.locationLon = locationLon;
	}

	public double getLocationLat() {
		return locationLat;
	}

	public void setLocationLat(double locationLat) {
		this.locationLat = locationLat;
	}
}
