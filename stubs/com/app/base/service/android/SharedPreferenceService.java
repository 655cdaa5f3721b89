package com.app.base.service.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the maker's base library class com.app.base.service.android.SharedPreferenceService:
 * keeps long and String values under a key in the app's default shared preferences.
 */
public class SharedPreferenceService {

	private final SharedPreferences preferences;

	public SharedPreferenceService(Context context) {
		preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}

	public long getValue(String key, long defaultValue) {
		return preferences.getLong(key, defaultValue);
	}

	public String getValue(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public void putValue(String key, long value) {
		preferences.edit().putLong(key, value).apply();
	}

	public void putValue(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}
}
