/*
 * Robolectric tests that open a family member's records from the family screen and drive its
 * allergy, medication, problem and immunization lists. Each test seeds rows in the host's server
 * store, acts on the screen through list rows, spinners, the search bar and swipes, and then
 * checks both the shown texts and the stored rows. The @Before hook signs in fresh for every test,
 * after resetting a static alarm manager field and setting a preference. open() then reaches the
 * records screen and can pick a side-menu row. The static helpers are shared with other tests in
 * the package, and the Filter shadow makes search suggestions come back through the framework's
 * own filtering.
 */
package com.selsadex.xtremum.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.reminders.MyAlarmManager;
import com.selsadex.model.Mlov;
import com.selsadex.xtremum.AppHost;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.controller.MyFamilyMemberMasterActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Allergies, medications, problems and immunizations of a member, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordsOneTest.DeviceFilter.class)
public class RecordsOneTest {
    /**
     * A search field's filter runs on its own worker thread, as on a device (Robolectric's runs it
     * on the main thread, where the screens' synchronous search requests would wait forever).
     */
    @Implements(Filter.class)
    public static class DeviceFilter {
        /**
         * Robolectric injects the Filter instance this shadow stands for, so the reflector below
         * can call its real method.
         */
        @RealObject
        private Filter filter;

        /**
         * Replaces Robolectric's shadowed filter(CharSequence, FilterListener) and hands the call
         * straight to the framework code, which delivers results through the listener.
         */
        @Implementation
        protected void filter(CharSequence constraint, Filter.FilterListener listener) {
            // The @Direct proxy skips this shadow; calling filter.filter(...) here instead would
            // re-enter this method and recurse.
            reflector(Device.class, filter).filter(constraint, listener);
        }

        /**
         * Binds the interface to Filter, so its method must keep Filter.filter's exact signature
         * or the reflector cannot find the target.
         */
        @ForType(Filter.class)
        interface Device {
            @Direct
            void filter(CharSequence constraint, Filter.FilterListener listener);
        }
    }

    /**
     * JUnit rule supplying the sign-in, the server store, the signed-in user and the activity,
     * click, toast and wait helpers used below.
     */
    @Rule
    public AppHost host = new AppHost();

    /**
     * The screen returned by sign-in; every records screen in these tests is opened from it.
     */
    private Activity family;

    @Before
    public void signIn() throws Exception {
        // Runs before each test, so no test sees another's sign-in.
        family = signIn(host);
    }

    /**
     * Signs in, in a new process (its alarm manager is the new app's), where the meal schedule
     * that the medication screen offers on first use was seen before.
     */
    static Activity signIn(AppHost host) throws Exception {
        // setAccessible lets the write through whatever the field's access; passing null as the
        // target works only because the field is static.
        Field alarms = MyAlarmManager.class.getDeclaredField("alarmManager");
        alarms.setAccessible(true);
        alarms.set(null, null);
        // The flag is written and committed before sign-in so the app reads it;
        // medicationsLeftAtOnceOnFirstUseOpenNothingLater writes false instead to reach the
        // first-use path.
        SharedPreferenceManager prefs = SharedPreferenceManager.getPreferenceManagerInstance(RuntimeEnvironment.getApplication());
        prefs.setBooleanValue("MEDICATION_REMINDER_SETTING", true);
        prefs.commitChanges();
        return host.signIn();
    }

    /**
     * Instance shortcut over the static open, using this test's host and family screen.
     */
    private MyFamilyMemberMasterActivity open(int menuRow) throws Exception {
        return open(host, family, menuRow);
    }

