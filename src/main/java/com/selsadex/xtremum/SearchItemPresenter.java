/*
 * Builds search, detail and care-team requests for medical listings and turns the server's JSON
 * replies into SearchItem objects. Each public static method fills a JSONObject and hands it, with
 * a command path and a completion callback, to a ServerCommunicator. The matching nested callback
 * then parses the reply and calls the RequestCallback. Each callback reports a parsed result only
 * when msgToClient equals a success string from the app resources, and ends by passing the network
 * state to handleNetworkState. The static database handler is set by fetchSearchItemList and read
 * while building ambulance items, so a list search must run before such replies are parsed.
 */
package com.selsadex.xtremum;

import android.content.Context;
import android.util.Log;

import com.selsadex.controller.network.communication.HttpReturn;
import com.selsadex.controller.network.communication.RequestCallback;
import com.selsadex.controller.network.communication.ServerCommunicator;
import com.selsadex.controller.network.communication.ServerException;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.PersonContact;
import com.selsadex.model.searchitem.Ambulance;
import com.selsadex.model.searchitem.BloodBank;
import com.selsadex.model.searchitem.Doctors;
import com.selsadex.model.searchitem.Hospital;
import com.selsadex.model.searchitem.Laboratory;
import com.selsadex.model.searchitem.Pharmacy;
import com.selsadex.model.searchitem.SearchItem;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; the static fields below are shared by every call.
 */
public class SearchItemPresenter {
    /**
     * Opened by fetchSearchItemList and read by getSearchItemObj to look up ambulance service
     * types; it is null until a list search has run.
     */
    private static DatabaseHandler dbHandler;
    /**
     * Command path for list searches, passed to ServerCommunicator with an empty second part.
     */
    private static String dataUrl = "XtrWS/ClientAccess?&searchLocationOf=";

    /* Parses the search result list and hands it to the request callback. */
    static class SearchListCallback implements ServerCommunicator.CompletionCallback {
        private final Context context;
        private final RequestCallback requestCallback;
        /**
         * Must name a MasterSearchFragment.SEARCH_ITEMS_TYPE constant, since each reply entry is
         * mapped through valueOf on it.
         */
        private final String searchType;

        SearchListCallback(Context context, String searchType, RequestCallback requestCallback) {
            this.context = context;
            this.searchType = searchType;
            this.requestCallback = requestCallback;
        }

