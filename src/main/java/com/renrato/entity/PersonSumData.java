/*
 * Carries a user's summary figures: an average driving score, a total distance and a distance map
 * keyed by integer, stamped with an update time. Unlike the other entities it is not Serializable,
 * and its strings start as null. weekDistance is stored and returned as the same map object, so a
 * change made through either side is seen by the other.
 */
package com.renrato.entity;

import java.util.Map;

// 个人总结数据
public class PersonSumData {
	private String userID;
	private String updateTime;
	private int averageDrivingScore;
	private float personTotalDistance;
	private Map<Integer, Float> weekDistance;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public int getAverageDrivingScore() {
		return averageDrivingScore;
	}

	public void setAverageDrivingScore(int averageDrivingScore) {
		this.averageDrivingScore = averageDrivingScore;
	}

	public float getPersonTotalDistance() {
		return personTotalDistance;
	}

	public void setPersonTotalDistance(float personTotalDistance) {
		this.personTotalDistance = personTotalDistance;
	}

	public Map<Integer, Float> getWeekDistance() {
		return weekDistance;
	}

	public void setWeekDistance(Map<Integer, Float> weekDistance) {
		this.weekDistance = weekDistance;
	}
}
