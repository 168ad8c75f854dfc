/*
 * On any broadcast it receives, logs the action and package name, then stores the string "0.0"
 * under both LATITUDE and LONGITUDE in the shared preferences and commits them.
 */
package com.selsadex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selsadex.controller.SharedPreferenceManager;

public class ApplicationInstallBroadCastReceiver extends BroadcastReceiver {

	/**
	 * Kept as text, so readers of LATITUDE and LONGITUDE get "0.0" as a string, not as a number.
	 */
	private String resetLatLongValue="0.0";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		
		Log.v("TAG", "LAUNCHING, action = " + intent.getAction());
		Log.v("TAG", "LAUNCHING, Package = " + context.getPackageName());

		SharedPreferenceManager preferenceManager = SharedPreferenceManager
				.getPreferenceManagerInstance(context.getApplicationContext());
		
		preferenceManager.addStringValue("LATITUDE", resetLatLongValue);
		preferenceManager.addStringValue("LONGITUDE", resetLatLongValue);

		preferenceManager.commitChanges();

	}

}
