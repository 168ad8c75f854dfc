/*
 * Drives the lab tests pages of the record host under Robolectric. Each test signs in through the
 * AppHost rule and seeds PatientLabtest, PatientLabtestReport and File rows into the host server's
 * store. It then opens the record host from the family screen, taps, types and swipes as a user
 * would, and checks both the screen and the stored rows. The static helpers also serve SearchTest,
 * which reuses open, labtest and row to reach the lab order screen. Steps whose effects are posted
 * are followed by AppHost.until, so queued work lands before the next assertion.
 */
package com.selsadex.xtremum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.PatientLabtestReport;
import com.selsadex.model.custom.views.XtrDateTimePicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

/** Lab tests, from the record host that the family screen opens. */
@RunWith(RobolectricTestRunner.class)
public class RecordsLabTest {
    /**
     * JUnit builds a new test instance, and so a new host, for each test method; the static
     * helpers take the host as a parameter so other test classes can pass their own.
     */
    @Rule
    public AppHost host = new AppHost();

    /**
     * Taps the family screen's Documents icon once the members are shown, then, unless menu is -1,
     * an entry of the host's side menu (6 labs, 8 imaging); returns the record host.
     */
    static Activity open(AppHost host, Activity family, int menu) throws Exception {
        // The click is repeated inside the wait rather than done once, so a tap made before the
        // family screen is ready is simply tried again; the loop ends as soon as the application
        // has recorded a started activity.
        AppHost.until(() -> {
            family.findViewById(R.id.btnDocuments).performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        Activity records = host.next();
        ListView list = records.findViewById(R.id.list);
        // The menu row view comes from the adapter's getView and is passed with the menu index as
        // both position and id; any negative menu skips this and leaves the host on the page it
        // opens with.
        if (menu >= 0)
            list.performItemClick(list.getAdapter().getView(menu, null, list), menu, menu);
        AppHost.until(() -> true);
        return records;
    }

    /** A row of the user's own patient on the stand-in (JSON written leniently), and its file if data is given. */
    static JsonObject seed(AppHost host, String kind, String idKey, String json, String data) {
        // Gson's JsonParser.parseString reads leniently, which is what lets callers write unquoted
        // keys and single-quoted strings.
        JsonObject row = JsonParser.parseString(json).getAsJsonObject();
        // The patientId is copied from the signed-in user's Person row, so the seeded row belongs
        // to that user's patient; a patientId written in json is overwritten.
        row.addProperty("patientId", host.server.store.get("Person", host.user.personId).get("patientId").getAsString());
        // The row returned by put is kept because it carries the id under idKey, which the
        // callers' JSON does not supply.
        row = host.server.store.put(kind, idKey, row);
        // With data, a File row is stored whose id equals the new row's id and whose data is the
        // Base64 of the bytes; for example, a report seeded with "%PDF cbc" gets a File row under
        // its patientLabtestReportId.
        if (data != null)
            host.server.store.put("File", "id", JsonParser.parseString("{data:'" + Base64.getEncoder().encodeToString(data.getBytes())
                    + "',id:" + row.get(idKey) + "}").getAsJsonObject());
        return row;
    }

    /**
     * Seeds a test with code 5001 and the given labStatusId, recommended at 10:30 AM in 2026 on
     * day, and returns its id; day is "dd MMM", so "05 Mar" is stored as "05 Mar, 2026 10:30:00
     * AM".
     */
    static long labtest(AppHost host, String description, String day, int status) {
        return seed(host, "PatientLabtest", "patientLabtestId", "{codeId:'5001',description:'" + description + "',recommendedDate:'"
                + day + ", 2026 10:30:00 AM',recommendedBy:'Dr Mehta',labStatusId:" + status + "}", null).get("patientLabtestId").getAsLong();
    }

    /** A row of the stand-in. */
    static JsonObject stored(AppHost host, String kind, long id) {
        return host.server.store.get(kind, id);
    }

    /** The shown list row that holds a view with this id (and text). */
    static View row(ListView list, int id, String text) {
        AppHost.until(() -> true);
        // Only rows currently attached as children are searched, so a row scrolled off screen is
        // not found; text is compared only when given, and the view is then cast to TextView.
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null && view.isShown() && (text == null || ((TextView) view).getText().toString().equals(text)))
                return list.getChildAt(i);
        }
        // The message names the text sought, which reads "null" when only an id was given.
        throw new AssertionError("no row with " + text);
    }

    /**
     * Types into a search field. The device filters on a worker thread, Robolectric's Filter on the
     * calling one, where the app's waiting search request would block the looper: so a thread of its own.
     */
    static void type(AutoCompleteTextView search, String text) {
        // Passing false keeps the widget from starting its own filtering on setText, so the single
        // filter run below is the only one.
        search.setText(text, false);
        Filter filter = ((Filterable) search.getAdapter()).getFilter();
        Thread filtering = new Thread(() -> filter.filter(text));
        filtering.start();
        // Waiting for the thread to end means the filtering has run before pickFirst reads the
        // suggestions.
        AppHost.until(() -> !filtering.isAlive());
    }

