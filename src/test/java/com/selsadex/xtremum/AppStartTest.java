package com.selsadex.xtremum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.xtremum.controller.LoginActivity;
import com.selsadex.xtremum.controller.LoginRegisterActivity;
import com.selsadex.xtremum.controller.SetOTPActivity;
import com.selsadex.xtremum.view.IntroCardActivity;
import com.selsadex.xtremum.view.MyFamilyActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xtrws.Store;

/**
 * The app's start (README: "mvn -B test -Dtest=AppStartTest#startsFromTheLauncher"): the launcher
 * activity and the screen that the splash opens, with the server stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule
    public AppHost host = new AppHost(2);

    @Test
    public void startsFromTheLauncher() throws Exception {
        Activity splash = host.launch();
        assertEquals(SplashScreenActivity.class, splash.getClass());
        Activity screen = host.next();
        System.out.println("The app lands on " + screen.getClass().getName() + ", showing " + AppHost.texts(screen));
        assertEquals(IntroCardActivity.class, screen.getClass());
    }

    /**
     * Starts the login screen directly rather than through the signed-out screen, and returns only
     * once login has finished that screen, so whatever login stored is in place for route().
     */
    private void logIn() throws Exception {
        Activity login = host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        AppHost.type(login, R.id.etUserName, "asha@example.com");
        AppHost.type(login, R.id.etUserPassword, "secret12");
        AppHost.click(login, R.id.btnLogin);
        AppHost.until(login::isFinishing);
    }

    /** The screen that the splash opens when the app is started again. */
    private String route() throws Exception {
        // Any intent left over from the login is cleared by launch(), so the next started intent
        // is the one the splash chose.
        host.launch();
        return host.nextIntent().getComponent().getClassName();
    }

    @Test
    public void splashRoutesByWhatLoginStored() throws Exception {
        SharedPreferenceManager prefs = SharedPreferenceManager.getPreferenceManagerInstance(RuntimeEnvironment.getApplication());
        // Without this flag the splash opens the intro card, as startsFromTheLauncher shows; with
        // it set and nobody logged in, the route is the signed-out screen.
        prefs.setBooleanValue("IntroCard", true);
        prefs.commitChanges();
        assertEquals(LoginRegisterActivity.class.getName(), route());

        Store.User user = host.server.store.addUser("asha@example.com", "secret12", "9876543210");
        logIn();
        assertEquals(SetOTPActivity.class.getName(), route());

        user.phoneVerified = true;
        logIn();
        assertEquals(MyFamilyActivity.class.getName(), route());
    }

    /** The OTP is sent after the session expired: the app logs in again and repeats the call. */
    @Test
    public void expiredSessionIsRevalidatedAndTheCallRepeated() throws Exception {
        host.server.store.addUser("asha@example.com", "secret12", "9876543210");
        String otp = host.server.store.newOtp(host.server.store.user("asha@example.com"), "ACT_MOB", "9876543210");
        logIn();
        SetOTPActivity otpScreen = host.next();
        // 2500 ms is longer than the 2 s session, so the activate call meets an expired session
        // and must log in again before the family screen opens and phoneVerified turns true.
        Thread.sleep(2500);
        AppHost.type(otpScreen, R.id.edtMobileOTP, otp);
        AppHost.click(otpScreen, R.id.btnActivate);
        Intent family = host.nextIntent();
        assertEquals(MyFamilyActivity.class.getName(), family.getComponent().getClassName());
        assertNotNull(host.server.store.user("asha@example.com"));
        assertEquals(true, host.server.store.user("asha@example.com").phoneVerified);
    }
}
