/*
 * Part of the backend stand-in (see XtrServer): the family methods. A person's photo is
 * the row of kind "UserPhoto" that addOrUpdateUserPhoto (Accounts) stores; a contact number waiting
 * for its OTP is a row of kind "ContactChange" (userId, personId, contact), which verifyOtp
 * (Accounts) applies to the person through contactVerified.
 */
package xtrws;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;

import xtrws.XtrServer.Fault;

class Family {
    static final String VERIFY_CONTACT = "VERIFY_CONTACT";
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(XtrServer server) {
        Store store = server.store;
        // The photo of a person of the session's family, by patientId; no bytes when it has none.
        server.on("RegistrationInfoRead", "getPatientPhoto", call -> {
            List<JsonObject> persons = store.all("Person", "patientId", call.need("patientId"));
            if (persons.isEmpty() || persons.get(0).get("userId").getAsLong() != call.user().userId)
                throw new Fault("1402");
            JsonObject photo = store.get("UserPhoto", persons.get(0).get("personId").getAsLong());
            return photo == null ? new byte[0] : Base64.getDecoder().decode(photo.get("photo").getAsString());
        });
        // A new contact number for a person of the family: an OTP is sent to it, verifyOtp applies it.
        server.on("PatientApp", "generateOtpWithAuthentication", call -> {
            Store.User user = call.user();
            JsonObject person = store.get("Person", Long.parseLong(call.need("personId")));
            if (person == null || person.get("userId").getAsLong() != user.userId)
                throw new Fault("1402");
            String contact = call.need("contact");
            Store.User other = store.user(contact);
            if (other != null && other != user)
                throw new Fault("1718");
            JsonObject change = new JsonObject();
            change.addProperty("userId", user.userId);
            change.add("personId", person.get("personId"));
            change.addProperty("contact", contact);
            store.put("ContactChange", "userId", change);
            sendOtp(store, user);
            return Accounts.ok(null);
        });
    }

    /** Sends a new OTP of the app's five boxes to the contact waiting for verification. */
    static void sendOtp(Store store, Store.User user) {
        JsonObject change = store.get("ContactChange", user.userId);
        if (change == null || change.get("isDeleted").getAsBoolean())
            throw new Fault("1418");
        String otp = String.format("%05d", RANDOM.nextInt(100000));
        synchronized (store) {
            user.otps.put(VERIFY_CONTACT, otp);
        }
        store.send(change.get("contact").getAsString(), "Your verification code is " + otp);
    }

    /** The OTP of a contact change was right: the person gets the new number. */
    static void contactVerified(Store store, Store.User user) {
        JsonObject change = store.get("ContactChange", user.userId);
        long personId = change.get("personId").getAsLong();
        JsonObject person = store.get("Person", personId).deepCopy();
        person.add("cellPhoneNo", change.get("contact"));
        store.put("Person", "personId", person);
        store.delete("ContactChange", user.userId);
        synchronized (store) {
            if (personId == user.personId)
                user.phone = change.get("contact").getAsString();
        }
    }
}