    /** The family screen's Medications icon opens the member's records; the side menu's row opens a screen. */
    static MyFamilyMemberMasterActivity open(AppHost host, Activity family, int menuRow) throws Exception {
        // Clicks again on each poll until an activity has been started; peek leaves that intent
        // queued rather than consuming it.
        AppHost.until(() -> {
            AppHost.click(family, R.id.btnMedication);
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        MyFamilyMemberMasterActivity records = host.next();
        // A negative row (the medication tests pass -1) keeps the screen as it opened. The tests
        // use 9 for allergies, 5 for problems, 10 for immunizations and 6 for lab tests.
        if (menuRow >= 0) {
            ListView menu = records.findViewById(R.id.list);
            // performItemClick needs a row view, so the adapter builds one with no view to
            // recycle; the position is also passed as the id.
            menu.performItemClick(menu.getAdapter().getView(menuRow, null, menu), menuRow, menuRow);
            AppHost.until(() -> true);
        }
        return records;
    }

    /** A record of the member on the stand-in, as the server keeps it. */
    static JsonObject record(AppHost host, String kind, String idKey, Object... keysAndValues) {
        // Copies patientId from the first Person whose userId is the signed-in user's; get(0)
        // throws if the store has none.
        JsonObject row = new JsonObject();
        row.add("patientId", host.server.store.all("Person", "userId", String.valueOf(host.user.userId)).get(0).get("patientId"));
        // Reads the arguments in key/value pairs: ("drugId", 5001, "isActive", true) adds drugId
        // 5001 and isActive true. An odd count throws on keysAndValues[i + 1].
        for (int i = 0; i < keysAndValues.length; i += 2)
            row.add((String) keysAndValues[i], new Gson().toJsonTree(keysAndValues[i + 1]));
        // Returns what store.put gives back; RemindersTest reads patientLabtestId from it.
        return host.server.store.put(kind, idKey, row);
    }

    private JsonObject record(String kind, String idKey, Object... keysAndValues) {
        return record(host, kind, idKey, keysAndValues);
    }

    /** Searches with the screen's search bar and picks the first suggestion. */
    static void pick(Activity screen, String query) {
        // The right icon is clicked before text goes in, as a user would do.
        AutoCompleteTextView search = screen.findViewById(R.id.actxtSearchBar);
        AppHost.click(screen, R.id.imgRightIcon);
        search.setText(query);
        // Waits past the "No result found" placeholder, so position 0 is a real suggestion when it
        // is picked.
        AppHost.until(() -> search.getAdapter().getCount() > 0 && !"No result found".equals(search.getAdapter().getItem(0)));
        // Calls the listener directly with a null parent and view and only position 0.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        AppHost.until(() -> true);
    }

    /** The view of a list row (laid out). */
    static View row(Activity screen, int listId, int position) {
        // getChildAt counts laid-out children from the first visible one, so position matches the
        // adapter position only while the list is scrolled to the top.
        ListView list = screen.findViewById(listId);
        AppHost.until(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    /** Taps a row: it opens (or closes). */
    static View tap(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        // The row is fetched again after the click, because relayout can hand back a different
        // child view for the same position.
        list.performItemClick(row(screen, listId, position), position, position);
        AppHost.until(() -> true);
        return row(screen, listId, position);
    }

    /** The texts of a view id in the shown rows, top down. */
    static List<String> shown(Activity screen, int listId, int id) {
        // A list that is not shown yields an empty result, which is how tests check that nothing
        // is listed. Each child must hold a TextView with the given id.
        ListView list = screen.findViewById(listId);
        AppHost.until(() -> true);
        List<String> out = new ArrayList<>();
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++)
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return out;
    }

    /**
     * Sets the spinner item whose text, or whose Mlov value, equals the given value. There is no
     * break, so with several matches the last one wins, and with none the selection stays as it
     * was.
     */
    static void select(View row, int spinnerId, String value) {
        AppHost.until(() -> true);
        Spinner spinner = row.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).toString().equals(value) || (spinner.getItemAtPosition(i) instanceof Mlov
                    && ((Mlov) spinner.getItemAtPosition(i)).getValue().equals(value)))
                spinner.setSelection(i);
        AppHost.until(() -> true);
    }

    /** Swipes a row away to the right, as a finger does. */
    static void swipe(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        View view = row(screen, listId, position);
        // Touches at the row's vertical middle. For a 1000px-wide list, x goes 5, 300, 800, 800 at
        // t, t+50, t+100 and t+150 ms, with the final ACTION_UP where the last move ended.
        float y = view.getTop() + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        float[] xs = {5, list.getWidth() * 0.3f, list.getWidth() * 0.8f, list.getWidth() * 0.8f};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + 50 * i, actions[i], xs[i], y, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        // Moves the main looper clock a second ahead, so work the swipe posts within that time
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the undo popup's button. */
    static void undo() {
        // Takes the content of the latest popup window and taps its last child, which these tests
        // treat as the undo button.
        ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.getChildAt(popup.getChildCount() - 1).performClick();
        AppHost.until(() -> true);
    }

    /**
     * Seeds an allergy row with a fixed "Rash" reaction.
     */
    private JsonObject allergy(long drugId, String brand, String generic, boolean active) {
        return record("PatientAllergy", "patientAllergyId", "drugId", drugId, "allergyName", brand, "genericName", generic,
                "reactionName", "Rash", "isActive", active);
    }

    /**
     * Returns the first stored row whose key has the value; get(0) throws if none matches.
     */
    private JsonObject stored(String kind, String key, String value) {
        return host.server.store.all(kind, key, value).get(0);
    }

    @Test
    public void allergiesListedByStatusInTheSameOrderEachTime() throws Exception {
        // Seeds two active allergies and one inactive one; the test checks order against the first
        // display, not against fixed names.
        allergy(5001, "Crocin", "Paracetamol", true);
        allergy(5003, "Disprin", "Aspirin", true);
        allergy(5002, "Augmentin", "Amoxicillin", false);
        MyFamilyMemberMasterActivity records = open(9);
        // Waits for both active rows before capturing their order.
        AppHost.until(() -> shown(records, R.id.lstvwAllergy, R.id.txtAllergyName).size() == 2);
        List<String> active = shown(records, R.id.lstvwAllergy, R.id.txtAllergyName);
        AppHost.click(records, R.id.btnPrevious);
        // The Previous tab lists only the inactive allergy, by its generic name.
        assertEquals(Arrays.asList("Amoxicillin"), shown(records, R.id.lstvwAllergy, R.id.txtAllergyName));
        AppHost.click(records, R.id.btnActive);
        // Back on Active, the rows must come in the order captured earlier.
        assertEquals(active, shown(records, R.id.lstvwAllergy, R.id.txtAllergyName));
    }

    @Test
    public void allergyAddedBySearchWithItsReaction() throws Exception {
        MyFamilyMemberMasterActivity records = open(9);
        pick(records, "croc");
        View added = row(records, R.id.lstvwAllergy, 0);
        added.findViewById(R.id.imgSave).performClick();
        // Saving before a reaction is chosen must give the validation toast.
        assertEquals(records.getString(R.string.please_select_valid_reaction), AppHost.toast());
        // Clears recorded toasts so the next AppHost.toast() reads only the success message.
        ShadowToast.reset();
        select(added, R.id.spnrReaction, "Hives");
        added.findViewById(R.id.imgSave).performClick();
        assertEquals(records.getString(R.string.allergy_added_successfully), AppHost.toast());
        // The "croc" pick is stored as drugId 5001, with the brand as allergyName while the list
        // shows the generic name.
        JsonObject allergy = stored("PatientAllergy", "drugId", "5001");
        assertEquals("Crocin", allergy.get("allergyName").getAsString());
        assertEquals("Hives", allergy.get("reactionName").getAsString());
        assertEquals(Arrays.asList("Paracetamol"), shown(records, R.id.lstvwAllergy, R.id.txtAllergyName));
    }

    /** The search's "No result found" row adds nothing when picked. */
    @Test
    public void noResultPickedAddsNothing() throws Exception {
        // Runs the search steps inline, because pick() waits past the placeholder that this test
        // picks.
        MyFamilyMemberMasterActivity records = open(9);
        AutoCompleteTextView search = records.findViewById(R.id.actxtSearchBar);
        AppHost.click(records, R.id.imgRightIcon);
        search.setText("zzz");
        AppHost.until(() -> "No result found".equals(search.getAdapter().getItem(0)));
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Picking the placeholder must leave the allergy list empty.
        assertEquals(Arrays.asList(), shown(records, R.id.lstvwAllergy, R.id.txtAllergyName));
    }

    @Test
    public void allergyEditedToInactiveMovesToPrevious() throws Exception {
        allergy(5001, "Crocin", "Paracetamol", true);
        MyFamilyMemberMasterActivity records = open(9);
        // tap() opens the row first, so its Edit control can be reached.
        View row = tap(records, R.id.lstvwAllergy, 0);
        row.findViewById(R.id.txtEdit).performClick();
        select(row, R.id.spnrStatus, "Inactive");
        row.findViewById(R.id.imgSave).performClick();
        assertEquals(records.getString(R.string.allergy_updated_successfully), AppHost.toast());
        assertEquals(false, stored("PatientAllergy", "drugId", "5001").get("isActive").getAsBoolean());
        // The edited row is still listed right after saving, yet the Active tab lists nothing.
        assertEquals(Arrays.asList("Paracetamol"), shown(records, R.id.lstvwAllergy, R.id.txtAllergyName));
        AppHost.click(records, R.id.btnActive);
        assertEquals(Arrays.asList(), shown(records, R.id.lstvwAllergy, R.id.txtAllergyName));
    }

    @Test
    public void allergySwipedAwayComesBackOnUndoAndIsDeletedOtherwise() throws Exception {
        allergy(5001, "Crocin", "Paracetamol", true);
        MyFamilyMemberMasterActivity records = open(9);
        // Swiping the only row leaves the list empty until undo brings it back, with isDeleted
        // still false on the server.
        swipe(records, R.id.lstvwAllergy, 0);
        assertEquals(Arrays.asList(), shown(records, R.id.lstvwAllergy, R.id.txtAllergyName));
        undo();
        assertEquals(Arrays.asList("Paracetamol"), shown(records, R.id.lstvwAllergy, R.id.txtAllergyName));
        assertEquals(false, stored("PatientAllergy", "drugId", "5001").get("isDeleted").getAsBoolean());
        swipe(records, R.id.lstvwAllergy, 0);
        // Advances six seconds with no undo, then polls until the server marks the row deleted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        AppHost.until(() -> stored("PatientAllergy", "drugId", "5001").get("isDeleted").getAsBoolean());
        // The delete names the allergy as the upload does (the brand).
        assertEquals("Crocin", stored("PatientAllergy", "drugId", "5001").get("allergyName").getAsString());
    }

    /** A swiped row comes back on undo; swiped again and left, it is deleted on the stand-in. */
    private void swipeUndoAndDelete(Activity records, int listId, int nameId, String kind, String key, String value) {
        // Snapshots the rows, so the swipe can be checked as removing the top one: with only one
        // row, the expected rest is empty.
        List<String> before = shown(records, listId, nameId);
        swipe(records, listId, 0);
        assertEquals(before.subList(1, before.size()), shown(records, listId, nameId));
        undo();
        assertEquals(before, shown(records, listId, nameId));
        assertEquals(false, stored(kind, key, value).get("isDeleted").getAsBoolean());
        swipe(records, listId, 0);
        // Same wait as the allergy test: six seconds with no undo, then a poll until the row is
        // marked deleted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        AppHost.until(() -> stored(kind, key, value).get("isDeleted").getAsBoolean());
    }

    /**
     * Instance shortcut over the static medication seeder.
     */
    private JsonObject medication(int frequencyId, int statusId) {
        return medication(host, frequencyId, statusId);
    }

    /**
     * Seeds drug 5001 ("Crocin") with fixed remark, duration, dose and dosage ids; only the
     * frequency and status vary.
     */
    static JsonObject medication(AppHost host, int frequencyId, int statusId) {
        return record(host, "PatientMedication", "patientMedicationId", "drugId", 5001, "brandName", "Crocin", "form", "Tablet",
                "frequencyId", frequencyId, "remarkId", 301, "durationId", 313, "doseId", 352, "dosageId", 352, "dosage", "1",
                "doseUnitId", 0, "statusId", statusId, "notes", "");
    }

    @Test
    public void medicationsListedByStatus() throws Exception {
        // Status 201 is listed on the default tab, while the 202 row ("Glycomet") appears only
        // under Previous.
        medication(334, 201);
        record("PatientMedication", "patientMedicationId", "drugId", 5004, "brandName", "Glycomet", "frequencyId", 331,
                "remarkId", 301, "durationId", 0, "doseId", 0, "dosageId", 0, "doseUnitId", 0, "statusId", 202);
        MyFamilyMemberMasterActivity records = open(-1);
        AppHost.until(() -> shown(records, R.id.lstPatientMedication, R.id.txtMedicationName).size() == 1);
        // The top remarks line built from remarkId 301 and durationId 313 must read "After Meals 5
        // Days".
        assertEquals(Arrays.asList("After Meals 5 Days"), shown(records, R.id.lstPatientMedication, R.id.txtTopRemarks));
        AppHost.click(records, R.id.btnPrevious);
        assertEquals(Arrays.asList("Glycomet"), shown(records, R.id.lstPatientMedication, R.id.txtMedicationName));
    }

    @Test
    public void medicationAddedWithDoseFrequencyDurationAndRemark() throws Exception {
        MyFamilyMemberMasterActivity records = open(-1);
        pick(records, "croc");
        View added = row(records, R.id.lstPatientMedication, 0);
        // Each spinner is chosen by its shown text; the stored ids are checked below.
        select(added, R.id.spnrRemarks, "Before Meal");
        select(added, R.id.spnrFrequency, "Twice a day (1-0-1)");
        select(added, R.id.spnrDuration, "5 Days");
        select(added, R.id.spnrDoseQuantity, "1");
        ((EditText) added.findViewById(R.id.edtNotes)).setText("with water");
        added.findViewById(R.id.imgSave).performClick();
        assertEquals(records.getString(R.string.medication_added_successfully), AppHost.toast());
        JsonObject medication = stored("PatientMedication", "drugId", "5001");
        // Stored ids in the order remark, frequency, duration, dose, status; Arrays.toString gives
        // the "[a, b, ...]" form compared here.
        assertEquals("[302, 334, 313, 352, 201]", Arrays.toString(new long[] {medication.get("remarkId").getAsLong(),
                medication.get("frequencyId").getAsLong(), medication.get("durationId").getAsLong(),
                medication.get("doseId").getAsLong(), medication.get("statusId").getAsLong()}));
        assertEquals("with water", medication.get("notes").getAsString());
        // The list shows the brand with its strength, "Crocin(500mg)".
        assertEquals(Arrays.asList("Crocin(500mg)"), shown(records, R.id.lstPatientMedication, R.id.txtMedicationName));
    }

    @Test
    public void medicationEditedToAnotherFrequency() throws Exception {
        // Starts at frequency 331; choosing "Thrice a day (1-1-1)" must store 335.
        medication(331, 201);
        MyFamilyMemberMasterActivity records = open(-1);
        View row = tap(records, R.id.lstPatientMedication, 0);
        row.findViewById(R.id.btnEdit).performClick();
        select(row, R.id.spnrFrequency, "Thrice a day (1-1-1)");
        row.findViewById(R.id.imgSave).performClick();
        assertEquals(records.getString(R.string.medication_updated_successfully), AppHost.toast());
        assertEquals(335, stored("PatientMedication", "drugId", "5001").get("frequencyId").getAsInt());
    }

    /** A save that fails (no connection) says so and leaves Save to try again. */
    @Test
    public void medicationSaveThatFailsCanBeTriedAgain() throws Exception {
        medication(331, 201);
        MyFamilyMemberMasterActivity records = open(-1);
        View row = tap(records, R.id.lstPatientMedication, 0);
        row.findViewById(R.id.btnEdit).performClick();
        // Stops the server after the row is open for editing, so only the save meets the failed
        // connection.
        host.server.stop();
        row.findViewById(R.id.imgSave).performClick();
        assertEquals(records.getString(R.string.no_internet_connectivity_available), AppHost.toast());
        // Save stays visible after the failure toast, so the user can press it again.
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgSave).getVisibility());
    }

