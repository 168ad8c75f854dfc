/*
 * Volley calls parseNetworkResponse on its network thread to turn the raw bytes into text, then
 * deliverResponse on the main thread to pass that text to the listener. When it builds the
 * request, it asks getHeaders for the headers and getParams for the form body.
 */
package com.selsadex.controller;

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

/**
 * Volley request to the app server that returns the raw body as a String. The optional params are
 * sent as the form body of a POST.
 */
public class XtrAPIRequest extends Request<String> {
	private Listener<String> listener;
	private HashMap<String, String> params;
	private Priority mPriority;

	public XtrAPIRequest(int method, String url, Listener<String> listener, ErrorListener errorListener) {
		// An empty map rather than null, so getParams never returns null for a request made with
		// this constructor.
		this(method, url, new HashMap<String, String>(), listener, errorListener);
	}

	public XtrAPIRequest(int method, String url, HashMap<String, String> params, Listener<String> listener,
			ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
		this.params = params;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header, so "text/html; charset=UTF-8"
			// decodes as UTF-8; Volley's parser falls back to ISO-8859-1 when the header names
			// none.
			String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// The cache entry is built from the reply headers, so Volley's cache can serve this
			// reply again while those headers allow it.
			return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name goes to the error listener as a ParseError instead of a
			// garbled string.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(String response) {
		// listener must not be null, because this runs for every successful reply.
		listener.onResponse(response);
	}

	// Some callers pass null: that reports NORMAL.
	@Override
	public Priority getPriority() {
		return mPriority == null ? Priority.NORMAL : mPriority;
	}

	public void setPriority(Priority priority) {
		mPriority = priority;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// The map given to the constructor, returned as is; Volley form-encodes it into the body
		// only for a method that has one.
		return params;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A new map on each call that holds only this header, so any other header a request needs
		// must be added here.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", "apa");
		return headers;
	}
}
