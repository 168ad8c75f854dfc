package com.selsadex.xtremum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.PatientLabtestReport;
import com.selsadex.model.custom.views.XtrDateTimePicker;
import com.selsadex.xtremum.controller.MyFamilyMemberMasterActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

/** Lab tests (notes/04-records-b.md J1, J2), reached from the family screen's Labs icon. */
@RunWith(RobolectricTestRunner.class)
public class RecordsLabTest {
    @Rule
    public AppHost host = new AppHost();

    /** Taps an icon of the family screen, once its members are shown; returns the record host. */
    static MyFamilyMemberMasterActivity open(AppHost host, Activity family, int icon) throws Exception {
        AppHost.until(() -> {
            family.findViewById(icon).performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        return host.next();
    }

    /** Opens a record screen from the host's side menu (SideMenuFragment: 2 documents, 6 labs, 8 imaging). */
    static void menu(MyFamilyMemberMasterActivity records, int position) {
        ListView menu = records.findViewById(R.id.list);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        AppHost.until(() -> true);
    }

    /** The shown row (title and content) that holds a view with this id and text, or the first with the id. */
    static View row(ListView list, int id, String text) {
        AppHost.until(() -> true);
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null && view.isShown() && (text == null || ((TextView) view).getText().toString().equals(text)))
                return list.getChildAt(i);
        }
        throw new AssertionError("no row with " + text + " among " + list.getChildCount() + " shown " + list.isShown() + " count " + list.getAdapter().getCount());
    }

    /**
     * Types into a search field. The device filters on a worker thread, while Robolectric's Filter
     * runs on the calling thread, where the app's waiting search request would block the looper:
     * the filter runs on a thread of its own, as on the device.
     */
    static void type(AutoCompleteTextView search, String text) {
        search.setText(text, false);
        Filter filter = ((Filterable) search.getAdapter()).getFilter();
        Thread filtering = new Thread(() -> filter.filter(text));
        filtering.start();
        AppHost.until(() -> !filtering.isAlive());
    }

    /** Types into a search field and picks the first suggestion, as the user does. */
    static void pick(AutoCompleteTextView search, String text) {
        type(search, text);
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        AppHost.until(() -> true);
    }

    /** Swipes a list row away to the right, as a finger does. */
    static void swipe(ListView list, View row) {
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 40; x < list.getWidth(); x += 40)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, list.getWidth() - 5, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    static String patientId(AppHost host) {
        return host.server.store.get("Person", host.user.personId).get("patientId").getAsString();
    }

    static JsonObject labtest(AppHost host, String codeId, String description, String date, long status) {
        JsonObject row = new JsonObject();
        row.addProperty("patientId", patientId(host));
        row.addProperty("codeId", codeId);
        row.addProperty("description", description);
        row.addProperty("recommendedDate", date);
        row.addProperty("recommendedBy", "Dr Mehta");
        row.addProperty("labStatusId", status);
        row.addProperty("isAbnormal", false);
        return host.server.store.put("PatientLabtest", "patientLabtestId", row);
    }

    @Test
    public void labListShowsTheTestsOnTheServer() throws Exception {
        Activity family = host.signIn();
        labtest(host, "5001", "Complete Blood Count", "05 Mar, 2026 10:30:00 AM", 411);
        labtest(host, "5002", "Liver Function Test", "07 Apr, 2026 09:00:00 AM", 411);
        labtest(host, "5003", "Lipid Profile", "01 Feb, 2026 08:00:00 AM", 414);
        MyFamilyMemberMasterActivity records = open(host, family, R.id.btnDocuments);
        menu(records, 6);
        ListView list = records.findViewById(R.id.lstPatientLabtest);
        AppHost.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }

    @Test
    public void aTestFoundBySearchIsSavedWithDateTimeAndPrescriber() throws Exception {
        Activity family = host.signIn();
        MyFamilyMemberMasterActivity records = open(host, family, R.id.btnDocuments);
        menu(records, 6);
        AppHost.click(records, R.id.imgRightIcon);
        pick(records.findViewById(R.id.actxtSearchBar), "blood");
        ListView list = records.findViewById(R.id.lstPatientLabtest);
        View row = row(list, R.id.imgSave, null);
        ((XtrDateTimePicker) row.findViewById(R.id.dpRecommendedDate)).setDate("12 Jun, 2026 09:30:00 AM", "dd MMM, yyyy hh:mm:ss a");
        ((XtrDateTimePicker) row.findViewById(R.id.dpRecommendedTime)).setTime("12 Jun, 2026 09:30:00 AM", "dd MMM, yyyy hh:mm:ss a");
        ((EditText) row.findViewById(R.id.edtPrescribedInput)).setText("Dr Rao");
        row.findViewById(R.id.imgSave).performClick();
        AppHost.until(() -> !host.server.store.all("PatientLabtest", "patientId", patientId(host)).isEmpty());
        JsonObject saved = host.server.store.all("PatientLabtest", "patientId", patientId(host)).get(0);
        assertEquals("Complete Blood Count", saved.get("description").getAsString());
        assertEquals("12 Jun, 2026 09:30:00 AM", saved.get("recommendedDate").getAsString());
        assertEquals("Dr Rao", saved.get("recommendedBy").getAsString());
        assertEquals("411", saved.get("labStatusId").getAsString());
        AppHost.until(() -> AppHost.texts(records).contains("12 Jun"));
        assertTrue(AppHost.texts(records).contains("Complete Blood Count"));
    }

