/*
 * Part of the backend stand-in (see XtrServer): accounts, sessions, OTPs, the user's profile and
 * family. A person is kept flat (kind "Person": personId, patientId, userId of the family's user,
 * names, dateOfBirth, genderId, bloodGroupId, maritalStatusId, relationshipId, contacts, address)
 * and sent in the nested shape of getFamilyListWithDetails.
 */
package xtrws;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import xtrws.XtrServer.Call;
import xtrws.XtrServer.Fault;
import xtrws.XtrServer.Reply;

/**
 * Registers the account handlers on the server, each under a service and a method name. A handler
 * reads its Call, works on the shared Store, and either returns ok(...) as a success Reply or
 * throws a Fault that carries a code. The handlers change a User's flags inside synchronized
 * (store). Person records go through store.get, put and all. Whenever savePerson saves a person
 * with the Self relation, it sets the user's personId, and session and getFamilyListWithDetails
 * later read that personId.
 */
public class Accounts {
    static final String SELF_RELATION = "131";

    static void register(XtrServer server) {
        Store store = server.store;
        server.on("ClientAccess", "login", call -> {
            Store.User user = findUser(store, call.need("userName"));
            if (user == null)
                throw new Fault("1402");
            if (!user.password.equals(call.opt("password", "")))
                throw new Fault("1401");
            return ok(session(store, user));
        });
        server.on("ClientAccess", "logout", call -> {
            store.endSession(call.opt("sessionToken", ""));
            return ok(null);
        });
        server.on("AccountSetup", "forgotPassword", call -> {
            Store.User user = findUser(store, call.need("email"));
            if (user == null)
                throw new Fault("1402");
            store.send(user.userName, "Reset your password: " + System.getProperty("xtrws.public.url", "http://localhost:8080/")
                    + "XtrWS/AccountSetup?resetPassword=" + store.openSession(user));
            return ok(null);
        });
        server.on("ClientAccess", "registerPatient", call -> {
            String userName = call.need("userName"), phone = contact(call.json(), "CP");
            if (findUser(store, userName) != null || (phone != null && findUser(store, phone) != null))
                throw new Fault("1718");
            if (call.opt("password", "").length() < 6)
                throw new Fault("1418");
            Store.User user = store.addUser(userName, call.opt("password", ""), phone);
            JsonObject self = call.json().deepCopy();
            self.remove("password");
            self.addProperty("relationshipId", SELF_RELATION);
            savePerson(store, user, self);
            if (phone != null)
                store.newOtp(user, "ACT_MOB", phone);
            JsonObject reply = session(store, user);
            reply.addProperty("personalEmail", userName);
            return ok(reply);
        });
        // ACT_MOB: a code by SMS to the phone; ACT_EMAIL: the verification mail to the user name.
        server.on("PatientApp", "regenerateOtp", call -> {
            Store.User user = call.user();
            String stagingType = call.need("stagingType");
            if (stagingType.equals(Family.VERIFY_CONTACT))
                Family.sendOtp(store, user);
            else
                store.newOtp(user, stagingType, stagingType.equals("ACT_EMAIL") ? user.userName : user.phone);
            return ok(null);
        });
        // Whether a contact of the user (the e-mail or the phone) is verified; "isVarified" as the app reads it.
        server.on("PatientApp", "getContactVerifiedStatus", call -> {
            Store.User user = call.user();
            String contact = call.need("contact");
            JsonObject reply = new JsonObject();
            synchronized (store) {
                reply.addProperty("isVarified", contact.equalsIgnoreCase(user.userName) ? user.emailVerified
                        : contact.equals(user.phone) && user.phoneVerified);
            }
            return ok(reply);
        });
        // The profile photo of a person of the user's family (multipart: param header, file part "data").
        server.on("ClientAccessUpload", "addOrUpdateUserPhoto", call -> {
            JsonObject person = store.get("Person", Long.parseLong(call.need("personId")));
            if (person == null || call.file == null)
                throw new Fault("1418");
            JsonObject photo = new JsonObject();
            photo.add("personId", person.get("personId"));
            photo.addProperty("photo", java.util.Base64.getEncoder().encodeToString(call.file));
            store.put("UserPhoto", "personId", photo);
            return ok(null);
        });
        server.on("PatientApp", "verifyOtp", call -> {
            Store.User user = call.user();
            String stagingType = call.need("stagingType");
            String sent;
            synchronized (store) {
                sent = user.otps.get(stagingType);
            }
            if (sent == null || !sent.equals(call.need("otp")))
                throw new Fault("1756");
            synchronized (store) {
                user.otps.remove(stagingType);
                if (stagingType.equals("ACT_MOB"))
                    user.phoneVerified = true;
            }
            if (stagingType.equals(Family.VERIFY_CONTACT))
                Family.contactVerified(store, user);
            return ok(stagingType.equals(Sharing.IMPORT_STAGING) ? Sharing.importHealthRecord(store, call) : new JsonObject());
        });
        // The profile of the user (and, with a relation other than Self, a new member of the family).
        server.on("ClientAccess", "addOrUpdatePatientAsUser", call -> {
            JsonObject json = call.json();
            Store.User user = null;
            for (JsonObject person : store.all("Person", "personId", call.opt("personId", "")))
                user = ownerOf(store, person);
            if (user == null)
                throw new Fault("1402");
            if (!json.has("relationshipId") || json.get("relationshipId").getAsString().equals(SELF_RELATION)) {
                json.addProperty("personId", user.personId);
                json.addProperty("relationshipId", SELF_RELATION);
                synchronized (store) {
                    user.registrationPartial = false;
                }
            } else {
                json.remove("personId");
            }
            return ok(ids(savePerson(store, user, json)));
        });
        server.on("PatientApp", "addOrUpdatePatientAsUserWithLogin", call -> {
            JsonObject json = call.json();
            JsonObject old = json.has("personId") ? store.get("Person", json.get("personId").getAsLong()) : null;
            if (old == null || !old.get("userId").getAsString().equals(String.valueOf(call.user().userId)))
                json.remove("personId");
            if (!json.has("fname") || json.get("fname").getAsString().trim().isEmpty())
                throw new Fault("1418");
            return ok(ids(savePerson(store, call.user(), json)));
        });
        server.on("PatientApp", "getFamilyListWithDetails", call -> {
            JsonArray family = new JsonArray();
            for (JsonObject person : store.all("Person", "userId", String.valueOf(call.user().userId))) {
                boolean self = person.get("personId").getAsLong() == call.user().personId;
                if (!person.get("isDeleted").getAsBoolean() && !(self && call.user().registrationPartial))
                    family.add(familyEntry(store, person));
            }
            return ok(family);
        });
    }

