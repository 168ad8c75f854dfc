/*
 * Part of the backend stand-in (see XtrServer): what it keeps, in memory. Users with their
 * passwords, sessions whose tokens expire, and rows of every kind (persons, records, ...) with an id
 * and a lastTimestamp, so that a "...WithTimestamp" fetch returns what changed after the time it
 * is given. The reference data that searches read is data.json beside this file. What it would
 * send by SMS or mail is written to its log (and kept in outbox).
 */
package xtrws;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Store {
    /** The date text of the protocol, e.g. "05 Mar, 2024 02:30:00 PM". */
    public static final String DATE_FORMAT = "dd MMM, yyyy hh:mm:ss a";

    public static class User {
        public long userId, personId;
        public String userName, password, phone;
        public boolean phoneVerified, emailVerified, registrationPartial = true;
        /** The OTP last sent, per staging type. */
        public final Map<String, String> otps = new LinkedHashMap<>();
    }

    private static class Session {
        final User user;
        final long expires;

        Session(User user, long expires) {
            this.user = user;
            this.expires = expires;
        }
    }

    private final long sessionMillis;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, Map<Long, JsonObject>> rows = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long lastId = 1000, lastSecond;
    public final List<String> outbox = new CopyOnWriteArrayList<>();
    public final JsonObject data;

    Store(long sessionSeconds) {
        sessionMillis = sessionSeconds * 1000;
        JsonObject loaded;
        try {
            loaded = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(
                    System.getProperty("xtrws.data", "stubs/server/data.json"))), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            XtrServer.LOG.warning("no reference data: " + e);
            loaded = new JsonObject();
        }
        data = loaded;
    }

    // ---- users and sessions

    /** A user by user name (the e-mail) or by phone. */
    public synchronized User user(String name) {
        if (name == null)
            return null;
        for (User user : users.values())
            if (name.equals(user.phone))
                return user;
        return users.get(name.toLowerCase(Locale.ROOT));
    }

    public synchronized User userById(long userId) {
        for (User user : users.values())
            if (user.userId == userId)
                return user;
        return null;
    }

    public synchronized User addUser(String userName, String password, String phone) {
        User user = new User();
        user.userId = nextId();
        user.userName = userName;
        user.password = password;
        user.phone = phone;
        users.put(userName.toLowerCase(Locale.ROOT), user);
        return user;
    }

    public synchronized String openSession(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(user, System.currentTimeMillis() + sessionMillis));
        return token;
    }

    /** The user of a live session; null for an unknown, ended or expired token. */
    public synchronized User sessionUser(String token) {
        Session session = sessions.get(token);
        if (session == null || session.expires < System.currentTimeMillis()) {
            sessions.remove(token);
            return null;
        }
        return session.user;
    }

    public synchronized void endSession(String token) {
        sessions.remove(token);
    }

    /** Writes a message that a real server would send by SMS or mail. */
    public void send(String to, String text) {
        outbox.add(to + ": " + text);
        XtrServer.LOG.info("message to " + to + ": " + text);
    }

    public String newOtp(User user, String stagingType, String contact) {
        String otp = String.format("%06d", random.nextInt(1000000));
        synchronized (this) {
            user.otps.put(stagingType, otp);
        }
        send(contact, "Your verification code is " + otp);
        return otp;
    }

    // ---- rows

    public synchronized long nextId() {
        return ++lastId;
    }

    /** A new lastTimestamp, a second after the one before at least, so that no change is missed. */
    public synchronized String stamp() {
        lastSecond = Math.max(System.currentTimeMillis() / 1000, lastSecond + 1);
        return format(new Date(lastSecond * 1000));
    }

    public static String format(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).format(date);
    }

    public static long parse(String text) {
        if (text == null || text.trim().isEmpty())
            return 0;
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).parse(text.trim()).getTime();
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(text.trim()).getTime();
            } catch (ParseException e2) {
                return 0;
            }
        }
    }

    /** Stores a row of a kind under its id key (a new id when it has none) with a new lastTimestamp. */
    public synchronized JsonObject put(String kind, String idKey, JsonObject row) {
        if (!row.has(idKey) || row.get(idKey).isJsonNull() || row.get(idKey).getAsLong() <= 0)
            row.addProperty(idKey, nextId());
        row.addProperty("lastTimestamp", stamp());
        if (!row.has("isDeleted"))
            row.addProperty("isDeleted", false);
        rows.computeIfAbsent(kind, k -> new LinkedHashMap<>()).put(row.get(idKey).getAsLong(), row);
        return row;
    }

    public synchronized JsonObject get(String kind, long id) {
        return rows.getOrDefault(kind, new LinkedHashMap<>()).get(id);
    }

    /** Marks a row deleted (a later fetch brings the deletion); false when there is none. */
    public synchronized boolean delete(String kind, long id) {
        JsonObject row = get(kind, id);
        if (row == null)
            return false;
        row.addProperty("isDeleted", true);
        row.addProperty("lastTimestamp", stamp());
        return true;
    }

    /** The rows of a kind whose key equals the value (all rows with a null key). */
    public synchronized List<JsonObject> all(String kind, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows.getOrDefault(kind, new LinkedHashMap<>()).values())
            if (key == null || (row.has(key) && row.get(key).getAsString().equals(value)))
                out.add(row);
        return out;
    }

    /** The rows of an owner that changed after lastTimestamp (all live ones without it). */
    public synchronized JsonArray since(String kind, String ownerKey, String owner, String lastTimestamp) {
        long after = parse(lastTimestamp);
        JsonArray out = new JsonArray();
        for (JsonObject row : all(kind, ownerKey, owner)) {
            boolean deleted = row.get("isDeleted").getAsBoolean();
            if (after == 0 ? !deleted : parse(row.get("lastTimestamp").getAsString()) > after)
                out.add(row.deepCopy());
        }
        return out;
    }

    /** Reference rows of data.json whose text keys contain the query, one page of them. */
    public JsonArray search(String list, String query, int pageNo, int pageSize, String... keys) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<JsonElement> hits = new ArrayList<>();
        if (data.has(list))
            for (JsonElement e : data.getAsJsonArray(list)) {
                JsonObject row = e.getAsJsonObject();
                for (String key : keys)
                    if (row.has(key) && row.get(key).getAsString().toLowerCase(Locale.ROOT).contains(q)) {
                        hits.add(row.deepCopy());
                        break;
                    }
            }
        JsonArray page = new JsonArray();
        int from = Math.max(0, (Math.max(pageNo, 1) - 1) * pageSize);
        for (int i = from; i < hits.size() && i < from + pageSize; i++)
            page.add(hits.get(i));
        return page;
    }
}
