// Stand-in for Helpshift's upload of a screenshot: the screenshot message is stored on the device with the
// picked file as its attachment.
package com.helpshift;

import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class AttachmentSender {

    private final HelpshiftManager manager;

    AttachmentSender(HelpshiftManager manager) {
        this.manager = manager;
    }

    public void uploadScreenshot(Handler success, Handler error, String profileId, String issueId, String body, String type,
            String refersMsgId, String path) {
        try {
            JSONObject message = manager.newMessage(issueId, body, type, refersMsgId);
            JSONObject attachment = new JSONObject().put("url", new File(path).toURI().toString());
            message.put("meta", new JSONObject().put("refers", refersMsgId).put("attachments", new JSONArray().put(attachment)));
            manager.dataStore.addMessages(issueId, new JSONArray().put(message));
            manager.reply(success, error, message);
        } catch (JSONException e) {
            manager.reply(success, error, null);
        }
    }
}
