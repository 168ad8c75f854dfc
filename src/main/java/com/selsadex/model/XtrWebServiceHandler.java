/*
 * Fetches a JSON document with Volley and stores its rows through a model class whose name is
 * fixed at construction. For GET, the "reply" value is unpacked into an array, and each element
 * goes to a new model instance's parseJSONForAdd, so rows land in the table named after that
 * class. Results arrive on Volley's callbacks, and errors there are only logged.
 */
package com.selsadex.model;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selsadex.CoreSystemContext;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class XtrWebServiceHandler {
	private ProgressDialog pd = null;
	private int method;
	private String URL;
	private String request_class = "com.selsadex.model.";
	private String container = "com.selsadex.model.";
	private HashMap<String, String> params = new HashMap<String, String>();

	/**
	 * Class is the simple name of a model class in com.selsadex.model, and POST_GET is a Volley
	 * Request.Method constant.
	 */
	public XtrWebServiceHandler(String URLI, String Class, int POST_GET) {

		URL = URLI;
		request_class += Class;
		method = POST_GET;

	}

	public void sendRequest() {

		CoreSystemContext dbControllerInstance = CoreSystemContext
				.getInstance();

		// The request carries no JSON body; the reply is handled in the listener below.
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(method,
				URL, (JSONObject) null,
				new Response.Listener<JSONObject>() {
					@SuppressLint("NewApi")
					@Override
					public void onResponse(JSONObject response) {

						if (response != null) {
							// Process the JSON

							Log.i("Response", "Response : " + response.toString());

							try {

								if (method == Request.Method.POST) {

									JSONObject info_object = new JSONObject(new JSONObject(response.
											toString())
											.getString("reply").toString());

									Object obj = Class
											.forName(request_class)
											.newInstance();
								}

								else if (method == Request.Method.GET) {
									JSONObject jsonObj = new JSONObject(
											response.toString());
									Log.i("Response ", response.toString() + "");

									JSONArray reply_array = null;

									// Peeking at the reply's type decides the layout: an object
									// must carry its rows as a JSON array string under "data",
									// while an array is the rows themselves.
									Object json = new JSONTokener(jsonObj
											.getString("reply").toString())
											.nextValue();

									if (json instanceof JSONObject) {

										JSONObject info = new JSONObject(jsonObj
												.getString("reply").toString());

										String reply_object = info.getString(
												"data").toString();

										reply_array = new JSONArray(reply_object);

									}

									else if (json instanceof JSONArray) {

										reply_array = new JSONArray(jsonObj
												.getString("reply").toString());

									}

									for (int i = 0; i < reply_array.length(); i++) {
										JSONObject info_object = new JSONObject(
												reply_array.getString(i)
														.toString());

										// A fresh model instance is created per row; wrapping the
										// row in brackets forms the one-element array string that
										// parseJSONForAdd expects.
										Object obj = Class
												.forName(request_class)
												.newInstance();

										// The row is stored in the model's table by its JSON keys.
										obj.getClass()
												.getMethod("parseJSONForAdd", String[].class)
												.invoke(obj, (Object) new String[] { "[" + info_object + "]" });

									}

									if (request_class
											.equals(container
													+ " XtrAppConstants.apppointment_model")) {

									}

								}

							} catch (Exception e) {
								Log.e("ERORR", "Error : " + e.getMessage());
								e.printStackTrace();
							}
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("XtrWebServiceHandlerVolley", "Error : " + error);

					}

				}) {

			/**
			 * Passing some request headers
			 * */

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				// Both headers are sent with every request, shadowing the params field only within
				// this method.
				Map<String, String> params = new HashMap<String, String>();

				params.put("User-Agent", "apa");
				params.put("Content-Type", "application/json");

				return params;
			}

		};

		Log.i("XtrWebServiceHandler", "Sending request=" + jsonObjReq);

		// Adding request to request queue
		dbControllerInstance.addToRequestQueue(jsonObjReq);

	}

}
