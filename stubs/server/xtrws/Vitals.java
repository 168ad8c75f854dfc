/*
 * Part of the backend stand-in (see XtrServer): the vitals methods. A reading is a row
 * of kind "PatientVital" (patientVitalId, patientId, vitalId, vitalCode, groupId, vitalValue,
 * isAbnormal, comment, updatedDate); the vital ids are those of the app's bundled database, listed
 * with their codes under "vitals" in data.json.
 */
package xtrws;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Date;

import xtrws.XtrServer.Call;
import xtrws.XtrServer.Fault;

class Vitals {
    static void register(XtrServer server) {
        Store store = server.store;
        server.on("PatientApp", "getPatientVitalForPatientAppWithTimeStamp", call ->
                Accounts.ok(store.since("PatientVital", "patientId", patientOf(store, call), call.opt("lastTimestamp", ""))));
        // One reading per vital of the group, all at the date of the entry.
        server.on("PatientApp", "addOrUpdateVitalsForPatientApp", call -> {
            String patientId = patientOf(store, call);
            long onDate = Store.parse(call.need("onDate"));
            if (onDate == 0 || !call.json().has("patientVitals"))
                throw new Fault("1418");
            JsonArray saved = new JsonArray();
            for (JsonElement e : call.json().getAsJsonArray("patientVitals")) {
                JsonObject in = e.getAsJsonObject(), row = new JsonObject();
                row.addProperty("patientId", Long.parseLong(patientId));
                row.add("vitalId", in.get("vitalId"));
                row.addProperty("vitalCode", vitalCode(store, in.get("vitalId").getAsString()));
                row.add("groupId", call.json().get("groupId"));
                row.add("vitalValue", in.get("vitalValue"));
                row.add("isAbnormal", in.get("isAbnormal"));
                row.addProperty("comment", call.opt("groupComment", ""));
                row.addProperty("updatedDate", Store.format(new Date(onDate)));
                saved.add(store.put("PatientVital", "patientVitalId", row).deepCopy());
            }
            return Accounts.ok(saved);
        });
    }

    /** The patient of the request, who must be a member of the user's family (else 1402). */
    static String patientOf(Store store, Call call) {
        String patientId = call.need("patientId");
        if (Accounts.inFamily(store, call, "patientId", patientId))
            return patientId;
        throw new Fault("1402");
    }

    static String vitalCode(Store store, String vitalId) {
        if (store.data.has("vitals"))
            for (JsonElement e : store.data.getAsJsonArray("vitals"))
                if (e.getAsJsonObject().get("vitalId").getAsString().equals(vitalId))
                    return e.getAsJsonObject().get("vitalCode").getAsString();
        throw new Fault("1418");
    }
}
