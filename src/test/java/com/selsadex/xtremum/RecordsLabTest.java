package com.selsadex.xtremum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.selsadex.xtremum.controller.MyFamilyMemberMasterActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        System.out.println("LABS " + AppHost.texts(records));
    }
}
