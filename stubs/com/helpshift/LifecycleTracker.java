// Stand-in for Helpshift's session tracker: a session is active while a support screen is started.
package com.helpshift;

import android.app.Activity;

public final class LifecycleTracker {

    public static boolean sessionActive;
    private static int started;

    public static void activityStarted(Activity activity) {
        started++;
        sessionActive = true;
    }

    public static void activityStopped(Activity activity) {
        started = Math.max(0, started - 1);
        sessionActive = started > 0;
    }
}
