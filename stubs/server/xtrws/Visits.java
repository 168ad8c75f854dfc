/*
 * Part of the backend stand-in (see XtrServer): the methods of visits, appointments and care teams. Visits (kind
 * "Visit", by patientId) with their attachments ("Attachment"; the bytes in "File"), appointments
 * ("Appointment", by personId), care teams ("CareTeam", by personId), and the doctors that these
 * name ("Doctor": doctorId, userId, personId, fname, lname, specializationId, specialization,
 * accountId, defaultApptDuration, fromTime and toTime of the working day, "hh:mm a"; see addDoctor).
 */
package xtrws;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import xtrws.XtrServer.Fault;

public class Visits {
    static void register(XtrServer server) {
        Store store = server.store;
        // ---- visit history and attachments
        server.on("PatientApp", "getPatientVisitHistoryWithLastTimestamp", call -> {
            JsonArray visits = store.since("Visit", "patientId", patient(store, call), call.opt("lastTimestamp", null));
            for (int i = 0; i < visits.size(); i++) // the app's visit keeps the timestamp as lastTimeStamp
                visits.get(i).getAsJsonObject().add("lastTimeStamp", visits.get(i).getAsJsonObject().get("lastTimestamp"));
            return Accounts.ok(visits);
        });
        server.on("PatientApp", "addOrUpdateVisitHistoryForPatient", call -> {
            JsonObject visit = call.json().has("encounterId") ? own(store, "Visit", call.need("encounterId"), call) : new JsonObject();
            for (String key : new String[] {"name", "accountName", "specialization", "encounterTypeId", "onDate", "chiefComplaint"})
                if (call.json().has(key))
                    visit.add(key, call.json().get(key));
            if (Store.parse(call.need("onDate")) > System.currentTimeMillis())
                throw new Fault("1418");
            visit.addProperty("patientId", patient(store, call));
            JsonObject reply = new JsonObject();
            reply.add("encounterId", store.put("Visit", "encounterId", visit).get("encounterId"));
            return Accounts.ok(reply);
        });
        server.on("PatientApp", "deleteVisitHistory", call -> {
            store.delete("Visit", own(store, "Visit", call.need("encounterId"), call).get("encounterId").getAsLong());
            return Accounts.ok(null);
        });
        server.on("PatientApp", "getObjectAttachmentForPatientWithTimestamp", call ->
                Accounts.ok(store.since("Attachment", "patientId", patient(store, call), call.opt("lastTimestamp", null))));
        server.on("Upload", "uploadOrDeleteAttachmentToObject", call -> {
            own(store, "Visit", call.need("encounterId"), call);
            if (call.file == null)
                throw new Fault("1418");
            JsonObject attachment = addAttachment(store, call.user(), patient(store, call), call.need("encounterId"),
                    call.opt("fileName", ""), call.opt("fileExtension", ""), call.file);
            return Accounts.ok(Accounts.pick(attachment, "objectAttachmentId"));
        });
        server.on("FileRead", "filePath", call -> {
            for (JsonObject file : store.all("File", "path", call.params.get("filePath")))
                if (file.get("userId").getAsLong() == call.user().userId)
                    return Base64.getDecoder().decode(file.get("data").getAsString());
            throw new Fault("1404");
        });
        server.on("DocumentWrite", "deleteObjectAttachment", call -> {
            JsonObject attachment = store.get("Attachment", Long.parseLong(call.need("objectAttachmentId")));
            if (attachment == null)
                throw new Fault("1404");
            own(store, "Visit", attachment.get("encounterId").getAsString(), call);
            store.delete("Attachment", attachment.get("objectAttachmentId").getAsLong());
            return Accounts.ok(null);
        });

        // ---- appointments
        server.on("PatientApp", "getAppointmentListWithTimestamp", call ->
                Accounts.ok(store.since("Appointment", "personId", person(store, call), call.opt("lastTimestamp", null))));
        server.on("PatientApp", "addAppoimentsFromPerson", call -> {
            JsonObject json = call.json(), doctor = doctor(store, json);
            long at = Store.parse(call.need("appointmentDate"));
            if (at < startOfToday())
                throw new Fault("1418");
            JsonObject appointment = new JsonObject();
            appointment.addProperty("personId", person(store, call));
            for (String key : new String[] {"doctorId", "doctorPersonId", "locationId", "chiefComplaint"})
                if (json.has(key))
                    appointment.add(key, json.get(key));
            appointment.addProperty("appointmentDate", Store.format(new Date(at)));
            appointment.addProperty("isCancelled", false);
            if (doctor != null) {
                if (doctor.has("accountId") && !booked(store, doctor, at, at + minutes(doctor) * 60000L).isEmpty())
                    throw new Fault("1418");
                appointment.addProperty("doctorName", doctor.get("fname").getAsString() + " " + doctor.get("lname").getAsString());
            }
            return new XtrServer.Reply("success", store.put("Appointment", "appoimentId", appointment).get("appoimentId"));
        });
        server.on("PatientApp", "cancelAppointment", call -> {
            JsonObject appointment = store.get("Appointment", Long.parseLong(call.need("appoimentId")));
            if (appointment == null || !appointment.get("personId").getAsString().equals(person(store, call)))
                throw new Fault("1404");
            appointment.addProperty("isCancelled", true);
            store.put("Appointment", "appoimentId", appointment);
            return new XtrServer.Reply("successwithresponse", null);
        });
        server.on("DefaultAccess", "getAccountInfoByUserId", call -> {
            JsonObject doctor = doctorBy(store, "userId", call.need("userId"));
            if (doctor == null || !doctor.has("accountId"))
                throw new Fault("1404");
            return Accounts.ok(Accounts.pick(doctor, "accountId", "defaultApptDuration"));
        });
        // The doctor's free time of the day period (MORN before noon, AFT to 4 PM, EVE after): the
        // working day less the appointments booked and not cancelled.
        server.on("Daily", "getAvailableTimeSlotForDoctor", call -> {
            JsonObject doctor = doctorBy(store, "userId", call.need("userId"));
            if (doctor == null || !doctor.has("accountId"))
                throw new Fault("1404");
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(Store.parse(call.need("dateTime")));
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            int[] hours = {0, 12, 16, 24};
            int period = java.util.Arrays.asList("MORN", "AFT", "EVE").indexOf(call.need("dayPeriod"));
            if (period < 0)
                throw new Fault("1418");
            long from = Math.max(day.getTimeInMillis() + hours[period] * 3600000L, at(day, doctor.get("fromTime").getAsString()));
            long to = Math.min(day.getTimeInMillis() + hours[period + 1] * 3600000L, at(day, doctor.get("toTime").getAsString()));
            JsonArray ranges = new JsonArray();
            long start = from, step = minutes(doctor) * 60000L;
            for (long t = from; t + step <= to; t += step) {
                boolean taken = !booked(store, doctor, t, t + step).isEmpty();
                if (taken && t > start)
                    ranges.add(range(start, t));
                if (taken)
                    start = t + step;
            }
            if (to > start)
                ranges.add(range(start, to));
            return Accounts.ok(ranges);
        });

        // ---- care team
        server.on("PatientApp", "getcareTeamWithTimeStamp", call ->
                Accounts.ok(store.since("CareTeam", "personId", person(store, call), call.opt("lastTimestamp", null))));
        server.on("PatientApp", "addToCareTeam", call -> {
            String personId = person(store, call);
            JsonObject doctor = doctor(store, call.json());
            if (doctor == null)
                throw new Fault("1404");
            for (JsonObject member : store.all("CareTeam", "personId", personId))
                if (!member.get("isDeleted").getAsBoolean() && member.get("doctorPersonId").getAsString().equals(doctor.get("personId").getAsString()))
                    throw new Fault("successwithduplicateentry");
            JsonObject member = Accounts.pick(doctor, "fname", "lname", "doctorId", "hasPhoto", "isFromSelsadex");
            member.add("doctorPersonId", doctor.get("personId"));
            member.add("doctor_user_id", doctor.get("userId"));
            member.add("doctorSpecializationId", doctor.get("specializationId"));
            member.add("doctorSpecialization", doctor.get("specialization"));
            member.addProperty("personId", personId);
            member.addProperty("userId", personId);
            JsonObject reply = new JsonObject();
            reply.add("personCareTeamId", store.put("CareTeam", "personCareTeamId", member).get("personCareTeamId"));
            return Accounts.ok(reply);
        });
        server.on("PatientApp", "deleteFromPersonCareTeam", call -> {
            JsonObject member = store.get("CareTeam", Long.parseLong(call.need("personCareTeamId")));
            if (member == null || !Accounts.inFamily(store, call, "personId", member.get("personId").getAsString()))
                throw new Fault("1404");
            store.delete("CareTeam", member.get("personCareTeamId").getAsLong());
            return Accounts.ok(null);
        });
        server.on("ClientAccess", "getUserPhoto", call -> {
            JsonObject doctor = doctorBy(store, "userId", call.need("userId"));
            if (doctor == null || !doctor.has("photo"))
                throw new Fault("1404");
            return Base64.getDecoder().decode(doctor.get("photo").getAsString());
        });
    }

