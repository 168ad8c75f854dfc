/*
 * Part of the backend stand-in (see XtrServer): the methods of allergies, medications, problems and immunizations. Allergies
 * (kind "PatientAllergy"), medications ("PatientMedication"), problems ("PatientDiagnosis") and
 * immunizations ("PatientImmunization") are rows keyed by patientId, a patient of the user's
 * family; the drugs and diagnosis codes that searches read are data.json's "drugs" and
 * "diagnosisCodes", whose names a stored record takes.
 */
package xtrws;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import xtrws.XtrServer.Call;
import xtrws.XtrServer.Fault;

class RecordsA {
    static void register(XtrServer server) {
        Store store = server.store;
        server.on("PatientApp", "getPatientAllergiesWithTimestamp", call -> since(store, call, "PatientAllergy"));
        server.on("PatientApp", "getPatientMedicationWithTimestamp", call -> since(store, call, "PatientMedication"));
        server.on("PatientApp", "getPatientDiagnosisWithTimestamp", call -> since(store, call, "PatientDiagnosis"));
        server.on("MedicalHistoryRead", "getPatientImmunizationsWithTimeStamp", call -> since(store, call, "PatientImmunization"));

        server.on("PatientApp", "searchDrugsFromViewForPatientApp", call -> {
            int size = Integer.parseInt(call.opt("maxNoOfSearchResult", "20"));
            JsonObject reply = new JsonObject();
            reply.add("doctorFavDrugs", store.search("drugs", call.opt("searchQuery", ""),
                    Integer.parseInt(call.opt("pageNo", "1")), size, "brandName", "genericName"));
            return Accounts.ok(reply);
        });
        server.on("PatientApp", "searchCodesForPatientApp", call -> {
            JsonObject reply = new JsonObject();
            reply.add("docFavCodes", store.search("diagnosisCodes", call.opt("searchQuery", ""),
                    Integer.parseInt(call.opt("pageNo", "1")), Integer.parseInt(call.opt("pageSize", "20")), "description", "shortName"));
            return Accounts.ok(reply);
        });

        // Adds, updates (isUpdated) or deletes (isDeleted) allergies; the reply lists their ids.
        server.on("MedicalHistoryWrite", "addOrUpdatePatientAllergy", call -> {
            String patientId = patient(store, call, call.need("patientId"));
            JsonArray ids = new JsonArray();
            for (JsonElement e : call.json().getAsJsonArray("patientAllergies")) {
                JsonObject in = e.getAsJsonObject();
                JsonObject row = existing(store, "PatientAllergy", "patientAllergyId", in, patientId);
                for (String key : new String[] {"drugId", "allergyName", "allergyTypeId", "reactionName", "isActive"})
                    if (in.has(key))
                        row.add(key, in.get(key));
                named(store, row, "drugs", "drugId", "genericName");
                row.addProperty("patientId", patientId);
                row = store.put("PatientAllergy", "patientAllergyId", row);
                if (in.has("isDeleted") && in.get("isDeleted").getAsBoolean())
                    store.delete("PatientAllergy", row.get("patientAllergyId").getAsLong());
                ids.add(row.get("patientAllergyId"));
            }
            return Accounts.ok(ids);
        });

        server.on("PlanWrite", "addOrUpdatePatientMedication", call -> {
            String patientId = patient(store, call, call.need("patientId"));
            JsonArray saved = new JsonArray();
            for (JsonElement e : call.json().getAsJsonArray("patientMedications")) {
                JsonObject in = e.getAsJsonObject();
                JsonObject row = existing(store, "PatientMedication", "patientMedicationId", in, patientId);
                // Every id key is sent (G21): an id the request leaves out is 0.
                for (String key : new String[] {"drugId", "frequencyId", "durationId", "remarkId", "doseId", "doseUnitId", "statusId"})
                    row.addProperty(key, in.has(key) ? in.get(key).getAsLong() : 0);
                for (String key : new String[] {"notes", "isSubstitute", "frequency"})
                    if (in.has(key))
                        row.add(key, in.get(key));
                if (!row.has("startDate"))
                    row.addProperty("startDate", call.opt("startDate", Store.format(new java.util.Date())));
                row.addProperty("dosage", in.has("doseId") && in.has("dose") ? in.get("dose").getAsString() : "");
                row.addProperty("dosageId", row.get("doseId").getAsLong());
                named(store, row, "drugs", "drugId", "brandName", "genericName", "form");
                row.addProperty("patientId", patientId);
                row = store.put("PatientMedication", "patientMedicationId", row);
                saved.add(Accounts.pick(row, "patientMedicationId", "dosage", "dosageId"));
            }
            JsonObject reply = new JsonObject();
            reply.add("patientMedications", saved);
            return new XtrServer.Reply("added", reply);
        });
        server.on("PlanWrite", "deletePatientMedication", call -> {
            JsonObject row = owned(store, call, "PatientMedication", call.need("patientMedicationId"));
            store.delete("PatientMedication", row.get("patientMedicationId").getAsLong());
            return Accounts.ok(null);
        });

        server.on("DiagnosisWrite", "addOrUpdatePatientDiagnosis", call -> {
            JsonObject in = call.json();
            String patientId = patient(store, call, call.need("patientId"));
            JsonObject row = existing(store, "PatientDiagnosis", "patientDiagnosisId", in, patientId);
            for (String key : new String[] {"statusId", "codeId", "diagnosedOn", "isReportedByPatient"})
                if (in.has(key))
                    row.add(key, in.get(key));
            named(store, row, "diagnosisCodes", "codeId", "description", "shortName");
            row.addProperty("patientId", patientId);
            row = store.put("PatientDiagnosis", "patientDiagnosisId", row);
            return Accounts.ok(Accounts.pick(row, "patientDiagnosisId"));
        });
        server.on("DiagnosisWrite", "deletePatientDiagnosis", call -> {
            JsonObject row = owned(store, call, "PatientDiagnosis", call.need("patientDiagnosisId"));
            store.delete("PatientDiagnosis", row.get("patientDiagnosisId").getAsLong());
            return Accounts.ok(null);
        });
    }

