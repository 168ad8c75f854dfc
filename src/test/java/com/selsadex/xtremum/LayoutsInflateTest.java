/*
 * Inflates each layout resource of the app in an AppCompat activity's theme, and collects every
 * failure with its layout name so a single assertion reports them all.
 */
package com.selsadex.xtremum;

import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    /** Every layout of the app inflates, with the view classes it names, in the app's theme. */
    @Test
    public void everyLayoutInflates() throws Exception {
        // An AppCompatActivity set up by Robolectric supplies the theme and the inflater that
        // resolves the app's view classes.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        List<String> failed = new ArrayList<String>();
        // Reflection over R.layout's public int fields lists each layout id. Names with library
        // prefixes are skipped, so only the app's own layouts are tried.
        for (Field layout : R.layout.class.getFields()) {
            if (!layout.getName().startsWith("abc_") && !layout.getName().startsWith("com_facebook") && !layout.getName().startsWith("notification_")
                    && !layout.getName().startsWith("select_dialog") && !layout.getName().startsWith("support_simple")) {
                try {
                    // A parent FrameLayout lets the root's layout params resolve, and attach=false
                    // keeps the view out of it.
                    inflater.inflate(layout.getInt(null), new FrameLayout(activity), false);
                } catch (RuntimeException e) {
                    failed.add(layout.getName() + ": " + e);
                }
            }
        }
        assertTrue(failed.toString(), failed.isEmpty());
    }
}
