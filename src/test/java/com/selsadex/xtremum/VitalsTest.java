/*
 * Robolectric tests that drive a member's vitals screens from start to finish against the fake
 * server held by the AppHost rule. Each test seeds PatientVital rows on that server, opens the
 * record from the family screen and checks what the overview, history, trend charts, growth chart
 * and entry screen show or save. Helpers walk the view tree depth first to find texts, rows and
 * rulers. The patientId field is shared state: signIn sets it, or the growth test swaps in the
 * child's, and reading() and saved() both read it, so it must be set before readings are seeded or
 * checked.
 */
package com.selsadex.xtremum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selsadex.CoreSystemContext;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.FileManager;
import com.selsadex.model.custom.views.XtrDateTimePicker;
import com.selsadex.view.HWBEntryActivity;
import com.selsadex.xtremum.controller.MyFamilyMemberMasterActivity;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import xtrws.Accounts;
import xtrws.Store;

/** The vitals of a member: overview, history, trends, growth chart and entry. */
@RunWith(RobolectricTestRunner.class)
public class VitalsTest {
    /**
     * Supplies the fake server and its store, the signed-in user, and the stepping through started
     * activities (next, nextIntent, start) that every test relies on.
     */
    @Rule
    public AppHost host = new AppHost();

    /**
     * Holds the patient id, not the person id. Readings and saved rows are matched on it, so it
     * stays 0 until signIn or the growth test assigns it.
     */
    private long patientId;

    /** The database helper and the tables' handle are static: the app of this test opens its own database. */
    /** A reading on the server, taken the given days ago. */
    private void reading(int vitalId, String code, double value, double daysAgo) {
        JsonObject row = new JsonObject();
        row.addProperty("patientId", patientId);
        row.addProperty("vitalId", vitalId);
        row.addProperty("vitalCode", code);
        row.addProperty("vitalValue", value);
        row.addProperty("isAbnormal", false);
        row.addProperty("comment", "");
        // daysAgo is turned into milliseconds at 86400000 a day, so 1.5 days ago is now minus
        // 129600000 ms; the cast to long drops any fraction of a millisecond.
        row.addProperty("updatedDate", Store.format(new Date(System.currentTimeMillis() - (long) (daysAgo * 86400000))));
        host.server.store.put("PatientVital", "patientVitalId", row);
    }

    private Activity signIn() throws Exception {
        Activity family = host.signIn();
        // The server's Person row for the signed-in user gives the patientId that the vital rows
        // are keyed by.
        patientId = host.server.store.get("Person", host.user.personId).get("patientId").getAsLong();
        return family;
    }

    /** The member's card on the family screen opens the record; its side menu opens the vitals. */
    private Activity openVitals(Activity family) throws Exception {
        // The member card exists only once the family list has been filled, so this polls before
        // clicking it.
        AppHost.until(() -> family.findViewById(R.id.rltMainContainer) != null);
        AppHost.click(family, R.id.rltMainContainer);
        Activity record = host.next();
        ListView menu = record.findViewById(R.id.list);
        // Position 7 is taken as the vitals entry of the side menu; getChildAt(7) needs that item
        // to be laid out, and the index has to follow any change to the menu's order.
        menu.performItemClick(menu.getChildAt(7), 7, 7);
        AppHost.until(() -> record.findViewById(R.id.lnrVitalsContainer) != null);
        return record;
    }

    /** The row of a group in the overview (its name, or its "Add(...)" prompt). */
    private static View row(Activity record, String text) {
        // The overview rows are the direct children of lnrVitalsContainer. A row matches only when
        // one of its visible texts equals the given text exactly. The first match wins, and a miss
        // fails with every text on the screen to help diagnose it.
        ViewGroup rows = record.findViewById(R.id.lnrVitalsContainer);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (textsOf(rows.getChildAt(i)).contains(text))
                return rows.getChildAt(i);
        throw new AssertionError(text + " not in " + AppHost.texts(record));
    }

    /** The texts that a part of the screen shows, in layout order. */
    private static List<String> textsOf(View root) {
        List<String> out = new ArrayList<>();
        // Empty texts and views that isShown rejects are skipped (isShown also checks the
        // ancestors), so hidden labels never show up in the expected lists.
        for (TextView view : views(root, TextView.class, new ArrayList<>()))
            if (view.getText().length() > 0 && view.isShown())
                out.add(view.getText().toString());
        return out;
    }

