package com.selsadex.controller;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file for the whole app. Values are staged in an editor and written by
 * commitChanges. A missing string reads as null.
 */
public class SharedPreferenceManager {

	private static final String PREFERENCE_FILE = "XtrPreferences";
	private static SharedPreferenceManager preferenceManager;

	private Context appContext;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	private SharedPreferenceManager(Context appContext) {
		this.appContext = appContext;
		preferences = appContext.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	// One instance per application (a new one only when the application was re-created).
	public static synchronized SharedPreferenceManager getPreferenceManagerInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (preferenceManager == null || preferenceManager.appContext != appContext)
			preferenceManager = new SharedPreferenceManager(appContext);
		return preferenceManager;
	}

	public String getStringValue(String key) {
		return preferences.getString(key, null);
	}

	public String getStringValue(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	// A null value removes the key, so it reads as null again.
	public void addStringValue(String key, String value) {
		editor.putString(key, value);
	}

	public boolean getBooleanValue(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void setBooleanValue(String key, boolean value) {
		editor.putBoolean(key, value);
	}

	public void commitChanges() {
		editor.commit();
	}
}
