/*
 * Exercises imaging records on the records screen's Pending and Completed tabs. It covers listing,
 * adding by search, swipe delete, and a month picker across recreation. It also covers an
 * imaging's reports: open, add, rename and delete, then Done to complete it. The imaging helper
 * seeds server records and openImaging opens the Pending tab. The shared helpers come from
 * RecordsLabTest. Checks read the server store through stored, and the device database directly.
 * The second test also logs out and back in to show that completed status survives on the device.
 */
package com.selsadex.xtremum;

import static com.selsadex.xtremum.RecordsLabTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.selsadex.model.PatientImagingReport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Imaging, from the record host's side menu. */
@RunWith(RobolectricTestRunner.class)
public class RecordsImagingTest {
    @Rule
    public AppHost host = new AppHost();

    /**
     * Seeds an imaging and returns its patientRadiologyId. Here status 401 is listed under Pending
     * and 402 under Completed.
     */
    private long imaging(String codeId, String name, int status) {
        return seed(host, "PatientImaging", "patientRadiologyId", "{codeId:" + codeId + ",radiologyName:'" + name
                + "',onDate:'10 Mar, 2026 11:00:00 AM',recommededBy:'Dr Mehta',radiologyStatusId:" + status + "}", null).get("patientRadiologyId").getAsLong();
    }

    /** The imaging list on the Pending tab. */
    private ListView openImaging(Activity family) throws Exception {
        // The 8 passed to open is the side-menu entry this file uses for imaging.
        Activity records = open(host, family, 8);
        AppHost.click(records, R.id.btnPending);
        return records.findViewById(R.id.lstvwImaging);
    }

    @Test
    public void imagingIsListedAddedBySearchAndDeleted() throws Exception {
        Activity family = host.signIn();
        long mri = imaging("7002", "MRI Brain", 401);
        ListView list = openImaging(family);
        Activity records = (Activity) list.getContext();
        // Only the seeded MRI is listed before the add.
        AppHost.until(() -> list.getAdapter().getCount() == 1);
        // Adding by search picks the first suggestion for "chest". The saved record gets code
        // 7001, a name, a date and a recommending doctor, and status 401.
        AppHost.click(records, R.id.imgRightIcon);
        type(records.findViewById(R.id.actxtSearchBar), "chest");
        pickFirst(records.findViewById(R.id.actxtSearchBar));
        save(list);
        AppHost.until(() -> list.getAdapter().getCount() == 2);
        JsonObject chest = host.server.store.all("PatientImaging", "codeId", "7001").get(0);
        assertEquals("Chest X-Ray", chest.get("radiologyName").getAsString());
        assertEquals("12 Jun, 2026 09:30:00 AM", chest.get("onDate").getAsString());
        assertEquals("Dr Rao", chest.get("recommededBy").getAsString());
        assertEquals("401", chest.get("radiologyStatusId").getAsString());

        list.setSelection(1);
        // The swipe removes the MRI row, and switching tabs lets its delete reach the server as
        // isDeleted.
        swipe(list, row(list, R.id.txtImagingName, "MRI Brain"));
        AppHost.click(records, R.id.btnCompleted);
        AppHost.until(() -> stored(host, "PatientImaging", mri).get("isDeleted").getAsBoolean());
        // A month picker open when the screen is recreated has lost its listener: it is closed.
        AppHost.click(records, R.id.txtMonthAndYear);
        // The picker opened just above must not survive the screen's recreation.
        records.recreate();
        AppHost.until(() -> true);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The reports of one imaging: open (a deleted one kept on the device is no row), add, rename, delete; Done completes it. */
    @Test
    public void reportsAreOpenedAddedRenamedDeletedAndTheImagingCompleted() throws Exception {
        Activity family = host.signIn();
        long id = imaging("7001", "Chest X-Ray", 401);
        imaging("7002", "MRI Brain", 402);
        // The report's file name is a number prefix, an underscore and a title: "111_Scan" is
        // listed as "Scan".
        long scan = seed(host, "PatientImagingReport", "patientRadiologyReportId", "{patientRadiologyId:" + id
                + ",fileName:'111_Scan',fileExtension:'pdf'}", "%PDF scan").get("patientRadiologyReportId").getAsLong();
        ListView list = openImaging(family);
        // Writes a deleted report for the same imaging straight to the device; the list must skip
        // it, so the count stays 1.
        new PatientImagingReport().parseJSONForAdd(new String[] {"[{patientId:" + stored(host, "Person", host.user.personId).get("patientId")
                + ",patientRadiologyId:" + id + ",patientRadiologyReportId:9,reportName:'100_Old',reportTitle:'Old',reportExtension:'pdf',isDeleted:true}]"});
        AppHost.until(() -> list.getAdapter().getCount() == 1);
        // Selecting the row shows its test button, which starts the reports screen; that intent is
        // kept so a result can be returned to it later.
        list.performItemClick(row(list, R.id.txtImagingName, "Chest X-Ray"), 0, 0);
        row(list, R.id.btnRadiologyTest, null).findViewById(R.id.btnRadiologyTest).performClick();
        android.content.Intent toReports = host.nextIntent();
        Activity reports = host.start(toReports);
        ListView rows = reports.findViewById(R.id.lstvwSpecificImaging);
        AppHost.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        rows.performItemClick(row(rows, R.id.txtImagingDocumentName, "Scan"), 0, 0);
        // Selecting a report shows its document button, which opens the seeded bytes.
        row(rows, R.id.imgbtnDocument, null).findViewById(R.id.imgbtnDocument).performClick();
        assertArrayEquals("%PDF scan".getBytes(), shown(host));

        AppHost.click(reports, R.id.imgbtnAddAttachments);
        chooseFile(host, reports, "knee.pdf", "%PDF knee".getBytes());
        AppHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edtTitle)).setText("Knee");
        ((EditText) dialog.findViewById(R.id.edtComment)).setText("left");
        dialog.findViewById(R.id.btnAction2).performClick();
        AppHost.until(() -> rows.getAdapter().getCount() == 2);
        JsonObject knee = host.server.store.all("PatientImagingReport", "comment", "left").get(0);
        // The new report's file name ends with "_Knee", the typed title after the generated
        // prefix.
        assertTrue(knee.get("fileName").getAsString().endsWith("_Knee"));

