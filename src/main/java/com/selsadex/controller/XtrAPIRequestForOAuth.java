/*
 * Defines a Volley request that returns the raw response body as a string. For each request it
 * sets a form content type and an Authorization header, using the stored refresh token for refresh
 * requests that have one and Basic client credentials otherwise. Form fields come from the map
 * passed to the second constructor, while the first constructor starts with an empty map. Priority
 * is NORMAL unless it is set before the request is queued.
 */
package com.selsadex.controller;

import android.content.Context;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class XtrAPIRequestForOAuth extends Request<String> {
  private Listener<String> listener;
  private HashMap<String, String> params;
  private Priority mPriority;
  /**
   * Only the first constructor sets this; requests built with the second always send Basic
   * credentials.
   */
  private boolean isRefresh = false;
  private SharedPreferenceManager preferenceManager;
  
  public XtrAPIRequestForOAuth(int method, String url, Listener<String> listener,
      ErrorListener errorListener, Context appContext, boolean isRefresh) {
    super(method, url, errorListener);
    this.listener = listener;
    params = new HashMap<String, String>();
    this.isRefresh = isRefresh;
    preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(appContext);
  }
  
  public XtrAPIRequestForOAuth(int method, String url, HashMap<String, String> params,
      Listener<String> listener, ErrorListener errorListener, Context appContext) {
    super(method, url, errorListener);
    this.listener = listener;
    this.params = params;
    preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(appContext);
  }

  @Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {	
  	  
		String parsed;
		Response<String> result;
		
	  try {
	    // Decodes with the charset named in the Content-Type header, or Volley's default when none
	    // is named; cache metadata comes from the same headers.
	    parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
	    result = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	  } catch (UnsupportedEncodingException e) {
	    // An unknown charset name becomes a ParseError, which Volley passes to the errorListener
	    // instead of the listener.
	    result = Response.error(new ParseError(e));
	  }
	  
		return result;
	}
  
  @Override
	protected void deliverResponse(String response) {
    listener.onResponse(response);
	}
  
  @Override
  public Priority getPriority() {
  	
        // Defaults lazily, so setPriority must be called before the queue reads it.
        if (mPriority == null)
            mPriority = Priority.NORMAL;

       
        return mPriority;
  }
  
  public void setPriority(Priority priority) {
        mPriority = priority;
  }
  
  /**
   * Volley form-encodes this map as the body for POST and PUT requests; the first constructor's
   * empty map sends no fields.
   */
  protected Map<String, String> getParams() throws AuthFailureError {
    params.size();
    return params;
  }

  public Map<String, String> getHeaders() throws AuthFailureError {
    Map<String, String> params = new HashMap<String, String>();
    String creds = String.format("%s:%s", "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
    
    
    // Read on every call, so a token saved after the request was built is still picked up.
    String refreshToken = preferenceManager.getStringValue("refresh_token", null);
    params.put("Content-Type","application/x-www-form-urlencoded");
    
    // A refresh request sends the stored refresh token; otherwise the client credentials are used
    if(isRefresh && refreshToken!=null){
      // The stored value is sent verbatim, with no scheme prefix added.
      params.put("Authorization", refreshToken);
    } else {
      // NO_WRAP keeps the header on one line; credentials "a:b" would encode to "Basic YTpi".
      String auth = "Basic "+ Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
      params.put("Authorization", auth);
    }
    
    return params;
  }
}
