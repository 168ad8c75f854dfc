/*
 * Reads session state from the shared preference manager. It reports whether a non-blank TOKEN is
 * stored and reads the email, phone and partial-registration flags, passing false as each flag's
 * default.
 */
package com.selsadex;

import android.content.Context;

import com.selsadex.controller.SharedPreferenceManager;

public class SessionTokenHandler {

	private Context context;
	private SharedPreferenceManager preferenceManager;

	public SessionTokenHandler(Context context) {
		this.context = context;
		preferenceManager = SharedPreferenceManager
				.getPreferenceManagerInstance(context);
	}

	public boolean isTokenPresent() {
		String token = preferenceManager
				.getStringValue("TOKEN");
		// Whitespace-only tokens count as absent: "  " trims to length 0.
		return token != null && token.trim().length() > 0;
	}

	public boolean isEmailVerified() {
		return preferenceManager.getBooleanValue(
				"IS_EMAIL_VERIFIED", false);
	}

	public boolean isPhoneVerified() {
		return preferenceManager.getBooleanValue(
				"IS_PHONE_VERIFIED", false);
	}

	public boolean isProfileCreated() {
		// The flag is inverted here, so with the false default a missing IS_REGISTERPARTIAL
		// reports the profile as created.
		return !preferenceManager.getBooleanValue(
				"IS_REGISTERPARTIAL", false);
	}
}