    /** A doctor whom the stand-in knows, with a working day (e.g. "09:00 AM" to "06:00 PM") when accountId > 0. */
    public static JsonObject addDoctor(Store store, long doctorId, long userId, long personId, String fname, String lname,
                                       long specializationId, String specialization, long accountId, String fromTime, String toTime) {
        JsonObject doctor = new JsonObject();
        doctor.addProperty("doctorId", doctorId);
        doctor.addProperty("userId", userId);
        doctor.addProperty("personId", personId);
        doctor.addProperty("fname", fname);
        doctor.addProperty("lname", lname);
        doctor.addProperty("specializationId", specializationId);
        doctor.addProperty("specialization", specialization);
        doctor.addProperty("isFromSelsadex", accountId > 0);
        doctor.addProperty("hasPhoto", false);
        if (accountId > 0) {
            doctor.addProperty("accountId", accountId);
            doctor.addProperty("defaultApptDuration", 30);
            doctor.addProperty("fromTime", fromTime);
            doctor.addProperty("toTime", toTime);
        }
        return store.put("Doctor", "doctorId", doctor);
    }

    /** A file attached to a visit of a patient of the user's family; its bytes are read back by its filePath. */
    public static JsonObject addAttachment(Store store, Store.User user, String patientId, String encounterId, String fileName,
                                           String extension, byte[] data) {
        JsonObject attachment = new JsonObject();
        attachment.addProperty("encounterId", Long.parseLong(encounterId));
        attachment.addProperty("patientId", patientId);
        attachment.addProperty("fileName", fileName);
        attachment.addProperty("fileExtension", extension);
        long id = store.put("Attachment", "objectAttachmentId", attachment).get("objectAttachmentId").getAsLong();
        attachment.addProperty("filePath", "attachments/" + id + "." + extension);
        JsonObject file = new JsonObject();
        file.addProperty("path", attachment.get("filePath").getAsString());
        file.addProperty("data", Base64.getEncoder().encodeToString(data));
        file.addProperty("userId", user.userId);
        store.put("File", "id", file);
        return attachment;
    }

