package com.selsadex;

import android.support.v7.app.ActionBarActivity;

import com.flurry.android.FlurryAgent;

/**
 * Base of the app's screens. Like BaseFragment, each screen opens a Flurry session when it starts,
 * logs "In <Class>" when it resumes and closes the session when it stops.
 */
public class BaseActivity extends ActionBarActivity {

	@Override
	protected void onResume() {
		super.onResume();
		FlurryAgent.logEvent("In " + this.getClass().getSimpleName());
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