    /**
     * Returns the first TextView, in depth-first order, whose whole text equals the given one, or
     * null; a color assertion on a missing text therefore fails with a NullPointerException.
     */
    private static TextView text(View root, String text) {
        for (TextView view : views(root, TextView.class, new ArrayList<>()))
            if (view.getText().toString().equals(text))
                return view;
        return null;
    }

    /**
     * Pre-order walk that includes root itself, appends matches to out and returns the same list.
     * Passing View.class collects every view in the tree.
     */
    private static <T extends View> List<T> views(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root))
            out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                views(((ViewGroup) root).getChildAt(i), type, out);
        return out;
    }

    /** Moves the ruler of a vital by the given ticks, as a finger would scroll its tape. */
    private static void scrollRuler(Activity entry, String code, int ticks) {
        // One tick is taken as whatever DeviceUtilities.convertPxToDp returns for 10, so 140 ticks
        // scroll 140 times that amount.
        int px = ticks * DeviceUtilities.convertPxToDp(entry, 10);
        for (View ruler : views(entry.getWindow().getDecorView(), View.class, new ArrayList<>()))
            if (code.equals(ruler.getTag()) && !(ruler instanceof TextView)) {
                // The ruler is the non-text view tagged with the vital code. Its first child is
                // the tape, scrolled along x when it is a HorizontalScrollView and along y
                // otherwise.
                View tape = ((ViewGroup) ruler).getChildAt(0);
                tape.scrollTo(tape instanceof HorizontalScrollView ? px : 0,
                        tape instanceof HorizontalScrollView ? 0 : px);
                // The condition is always true, so the wait ends at once; the call is kept for
                // whatever processing AppHost.until does around its check, which gives the
                // scroll's callbacks a turn.
                AppHost.until(() -> true);
                return;
            }
        throw new AssertionError("no ruler " + code);
    }

    /** The value shown in the entry row of a vital. */
    private static String rowValue(Activity entry, String name) {
        // Every child of lnrVitalsValueContainer is assumed to hold both txtVitalName and
        // txtVitalValue; the value is returned as the screen formats it, for example "170.0".
        ViewGroup rows = entry.findViewById(R.id.lnrVitalsValueContainer);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((TextView) rows.getChildAt(i).findViewById(R.id.txtVitalName)).getText().toString().equals(name))
                return ((TextView) rows.getChildAt(i).findViewById(R.id.txtVitalValue)).getText().toString();
        throw new AssertionError("no row " + name);
    }

    /** The stored readings of the patient on the server, "code=value" in order. */
    private List<String> saved() {
        List<String> out = new ArrayList<>();
        // The patient id is matched as a string, and values pass through getAsFloat, so a stored
        // 170 reads back as "HGT=170.0".
        for (JsonObject row : host.server.store.all("PatientVital", "patientId", String.valueOf(patientId)))
            out.add(row.get("vitalCode").getAsString() + "=" + row.get("vitalValue").getAsFloat());
        return out;
    }

    private int color(int id) {
        // Resolves the colour resource to the int that getCurrentTextColor returns, so the two can
        // be compared directly.
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    @Test
    public void overviewShowsTheNewestReadingsColouredByRange() throws Exception {
        // The readings from 1 day ago and 5 days ago overlap by vital. Only the newest set
        // (118/95/72) may appear, under "1 days ago". 118 must keep the normal name colour while
        // 95 takes the abnormal colour, and Body Basics has no readings, so it shows its Add
        // prompt.
        Activity family = signIn();
        reading(5, "BPS", 118, 1);
        reading(6, "BPD", 95, 1);
        reading(7, "PLS", 72, 1);
        reading(5, "BPS", 140, 5);
        reading(6, "BPD", 70, 5);
        reading(7, "PLS", 80, 5);
        Activity record = openVitals(family);
        AppHost.until(() -> AppHost.texts(record).contains("Blood Pressure"));
        View bp = row(record, "Blood Pressure");
        assertEquals(List.of("Blood Pressure", "1 days ago", "SYSTOLIC", "118", "mmHg", "DIASTOLIC", "95", "mmHg", "72", "bpm"),
                textsOf(bp));
        assertEquals(color(R.color.VitalNameColor), text(bp, "118").getCurrentTextColor());
        assertEquals(color(R.color.AbnormalVitalValue), text(bp, "95").getCurrentTextColor());
        assertTrue(AppHost.texts(record).contains("Add(Body Basics)"));
    }

    @Test
    public void historyListsAGroupsReadingsNewestFirst() throws Exception {
        Activity family = signIn();
        reading(8, "FBS", 90, 10);
        reading(9, "PPBS", 130, 10);
        reading(8, "FBS", 110, 2);
        reading(9, "PPBS", 150, 2);
        // A reading of a vital that has no range row is left out rather than breaking the lists.
        SQLiteDatabase db = DatabaseHandler.getInstance(family).getWritableDatabase();
        // Vital 9 is the one seeded as PPBS, so only its range rows are deleted, and the delete
        // runs before openVitals reads the table. The history must then hold just the FBS
        // readings, 110 from 2 days ago above 90 from 10 days ago.
        db.delete("PHRVitalRange", "vital_id = ?", new String[] {"9"});
        Activity record = openVitals(family);
        AppHost.until(() -> AppHost.texts(record).contains("110"));
        row(record, "Blood Sugar").findViewById(R.id.lnrVitals).performClick();
        Activity history = host.next();
        // Only the first nine texts are compared: the title plus two readings of four texts each.
        assertEquals(List.of("Blood Sugar", "2 days ago", "FASTING SUGAR", "110", "mg/dL", "10 days ago", "FASTING SUGAR", "90", "mg/dL"),
                AppHost.texts(history).subList(0, 9));
    }

    @Test
    public void trendsChartEachVitalOverTime() throws Exception {
        Activity family = signIn();
        reading(5, "BPS", 118, 1);
        reading(6, "BPD", 78, 1);
        reading(5, "BPS", 130, 3);
        reading(6, "BPD", 85, 3);
        Activity record = openVitals(family);
        AppHost.until(() -> AppHost.texts(record).contains("118"));
        row(record, "Blood Pressure").findViewById(R.id.lnrVitals).performClick();
        Activity history = host.next();
        AppHost.click(history, R.id.imgVitalHandle);
        // Two GraphicalViews, one for blood pressure and one for pulse, must exist before the
        // charts are read.
        AppHost.until(() -> views(history.getWindow().getDecorView(), GraphicalView.class, new ArrayList<>()).size() == 2);
        assertEquals(View.GONE, history.findViewById(R.id.imgRightIcon).getVisibility());
        assertTrue(AppHost.texts(history).containsAll(List.of("BP-SYS/BP-DIA", "PULSE")));
        // Page 0 draws diastolic and systolic at both dates; the pulse, never recorded, draws nothing.
        List<GraphicalView> charts = views(history.getWindow().getDecorView(), GraphicalView.class, new ArrayList<>());
        // The chart's dataset is private in achartengine's GraphicalView, so it is read by
        // reflection.
        Field data = GraphicalView.class.getDeclaredField("mDataset");
        data.setAccessible(true);
        XYMultipleSeriesDataset bp = (XYMultipleSeriesDataset) data.get(charts.get(0));
        assertEquals(2, bp.getSeriesCount());
        // In each series, point 0 is the reading from 3 days ago and point 1 the one from 1 day
        // ago, so points run oldest to newest; series 0 holds the diastolic values and series 1
        // the systolic ones.
        assertEquals(85, bp.getSeriesAt(0).getY(0), 0);
        assertEquals(78, bp.getSeriesAt(0).getY(1), 0);
        assertEquals(130, bp.getSeriesAt(1).getY(0), 0);
        assertEquals(0, ((XYMultipleSeriesDataset) data.get(charts.get(1))).getSeriesCount());
    }

    @Test
    public void growthChartPlotsAChildsMeasurementsByDate() throws Exception {
        Activity family = signIn();
        Calendar dob = Calendar.getInstance();
        // A date of birth five years back makes the child's ages at the reading dates fall below
        // 5.
        dob.add(Calendar.YEAR, -5);
        JsonObject child = Accounts.addMember(host.server.store, host.user, "Ravi", "Rao", Store.format(dob.getTime()), 101, 133);
        patientId = child.get("patientId").getAsLong();
        reading(2, "WGT", 16, 400);
        reading(1, "HGT", 108, 30);
        reading(2, "WGT", 18, 30);
        Intent vitals = new Intent(family, MyFamilyMemberMasterActivity.class)
                .putExtra("patientName", "Ravi").putExtra("patientId", patientId)
                .putExtra("personId", child.get("personId").getAsLong()).putExtra("action", "showVitals");
        FamilyMemberList members = ((CoreSystemContext) family.getApplicationContext()).getFamilyMemberList(family);
        // The new child must be in the cached family list before the record screen is started
        // directly with the showVitals action.
        members.fetchFromServer();
        AppHost.until(() -> members.getFamilyMemberById(child.get("personId").getAsLong()) != null);
        Activity record = host.start(vitals);
        AppHost.until(() -> AppHost.texts(record).contains("108"));
        row(record, "Body Basics").findViewById(R.id.lnrVitals).performClick();
        Activity history = host.next();
        AppHost.click(history, R.id.imgVitalHandle);
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Takes the first option of the chart choice dialog.
        choice.getListView().performItemClick(null, 0, 0);
        Intent chart = host.nextIntent();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, chart.getFlags());
        assertEquals(R.drawable.bswfora, chart.getIntExtra("selectedFileId", 0));
        // The two dates are 400 and 30 days back. Height exists only at the later date, so its
        // earlier slot is 0, while weight has 16 and 18.
        assertArrayEquals(new float[] {0, 108}, chart.getFloatArrayExtra("HGT"), 0);
        assertArrayEquals(new float[] {16, 18}, chart.getFloatArrayExtra("WGT"), 0);
        float[] age = chart.getFloatArrayExtra("AGE");
        // Ages go up with date. The later one, 30 days back from a fifth birthday, comes to about
        // 5 − 30/365 ≈ 4.92, inside the asserted range.
        assertTrue(age[0] < age[1] && age[1] > 4.8 && age[1] <= 5);
        Activity plot = host.start(chart);
        File png = new File(FileManager.getFileManagerInstance(plot).getFileBasePath(), "threading.png");
        AppHost.until(() -> plot.findViewById(R.id.pbLoading).getVisibility() == View.GONE);
        assertTrue(png.length() > 0);
        assertTrue(shadowOf((WebView) plot.findViewById(R.id.xtrWebView)).getLastLoadDataWithBaseURL().data
                .contains("file://" + png.getPath()));
    }

    /** Opens the entry screen of a group that has no readings yet, from its "Add(...)" row. */
    private Activity[] entry(String group) throws Exception {
        // Calls signIn itself, so a test using it must not sign in first. Two screens open in
        // turn: index 0 is the group's history screen and index 1 is the entry screen on top of
        // it.
        Activity record = openVitals(signIn());
        AppHost.until(() -> AppHost.texts(record).contains("Add(" + group + ")"));
        row(record, "Add(" + group + ")").findViewById(R.id.rltAddVital).performClick();
        Activity history = host.next();
        return new Activity[] {history, host.next()};
    }

    @Test
    public void entrySavesTheRulersValuesWithTheirBmi() throws Exception {
        Activity[] screens = entry("Body Basics");
        Activity entry = screens[1];
        assertEquals(List.of("Height", "Weight", "BMI"), names(entry));
        // The results fit a height ruler at 1 cm a tick and a weight ruler at 0.5 kg a tick from
        // 1. 128 ticks give 1 + 64 = 65 kg, and BMI is 65 / 1.7² ≈ 22.49, shown as 22.5.
        scrollRuler(entry, "HGT", 140);
        scrollRuler(entry, "WGT", 128);
        assertEquals("170.0", rowValue(entry, "Height"));
        assertEquals("65.0", rowValue(entry, "Weight"));
        assertEquals("22.5", rowValue(entry, "BMI"));
        // 188 ticks give 1 + 94 = 95 kg, and 95 / 2.89 ≈ 32.87 shows as 32.9 in red; the ruler is
        // moved back to 128 so that the saved BMI is 22.5 again.
        scrollRuler(entry, "WGT", 188);
        assertEquals("32.9", rowValue(entry, "BMI"));
        assertEquals(Color.RED, text(entry.findViewById(R.id.lnrVitalsValueContainer), "32.9").getCurrentTextColor());
        scrollRuler(entry, "WGT", 128);
        AppHost.click(entry, R.id.btnSave);
        assertEquals("Body Basics added successfully", AppHost.toast());
        AppHost.until(() -> saved().size() == 3);
        assertEquals(List.of("HGT=170.0", "WGT=65.0", "BMI=22.5"), saved());
        // The entry's result intent is handed to the history screen as an activity result, which
        // is what makes it reload and show today's row.
        shadowOf(screens[0]).receiveResult(new Intent(screens[0], HWBEntryActivity.class), Activity.RESULT_OK,
                shadowOf(entry).getResultIntent());
        AppHost.until(() -> AppHost.texts(screens[0]).contains("22.5"));
        assertTrue(AppHost.texts(screens[0]).containsAll(List.of("Today", "HEIGHT", "170", "WEIGHT", "65", "BMI", "22.5")));
    }

    @Test
    public void horizontalRulerWithASmallStepAndARefusedSave() throws Exception {
        Activity entry = entry("Temperature")[1];
        // 86 ticks land on 98.6, so this ruler steps in tenths.
        scrollRuler(entry, "TMP", 86);
        assertEquals(98.6, Double.parseDouble(rowValue(entry, "Temperature")), 0.001);
        // The member was removed on another device: the server refuses the reading, and the app goes on.
        host.server.store.delete("Person", host.user.personId);
        AppHost.click(entry, R.id.btnSave);
        assertEquals("Temperature added successfully", AppHost.toast());
        // A refused save leaves no row to poll for, so the test waits a fixed 1.5 s of wall-clock
        // time before checking that nothing was stored.
        long settled = System.currentTimeMillis() + 1500;
        AppHost.until(() -> System.currentTimeMillis() > settled);
        assertTrue(saved().isEmpty());
    }

    @Test
    public void untouchedEntryIsSavedAtTheChosenAfternoonTime() throws Exception {
        // Body Basics on rulers across, head size first: an adult gets no row for it.
        ContentValues horizontal = new ContentValues();
        horizontal.put("picker", 511);
        SQLiteDatabase db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.update("VitalGroup", horizontal, "group_id = ?", new String[] {"1"});
        // The ContentValues still holds picker, so this second update writes both picker and
        // sequence_no to vital 4's row.
        horizontal.put("sequence_no", 0);
        db.update("VitalGroup", horizontal, "vital_id = ?", new String[] {"4"});
        Activity entry = entry("Body Basics")[1];
        assertEquals(List.of("Height", "Weight", "BMI"), names(entry));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        AppHost.click(entry, R.id.edtDateBox);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // MONTH is zero-based in both Calendar and DatePickerDialog.updateDate, so it passes
        // through unchanged; DATE is the day of the month.
        date.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DATE));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.click(entry, R.id.edtTimeBox);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String box = ((TextView) entry.findViewById(R.id.edtTimeBox)).getText().toString();
        // 14:05 must show in 12-hour form with seconds, for example "2:05:" then two digits and "
        // PM".
        assertTrue(box, box.matches("2:05:\\d\\d PM"));
        // The time box reopens at the afternoon hour it shows.
        AppHost.click(entry, R.id.edtTimeBox);
        // When the dialog reopens, the PM text must be turned back into hour 14, not 2.
        assertEquals(14, ((ShadowTimePickerDialog) shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog())).getHourOfDay());
        ShadowDialog.getLatestDialog().dismiss();
        // Untouched rows, BMI included, keep their rulers' minimum, each saved as its own vital.
        AppHost.click(entry, R.id.btnSave);
        AppHost.until(() -> saved().size() == 3);
        // No ruler was moved, so each row saves its ruler's minimum, and BMI becomes its own
        // stored vital rather than being worked out from the others.
        assertEquals(List.of("HGT=30.0", "WGT=1.0", "BMI=10.0"), saved());
        String on = host.server.store.all("PatientVital", null, null).get(0).get("updatedDate").getAsString();
        // "dd MMM, yyyy" gives 12 characters for a three-letter month, and " 02:05" brings the
        // prefix to 18; the PM marker is checked separately at the end.
        assertEquals(new SimpleDateFormat("dd MMM, yyyy").format(yesterday.getTime()) + " 02:05", on.substring(0, 18));
        assertTrue(on.endsWith(" PM"));
    }

    @Test
    public void dateAndTimePickerOfBothTypes() throws Exception {
        // Builds a bare Activity only to host the picker, with the pickerType attribute set to
        // "both", so that date and time can be checked apart from any vitals screen.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        XtrDateTimePicker picker = new XtrDateTimePicker(screen, Robolectric.buildAttributeSet()
                .addAttribute(com.selsadex.R.attr.pickerType, "both").build());
        picker.setDate("05/03/2024", "dd/MM/yyyy");
        picker.setTime("07:05 PM", "hh:mm a");
        assertEquals("05/03/2024", picker.getDate("dd/MM/yyyy"));
        // The time is stored from 12-hour input and read back in 24-hour form, so 07:05 PM comes
        // out as 19:05.
        assertEquals("19:05", picker.getTime("HH:mm"));
    }

    private static List<String> names(Activity entry) {
        // Lists the vital names in the order their rows appear, to check which vitals the entry
        // screen offers and in what order.
        List<String> out = new ArrayList<>();
        ViewGroup rows = entry.findViewById(R.id.lnrVitalsValueContainer);
        for (int i = 0; i < rows.getChildCount(); i++)
            out.add(((TextView) rows.getChildAt(i).findViewById(R.id.txtVitalName)).getText().toString());
        return out;
    }
}