    /** The patientId of the request, which must be a person of the caller's family. */
    private static String patient(Store store, XtrServer.Call call) {
        String patientId = call.need("patientId");
        if (Accounts.inFamily(store, call, "patientId", patientId))
            return patientId;
        throw new Fault("1402");
    }

    private static String person(Store store, XtrServer.Call call) {
        String personId = call.need("personId");
        if (Accounts.inFamily(store, call, "personId", personId))
            return personId;
        throw new Fault("1402");
    }

    /** A row of a patient of the caller's family (a copy to change and put back). */
    private static JsonObject own(Store store, String kind, String id, XtrServer.Call call) {
        JsonObject row = store.get(kind, Long.parseLong(id));
        if (row == null || row.get("isDeleted").getAsBoolean())
            throw new Fault("1404");
        if (Accounts.inFamily(store, call, "patientId", row.get("patientId").getAsString()))
            return row.deepCopy();
        throw new Fault("1402");
    }

    /** The doctor of a request's doctorId, else of its doctorPersonId. */
    private static JsonObject doctor(Store store, JsonObject json) {
        if (json.has("doctorId") && json.get("doctorId").getAsLong() > 0)
            return doctorBy(store, "doctorId", json.get("doctorId").getAsString());
        return json.has("doctorPersonId") ? doctorBy(store, "personId", json.get("doctorPersonId").getAsString()) : null;
    }

    private static JsonObject doctorBy(Store store, String key, String value) {
        return store.all("Doctor", key, value).stream().findFirst().orElse(null);
    }

    private static int minutes(JsonObject doctor) {
        return doctor.get("defaultApptDuration").getAsInt();
    }

    /** The doctor's appointments, not cancelled, that overlap [from, to). */
    private static java.util.List<JsonObject> booked(Store store, JsonObject doctor, long from, long to) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonObject a : store.all("Appointment", "doctorId", doctor.get("doctorId").getAsString())) {
            long at = Store.parse(a.get("appointmentDate").getAsString());
            if (!a.get("isCancelled").getAsBoolean() && !a.get("isDeleted").getAsBoolean() && at < to && at + minutes(doctor) * 60000L > from)
                out.add(a);
        }
        return out;
    }

    private static long at(Calendar day, String time) throws java.text.ParseException {
        Calendar t = Calendar.getInstance();
        t.setTime(new SimpleDateFormat("hh:mm a", Locale.ENGLISH).parse(time));
        return day.getTimeInMillis() + (t.get(Calendar.HOUR_OF_DAY) * 60L + t.get(Calendar.MINUTE)) * 60000L;
    }

    private static JsonObject range(long from, long to) {
        JsonObject range = new JsonObject();
        range.addProperty("startTime", Store.format(new Date(from)));
        range.addProperty("endTime", Store.format(new Date(to)));
        range.add("isLeave", new JsonPrimitive(false));
        return range;
    }

    private static long startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
