// Stand-in for Helpshift's logger: writes to android.util.Log.
package com.helpshift;

public final class Log {

    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }
}
