package com.selsadex.controller;

import android.app.Activity;

/**
 * Base of the launcher screen. sessionToken holds the stored TOKEN that the splash reads to choose
 * the first screen.
 */
public class SplashScreen extends Activity {

	protected String sessionToken;
}
