// Stand-in for Helpshift's analytics: there is no analytics service, events go to the log.
package com.helpshift;

import org.json.JSONObject;

public final class Analytics {

    public static void logAction(String action) {
        android.util.Log.d("HelpShiftDebug", "action " + action);
    }

    public static void logEvent(String event, JSONObject extra) {
        android.util.Log.d("HelpShiftDebug", "event " + event + " " + extra);
    }
}
