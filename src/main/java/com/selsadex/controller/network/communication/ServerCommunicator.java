/*
 * executeRunner starts a new thread for each call, runs execute there and posts the resulting
 * HttpReturn to the main looper for the callback. execute checks connectivity before anything
 * else, then picks a GET or a token POST from requestType. All fields are final and set in the
 * constructor, so calling executeRunner again repeats the same request.
 */
package com.selsadex.controller.network.communication;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.CallServer;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.xtremum.R;

import org.json.JSONObject;

/**
 * Sends one request to the app server off the UI thread and hands the result to the callback on
 * the UI thread. The URL is the server address + path and method + (token) + method suffix + the
 * URL-encoded JSON, as CallServer builds it; a timed-out session is renewed once by CallServer.
 */
public class ServerCommunicator {

	public enum HTTP_REQUEST_TYPE {
		HTTP_GET, HTTP_POST_WITH_TOKEN
	}

	public interface CompletionCallback {
		void onComplete(HttpReturn httpReturn);
	}

	private final Context context;
	private final String pathAndMethod;
	private final String methodSuffix;
	private final HTTP_REQUEST_TYPE requestType;
	private final JSONObject body;
	private final CompletionCallback callback;

	public ServerCommunicator(Context ctx, String pathAndMethod, String methodSuffix,
			HTTP_REQUEST_TYPE type, JSONObject body, CompletionCallback cb) {
		// The application context, so the worker thread does not hold on to an activity.
		this.context = ctx.getApplicationContext();
		this.pathAndMethod = pathAndMethod;
		this.methodSuffix = methodSuffix;
		this.requestType = type;
		this.body = body;
		this.callback = cb;
	}

	public void executeRunner() {
		// The Handler is bound to the main looper explicitly, so executeRunner can be called from
		// any thread.
		final Handler uiHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final HttpReturn httpReturn = execute();
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						// With a null callback the request still runs and its result is dropped.
						if (callback != null) {
							callback.onComplete(httpReturn);
						}
					}
				});
			}
		}).start();
	}

	private HttpReturn execute() {
		HttpReturn httpReturn = new HttpReturn();
		// Without a network no request is sent, and mResponse stays null.
		if (!DeviceUtilities.isNetworkAvailable(context)) {
			httpReturn.mNetState = DeviceUtilities.NETWORK_STATE.NO_NETWORK;
			return httpReturn;
		}
		httpReturn.mNetState = DeviceUtilities.NETWORK_STATE.NETWORK_AVAILABLE;
		// pathAndMethod is appended directly after R.string.ipaddress, with no separator added.
		String url = context.getString(R.string.ipaddress) + pathAndMethod;
		CallServer callServer = CallServer.getCallServerInstance(context);
		String response;
		if (requestType == HTTP_REQUEST_TYPE.HTTP_POST_WITH_TOKEN) {
			// The token is read when the request runs, so a newly stored TOKEN takes effect at
			// once. If none is stored, null is passed on.
			String token = SharedPreferenceManager.getPreferenceManagerInstance(context).getStringValue("TOKEN");
			response = callServer.makeHttpPostRequestWithToken(body, url, methodSuffix, token, context);
		} else {
			// For a GET the suffix is joined to the URL here; the POST branch passes it to
			// CallServer separately.
			response = callServer.makeHttpGetRequest(body, url + methodSuffix);
		}
		// An empty reply is treated the same as no reply: mResponse stays null, so callers only
		// need a null check.
		if (response != null && response.length() > 0) {
			httpReturn.mResponse = response;
		}
		return httpReturn;
	}
}
