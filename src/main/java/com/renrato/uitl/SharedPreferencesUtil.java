/*
 * Opens a named SharedPreferences in private mode and keeps the last one opened in a field.
 */
package com.renrato.uitl;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil
{
	private SharedPreferences sharedPreferences;
	
	public SharedPreferences getSP(Context context, String spTableName)
	{
		sharedPreferences = context.getSharedPreferences(spTableName,
				Context.MODE_PRIVATE);
		return sharedPreferences;
	}
}
