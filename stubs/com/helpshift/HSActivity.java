// Stand-in for Helpshift's base screen: an AppCompat activity.
package com.helpshift;

import android.support.v7.app.AppCompatActivity;

public class HSActivity extends AppCompatActivity {
}