    /** Left at once on first use, before the meal schedule is offered, the medication screen opens nothing later. */
    @Test
    public void medicationsLeftAtOnceOnFirstUseOpenNothingLater() throws Exception {
        SharedPreferenceManager prefs = SharedPreferenceManager.getPreferenceManagerInstance(RuntimeEnvironment.getApplication());
        // Writes false over the value signIn set, to take the first-use path.
        prefs.setBooleanValue("MEDICATION_REMINDER_SETTING", false);
        prefs.commitChanges();
        MyFamilyMemberMasterActivity records = open(9);
        // Lets two seconds of delayed work run, then checks that the records screen started
        // nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(null, shadowOf(records).getNextStartedActivity());
    }

    @Test
    public void medicationSwipedAwayComesBackOnUndoAndIsDeletedOtherwise() throws Exception {
        medication(334, 201);
        MyFamilyMemberMasterActivity records = open(-1);
        // Waits for the seeded row before the shared swipe, undo and delete check.
        AppHost.until(() -> shown(records, R.id.lstPatientMedication, R.id.txtMedicationName).size() == 1);
        swipeUndoAndDelete(records, R.id.lstPatientMedication, R.id.txtMedicationName, "PatientMedication", "drugId", "5001");
    }

    private JsonObject problem(int statusId) {
        // Seeds a problem diagnosed on 10 Jan 2020, with only the status varying.
        return record("PatientDiagnosis", "patientDiagnosisId", "codeId", 6001, "description", "Essential (primary) hypertension",
                "shortName", "Hypertension", "statusId", statusId, "diagnosedOn", "10 Jan, 2020 12:00:00 AM");
    }