        @Override
        public void onComplete(HttpReturn httpReturn) {
            // A null response skips parsing entirely; only the network state is reported.
            if (httpReturn.mResponse != null) {
                ArrayList<SearchItem> searchedItemList = new ArrayList<>();
                Log.i("TAG", "RESPONSE, response = " + httpReturn.mResponse);
                try {
                    JSONObject jsonObject = new JSONObject(httpReturn.mResponse);
                    String msgToClient = jsonObject.getString("msgToClient");
                    Log.d("TAG", "msgToClient = " + msgToClient);
                    // Success is judged by comparing msgToClient with the app's success string
                    // resource, so the server text and the resource must match exactly.
                    if (msgToClient.equals(this.context.getResources().getString(R.string.success))) {
                        try {
                            // reply is read as text and parsed again into an array; entries are
                            // converted in order, one SearchItem each.
                            JSONArray replyObject = new JSONArray(jsonObject.getString("reply"));
                            int i = 0;
                            while (i < replyObject.length()) {
                                JSONObject object = replyObject.getJSONObject(i);
                                SearchItem searchItem = SearchItemPresenter.getSearchItemObj(this.context, this.searchType, object);
                                searchedItemList.add(searchItem);
                                i++;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Also called when the reply array is empty, with an empty list.
                        this.requestCallback.onPostSuccess(searchedItemList);
                    } else {
                        this.requestCallback.onServerError(new ServerException(msgToClient, this.context));
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
            // Runs last on every path, after any success or error callback.
            this.requestCallback.handleNetworkState(httpReturn.mNetState);
        }
    }

    /* Reports the outcome of adding a doctor to the care team. */
    static class CareTeamCallback implements ServerCommunicator.CompletionCallback {
        private final Context context;
        private final RequestCallback requestCallback;
        /**
         * Returned unchanged to onPostSuccess when the server confirms the addition.
         */
        private final SearchItem searchItem;

        CareTeamCallback(Context context, SearchItem searchItem, RequestCallback requestCallback) {
            this.context = context;
            this.searchItem = searchItem;
            this.requestCallback = requestCallback;
        }

        @Override
        public void onComplete(HttpReturn httpReturn) {
            if (httpReturn.mResponse != null) {
                Log.i("TAG", "RESPONSE OF CARE TEAM = " + httpReturn.mResponse);
                try {
                    String msgToClient = new JSONObject(httpReturn.mResponse).getString("msgToClient");
                    Log.d("TAG", "msgToClient = " + msgToClient);
                    // Three outcomes: plain success returns the item, the duplicate-entry string
                    // calls onPostSuccessWithDuplicateEntry, and any other message becomes a
                    // ServerException.
                    if (msgToClient.equals(this.context.getResources().getString(R.string.success))) {
                        this.requestCallback.onPostSuccess(this.searchItem);
                    } else if (msgToClient.equals(this.context.getResources().getString(R.string.successwithduplicateentry))) {
                        this.requestCallback.onPostSuccessWithDuplicateEntry();
                    } else {
                        this.requestCallback.onServerError(new ServerException(msgToClient, this.context));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reported after the outcome callback, and also when the response was null or could
            // not be parsed.
            this.requestCallback.handleNetworkState(httpReturn.mNetState);
        }
    }

    /* Fills the item's locations and contacts from the details reply. */
    static class ItemDetailsCallback implements ServerCommunicator.CompletionCallback {
        private final Context context;
        private final RequestCallback requestCallback;
        /**
         * Filled in place with locations and contacts, then returned through onPostSuccess.
         */
        private final SearchItem searchItem;

        ItemDetailsCallback(Context context, SearchItem searchItem, RequestCallback requestCallback) {
            this.context = context;
            this.searchItem = searchItem;
            this.requestCallback = requestCallback;
        }

        @Override
        public void onComplete(HttpReturn httpReturn) {
            if (httpReturn.mResponse != null) {
                Log.i("TAG", "RESPONSE, response = " + httpReturn.mResponse);
                // Shared across the loop; setLocationList receives this same list after every
                // entry, so once the loop ends the item holds all parsed locations.
                ArrayList<SearchItem.Location> locationList = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(httpReturn.mResponse);
                    String msgToClient = jsonObject.getString("msgToClient");
                    Log.d("TAG", "msgToClient2 = " + msgToClient);
                    if (msgToClient.equals(this.context.getResources().getString(R.string.success))) {
                        try {
                            JSONObject replyObject = new JSONObject(jsonObject.getString("reply"));
                            JSONArray locations = null;
                            // Doctor replies and account replies use different key names for the
                            // same data.
                            if (this.searchItem instanceof Doctors) {
                                locations = replyObject.optJSONArray("locations");
                            } else {
                                locations = replyObject.optJSONArray("accountLocationList");
                            }
                            // A missing array is treated as empty; with no entries setLocationList
                            // is never called, so the item's earlier location list is left as it
                            // was.
                            if (locations == null) {
                                locations = new JSONArray();
                            }
                            Log.i("Location List", locations.length() + "");
                            for (int i = 0; i < locations.length(); i++) {
                                JSONObject object = locations.getJSONObject(i);
                                SearchItem.Location location = new SearchItem.Location();
                                // Missing keys fall back to the opt defaults: 0 for numbers, an
                                // empty string for text and false for flags.
                                location.setLocationId(object.optInt("locationId"));
                                location.setLocationName(object.optString("locationName"));
                                if (this.searchItem instanceof Doctors) {
                                    location.setUserId(object.optString("userId"));
                                    // Only doctor locations carry working hours; each entry
                                    // becomes a LocationWorkingHour and the growing list is stored
                                    // on the location, so an absent or empty array leaves working
                                    // hours unset.
                                    JSONArray jsonarrWorkingHours = object.optJSONArray("userLocationWorkingHours");
                                    ArrayList<SearchItem.Location.LocationWorkingHour> locationWorkingHours = new ArrayList<>();
                                    if (jsonarrWorkingHours != null) {
                                        for (int j = 0; j < jsonarrWorkingHours.length(); j++) {
                                            JSONObject workingHourObject = jsonarrWorkingHours.getJSONObject(j);
                                            SearchItem.Location.LocationWorkingHour locationWorkingHour = new SearchItem.Location.LocationWorkingHour(workingHourObject.optInt("weekday"), workingHourObject.optString("userId"), workingHourObject.optInt("locationId"), workingHourObject.optString("workingHoursTypeId"), workingHourObject.optBoolean("isHoliday"), workingHourObject.optString("fromTime"), workingHourObject.optString("toTime"));
                                            locationWorkingHours.add(locationWorkingHour);
                                            location.setWorkingHours(locationWorkingHours);
                                        }
                                    }
                                }
                                // Doctor locations give address parts as plain strings.
                                if (this.searchItem instanceof Doctors) {
                                    location.setCity(object.optString("city"));
                                    location.setState(object.optString("state"));
                                    location.setCountry(object.optString("country"));
                                    location.setZipcode(object.optString("zipcode"));
                                    location.setStreet(object.optString("street", ""));
                                    location.setArea(object.optString("area", ""));
                                    locationList.add(location);
                                    this.searchItem.setLocationList(locationList);
                                } else {
                                    // Account locations carry city, state, country and zipcode as nested objects
                                    JSONObject state_array = object.optJSONObject("state");
                                    JSONObject country_array = object.optJSONObject("country");
                                    JSONObject city_array = object.optJSONObject("city");
                                    JSONObject zipcode_array = object.optJSONObject("zipcode");
                                    // Each part is copied only when its object and name key are
                                    // both present; otherwise that field stays unset.
                                    if (city_array != null && city_array.has("cityName")) {
                                        location.setCity(city_array.getString("cityName"));
                                    }
                                    if (state_array != null && state_array.has("stateName")) {
                                        location.setState(state_array.getString("stateName"));
                                    }
                                    if (country_array != null && country_array.has("countryName")) {
                                        location.setCountry(country_array.getString("countryName"));
                                    }
                                    if (zipcode_array != null && zipcode_array.has("zipcode")) {
                                        location.setZipcode(zipcode_array.getString("zipcode"));
                                    }
                                    // Street and area default to an empty string when absent.
                                    location.setStreet(object.optString("street", ""));
                                    location.setArea(object.optString("area", ""));
                                    locationList.add(location);
                                }
                                this.searchItem.setLocationList(locationList);
                            }
                            JSONArray contactArray = null;
                            if (this.searchItem instanceof Doctors) {
                                contactArray = replyObject.optJSONArray("contacts");
                            } else {
                                contactArray = replyObject.optJSONArray("accountContactList");
                            }
                            if (contactArray == null) {
                                contactArray = new JSONArray();
                            }
                            // Contacts are always replaced on the item, with an empty list when
                            // the reply has none.
                            ArrayList<PersonContact> personContacts = new ArrayList<>();
                            for (int k = 0; k < contactArray.length(); k++) {
                                JSONObject contactObject = contactArray.getJSONObject(k);
                                Log.i("JSON OBJECT CONTAC", contactObject + "");
                                PersonContact personContact = new PersonContact();
                                personContact.setPrimary(contactObject.optBoolean("isPrimary"));
                                personContact.setContact(contactObject.optString("contact"));
                                personContact.setTelecomEquipmentTypeMlovCode(contactObject.optString("telecomEquipmentTypeMlovCode"));
                                personContact.setTelecomUseCodeMlovCode(contactObject.optString("telecomUseCodeMlovCode"));
                                personContacts.add(personContact);
                            }
                            this.searchItem.setPersonContacts(personContacts);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        this.requestCallback.onPostSuccess(this.searchItem);
                    } else {
                        this.requestCallback.onServerError(new ServerException(msgToClient, this.context));
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
            this.requestCallback.handleNetworkState(httpReturn.mNetState);
        }
    }

    /**
     * Builds the search query and sends it as a GET to dataUrl; results arrive through
     * SearchListCallback. longitude must be non-null, and latitude must be too unless longitude is
     * "0.0", because both are compared before any null check. pageSize is fixed to
     * Constants.MAX_NO_OF_SEARCH_RESULT, so pageNo selects a page of that size.
     */
    public static void fetchSearchItemList(Context context, String name, String searchBy, String longitude, String latitude, int distance, String specializationId, String searchType, int pageNo, boolean isFromSelsadex, String city, String state, Boolean isVerified, RequestCallback requestCallback) {
        // Stored in the static field so getSearchItemObj can resolve ambulance service types when
        // the reply is parsed.
        dbHandler = DatabaseHandler.getInstance(context);
        dbHandler.openDatabase();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("client", "apa");
            jsonObject.put("version", "1.0");
            jsonObject.put("name", name);
            jsonObject.put("searchBy", searchBy);
            // versionId is sent only when the constant holds non-blank text.
            if (!(Constants.VERSION_ID == null || Constants.VERSION_ID.trim().length() <= 0)) {
                jsonObject.put("versionId", Constants.VERSION_ID);
            }
            // A zero coordinate means no position is known
            if (longitude.equalsIgnoreCase("0.0") || latitude.equalsIgnoreCase("0.0")) {
                // Either coordinate being the text "0.0" drops both, so the request then carries
                // no position at all; "0" or "0.00" would not match.
                longitude = null;
                latitude = null;
            }
            if (latitude != null) {
                jsonObject.put("latitude", latitude);
            }
            if (longitude != null) {
                jsonObject.put("longitude", longitude);
            }
            // city wins over state; state is sent only when city is null.
            if (city != null) {
                jsonObject.put("city", city);
            } else if (state != null) {
                jsonObject.put("state", state);
            }
            // A null isVerified leaves the filter out, while false is sent as a value.
            if (isVerified != null) {
                jsonObject.put("isVerified", isVerified);
            }
            if (specializationId != null) {
                jsonObject.put("specializationId", specializationId);
            }
            // The flag is sent only when true; false is expressed by leaving it out.
            if (isFromSelsadex) {
                jsonObject.put("isFromSelsadex", isFromSelsadex);
            }
            jsonObject.put("distance", distance);
            jsonObject.put("searchType", searchType);
            jsonObject.put("pageSize", Constants.MAX_NO_OF_SEARCH_RESULT);
            jsonObject.put("pageNo", pageNo);
            new ServerCommunicator(context, dataUrl, "", ServerCommunicator.HTTP_REQUEST_TYPE.HTTP_GET, jsonObject, new SearchListCallback(context, searchType, requestCallback)).executeRunner();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Sends the care-team request. searchItem must be a Doctors instance, since it is cast without
     * a check, and userId is sent as personId.
     */
    public static void addDoctorToCareTeam(Context context, SearchItem searchItem, String userId, RequestCallback requestCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("personId", userId);
            // doctorId is sent only when isFromSelsadex is true. doctorPersonId and the flag are
            // always sent.
            if (((Doctors) searchItem).isFromSelsadex()) {
                jsonObject.put("doctorId", ((Doctors) searchItem).getId());
            }
            // Read from the same Doctors instance that CareTeamCallback returns on success.
            jsonObject.put("doctorPersonId", ((Doctors) searchItem).getPersonID());
            jsonObject.put("isFromSelsadex", ((Doctors) searchItem).isFromSelsadex());
            // Unlike the searches, this uses the token-bearing POST type and passes the command as
            // two parts, XtrWS/PatientApp?token= and &addToCareTeam=.
            new ServerCommunicator(context, "XtrWS/PatientApp?token=", "&addToCareTeam=", ServerCommunicator.HTTP_REQUEST_TYPE.HTTP_POST_WITH_TOKEN, jsonObject, new CareTeamCallback(context, searchItem, requestCallback)).executeRunner();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Doctors are identified by doctorId when isFromSelsadex is true and by personId otherwise.
     * Other items are identified by id, using a different command.
     */
    public static void getDoctorItemDetails(Context context, SearchItem searchItem, String searchType, RequestCallback requestCallback) {
        // Chosen together with the body, since the doctor and account commands expect different
        // keys.
        String commandData = null;
        JSONObject jsonObject = new JSONObject();
        try {
            if (searchItem instanceof Doctors) {
                if (((Doctors) searchItem).isFromSelsadex()) {
                    jsonObject.put("doctorId", ((Doctors) searchItem).getId());
                } else {
                    jsonObject.put("personId", ((Doctors) searchItem).getPersonID());
                }
                jsonObject.put("isFromSelsadex", ((Doctors) searchItem).isFromSelsadex());
                commandData = "XtrWS/ClientAccess?&getDoctorInfo=";
            } else {
                jsonObject.put("id", searchItem.getId());
                commandData = "XtrWS/ClientAccess?&getAccountInfoForPatientApp=";
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        new ServerCommunicator(context, commandData, "", ServerCommunicator.HTTP_REQUEST_TYPE.HTTP_GET, jsonObject, new ItemDetailsCallback(context, searchItem, requestCallback)).executeRunner();
    }

    /**
     * Rounds to at most one decimal place by formatting and re-parsing with a default-locale
     * DecimalFormat, which rounds half-even: 3.14159 becomes "3.1" and then 3.1, 2.25 becomes 2.2,
     * 2.35 becomes 2.4. Large values gain grouping separators, as 1234.56 to "1,234.6", which
     * parse reads back as 1234.6. A parse failure returns 0.0.
     */
    private static double getRoundedValue(double value) {
        // Building from the string form keeps the decimal digits as printed, so the half-even tie
        // rule sees 2.25 exactly rather than its binary approximation.
        BigDecimal bigNum1 = new BigDecimal(value + "");
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(1);
        Number finalValue = Double.valueOf(0.0d);
        try {
            finalValue = df.parse(df.format(bigNum1));
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (ClassCastException e2) {
        }
        return finalValue.doubleValue();
    }

    /**
     * Maps one search result entry to a SearchItem subclass chosen by searchType, then sets the
     * fields common to all. searchType must be a SEARCH_ITEMS_TYPE constant name, since valueOf
     * throws IllegalArgumentException otherwise.
     */
    private static SearchItem getSearchItemObj(Context appContext, String searchType, JSONObject object) {
        SearchItem searchItem = null;
        switch (MasterSearchFragment.SEARCH_ITEMS_TYPE.valueOf(searchType)) {
            case HOSPITAL:
                Hospital hospital = new Hospital();
                hospital.setArea(object.optString("area"));
                hospital.setLatitude(object.optString("latitude"));
                hospital.setLongitude(object.optString("longitude"));
                hospital.setIsFromSelsadex(object.optBoolean("isFromSelsadex"));
                // locationName is copied only when present, so an absent key leaves the item's own
                // value instead of an empty string.
                if (object.has("locationName")) {
                    hospital.setLocationName(object.optString("locationName"));
                }
                searchItem = hospital;
                break;
            case PHARMACY:
                Pharmacy pharmacy = new Pharmacy();
                pharmacy.setArea(object.optString("area"));
                pharmacy.setLatitude(object.optString("latitude"));
                pharmacy.setLongitude(object.optString("longitude"));
                pharmacy.setIsFromSelsadex(object.optBoolean("isFromSelsadex"));
                if (object.has("locationName")) {
                    pharmacy.setLocationName(object.optString("locationName"));
                }
                searchItem = pharmacy;
                break;
            case AMBULANCE:
                Ambulance ambulance = new Ambulance();
                ambulance.setArea(object.optString("area"));
                ambulance.setLatitude(object.optString("latitude"));
                ambulance.setLongitude(object.optString("longitude"));
                ambulance.setIsFromSelsadex(object.optBoolean("isFromSelsadex"));
                if (object.has("cellPhone")) {
                    ambulance.setCellPhone(object.optString("cellPhone"));
                }
                // The service type text is looked up in the local database by the id written as a
                // decimal string, using the handler opened by fetchSearchItemList.
                if (object.has("serviceTypeId")) {
                    ambulance.setServiceTypeId(object.optLong("serviceTypeId"));
                    ambulance.setServiceType(dbHandler.getMlovValueByMlovId(new StringBuilder(String.valueOf(object.optLong("serviceTypeId"))).toString()));
                }
                searchItem = ambulance;
                break;
            case LABORATORY:
                Laboratory laboratory = new Laboratory();
                laboratory.setArea(object.optString("area"));
                laboratory.setLatitude(object.optString("latitude"));
                laboratory.setLongitude(object.optString("longitude"));
                laboratory.setIsFromSelsadex(object.optBoolean("isFromSelsadex"));
                if (object.has("email")) {
                    laboratory.setEmail(object.optString("email"));
                }
                if (object.has("locationName")) {
                    laboratory.setLocationName(object.optString("locationName"));
                }
                searchItem = laboratory;
                break;
            case BLOODBANK:
                // Blood banks get only the common fields set after the switch.
                searchItem = new BloodBank();
                break;
            case DOCTOR:
                Doctors doctor = new Doctors();
                doctor.setUserID(object.optString("userId"));
                doctor.setDoctorSpecializationId(object.optString("specializationId"));
                doctor.setDoctorSpecialization(object.optString("specialization"));
                // This flag is what addDoctorToCareTeam and getDoctorItemDetails later read to
                // choose between doctorId and personId.
                doctor.setFromSelsadex(object.optBoolean("isFromSelsadex"));
                doctor.setPersonID(object.optString("personId"));
                doctor.setDegree(object.optString("degree"));
                doctor.setArea(object.optString("area"));
                if (object.has("cellPhone")) {
                    doctor.setCellPhone(object.optString("cellPhone"));
                }
                searchItem = doctor;
                break;
            default:
                break;
        }
        // Common fields: name and hasPhoto default to empty and false, while isVerified,
        // locationCount and email are set only when their keys exist.
        searchItem.setName(object.optString("name"));
        searchItem.setHasPhoto(object.optBoolean("hasPhoto"));
        if (object.has("isVerified")) {
            searchItem.setVerified(object.optBoolean("isVerified"));
        }
        Log.i("Working", "Working");
        searchItem.setId(object.optLong("id"));
        Log.i("TAG", "RESPONSE, id = " + searchItem.getId());
        Log.i("TAG", "RESPONSE, name = " + searchItem.getName());
        // distance defaults to 0.0 and is rounded to one decimal, so 2.348 is stored as 2.3.
        searchItem.setDistance(getRoundedValue(object.optDouble("distance", 0.0d)));
        if (object.has("locationCount")) {
            searchItem.setLocationCount(object.optInt("locationCount"));
        }
        if (object.has("email")) {
            searchItem.setEmail(object.optString("email"));
        }
        return searchItem;
    }
}
