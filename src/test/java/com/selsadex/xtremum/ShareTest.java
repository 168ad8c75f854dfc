/*
 * Drives the app's sharing flows end to end under Robolectric, against the in-process server that
 * the AppHost rule provides. It covers importing a hospital record after an OTP, registering or
 * creating a profile from a scanned QR code, importing or discarding a share delivered by push
 * message, and sharing pages, vitals or documents with a doctor chosen in a search. Each test
 * signs in or starts an activity through host, steps the UI with click, type and until, and hands
 * each activity's result back to the one that asked by calling receiveResult on its shadow.
 * Helpers such as scan, createProfile, shareLabTests and shareWith each return the activity the
 * next step needs, so they must be called in the app's screen order. Assertions read toasts, the
 * latest dialog and the server's store, which the tests also seed.
 */
package com.selsadex.xtremum;

import static com.selsadex.xtremum.AppHost.click;
import static com.selsadex.xtremum.AppHost.toast;
import static com.selsadex.xtremum.AppHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.xtremum.controller.ImportHealthOTP;
import com.selsadex.xtremum.controller.LoginActivity;
import com.selsadex.xtremum.controller.LoginRegisterActivity;
import com.selsadex.xtremum.view.MyFamilyActivity;

import xtrws.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * JUnit creates a new test instance for each test, so each test gets a fresh host with its own
     * server, store and user. The helpers below read host.user and host.server from it.
     */
    @Rule
    public AppHost host = new AppHost();

    /** The text of the latest dialog's message. */
    static String dialogText() {
        // This throws if no dialog has been shown, so callers wait for one first, as the OTP test
        // does with until. It also expects the dialog's layout to hold a txtMessage text view.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString();
    }

    /**
     * Types into a search field and picks the first suggestion. The device filters on a worker
     * thread (Robolectric's Filter on the calling one, where the app's waiting request would block
     * the looper), so the filter gets a thread of its own.
     */
    static void pickFirst(AutoCompleteTextView field, String text) {
        // Passing false sets the text without the view starting its own filtering, so the thread
        // below runs the only filter.
        field.setText(text, false);
        Filter filter = ((Filterable) field.getAdapter()).getFilter();
        // Running filter on this thread lets its work and result publishing go through the looper,
        // which stays free for the app's request.
        Thread filtering = new Thread(() -> filter.filter(text));
        filtering.start();
        // Both conditions are needed: the thread must have ended so its results are published, and
        // at least one suggestion must exist because position 0 is clicked next.
        until(() -> !filtering.isAlive() && field.getAdapter().getCount() > 0);
        // The listener is called directly with position 0 and null views, as if the first row were
        // tapped. It therefore must not read its parent or view arguments.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    @Test
    public void importsAHospitalRecordByMrnAfterTheOtp() throws Exception {
        MyFamilyActivity family = host.signIn();
        shadowOf(family).clickMenuItem(R.id.menu_importProfile);
        // This is the screen that the import menu item started, where the MRN and hospital are
        // entered.
        Activity mrn = host.next();
        AppHost.type(mrn, R.id.edt_mrnNumber, "SH-1001");
        pickFirst(mrn.findViewById(R.id.autoHospitalSearch), "sahy");
        click(mrn, R.id.btnImport);
        // The intent is kept so the OTP screen's result can be handed back to the MRN screen
        // later.
        Intent asked = host.nextIntent();
        ImportHealthOTP otp = host.start(asked);

        // A wrong code comes first and must produce the OTP error toast. The reset clears that
        // toast so the next reading cannot return it.
        AppHost.type(otp, R.id.edtMobileOTP, "000000");
        click(otp, R.id.btnActivate);
        assertEquals(otp.getString(R.string.otp_errorMSG), toast());
        ShadowToast.reset();
        // The correct code is the one the server recorded for the ACT_EX_MRN request.
        AppHost.type(otp, R.id.edtMobileOTP, host.user.otps.get("ACT_EX_MRN"));
        click(otp, R.id.btnActivate);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(otp.getString(R.string.health_record_imported_successfully), dialogText());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOK).performClick();
        assertTrue(otp.isFinishing());
        // Feeding the OTP screen's result code back to the MRN screen is what makes the MRN screen
        // finish as well.
        shadowOf(mrn).receiveResult(asked, shadowOf(otp).getResultCode(), null);
        assertTrue(mrn.isFinishing());
        // The import is checked in the server's store: the first PatientVital row must carry the
        // record's value.
        List<JsonObject> vitals = host.server.store.all("PatientVital", null, null);
        assertEquals("61", vitals.get(0).get("vitalValue").getAsString());
    }

    /** The scanner stand-in reads a code with this text: its result as Android hands it back. */
    Activity scan(Activity scanned, String code) throws Exception {
        // This reads the intent that the scan button just started, which must ask for QR code
        // mode.
        Intent asked = host.nextIntent();
        assertEquals("QR_CODE_MODE", asked.getStringExtra("SCAN_MODE"));
        Activity camera = host.start(asked);
        // The scanner's layout is taken as a group whose child 0 is the code field and whose child
        // 1 is the button that returns it.
        ViewGroup screen = (ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) screen.getChildAt(0)).setText(code);
        screen.getChildAt(1).performClick();
        // The scanner's result code and data are delivered to the screen that asked, as Android
        // would after the scan.
        shadowOf(scanned).receiveResult(asked, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        until(() -> true);
        return scanned;
    }

    /** The profile form of a user who signed in without a profile, from the family screen's Create profile. */
    Activity createProfile() throws Exception {
        // The stored user has a verified phone but no profile, so after sign-in the family screen
        // offers Create profile.
        host.server.store.addUser("asha@example.com", "secret12", "9876543210").phoneVerified = true;
        // The IntroCard preference is set before login so the flow below starts without that card.
        SharedPreferenceManager.getPreferenceManagerInstance(RuntimeEnvironment.getApplication()).setBooleanValue("IntroCard", true);
        Activity login = host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        AppHost.type(login, R.id.etUserName, "asha@example.com");
        AppHost.type(login, R.id.etUserPassword, "secret12");
        click(login, R.id.btnLogin);
        until(login::isFinishing);
        // After the login screen finishes, the app is launched again so the next activity is the
        // family screen with its Create profile button.
        host.launch();
        click(host.next(), R.id.btnCreateProfile);
        return host.next();
    }

    @Test
    public void aHospitalQrCodeBringsThePersonIntoTheRegistrationAndANewProfile() throws Exception {
        // The first half scans from the signed-out screen. The second half scans from a signed-in
        // user's profile form.
        LoginRegisterActivity signedOut = host.start(new Intent(RuntimeEnvironment.getApplication(), LoginRegisterActivity.class));
        click(signedOut, R.id.btnSignUpQRCode);
        // For a code of the form ENC:5521, the scanned screen returns the number after the prefix
        // as encounterId. In this case that is "5521".
        Activity scanned = scan(host.next(), "ENC:5521");
        until(scanned::isFinishing);
        assertEquals("5521", shadowOf(scanned).getResultIntent().getStringExtra("encounterId"));
        // The person found for that encounter is kept on the application object, where
        // registration reads it.
        CoreSystemContext app = (CoreSystemContext) RuntimeEnvironment.getApplication();
        assertEquals("Ravi", app.getTransientMemberObjectForRegistration().getFName());

        // The profile form's right header image opens the scanner.
        click(createProfile(), R.id.imgRightHeader);
        Activity member = scan(host.next(), "ENC:5521");
        until(() -> AppHost.texts(member).contains("Ravi Kumar"));
        assertTrue(AppHost.texts(member).contains("ravi.k@example.com"));
        click(member, R.id.btnAccept);
        // Accept starts a further screen for a result, with type QRCodeScan. Meanwhile the
        // member's last name is already in the application's transient object.
        Intent filled = host.nextIntent();
        assertEquals("QRCodeScan", filled.getStringExtra("type"));
        assertEquals("Kumar", app.getTransientMemberObjectForRegistration().getLname());
        // The member screen stays open until that request returns. Only after the OK result with a
        // user name does it set RESULT_OK itself.
        assertFalse(member.isFinishing());
        shadowOf(member).receiveResult(filled, Activity.RESULT_OK, new Intent().putExtra("userName", "Ravi"));
        assertEquals(Activity.RESULT_OK, shadowOf(member).getResultCode());
    }

    @Test
    public void anAadhaarCodePrefillsNameAndGenderAndAnUnknownCodeIsRefused() throws Exception {
        Activity registration = createProfile();
        click(registration, R.id.imgRightHeader);
        // The XML payload's two-word name must be split at the space, with the first word going to
        // the first-name field and the second word to the last-name field.
        Activity scanned = scan(host.next(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><PrintLetterBarcodeData uid=\"123412341234\" "
                + "name=\"Sunita Devi\" gender=\"F\" yob=\"1988\"/>");
        assertTrue(AppHost.texts(scanned).contains("Sunita Devi"));
        click(scanned, R.id.btnAccept);
        Activity prefilled = host.next();
        assertEquals("Sunita", ((TextView) prefilled.findViewById(R.id.edtFirstName)).getText().toString());
        assertEquals("Devi", ((TextView) prefilled.findViewById(R.id.edtLastName)).getText().toString());

        // A second scan with a plain web address must be refused with a toast, and the scanned
        // screen must finish.
        click(registration, R.id.imgRightHeader);
        scanned = scan(host.next(), "https://example.com/not-a-hospital-code");
        assertEquals("Unknown QR code", toast());
        assertTrue(scanned.isFinishing());
    }

    /** A push message as the GCM stand-in delivers it: the broadcast, then the service that it starts. */
    static void push(String... extras) {
        // Extras are read as key, value pairs. An odd count throws ArrayIndexOutOfBoundsException
        // at the last key.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < extras.length; i += 2)
            message.putExtra(extras[i], extras[i + 1]);
        // Robolectric records the service that the receiver starts instead of running it, so the
        // lines below build it from that recorded intent.
        RuntimeEnvironment.getApplication().sendBroadcast(message);
        until(() -> true);
        // create and then startCommand, with flags 0 and start id 1, run the service as the system
        // would.
        GCMIntentService gcm = Robolectric.buildService(GCMIntentService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1).get();
        // The helper returns only after the service has stopped itself, which means it has
        // finished posting the notification.
        until(() -> shadowOf(gcm).isStoppedBySelf());
    }

    @Test
    public void importsWhatADoctorSharedFromThePushNotification() throws Exception {
        host.signIn();
        String patientId = host.server.store.get("Person", host.user.personId).get("patientId").getAsString();
        // The share holds three groups, keyed ALL, MED and VIT. The second vital has no
        // updatedDate, which the date checks below rely on.
        JsonObject share = JsonParser.parseString("{\"sharedBy\": \"Meera Kulkarni\", \"items\": ["
                + "{\"ALL\": [{\"drugId\": 77, \"allergyTypeId\": 1, \"isDeleted\": false, \"allergyName\": \"Penicillin\"}]},"
                + "{\"MED\": [{\"brandName\": \"Crocin\", \"isSubstitute\": false, \"dosage\": \"1 tab\", \"isDeleted\": false}]},"
                + "{\"VIT\": [{\"vitalId\": 2, \"vitalCode\": \"WGT\", \"vitalName\": \"Weight\", \"isAbnormal\": false,"
                + " \"updatedDate\": \"02 Feb, 2026 10:00:00 AM\", \"vitalValue\": \"62\"},"
                + " {\"vitalId\": 3, \"vitalCode\": \"HGT\", \"vitalName\": \"Height\", \"vitalValue\": \"170\"}]}]}").getAsJsonObject();
        // The patient id is added as a number, since the screen's intent carries it as a long.
        share.addProperty("patientId", Long.parseLong(patientId));
        // A deep copy is stored here. The share object itself is stored again below as a separate
        // log.
        String shareLogId = host.server.store.put("ShareLog", "shareLogId", share.deepCopy()).get("shareLogId").getAsString();

        push("action", "SHARED_SUMMARY", "shareLogId", shareLogId, "sharedBy", "Meera Kulkarni", "pId", patientId);
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The notification's content intent is a PendingIntent; its saved intent is what a tap
        // would start, and it must carry the patient id.
        Intent tapped = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Long.parseLong(patientId), tapped.getLongExtra("patientId", 0));
        Activity shared = host.start(tapped);
        // The screen is read only after the loading indicator is gone.
        until(() -> shared.findViewById(R.id.pbLoading).getVisibility() == View.GONE);
        assertTrue(AppHost.texts(shared).contains("Penicillin"));
        String shown = String.join(" ", AppHost.texts(shared));
        assertTrue(shown.contains("Crocin"));
        // The height came without a date: none is shown for it, not today's.
        assertTrue(shown.contains("02/02/2026"));
        // The check uses today's date in the same dd/MM/yyyy form that the screen shows.
        assertFalse(shown.contains(new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date())));
        // Importing must toast success and write the allergy and the weight into the store for
        // this patient.
        click(shared, R.id.btnImport);
        assertEquals(shared.getString(R.string.data_imported_successfully), toast());
        assertEquals("Penicillin", host.server.store.all("PatientAllergy", "patientId", patientId).get(0).get("allergyName").getAsString());
        assertEquals("62", host.server.store.all("PatientVital", "patientId", patientId).get(0).get("vitalValue").getAsString());

        // A second log with the same content gets its own id. It is opened with the tapped
        // intent's extras, except for shareLogId.
        String other = host.server.store.put("ShareLog", "shareLogId", share).get("shareLogId").getAsString();
        ShadowToast.reset();
        Activity discarded = host.start(new Intent(tapped).putExtra("shareLogId", Long.parseLong(other)));
        until(() -> AppHost.texts(discarded).contains("Penicillin"));
        click(discarded, R.id.btnDiscard);
        assertEquals(shared.getString(R.string.data_discarded_successfully), toast());
        assertEquals("DISCARDED", host.server.store.get("ShareLog", Long.parseLong(other)).get("shareStatus").getAsString());
        // Discarding imports nothing: the only allergy row is still the one from the first import.
        assertEquals(1, host.server.store.all("PatientAllergy", "patientId", patientId).size());
    }

    /** The share screen of the signed-in user, from the family screen's share button, on its page of lab tests. */
    ViewPager shareLabTests(String description) throws Exception {
        Activity family = host.signIn();
        // This seeds a lab test with this description for the signed-in user, together with a
        // weight vital dated now.
        RecordsLabTest.labtest(host, description, "01 Feb", 411);
        RecordsLabTest.seed(host, "PatientVital", "patientVitalId", "{vitalId:2,vitalCode:'WGT',groupId:1,vitalValue:'61',"
                + "isAbnormal:false,comment:'',updatedDate:'" + Store.format(new java.util.Date()) + "'}", null);
        // The share icon appears only after the family screen has loaded.
        until(() -> family.findViewById(R.id.imgShare) != null);
        click(family, R.id.imgShare);
        Activity share = host.next();
        ViewPager pages = share.findViewById(R.id.pager);
        // Page 3 of the pager is the lab tests page; the wait ensures the seeded test is shown
        // there.
        pages.setCurrentItem(3);
        until(() -> AppHost.texts(share).contains(description));
        return pages;
    }

    /** Picks the doctor of a search row for the preview's share, as the search hands it back. */
    Activity shareWith(Activity preview, int row) throws Exception {
        click(preview, R.id.btnShareWithDoctor);
        Intent asked = host.nextIntent();
        // The search is started for a result. Tapping a row sets that result, and callers copy it
        // into the preview.
        Activity search = host.start(asked);
        SearchTest.tapRow(SearchTest.results(search), row);
        return search;
    }

    /** The page of the pager that shows the text. */
    static View page(ViewPager pages, String text) {
        // Only the pages the pager currently holds as children are searched, so the caller must
        // move the pager to or next to the page first.
        for (int i = 0; i < pages.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            pages.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty())
                return pages.getChildAt(i);
        }
        // This throws when no held page has a view with the given text.
        throw new AssertionError("no page shows " + text);
    }

    @Test
    public void sharesAPageAndAPickedVitalWithADoctorOnTheNetwork() throws Exception {
        ViewPager pages = shareLabTests("Lipid Profile");
        Activity share = (Activity) pages.getContext();
        // The lab page's check box selects the test for sharing.
        page(pages, "Lipid Profile").findViewById(R.id.chkRight).performClick();
        pages.setCurrentItem(4);
        // Page 4 lists vitals. The seeded weight appears there with its value shown as 61.0.
        until(() -> AppHost.texts(share).contains("WGT 61.0"));
        View vitals = page(pages, "WGT 61.0");
        vitals.findViewById(R.id.chkSelect).performClick();
        // Choosing the six-month option is what the store must record as vitalDuration SIX_DATA.
        vitals.findViewById(R.id.rlt6Month).performClick();
        click(share, R.id.btnShare);
        Activity preview = host.next();
        assertTrue(AppHost.texts(preview).contains("Lipid Profile"));
        Activity search = shareWith(preview, 0);
        // The preview's pending request is answered with the search's result, which triggers the
        // share.
        shadowOf(preview).receiveResult(shadowOf(preview).getNextStartedActivityForResult().intent,
                shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals(preview.getString(R.string.data_shared_successfully), toast());
        JsonObject shared = host.server.store.all("ShareLog", "doctorId", "501").get(0);
        // The shared objects must include the lab test page, marked LTRS.
        assertTrue(shared.get("objects").toString().contains("LTRS"));
        assertEquals("SIX_DATA", shared.getAsJsonObject("vitalShareMetadata").get("vitalDuration").getAsString());
    }

    @Test
    public void sharesEverythingWithADoctorOffTheNetworkByMail() throws Exception {
        ViewPager pages = shareLabTests("Lipid Profile");
        Activity share = (Activity) pages.getContext();
        // Share all selects every page, so no single item is checked.
        click(share, R.id.imgShareAll);
        click(share, R.id.btnShare);
        Activity preview = host.next();
        assertTrue(AppHost.texts(preview).contains("Lipid Profile"));
        // Row 1 of the search is a doctor off the network. Picking that doctor opens a dialog
        // asking for a mail address.
        Activity search = shareWith(preview, 1);
        AlertDialog mail = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) mail.findViewById(R.id.edtInput)).setText("rahul@clinic.example");
        mail.findViewById(R.id.btnAction1).performClick();
        shadowOf(preview).receiveResult(shadowOf(preview).getNextStartedActivityForResult().intent,
                shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals(preview.getString(R.string.data_shared_successfully), toast());
        JsonObject shared = host.server.store.all("ShareLog", "email", "rahul@clinic.example").get(0);
        // The log ties the patient's person id to the picked doctor's person id.
        assertEquals("522", shared.get("toPersonId").getAsString());
        assertEquals(String.valueOf(host.user.personId), shared.get("patientPersonId").getAsString());
        // The most recent outbox entry must be addressed to that address.
        assertTrue(host.server.store.outbox.get(host.server.store.outbox.size() - 1).startsWith("rahul@clinic.example: "));
    }

    @Test
    public void sharesDocumentsPickedInTheDocumentsList() throws Exception {
        Activity family = host.signIn();
        // The document is seeded with a file title and with file content.
        RecordsLabTest.seed(host, "PatientDocument", "fileId", "{fileName:'1_Blood',fileTitle:'Blood report',fileType:'pdf',comment:'annual',"
                + "creationDate:'2026-01-05 10:00:00'}", "%PDF blood");
        Activity records = RecordsLabTest.open(host, family, -1);
        ListView list = records.findViewById(R.id.lstvwDocument);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // A long press on the first row starts the list's action mode, whose share item is found
        // through the window's decor view.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        until(() -> true);
        records.getWindow().getDecorView().findViewById(R.id.item_share).performClick();
        Activity preview = host.next();
        assertTrue(AppHost.texts(preview).contains("Blood report"));
        Activity search = shareWith(preview, 0);
        shadowOf(preview).receiveResult(shadowOf(preview).getNextStartedActivityForResult().intent,
                shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals(preview.getString(R.string.data_shared_successfully), toast());
        String fileId = host.server.store.all("PatientDocument", null, null).get(0).get("fileId").getAsString();
        // documentIds must be a JSON array holding only the stored file's id.
        assertEquals("[" + fileId + "]", host.server.store.all("ShareLog", "doctorId", "501").get(0).get("documentIds").toString());
    }
}
