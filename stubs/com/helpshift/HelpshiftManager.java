// Stand-in for Helpshift's manager: there is no support service, so a message sent is stored in the
// on-device conversation (DataStore) and handed back as the service's reply.
package com.helpshift;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class HelpshiftManager {

    public final DataStore dataStore;
    public final AttachmentSender attachmentSender;
    private String activeIssue;

    public HelpshiftManager(Context context) {
        dataStore = new DataStore(context);
        attachmentSender = new AttachmentSender(this);
    }

    public void pauseUpdates() {
    }

    public void resumeUpdates() {
    }

    public JSONArray getMessages(String issueId) {
        try {
            return dataStore.getMessages(issueId);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public void enterConversation(String issueId, String launchSource) {
        activeIssue = issueId;
    }

    public void leaveConversation() {
        activeIssue = null;
    }

    private JSONObject findMessage(String messageId, String issueId) throws JSONException {
        JSONArray messages = dataStore.getMessages(issueId);
        for (int i = 0; i < messages.length(); i++)
            if (messages.getJSONObject(i).getString("id").equals(messageId))
                return messages.getJSONObject(i);
        throw new JSONException("No message " + messageId);
    }

    private void update(String issueId, JSONObject message) throws JSONException {
        dataStore.addMessages(issueId, new JSONArray().put(message));
    }

    public void setMessageInProgress(String messageId, String issueId, Boolean inProgress) throws JSONException {
        update(issueId, findMessage(messageId, issueId).put("inProgress", inProgress.booleanValue()));
    }

    public void setMessageScreenshot(String messageId, String issueId, String path) throws JSONException {
        update(issueId, findMessage(messageId, issueId).put("screenshot", path));
    }

    public void registerThumbnail(String name) {
        android.util.Log.d("HelpShiftDebug", "thumbnail " + name);
    }

    JSONObject newMessage(String issueId, String body, String type, String refers) throws JSONException {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        return new JSONObject().put("id", UUID.randomUUID().toString()).put("issue_id", issueId).put("type", type)
                .put("origin", "mobile").put("body", body).put("created_at", now).put("refers", refers);
    }

    /** Hands the reply to the success handler as the screens expect: msg.obj is a map holding "response". */
    void reply(Handler success, Handler error, JSONObject response) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("response", response);
        Handler target = response != null ? success : error;
        target.sendMessage(Message.obtain(target, 0, map));
    }

    public void sendMessage(Handler success, Handler error, String issueId, String body, String type, String refers) {
        try {
            JSONObject message = newMessage(issueId, body, type, refers);
            update(issueId, message);
            reply(success, error, message);
        } catch (JSONException e) {
            reply(success, error, null);
        }
    }

    public void resendMessage(Handler success, Handler error, String issueId, String body, String type, String refers, int state) {
        sendMessage(success, error, issueId, body, type, refers);
    }
}