    /** The records of a patient that changed after the request's lastTimestamp. */
    private static XtrServer.Reply since(Store store, Call call, String kind) {
        String patientId = patient(store, call, call.need("patientId"));
        return Accounts.ok(store.since(kind, "patientId", patientId, call.opt("lastTimestamp", "")));
    }

    /** The patientId, when it is a patient of the user's family (else 1402). */
    static String patient(Store store, Call call, String patientId) {
        if (Accounts.inFamily(store, call, "patientId", patientId))
            return patientId;
        throw new Fault("1402");
    }

    /** A copy of the stored row of the user's family that the request names by its id key. */
    private static JsonObject owned(Store store, Call call, String kind, String id) {
        JsonObject row = store.get(kind, Long.parseLong(id));
        if (row == null)
            throw new Fault("1404");
        patient(store, call, row.get("patientId").getAsString());
        return row.deepCopy();
    }

    /** The stored row of an update (of the same patient), or a new row. */
    private static JsonObject existing(Store store, String kind, String idKey, JsonObject in, String patientId) {
        if (!in.has(idKey) || in.get(idKey).getAsLong() <= 0)
            return new JsonObject();
        JsonObject row = store.get(kind, in.get(idKey).getAsLong());
        if (row == null || !row.get("patientId").getAsString().equals(patientId))
            throw new Fault("1404");
        return row.deepCopy();
    }

    /** Copies the names of the reference row (data.json's list) whose id the row holds. */
    private static void named(Store store, JsonObject row, String list, String idKey, String... keys) {
        if (!row.has(idKey) || !store.data.has(list))
            return;
        for (JsonElement e : store.data.getAsJsonArray(list)) {
            JsonObject ref = e.getAsJsonObject();
            if (ref.get(idKey).getAsLong() == row.get(idKey).getAsLong())
                for (String key : keys)
                    if (ref.has(key))
                        row.add(key, ref.get(key));
        }
    }
}
