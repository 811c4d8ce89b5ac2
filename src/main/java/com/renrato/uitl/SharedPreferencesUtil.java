package com.renrato.uitl;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil
{
	private SharedPreferences sp_tripInfo;
	
	public SharedPreferences getSP(Context context, String spTableName)
	{
		sp_tripInfo = context.getSharedPreferences(spTableName,
				Context.MODE_PRIVATE);
		return sp_tripInfo;
	}
}
