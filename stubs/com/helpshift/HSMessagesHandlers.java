// Stand-ins for the Helpshift conversation screen's handlers, receivers and listeners (the library can't be
// had). Each reloads the conversation from the on-device store or updates the message it is for.
package com.helpshift;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;

import unnamed.MessageItem;
import unnamed.ResourceUtils;

/** Reloads the conversation on the screen's thread. */
class MessageHandler extends Handler {
    final HSMessages screen;

    MessageHandler(HSMessages screen) {
        super(Looper.getMainLooper());
        this.screen = screen;
    }

    @Override
    public void handleMessage(Message msg) {
        screen.reloadMessages();
    }
}

class ResponseHandler extends MessageHandler {
    ResponseHandler(HSMessages screen) {
        super(screen);
    }

    @Override
    public void handleMessage(Message msg) {
        screen.onMessageResponse(msg);
    }
}

class ErrorHandler extends MessageHandler {
    ErrorHandler(HSMessages screen) {
        super(screen);
    }
}

class ResendHandler extends MessageHandler {
    ResendHandler(HSMessages screen) {
        super(screen);
    }
}

class RetryCallback extends MessageHandler {
    RetryCallback(HSMessages screen, String messageId) {
        super(screen);
    }
}

/** The reply for the message at a position: on success the reply is stored and shown, on error the message is enabled again. */
class ItemHandler extends MessageHandler {
    private final int position;
    private final boolean success;

    ItemHandler(HSMessages screen, int position, boolean success) {
        super(screen);
        this.position = position;
        this.success = success;
    }

    @Override
    public void handleMessage(Message msg) {
        if (success) {
            screen.onMessageResponse(msg);
            return;
        }
        MessageItem item = (MessageItem) screen.messages.get(position);
        item.enabled = Boolean.TRUE;
        item.inProgress = Boolean.FALSE;
        screen.messageAdapter.notifyDataSetChanged();
    }
}

class RateSuccessListener extends ItemHandler {
    RateSuccessListener(HSMessages screen, int position) {
        super(screen, position, true);
    }
}

class RateErrorListener extends ItemHandler {
    RateErrorListener(HSMessages screen, int position) {
        super(screen, position, false);
    }
}

class ActionSuccessListener extends ItemHandler {
    ActionSuccessListener(HSMessages screen, int position) {
        super(screen, position, true);
    }
}

class ActionErrorListener extends ItemHandler {
    ActionErrorListener(HSMessages screen, int position) {
        super(screen, position, false);
    }
}

class ScreenshotSuccessListener extends ItemHandler {
    ScreenshotSuccessListener(HSMessages screen, int position) {
        super(screen, position, true);
    }
}

class ScreenshotErrorListener extends ItemHandler {
    ScreenshotErrorListener(HSMessages screen, int position) {
        super(screen, position, false);
    }
}

/** Polls the store on its own looper, every few seconds, until the screen quits that looper. */
class PollRunnable implements Runnable {
    private static final long INTERVAL_MS = 5000;
    private final HSMessages screen;

    PollRunnable(HSMessages screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        Looper.prepare();
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                screen.messageHandler.sendEmptyMessage(0);
                handler.postDelayed(this, INTERVAL_MS);
            }
        });
        screen.loopHandler = handler;
        Looper.loop();
    }
}

class ConnectivityReceiver extends BroadcastReceiver {
    private final HSMessages screen;

    ConnectivityReceiver(HSMessages screen) {
        this.screen = screen;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        screen.reloadMessages();
    }
}

class FailedMessageReceiver extends BroadcastReceiver {
    private final HSMessages screen;

    FailedMessageReceiver(HSMessages screen) {
        this.screen = screen;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        screen.reloadMessages();
    }
}

/** Caches the attachment of a screenshot message and shows it with its message. */
class ThumbnailTask extends AsyncTask<HashMap, Void, String> {
    private final HSMessages screen;
    private int position;

    ThumbnailTask(HSMessages screen) {
        this.screen = screen;
    }

    @Override
    protected String doInBackground(HashMap... maps) {
        HashMap map = maps[0];
        position = ((Integer) map.get("position")).intValue();
        try {
            return screen.cacheThumbnailFromUrl((String) map.get("url"), (String) map.get("messageId"), ((Integer) map.get("attachId")).intValue());
        } catch (java.io.IOException e) {
            android.util.Log.d("HelpShiftDebug", "thumbnail", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        if (path != null && position < screen.messages.size()) {
            ((MessageItem) screen.messages.get(position)).screenshot = path;
            screen.messageAdapter.notifyDataSetChanged();
        }
    }
}

/** Sends the typed text; nothing is sent while the text is blank. */
class SendClickListener implements View.OnClickListener {
    private final HSMessages screen;

    SendClickListener(HSMessages screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        EditText text = (EditText) screen.findViewById(ResourceUtils.getIdentifier(screen, "id", "hs__messageText"));
        String body = text.getText().toString().trim();
        if (body.length() == 0)
            return;
        text.setText("");
        screen.helpshiftManager.sendMessage(screen.responseHandler, screen.errorHandler, screen.issueId, body, "txt", "");
    }
}

/** The send button is enabled, and full opacity, only while the text is not blank. */
class TextChangedWatcher implements TextWatcher {
    private final ImageButton sendButton;

    TextChangedWatcher(HSMessages screen, ImageButton sendButton) {
        this.sendButton = sendButton;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        boolean hasText = s.toString().trim().length() > 0;
        sendButton.setEnabled(hasText);
        sendButton.setAlpha(hasText ? 255 : 64);
    }
}

/** The keyboard's send action sends as the button does, when the button is enabled. */
class EditorActionListener implements TextView.OnEditorActionListener {
    private final ImageButton sendButton;

    EditorActionListener(HSMessages screen, ImageButton sendButton) {
        this.sendButton = sendButton;
    }

    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_SEND || !sendButton.isEnabled())
            return false;
        sendButton.performClick();
        return true;
    }
}
