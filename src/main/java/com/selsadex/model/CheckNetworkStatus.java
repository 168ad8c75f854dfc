/*
 * Reports whether the device has a connected mobile or Wi-Fi network, using one shared instance
 * that is created on first request.
 */
package com.selsadex.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetworkStatus {
	
	private static CheckNetworkStatus checkNetworkStatus;
	
	/**
	 * The instance is created on the first call and reused afterwards.
	 */
	public static CheckNetworkStatus getCheckNetworkStatusInstance()
	{
		if(checkNetworkStatus == null)
		{
			checkNetworkStatus = new CheckNetworkStatus();
		}
		return checkNetworkStatus;
	}
	
	// Checks network types 0 (mobile) and 1 (Wi-Fi)
	public boolean isConnectedToInternet(Context context)
	{
		boolean isConnectedToInternet                   = false;
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);		  
		// Returns true when either network reports CONNECTED. Only the first network is checked
		// for null before its state is read.
		if ((connectivityManager.getNetworkInfo(0) != null && connectivityManager.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTED) || 
	            connectivityManager.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTED)	
		{
			isConnectedToInternet = true;
		}
		return isConnectedToInternet;		
	}
}
