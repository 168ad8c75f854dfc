// Stands in for the GCM client library's registrar. With no push server, register() makes the registration
// id on the device and delivers it as the registration reply broadcast the real service sends.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String KEY_REG_ID = "regId";
	private static final String KEY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static void register(Context context, String... senderIds) {
		Intent reply = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		reply.addCategory(context.getPackageName());
		reply.putExtra("registration_id", UUID.randomUUID().toString());
		new GCMBroadcastReceiver().onReceive(context, reply);
	}

	/** The stored registration id, or "" when the device is not registered. */
	public static String getRegistrationId(Context context) {
		return preferences(context).getString(KEY_REG_ID, "");
	}

	static void storeRegistrationId(Context context, String registrationId) {
		preferences(context).edit().putString(KEY_REG_ID, registrationId).commit();
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		preferences(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
	}
}
