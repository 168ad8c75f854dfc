/*
 * Part of the backend stand-in (see XtrServer): the search methods. Hospitals,
 * laboratories, pharmacies, blood banks and ambulances are the reference rows of data.json
 * ("searchHospitals", ...), with their locations and contacts; doctors are the rows of kind "Doctor"
 * (those of "searchDoctors" put there at the start), a doctor's locations with working hours;
 * cities and states for the suggestions; and places, with which the stand-in also answers what the
 * app would ask Google's place and geocoding services (under /maps/api/).
 */
package xtrws;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import xtrws.XtrServer.Fault;

/**
 * Registers the search handlers and serves every path under /maps/api/ from the store's reference
 * rows. Google place autocomplete, place details and forward and reverse geocoding are answered
 * only from the "searchPlaces" list, so a place not listed there is never found, unlike Google's
 * services, which draw on their own worldwide data.
 */
class Search {
    /** The searchType of searchLocationOf and the data.json list of its rows. */
    private static final Map<String, String> LISTS = new LinkedHashMap<>();

    static {
        LISTS.put("DOCTOR", "searchDoctors");
        LISTS.put("HOSPITAL", "searchHospitals");
        LISTS.put("LABORATORY", "searchLaboratories");
        LISTS.put("PHARMACY", "searchPharmacies");
        LISTS.put("BLOODBANK", "searchBloodBanks");
        LISTS.put("AMBULANCE", "searchAmbulances");
    }