        View scanRow = row(rows, R.id.txtImagingDocumentName, "Scan");
        rows.performItemClick(scanRow, rows.getPositionForView(scanRow), 0);
        scanRow.findViewById(R.id.imgbtnEditDocument).performClick();
        ((EditText) scanRow.findViewById(R.id.edtImagingDocumentName)).setText("Chest PA");
        scanRow.findViewById(R.id.imgSubmitImagingReport).performClick();
        // The rename keeps the prefix and replaces only the title part, so "111_Scan" becomes
        // "111_Chest PA".
        AppHost.until(() -> stored(host, "PatientImagingReport", scan).get("fileName").getAsString().equals("111_Chest PA"));

        row(rows, R.id.txtImagingDocumentName, "Knee").findViewById(R.id.imgDeleteDocument).performClick();
        // Deleting drops the row from the list and marks the server record isDeleted.
        AppHost.until(() -> rows.getAdapter().getCount() == 1
                && stored(host, "PatientImagingReport", knee.get("patientRadiologyReportId").getAsLong()).get("isDeleted").getAsBoolean());

        // Done finishes the reports screen and moves the imaging to status 402.
        AppHost.click(reports, R.id.btnDone);
        AppHost.until(reports::isFinishing);
        assertEquals(402, stored(host, "PatientImaging", id).get("radiologyStatusId").getAsLong());
        // Back on the Pending tab the completed imaging is gone; the device keeps its completed status.
        shadowOf((Activity) list.getContext()).receiveResult(toReports, shadowOf(reports).getResultCode(), shadowOf(reports).getResultIntent());
        // The result was handed back by hand above with the reports screen's code and intent; that
        // result is what makes the Pending list drop the completed imaging.
        AppHost.until(() -> list.getAdapter().getCount() == 0);
        android.database.Cursor status = com.selsadex.model.DatabaseHandler.getInstance(reports).getDatabase()
                .rawQuery("select radiologyStatusId from PatientImaging where patientRadiologyId = ?", new String[] {"" + id});
        status.moveToFirst();
        assertEquals(402, status.getLong(0));

        // Logged out and in again, the list read back from the device keeps both completed ones under Completed.
        shadowOf(family).clickMenuItem(R.id.menu_log_out);
        // Logging out starts a screen whose intent is taken here; logIn then leads to the family
        // screen that host.next returns.
        host.nextIntent();
        host.logIn();
        ListView again = openImaging(host.next());
        AppHost.click((Activity) again.getContext(), R.id.btnCompleted);
        // Both the imaging completed with Done and the one seeded as 402 are read back from the
        // device under Completed, and Pending is empty.
        AppHost.until(() -> again.getAdapter().getCount() == 2);
        AppHost.click((Activity) again.getContext(), R.id.btnPending);
        AppHost.until(() -> again.getAdapter().getCount() == 0);
    }
}
