package com.selsadex.xtremum;

import static com.selsadex.xtremum.GCMIntentService.NOTIFICATION_TYPE_ID.NEWS;
import static com.selsadex.xtremum.GCMIntentService.NOTIFICATION_TYPE_ID.SHARE_H_SUMMARY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.DataFetchingService;
import com.selsadex.controller.PostMonitor;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.xtremum.controller.LoginActivity;
import com.selsadex.xtremum.view.AppointmentFragment;
import com.selsadex.xtremum.view.LabtestFragment;
import com.selsadex.xtremum.controller.MyFamilyMemberMasterActivity;
import com.selsadex.xtremum.view.MyFamilyActivity;
import com.selsadex.xtremum.view.NewsAndUpdateActivity;
import com.selsadex.xtremum.view.ShareDataImportActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import xtrws.Accounts;
import xtrws.XtrServer;

/** Push registration and messages with their notifications, receivers, refresh services. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    /**
     * Uses the default 1800 s sessions, so no session expires during these tests.
     */
    @Rule
    public AppHost host = new AppHost();

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferenceManager prefs() {
        return SharedPreferenceManager.getPreferenceManagerInstance(app());
    }

    /** The notification that the last push of news, appointments or immunizations showed. */
    private static Notification notification() {
        // News, appointment and immunization pushes all post under the NEWS slot, so this reads
        // whichever of them came last.
        return notification(NEWS);
    }

    /** The notification that the last push of that type showed, its text and the intent of its tap. */
    private static Notification notification(GCMIntentService.NOTIFICATION_TYPE_ID type) {
        // The notification id is the ordinal of the type, so a later push of the same type
        // replaces the earlier notification and only the latest is found here.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(type.ordinal());
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private Intent tap(Notification notification) throws Exception {
        // Sending the PendingIntent only records the activity start; nextIntent waits until that
        // intent shows up and returns it.
        notification.contentIntent.send();
        return host.nextIntent();
    }

    @Test
    public void appRegistersForPushAndSendsItsRegistration() throws Exception {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e11d2b7a4");
        host.launch();
        InfoTest.gcm();
        String registration = GCMRegistrar.getRegistrationId(app());
        assertNotEquals("", registration);
        assertEquals(registration, prefs().getStringValue("GCM_REG_ID"));
        assertEquals("5f3a9c0e11d2b7a4", prefs().getStringValue("DEVICE_ID"));
        assertEquals(registration, host.server.store.all("PushDevice", "deviceId", "5f3a9c0e11d2b7a4").get(0).get("pushDeviceId").getAsString());
    }

    @Test
    public void newsPushesAddUpdateAndDeleteTheStoredItemAndOpenTheNews() throws Exception {
        host.signIn();
        InfoTest.push(Constants.EXTRA_ACTION, Constants.ACTION_NEWS_ADD, Constants.EXTRA_RECOGNITION_ID, "7001");
        assertEquals(app().getString(R.string.new_event_added_from_) + "ConnectHealthy", text(notification()));
        assertEquals("0", InfoTest.status(7001));
        // Sets every stored item to status 2, so the update push's reset back to "0" becomes
        // visible.
        DatabaseHandler.getInstance(app()).getDatabase().execSQL("update Recognition set status = 2");
        InfoTest.push(Constants.EXTRA_ACTION, Constants.ACTION_NEWS_UPDATE, Constants.EXTRA_RECOGNITION_ID, "7001");
        assertEquals("0", InfoTest.status(7001));
        Intent open = tap(notification());
        assertEquals(NewsAndUpdateActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Notification", open.getStringExtra("from"));
        InfoTest.push(Constants.EXTRA_ACTION, Constants.ACTION_NEWS_DELETE, Constants.EXTRA_RECOGNITION_ID, "7001");
        // After the delete push the row is gone, so no status is found.
        assertEquals(null, InfoTest.status(7001));
    }

    /**
     * Builds the push as alternating keys and values. Only the action and personId vary between
     * tests, which decide whether the push is an add or a cancel and whose records it concerns.
     */
    private static String[] appointment(String action, String personId) {
        return new String[] {Constants.EXTRA_ACTION, action, "patientName", "Asha", "doctorName", "Mehta",
                "fromDate", "12 Apr, 2026", "fromTime", "10:30 AM", "personId", personId, "appointmentId", "51"};
    }

    @Test
    public void appointmentPushRefreshesAndOpensThatMembersAppointments() throws Exception {
        host.signIn();
        clinicRecords();
        InfoTest.push(appointment(Constants.ACTION_ADD_AAPT, "" + host.user.personId));
        AppHost.until(() -> stored("PatientAppointment") == 1);
        assertEquals("Asha" + app().getString(R.string._s_appointment_is_schedule_with_dr_) + "Mehta" + app().getString(R.string._on_date_)
                + "12 Apr, 2026" + app().getString(R.string._time_) + "10:30 AM", text(notification()));
        Intent open = tap(notification());
        assertEquals(MyFamilyMemberMasterActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(host.user.personId, open.getLongExtra("personId", 0));
        MyFamilyMemberMasterActivity member = host.start(open);
        assertTrue(member.getSupportFragmentManager().findFragmentById(R.id.content) instanceof AppointmentFragment);
        AppHost.until(() -> AppHost.texts(member).toString().contains("Meera Kulkarni"));
    }

    /** A push for someone outside the family is shown, but nothing is fetched for them. */
    @Test
    public void appointmentPushForSomeoneOutsideTheFamily() throws Exception {
        host.signIn();
        clinicRecords();
        // 424242 is not the personId of anyone in the signed-in family.
        InfoTest.push(appointment(Constants.ACTION_CAN_AAPT, "424242"));
        assertTrue(text(notification()).endsWith(app().getString(R.string._has_been_cancelled)));
        assertEquals(424242, tap(notification()).getLongExtra("personId", 0));
        // The sleep followed by a single looper idle gives any fetch the push might start time to
        // complete, before the test checks that nothing was stored.
        Thread.sleep(500);
        AppHost.until(() -> true);
        assertEquals(0, stored("PatientAppointment"));
    }

    @Test
    public void immunizationPushOpensThatMembersImmunizations() throws Exception {
        host.signIn();
        String personId = "" + host.user.personId;
        InfoTest.push(Constants.EXTRA_ACTION, Constants.ACTION_ADD_IMMUNIZATION, "patientName", "Asha", "doctorName", "Mehta",
                "onDate", "10 Apr, 2026", "patientId", "" + patientId(), "personId", personId);
        assertEquals(app().getString(R.string.immunization_details_shared_for_) + "Asha" + app().getString(R.string._by_) + "Mehta"
                + app().getString(R.string._on_) + "10 Apr, 2026", text(notification()));
        Intent open = tap(notification());
        assertEquals(MyFamilyMemberMasterActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Constants.ACTION_ADD_IMMUNIZATION, open.getStringExtra("action"));
        assertEquals(host.user.personId, open.getLongExtra("personId", 0));
        assertEquals(patientId(), open.getLongExtra("patientId", 0));
        // Clears the log so flurry() sees only the messages that starting this activity produces.
        ShadowLog.clear();
        host.start(open);
        // Analytics: the record fragment's Flurry calls reach the stand-in.
        assertTrue(flurry().containsAll(List.of("session start: MyFamilyMemberMasterActivity", "event: In ImmunizationFragment")));
    }

    private static List<String> flurry() {
        // Collects the messages logged under the FlurryAgent tag, in the order they were logged.
        return ShadowLog.getLogsForTag("FlurryAgent").stream().map(item -> item.msg).collect(java.util.stream.Collectors.toList());
    }

    private long patientId() {
        return host.server.store.all("Person", "personId", "" + host.user.personId).get(0).get("patientId").getAsLong();
    }

    @Test
    public void sharedSummaryAndLabReportPushesOpenTheImportAndTheMembersLabTests() throws Exception {
        host.signIn();
        // A news push goes first, so the check after the summary push shows that the summary used
        // its own slot and left the news notification in place.
        InfoTest.push(Constants.EXTRA_ACTION, Constants.ACTION_NEWS_ADD, Constants.EXTRA_RECOGNITION_ID, "7001");
        InfoTest.push(Constants.EXTRA_ACTION, Constants.ACTION_SHARED_SUMMARY, "shareLogId", "31", Constants.EXTRA_SHARED_BY, "Mehta",
                "pId", "" + patientId());
        assertEquals(app().getString(R.string.health_summary_shared_by_dr_) + "Mehta", text(notification(SHARE_H_SUMMARY)));
        Intent open = tap(notification(SHARE_H_SUMMARY));
        assertEquals(ShareDataImportActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(31, open.getLongExtra("shareLogId", 0));
        assertEquals(app().getString(R.string.new_event_added_from_) + "ConnectHealthy", text(notification()));
        assertEquals(patientId(), open.getLongExtra("patientId", 0));

        // An objects list of ["LTRP"] makes this share a lab report. It takes the same slot as the
        // summary but opens the member's lab tests instead of the import.
        InfoTest.push(Constants.EXTRA_ACTION, Constants.ACTION_SHARED_PRESCRIPTION, "shareLogId", "32", "pId", "" + patientId(),
                "personId", "" + host.user.personId, "objects", "[\"LTRP\"]");
        assertEquals(app().getString(R.string.lab_reports_received_), text(notification(SHARE_H_SUMMARY)));
        open = tap(notification(SHARE_H_SUMMARY));
        assertEquals(MyFamilyMemberMasterActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("showLabtest", open.getStringExtra("action"));
        assertEquals(host.user.personId, open.getLongExtra("personId", 0));
        MyFamilyMemberMasterActivity member = host.start(open);
        assertTrue(member.getSupportFragmentManager().findFragmentById(R.id.content) instanceof LabtestFragment);
    }

    /** Signed out, a shared summary opens the login, which then goes on to the import of that share. */
    @Test
    public void sharedSummaryPushWhileSignedOutOpensLoginFirst() throws Exception {
        host.user = Accounts.addUserWithProfile(host.server.store, "asha@example.com", "secret12", "9876543210",
                "Asha", "Rao", "12 Mar, 1985 12:00:00 AM", 102);
        // put returns the stored row, and its shareLogId is read back. The share holds one allergy
        // item, which the import screen later lists and imports.
        String shareLogId = host.server.store.put("ShareLog", "shareLogId", com.google.gson.JsonParser.parseString("{\"sharedBy\": \"Mehta\", "
                + "\"patientId\": " + patientId() + ", \"items\": [{\"ALL\": [{\"drugId\": 77, \"allergyTypeId\": 1, \"isDeleted\": false,"
                + " \"allergyName\": \"Penicillin\"}]}]}").getAsJsonObject()).get("shareLogId").getAsString();
        InfoTest.push(Constants.EXTRA_ACTION, Constants.ACTION_SHARED_SUMMARY, "shareLogId", shareLogId, Constants.EXTRA_SHARED_BY, "Mehta",
                "pId", "" + patientId());
        Activity login = host.start(tap(notification(SHARE_H_SUMMARY)));
        assertEquals(LoginActivity.class, login.getClass());
        // Login records the import screen as its destination, which is why logging in leads to
        // ShareDataImportActivity and not the family screen.
        assertEquals(Constants.IMPORT_SHARE_DATA_SCREEN, Constants.nextScreenCode);
        AppHost.type(login, R.id.etUserName, "asha@example.com");
        AppHost.type(login, R.id.etUserPassword, "secret12");
        AppHost.click(login, R.id.btnLogin);
        ShareDataImportActivity shared = host.next();
        AppHost.until(() -> AppHost.texts(shared).contains("Penicillin"));
        AppHost.click(shared, R.id.btnImport);
        assertEquals(app().getString(R.string.data_imported_successfully), AppHost.toast());
        assertEquals("Penicillin", host.server.store.all("PatientAllergy", "patientId", "" + patientId()).get(0).get("allergyName").getAsString());
    }

    /** Signed out, lab reports open the login, which then goes on to the member's lab tests. */
    @Test
    public void labReportPushWhileSignedOutOpensTheLabTestsAfterLogin() throws Exception {
        host.user = Accounts.addUserWithProfile(host.server.store, "asha@example.com", "secret12", "9876543210",
                "Asha", "Rao", "12 Mar, 1985 12:00:00 AM", 102);
        InfoTest.push(Constants.EXTRA_ACTION, Constants.ACTION_SHARED_PRESCRIPTION, "shareLogId", "32", "pId", "" + patientId(),
                "personId", "" + host.user.personId, "objects", "[\"LTRP\"]");
        Activity login = host.start(tap(notification(SHARE_H_SUMMARY)));
        assertEquals(LoginActivity.class, login.getClass());
        AppHost.type(login, R.id.etUserName, "asha@example.com");
        AppHost.type(login, R.id.etUserPassword, "secret12");
        AppHost.click(login, R.id.btnLogin);
        Intent labs = host.nextIntent();
        assertEquals(MyFamilyMemberMasterActivity.class.getName(), labs.getComponent().getClassName());
        assertEquals("showLabtest", labs.getStringExtra("action"));
        assertEquals(host.user.personId, labs.getLongExtra("personId", 0));
    }

    /** The count of the app's stored rows of a table. */
    private static long stored(String table) {
        // Counts every row of the table in the app's local database, with no filter.
        return android.database.DatabaseUtils.queryNumEntries(DatabaseHandler.getInstance(app()).getDatabase(), table);
    }

    /** What the clinic recorded for the signed-in user: an appointment and a doctor of the care team. */
    private void clinicRecords() {
        // The appointment and the care-team doctor are both keyed by the signed-in user's
        // personId, which is what the app fetches for its members.
        put("Appointment", "appoimentId", "personId", host.user.personId, "doctorName", "Meera Kulkarni",
                "appointmentDate", "12 Apr, 2030 10:30:00 AM", "isCancelled", false);
        put("CareTeam", "personCareTeamId", "personId", host.user.personId, "fname", "Meera", "lname", "Kulkarni", "doctorPersonId", 521);
    }

    /** A row that the stand-in keeps, of the given keys and values. */
    private void put(String kind, String idKey, Object... keyValues) {
        // Pairs keyValues[2i] with keyValues[2i+1], so ("personId", 5, "fname", "Meera") becomes
        // {"personId":5,"fname":"Meera"}. An odd trailing element is dropped because length / 2
        // rounds down, and a repeated key makes toMap throw IllegalStateException.
        host.server.store.put(kind, idKey, new com.google.gson.Gson().toJsonTree(java.util.stream.IntStream.range(0, keyValues.length / 2)
                .boxed().collect(java.util.stream.Collectors.toMap(i -> (String) keyValues[2 * i], i -> keyValues[2 * i + 1]))).getAsJsonObject());
    }

    @Test
    public void familyListStartsTheRefreshOfEachMembersRecords() throws Exception {
        host.signIn();
        put("PatientVital", "patientVitalId", "patientId", patientId(), "vitalId", 2, "vitalCode", "WGT", "groupId", 1, "vitalValue", "61",
                "updatedDate", xtrws.Store.format(new java.util.Date()));
        put("PatientMedication", "patientMedicationId", "patientId", patientId(), "drugId", 5001, "brandName", "Crocin", "form", "Tablet",
                "frequencyId", 334, "remarkId", 301, "durationId", 313, "doseId", 352, "statusId", 201);
        clinicRecords();
        ((CoreSystemContext) app()).setFamilyMemberList(null); // the app started again, in a new process
        host.launch();
        host.next();
        // Robolectric records started services without running them, so the service is built from
        // the intent the app started it with and run by hand.
        Robolectric.buildService(DataFetchingService.class, InfoTest.started(DataFetchingService.class)).create().startCommand(0, 1);
        AppHost.until(() -> stored("PatientVital") == 1 && stored("CareTeam") == 1 && stored("PatientAppointment") == 1
                && stored("PatientMedication") == 1);
    }

    @Test
    public void postMonitorRefreshesUntilItIsDestroyed() throws Exception {
        host.signIn();
        AtomicInteger polls = new AtomicInteger();
        host.server.on("PatientApp", "getcareTeamWithTimeStamp", call -> {
            polls.incrementAndGet();
            return new XtrServer.Reply("success", new JsonArray());
        });
        ServiceController<PostMonitor> monitor = Robolectric.buildService(PostMonitor.class).create().startCommand(0, 1);
        // Two polls show that the monitor repeats rather than fetching once.
        AppHost.until(() -> polls.get() >= 2);
        monitor.destroy();
        int stopped = polls.get();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            AppHost.until(() -> true);
        }
        // One extra poll is allowed for a request that may already have been under way when the
        // service was destroyed. Any more would mean polling went on after 10 rounds of 50 ms
        // sleeps and looper idles.
        assertTrue(polls.get() <= stopped + 1);
    }

    @Test
    public void manifestReceiversResetTheLocationAndLog() throws Exception {
        // Non-zero coordinates are stored first, so the receiver's reset to "0.0" can be seen.
        prefs().addStringValue("LATITUDE", "18.52");
        prefs().addStringValue("LONGITUDE", "73.85");
        prefs().commitChanges();
        // Limiting the broadcast to the app's package delivers it to the receiver that the
        // manifest declares for this action.
        app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app().getPackageName()));
        AppHost.until(() -> "0.0".equals(prefs().getStringValue("LATITUDE")));
        assertEquals("0.0", prefs().getStringValue("LONGITUDE"));

        ShadowLog.clear();
        app().sendBroadcast(new Intent().setClass(app(), ConnectHealthyBroadCastReceiver.class));
        // The explicit intent reaches only ConnectHealthyBroadCastReceiver, and exactly one entry
        // under its tag shows that it ran once.
        AppHost.until(() -> ShadowLog.getLogsForTag("ConnectHealthyBroadCastReceiver").size() == 1);
    }
}