    /** A user who signed up, verified the phone and created the profile (a start for tests and tries). */
    public static Store.User addUserWithProfile(Store store, String email, String password, String phone,
                                                String fname, String lname, String dateOfBirth, long genderId) {
        Store.User user = store.addUser(email, password, phone);
        user.phoneVerified = true;
        user.registrationPartial = false;
        JsonObject self = addMember(store, user, fname, lname, dateOfBirth, genderId, Long.parseLong(SELF_RELATION)).deepCopy();
        self.addProperty("cellPhoneNo", phone);
        self.addProperty("email", email);
        store.put("Person", "personId", self);
        return user;
    }

    /** A member of the user's family with a relation (Mlov id), as adding a member stores it. */
    public static JsonObject addMember(Store store, Store.User user, String fname, String lname, String dateOfBirth,
                                       long genderId, long relationshipId) {
        JsonObject member = new JsonObject();
        member.addProperty("fname", fname);
        member.addProperty("mname", "");
        member.addProperty("lname", lname);
        member.addProperty("dateOfBirth", dateOfBirth);
        member.addProperty("genderId", genderId);
        member.addProperty("relationshipId", relationshipId);
        return savePerson(store, user, member);
    }

    /** Whether a person of the caller's family has this value of the key (a patientId or personId). */
    static boolean inFamily(Store store, Call call, String key, String value) {
        for (JsonObject person : store.all("Person", key, value))
            if (!person.get("isDeleted").getAsBoolean() && person.get("userId").getAsLong() == call.user().userId)
                return true;
        return false;
    }

    static Reply ok(JsonElement reply) {
        return new Reply("success", reply);
    }

    /** A user by user name or by phone. */
    static Store.User findUser(Store store, String name) {
        return store.user(name);
    }

