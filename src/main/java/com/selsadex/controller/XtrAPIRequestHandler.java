/*
 * Builds Volley requests to a servlet on the configured server, sends them through the
 * application's request queue and turns each JSON reply into a listener callback. formUrl
 * assembles the URL, optionally with the stored TOKEN and the URL-encoded payload. createRequest
 * and createRequestWithBody then compare the reply's msgToClient field with string resources.
 * Success messages deliver the reply field to XtrAPIResponseListener and other messages become a
 * VolleyError. A session-timeout message triggers SessionManager revalidation, which stores the
 * new token and profile fields in SharedPreferenceManager and repeats the same call.
 * createSynchronousRequest blocks on a RequestFuture instead of using callbacks.
 */
package com.selsadex.controller;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.selsadex.CoreSystemContext;
import com.selsadex.R;
import com.selsadex.model.Constants;
import com.selsadex.model.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible to handle all API call.
 */

public class XtrAPIRequestHandler {
    /**
     * Sends the payload in the URL query string and reports the outcome asynchronously. context
     * must be the CoreSystemContext application object, because it is cast to that type to queue
     * the request; tag is handed to the queue with the request. responseListener may be null, in
     * which case replies and errors are dropped.
     */
    public static void createRequest(final Context context, final JSONObject data,
                                     int methodType, final String methodName, String servlet, String tag,
                                     boolean withToken, Request.Priority priority, final XtrAPIResponseListener responseListener) {
        String token = null;
        // With withToken false, token stays null and formUrl leaves out the token parameter;
        // otherwise whatever TOKEN holds is sent.
        SharedPreferenceManager preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);
        if (withToken) {
            token = preferenceManager.getStringValue("TOKEN");
        }

        String modifiedUrl = formUrl(context, servlet, methodName, data, token);
        XtrAPIRequest request = new XtrAPIRequest(methodType, modifiedUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseStr) {
                if (responseStr != "") {
                    Log.i("TAG", "LOGGER, reponse = " + responseStr);
                    Log.i("TAG", "LOGGER, method name = " + methodName);

                    try {
                        JSONObject response = new JSONObject(responseStr);
                        // getString throws when msgToClient is absent; that JSONException, like a
                        // body that is not JSON, is only printed below, so the listener gets no
                        // callback.
                        String msgToClient = response.getString("msgToClient");

                        Resources resources = context.getResources();
                        // Session expiry arrives in the body rather than as an HTTP error status,
                        // so it is detected by comparing msgToClient with the sessionTimedOut
                        // resource string.
                        if (msgToClient.equals(resources.getString(R.string.sessionTimedOut))) {
                            Log.i("TAG", "SESSION, timedOut");
                            // The revalidation call gets no error listener. If it fails, or its
                            // reply is not a success with a non-empty token, the original request
                            // is not repeated and responseListener receives nothing.
                            SessionManager sessionManager = SessionManager.getSessionManagerInstance(context);
                            // Revalidate the session, store the new token and repeat the request
                            sessionManager.validateSession(context, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        // The session reply field is itself a JSON string, so it
                                        // is parsed a second time to read token, userId, fname and
                                        // lname.
                                        JSONObject jsObj = new JSONObject(response);
                                        String reply = jsObj.getString("reply");
                                        JSONObject sessionObj = new JSONObject(reply);

                                        String msgToClient = jsObj.getString("msgToClient");
                                        String updatedToken = null;

                                        // Only the success message yields a token; in that case
                                        // the application's patient data maps are also cleared
                                        // before the request is repeated.
                                        if (msgToClient.equals(resources.getString(R.string.success))) {
                                            updatedToken = sessionObj.getString("token");
                                            Log.i("TOKEN", "token in if loop");

                                            ((CoreSystemContext) context.getApplicationContext()).clearPatientDataMaps();
                                        } else {
                                            Log.i("TOKEN", "token in else loop = " + updatedToken);
                                            updatedToken = null;
                                        }


                                        if ((updatedToken != null) && !updatedToken.equalsIgnoreCase("")) {
                                            preferenceManager.addStringValue("TOKEN", updatedToken.toString());
                                            // A missing profile field is printed and skipped, and
                                            // the token is already stored, so the request is still
                                            // repeated.
                                            try {
                                                preferenceManager.addStringValue("USERID", sessionObj.getString("userId").toString());
                                                preferenceManager.addStringValue("FIRSTNAME", sessionObj.getString("fname"));
                                                preferenceManager.addStringValue("LASTNAME", sessionObj.getString("lname"));
                                            } catch (Resources.NotFoundException e) {
                                                e.printStackTrace();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            // Changes are committed before the recursive call,
                                            // which rebuilds the URL from TOKEN and resends the
                                            // same payload with the same arguments and listener.
                                            preferenceManager.commitChanges();
                                            XtrAPIRequestHandler.createRequest(context,
                                                    data, methodType, methodName, servlet, tag, withToken, priority, responseListener);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, null);
                        } else if (msgToClient.equals(resources.getString(R.string.success))
                                || msgToClient.equals(resources
                                .getString(R.string.successwithresponse))
                                || msgToClient.equals(resources
                                .getString(R.string.added))) {
                            // Any of the three success messages delivers the reply field, or an
                            // empty string when the body has none. methodName is passed along so
                            // one listener can tell calls apart.
                            if (responseListener != null) {
                                String reply = "";
                                if (response.has("reply")) {
                                    reply = response.getString("reply");
                                }
                                responseListener.onResponse(reply, methodName);
                            }
                        } else {
                            // Any other msgToClient becomes the message of a plain VolleyError.
                            // That is none of the subclasses XtrErrorHelper.getMessage(Object)
                            // tests for, so it maps the message through its code table; for
                            // example "1401" gives the password prompt.
                            VolleyError error = new VolleyError(msgToClient);
                            if (responseListener != null)
                                responseListener.onError(error);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // Transport failures such as timeouts or HTTP error statuses reach the listener
                // unchanged, as Volley error subclasses that XtrErrorHelper sorts by type.
                if (responseListener != null) {
                    responseListener.onError(arg0);
                }
            }
        });

        request.setPriority(priority);
        // The first attempt waits 60 seconds and one retry is allowed. Volley's DefaultRetryPolicy
        // adds the current timeout times the 1.0 multiplier before retrying, so the retry waits
        // 120 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60), /* Max_Time_Out */
                1, /* Max_Retries */
                1.0f));
        ((CoreSystemContext) context).addToRequestQueue(request, tag);
    }

