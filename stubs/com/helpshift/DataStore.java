// Stand-in for Helpshift's store: the conversation (one issue and its messages), the failed messages and
// the config live on the device, in a SharedPreferences file, as JSON.
package com.helpshift;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataStore {

    private final SharedPreferences prefs;

    public DataStore(Context context) {
        prefs = context.getSharedPreferences("hs__data", Context.MODE_PRIVATE);
    }

    private JSONObject read(String key) throws JSONException {
        return new JSONObject(prefs.getString(key, "{}"));
    }

    private void write(String key, JSONObject value) {
        prefs.edit().putString(key, value.toString()).apply();
    }

    public JSONObject getConfig() throws JSONException {
        return read("config");
    }

    public JSONObject getIssue(String issueId) throws JSONException {
        return read("issues").getJSONObject(issueId);
    }

    /** The issue, created with this title when it is not there yet. */
    JSONObject getOrCreateIssue(String issueId, String title) throws JSONException {
        JSONObject issues = read("issues");
        if (!issues.has(issueId)) {
            issues.put(issueId, new JSONObject().put("id", issueId).put("title", title).put("messages", new JSONArray()));
            write("issues", issues);
        }
        return issues.getJSONObject(issueId);
    }

    JSONArray getMessages(String issueId) throws JSONException {
        return getIssue(issueId).getJSONArray("messages");
    }

    /** Adds the messages to the issue; a message whose id is there already replaces it. */
    public void addMessages(String issueId, JSONArray messages) throws JSONException {
        JSONObject issues = read("issues");
        JSONArray stored = issues.getJSONObject(issueId).getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            int at = stored.length();
            for (int j = 0; j < stored.length(); j++)
                if (stored.getJSONObject(j).getString("id").equals(message.getString("id")))
                    at = j;
            stored.put(at, message);
        }
        write("issues", issues);
    }

    public void markIssueRead(String issueId) throws JSONException {
        JSONObject issues = read("issues");
        if (issues.has(issueId)) {
            issues.getJSONObject(issueId).put("read", true);
            write("issues", issues);
        }
    }

    public void setConversationVisible(Boolean visible) {
        prefs.edit().putBoolean("conversationVisible", visible.booleanValue()).apply();
    }

    public void setActiveIssue(String issueId) {
        prefs.edit().putString("activeIssue", issueId).apply();
    }

    public String getProfileId() {
        String id = prefs.getString("profileId", null);
        if (id == null) {
            id = java.util.UUID.randomUUID().toString();
            prefs.edit().putString("profileId", id).apply();
        }
        return id;
    }

    public JSONObject getFailedMessage(String messageId) throws JSONException {
        return read("failed").optJSONObject(messageId);
    }

    public void updateFailedMessage(JSONObject message) throws JSONException {
        JSONObject failed = read("failed");
        failed.put(message.getString("id"), message);
        write("failed", failed);
    }
}