    @Test
    public void problemAddedBySearchWithItsDate() throws Exception {
        MyFamilyMemberMasterActivity records = open(5);
        pick(records, "asth");
        View added = row(records, R.id.lstvwProblem, 0);
        added.findViewById(R.id.edtDiagnosedDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so (2024, 2, 5) is 5 March 2024, stored below as "05
        // Mar, 2024 12:00:00 AM".
        picker.updateDate(2024, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.until(() -> true);
        added.findViewById(R.id.imgSave).performClick();
        assertEquals(records.getString(R.string.problem_added_successfully), AppHost.toast());
        JsonObject problem = stored("PatientDiagnosis", "codeId", "6003");
        assertEquals("05 Mar, 2024 12:00:00 AM", problem.get("diagnosedOn").getAsString());
        // A newly added problem is stored with status 201 when no status is chosen.
        assertEquals(201, problem.get("statusId").getAsInt());
        // Saved, the problem shows (its editor is closed).
        View saved = row(records, R.id.lstvwProblem, 0);
        // After saving, the row's editor layout must be gone and its display layout visible.
        assertEquals(View.GONE, saved.findViewById(R.id.rltAddLayout).getVisibility());
        assertEquals(View.VISIBLE, saved.findViewById(R.id.lnrShowLayout).getVisibility());
    }

    @Test
    public void problemResolvedMovesToPrevious() throws Exception {
        problem(201);
        MyFamilyMemberMasterActivity records = open(5);
        View row = tap(records, R.id.lstvwProblem, 0);
        row.findViewById(R.id.txtEdit).performClick();
        select(row, R.id.spnrStatus, "Inactive");
        row.findViewById(R.id.imgSave).performClick();
        assertEquals(records.getString(R.string.problem_updated_successfully), AppHost.toast());
        // Choosing "Inactive" must store status 202; the row stays listed until Active is clicked.
        assertEquals(202, stored("PatientDiagnosis", "codeId", "6001").get("statusId").getAsInt());
        assertEquals(1, shown(records, R.id.lstvwProblem, R.id.txtProblemName).size());
        AppHost.click(records, R.id.btnActive);
        assertEquals(Arrays.asList(), shown(records, R.id.lstvwProblem, R.id.txtProblemName));
    }

    @Test
    public void problemSwipedAwayComesBackOnUndoAndIsDeletedOtherwise() throws Exception {
        problem(201);
        MyFamilyMemberMasterActivity records = open(5);
        // Same shared swipe check as for medications, on the problem list.
        AppHost.until(() -> shown(records, R.id.lstvwProblem, R.id.txtProblemName).size() == 1);
        swipeUndoAndDelete(records, R.id.lstvwProblem, R.id.txtProblemName, "PatientDiagnosis", "codeId", "6001");
    }

    @Test
    public void immunizationsDueAndGiven() throws Exception {
        // One immunization has been given and one is only due; the test expects the given one to
        // show its administered date and the due one a bracketed due text.
        record("PatientImmunization", "patientImmunizationId", "immunizationName", "Hepatitis B", "dosage", "2",
                "dueDate", "01 Jan, 2025 12:00:00 AM", "administeredDate", "03 Feb, 2025 12:00:00 AM", "administeredBy", "Dr. Mehta");
        record("PatientImmunization", "patientImmunizationId", "immunizationName", "Tetanus", "dosage", "1",
                "dueDate", "01 Jan, 2099 12:00:00 AM");
        MyFamilyMemberMasterActivity records = open(10);
        AppHost.until(() -> shown(records, R.id.lstvwImmunization, R.id.txtDueDateValue).size() == 2);
        List<String> dates = shown(records, R.id.lstvwImmunization, R.id.txtDueDateValue);
        assertTrue(dates.toString(), dates.contains("03 Feb, 2025"));
        // contains() is used because the test does not fix the order of the two rows.
        assertTrue(dates.toString(), dates.contains("( " + records.getString(R.string.due_on) + " 01 Jan, 2099)"));
    }
}
