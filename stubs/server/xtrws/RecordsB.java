/*
 * Part of the backend stand-in (see XtrServer): the methods of lab tests, imaging and documents. Lab tests with
 * their results and reports, imaging with its reports, and the patient's documents, kept as rows
 * of the kinds PatientLabtest, PatientLabtestResult, PatientLabtestReport, PatientImaging,
 * PatientImagingReport, PatientDocument (plus one Directory row a patient, the documents' parent),
 * each with its patientId; an uploaded file is a row of kind File (id: the id of its row, data:
 * its bytes in Base64) and is read back as bytes.
 * The tests, subtests and imaging types that searches offer are "labtests", "subtests" and
 * "radiologies" of data.json.
 */
package xtrws;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Base64;
import java.util.Date;

import xtrws.XtrServer.Call;
import xtrws.XtrServer.Fault;

class RecordsB {
    /** Mlov ids of the bundled database: LabStatus COMPL, RadiologyStatus COMPL. */
    static final long LAB_COMPLETED = 414, RADIOLOGY_COMPLETED = 402;

    static void register(XtrServer server) {
        Store store = server.store;

        // ---- lab tests
        server.on("PatientApp", "getPatientLabTestWithLastTimestamp", call ->
                Accounts.ok(store.since("PatientLabtest", "patientId", patient(store, call), call.opt("lastTimestamp", null))));
        server.on("PatientApp", "getPatientLabTestResultWithLastTimestamp", call ->
                Accounts.ok(store.since("PatientLabtestResult", "patientId", patient(store, call), call.opt("lastTimestamp", null))));
        server.on("PatientApp", "getPatientLabtestReportWithTimestamp", call ->
                Accounts.ok(store.since("PatientLabtestReport", "patientId", patient(store, call), call.opt("lastTimestamp", null))));
        server.on("PatientApp", "searchLabtestFromView", call -> {
            int size = Integer.parseInt(call.opt("maxNoOfSearchResult", "10"));
            JsonArray codes = store.search("labtests", call.opt("searchQuery", ""),
                    Integer.parseInt(call.opt("lastSearchResultNo", "0")) / size + 1, size, "description", "code");
            for (JsonElement code : codes)
                code.getAsJsonObject().addProperty("isFavorite", false);
            JsonObject reply = new JsonObject();
            reply.add("docFavCodes", codes);
            return Accounts.ok(reply);
        });
        server.on("PlanWrite", "addOrUpdatePatientLabtest", call -> {
            String patientId = patient(store, call);
            JsonObject row = call.json().has("patientLabtestId")
                    ? own(store.get("PatientLabtest", Long.parseLong(call.need("patientLabtestId"))), patientId).deepCopy()
                    : new JsonObject();
            row.addProperty("patientId", patientId);
            row.addProperty("codeId", call.need("codeId"));
            row.addProperty("description", call.need("codeDescription"));
            row.addProperty("recommendedDate", call.need("recommendedDate"));
            row.addProperty("recommendedBy", call.opt("recommededBy", "Me"));
            row.addProperty("labStatusId", call.need("labStatusId"));
            row.addProperty("notes", call.opt("notes", row.has("notes") ? row.get("notes").getAsString() : ""));
            if (!row.has("isAbnormal"))
                row.addProperty("isAbnormal", false);
            row = store.put("PatientLabtest", "patientLabtestId", row);
            return Accounts.ok(pick(row, "patientLabtestId", "isAbnormal"));
        });
        server.on("PlanWrite", "deletePatientLabtest", call -> {
            String patientId = patient(store, call);
            store.delete("PatientLabtest", own(store.get("PatientLabtest", Long.parseLong(call.need("patientLabtestId"))), patientId)
                    .get("patientLabtestId").getAsLong());
            return Accounts.ok(null);
        });
        server.on("PatientApp", "markPatientLabtestComplete", call -> {
            set(store, "PatientLabtest", "patientLabtestId", labtest(store, call), "labStatusId", new JsonPrimitive(LAB_COMPLETED));
            return Accounts.ok(null);
        });
        server.on("PlanRead", "getSubtestForLabTest", call -> {
            JsonArray subtests = new JsonArray();
            for (JsonObject subtest : reference(store, "subtests", "labtestId", call.need("mainLabtestId")))
                subtests.add(subtest);
            return Accounts.ok(subtests);
        });
        server.on("PatientApp", "searchSubTest", call -> {
            JsonObject reply = new JsonObject();
            reply.add("data", store.search("subtests", call.opt("searchQuery", ""), Integer.parseInt(call.opt("pageNo", "1")),
                    Integer.parseInt(call.opt("pageSize", "10")), "testName"));
            return Accounts.ok(reply);
        });
        server.on("PlanWrite", "addOrUpdateMultiplePatientLabtestResult", call -> {
            JsonObject labtest = labtest(store, call);
            JsonArray saved = new JsonArray();
            boolean abnormal = false;
            if (call.json().has("patientLabtestResults"))
                for (JsonElement e : call.json().getAsJsonArray("patientLabtestResults")) {
                    JsonObject result = e.getAsJsonObject(), row = new JsonObject();
                    if (result.has("patientLabtestResultId"))
                        row = own(store.get("PatientLabtestResult", result.get("patientLabtestResultId").getAsLong()),
                                labtest.get("patientId").getAsString()).deepCopy();
                    String testId = result.get("testId").getAsString(), value = result.get("observedValue").getAsString();
                    row.add("patientId", labtest.get("patientId"));
                    row.add("patientLabtestId", labtest.get("patientLabtestId"));
                    row.addProperty("testId", testId);
                    for (JsonObject subtest : reference(store, "subtests", "testId", testId))
                        row.add("testName", subtest.get("testName"));
                    row.remove("observedValueNumber");
                    row.remove("observedValueText");
                    row.addProperty(value.matches("-?\\d+(\\.\\d+)?") ? "observedValueNumber" : "observedValueText", value);
                    if (result.has("observedValueType"))
                        row.add("observedValueType", result.get("observedValueType"));
                    row.addProperty("isAbnormal", result.has("isAbnormal") && result.get("isAbnormal").getAsBoolean());
                    abnormal |= row.get("isAbnormal").getAsBoolean();
                    row.addProperty("date", Store.format(new Date()));
                    saved.add(pick(store.put("PatientLabtestResult", "patientLabtestResultId", row), "testId", "patientLabtestResultId"));
                }
            if (abnormal)
                set(store, "PatientLabtest", "patientLabtestId", labtest, "isAbnormal", new JsonPrimitive(true));
            JsonObject reply = new JsonObject();
            reply.add("labtestResults", saved);
            return Accounts.ok(reply);
        });
        server.on("Upload", "uploadLabtestReport", call -> {
            JsonObject labtest = labtest(store, call);
            JsonObject row = new JsonObject();
            row.add("patientId", labtest.get("patientId"));
            row.add("patientLabtestId", labtest.get("patientLabtestId"));
            row.addProperty("filename", call.need("fileName"));
            row.addProperty("labReportName", call.opt("labReportName", call.need("fileName")));
            row.addProperty("fileExtension", call.opt("fileExtension", ""));
            row.addProperty("comment", call.opt("comment", ""));
            row.addProperty("fileSize", file(call).length);
            row = store.put("PatientLabtestReport", "patientLabtestReportId", row);
            keep(store, row.get("patientLabtestReportId"), call.file);
            return Accounts.ok(pick(row, "patientLabtestReportId"));
        });
        server.on("PlanWrite", "deletePatientLabtestReport", call -> {
            JsonObject row = store.get("PatientLabtestReport", Long.parseLong(call.need("patientLabtestReportId")));
            store.delete("PatientLabtestReport", own(row, patientOf(store, call, row)).get("patientLabtestReportId").getAsLong());
            return Accounts.ok(null);
        });
        server.on("PatientInfoRead", "getLabtestReport", call ->
                read(store, call, "PatientLabtestReport", "patientLabtestReportId"));

        // ---- imaging
        server.on("PatientApp", "getPatientRadiologyWithTimestamp", call ->
                Accounts.ok(withTimeStamp(store.since("PatientImaging", "patientId", patient(store, call), call.opt("lastTimestamp", null)))));
        server.on("PatientApp", "searchRadiologyWithoutSpeciality_Lucene", call ->
                Accounts.ok(store.search("radiologies", call.opt("searchQuery", ""), Integer.parseInt(call.opt("pageNo", "1")),
                        Integer.parseInt(call.opt("pageSize", "10")), "description")));
        server.on("PlanWrite", "addOrUpdatePatientRadiology", call -> {
            String patientId = patient(store, call);
            JsonObject row = call.json().has("patientRadiologyId")
                    ? own(store.get("PatientImaging", Long.parseLong(call.need("patientRadiologyId"))), patientId).deepCopy()
                    : new JsonObject();
            String codeId = call.need("codeId");
            row.addProperty("patientId", patientId);
            row.addProperty("codeId", codeId);
            for (JsonObject radiology : reference(store, "radiologies", "codeId", codeId))
                row.add("radiologyName", radiology.get("description"));
            if (!row.has("radiologyName"))
                throw new Fault("1418");
            row.addProperty("radiologyStatusId", call.need("radiologyStatusId"));
            row.addProperty("recommededBy", call.opt("recommededBy", "Me"));
            row.addProperty("onDate", call.need("onDate"));
            row = store.put("PatientImaging", "patientRadiologyId", row);
            return Accounts.ok(pick(row, "patientRadiologyId", "isDeleted"));
        });
        server.on("PlanWrite", "deletePatientRadiology", call -> {
            JsonObject row = imaging(store, call);
            store.delete("PatientImaging", row.get("patientRadiologyId").getAsLong());
            return Accounts.ok(null);
        });
        server.on("PatientApp", "markPatientRadiologyComplete", call -> {
            set(store, "PatientImaging", "patientRadiologyId", imaging(store, call), "radiologyStatusId", new JsonPrimitive(RADIOLOGY_COMPLETED));
            return Accounts.ok(null);
        });
        server.on("PatientApp", "getPatientRadiologyReportWithTimestamp", call ->
                Accounts.ok(store.since("PatientImagingReport", "patientId", patient(store, call), call.opt("lastTimestamp", null))));
        server.on("Upload", "uploadRadiologyReport", call -> {
            JsonObject imaging = imaging(store, call);
            JsonObject row = new JsonObject();
            row.add("patientId", imaging.get("patientId"));
            row.add("patientRadiologyId", imaging.get("patientRadiologyId"));
            row.addProperty("fileName", call.need("fileName"));
            row.addProperty("fileExtension", call.opt("fileExtension", ""));
            row.addProperty("comment", call.opt("comment", ""));
            file(call);
            row = store.put("PatientImagingReport", "patientRadiologyReportId", row);
            keep(store, row.get("patientRadiologyReportId"), call.file);
            return new XtrServer.Reply("added", pick(row, "patientRadiologyReportId"));
        });
        server.on("PlanWrite", "deletePatientRadiologyReport", call -> {
            JsonObject row = imagingReport(store, call);
            store.delete("PatientImagingReport", row.get("patientRadiologyReportId").getAsLong());
            return new XtrServer.Reply("successwithresponse", null);
        });
        server.on("PatientApp", "updateRadiologyReportFileNameOrComment", call -> {
            JsonObject row = imagingReport(store, call);
            row.addProperty("fileName", call.need("fileName"));
            row.addProperty("comment", call.opt("comment", ""));
            store.put("PatientImagingReport", "patientRadiologyReportId", row);
            return Accounts.ok(null);
        });
        server.on("PatientInfoRead", "getRadiologyReportImage", call ->
                read(store, call, "PatientImagingReport", "patientRadiologyReportId"));

        // ---- documents
        server.on("PatientApp", "getPatientDocumentListWithTimestamp", call ->
                Accounts.ok(withTimeStamp(store.since("PatientDocument", "patientId", patient(store, call), call.opt("lastTimestamp", null)))));
        server.on("DocumentRead", "getPatientDirectoryId", call -> {
            String patientId = patient(store, call);
            synchronized (store) {
                for (JsonObject directory : store.all("Directory", "patientId", patientId))
                    return Accounts.ok(pick(directory, "fileId"));
                JsonObject directory = new JsonObject();
                directory.addProperty("patientId", patientId);
                return Accounts.ok(pick(store.put("Directory", "fileId", directory), "fileId"));
            }
        });
        server.on("Upload", "uploadFileToPatient", call -> {
            String patientId = patient(store, call);
            JsonObject directory = own(store.get("Directory", Long.parseLong(call.need("parentId"))), patientId);
            JsonObject row = new JsonObject();
            row.addProperty("patientId", patientId);
            row.add("parentId", directory.get("fileId"));
            row.addProperty("fileName", call.need("fileName"));
            row.addProperty("fileTitle", call.need("fileTitle"));
            row.addProperty("fileType", call.opt("fileExtension", ""));
            row.addProperty("comment", call.opt("comment", ""));
            row.addProperty("creationDate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            file(call);
            row = store.put("PatientDocument", "fileId", row);
            keep(store, row.get("fileId"), call.file);
            return Accounts.ok(pick(row, "fileId"));
        });
        server.on("PatientApp", "updateDocumentFileNameOrComment", call -> {
            JsonObject row = document(store, call, call.need("fileId"));
            row.addProperty("fileName", call.need("fileName"));
            row.addProperty("comment", call.opt("comment", ""));
            store.put("PatientDocument", "fileId", row);
            return Accounts.ok(null);
        });
        server.on("DocumentWrite", "deleteFiles", call -> {
            if (!call.json().has("fileIds"))
                throw new Fault("1418");
            for (JsonElement fileId : call.json().getAsJsonArray("fileIds"))
                store.delete("PatientDocument", document(store, call, fileId.getAsString()).get("fileId").getAsLong());
            return Accounts.ok(null);
        });
        server.on("DocumentRead", "getFile", call -> read(store, call, "PatientDocument", "fileId"));
    }

    /** The request's patientId, when it is a member of the user's family. */
    static String patient(Store store, Call call) {
        String patientId = call.need("patientId");
        if (Accounts.inFamily(store, call, "patientId", patientId))
            return patientId;
        throw new Fault("1403");
    }

    /** The patient of a row, when it is a member of the user's family. */
    static String patientOf(Store store, Call call, JsonObject row) {
        if (row == null)
            throw new Fault("1418");
        String patientId = row.get("patientId").getAsString();
        if (Accounts.inFamily(store, call, "patientId", patientId))
            return patientId;
        throw new Fault("1403");
    }

    /** A live row of the patient (its copy to change), else code 1418. */
    static JsonObject own(JsonObject row, String patientId) {
        if (row == null || row.get("isDeleted").getAsBoolean() || !row.get("patientId").getAsString().equals(patientId))
            throw new Fault("1418");
        return row.deepCopy();
    }

    /** Changes one key of a stored row (the row as it is now: requests of one screen may overlap). */
    static void set(Store store, String kind, String idKey, JsonObject row, String key, JsonElement value) {
        synchronized (store) {
            JsonObject current = store.get(kind, row.get(idKey).getAsLong()).deepCopy();
            current.add(key, value);
            store.put(kind, idKey, current);
        }
    }

    static JsonObject labtest(Store store, Call call) {
        JsonObject row = store.get("PatientLabtest", Long.parseLong(call.need("patientLabtestId")));
        return own(row, patientOf(store, call, row));
    }

    static JsonObject imaging(Store store, Call call) {
        JsonObject row = store.get("PatientImaging", Long.parseLong(call.need("patientRadiologyId")));
        return own(row, patientOf(store, call, row));
    }

    static JsonObject imagingReport(Store store, Call call) {
        JsonObject row = store.get("PatientImagingReport", Long.parseLong(call.need("patientRadiologyReportId")));
        return own(row, patientOf(store, call, row));
    }

    static JsonObject document(Store store, Call call, String fileId) {
        JsonObject row = store.get("PatientDocument", Long.parseLong(fileId));
        return own(row, patientOf(store, call, row));
    }

    /** The uploaded file; an empty one, or one whose length is not the fileLength sent, is refused (1406). */
    static byte[] file(Call call) {
        if (call.file == null || call.file.length == 0 || call.file.length != Long.parseLong(call.opt("fileLength", "-1")))
            throw new Fault("1406");
        return call.file;
    }

    /** The bytes of the file uploaded for a live row of the user's family. */
    static byte[] read(Store store, Call call, String kind, String idKey) {
        JsonObject row = store.get(kind, Long.parseLong(call.need(idKey)));
        row = own(row, patientOf(store, call, row));
        JsonObject file = store.get("File", row.get(idKey).getAsLong());
        if (file == null)
            throw new Fault("1418");
        return Base64.getDecoder().decode(file.get("data").getAsString());
    }

    static void keep(Store store, JsonElement id, byte[] data) {
        JsonObject file = new JsonObject();
        file.add("id", id);
        file.addProperty("data", Base64.getEncoder().encodeToString(data));
        store.put("File", "id", file);
    }

    /** Reference rows of data.json whose key equals the value. */
    static java.util.List<JsonObject> reference(Store store, String list, String key, String value) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        if (store.data.has(list))
            for (JsonElement e : store.data.getAsJsonArray(list))
                if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsString().equals(value))
                    out.add(e.getAsJsonObject().deepCopy());
        return out;
    }

    /** Rows for models whose timestamp field is spelled lastTimeStamp. */
    static JsonArray withTimeStamp(JsonArray rows) {
        for (JsonElement row : rows)
            row.getAsJsonObject().add("lastTimeStamp", row.getAsJsonObject().get("lastTimestamp"));
        return rows;
    }

    static JsonObject pick(JsonObject from, String... keys) {
        return Accounts.pick(from, keys);
    }
}
