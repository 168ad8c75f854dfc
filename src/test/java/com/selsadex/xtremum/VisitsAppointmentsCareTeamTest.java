/*
 * Tests visit history, appointments and the care team under Robolectric, against the host's
 * in-process server. Each test signs in and keeps the family screen in family, seeds the server
 * store, and opens screens from there. Screens that live inside the record host are reached
 * through record and content, and popups are reached through windows. The main looper is advanced
 * by hand with idle and idleFor, which lets delayed work such as the deletion after a swipe run.
 * until waits for results of background work. Assertions read the store, toasts, the screens'
 * texts and the app's local SQLite database.
 */
package com.selsadex.xtremum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selsadex.CoreSystemContext;
import com.selsadex.model.CareTeam;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.ObjectAttachment;
import com.selsadex.xtremum.controller.AddOrUpdateVisitHistory;
import com.selsadex.xtremum.controller.CareTeamActivity;
import com.selsadex.xtremum.view.ThanksActivity;
import com.selsadex.xtremum.view.TimeSlotFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import xtrws.Visits;

/** Visit history, appointments and the care team, reached from the family screen. */
@RunWith(RobolectricTestRunner.class)
public class VisitsAppointmentsCareTeamTest {
    @Rule
    public AppHost host = new AppHost();

    /**
     * Each test must set this through signIn before calling record or clicking on it.
     */
    private Activity family;

    /** The model's static handle on the app's database would still be the last test's. */
    private String patientId() {
        // The id is read from the store's Person row for the signed-in user each time it is
        // needed.
        return host.server.store.get("Person", host.user.personId).get("patientId").getAsString();
    }

    /** The member's record host from the family screen's appointment icon, switched by the side menu. */
    private FragmentActivity record(int sideMenuPosition) throws Exception {
        // With a negative position the host keeps its first screen, which the tests below use for
        // appointments. Position 1 switches it to visits.
        AppHost.click(family, R.id.btnAppointment);
        FragmentActivity record = host.next();
        if (sideMenuPosition >= 0) {
            // The side menu lives in the fragment tagged SideImageSetting. The click passes a row
            // built by the adapter, and uses the position as the id too.
            AbsListView menu = record.getSupportFragmentManager().findFragmentByTag("SideImageSetting").getView().findViewById(R.id.list);
            menu.performItemClick(menu.getAdapter().getView(sideMenuPosition, null, menu), sideMenuPosition, sideMenuPosition);
            // Idling lets the fragment switch and its first work run before the host is returned.
            idle();
        }
        return record;
    }

    /** A view of the record screen that the host shows. */
    private static <T extends View> T content(FragmentActivity record, int id) {
        // R.id.content holds the record fragment currently shown. This throws if there is none or
        // its view is gone.
        return record.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(id);
    }

    private static void idle() {
        // This runs the tasks due now on the main looper. Delayed tasks wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shows(Activity activity, String text) {
        // Unlike list contains, this matches any shown text that includes the given text.
        return AppHost.texts(activity).stream().anyMatch(t -> t.contains(text));
    }

    private static String textOf(View view) {
        // Groups flatten their children with each text followed by '|'. A group holding texts A
        // and B gives "A|B|", and views that are not text give "".
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            out.append(textOf(((ViewGroup) view).getChildAt(i))).append('|');
        return out.toString();
    }

