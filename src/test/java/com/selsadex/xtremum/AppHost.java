package com.selsadex.xtremum;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.model.SessionManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.selsadex.xtremum.controller.LoginRegisterActivity;

import xtrws.Accounts;
import xtrws.Store;
import xtrws.XtrServer;

/**
 * The host's part, as a device and its launcher play it: the package signed, the server stand-in
 * running on this machine at the port of the app's ipaddress, the launcher activity found in the
 * manifest and started, and each screen that the app opens started in turn.
 */
public class AppHost extends ExternalResource {
    public XtrServer server;
    /** The user that signIn made. */
    public Store.User user;
    private final long sessionSeconds;

    public AppHost() {
        this(1800);
    }

    /** A stand-in whose sessions expire after the given seconds. */
    public AppHost(long sessionSeconds) {
        this.sessionSeconds = sessionSeconds;
    }

    @Override
    protected void before() throws Exception {
        // State that lives as long as the process on a device starts anew with each test's app:
        // what the previous test's app left open is closed and forgotten before this app starts.
        SQLiteDatabase tables = (SQLiteDatabase) take(XtrSQLWrapper.class, "db");
        if (tables != null)
            tables.close();
        DatabaseHandler handler = (DatabaseHandler) take(DatabaseHandler.class, "dbHandler");
        if (handler != null)
            handler.close();
        take(XtrErrorHelper.class, "mAppcontext");
        SessionManager.sessionManager = null;
        Constants.nextScreenCode = 0;
        Application app = RuntimeEnvironment.getApplication();
        DatabaseHandler db = DatabaseHandler.getInstance(app);
        if (!db.isDbExist())
            db.createDatabase();
        // Each test has a new stand-in on the same port: no connection is kept for the next test.
        System.setProperty("http.keepAlive", "false");
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature("3082010a0282010100c0ffee".getBytes())};
        server = new XtrServer(Uri.parse(app.getString(R.string.ipaddress)).getPort(), sessionSeconds).start();
    }

    /** The value of a static field, which is set to null. */
    private static Object take(Class<?> type, String staticField) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(staticField);
        field.setAccessible(true);
        Object value = field.get(null);
        field.set(null, null);
        return value;
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Starts the launcher activity of the manifest as the launcher does. */
    public Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return start(main);
    }

    /**
     * A user with a profile on the stand-in (Asha Rao, asha@example.com, password secret12), signed in
     * as a user does: the login link of the signed-out screen, the login form, then the screen that
     * login opens (the family screen), which is returned.
     */
    public <T extends Activity> T signIn() throws Exception {
        user = Accounts.addUserWithProfile(server.store, "asha@example.com", "secret12", "9876543210",
                "Asha", "Rao", "12 Mar, 1985 12:00:00 AM", 102);
        logIn();
        return next();
    }

    /** Asha's login from the signed-out screen, up to tapping Login. */
    public void logIn() throws Exception {
        Activity signedOut = start(new Intent(RuntimeEnvironment.getApplication(), LoginRegisterActivity.class));
        click(signedOut, R.id.txtLogin);
        Activity login = next();
        type(login, R.id.etUserName, "asha@example.com");
        type(login, R.id.etUserPassword, "secret12");
        click(login, R.id.btnLogin);
    }

    /** Starts the activity of an intent and shows it. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the next screen that the app opens, and starts it. */
    public <T extends Activity> T next() throws Exception {
        return start(nextIntent());
    }

    /** Waits for the next intent of a started activity. */
    public Intent nextIntent() {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the main looper, as the device would, until the condition holds (at most 20 s). */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a toast and returns its text. */
    public static String toast() {
        until(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    public static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        assertNotNull(field);
        field.setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts that the screen shows, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }
}
