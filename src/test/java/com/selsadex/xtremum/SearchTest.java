package com.selsadex.xtremum;

import static com.selsadex.xtremum.AppHost.click;
import static com.selsadex.xtremum.AppHost.texts;
import static com.selsadex.xtremum.AppHost.toast;
import static com.selsadex.xtremum.AppHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.searchitem.SearchItem;
import com.selsadex.xtremum.controller.LoginRegisterActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public AppHost host = new AppHost();

    /** Positions in the type menu (data index + 1): the enum order, all types enabled. */
    static final int DOCTOR = 2, LABORATORY = 4, PHARMACY = 5, AMBULANCE = 6;

    /** Lets time pass on the main looper (animations, delayed posts). */
    static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps a search type twice (highlight, then select) and waits for the first page. */
    static ListView pick(Activity search, int position) {
        ListView menu = search.findViewById(R.id.threeDListView);
        for (int tap = 0; tap < 2; tap++) {
            menu.performItemClick(menu.getChildAt(position - menu.getFirstVisiblePosition()), position, 0);
            wait(100);
        }
        return results(search);
    }

    /** Waits for the search to end and returns the result list. */
    static ListView results(Activity search) {
        wait(1000);
        until(() -> search.findViewById(R.id.pbLoading).getVisibility() != View.VISIBLE);
        return search.findViewById(R.id.lstSearch);
    }

    /** Types into the search field and waits for the search that runs a second after the last key. */
    static ListView type(Activity search, String text) throws InterruptedException {
        ((EditText) search.findViewById(R.id.edtInput)).setText(text);
        Thread.sleep(1300);
        return results(search);
    }

    /** The names of the listed results. */
    static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++)
            out.add(((SearchItem) list.getAdapter().getItem(i)).getName());
        return out;
    }

    /** Taps the result row of the given position. */
    static void tapRow(ListView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the first suggestion of an autocomplete field after typing into it. */
    static void suggest(AutoCompleteTextView field, String text) {
        field.setText(text);
        until(() -> field.getAdapter().getCount() > 0);
        field.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        field.setListSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        field.performCompletion();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchesByNameAndBySymptomAndCallsAnAmbulanceFromTheSignedOutScreen() throws Exception {
        Activity signedOut = host.start(new Intent(RuntimeEnvironment.getApplication(), LoginRegisterActivity.class));
        click(signedOut, R.id.rltSearchDoctor);
        Activity search = host.next();
        assertEquals(Arrays.asList("Meera Kulkarni", "Rahul Deshpande", "Anil Rao"), names(pick(search, DOCTOR)));
        assertEquals(Arrays.asList("Anil Rao"), names(type(search, "rao")));
        click(search, R.id.txtSearchFilter);
        assertEquals(Arrays.asList("Rahul Deshpande"), names(type(search, "fever")));

        click(search, R.id.imgLoadMore);
        wait(1000);
        ListView ambulances = pick(search, AMBULANCE);
        tapRow(ambulances, 0);
        Intent call = host.nextIntent();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:108", call.getDataString());
    }

    @Test
    public void pagesTwentyAtATimeAndSaysWhenNothingIsFound() throws Exception {
        JsonArray pharmacies = host.server.store.data.getAsJsonArray("searchPharmacies");
        for (int i = 1; i <= 24; i++) {
            JsonObject more = pharmacies.get(0).getAsJsonObject().deepCopy();
            more.addProperty("id", 9000 + i);
            more.addProperty("name", "Pharmacy " + i);
            pharmacies.add(more);
        }
        Activity search = host.start(new Intent(RuntimeEnvironment.getApplication(), MasterSearchActivity.class));
        ListView list = pick(search, PHARMACY);
        assertEquals(20, list.getAdapter().getCount());
        list.setSelection(19);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        until(() -> list.getAdapter().getCount() == 25);

        assertTrue(names(type(search, "no such pharmacy")).isEmpty());
        assertEquals(View.VISIBLE, search.findViewById(R.id.txtNoDataFound).getVisibility());
    }

    @Test
    public void settingsNarrowTheSearchAndTheSearchIsKeptAsARecentSearch() throws Exception {
        Activity family = host.signIn();
        click(family, R.id.btnSearchDoctor);
        MasterSearchActivity search = host.next();
        assertEquals(3, names(pick(search, DOCTOR)).size());
        click(search, R.id.imgSettings);
        assertTrue(search.isSideMenuOpened());

        suggest(search.findViewById(R.id.actvLocation), "kothrud");
        SharedPreferenceManager prefs = SharedPreferenceManager.getPreferenceManagerInstance(search);
        until(() -> "18.5074".equals(prefs.getStringValue("LATITUDE")));
        assertEquals("Pune", prefs.getStringValue("CITY"));
        ListView specializations = search.findViewById(R.id.listSpecialization);
        specializations.performItemClick(null, 0, 0);
        click(search, R.id.lnrVerified);
        search.getSlidingMenu().showContent();
        assertEquals(Arrays.asList("Meera Kulkarni"), names(results(search)));
        assertEquals(Arrays.asList("Meera Kulkarni"), names(type(search, "meera")));

        click(search, R.id.imgLoadMore);
        wait(1000);
        click(search, R.id.imgRecentSearch);
        ListView recent = ShadowDialog.getLatestDialog().findViewById(R.id.recent_list);
        assertEquals(1, recent.getAdapter().getCount());
        recent.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("Meera Kulkarni"), names(results(search)));
    }
}
