/*
 * Shows one support conversation as a list and drives the actions taken on its messages. Messages
 * come from the manager as a JSON array, and loadMessages turns them into MessageItem entries in
 * the list the adapter shares. Screenshot messages start thumbnail downloads, which are cached as
 * files in the app's files directory. Rating, confirming and screenshot sending each mark the item
 * disabled and in progress, store that flag, refresh the list, then hand position-bound listeners
 * to the manager or attachment sender. onResume registers two receivers, starts polling and marks
 * the issue active and read; onPause undoes each of these.
 */
package com.helpshift;

import android.content.Context;
import android.view.WindowManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.AppConstants;
import unnamed.DrawableLoader;
import unnamed.DrawableUtils;
import unnamed.MessageAdapter;
import unnamed.MessageItem;
import unnamed.ResourceUtils;

public class HSMessages extends HSActivity {

    private final int retryLimit = 3;
    /**
     * Set while the image picker is in front, so onStart and onStop skip lifecycle tracking and
     * the conversation-open event for that round trip; onStart clears it again.
     */
    private boolean isPickingImage = false;

    private void openUrl(String url) {
        Intent i = new Intent("android.intent.action.VIEW");
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Expects msg.obj to be a map holding the server reply under "response". The single reply is
     * wrapped in a one-element array so the store's batch add can take it, then the whole list is
     * rebuilt from the manager. A JSONException is only logged, and the reload still runs.
     */
    void onMessageResponse(Message msg) {
        HashMap map = (HashMap)msg.obj;
        JSONObject response = (JSONObject)map.get("response");
        JSONArray messages = new JSONArray();
        messages.put(response);
        try {
            dataStore.addMessages(issueId, messages);
        } catch (JSONException e) {

            Log.d("HelpShiftDebug", "JSONException", e);
        }
        reloadMessages();
    }

    /**
     * Rebuilds the visible list from the manager's current messages for this issue, so issueId
     * must already be set.
     */
    final void reloadMessages() {
        loadMessages(helpshiftManager.getMessages(issueId));
    }

    /**
     * Clears and refills the shared list in input order, skipping any id already seen in this
     * pass, so a duplicate keeps its first copy. An item is built hidden when its "invisible" flag
     * is true or meta.response.state is true. The screenshot path is read only for type "rsc". A
     * JSONException, such as a missing id, type, origin, body or created_at, stops the loop and
     * leaves only the entries before it.
     */
    private void loadMessages(JSONArray messages) {
        try {
            this.messages.clear();
            seenMessageIds.clear();
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                String messageId = message.getString("id");
                String messageType = message.getString("type");
                String messageOrigin = message.getString("origin");
                String messageText = message.getString("body");
                String messageDateString = message.getString("created_at");
                int messageState = message.optInt("state", 0);
                Boolean inProgress = Boolean.valueOf(message.optBoolean("inProgress", false));
                String screenshotPath = "";
                if (messageType.equals("rsc"))
                    screenshotPath = message.optString("screenshot", "");
                Boolean actionState = Boolean.valueOf(false);
                JSONObject meta = message.optJSONObject("meta");
                if (meta != null) {
                    JSONObject responseMeta = meta.optJSONObject("response");
                    if (responseMeta != null)
                        actionState = responseMeta.optBoolean("state");
                }
                Boolean invisiblePref = Boolean.valueOf(message.optBoolean("invisible"));
                Boolean invisible = Boolean.valueOf(invisiblePref.booleanValue() || actionState.booleanValue());
                if (!seenMessageIds.contains(messageId)) {
                    seenMessageIds.add(messageId);
                    MessageItem item = new MessageItem(messageId, messageType, messageOrigin, messageText, messageDateString, invisible, screenshotPath, messageState, inProgress);
                    this.messages.add(item);
                    // For type "sc", the first attachment's url is fetched as a thumbnail. It is
                    // keyed by the id in meta.refers with attachment index 0 and tagged with the
                    // list position of the item just added. Nothing starts unless refers and a
                    // non-empty attachments array are both present.
                    if (messageType.equals("sc")) {
                        JSONObject metaLarge = message.optJSONObject("meta");
                        if (metaLarge != null) {
                            JSONArray attachments = metaLarge.optJSONArray("attachments");
                            String messageId2 = metaLarge.optString("refers", null);
                            if (attachments != null && attachments.length() > 0 && messageId2 != null) {
                                JSONObject attachment = attachments.optJSONObject(0);
                                if (attachment != null) {
                                    String urlComplete = attachment.optString("url", "");
                                    HashMap thumbnailMapComplete = new HashMap();
                                    thumbnailMapComplete.put("url", urlComplete);
                                    thumbnailMapComplete.put("messageId", messageId2);
                                    thumbnailMapComplete.put("attachId", Integer.valueOf(0));
                                    thumbnailMapComplete.put("position", Integer.valueOf(this.messages.size() - 1));
                                    ThumbnailTask downloadTaskComplete = new ThumbnailTask(this);
                                    downloadTaskComplete.execute(new HashMap[] { thumbnailMapComplete });
                                }
                            }
                        }
                    }
                }
            }

        } catch (JSONException e) {

            Log.d("HelpShiftDebug", "Slug in get(\"slug\") no found", e);
        }
        // Here messages is the input array, so an empty array clears the list without telling the
        // adapter.
        if (messages.length() > 0)
            messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // Quits the polling looper, marks the issue read, clears the visible and active-issue
        // flags and leaves the conversation. It then unregisters both receivers that onResume
        // registered; Android throws when unregistering a receiver that is not registered, so the
        // two methods must stay paired.
        super.onPause();
        if (loopHandler != null)
            loopHandler.getLooper().quit();
        try {
            dataStore.markIssueRead(issueId);
        } catch (JSONException e) {
            Log.d("HelpShiftDebug", e.getMessage(), e);
        }
        dataStore.setConversationVisible(Boolean.valueOf(false));
        dataStore.setActiveIssue("");
        helpshiftManager.leaveConversation();
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(failedMessageReceiver);
    }

