package com.selsadex.xtremum;

import static com.selsadex.xtremum.RecordsLabTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.selsadex.model.PatientImagingReport;
import com.selsadex.model.custom.views.XtrDateTimePicker;
import com.selsadex.xtremum.controller.MyFamilyMemberMasterActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

/** Imaging (notes/04-records-b.md J3, J4), from the record host's side menu. */
@RunWith(RobolectricTestRunner.class)
public class RecordsImagingTest {
    @Rule
    public AppHost host = new AppHost();

    private JsonObject imaging(String codeId, String name) {
        JsonObject row = new JsonObject();
        row.addProperty("patientId", patientId(host));
        row.addProperty("codeId", codeId);
        row.addProperty("radiologyName", name);
        row.addProperty("onDate", "10 Mar, 2026 11:00:00 AM");
        row.addProperty("recommededBy", "Dr Mehta");
        row.addProperty("radiologyStatusId", 401);
        return host.server.store.put("PatientImaging", "patientRadiologyId", row);
    }

    /** The imaging list on the Pending tab. */
    private ListView openImaging(Activity family) throws Exception {
        MyFamilyMemberMasterActivity records = open(host, family, R.id.btnDocuments);
        menu(records, 8);
        AppHost.click(records, R.id.btnPending);
        return records.findViewById(R.id.lstvwImaging);
    }

    @Test
    public void imagingIsListedAddedBySearchAndDeleted() throws Exception {
        Activity family = host.signIn();
        JsonObject mri = imaging("7002", "MRI Brain");
        ListView list = openImaging(family);
        Activity records = (Activity) list.getContext();
        AppHost.until(() -> list.getAdapter().getCount() == 1);
        AppHost.click(records, R.id.imgRightIcon);
        pick(records.findViewById(R.id.actxtSearchBar), "chest");
        View row = row(list, R.id.imgSave, null);
        ((XtrDateTimePicker) row.findViewById(R.id.dpRecommendedDate)).setDate("12 Jun, 2026 09:30:00 AM", "dd MMM, yyyy hh:mm:ss a");
        ((XtrDateTimePicker) row.findViewById(R.id.dpRecommendedTime)).setTime("12 Jun, 2026 09:30:00 AM", "dd MMM, yyyy hh:mm:ss a");
        ((EditText) row.findViewById(R.id.edtPrescribedInput)).setText("Dr Rao");
        row.findViewById(R.id.imgSave).performClick();
        AppHost.until(() -> host.server.store.all("PatientImaging", "codeId", "7001").size() == 1);
        JsonObject chest = host.server.store.all("PatientImaging", "codeId", "7001").get(0);
        assertEquals("Chest X-Ray", chest.get("radiologyName").getAsString());
        assertEquals("12 Jun, 2026 09:30:00 AM", chest.get("onDate").getAsString());
        assertEquals("Dr Rao", chest.get("recommededBy").getAsString());
        assertEquals("401", chest.get("radiologyStatusId").getAsString());
        AppHost.until(() -> list.getAdapter().getCount() == 2);

        list.setSelection(1);
        swipe(list, row(list, R.id.txtImagingName, "MRI Brain"));
        AppHost.click(records, R.id.btnCompleted);
        AppHost.until(() -> host.server.store.get("PatientImaging", mri.get("patientRadiologyId").getAsLong()).get("isDeleted").getAsBoolean());
    }

    /** The reports of one imaging: open (a deleted one kept on the device is not among the rows), add, rename, delete, Done. */
    @Test
    public void reportsAreOpenedAddedRenamedDeletedAndTheImagingCompleted() throws Exception {
        Activity family = host.signIn();
        JsonObject chest = imaging("7001", "Chest X-Ray");
        String id = chest.get("patientRadiologyId").getAsString();
        JsonObject scan = new JsonObject();
        scan.addProperty("patientId", patientId(host));
        scan.addProperty("patientRadiologyId", id);
        scan.addProperty("fileName", "111_Scan");
        scan.addProperty("fileExtension", "pdf");
        scan = host.server.store.put("PatientImagingReport", "patientRadiologyReportId", scan);
        JsonObject file = new JsonObject();
        file.add("id", scan.get("patientRadiologyReportId"));
        file.addProperty("data", Base64.getEncoder().encodeToString("%PDF scan".getBytes()));
        host.server.store.put("File", "id", file);
        ListView list = openImaging(family);
        new PatientImagingReport().parseJSONForAdd(new String[] {"[{\"patientId\":" + patientId(host) + ",\"patientRadiologyId\":" + id
                + ",\"patientRadiologyReportId\":9,\"reportName\":\"100_Old\",\"reportTitle\":\"Old\",\"reportExtension\":\"pdf\",\"isDeleted\":true}]"});
        AppHost.until(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(row(list, R.id.txtImagingName, "Chest X-Ray"), 0, 0);
        row(list, R.id.btnRadiologyTest, null).findViewById(R.id.btnRadiologyTest).performClick();
        Activity reports = host.next();
        ListView rows = reports.findViewById(R.id.lstvwSpecificImaging);
        AppHost.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        rows.performItemClick(row(rows, R.id.txtImagingDocumentName, "Scan"), 0, 0);
        row(rows, R.id.imgbtnDocument, null).findViewById(R.id.imgbtnDocument).performClick();
        Intent view = host.nextIntent();
        assertArrayEquals("%PDF scan".getBytes(), Files.readAllBytes(new File(view.getData().getPath()).toPath()));

        AppHost.click(reports, R.id.imgbtnAddAttachments);
        chooseFile(host, reports, "knee.pdf", "%PDF knee".getBytes());
        AppHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edtTitle)).setText("Knee");
        ((EditText) dialog.findViewById(R.id.edtComment)).setText("left");
        dialog.findViewById(R.id.btnAction2).performClick();
        AppHost.until(() -> rows.getAdapter().getCount() == 2);
        JsonObject knee = host.server.store.all("PatientImagingReport", "comment", "left").get(0);
        assertTrue(knee.get("fileName").getAsString().endsWith("_Knee"));

        rows.performItemClick(row(rows, R.id.txtImagingDocumentName, "Scan"), 0, 0);
        View scanRow = row(rows, R.id.txtImagingDocumentName, "Scan");
        scanRow.findViewById(R.id.imgbtnEditDocument).performClick();
        ((EditText) scanRow.findViewById(R.id.edtImagingDocumentName)).setText("Chest PA");
        scanRow.findViewById(R.id.imgSubmitImagingReport).performClick();
        long scanId = scan.get("patientRadiologyReportId").getAsLong();
        AppHost.until(() -> host.server.store.get("PatientImagingReport", scanId).get("fileName").getAsString().equals("111_Chest PA"));

        row(rows, R.id.txtImagingDocumentName, "Knee").findViewById(R.id.imgDeleteDocument).performClick();
        AppHost.until(() -> host.server.store.get("PatientImagingReport", knee.get("patientRadiologyReportId").getAsLong()).get("isDeleted").getAsBoolean());
        AppHost.until(() -> rows.getAdapter().getCount() == 1);

        AppHost.click(reports, R.id.btnDone);
        AppHost.until(reports::isFinishing);
        assertEquals(402, host.server.store.get("PatientImaging", Long.parseLong(id)).get("radiologyStatusId").getAsLong());
        assertEquals(Activity.RESULT_OK, shadowOf(reports).getResultCode());
    }
}
