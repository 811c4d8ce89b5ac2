package com.renrato.activity;

import android.app.Activity;
import android.app.Application;

import com.renrato.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

// 应用类：保存登录用户，管理所有界面
public class MyAplication extends Application {
	private static MyAplication instance;
	private static UserInfo myInfo = new UserInfo();
	private List<Activity> activityList = new ArrayList<Activity>();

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
