package com.selsadex.xtremum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selsadex.xtremum.view.IntroCardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The launcher shows its splash, then on a first launch the intro cards, which open. */
    @Test
    public void firstLaunchGoesFromSplashToIntroCards() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = null;
        for (long end = System.currentTimeMillis() + 15000; next == null && System.currentTimeMillis() < end; Thread.sleep(100))
            next = shadowOf(splash).getNextStartedActivity();
        assertEquals(IntroCardActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(IntroCardActivity.class, next).setup();
    }
}
