/*
 * Part of the backend stand-in (see XtrServer): the news, feedback and push-device methods. News
 * items and their files are in data.json ("news", "newsFiles", the files in Base64); an item's
 * image and thumbnail are sent as URLs of getRecognitionFile.
 */
package xtrws;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;

import xtrws.XtrServer.Fault;

class Info {
    static void register(XtrServer server) {
        Store store = server.store;
        String files = System.getProperty("xtrws.public.url", "http://localhost:8080/") + "XtrWS/ClientAccess?&getRecognitionFile=";
        // The news items of the ids asked for (a JSON array of ids), in the order asked.
        server.on("ClientAccess", "getRecognitionById", call -> {
            if (call.data == null || !call.data.isJsonArray())
                throw new Fault("1418");
            JsonArray reply = new JsonArray();
            for (JsonElement id : call.data.getAsJsonArray())
                for (JsonElement item : store.data.getAsJsonArray("news"))
                    if (item.getAsJsonObject().get("recognitionId").getAsString().equals(id.getAsString())) {
                        JsonObject news = item.getAsJsonObject().deepCopy();
                        news.addProperty("image", files + news.get("image").getAsString());
                        news.addProperty("thumbnailImage", files + news.get("thumbnailImage").getAsString());
                        reply.add(news);
                    }
            return Accounts.ok(reply);
        });
        server.on("ClientAccess", "getRecognitionFile", call -> {
            JsonElement file = store.data.getAsJsonObject("newsFiles").get(call.params.get("getRecognitionFile"));
            if (file == null)
                throw new Fault("1404");
            return Base64.getDecoder().decode(file.getAsString());
        });
        // A feedback: the scores of the questions answered at a location, with a comment.
        server.on("PatientApp", "addOrUpdateFeedback", call -> {
            call.need("locationId");
            JsonElement scores = call.json().get("accountLocationFeedbackResponces");
            if (scores == null || !scores.isJsonArray() || scores.getAsJsonArray().size() == 0)
                throw new Fault("1418");
            JsonObject row = call.json().deepCopy();
            row.addProperty("userId", call.user().userId);
            store.put("Feedback", "feedbackId", row);
            return Accounts.ok(null);
        });
        // The push registration of a device, by its device id.
        server.on("ClientAccess", "addPushDeviceId", call -> {
            JsonObject row = new JsonObject();
            row.addProperty("pushDeviceId", call.need("pushDeviceId"));
            row.addProperty("deviceId", call.need("deviceId"));
            row.addProperty("accountId", call.opt("accountId", ""));
            for (JsonObject old : store.all("PushDevice", "deviceId", call.need("deviceId")))
                row.addProperty("pushDeviceRowId", old.get("pushDeviceRowId").getAsLong());
            store.put("PushDevice", "pushDeviceRowId", row);
            return Accounts.ok(null);
        });
    }
}
