/*
 * Stand-in for the app's own backend (the "XtrWS" web container), which can't be had: a small
 * program of its own, not part of the app's classes. It listens on this machine at the port that
 * the setting xtrws.port (system property) or XTRWS_PORT (environment) gives, 8080 by default, and
 * speaks the protocol of the app's code: ipaddress + "XtrWS/<servlet>?token=<token>&<method>=<json>"
 * (the JSON URL-encoded in the query, for POST too), the form POST of shareData, the multipart
 * uploads whose parameters travel in the "param" header, and the one-line reply envelope
 * {"msgToClient": ..., "reply": ...}. Sessions expire after xtrws.session.seconds (1800 by default).
 * The methods live in the area classes that register them (Accounts, ...); the data in Store.
 */
package xtrws;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public class XtrServer {
    static final Logger LOG = Logger.getLogger("xtrws");

    /** Servlets that take no session token. */
    private static final List<String> OPEN_SERVLETS = Arrays.asList("ClientAccess", "AccountSetup", "ClientAccessUpload");

    /** One method of a servlet: gets the call, returns a Reply or the bytes of a file. */
    public interface Method {
        Object handle(Call call) throws Exception;
    }

    /** The reply envelope. */
    public static class Reply {
        final String msgToClient;
        final JsonElement reply;

        public Reply(String msgToClient, JsonElement reply) {
            this.msgToClient = msgToClient;
            this.reply = reply;
        }
    }

    /** A failure that the app reads as a numeric code (XtrErrorHelper, ErrorHandler). */
    public static class Fault extends RuntimeException {
        public Fault(String code) {
            super(code);
        }
    }

    /** One request: its parameters, the session's user and the uploaded file, if any. */
    public static class Call {
        public final String servlet, method;
        public final Map<String, String> params;
        public final JsonElement data;
        public final Store.User user;
        public final byte[] file;

        Call(String servlet, String method, Map<String, String> params, JsonElement data, Store.User user, byte[] file) {
            this.servlet = servlet;
            this.method = method;
            this.params = params;
            this.data = data;
            this.user = user;
            this.file = file;
        }

        public JsonObject json() {
            return data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
        }

        /** A key that the method can't do without: its absence is code 1418 (insufficient data). */
        public String need(String key) {
            JsonObject json = json();
            if (!json.has(key) || json.get(key).isJsonNull() || json.get(key).getAsString().isEmpty())
                throw new Fault("1418");
            return json.get(key).getAsString();
        }

        public String opt(String key, String def) {
            JsonObject json = json();
            return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : def;
        }

        public Store.User user() {
            if (user == null)
                throw new Fault("1402");
            return user;
        }
    }

    public final Store store;
    private final Map<String, Method> methods = new HashMap<>();
    private final HttpServer http;

    public XtrServer(int port, long sessionSeconds) throws IOException {
        store = new Store(sessionSeconds);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/XtrWS/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(8));
        Accounts.register(this);
        Family.register(this);
        RecordsA.register(this);
        RecordsB.register(this);
        Visits.register(this);
        Vitals.register(this);
        Search.register(this);
        Info.register(this);
        Sharing.register(this);
    }

    /** Registers servlet.method. */
    public void on(String servlet, String method, Method handler) {
        methods.put(servlet + "." + method, handler);
    }

    /** Serves another path on the same port (e.g. an outside service that the stand-in answers too). */
    public void context(String path, com.sun.net.httpserver.HttpHandler handler) {
        http.createContext(path, handler);
    }

    public XtrServer start() {
        http.start();
        LOG.info("XtrWS stand-in listening on http://127.0.0.1:" + http.getAddress().getPort() + "/XtrWS/");
        return this;
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        String port = System.getProperty("xtrws.port", System.getenv().getOrDefault("XTRWS_PORT", "8080"));
        long session = Long.parseLong(System.getProperty("xtrws.session.seconds", "1800"));
        new XtrServer(Integer.parseInt(port), session).start();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String servlet = exchange.getRequestURI().getPath().substring("/XtrWS/".length());
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> params = new LinkedHashMap<>();
        parseQuery(exchange.getRequestURI().getRawQuery(), params);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        byte[] file = null;
        String method = null, token;
        if (type.startsWith("application/x-www-form-urlencoded"))
            parseQuery(new String(body, StandardCharsets.UTF_8), params);
        JsonElement data = null;
        if (type.startsWith("multipart/form-data")) {
            // Uploads: the parameters are JSON in the "param" header, the file is part "data".
            JsonObject param = JsonParser.parseString(exchange.getRequestHeaders().getFirst("param")).getAsJsonObject();
            method = param.has("methodName") ? param.get("methodName").getAsString() : "";
            token = param.has("sessionToken") ? param.get("sessionToken").getAsString() : null;
            file = multipartPart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0]);
            data = param;
        } else {
            token = params.get("token");
            for (Map.Entry<String, String> e : params.entrySet())
                if (!e.getKey().equals("token") && method == null) {
                    method = e.getKey();
                    data = parseJson(e.getValue());
                }
        }
        Object result;
        try {
            Method handler = methods.get(servlet + "." + method);
            Store.User user = token == null ? null : store.sessionUser(token);
            if (handler == null) {
                LOG.info("no method " + servlet + "." + method);
                result = new Reply("1404", null);
            } else if (!OPEN_SERVLETS.contains(servlet) && user == null) {
                result = new Reply("sessionTimedOut", null);
            } else {
                result = handler.handle(new Call(servlet, method, params, data, user, file));
            }
        } catch (Fault f) {
            result = new Reply(f.getMessage(), null);
        } catch (Exception e) {
            LOG.log(java.util.logging.Level.WARNING, servlet + "." + method, e);
            result = new Reply("1500", null);
        }
        byte[] out;
        if (result instanceof byte[]) {
            out = (byte[]) result;
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        } else {
            Reply reply = (Reply) result;
            JsonObject envelope = new JsonObject();
            envelope.addProperty("msgToClient", reply.msgToClient);
            if (reply.reply != null)
                envelope.add("reply", reply.reply);
            out = (envelope + "\n").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        }
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static JsonElement parseJson(String text) {
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** "a=1&b=2" (values URL-decoded); "?&login=..." gives the key "login". */
    static void parseQuery(String query, Map<String, String> into) {
        if (query == null)
            return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** The bytes of the multipart body's part named "data". */
    static byte[] multipartPart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String marker = "--" + boundary;
        for (String part : text.split(java.util.regex.Pattern.quote(marker))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0 || !part.substring(0, headersEnd).contains("name=\"data\""))
                continue;
            String content = part.substring(headersEnd + 4);
            if (content.endsWith("\r\n"))
                content = content.substring(0, content.length() - 2);
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
