/*
 * Part of the backend stand-in (see XtrServer): the sharing and import methods. Hospitals' records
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
        // ---- sharing with a doctor: one on the network by the form POST (the items), another by mail
        server.on("PatientApp", "shareData", call -> {
            Store.User user = call.user();
            patientOf(store, call, "patientId");
            JsonObject share = call.json().deepCopy();
            share.addProperty("fromUserId", user.userId);
            if (share.has("email"))
                store.send(share.get("email").getAsString(), "Health records of patient " + share.get("patientId").getAsString()
                        + " were shared with you: " + System.getProperty("xtrws.public.url", "http://localhost:8080/") + "XtrWS/");
            store.put("ShareLog", "shareLogId", share);
            return Accounts.ok(null);
        });
        // ---- what a doctor shared with a patient of the user: shown, then imported or discarded
        server.on("PatientApp", "getShareDataForShareLogId", call -> {
            JsonArray items = sharedWith(store, call).get("items").getAsJsonArray().deepCopy();
            // The app's parsers need these keys (G21): a medication's ids (0 when it has none), an
            // allergy's isActive.
            for (JsonElement e : items)
                for (java.util.Map.Entry<String, JsonElement> kind : e.getAsJsonObject().entrySet())
                    for (JsonElement item : kind.getValue().getAsJsonArray())
                        for (String key : kind.getKey().equals("MED") ? new String[] {"frequencyId", "dosageId", "statusId", "drugId"}
                                : kind.getKey().equals("ALL") ? new String[] {"isActive"} : new String[0])
                            if (!item.getAsJsonObject().has(key))
                                item.getAsJsonObject().addProperty(key, key.equals("isActive") ? "true" : "0");
            return Accounts.ok(items);
        });
        server.on("PatientApp", "importOrDiscardSharedData", call -> {
            JsonObject share = sharedWith(store, call);
            String status = call.need("shareStatus");
            if (share.has("shareStatus"))
                throw new Fault("1111");
            if (status.equals("IMPORTED"))
                for (JsonElement e : share.getAsJsonArray("items"))
                    for (java.util.Map.Entry<String, JsonElement> kind : e.getAsJsonObject().entrySet())
                        for (JsonElement item : kind.getValue().getAsJsonArray())
                            record(store, kind.getKey(), item.getAsJsonObject(), share.get("patientId").getAsLong());
            share.addProperty("shareStatus", status);
            store.put("ShareLog", "shareLogId", share);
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

    /** The share of the request's shareLogId that a doctor made for a patient of the caller's family. */
    private static JsonObject sharedWith(Store store, Call call) {
        JsonObject share = store.get("ShareLog", Long.parseLong(call.need("shareLogId")));
        if (share == null || !share.has("items"))
            throw new Fault("1204");
        if (Accounts.inFamily(store, call, "patientId", share.get("patientId").getAsString()))
            return share;
        throw new Fault("1403");
    }

    /** An item of a shared template (ALL, MED, PMH, VIT, LTRS) as a new row of the patient's records. */
    private static void record(Store store, String template, JsonObject item, long patientId) {
        String[] kind = KINDS.get(template);
        if (kind == null)
            return;
        JsonObject row = item.deepCopy();
        row.remove(kind[1]);
        row.remove("isDeleted");
        row.addProperty("patientId", patientId);
        store.put(kind[0], kind[1], row);
    }

    /** The kind and id key of the rows of each shared template. */
    private static final java.util.Map<String, String[]> KINDS = java.util.Map.of(
            "ALL", new String[] {"PatientAllergy", "patientAllergyId"},
            "MED", new String[] {"PatientMedication", "patientMedicationId"},
            "PMH", new String[] {"PatientDiagnosis", "patientDiagnosisId"},
            "VIT", new String[] {"PatientVital", "patientVitalId"},
            "LTRS", new String[] {"PatientLabtest", "patientLabtestId"});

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
        if (Accounts.inFamily(store, call, "patientId", patientId))
            return patientId;
        throw new Fault("1402");
    }

    private static JsonArray rows(Store store, String list) {
        return store.data.has(list) ? store.data.getAsJsonArray(list) : new JsonArray();
    }
}