    /** A query that finds nothing offers "No result found", which adds no test to save. */
    @Test
    public void noTestPickedNothingToSave() throws Exception {
        Activity family = host.signIn();
        MyFamilyMemberMasterActivity records = open(host, family, R.id.btnDocuments);
        menu(records, 6);
        AppHost.click(records, R.id.imgRightIcon);
        AutoCompleteTextView search = records.findViewById(R.id.actxtSearchBar);
        type(search, "zzz");
        assertEquals("No result found", search.getAdapter().getItem(0));
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ListView list = records.findViewById(R.id.lstPatientLabtest);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aSwipedTestComesBackOnUndoAndIsDeletedOtherwise() throws Exception {
        Activity family = host.signIn();
        JsonObject cbc = labtest(host, "5001", "Complete Blood Count", "05 Mar, 2026 10:30:00 AM", 411);
        MyFamilyMemberMasterActivity records = open(host, family, R.id.btnDocuments);
        menu(records, 6);
        ListView list = records.findViewById(R.id.lstPatientLabtest);
        AppHost.until(() -> list.getAdapter().getCount() == 1);
        swipe(list, row(list, R.id.txtLabtestName, "Complete Blood Count"));
        assertEquals(0, list.getAdapter().getCount());
        PopupWindow undo = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickUndo(undo);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(!host.server.store.get("PatientLabtest", cbc.get("patientLabtestId").getAsLong()).get("isDeleted").getAsBoolean());

        swipe(list, row(list, R.id.txtLabtestName, "Complete Blood Count"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        AppHost.until(() -> host.server.store.get("PatientLabtest", cbc.get("patientLabtestId").getAsLong()).get("isDeleted").getAsBoolean());
        assertEquals(0, list.getAdapter().getCount());
    }

    static void clickUndo(PopupWindow popup) {
        android.view.ViewGroup content = (android.view.ViewGroup) popup.getContentView();
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i) instanceof Button)
                content.getChildAt(i).performClick();
        AppHost.until(() -> true);
    }

    @Test
    public void orderLabOpensTheOrderScreenWithTheChosenTest() throws Exception {
        Activity family = host.signIn();
        JsonObject cbc = labtest(host, "5001", "Complete Blood Count", "05 Mar, 2026 10:30:00 AM", 411);
        MyFamilyMemberMasterActivity records = open(host, family, R.id.btnDocuments);
        menu(records, 6);
        ListView list = records.findViewById(R.id.lstPatientLabtest);
        AppHost.until(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(row(list, R.id.txtLabtestName, "Complete Blood Count"), 0, 0);
        row(list, R.id.btnOrderLab, null).findViewById(R.id.btnOrderLab).performClick();
        Intent order = host.nextIntent();
        assertEquals(LabOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(cbc.get("patientLabtestId").getAsString(), order.getStringArrayListExtra("testId").get(0));
        assertEquals("Complete Blood Count", order.getStringArrayListExtra("testName").get(0));
        assertEquals("Asha Rao", order.getStringExtra("patientName"));
    }

    /** Picks an entry of the attach popup (0 photo, 1 file browser). */
    static void choose(int index) {
        ListView popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listViewpopup);
        popup.performItemClick(popup.getAdapter().getView(index, null, popup), index, index);
    }

    /** A file that the file chooser hands back, as Android does. */
    static void chooseFile(AppHost host, Activity activity, String name, byte[] data) throws Exception {
        choose(1);
        Intent chooser = host.nextIntent();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), data);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Opens the results screen of the only lab test from its row; returns the intent too. */
    private Intent openResults(MyFamilyMemberMasterActivity records, int tab) {
        AppHost.click(records, tab);
        ListView list = records.findViewById(R.id.lstPatientLabtest);
        AppHost.until(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(row(list, R.id.txtLabtestName, null), 0, 0);
        row(list, R.id.btnAddLabResult, null).findViewById(R.id.btnAddLabResult).performClick();
        return host.nextIntent();
    }

    @Test
    public void resultsAndAReportAreSentWhenDone() throws Exception {
        Activity family = host.signIn();
        long id = labtest(host, "5001", "Complete Blood Count", "05 Mar, 2026 10:30:00 AM", 411).get("patientLabtestId").getAsLong();
        ContentValues reminder = new ContentValues();
        reminder.put("personId", host.user.personId);
        reminder.put("data_access_id", id);
        reminder.put("reminder_type", "LABTEST_REMINDER");
        reminder.put("is_snooze", 0);
        DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).getDatabase().insert("Reminder", null, reminder);
        MyFamilyMemberMasterActivity records = open(host, family, R.id.btnDocuments);
        menu(records, 6);
        Intent request = openResults(records, R.id.btnPending);
        Activity results = host.start(request);
        assertEquals("1", ((TextView) results.findViewById(R.id.txtReminderCount)).getText().toString());
        assertTrue(results.findViewById(R.id.txtReminder).isShown());
        LinearLayout subtests = results.findViewById(R.id.lnrSubtestDetailsContainer);
        AppHost.until(() -> subtests.getChildCount() == 3);
        View hb = subtests.getChildAt(0);
        assertEquals("Haemoglobin", ((TextView) hb.findViewById(R.id.edtSubtestName)).getText().toString());
        ((EditText) hb.findViewById(R.id.edtValue)).setText("10.5");
        hb.findViewById(R.id.chkAbnormal).performClick();
        AppHost.click(results, R.id.imgbtnAddAttachments);
        chooseFile(host, results, "cbc.pdf", "%PDF cbc".getBytes());
        AppHost.until(() -> AppHost.texts(results).contains("cbc.pdf"));
        AppHost.click(results, R.id.btnDone);
        AppHost.until(results::isFinishing);
        AppHost.until(() -> host.server.store.get("PatientLabtest", id).get("labStatusId").getAsLong() == 414
                && host.server.store.all("PatientLabtestResult", "patientLabtestId", "" + id).size() == 1);
        JsonObject result = host.server.store.all("PatientLabtestResult", "patientLabtestId", "" + id).get(0);
        assertEquals("10.5", result.get("observedValueNumber").getAsString());
        assertTrue(result.get("isAbnormal").getAsBoolean());
        JsonObject report = host.server.store.all("PatientLabtestReport", "patientLabtestId", "" + id).get(0);
        assertEquals("cbc", report.get("filename").getAsString());
        shadowOf(records).receiveResult(request, Activity.RESULT_OK, null);
        AppHost.click(records, R.id.btnCompleted);
        assertTrue(AppHost.texts(records).contains("Complete Blood Count"));
    }

    /** A report that the device doesn't have is downloaded and shown; then it is deleted. */
    @Test
    public void aStoredReportOpensAndIsDeleted() throws Exception {
        Activity family = host.signIn();
        JsonObject cbc = labtest(host, "5001", "Complete Blood Count", "05 Mar, 2026 10:30:00 AM", 414);
        JsonObject report = new JsonObject();
        report.addProperty("patientId", patientId(host));
        report.add("patientLabtestId", cbc.get("patientLabtestId"));
        report.addProperty("filename", "cbc");
        report.addProperty("labReportName", "cbc");
        report.addProperty("fileExtension", "pdf");
        report = host.server.store.put("PatientLabtestReport", "patientLabtestReportId", report);
        JsonObject file = new JsonObject();
        file.add("id", report.get("patientLabtestReportId"));
        file.addProperty("data", Base64.getEncoder().encodeToString("%PDF cbc".getBytes()));
        host.server.store.put("File", "id", file);
        MyFamilyMemberMasterActivity records = open(host, family, R.id.btnDocuments);
        menu(records, 6);
        AppHost.until(() -> new PatientLabtestReport().getPatientLabtestReport(cbc.get("patientLabtestId").getAsLong(), false).size() == 1);
        Activity results = host.start(openResults(records, R.id.btnCompleted));
        LinearLayout reports = results.findViewById(R.id.lnrAttachmentsContainer);
        reports.getChildAt(0).findViewById(R.id.txtReportName).performClick();
        Intent view = host.nextIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertArrayEquals("%PDF cbc".getBytes(), Files.readAllBytes(new File(view.getData().getPath()).toPath()));
        reports.getChildAt(0).findViewById(R.id.imgRemove).performClick();
        AppHost.until(() -> reports.getChildCount() == 0);
        assertTrue(host.server.store.get("PatientLabtestReport", report.get("patientLabtestReportId").getAsLong()).get("isDeleted").getAsBoolean());
    }

    /** Done on a test deleted meanwhile elsewhere: the server refuses, and the screen still closes. */
    @Test
    public void doneSurvivesARefusal() throws Exception {
        Activity family = host.signIn();
        long id = labtest(host, "5001", "Complete Blood Count", "05 Mar, 2026 10:30:00 AM", 411).get("patientLabtestId").getAsLong();
        MyFamilyMemberMasterActivity records = open(host, family, R.id.btnDocuments);
        menu(records, 6);
        Activity results = host.start(openResults(records, R.id.btnPending));
        host.server.store.delete("PatientLabtest", id);
        AppHost.click(results, R.id.btnDone);
        AppHost.until(results::isFinishing);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppHost.until(() -> true);
    }
}