    /** A finger drawn across a row of the list, as far as its width. */
    private static void swipe(AbsListView list, int position) {
        // The first 100 ms of looper time let rows posted earlier be laid out before one is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The position is made relative to the first visible row. A row off screen gives null
        // here.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The gesture follows the row's middle from x 5 to 5 short of the list's width.
        float y = row.getTop() + row.getHeight() / 2f, w = list.getWidth();
        long t = SystemClock.uptimeMillis();
        // Events are 50 ms apart, and the closing second of looper time lets the swipe's animation
        // and removal end.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w / 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, w - 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, w - 5, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The views of the windows shown over the activities (popups). */
    @SuppressWarnings("unchecked")
    private static List<View> windows() throws Exception {
        // The hidden WindowManagerGlobal.mViews list holds the root view of every window added,
        // popups and bars included. It is copied so later window changes do not affect the loop.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        return new ArrayList<>((List<View>) views.get(instance));
    }

    private static void clickUndo() throws Exception {
        // Every button labelled Undo in any window is clicked. If none is shown, nothing happens
        // apart from the idle.
        for (View window : windows())
            for (View button : window.getTouchables())
                if (button instanceof Button && ((Button) button).getText().toString().equals("Undo"))
                    button.performClick();
        idle();
    }

    private static void pick(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh from the adapter and matched on their flattened text. The first
            // match is clicked, and no match throws.
            View row = list.getAdapter().getView(i, null, (ViewGroup) list);
            if (textOf(row).contains(text)) {
                list.performItemClick(row, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    // ---- visit history

    private JsonObject storeVisit() {
        JsonObject visit = new JsonObject();
        visit.addProperty("patientId", patientId());
        visit.addProperty("name", "Anil Mehta");
        visit.addProperty("accountName", "City Clinic");
        visit.addProperty("specialization", "Dentist");
        visit.addProperty("encounterTypeId", 431);
        visit.addProperty("onDate", "05 Mar, 2025 12:00:00 AM");
        visit.addProperty("chiefComplaint", "Toothache");
        // put returns the stored object, including the encounterId that the store assigned.
        return host.server.store.put("Visit", "encounterId", visit);
    }

    @Test
    public void visitHistoryShowsTheLoadedVisitAndOpensItsAttachment() throws Exception {
        family = host.signIn();
        JsonObject visit = storeVisit();
        // The attachment is stored for this visit with the title "xray" and its bytes. The
        // returned id is kept for the deletion check.
        long id = Visits.addAttachment(host.server.store, host.user, patientId(), visit.get("encounterId").getAsString(), "xray", "txt",
                "bone".getBytes()).get("objectAttachmentId").getAsLong();

        FragmentActivity record = record(1);
        AppHost.until(() -> shows(record, "Anil Mehta  - OPD visit"));
        // The wait covers the attachment reaching the app's local ObjectAttachment table before
        // the row is opened.
        AppHost.until(() -> new ObjectAttachment().getAllCount("", false) == 1);
        pick(content(record, R.id.list), "Anil Mehta");
        AddOrUpdateVisitHistory details = host.next();
        assertTrue(shows(details, "Toothache"));
        TextView label = details.findViewById(R.id.lnrAttachment).findViewById(R.id.label);
        assertEquals("xray", label.getText().toString());
        // Tapping the label starts ACTION_VIEW on a local file that must hold the attachment's
        // bytes.
        label.performClick();
        Intent view = host.nextIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("bone", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath())));

        AppHost.click(details, R.id.txtRightHeader); // Edit, then the attachment's delete icon
        details.findViewById(R.id.lnrAttachment).findViewById(R.id.deleteIcon).performClick();
        // Deleting the attachment must mark it isDeleted on the server, not remove it.
        AppHost.until(() -> host.server.store.get("Attachment", id).get("isDeleted").getAsBoolean());
    }

    private void pickFile(Activity editor, String name, String content) throws Exception {
        // The attachment button opens a popup list, found among the windows, whose file browser
        // entry starts a chooser.
        AppHost.click(editor, R.id.btnAttachment);
        for (View window : windows())
            if (window.findViewById(R.id.listViewpopup) != null)
                pick(window.findViewById(R.id.listViewpopup), editor.getString(R.string.file_browser));
        Intent chooser = host.nextIntent();
        // The file is written to the cache directory and returned as a file URI, as a chooser
        // would return it.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(picked.toPath(), content.getBytes());
        // The row count is taken before the result is delivered, so the wait below sees exactly
        // one added row.
        int before = ((ViewGroup) editor.findViewById(R.id.lnrAttachment)).getChildCount();
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        AppHost.until(() -> ((ViewGroup) editor.findViewById(R.id.lnrAttachment)).getChildCount() == before + 1);
    }

    private static void setDate(Activity editor, int yearsFromNow) {
        // The picker is set to day 1 of this month in the year offset by yearsFromNow, and then
        // confirmed.
        AppHost.click(editor, R.id.txt_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        java.util.Calendar c = java.util.Calendar.getInstance();
        picker.updateDate(c.get(java.util.Calendar.YEAR) + yearsFromNow, c.get(java.util.Calendar.MONTH), 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The new visit screen of the visits page, with a doctor, a hospital and a reason filled in. */
    private Activity visitEditor() throws Exception {
        family = host.signIn();
        FragmentActivity record = record(1);
        // The empty-list view shows once the visits page has loaded with no visit.
        AppHost.until(() -> record.findViewById(R.id.lnrvisitNoData).getVisibility() == View.VISIBLE);
        AppHost.click(record, R.id.imgRightIcon);
        Activity editor = host.next();
        ViewGroup fields = editor.findViewById(R.id.lnr_topTextViews);
        ((EditText) fields.getChildAt(0)).setText("Ravi Shah");
        ((EditText) fields.getChildAt(2)).setText("Lotus Hospital");
        AppHost.type(editor, R.id.edt_reason, "Fever");
        return editor;
    }

    @Test
    public void aVisitIsAddedWithItsFilesEachUploadedOnce() throws Exception {
        Activity editor = visitEditor();

        setDate(editor, 1); // a date in the future is refused, and the visit is not saved
        assertEquals(editor.getString(R.string.please_select_valid_date), AppHost.toast());
        AppHost.click(editor, R.id.btn_submit);
        // Submitting after the refused date gives a different message and saves nothing.
        assertEquals(editor.getString(R.string.please_set_proper_date), AppHost.toast());
        setDate(editor, -1);

        pickFile(editor, "report.txt", "first");
        pickFile(editor, "scan.txt", "second");
        // The reset means the toast read after submit can only be the new one.
        ShadowToast.reset();
        AppHost.click(editor, R.id.btn_submit);
        AppHost.until(editor::isFinishing);
        assertEquals("Record added successfully", AppHost.toast());
        List<JsonObject> visits = host.server.store.all("Visit", "patientId", patientId());
        assertEquals(1, visits.size());
        assertEquals("Ravi Shah", visits.get(0).get("name").getAsString());
        // Both picked files must be stored for the new visit, one row each.
        assertEquals(2, host.server.store.all("Attachment", "encounterId", visits.get(0).get("encounterId").getAsString()).size());
    }

    /** A file upload answered with no JSON: the visit is saved, but not reported as added with its file. */
    @Test
    public void aFailedFileUploadIsNotReportedAsAdded() throws Exception {
        Activity editor = visitEditor();
        setDate(editor, -1);
        pickFile(editor, "report.txt", "first");
        // From here on the upload call returns bytes that are not JSON.
        host.server.on("Upload", "uploadOrDeleteAttachmentToObject", call -> "Bad Gateway".getBytes());
        ShadowToast.reset();
        AppHost.click(editor, R.id.btn_submit);
        AppHost.until(editor::isFinishing);
        assertNotEquals("Record added successfully", AppHost.toast());
        // The visit itself is still stored exactly once.
        assertEquals(1, host.server.store.all("Visit", "patientId", patientId()).size());
    }

    @Test
    public void aSwipedVisitComesBackOnUndoAndIsDeletedOtherwise() throws Exception {
        family = host.signIn();
        JsonObject visit = storeVisit();
        FragmentActivity record = record(1);
        AppHost.until(() -> shows(record, "Anil Mehta"));
        AbsListView list = content(record, R.id.list);
        // The swipe hides the row at once. Undo must bring it back before any deletion happens.
        swipe(list, 0);
        assertFalse(shows(record, "Anil Mehta"));
        clickUndo();
        assertTrue(shows(record, "Anil Mehta"));
        swipe(list, 0);
        // Ten seconds of looper time let the pending deletion run, so the server marks the visit
        // isDeleted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AppHost.until(() -> host.server.store.get("Visit", visit.get("encounterId").getAsLong()).get("isDeleted").getAsBoolean());
        assertFalse(shows(record, "Anil Mehta"));
    }

    // ---- appointments

    private static String yearsFromNow(int years, String time) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.YEAR, years);
        // The English locale keeps month names in the same form the store uses. The result is the
        // date in "dd MMM, yyyy" form followed by the given time.
        return new java.text.SimpleDateFormat("dd MMM, yyyy", java.util.Locale.ENGLISH).format(c.getTime()) + " " + time;
    }

    private JsonObject storeAppointment(String doctor, String date) {
        JsonObject appointment = new JsonObject();
        appointment.addProperty("personId", host.user.personId);
        appointment.addProperty("doctorId", 501);
        appointment.addProperty("doctorName", doctor);
        appointment.addProperty("appointmentDate", date);
        appointment.addProperty("chiefComplaint", "Check-up");
        appointment.addProperty("isCancelled", false);
        // The key keeps the store's spelling appoimentId, which the tests use to read the row
        // back.
        return host.server.store.put("Appointment", "appoimentId", appointment);
    }

    @Test
    public void appointmentsAreSplitUpcomingAndPreviousAndASwipeCancelsWithUndo() throws Exception {
        family = host.signIn();
        JsonObject upcoming = storeAppointment("Meera Kulkarni", yearsFromNow(1, "10:00:00 AM"));
        // One appointment lies a year ahead and one a year back, so each of the two tabs must show
        // exactly one of them.
        storeAppointment("Old Doctor", yearsFromNow(-1, "10:00:00 AM"));
        FragmentActivity record = record(-1);
        AppHost.until(() -> shows(record, "Meera Kulkarni"));
        assertFalse(shows(record, "Old Doctor"));
        content(record, R.id.btnPrevious).performClick();
        // 100 ms of looper time let the tab switch refill the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shows(record, "Old Doctor"));
        assertFalse(shows(record, "Meera Kulkarni"));
        content(record, R.id.btnUpcoming).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        AbsListView list = content(record, R.id.lstvwAppointment);
        list.performItemClick(list.getChildAt(0), 0, 0); // the row opens its reason and reminder toggle
        list.getChildAt(0).findViewById(R.id.tbReminders).performClick();
        idle();
        // The reminder toggle is written to the local PatientAppointment table, where
        // isReminderEnabled must be 1.
        android.database.Cursor reminder = DatabaseHandler.getInstance(record).getDatabase().rawQuery(
                "select isReminderEnabled from PatientAppointment where appoimentId = ?", new String[] {upcoming.get("appoimentId").getAsString()});
        assertTrue(reminder.moveToFirst() && reminder.getInt(0) == 1);
        // The toggle opens a reminder settings dialog as a child fragment of the content fragment.
        // It is dismissed so the swipe reaches the list.
        Fragment dialog = record.getSupportFragmentManager().findFragmentById(R.id.content).getChildFragmentManager().findFragmentByTag("reminderSettings");
        ((android.support.v4.app.DialogFragment) dialog).dismiss();
        idle();
        swipe(list, 0);
        assertFalse(shows(record, "Meera Kulkarni"));
        clickUndo();
        assertTrue(shows(record, "Meera Kulkarni"));
        swipe(list, 0);
        // For appointments, a completed swipe sends a cancel request: the store marks the
        // appointment isCancelled, and a toast confirms it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(record.getString(R.string.request_to_cancel_appointment_sent_successfully), AppHost.toast());
        assertTrue(host.server.store.get("Appointment", upcoming.get("appoimentId").getAsLong()).get("isCancelled").getAsBoolean());
    }

    /** The booking screen, from the appointments' "+", with the first network doctor of the search, booked from its details. */
    private Activity bookingWithDoctor() throws Exception {
        FragmentActivity record = record(-1);
        // The "+" icon of the appointments screen opens the booking screen.
        content(record, R.id.imgRightIcon).performClick();
        Activity booking = host.next();
        AppHost.click(booking, R.id.btnDocSearch);
        Intent asked = host.nextIntent();
        Activity search = host.start(asked);
        SearchTest.tapRow(SearchTest.results(search), 0);
        // Tapping the first search row starts the doctor's details for a result.
        Intent toDetails = shadowOf(search).getNextStartedActivityForResult().intent;
        Activity details = host.start(toDetails);
        AppHost.click(details, R.id.imgAddAppt);
        // Results go back in the reverse order of starting: first from details to the search, then
        // from the search to the booking screen.
        shadowOf(search).receiveResult(toDetails, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        shadowOf(booking).receiveResult(asked, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        idle();
        return booking;
    }

    private static void move(Activity booking, int spinner, int by) {
        // The spinner is looked up inside the booking's date picker. Its selection moves by the
        // offset from the current item.
        Spinner field = booking.findViewById(R.id.dpAppointmentDate).findViewById(spinner);
        field.setSelection(field.getSelectedItemPosition() + by);
        // 200 ms of looper time let the spinner's listener and its validation run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static void pickSlot(FragmentActivity booking, String period, String slot) {
        AppHost.until(() -> {
            // Each try looks for the slot fragment of the given day period that has a view and at
            // least one slot. It then clicks the slot with this text.
            for (Fragment f : booking.getSupportFragmentManager().getFragments())
                if (f instanceof TimeSlotFragment && f.getArguments().getString("dayPeriod").equals(period) && f.getView() != null) {
                    AdapterView<?> grid = f.getView().findViewById(R.id.btngridview);
                    if (grid.getAdapter().getCount() > 0) {
                        pick(grid, slot);
                        return true;
                    }
                }
            return false;
        });
    }

    private JsonObject booked() {
        // This returns the signed-in person's first stored appointment. Each test books only one.
        return host.server.store.all("Appointment", "personId", String.valueOf(host.user.personId)).get(0);
    }

    @Test
    public void anAppointmentIsBookedInAFreeAfternoonSlotAndTheDoctorAddedToTheCareTeam() throws Exception {
        family = host.signIn();
        FragmentActivity booking = (FragmentActivity) bookingWithDoctor();
        // A year ahead keeps every slot in the future.
        move(booking, R.id.spnrYear, 1);
        pickSlot(booking, "AFT", "02:00 PM");
        AppHost.type(booking, R.id.reason, "Palpitations");
        AppHost.click(booking, R.id.save);
        Intent thanks = host.nextIntent();
        assertEquals(ThanksActivity.class.getName(), thanks.getComponent().getClassName());
        // Comparing from index 3 skips the two-digit day and its space, so only the month, year
        // and time must match.
        assertEquals(yearsFromNow(1, "02:00:00 PM").substring(3), booked().get("appointmentDate").getAsString().substring(3));
        assertEquals("Palpitations", booked().get("chiefComplaint").getAsString());
        android.database.Cursor stored = DatabaseHandler.getInstance(booking).getDatabase().rawQuery("select appointmentDate from PatientAppointment", null);
        stored.moveToFirst();
        // The local copy must keep the chosen slot's time in the same 12-hour form.
        assertTrue(stored.getString(0), stored.getString(0).endsWith("02:00:00 PM"));

        Activity thanksScreen = host.start(thanks);
        AppHost.click(thanksScreen, R.id.txtAddToCareTeam);
        assertEquals(CareTeamActivity.class.getName(), host.nextIntent().getComponent().getClassName());
        // Adding to the care team from the thanks screen opens the care team screen and must
        // create a CareTeam row on the server.
        AppHost.until(() -> !host.server.store.all("CareTeam", "doctorPersonId", "521").isEmpty());
    }

    @Test
    public void aBookingTakesNoPastDateAndAMorningSlotStaysInTheMorning() throws Exception {
        family = host.signIn();
        FragmentActivity booking = (FragmentActivity) bookingWithDoctor();
        // Yesterday. (Here the picker's spinners tell of a change at once, so a past month or year
        // would be reset day first and seen as past again: on the 1st of a month this is not tried.)
        if (java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH) > 1) {
            // Moving the day back by one must be refused with the date validation toast.
            move(booking, R.id.spnrDay, -1);
            assertEquals(booking.getString(R.string.DateValidationMsg), AppHost.toast());
        }
        move(booking, R.id.spnrYear, 1);
        pickSlot(booking, "MORN", "09:00 AM");
        AppHost.click(booking, R.id.save);
        assertEquals(ThanksActivity.class.getName(), host.nextIntent().getComponent().getClassName());
        // The stored time must still be the morning slot that was picked.
        assertTrue(booked().get("appointmentDate").getAsString().endsWith("09:00:00 AM"));
    }

    // ---- care team

    private JsonObject storeCareTeamDoctor() {
        // The doctor is stored with doctorId 501, user id 511 and person id 521. The care team row
        // below links the user to those same three ids.
        Visits.addDoctor(host.server.store, 501, 511, 521, "Meera", "Kulkarni", 2, "Cardiologist", 9001, "09:00 AM", "06:00 PM");
        JsonObject member = new JsonObject();
        member.addProperty("personId", host.user.personId);
        member.addProperty("userId", host.user.personId);
        member.addProperty("fname", "Meera");
        member.addProperty("lname", "Kulkarni");
        member.addProperty("doctorId", 501);
        member.addProperty("doctorPersonId", 521);
        member.addProperty("doctor_user_id", 511);
        member.addProperty("doctorSpecialization", "Cardiologist");
        member.addProperty("isFromSelsadex", true);
        return host.server.store.put("CareTeam", "personCareTeamId", member);
    }

    @Test
    public void theCareTeamListsAddsThroughTheSearchDeletesWithUndoAndOpensADoctor() throws Exception {
        family = host.signIn();
        // A second doctor is stored so the care team search result below can refer to its person
        // id 622.
        Visits.addDoctor(host.server.store, 0, 612, 622, "Ravi", "Shah", 3, "Dentist", 0, null, null);
        JsonObject member = storeCareTeamDoctor();
        byte[] photo = {(byte) 0x89, 'P', 'N', 'G'};
        // The photo is stored as Base64 on the doctor. The list item must hold the same bytes once
        // decoded.
        host.server.store.all("Doctor", "userId", "511").get(0).addProperty("photo", Base64.getEncoder().encodeToString(photo));
        AppHost.click(family, R.id.btnCareTeam);
        Activity careTeam = host.next();
        AppHost.until(() -> shows(careTeam, "Dr. Meera Kulkarni"));
        AbsListView list = careTeam.findViewById(R.id.lstCareTeam);
        AppHost.until(() -> java.util.Arrays.equals(photo, ((CareTeam) list.getAdapter().getItem(0)).getImageBytes()));

        AppHost.click(careTeam, R.id.imgAdd);
        Intent search = host.nextIntent();
        CareTeam doctor = new CareTeam();
        doctor.setFname("Ravi Shah");
        doctor.setSpecialization("Dentist");
        ((CoreSystemContext) RuntimeEnvironment.getApplication()).setTransientCareTeamDoctorForCareTeam(doctor);
        // The result carries the doctor's person id as a long, and false for isFromSelsadex.
        shadowOf(careTeam).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("doctorPersonId", 622L).putExtra("isFromSelsadex", false));
        AppHost.until(() -> shows(careTeam, "Dr. Ravi Shah"));
        // Exactly one CareTeam row must exist for that doctor after the add.
        assertEquals(1, host.server.store.all("CareTeam", "doctorPersonId", "622").size());

        swipe(list, 0); // Dentist sorts after Cardiologist
        clickUndo();
        assertTrue(shows(careTeam, "Dr. Meera Kulkarni"));
        swipe(list, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        long id = member.get("personCareTeamId").getAsLong();
        // After ten seconds of looper time, the swiped member is marked isDeleted in the store
        // rather than removed.
        AppHost.until(() -> host.server.store.get("CareTeam", id).get("isDeleted").getAsBoolean());
        assertFalse(shows(careTeam, "Dr. Meera Kulkarni"));

        pick(list, "Ravi Shah");
        // Tapping the remaining doctor opens the search details screen.
        assertEquals(MasterSearchDetailsActivity.class.getName(), host.nextIntent().getComponent().getClassName());
    }

    /** The care team of the user who signs in next is that user's own, not the list shown before. */
    @Test
    public void theNextUserSeesOnlyTheirOwnCareTeam() throws Exception {
        family = host.signIn();
        storeCareTeamDoctor();
        AppHost.click(family, R.id.btnCareTeam);
        Activity careTeam = host.next();
        AppHost.until(() -> shows(careTeam, "Dr. Meera Kulkarni"));

        // A second user, with a profile, is stored for the next sign-in.
        xtrws.Accounts.addUserWithProfile(host.server.store, "bina@example.com", "secret34", "9876500000", "Bina", "Das",
                "02 Jan, 1990 12:00:00 AM", 102);
        Activity login = host.start(new Intent(RuntimeEnvironment.getApplication(), com.selsadex.xtremum.controller.LoginActivity.class));
        AppHost.type(login, R.id.etUserName, "bina@example.com");
        AppHost.type(login, R.id.etUserPassword, "secret34");
        AppHost.click(login, R.id.btnLogin);
        // Signing in with a profile leads straight to that user's family screen.
        Activity binasFamily = host.next();
        AppHost.click(binasFamily, R.id.btnCareTeam);
        Activity binasCareTeam = host.next();
        // Both conditions are required so the check below runs after loading ends and the
        // empty-list text is shown, not before the list loads.
        AppHost.until(() -> binasCareTeam.findViewById(R.id.pbLoading).getVisibility() != View.VISIBLE
                && binasCareTeam.findViewById(R.id.txtNoCareTeamDoctor).getVisibility() == View.VISIBLE);
        assertFalse(shows(binasCareTeam, "Meera"));
    }
}
