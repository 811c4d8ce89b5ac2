/*
 * Keeps the logged-in user and a weakly held set of open screens for the whole process; exit()
 * finishes each registered screen and then empties the set.
 */
package com.renrato.activity;

import android.app.Activity;
import android.app.Application;

import com.renrato.entity.UserInfo;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

// 应用类：保存登录用户，管理所有界面
public class MyAplication extends Application {
	private static MyAplication instance;
	/**
	 * One UserInfo for the whole process, never replaced here; screens and tests read and set its
	 * fields in place.
	 */
	private static UserInfo myInfo = new UserInfo();
	private Set<Activity> activityList = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>()); // 已销毁的界面可被回收

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyAplication getInstance() {
		return instance;
	}

	public static UserInfo getMyInfo() {
		return myInfo;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
