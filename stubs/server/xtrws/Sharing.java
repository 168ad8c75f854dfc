/*
 * Part of the backend stand-in (see XtrServer): the methods of the SHARE jobs. Hospitals' records
 * ("hospitalRecords" of data.json: an account with, per MRN, the phone the OTP goes to and the
 * vitals that an import brings into the member's records), hospital encounters whose QR code
 * brings the person's data ("hospitalEncounters"), what a patient shares with a doctor (kind
 * "ShareLog", with toUserRole "doctor") and what a doctor shares with a patient (kind "ShareLog",
 * with toUserId and the items, which an import adds to the member's records).
 */
package xtrws;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

import xtrws.XtrServer.Call;
import xtrws.XtrServer.Fault;

class Sharing {
    static final String IMPORT_STAGING = "ACT_EX_MRN";

    static void register(XtrServer server) {
        Store store = server.store;
        // ---- a hospital's record by MRN
        server.on("PatientApp", "getAccountListForMRN", call -> {
            String text = call.opt("searchString", "").toLowerCase(Locale.ROOT);
            JsonArray accounts = new JsonArray();
            for (JsonElement e : rows(store, "hospitalRecords"))
                if (e.getAsJsonObject().get("accountName").getAsString().toLowerCase(Locale.ROOT).contains(text))
                    accounts.add(Accounts.pick(e.getAsJsonObject(), "doctorAccountCode", "accountName"));
            return Accounts.ok(accounts);
        });
        server.on("PatientApp", "sendOtpForImportHealthRecord", call -> {
            Store.User user = call.user();
            patientOf(store, call, "phrPatientId");
            JsonObject record = record(store, call);
            store.newOtp(user, IMPORT_STAGING, record == null ? user.phone : record.get("phone").getAsString());
            return Accounts.ok(null);
        });
        // ---- the person of a hospital encounter's QR code
        server.on("ClientAccess", "getPatientRegistrationInfoForEncounter", call -> Accounts.ok(encounter(store, call)));
        server.on("ClientAccess", "getPatientInfoForQrCodeRegistration", call ->
                Accounts.ok(Accounts.pick(encounter(store, call), "fname", "lname", "contacts")));
    }

    /**
     * verifyOtp of an import (staging ACT_EX_MRN) after its OTP matched: the vitals of the MRN's
     * record at the hospital become the member's; "imported" says whether there was a record.
     */
    static JsonObject importHealthRecord(Store store, Call call) {
        String patientId = patientOf(store, call, "phrPatientId");
        JsonObject record = record(store, call), reply = new JsonObject();
        reply.addProperty("imported", record != null);
        if (record != null)
            for (JsonElement e : record.getAsJsonArray("vitals")) {
                JsonObject vital = e.getAsJsonObject().deepCopy();
                vital.addProperty("patientId", Long.parseLong(patientId));
                store.put("PatientVital", "patientVitalId", vital);
            }
        return reply;
    }

    /** The record of the request's MRN at its hospital (doctorAccountCode), or null. */
    private static JsonObject record(Store store, Call call) {
        String mrn = call.need("mrn");
        for (JsonElement e : rows(store, "hospitalRecords")) {
            JsonObject hospital = e.getAsJsonObject();
            if (hospital.get("doctorAccountCode").getAsString().equals(call.need("doctorAccountCode"))
                    && hospital.getAsJsonObject("mrns").has(mrn))
                return hospital.getAsJsonObject("mrns").getAsJsonObject(mrn);
        }
        return null;
    }

    private static JsonObject encounter(Store store, Call call) {
        for (JsonElement e : rows(store, "hospitalEncounters"))
            if (e.getAsJsonObject().get("encounterId").getAsString().equals(call.need("encounterId")))
                return e.getAsJsonObject().getAsJsonObject("person").deepCopy();
        throw new Fault("1204");
    }

    /** The patient id of the request's key, a member of the caller's family (else 1402). */
    static String patientOf(Store store, Call call, String key) {
        String patientId = call.need(key);
        for (JsonObject person : store.all("Person", "patientId", patientId))
            if (!person.get("isDeleted").getAsBoolean() && person.get("userId").getAsLong() == call.user().userId)
                return patientId;
        throw new Fault("1402");
    }

    private static JsonArray rows(Store store, String list) {
        return store.data.has(list) ? store.data.getAsJsonArray(list) : new JsonArray();
    }
}
