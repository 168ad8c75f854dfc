// Stand-in for the Helpshift support library's entry point (the library and its service can't be had):
// opens the on-device support screen.
package com.helpshift;

import android.app.Activity;
import android.content.Intent;

public class Helpshift {

    public Helpshift(Activity activity) {
    }

    public void showSupport(Activity activity) {
        Intent intent = new Intent(activity, HelpshiftActivity.class);
        intent.putExtra("showConvOnReportIssue", false);
        intent.putExtra("showInFullScreen", false);
        activity.startActivity(intent);
    }
}
