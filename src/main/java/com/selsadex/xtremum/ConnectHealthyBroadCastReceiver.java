/*
 * Broadcast receiver whose onReceive only writes an error-level log line; it reads nothing from
 * the context or the intent and changes no state.
 */
package com.selsadex.xtremum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selsadex.controller.SharedPreferenceManager;

public class ConnectHealthyBroadCastReceiver extends BroadcastReceiver {
	
	private SharedPreferenceManager preferenceManager;
	
	@Override
	public void onReceive(Context context, Intent intent) {

		Log.e("ConnectHealthyBroadCastReceiver", "on app Receiver");
		
	}

}