    static Store.User ownerOf(Store store, JsonObject person) {
        return store.userById(person.get("userId").getAsLong());
    }

    /** The reply of a login: the session and what the app stores of the user. */
    static JsonObject session(Store store, Store.User user) {
        JsonObject reply = new JsonObject();
        reply.addProperty("token", store.openSession(user));
        reply.addProperty("userId", user.userId);
        reply.addProperty("personId", user.personId);
        synchronized (store) {
            reply.addProperty("isCellPhoneVerified", user.phoneVerified);
            reply.addProperty("isEmailVerified", user.emailVerified);
            reply.addProperty("isRegistrationPartial", user.registrationPartial);
        }
        JsonObject self = store.get("Person", user.personId);
        if (self != null && !user.registrationPartial) {
            reply.addProperty("fname", self.get("fname").getAsString());
            reply.addProperty("lname", self.get("lname").getAsString());
        }
        if (user.phone != null)
            reply.addProperty("personalCellPhone", user.phone);
        return reply;
    }

    /** The contact of an equipment type (CP, PH, X_400) in a request's contacts. */
    static String contact(JsonObject json, String equipmentType) {
        if (json.has("contacts"))
            for (JsonElement e : json.getAsJsonArray("contacts")) {
                JsonObject c = e.getAsJsonObject();
                if (c.has("telecomEquipmentTypeMlovCode") && c.get("telecomEquipmentTypeMlovCode").getAsString().equals(equipmentType))
                    return c.get("contact").getAsString();
            }
        return null;
    }

    /** Adds or updates a person of the user's family from a request; a new one gets its ids. */
    static JsonObject savePerson(Store store, Store.User user, JsonObject json) {
        JsonObject person = json.has("personId") && store.get("Person", json.get("personId").getAsLong()) != null
                ? store.get("Person", json.get("personId").getAsLong()).deepCopy() : new JsonObject();
        for (String key : json.keySet())
            if (!key.equals("client") && !key.equals("version"))
                person.add(key, json.get(key));
        if (json.has("bloodGroup"))
            person.add("bloodGroupId", json.get("bloodGroup"));
        if (!person.has("patientId") || person.get("patientId").getAsLong() <= 0)
            person.addProperty("patientId", store.nextId());
        person.addProperty("userId", user.userId);
        for (String[] c : new String[][] {{"CP", "cellPhoneNo"}, {"PH", "homePhoneNo"}, {"X_400", "email"}})
            if (contact(json, c[0]) != null)
                person.addProperty(c[1], contact(json, c[0]));
        JsonObject saved = store.put("Person", "personId", person);
        if (json.has("relationshipId") && json.get("relationshipId").getAsString().equals(SELF_RELATION)) {
            synchronized (store) {
                user.personId = saved.get("personId").getAsLong();
            }
        }
        return saved;
    }

    static JsonObject ids(JsonObject person) {
        JsonObject reply = new JsonObject();
        reply.add("personId", person.get("personId"));
        reply.add("patientId", person.get("patientId"));
        return reply;
    }

    /** A person in the shape of getFamilyListWithDetails. */
    static JsonObject familyEntry(Store store, JsonObject p) {
        JsonObject basic = pick(p, "personId", "fname", "mname", "lname", "dateOfBirth", "genderId");
        JsonObject genders = store.data.has("genders") ? store.data.getAsJsonObject("genders") : new JsonObject();
        if (p.has("genderId") && genders.has(p.get("genderId").getAsString()))
            basic.add("genderName", genders.get(p.get("genderId").getAsString()));
        JsonObject entry = new JsonObject();
        entry.add("patientBasicDetails", basic);
        entry.add("patientContactDetails", pick(p, "homePhoneNo", "cellPhoneNo", "email", "street", "cityName", "stateName", "zipcodeName"));
        entry.add("patientOtherDetails", pick(p, "bloodGroupId", "maritalStatusId", "patientId"));
        if (p.has("relationshipId"))
            entry.add("relationshipId", p.get("relationshipId"));
        return entry;
    }

    static JsonObject pick(JsonObject from, String... keys) {
        JsonObject out = new JsonObject();
        for (String key : keys)
            if (from.has(key))
                out.add(key, from.get(key));
        return out;
    }
}