    static void register(XtrServer server) {
        Store store = server.store;
        // The doctors of data.json join those that other parts of the stand-in keep (kind "Doctor").
        for (JsonElement e : rows(store, "searchDoctors"))
            store.put("Doctor", "doctorId", e.getAsJsonObject().deepCopy());
        server.on("ClientAccess", "searchLocationOf", call -> {
            String list = LISTS.get(call.need("searchType"));
            if (list == null)
                throw new Fault("1418");
            String name = call.opt("name", "").trim().toLowerCase(Locale.ROOT);
            String textKey = "SYMPTOM".equals(call.opt("searchBy", "NAME")) ? "symptoms" : "name";
            String city = call.opt("city", null), state = call.opt("state", null);
            String verified = call.opt("isVerified", null), specialization = call.opt("specializationId", null);
            boolean onlySelsadex = Boolean.parseBoolean(call.opt("isFromSelsadex", "false"));
            double lat = Double.parseDouble(call.opt("latitude", "NaN")), lng = Double.parseDouble(call.opt("longitude", "NaN"));
            List<JsonObject> hits = new ArrayList<>();
            for (JsonElement e : list.equals("searchDoctors") ? doctors(store) : rows(store, list)) {
                JsonObject row = e.getAsJsonObject();
                if (!text(row, textKey).toLowerCase(Locale.ROOT).contains(name)
                        || (city != null && !city.equalsIgnoreCase(text(row, "city")))
                        || (city == null && state != null && !state.equalsIgnoreCase(text(row, "state")))
                        || (verified != null && !verified.equals(text(row, "isVerified")))
                        || (specialization != null && !specialization.equals(text(row, "specializationId")))
                        || (onlySelsadex && !row.get("isFromSelsadex").getAsBoolean()))
                    continue;
                JsonObject hit = row.deepCopy();
                for (String key : new String[] {"locations", "contacts", "symptoms", "photo"})
                    hit.remove(key);
                hit.addProperty("locationCount", row.has("locations") ? row.getAsJsonArray("locations").size() : 0);
                double km = Double.isNaN(lat) || !row.has("latitude") ? 0
                        : km(lat, lng, row.get("latitude").getAsDouble(), row.get("longitude").getAsDouble());
                if (km > 50)
                    continue;
                hit.addProperty("distance", km);
                hits.add(hit);
            }
            hits.sort((a, b) -> Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble()));
            int size = Integer.parseInt(call.opt("pageSize", "20")), from = (Integer.parseInt(call.opt("pageNo", "1")) - 1) * size;
            JsonArray page = new JsonArray();
            for (int i = Math.max(from, 0); i < hits.size() && i < from + size; i++)
                page.add(hits.get(i));
            return Accounts.ok(page);
        });
        server.on("ClientAccess", "getDoctorInfo", call -> {
            String key = call.json().has("doctorId") ? "doctorId" : "personId", value = call.need(key);
            JsonObject doctor = null;
            for (JsonObject row : store.all("Doctor", key, value))
                doctor = row;
            if (doctor == null)
                throw new Fault("1702");
            JsonObject reply = new JsonObject();
            reply.add("locations", doctor.has("locations") ? doctor.get("locations").deepCopy() : new JsonArray());
            reply.add("contacts", doctor.has("contacts") ? doctor.get("contacts").deepCopy() : new JsonArray());
            return Accounts.ok(reply);
        });
        server.on("ClientAccess", "getAccountInfoForPatientApp", call -> {
            String id = call.need("id");
            JsonObject account = null;
            for (String list : LISTS.values())
                if (!list.equals("searchDoctors") && account == null)
                    account = find(store, list, "id", id, null);
            if (account == null)
                throw new Fault("1702");
            JsonObject reply = new JsonObject();
            JsonArray locations = new JsonArray();
            for (JsonElement e : account.has("locations") ? account.getAsJsonArray("locations") : new JsonArray()) {
                JsonObject from = e.getAsJsonObject(), to = new JsonObject();
                to.add("locationId", from.get("locationId"));
                to.add("locationName", from.get("locationName"));
                to.add("street", from.get("street"));
                to.add("area", from.get("area"));
                to.add("city", named("cityName", from.get("city")));
                to.add("state", named("stateName", from.get("state")));
                to.add("country", named("countryName", from.get("country")));
                to.add("zipcode", named("zipcode", from.get("zipcode")));
                locations.add(to);
            }
            // An account without locations or contacts is sent without those lists.
            if (account.has("locations"))
                reply.add("accountLocationList", locations);
            if (account.has("contacts"))
                reply.add("accountContactList", account.get("contacts").deepCopy());
            return Accounts.ok(reply);
        });
        server.on("PatientApp", "addOrderForLab", call -> {
            String email = call.need("accountEmail");
            call.need("name");
            if (find(store, "searchLaboratories", "email", email, null) == null)
                throw new Fault("1702");
            JsonObject order = call.json().deepCopy();
            order.addProperty("userId", call.user().userId);
            store.put("LabOrder", "labOrderId", order);
            store.send(email, "Lab order for " + text(order, "name") + " (" + text(order, "cellPhoneNo") + "), "
                    + text(order, "area") + ", " + text(order, "cityName") + " " + text(order, "zipCodeName")
                    + ": tests " + order.get("patientLabtestIds"));
            return Accounts.ok(null);
        });
        server.on("ClientAccess", "searchCity", call -> Accounts.ok(store.search("searchCities", call.opt("searchQuery", ""),
                Integer.parseInt(call.opt("pageNo", "1")), Integer.parseInt(call.opt("maxNoOfSearchResult", "100")), "cityName")));
        server.on("ClientAccess", "searchState", call -> Accounts.ok(store.search("searchStates", call.opt("searchQuery", ""),
                Integer.parseInt(call.opt("pageNo", "1")), Integer.parseInt(call.opt("maxNoOfSearchResult", "100")), "stateName")));
        server.context("/maps/api/", exchange -> maps(store, exchange));
    }

    /** Google's place autocomplete and details and its geocoding, answered from the places of data.json. */
    private static void maps(Store store, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = new LinkedHashMap<>();
        // Only the input, reference, address and latlng parameters are read. The key parameter is
        // never checked, so a request without one still succeeds, whereas Google's services answer
        // REQUEST_DENIED.
        XtrServer.parseQuery(exchange.getRequestURI().getRawQuery(), q);
        JsonObject out = new JsonObject();
        JsonArray found = new JsonArray();
        for (JsonElement e : rows(store, "searchPlaces")) {
            JsonObject place = e.getAsJsonObject();
            // Every place whose description contains the input, ignoring case, becomes a
            // prediction, with no cap on how many. Google's autocomplete returns at most five
            // predictions.
            if (path.endsWith("/place/autocomplete/json") && text(place, "description").toLowerCase(Locale.ROOT)
                    .contains(q.getOrDefault("input", "").toLowerCase(Locale.ROOT))) {
                JsonObject prediction = new JsonObject();
                prediction.add("description", place.get("description"));
                prediction.add("reference", place.get("reference"));
                found.add(prediction);
            } else if ((path.endsWith("/place/details/json") && text(place, "reference").equals(q.get("reference")))
                    || (path.endsWith("/geocode/json") && q.containsKey("address")
                        && text(place, "description").toLowerCase(Locale.ROOT).contains(q.get("address").toLowerCase(Locale.ROOT)))) {
                found.add(result(place));
            } else if (path.endsWith("/geocode/json") && q.containsKey("latlng")) {
                String[] ll = q.get("latlng").split(",");
                if (km(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]), place.get("lat").getAsDouble(), place.get("lng").getAsDouble()) < 5)
                    found.add(result(place));
            }
        }
        out.addProperty("status", found.size() > 0 ? "OK" : "ZERO_RESULTS");
        if (path.endsWith("/place/autocomplete/json"))
            out.add("predictions", found);
        else if (path.endsWith("/place/details/json") && found.size() > 0)
            out.add("result", found.get(0));
        else
            out.add("results", found);
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    /** A place as Google's geocoding result: geometry, formatted address, address components. */
    private static JsonObject result(JsonObject place) {
        JsonObject result = new JsonObject(), geometry = new JsonObject(), location = new JsonObject();
        location.add("lat", place.get("lat"));
        location.add("lng", place.get("lng"));
        geometry.add("location", location);
        result.add("geometry", geometry);
        result.add("formatted_address", place.get("description"));
        JsonArray components = new JsonArray();
        // There are always exactly these three components. Google gives a varying set that can
        // also hold the route, postal code and country.
        components.add(component(place, "area", "sublocality_level_1"));
        components.add(component(place, "city", "locality"));
        components.add(component(place, "state", "administrative_area_level_1"));
        result.add("address_components", components);
        return result;
    }

    private static JsonObject component(JsonObject place, String key, String type) {
        JsonObject component = new JsonObject();
        component.add("long_name", place.get(key));
        JsonArray types = new JsonArray();
        types.add(type);
        types.add("political");
        component.add("types", types);
        return component;
    }

    private static JsonObject named(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    /** The doctors as search rows: id and name besides the keys of the kind "Doctor". */
    private static JsonArray doctors(Store store) {
        JsonArray out = new JsonArray();
        for (JsonObject doctor : store.all("Doctor", "isDeleted", "false")) {
            JsonObject row = doctor.deepCopy();
            row.add("id", doctor.get("doctorId"));
            row.addProperty("name", (text(doctor, "fname") + " " + text(doctor, "lname")).trim());
            out.add(row);
        }
        return out;
    }

    private static JsonArray rows(Store store, String list) {
        return store.data.has(list) ? store.data.getAsJsonArray(list) : new JsonArray();
    }

    private static JsonObject find(Store store, String list, String key, String value) {
        JsonObject row = find(store, list, key, value, null);
        if (row == null)
            throw new Fault("1702");
        return row;
    }

    private static JsonObject find(Store store, String list, String key, String value, JsonObject none) {
        for (JsonElement e : rows(store, list))
            if (value.equals(text(e.getAsJsonObject(), key)))
                return e.getAsJsonObject();
        return none;
    }

    private static String text(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
    }

    /** Great-circle distance in km. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
