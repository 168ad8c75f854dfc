package com.selsadex.controller;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;
import com.selsadex.model.Constants;

/**
 * Base of the launcher screen. sessionToken holds the stored TOKEN that the splash reads to choose
 * the first screen.
 */
public class SplashScreen extends Activity {

	protected String sessionToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers for push messages once; GCMIntentService.onRegistered stores the id and sends it
		// to the server.
		if (GCMRegistrar.getRegistrationId(this).equals(""))
			GCMRegistrar.register(this, Constants.SENDER_ID);
	}
}
