package com.selsadex.xtremum;

import static com.selsadex.xtremum.AppHost.click;
import static com.selsadex.xtremum.AppHost.toast;
import static com.selsadex.xtremum.AppHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.xtremum.controller.ImportHealthOTP;
import com.selsadex.xtremum.view.MyFamilyActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Rule
    public AppHost host = new AppHost();

    /** XtrSQLWrapper's own connection (which AppHost does not reset) opens this test's database. */
    @Before
    public void freshDatabase() throws Exception {
        java.lang.reflect.Field db = XtrSQLWrapper.class.getDeclaredField("db");
        db.setAccessible(true);
        db.set(null, null);
    }

    /** The text of the latest dialog's message. */
    static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString();
    }

    /**
     * Types into a search field and picks the first suggestion. The device filters on a worker
     * thread (Robolectric's Filter on the calling one, where the app's waiting request would block
     * the looper), so the filter gets a thread of its own.
     */
    static void pickFirst(AutoCompleteTextView field, String text) {
        field.setText(text, false);
        Filter filter = ((Filterable) field.getAdapter()).getFilter();
        Thread filtering = new Thread(() -> filter.filter(text));
        filtering.start();
        until(() -> !filtering.isAlive() && field.getAdapter().getCount() > 0);
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    @Test
    public void importsAHospitalRecordByMrnAfterTheOtp() throws Exception {
        MyFamilyActivity family = host.signIn();
        shadowOf(family).clickMenuItem(R.id.menu_importProfile);
        Activity mrn = host.next();
        AppHost.type(mrn, R.id.edt_mrnNumber, "SH-1001");
        pickFirst(mrn.findViewById(R.id.autoHospitalSearch), "sahy");
        click(mrn, R.id.btnImport);
        Intent asked = host.nextIntent();
        ImportHealthOTP otp = host.start(asked);

        AppHost.type(otp, R.id.edtMobileOTP, "000000");
        click(otp, R.id.btnActivate);
        assertEquals(otp.getString(R.string.otp_errorMSG), toast());
        ShadowToast.reset();
        AppHost.type(otp, R.id.edtMobileOTP, host.user.otps.get("ACT_EX_MRN"));
        click(otp, R.id.btnActivate);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(otp.getString(R.string.health_record_imported_successfully), dialogText());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOK).performClick();
        assertTrue(otp.isFinishing());
        shadowOf(mrn).receiveResult(asked, shadowOf(otp).getResultCode(), null);
        assertTrue(mrn.isFinishing());
        List<JsonObject> vitals = host.server.store.all("PatientVital", null, null);
        assertEquals("61", vitals.get(0).get("vitalValue").getAsString());
    }
}
