package com.selsadex.xtremum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import xtrws.Store;
import xtrws.Visits;

/** RECORDS-3: visit history, appointments and the care team, reached from the family screen. */
@RunWith(RobolectricTestRunner.class)
public class VisitsAppointmentsCareTeamTest {
    @Rule
    public AppHost host = new AppHost();

    private Activity family;

    private String patientId() {
        return host.server.store.get("Person", host.user.personId).get("patientId").getAsString();
    }

    /** The member's record host from the family screen's appointment icon, switched by the side menu. */
    private FragmentActivity record(int sideMenuPosition) throws Exception {
        AppHost.click(family, R.id.btnAppointment);
        FragmentActivity record = host.next();
        if (sideMenuPosition >= 0) {
            AbsListView menu = record.getSupportFragmentManager().findFragmentByTag("SideImageSetting").getView().findViewById(R.id.list);
            menu.performItemClick(menu.getAdapter().getView(sideMenuPosition, null, menu), sideMenuPosition, sideMenuPosition);
            idle();
        }
        return record;
    }

    /** A view of the record screen that the host shows. */
    private static <T extends View> T content(FragmentActivity record, int id) {
        return record.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shows(Activity activity, String text) {
        return AppHost.texts(activity).stream().anyMatch(t -> t.contains(text));
    }

    private static String textOf(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            out.append(textOf(((ViewGroup) view).getChildAt(i))).append('|');
        return out.toString();
    }

    /** A finger drawn across a row of the list, as far as its width. */
    private static void swipe(AbsListView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f, w = list.getWidth();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w / 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, w - 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, w - 5, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The views of the windows shown over the activities (popups). */
    @SuppressWarnings("unchecked")
    private static List<View> windows() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        return new ArrayList<>((List<View>) views.get(instance));
    }

    private static void clickUndo() throws Exception {
        for (View window : windows())
            for (View button : window.getTouchables())
                if (button instanceof Button && ((Button) button).getText().toString().equals("Undo"))
                    button.performClick();
        idle();
    }

    private static void pick(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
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

    private JsonObject storeVisit(String doctor, String reason) {
        JsonObject visit = new JsonObject();
        visit.addProperty("patientId", patientId());
        visit.addProperty("name", doctor);
        visit.addProperty("accountName", "City Clinic");
        visit.addProperty("specialization", "Dentist");
        visit.addProperty("encounterTypeId", 431);
        visit.addProperty("onDate", "05 Mar, 2025 12:00:00 AM");
        visit.addProperty("chiefComplaint", reason);
        return host.server.store.put("Visit", "encounterId", visit);
    }

    @Test
    public void visitHistoryShowsTheLoadedVisitAndOpensItsAttachment() throws Exception {
        family = host.signIn();
        JsonObject visit = storeVisit("Anil Mehta", "Toothache");
        JsonObject attachment = new JsonObject();
        attachment.add("encounterId", visit.get("encounterId"));
        attachment.addProperty("patientId", patientId());
        attachment.addProperty("fileName", "xray");
        attachment.addProperty("fileExtension", "txt");
        long id = host.server.store.put("Attachment", "objectAttachmentId", attachment).get("objectAttachmentId").getAsLong();
        attachment.addProperty("filePath", "attachments/" + id + ".txt");
        JsonObject file = new JsonObject();
        file.addProperty("path", "attachments/" + id + ".txt");
        file.addProperty("userId", host.user.userId);
        file.addProperty("data", Base64.getEncoder().encodeToString("bone".getBytes()));
        host.server.store.put("File", "id", file);

        FragmentActivity record = record(1);
        AppHost.until(() -> shows(record, "Anil Mehta  - OPD visit"));
        AppHost.until(() -> new ObjectAttachment().getAllCount("", false) == 1);
        pick(content(record, R.id.list), "Anil Mehta");
        AddOrUpdateVisitHistory details = host.next();
        assertTrue(shows(details, "Toothache"));
        TextView label = details.findViewById(R.id.lnrAttachment).findViewById(R.id.label);
        assertEquals("xray", label.getText().toString());
        label.performClick();
        Intent view = host.nextIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("bone", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath())));
    }

    private void pickFile(Activity editor, String name, String content) throws Exception {
        AppHost.click(editor, R.id.btnAttachment);
        for (View window : windows())
            if (window.findViewById(R.id.listViewpopup) != null)
                pick(window.findViewById(R.id.listViewpopup), editor.getString(R.string.file_browser));
        Intent chooser = host.nextIntent();
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(picked.toPath(), content.getBytes());
        int before = ((ViewGroup) editor.findViewById(R.id.lnrAttachment)).getChildCount();
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        AppHost.until(() -> ((ViewGroup) editor.findViewById(R.id.lnrAttachment)).getChildCount() == before + 1);
    }

    private static void setDate(Activity editor, int yearsFromNow) {
        AppHost.click(editor, R.id.txt_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        java.util.Calendar c = java.util.Calendar.getInstance();
        picker.updateDate(c.get(java.util.Calendar.YEAR) + yearsFromNow, c.get(java.util.Calendar.MONTH), 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void aVisitIsAddedWithItsFilesEachUploadedOnce() throws Exception {
        family = host.signIn();
        FragmentActivity record = record(1);
        AppHost.until(() -> record.findViewById(R.id.lnrvisitNoData).getVisibility() == View.VISIBLE);
        AppHost.click(record, R.id.imgRightIcon);
        Activity editor = host.next();
        ViewGroup fields = editor.findViewById(R.id.lnr_topTextViews);
        ((EditText) fields.getChildAt(0)).setText("Ravi Shah");
        ((EditText) fields.getChildAt(2)).setText("Lotus Hospital");
        AppHost.type(editor, R.id.edt_reason, "Fever");

        setDate(editor, 1); // a date in the future is refused, and the visit is not saved
        assertEquals(editor.getString(R.string.please_select_valid_date), AppHost.toast());
        AppHost.click(editor, R.id.btn_submit);
        assertEquals(editor.getString(R.string.please_set_proper_date), AppHost.toast());
        setDate(editor, -1);

        pickFile(editor, "report.txt", "first");
        pickFile(editor, "scan.txt", "second");
        ShadowToast.reset();
        AppHost.click(editor, R.id.btn_submit);
        AppHost.until(editor::isFinishing);
        assertEquals("Record added successfully", AppHost.toast());
        List<JsonObject> visits = host.server.store.all("Visit", "patientId", patientId());
        assertEquals(1, visits.size());
        assertEquals("Ravi Shah", visits.get(0).get("name").getAsString());
        assertEquals(2, host.server.store.all("Attachment", "encounterId", visits.get(0).get("encounterId").getAsString()).size());
    }

    @Test
    public void aSwipedVisitComesBackOnUndoAndIsDeletedOtherwise() throws Exception {
        family = host.signIn();
        JsonObject visit = storeVisit("Anil Mehta", "Toothache");
        FragmentActivity record = record(1);
        AppHost.until(() -> shows(record, "Anil Mehta"));
        AbsListView list = content(record, R.id.list);
        swipe(list, 0);
        assertFalse(shows(record, "Anil Mehta"));
        clickUndo();
        assertTrue(shows(record, "Anil Mehta"));
        swipe(list, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AppHost.until(() -> host.server.store.get("Visit", visit.get("encounterId").getAsLong()).get("isDeleted").getAsBoolean());
        assertFalse(shows(record, "Anil Mehta"));
    }
}
