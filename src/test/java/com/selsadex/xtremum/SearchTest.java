/*
 * Exercises the master search screen, its result details and the lab order screen under
 * Robolectric against the host server's store, whose search lists the tests edit in place.
 * Searches are reached from the signed-out screen, the family screen, a booking or a lab order. A
 * type is chosen with pick, typed into with type and read back with names; rows are tapped through
 * tapRow, which lays the list out first. Results between activities are carried with Robolectric's
 * receiveResult, and two tests shadow Geocoder so auto-detect reads addresses from the maps base
 * URL in the app's strings.
 */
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonObject;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.searchitem.SearchItem;
import com.selsadex.xtremum.controller.LoginRegisterActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public AppHost host = new AppHost();

    /** Positions in the type menu (data index + 1): the enum order, all types enabled. */
    static final int BLOODBANK = 1, DOCTOR = 2, PHARMACY = 5, AMBULANCE = 6;

    /** The device's geocoder, whose service (Google's geocoding) the stand-in answers here. */
    @Implements(Geocoder.class)
    public static class StandInGeocoder {
        /**
         * isPresent is forced true so callers that check it go on to call getFromLocation.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) throws IOException {
            // Locale.ENGLISH keeps a decimal point in the coordinates, and %f writes six decimals,
            // so 19.1136 becomes 19.113600.
            String url = RuntimeEnvironment.getApplication().getString(R.string.maps_api_base)
                    + String.format(Locale.ENGLISH, "/geocode/json?latlng=%f,%f", lat, lng);
            List<Address> out = new ArrayList<>();
            // The response is read on the calling thread and the stream is closed by
            // try-with-resources; each entry of results becomes one Address.
            try (InputStream in = new URL(url).openStream()) {
                for (JsonElement e : JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonArray("results")) {
                    JsonObject result = e.getAsJsonObject();
                    JsonArray parts = result.getAsJsonArray("address_components");
                    Address address = new Address(Locale.getDefault());
                    // The first three address_components are read as sub-locality, locality and
                    // admin area in that order, so each result needs at least three.
                    address.setSubLocality(parts.get(0).getAsJsonObject().get("long_name").getAsString());
                    address.setLocality(parts.get(1).getAsJsonObject().get("long_name").getAsString());
                    address.setAdminArea(parts.get(2).getAsJsonObject().get("long_name").getAsString());
                    address.setAddressLine(0, result.get("formatted_address").getAsString());
                    // The second address line is always the fixed country text, whatever the
                    // response holds.
                    address.setAddressLine(1, "India");
                    JsonObject at = result.getAsJsonObject("geometry").getAsJsonObject("location");
                    address.setLatitude(at.get("lat").getAsDouble());
                    address.setLongitude(at.get("lng").getAsDouble());
                    out.add(address);
                }
            }
            // An empty results array gives an empty list.
            return out;
        }
    }

    /** The device finds itself at a place. */
    static void locate(double lat, double lng) {
        // The fix is stamped with the current time and passed to the LocationManager shadow as a
        // GPS fix; idling the main looper then runs what it posted.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper (animations, delayed posts). */
    static void wait(int millis) {
        // idleFor advances Robolectric's main-looper clock and runs whatever falls due, so no real
        // time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps a search type twice (highlight, then select) and waits for the first page. */
    static ListView pick(Activity search, int position) {
        ListView menu = search.findViewById(R.id.threeDListView);
        for (int tap = 0; tap < 2; tap++) {
            // Each tap is followed by 100 ms of looper time, and the type's row must be on screen
            // for getChildAt to find it.
            menu.performItemClick(menu.getChildAt(position - menu.getFirstVisiblePosition()), position, 0);
            wait(100);
        }
        return results(search);
    }

    /** Waits for the search to end and returns the result list. */
    static ListView results(Activity search) {
        // A second of looper time runs first; the wait then lasts until pbLoading is no longer
        // visible.
        wait(1000);
        until(() -> search.findViewById(R.id.pbLoading).getVisibility() != View.VISIBLE);
        return search.findViewById(R.id.lstSearch);
    }

    /** Types into the search field and waits for the search that runs a second after the last key. */
    static ListView type(Activity search, String text) throws InterruptedException {
        ((EditText) search.findViewById(R.id.edtInput)).setText(text);
        // Unlike wait, this is a real 1.3 s sleep, 300 ms beyond the one-second delay after the
        // last key; results then adds a second of looper time.
        Thread.sleep(1300);
        return results(search);
    }

    /** The names of the listed results. */
    static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // A list that is not visible reads as no names, which is how the tests check an empty
        // result; each item is cast to SearchItem.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++)
            out.add(((SearchItem) list.getAdapter().getItem(i)).getName());
        return out;
    }

    /** Taps the result row of the given position. */
    static void tapRow(ListView list, int position) {
        // Measuring and laying the list out 480 by 4000 px creates its rows as children before the
        // click; the child index is position minus the first visible position.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the first suggestion of an autocomplete field after typing into it. */
    static void suggest(AutoCompleteTextView field, String text) {
        // Each step idles the main looper, so the dropdown, the selection of row 0 and the
        // completion each take effect before the next; the wait needs at least one suggestion.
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
        // With no query the doctor search lists three doctors in this order.
        assertEquals(Arrays.asList("Meera Kulkarni", "Rahul Deshpande", "Anil Rao"), names(pick(search, DOCTOR)));
        assertEquals(Arrays.asList("Anil Rao"), names(type(search, "rao")));
        // The filter switch turns the query to symptoms, so "fever" finds a doctor whose name does
        // not match it.
        click(search, R.id.txtSearchFilter);
        assertEquals(Arrays.asList("Rahul Deshpande"), names(type(search, "fever")));

        // Load more and a second of looper time come before a new type is picked, as each test
        // here does when it switches type.
        click(search, R.id.imgLoadMore);
        wait(1000);
        ListView ambulances = pick(search, AMBULANCE);
        // Tapping the first ambulance must start an ACTION_CALL to its number.
        tapRow(ambulances, 0);
        Intent call = host.nextIntent();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:108", call.getDataString());
    }

    @Test
    public void pagesTwentyAtATimeAndSaysWhenNothingIsFound() throws Exception {
        JsonArray pharmacies = host.server.store.data.getAsJsonArray("searchPharmacies");
        // Twenty-four copies of the first pharmacy get ids 9001 to 9024 and names Pharmacy 1 to
        // Pharmacy 24.
        for (int i = 1; i <= 24; i++) {
            JsonObject more = pharmacies.get(0).getAsJsonObject().deepCopy();
            more.addProperty("id", 9000 + i);
            more.addProperty("name", "Pharmacy " + i);
            pharmacies.add(more);
        }
        Activity search = host.start(new Intent(RuntimeEnvironment.getApplication(), MasterSearchActivity.class));
        ListView list = pick(search, PHARMACY);
        // The first page holds 20 rows.
        assertEquals(20, list.getAdapter().getCount());
        // Selecting row 19 and laying the list out 800 px tall brings its end into view, after
        // which the list must grow to 25 rows.
        list.setSelection(19);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        until(() -> list.getAdapter().getCount() == 25);

        // A query that matches nothing leaves no listed names and shows the no-data text.
        assertTrue(names(type(search, "no such pharmacy")).isEmpty());
        assertEquals(View.VISIBLE, search.findViewById(R.id.txtNoDataFound).getVisibility());
    }

    @Test
    @Config(shadows = StandInGeocoder.class)
    public void settingsNarrowTheSearchAndTheSearchIsKeptAsARecentSearch() throws Exception {
        Activity family = host.signIn();
        click(family, R.id.btnSearchDoctor);
        MasterSearchActivity search = host.next();
        assertEquals(3, names(pick(search, DOCTOR)).size());
        click(search, R.id.imgSettings);
        assertTrue(search.isSideMenuOpened());
        // Enabling the network provider on the shadow gives auto-detect a provider.
        shadowOf((LocationManager) search.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        click(search, R.id.btnAutoDetect);
        // The fix is geocoded through the shadowed geocoder; the CITY preference becoming Mumbai
        // shows it was stored, and the field joins sub-locality, locality and admin area with
        // commas.
        locate(19.1136, 72.8697);
        SharedPreferenceManager prefs = SharedPreferenceManager.getPreferenceManagerInstance(search);
        until(() -> "Mumbai".equals(prefs.getStringValue("CITY")));
        assertEquals("Andheri, Mumbai, Maharashtra", ((TextView) search.findViewById(R.id.actvLocation)).getText().toString());

        // Picking the kothrud suggestion stores latitude 18.5074 and city Pune in the preferences.
        suggest(search.findViewById(R.id.actvLocation), "kothrud");
        until(() -> "18.5074".equals(prefs.getStringValue("LATITUDE")));
        assertEquals("Pune", prefs.getStringValue("CITY"));
        ListView specializations = search.findViewById(R.id.listSpecialization);
        // The first specialization and the verified filter, applied once the menu closes, narrow
        // the three doctors to one.
        specializations.performItemClick(null, 0, 0);
        click(search, R.id.lnrVerified);
        search.getSlidingMenu().showContent();
        assertEquals(Arrays.asList("Meera Kulkarni"), names(results(search)));
        assertEquals(Arrays.asList("Meera Kulkarni"), names(type(search, "meera")));

        click(search, R.id.imgLoadMore);
        wait(1000);
        // The recent-search dialog must hold exactly one search, and tapping it runs it again with
        // the same result.
        click(search, R.id.imgRecentSearch);
        ListView recent = ShadowDialog.getLatestDialog().findViewById(R.id.recent_list);
        assertEquals(1, recent.getAdapter().getCount());
        recent.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("Meera Kulkarni"), names(results(search)));
    }

    /** The texts in a view of a row. */
    static String text(View row, int id) {
        // Every child is cast to TextView and appended with no separator, so an empty group gives
        // "".
        android.view.ViewGroup group = row.findViewById(id);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++)
            out.append(((TextView) group.getChildAt(i)).getText());
        return out.toString();
    }

    @Test
    public void detailsShowTheHoursByMorningAndEveningCallMailAndAddTheDoctorToTheCareTeam() throws Exception {
        Activity family = host.signIn();
        click(family, R.id.btnSearchDoctor);
        tapRow(pick(host.next(), DOCTOR), 0);
        Activity details = host.next();
        ExpandableListView hours = details.findViewById(R.id.elvLocationsAndTimings);
        until(() -> hours.getExpandableListAdapter() != null);
        // Group 0 of the expandable list is the first location, and its children are the days.
        assertEquals("Heart Care Clinic", ((SearchItem.Location) hours.getExpandableListAdapter().getGroup(0)).getLocationName());
        View monday = hours.getExpandableListAdapter().getChildView(0, 0, false, null, hours);
        assertEquals("MON", ((TextView) monday.findViewById(R.id.txtDay)).getText().toString());
        // Each slot is written with a trailing space, so one morning slot reads "9:00AM-1:00PM ".
        assertEquals("9:00AM-1:00PM ", text(monday, R.id.lnrMorningTimings));
        assertEquals("5:00PM-8:00PM ", text(monday, R.id.lnrEveningTimings));
        View tuesday = hours.getExpandableListAdapter().getChildView(0, 1, false, null, hours);
        // A day without evening slots has an empty evening group and a hidden evening icon.
        assertEquals("", text(tuesday, R.id.lnrEveningTimings));
        assertEquals(View.GONE, tuesday.findViewById(R.id.imgEvening).getVisibility());

        click(details, R.id.imgCall);
        // Call first asks for confirmation; only the positive button dials the number.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("tel:9822000001", host.nextIntent().getDataString());
        click(details, R.id.imgMessage);
        // The mail intent arrives as EXTRA_INTENT of the started intent, the shape
        // Intent.createChooser gives.
        Intent mail = host.nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:meera@heartcare.example", mail.getDataString());

        click(details, R.id.imgFavorite);
        assertEquals(details.getString(R.string.doctor_added_to_care_team_), toast());
        // The care team row is stored for the signed-in person with the doctor's doctorId.
        assertEquals("501", host.server.store.all("CareTeam", "personId", String.valueOf(host.user.personId)).get(0).get("doctorId").getAsString());
        click(details, R.id.imgAddAppt);
        Intent booking = host.nextIntent();
        assertEquals("com.selsadex.xtremum.controller.AddAppointmentActivity", booking.getComponent().getClassName());
        // Booking from the details passes the doctor's specialization id.
        assertEquals("2", booking.getStringExtra("specializationID"));
        // A call prompt open when the screen is recreated has lost its buttons' work: it is closed.
        click(details, R.id.imgCall);
        // recreate keeps the old activity object, so the dialog checked below is the one opened
        // before it.
        details.recreate();
        until(() -> true);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aDoctorPickedForABookingComesBackThroughTheDetails() throws Exception {
        Activity family = host.signIn();
        click(family, R.id.btnAppointment);
        FragmentActivity records = host.next();
        // The add icon belongs to the fragment's view in R.id.content, so it is looked up there
        // rather than on the activity.
        records.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.imgRightIcon).performClick();
        Activity booking = host.next();
        click(booking, R.id.btnDocSearch);
        Intent asked = host.nextIntent();
        Activity search = host.start(asked);
        ListView doctors = results(search);
        // A search opened for a booking lists two doctors, not the three of a plain doctor search.
        assertEquals(Arrays.asList("Meera Kulkarni", "Anil Rao"), names(doctors));
        tapRow(doctors, 0);
        // Details are started for a result, which is carried back in two steps: from details to
        // search, which must then finish, and from search to the booking.
        Intent toDetails = shadowOf(search).getNextStartedActivityForResult().intent;
        Activity details = host.start(toDetails);
        click(details, R.id.imgAddAppt);
        shadowOf(search).receiveResult(toDetails, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        assertTrue(search.isFinishing());
        shadowOf(booking).receiveResult(asked, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // The booking button then shows the doctor's name and specialization joined by a space.
        assertEquals("Meera Kulkarni Cardiologist", ((TextView) booking.findViewById(R.id.btnDocSearch)).getText().toString());
    }

    @Test
    public void detailsWithoutLocationsOrSessionStillOpenAndTheCareTeamAsksForLogin() throws Exception {
        JsonObject bloodBank = host.server.store.data.getAsJsonArray("searchBloodBanks").get(0).getAsJsonObject();
        // The first blood bank loses its locations and contacts, and its details must still open
        // and show its name.
        bloodBank.remove("locations");
        bloodBank.remove("contacts");
        Activity search = host.start(new Intent(RuntimeEnvironment.getApplication(), MasterSearchActivity.class));
        tapRow(pick(search, BLOODBANK), 0);
        Activity details = host.next();
        until(() -> details.findViewById(R.id.pbLoading).getVisibility() == View.GONE);
        assertTrue(String.join(" ", texts(details)).contains("Janakalyan Blood Bank"));

        details.finish();
        click(search, R.id.imgLoadMore);
        wait(1000);
        tapRow(pick(search, DOCTOR), 0);
        // Without a signed-in user, adding to the care team must start LoginActivity.
        click(host.next(), R.id.imgFavorite);
        assertEquals("com.selsadex.xtremum.controller.LoginActivity", host.nextIntent().getComponent().getClassName());
    }

    /** The lab order screen, opened from a test of the member's lab tests screen. */
    Activity labOrder() throws Exception {
        Activity family = host.signIn();
        // One lab test is seeded; menu entry 6 opens the lab tests page, whose row is tapped
        // before its order button.
        RecordsLabTest.labtest(host, "Lipid Profile", "01 Feb", 411);
        ListView tests = RecordsLabTest.open(host, family, 6).findViewById(R.id.lstPatientLabtest);
        until(() -> tests.getAdapter() != null && tests.getAdapter().getCount() == 1);
        tests.performItemClick(RecordsLabTest.row(tests, R.id.txtLabtestName, "Lipid Profile"), 0, 0);
        RecordsLabTest.row(tests, R.id.btnOrderLab, null).findViewById(R.id.btnOrderLab).performClick();
        return host.next();
    }

    /** Picks a laboratory through the search that the lab order screen opens. */
    void pickLab(Activity order, int row) throws Exception {
        click(order, R.id.txt_search_lab);
        Activity labs = host.next();
        tapRow(results(labs), row);
        // The labs screen's result code and intent are handed to the order screen as the answer to
        // the search it started.
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivityForResult().intent,
                shadowOf(labs).getResultCode(), shadowOf(labs).getResultIntent());
    }

    @Test
    public void ordersTheTestsFromAPickedLaboratory() throws Exception {
        Activity order = labOrder();
        pickLab(order, 0);
        assertEquals("Pune Pathology Lab", ((TextView) order.findViewById(R.id.txt_search_lab)).getText().toString());
        // City and state are taken from suggestions: "pun" must complete to Pune and "maha" to
        // Maharashtra.
        suggest(order.findViewById(R.id.at_City), "pun");
        suggest(order.findViewById(R.id.at_state), "maha");
        assertEquals("Pune", ((TextView) order.findViewById(R.id.at_City)).getText().toString());
        assertEquals("Maharashtra", ((TextView) order.findViewById(R.id.at_state)).getText().toString());
        AppHost.type(order, R.id.edt_pincode, "411038");
        AppHost.type(order, R.id.edt_area, "Kothrud");
        click(order, R.id.btn_order);
        assertEquals(order.getString(R.string.order_placed_successfully), toast());
        assertTrue(order.isFinishing());
        JsonObject placed = host.server.store.all("LabOrder", null, null).get(0);
        assertEquals("orders@punepath.example", placed.get("accountEmail").getAsString());
        // The order carries the lab's account email and the id of the one lab test as a JSON array
        // of strings, such as ["7"] for id 7.
        assertEquals("[\"" + host.server.store.all("PatientLabtest", null, null).get(0).get("patientLabtestId").getAsString() + "\"]",
                placed.get("patientLabtestIds").toString());
    }

    /**
     * An order is refused without a lab, refused for a lab without contact information, and
     * reports the server's error text.
     */
    @Test
    @Config(shadows = StandInGeocoder.class)
    public void anOrderNeedsALaboratoryWithAContactAndShowsTheServersError() throws Exception {
        Activity order = labOrder();
        click(order, R.id.btn_order);
        assertEquals(order.getString(R.string.please_select_value_for_lab), toast());
        click(order, R.id.txt_search_lab);
        Activity labs = host.next();
        // The lab at row 1 has no contact information, so picking it only shows a toast, and the
        // labs screen is closed here.
        tapRow(results(labs), 1);
        assertEquals(order.getString(R.string.contact_infomation_for_this_lab_is_not_exists), toast());
        labs.finish();

        pickLab(order, 0);
        // After lab 0 is picked it is removed from the server's list, and the order is expected to
        // fail with the account-missing message.
        host.server.store.data.getAsJsonArray("searchLaboratories").remove(0);
        // Auto-detect on the order screen fills city, state and area from the geocoded fix.
        click(order, R.id.imgAutoDetectLab);
        locate(18.5074, 73.8077);
        until(() -> "Pune".equals(((TextView) order.findViewById(R.id.at_City)).getText().toString()));
        assertEquals("Maharashtra", ((TextView) order.findViewById(R.id.at_state)).getText().toString());
        assertEquals("Kothrud", ((TextView) order.findViewById(R.id.edt_area)).getText().toString());
        AppHost.type(order, R.id.edt_pincode, "411038");
        // Resetting the toasts makes toast() read only the one the next click shows.
        ShadowToast.reset();
        click(order, R.id.btn_order);
        assertEquals(order.getString(R.string.account_does_not_exist_), toast());
        // A refused order keeps the screen open so the user can try again.
        assertFalse(order.isFinishing());

        host.server.stop(); // no reply at all
        ShadowToast.reset();
        click(order, R.id.btn_order);
        // With the server stopped, the generic error toast is shown instead of a server message.
        assertEquals(order.getString(R.string.an_error_occured_please_try_again_in_a_while), toast());
    }
}