    /**
     * Builds the ipaddress string resource + WEB_CONTAINER + "/" + servlet + "?" and appends
     * parameters. With token abc, methodName getX and data {"a":1}, the URL ends in
     * ?token=abc&getX=%7B%22a%22%3A1%7D. With data null, only the token is appended, or nothing
     * when token is also null. An encoding failure is printed and the URL built so far is
     * returned.
     */
    private static String formUrl(Context context, String servlet,
                                  String methodName, JSONObject data, String token) {
        String modifiedUrl = context.getString(R.string.ipaddress) + Constants.WEB_CONTAINER
                + "/" + servlet + "?";

        try {
            if (token != null) {
                modifiedUrl = modifiedUrl + ("token=") + token;
                if (data != null) {
                    modifiedUrl = modifiedUrl + ("&") + methodName
                            + ("=")
                            + URLEncoder.encode(data.toString(), "UTF-8");
                }
            } else if (data != null) {
                // Without a token, data is encoded when there is any; createRequestWithBody sends
                // none here.
                if (methodName.length() > 0) {
                    modifiedUrl = modifiedUrl + ("&") + methodName
                            + ("=")
                            + URLEncoder.encode(data.toString(), "UTF-8");
                } else {
                    // With no token and an empty methodName, the encoded payload follows the
                    // question mark directly, as ?=%7B%22a%22%3A1%7D for {"a":1}.
                    modifiedUrl = modifiedUrl + ("=")
                            + URLEncoder.encode(data.toString(), "UTF-8");
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return modifiedUrl;
    }

    /**
     * Handles replies as createRequest does, except that the payload goes to XtrAPIRequest as a
     * parameter named methodName instead of in the URL, and a duplicate-entry message produces no
     * callback.
     */
    public static void createRequestWithBody(final Context context,
                                             final JSONObject data, int methodType, final String methodName,
                                             String servlet, String tag, boolean withToken, Request.Priority priority,
                                             final XtrAPIResponseListener responseListener) {
        String token = null;
        SharedPreferenceManager preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);
        if (withToken) {
            token = preferenceManager.getStringValue("TOKEN");
        }

        // Data is null here, so the URL carries only the token, if any.
        String modifiedUrl = formUrl(context, servlet, methodName, null, token);
        // data must not be null, since data.toString() is called unconditionally; params holds one
        // entry mapping methodName to the JSON text and is passed to XtrAPIRequest alongside the
        // URL.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(methodName, data.toString());

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(methodName, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XtrAPIRequest request = new XtrAPIRequest(methodType, modifiedUrl, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseStr) {
                // Only a null body is skipped here; an empty body fails JSON parsing and is
                // printed without a callback.
                if (responseStr != null) {
                    Log.i("TAG", "LOGGER, reponse = " + responseStr);
                    Log.i("TAG", "LOGGER, method name = " + methodName);

                    try {
                        JSONObject response = new JSONObject(responseStr);
                        String msgToClient = response.getString("msgToClient");

                        Resources resources = context.getResources();
                        // Session timeout is handled as in createRequest, but the repeat goes
                        // through createRequestWithBody so the payload is again sent as a
                        // parameter.
                        if (msgToClient.equals(resources.getString(R.string.sessionTimedOut))) {
                            Log.i("TAG", "SESSION, timedOut");
                            SessionManager sessionManager = SessionManager.getSessionManagerInstance(context);
                            // Revalidate the session, store the new token and repeat the request
                            sessionManager.validateSession(context, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject jsObj = new JSONObject(response);
                                        String reply = jsObj.getString("reply");
                                        JSONObject sessionObj = new JSONObject(reply);

                                        String msgToClient = jsObj.getString("msgToClient");
                                        String updatedToken = null;

                                        if (msgToClient.equals(resources.getString(R.string.success))) {
                                            updatedToken = sessionObj.getString("token");
                                            Log.i("TOKEN", "token in if loop");

                                            ((CoreSystemContext) context.getApplicationContext()).clearPatientDataMaps();
                                        } else {
                                            Log.i("TOKEN", "token in else loop = " + updatedToken);
                                            updatedToken = null;
                                        }


                                        if ((updatedToken != null) && !updatedToken.equalsIgnoreCase("")) {
                                            preferenceManager.addStringValue("TOKEN", updatedToken.toString());
                                            try {
                                                preferenceManager.addStringValue("USERID", sessionObj.getString("userId").toString());
                                                preferenceManager.addStringValue("FIRSTNAME", sessionObj.getString("fname"));
                                                preferenceManager.addStringValue("LASTNAME", sessionObj.getString("lname"));
                                            } catch (Resources.NotFoundException e) {
                                                e.printStackTrace();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            preferenceManager.commitChanges();
                                            XtrAPIRequestHandler.createRequestWithBody(context,
                                                    data, methodType, methodName, servlet, tag, withToken, priority, responseListener);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, null);
                        } else if (msgToClient.equals(resources.getString(R.string.success))
                                || msgToClient.equals(resources
                                .getString(R.string.successwithresponse))
                                || msgToClient.equals(resources
                                .getString(R.string.added))) {
                            if (responseListener != null) {
                                String reply = "";
                                if (response.has("reply")) {
                                    reply = response.getString("reply");
                                }
                                responseListener.onResponse(reply, methodName);
                            }
                        } else {
                            // A successwithduplicateentry message calls neither onResponse nor
                            // onError, so a caller waiting on the listener hears nothing for it.
                            if (msgToClient.equals(resources
                                    .getString(R.string.successwithduplicateentry))) {

                            } else {
                                VolleyError error = new VolleyError(msgToClient);
                                if (responseListener != null)
                                    responseListener.onError(error);
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                if (responseListener != null) {
                    responseListener.onError(arg0);
                }

            }
        });

        // No retry policy is set here, so this request keeps whatever XtrAPIRequest or Volley
        // gives it by default, not the 60-second policy of createRequest.
        request.setPriority(priority);
        ((CoreSystemContext) context).addToRequestQueue(request, tag);
    }

    /**
     * Queues the request and blocks until it finishes. It returns the reply field on one of the
     * three success messages and an empty string in every other case, including a session timeout,
     * which is not revalidated here.
     */
    public static String createSynchronousRequest(final Context context, final JSONObject data,
                int methodType, final String methodName, String servlet, String tag,
                boolean withToken, Request.Priority priority) {
        String token = null;
        String replyResponse = "";
        SharedPreferenceManager preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);
        if (withToken) {
            token = preferenceManager.getStringValue("TOKEN");
        }

        String modifiedUrl = formUrl(context, servlet, methodName, data, token);
        // The future serves as both success and error listener, so a Volley error surfaces as an
        // ExecutionException from get().
        RequestFuture<String> future = RequestFuture.newFuture();
        XtrAPIRequest request = new XtrAPIRequest(methodType, modifiedUrl, future, future);

        request.setPriority(priority);
        ((CoreSystemContext) context).addToRequestQueue(request, tag);

        try {
            // get() waits with no limit of its own beyond the request's retry policy. Volley
            // delivers responses on the main thread, so calling this method from the main thread
            // would block forever.
            String responseString = future.get();
            if (responseString != "") {
                Log.i("TAG", "LOGGER, reponse = " + responseString);
                Log.i("TAG", "LOGGER, method name = " + methodName);

                try {
                    JSONObject response = new JSONObject(responseString);
                    String msgToClient = response.getString("msgToClient");

                    Resources resources = context.getResources();

                    if (msgToClient.equals(resources.getString(R.string.success))
                            || msgToClient.equals(resources.getString(R.string.successwithresponse))
                            || msgToClient.equals(resources.getString(R.string.added))) {
                        // Unlike the callback paths, reply is required here; if it is absent, the
                        // JSONException is printed and the empty default is returned.
                        replyResponse = response.getString("reply");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        }

        return replyResponse;
    }

    /**
     * Callback contract for the asynchronous methods. onResponse receives the reply string, which
     * may be empty, and the methodName it was requested under. onError receives either Volley's
     * transport error or a VolleyError wrapping an unrecognised msgToClient.
     */
    public interface XtrAPIResponseListener {
        void onResponse(String reply, String methodName);
        void onError(VolleyError err);
    }
}