    /**
     * Any looper behind loopHandler is quit before a fresh worker thread running PollRunnable
     * starts; the old thread reference is dropped, not joined.
     */
    public void startPolling() {
        if (loopHandler != null) {
            loopHandler.getLooper().quit();
            workerThread = null;
        }
        workerThread = new Thread(new PollRunnable(this));
        workerThread.start();
    }

    @Override
    public void onResume() {
        // Registers for connectivity changes and for the failed-message broadcast, starts polling,
        // marks the issue read and records it as the visible, active conversation; each step has a
        // matching undo in onPause.
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectivityReceiver, filter);
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("com.helpshift.failedMessageRequest");
        registerReceiver(failedMessageReceiver, filter1);
        startPolling();
        try {
            dataStore.markIssueRead(issueId);
        } catch (JSONException e) {
            Log.d("HelpShiftDebug", e.toString(), e);
        }
        dataStore.setConversationVisible(Boolean.valueOf(true));
        dataStore.setActiveIssue(issueId);
        helpshiftManager.enterConversation(issueId, launchSource);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helpshiftManager = new HelpshiftManager(this);
        dataStore = helpshiftManager.dataStore;
        attachmentSender = helpshiftManager.attachmentSender;
        // The launch intent must carry extras, because every flag and the issue id are read from
        // them.
        Bundle extras = getIntent().getExtras();
        isNewIssue = Boolean.valueOf(extras.getBoolean("newIssue", false));
        isDecomp = Boolean.valueOf(extras.getBoolean("decomp", false));
        launchSource = extras.getString("chatLaunchSource");
        showConversation = Boolean.valueOf(extras.getBoolean("showConvOnReportIssue"));
        Boolean showInFullScreen = Boolean.valueOf(extras.getBoolean("showInFullScreen"));
        if (showInFullScreen.booleanValue())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceUtils.getIdentifier(this, "layout", "hs__messages"));
        // The footer logo is added only when the config value "hl" is the string "true".
        if (((String) AppConfig.config.get("hl")).equals("true")) {
            LinearLayout footer = (LinearLayout)findViewById(ResourceUtils.getIdentifier(this, "id", "hs__messagesFooter"));
            ImageView footerLogo = new ImageView(this);
            Drawable logoDrawable = DrawableLoader.loadDrawable(this, (String) AppConstants.values.get("newHSLogo"));
            footerLogo.setImageDrawable(logoDrawable);
            footerLogo.setBackgroundResource(android.R.color.black);
            footer.addView(footerLogo);
        }
        messageList = (ListView)findViewById(ResourceUtils.getIdentifier(this, "id", "hs__messagesList"));
        messageList.setDivider(null);
        messageAdapter = new MessageAdapter(this, android.R.layout.simple_list_item_1, messages);
        messageList.setAdapter(messageAdapter);
        try {
            // issueId is set here, before the first reload, and the list then scrolls to its last
            // entry. A missing issue title jumps to the catch and leaves the action bar title
            // unset.
            issueId = extras.getString("issueId");
            reloadMessages();
            messageList.setSelection(messageAdapter.getCount() - 1);
            JSONObject issue = dataStore.getIssue(issueId);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(issue.getString("title"));
        } catch (JSONException e) {
            Log.d("HelpShiftDebug", e.toString(), e);
        }
        ImageButton sendMessageBtn = (ImageButton)findViewById(ResourceUtils.getIdentifier(this, "id", "hs__sendMessageBtn"));
        // The send button starts disabled and faded to alpha 64 of 255; both editor listeners
        // receive the button.
        sendMessageBtn.setEnabled(false);
        sendMessageBtn.setAlpha(64);
        DrawableUtils.tintDrawable(this, sendMessageBtn.getDrawable());
        sendMessageBtn.setOnClickListener(new SendClickListener(this));
        EditText messageText = (EditText)findViewById(ResourceUtils.getIdentifier(this, "id", "hs__messageText"));
        messageText.setOnEditorActionListener(new EditorActionListener(this, sendMessageBtn));
        messageText.addTextChangedListener(new TextChangedWatcher(this, sendMessageBtn));
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean value;
        // The action bar up button takes the same path as the back key.
        if (menuItem.getItemId() == android.R.id.home) {
            finishWithResult();
            value = true;
        } else
        {
            value = super.onOptionsItemSelected(menuItem);
        }
        return value;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Counts the activity as started and logs event "c" with the issue id, except on return
        // from the image picker; the flag is cleared on every start.
        if (!isPickingImage) {
            LifecycleTracker.activityStarted(this);
            try {
                JSONObject extra = new JSONObject();
                extra.put("id", issueId);
                Analytics.logEvent("c", extra);
            } catch (JSONException e) {
                Log.d("HelpShiftDebug", "JSONException", e);
            }
        }
        isPickingImage = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!isPickingImage)
            LifecycleTracker.activityStopped(this);
    }

    /**
     * Disables the item at messagePosition and marks it in progress, both in memory and in the
     * store, then redraws. It sends an empty-bodied message of type "ca" when yesbtn is true and
     * "cr" otherwise, carrying optionIndex. Both listeners get the position, which must index the
     * current list.
     */
    public void rateMessage(String optionIndex, Boolean yesbtn, int messagePosition) {
        MessageItem item = (MessageItem)messages.get(messagePosition);
        item.enabled = Boolean.valueOf(false);
        item.inProgress = Boolean.valueOf(true);
        try {
            helpshiftManager.setMessageInProgress(item.id, issueId, Boolean.valueOf(true));
        } catch (JSONException e) {
            Log.d("HelpShiftDebug", e.getMessage(), e);
        }
        messageAdapter.notifyDataSetChanged();
        RateSuccessListener successListener = new RateSuccessListener(this, messagePosition);
        RateErrorListener errorListener = new RateErrorListener(this, messagePosition);
        if (yesbtn.booleanValue())
            helpshiftManager.sendMessage(successListener, errorListener, issueId, "", "ca", optionIndex);
        else
            helpshiftManager.sendMessage(successListener, errorListener, issueId, "", "cr", optionIndex);
    }

    /**
     * Takes the same locking steps as rateMessage, then sends an empty-bodied message of type "ar"
     * carrying optionIndex.
     */
    public void confirmAction(String optionIndex, int messagePosition) {
        MessageItem item = (MessageItem)messages.get(messagePosition);
        item.enabled = Boolean.valueOf(false);
        item.inProgress = Boolean.valueOf(true);
        try {
            helpshiftManager.setMessageInProgress(item.id, issueId, Boolean.valueOf(true));
        } catch (JSONException e) {
            Log.d("HelpShiftDebug", e.getMessage(), e);
        }
        messageAdapter.notifyDataSetChanged();
        ActionSuccessListener successListener = new ActionSuccessListener(this, messagePosition);
        ActionErrorListener errorListener = new ActionErrorListener(this, messagePosition);
        helpshiftManager.sendMessage(successListener, errorListener, issueId, "", "ar", optionIndex);
    }

    // The request code carries the position of the message the picked screenshot belongs to.
    protected void onActivityResult(int messagePosition, int resultCode, Intent data) {
        // A picked file is kept only when smaller than 0x140000 bytes, which is 1310720; the toast
        // shows that limit in megabytes, 1310720 / 1048576 = 1.25. A kept path is stored on the
        // item and in the store. A Uri with no resolvable path ends the method without any
        // message.
        super.onActivityResult(messagePosition, resultCode, data);
        // A cancelled pick leaves the item unchanged.
        if (resultCode == RESULT_OK) {
            MessageItem item = (MessageItem)messages.get(messagePosition);
            Uri targetUri = data.getData();
            String selectedPath = getRealPath(targetUri);
            if (selectedPath == null)
                return;
            File selectedFile = new File(selectedPath);
            Long selectedFileSize = new Long(0x140000L);
            if (selectedFile.length() < selectedFileSize.longValue()) {
                try {
                    item.screenshot = selectedPath;
                    helpshiftManager.setMessageScreenshot(item.id, issueId, selectedPath);
                } catch (JSONException e) {
                    Log.d("HelpShiftDebug", e.getMessage(), e);
                }
                messageAdapter.notifyDataSetChanged();
            } else
            {
                String limitErrorMessage = String.format(ResourceUtils.getString(this, "hs__screenshot_limit_error"), new Object[] { Float.valueOf(selectedFileSize.longValue() / 1048576F) });
                Toast.makeText(getApplicationContext(), limitErrorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Looks up the media store "_data" column for the Uri; it returns null when the query yields
     * no cursor or no rows.
     */
    private String getRealPath(Uri uriPath) {
        String value = null;
        String filePathColumn[] = {
            "_data"
        };
        Cursor cursor = managedQuery(uriPath, filePathColumn, null, null, null);
        if (cursor == null)
            return null;
        int columnIndex = cursor.getColumnIndexOrThrow("_data");
        if (!cursor.moveToFirst())
            return null;
        value = cursor.getString(columnIndex);
        return value;
    }

    /**
     * The list position becomes the request code, which onActivityResult reads back to find the
     * item.
     */
    public void pickImage(int selectedPosition) {
        isPickingImage = true;
        Intent imageIntent = new Intent("android.intent.action.PICK", android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(imageIntent, selectedPosition);
    }

    /**
     * Locks the item as the rating path does, then uploads the item's stored screenshot path as
     * type "sc" with the item id, under the profile id from the store.
     */
    public void sendScreenshot(int messagePosition) {
        String uID = dataStore.getProfileId();
        MessageItem item = (MessageItem)messages.get(messagePosition);
        item.enabled = Boolean.valueOf(false);
        item.inProgress = Boolean.valueOf(true);
        try {
            helpshiftManager.setMessageInProgress(item.id, issueId, Boolean.valueOf(true));
        } catch (JSONException e) {
            Log.d("HelpShiftDebug", e.getMessage(), e);
        }
        messageAdapter.notifyDataSetChanged();
        ScreenshotSuccessListener successListener = new ScreenshotSuccessListener(this, messagePosition);
        ScreenshotErrorListener errorListener = new ScreenshotErrorListener(this, messagePosition);
        attachmentSender.uploadScreenshot(successListener, errorListener, uID, issueId, "", "sc", item.id, item.screenshot);
    }

    public void onBackPressed() {
        finishWithResult();
        super.onBackPressed();
    }

    /**
     * For a new issue, it returns RESULT_OK with callFinish set to true, which the
     * onActivityResult of HelpshiftActivity checks before closing itself; otherwise it only
     * finishes.
     */
    private void finishWithResult() {
        if (isNewIssue.booleanValue()) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("callFinish", true);
            setResult(RESULT_OK, resultIntent);
        }
        finish();
    }

    /**
     * Copies the url's content into the files directory under messageId + attachId + "-thumbnail"
     * and returns that path; for example, "m7" and 0 give "m70-thumbnail". An existing file is
     * reused without a download. partialFile is cleared only after the last byte is written, so a
     * failed read or write deletes the half-written file.
     */
    public String cacheThumbnailFromUrl(String url, String messageId, int attachId)
            throws IOException {
        InputStream is = null;
        FileOutputStream os = null;
        URL u = new URL(url);
        String localPath = null;
        File partialFile = null;
        try {
            String thumbnailName = (new StringBuilder(String.valueOf(messageId))).append(attachId).append("-thumbnail").toString();
            File file = thumbnailFile(thumbnailName);
            localPath = file.getAbsolutePath();
            if (!file.exists()) {
                helpshiftManager.registerThumbnail(thumbnailName);
                partialFile = file;
                is = u.openConnection().getInputStream();
                os = openFileOutput(thumbnailName, Context.MODE_PRIVATE);
                byte b[] = new byte[1024];
                do {
                    int r = is.read(b);
                    if (r == -1)
                        break;
                    os.write(b, 0, r);
                } while (true);
                partialFile = null;
            }
        } finally {
            if (partialFile != null)
                partialFile.delete();
            if (os != null)
                os.close();
            if (is != null)
                is.close();
        }
        return localPath;
    }

    /**
     * Uses the same naming and reuse rule as cacheThumbnailFromUrl, but here url is a local file
     * path, copied in 1024-byte chunks.
     */
    public String cacheThumbnailFromFile(String url, String messageId, int attachId)
            throws IOException {
        InputStream is = null;
        FileOutputStream os = null;
        String localPath = null;
        try {
            String thumbnailName = (new StringBuilder(String.valueOf(messageId))).append(attachId).append("-thumbnail").toString();
            File file = thumbnailFile(thumbnailName);
            localPath = file.getAbsolutePath();
            if (!file.exists()) {
                helpshiftManager.registerThumbnail(thumbnailName);
                is = new FileInputStream(new File(url));
                os = openFileOutput(thumbnailName, Context.MODE_PRIVATE);
                Log.d("HelpShiftDebug", localPath);
                byte b[] = new byte[1024];
                do {
                    int r = is.read(b);
                    if (r == -1)
                        break;
                    os.write(b, 0, r);
                } while (true);
            }
        } finally {
            if (os != null)
                os.close();
            if (is != null)
                is.close();
        }
        return localPath;
    }

    /**
     * Throws IOException for any name whose canonical file would not sit directly in the files
     * directory, such as one containing "../" or a sub-folder. Both cache methods call this before
     * writing.
     */
    private File thumbnailFile(String thumbnailName) throws IOException {
        File dir = getFilesDir();
        File file = new File(dir, thumbnailName);
        if (!dir.getCanonicalFile().equals(file.getCanonicalFile().getParentFile()))
            throw new IOException("Invalid thumbnail name: " + thumbnailName);
        return file;
    }

    /**
     * Adds a single Copy item and copies the text at once, while the menu is built, so the view
     * must be a TextView. API 13 and later use the content ClipboardManager; older versions use
     * the text one.
     */
    public void onCreateContextMenu(ContextMenu menu, View view, android.view.ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, view.getId(), 0, "Copy");
        TextView messageBodyTV = (TextView)view;
        String messageBody = messageBodyTV.getText().toString();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            ClipboardManager clipboard = (ClipboardManager)getSystemService("clipboard");
            android.content.ClipData clip = android.content.ClipData.newPlainText("Copy Text", messageBody);
            clipboard.setPrimaryClip(clip);
        } else
        {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager)getSystemService("clipboard");
            clipboard.setText(messageBody);
        }
    }

    /**
     * Works on a copy of the stored failed message with state set to 1. The copy is appended to
     * the manager's messages, drawn, and saved back as the failed entry, then resent with the
     * stored message's fields. The last argument is the stored state minus one, so state 3 passes
     * 2 and a missing state passes -1. An unknown id does nothing.
     */
    public void retryMessage(String messageId) {
        try {
            JSONObject failedMessage = helpshiftManager.dataStore.getFailedMessage(messageId);
            if (failedMessage != null) {
                JSONObject message = new JSONObject(failedMessage.toString());
                message.put("state", 1);
                JSONArray messages = helpshiftManager.getMessages(issueId);
                messages.put(message);
                loadMessages(messages);
                helpshiftManager.dataStore.updateFailedMessage(message);
                RetryCallback retryCallback = new RetryCallback(this, messageId);
                helpshiftManager.resendMessage(retryCallback, retryCallback, failedMessage.getString("issue_id"), failedMessage.getString("body"), failedMessage.getString("type"), failedMessage.getString("refers"), failedMessage.optInt("state", 0) - 1);
            }
        } catch (JSONException e) {
            Log.d("HelpShiftDebug", "retryMessage", e);
        }
    }

    Handler messageHandler = new MessageHandler(this);
    Handler responseHandler = new ResponseHandler(this);
    Handler errorHandler = new ErrorHandler(this);
    Handler resendHandler = new ResendHandler(this);
    Handler loopHandler;
    private Thread workerThread;
    /**
     * Backs the adapter and is refilled in place by loadMessages; its indexes are the positions
     * the rating, confirm, screenshot and picker paths receive.
     */
    ArrayList messages = new ArrayList();
    private final BroadcastReceiver failedMessageReceiver = new FailedMessageReceiver(this);
    private final BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
    ListView messageList;
    /**
     * Holds the ids added during the current loadMessages pass and is cleared at its start.
     */
    private HashSet seenMessageIds = new HashSet();
    MessageAdapter messageAdapter;
    DataStore dataStore;
    HelpshiftManager helpshiftManager;
    String issueId;
    String launchSource;
    private Boolean isNewIssue;
    private Boolean isDecomp;
    private Boolean showConversation;
    private AttachmentSender attachmentSender;
}