    /** Picks the first suggestion, as the user does. */
    static void pickFirst(AutoCompleteTextView search) {
        // The listener is called directly rather than through the dropdown, with null parent and
        // view and with position and id 0; after a query with no suggestions the tests expect this
        // to add no row.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        AppHost.until(() -> true);
    }

    /** Fills in the new row of a lab or imaging list and saves it. */
    static void save(ListView list) {
        // The new row is the one whose save icon is shown; both pickers get the same instant, and
        // the pattern must match the string, as "dd MMM, yyyy hh:mm:ss a" does for "12 Jun, 2026
        // 09:30:00 AM".
        View row = row(list, R.id.imgSave, null);
        ((XtrDateTimePicker) row.findViewById(R.id.dpRecommendedDate)).setDate("12 Jun, 2026 09:30:00 AM", "dd MMM, yyyy hh:mm:ss a");
        ((XtrDateTimePicker) row.findViewById(R.id.dpRecommendedTime)).setTime("12 Jun, 2026 09:30:00 AM", "dd MMM, yyyy hh:mm:ss a");
        ((EditText) row.findViewById(R.id.edtPrescribedInput)).setText("Dr Rao");
        row.findViewById(R.id.imgSave).performClick();
    }

    /** Swipes a list row away, as a finger does. */
    static void swipe(ListView list, View row) {
        // The gesture runs along the row's vertical centre: a DOWN at x 0, then MOVEs every 40 px
        // across the list's width, with event time t + x ms, and an UP 5 px from the right edge at
        // t + 1000. For a 480 px list that is one DOWN and 11 MOVEs, at 40 through 440.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int x = 0; x < list.getWidth(); x += 40)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + x, x == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, list.getWidth() - 5, y, 0));
        // 600 ms of main-looper time lets delayed work after the gesture run before the caller
        // counts the rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The Undo button of the list's undo bar. */
    static void undo() {
        // The bar is the application's latest popup window, and its second child is clicked as
        // Undo, so this depends on the bar's child order.
        ViewGroup bar = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        bar.getChildAt(1).performClick();
        AppHost.until(() -> true);
    }

    /** Picks the file browser in the attach popup and hands a file back as the file chooser does. */
    static void chooseFile(AppHost host, Activity activity, String name, byte[] data) throws Exception {
        ListView popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listViewpopup);
        // Position 1 of the attach popup is taken as the file browser; the intent it starts is
        // answered with a file Uri of a file just written to the cache dir, so the activity reads
        // back exactly these bytes under this name.
        popup.performItemClick(popup.getAdapter().getView(1, null, popup), 1, 1);
        Intent chooser = host.nextIntent();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), data);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The bytes of the file that a viewer was asked to show. */
    static byte[] shown(AppHost host) throws Exception {
        // The data Uri of the next started intent is read as a plain file path.
        return Files.readAllBytes(new File(host.nextIntent().getData().getPath()).toPath());
    }

    @Test
    public void testsOfTheServerAreListedByMonthAndOrdered() throws Exception {
        Activity family = host.signIn();
        // Seeds Test 1 to Test 9 on the 1st of January to September; month m takes the letters at
        // 3m-3 up to 3m of the month string, so month 2 gives "Feb".
        for (int month = 1; month <= 9; month++)
            labtest(host, "Test " + month, "01 " + "JanFebMarAprMayJunJulAugSep".substring(3 * month - 3, 3 * month), 411);
        // A tenth test on 01 Feb has status 414, yet the list below holds nine rows, so that row
        // is not listed here.
        labtest(host, "Lipid Profile", "01 Feb", 414);
        Activity records = open(host, family, 6);
        ListView list = records.findViewById(R.id.lstPatientLabtest);
        AppHost.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 9);
        // The header starts at the latest seeded month.
        assertEquals("Sep,2026", ((TextView) records.findViewById(R.id.txtMonthAndYear)).getText().toString());
        AppHost.click(records, R.id.txtMonthAndYear);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 1 is February. With the nine rows ordered Sep
        // at position 0 down to Jan at 8, Test 2 of February sits at 7, and a last visible
        // position of at least 7 shows the list scrolled there.
        picker.updateDate(2026, 1, 16);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(list.getLastVisiblePosition() >= 7);

        list.performItemClick(row(list, R.id.txtLabtestName, "Test 2"), 7, 0);
        // setSelection keeps position 7 in view so the tapped row's reminder toggle is found among
        // the shown children; checking it must add a child fragment tagged reminderSettings under
        // the fragment in R.id.content.
        list.setSelection(7);
        ((ToggleButton) row(list, R.id.tbReminders, null).findViewById(R.id.tbReminders)).setChecked(true);
        AppHost.until(() -> true);
        assertTrue(((FragmentActivity) records).getSupportFragmentManager().findFragmentById(R.id.content).getChildFragmentManager().findFragmentByTag("reminderSettings") != null);
        // The order button must start LabOrderActivity with the test's name first in the testName
        // list and the patient's name as patientName.
        row(list, R.id.btnOrderLab, null).findViewById(R.id.btnOrderLab).performClick();
        Intent order = host.nextIntent();
        assertEquals(LabOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("Test 2", order.getStringArrayListExtra("testName").get(0));
        assertEquals("Asha Rao", order.getStringExtra("patientName"));
    }

    /** A query that finds nothing adds no row; a test picked from search is saved with date, time and prescriber. */
    @Test
    public void aTestFoundBySearchIsSaved() throws Exception {
        Activity records = open(host, host.signIn(), 6);
        AppHost.click(records, R.id.imgRightIcon);
        AutoCompleteTextView search = records.findViewById(R.id.actxtSearchBar);
        ListView list = records.findViewById(R.id.lstPatientLabtest);
        // "zzz" is expected to give no suggestions, so picking the first one must leave the list
        // empty.
        type(search, "zzz");
        pickFirst(search);
        assertEquals(0, list.getAdapter().getCount());
        // "blood" is expected to put Complete Blood Count first, the code 5001 entry by which the
        // saved row is found below.
        type(search, "blood");
        pickFirst(search);
        save(list);
        AppHost.until(() -> AppHost.texts(records).contains("12 Jun"));
        // No test was seeded here, so the first code 5001 row in the store is the one just saved.
        JsonObject saved = host.server.store.all("PatientLabtest", "codeId", "5001").get(0);
        assertEquals("Complete Blood Count", saved.get("description").getAsString());
        assertEquals("12 Jun, 2026 09:30:00 AM", saved.get("recommendedDate").getAsString());
        assertEquals("Dr Rao", saved.get("recommendedBy").getAsString());
        // A test added from search is stored with labStatusId 411, the value the seeded pending
        // tests also use.
        assertEquals("411", saved.get("labStatusId").getAsString());
    }

    @Test
    public void aSwipedTestComesBackOnUndoAndIsDeletedOtherwise() throws Exception {
        Activity family = host.signIn();
        long id = labtest(host, "Complete Blood Count", "05 Mar", 411);
        ListView list = open(host, family, 6).findViewById(R.id.lstPatientLabtest);
        AppHost.until(() -> list.getAdapter().getCount() == 1);
        // A swipe takes the row out of the list at once; the server row is left untouched until
        // the undo time has passed.
        swipe(list, row(list, R.id.txtLabtestName, "Complete Blood Count"));
        assertEquals(0, list.getAdapter().getCount());
        undo();
        assertEquals(1, list.getAdapter().getCount());
        swipe(list, row(list, R.id.txtLabtestName, "Complete Blood Count"));
        // Right after the second swipe the server row still has isDeleted false; the delete
        // reaches the store only once six seconds of looper time have run.
        assertTrue(!stored(host, "PatientLabtest", id).get("isDeleted").getAsBoolean());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        AppHost.until(() -> stored(host, "PatientLabtest", id).get("isDeleted").getAsBoolean());
    }

    /** Opens the results screen of the only lab test of a tab. */
    private Intent openResults(Activity records, int tab) {
        // tab is the view id of a tab button such as R.id.btnPending, and the wait expects exactly
        // one test on it.
        AppHost.click(records, tab);
        ListView list = records.findViewById(R.id.lstPatientLabtest);
        AppHost.until(() -> list.getAdapter().getCount() == 1);
        // The add-result button is looked up only after the row is tapped; the intent it starts is
        // returned unstarted so the caller can start it and later answer it.
        list.performItemClick(row(list, R.id.txtLabtestName, null), 0, 0);
        row(list, R.id.btnAddLabResult, null).findViewById(R.id.btnAddLabResult).performClick();
        return host.nextIntent();
    }

    @Test
    public void resultsAndAReportAreSentWhenDone() throws Exception {
        Activity family = host.signIn();
        long id = labtest(host, "Complete Blood Count", "05 Mar", 411);
        // A Reminder row for this test is written straight into the app's local database, which
        // the results screen shows as a reminder count of 1.
        ContentValues reminder = new ContentValues();
        reminder.put("personId", host.user.personId);
        reminder.put("data_access_id", id);
        reminder.put("reminder_type", "LABTEST_REMINDER");
        DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).getDatabase().insert("Reminder", null, reminder);
        Activity records = open(host, family, 6);
        Intent request = openResults(records, R.id.btnPending);
        Activity results = host.start(request);
        assertEquals("1", ((TextView) results.findViewById(R.id.txtReminderCount)).getText().toString());
        assertTrue(results.findViewById(R.id.txtReminder).isShown());
        LinearLayout subtests = results.findViewById(R.id.lnrSubtestDetailsContainer);
        // Three subtest rows are expected: Haemoglobin at 0, a row at 1 that stays empty, and a
        // row at 2 filled through its search field.
        AppHost.until(() -> subtests.getChildCount() == 3);
        View hb = subtests.getChildAt(0);
        assertEquals("Haemoglobin", ((TextView) hb.findViewById(R.id.edtSubtestName)).getText().toString());
        ((EditText) hb.findViewById(R.id.edtValue)).setText("10.5");
        // performClick toggles the checkbox through its listener, as a tap would.
        hb.findViewById(R.id.chkAbnormal).performClick();
        AutoCompleteTextView added = subtests.getChildAt(2).findViewById(R.id.edtSubtestName);
        // "group" is expected to suggest Blood Group; its "B+" is then stored as
        // observedValueText, while Haemoglobin's 10.5 goes to observedValueNumber.
        type(added, "group");
        pickFirst(added);
        ((EditText) subtests.getChildAt(2).findViewById(R.id.edtValue)).setText("B+");
        AppHost.click(results, R.id.imgbtnAddAttachments);
        chooseFile(host, results, "cbc.pdf", "%PDF cbc".getBytes());
        AppHost.until(() -> AppHost.texts(results).contains("cbc.pdf"));
        AppHost.click(results, R.id.btnDone);
        // Done must finish the screen, set status 414 on the test and store two results, one for
        // each filled row; the empty row adds none.
        AppHost.until(() -> results.isFinishing() && stored(host, "PatientLabtest", id).get("labStatusId").getAsLong() == 414
                && host.server.store.all("PatientLabtestResult", "patientLabtestId", "" + id).size() == 2);
        assertEquals("B+", host.server.store.all("PatientLabtestResult", "testName", "Blood Group").get(0).get("observedValueText").getAsString());
        JsonObject result = host.server.store.all("PatientLabtestResult", "testName", "Haemoglobin").get(0);
        assertEquals("10.5", result.get("observedValueNumber").getAsString());
        assertTrue(result.get("isAbnormal").getAsBoolean());
        // The report's filename is stored without its extension, so cbc.pdf becomes "cbc".
        assertEquals("cbc", host.server.store.all("PatientLabtestReport", "patientLabtestId", "" + id).get(0).get("filename").getAsString());
        // The results screen's answer is handed to the record host through its shadow before
        // switching to the Completed tab, which must then list the test.
        shadowOf(records).receiveResult(request, Activity.RESULT_OK, null);
        AppHost.click(records, R.id.btnCompleted);
        assertTrue(AppHost.texts(records).contains("Complete Blood Count"));
    }

    /**
     * A report that the device doesn't have is downloaded and shown, then deleted; Done on a test
     * deleted meanwhile elsewhere is refused by the server, and the screen still closes.
     */
    @Test
    public void aStoredReportOpensAndIsDeletedAndDoneSurvivesARefusal() throws Exception {
        Activity family = host.signIn();
        long id = labtest(host, "Complete Blood Count", "05 Mar", 411);
        // Seeding with data also stores the report's File row, so the report can be fetched
        // although the device lacks it.
        long reportId = seed(host, "PatientLabtestReport", "patientLabtestReportId", "{patientLabtestId:" + id
                + ",filename:'cbc',labReportName:'cbc',fileExtension:'pdf'}", "%PDF cbc").get("patientLabtestReportId").getAsLong();
        Activity records = open(host, family, 6);
        // The wait holds until the app's local report table returns one report for the test.
        AppHost.until(() -> new PatientLabtestReport().getPatientLabtestReport(id, false).size() == 1);
        Activity results = host.start(openResults(records, R.id.btnPending));
        LinearLayout reports = results.findViewById(R.id.lnrAttachmentsContainer);
        reports.getChildAt(0).findViewById(R.id.txtReportName).performClick();
        // Tapping the name fetches the file and opens a viewer, whose file must hold the seeded
        // bytes.
        assertArrayEquals("%PDF cbc".getBytes(), shown(host));
        reports.getChildAt(0).findViewById(R.id.imgRemove).performClick();
        AppHost.until(() -> reports.getChildCount() == 0);
        assertTrue(stored(host, "PatientLabtestReport", reportId).get("isDeleted").getAsBoolean());

        // With the test gone from the server store, the Done request below is refused, and the
        // screen must still finish.
        host.server.store.delete("PatientLabtest", id);
        AppHost.click(results, R.id.btnDone);
        AppHost.until(results::isFinishing);
        // Two more seconds of looper time run any work posted after finishing inside this test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
