/*
 * Sends one request to the app's server on a worker thread and hands a successful reply to a
 * listener. run() adds client and version fields to the JSON payload and reads the stored token if
 * asked. It then sends either a form-encoded POST (for "shareData") or a request with the payload
 * URL-encoded into the query string. The reply's msgToClient field picks the outcome: a session
 * timeout triggers revalidation, which stores a new token and user fields and reruns this same
 * object on a new thread; success messages pass the "reply" field to the listener; a duplicate
 * entry shows a toast. Each request builds its own HTTP client and shuts its connection manager
 * down afterwards.
 */
package com.selsadex.controller;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.selsadex.CoreSystemContext;
import com.selsadex.R;
import com.selsadex.model.Constants;
import com.selsadex.model.SessionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Class performs work in a separate thread initiating web call to server 
 * and connects to the server for data fetching.
 */

public class DataFetchingThread extends Thread implements Runnable
{
	/**
	 * Values for httpMethod; makeHttpGetRequest switches on them, and the "shareData" path ignores
	 * them because it always posts.
	 */
	public static final int HTTP_GET = 0;
	public static final int HTTP_POST = 1;
	
	
	private static final String TAG = DataFetchingThread.class.getSimpleName();
	
	/**
	 * Request payload; run() adds keys to this same object, so the caller's object is changed
	 * before formUrl or sendLargeDataRequest serialises it.
	 */
	private JSONObject jsonObject;
	private int httpMethod;
	/**
	 * Chooses the transport ("shareData", compared ignoring case, takes the form POST), names the
	 * parameter that carries the payload, and is handed back to the listener so one listener can
	 * tell replies apart.
	 */
	private String apiMethod;
	private String servletName;
	private OnDataFetchListener onDataLoadedListener;
	/**
	 * When true, run() reads the stored "TOKEN"; when false the token stays null, which makes
	 * formUrl build a query with no token.
	 */
	private boolean withToken;
	
	private Context mAppContext;
			
	public DataFetchingThread(Context applicationContext,JSONObject jsonObject, int httpMethod, String apiMethod,String servletName,boolean setToken,
			                  OnDataFetchListener onDataLoadedListener) 
	{
		this.mAppContext = applicationContext;
		this.jsonObject = jsonObject;
		this.httpMethod = httpMethod;
		this.apiMethod = apiMethod;
		this.withToken = setToken;
		this.servletName = servletName;
		this.onDataLoadedListener = onDataLoadedListener;
	}
	
	/**
	 * run() reads the listener only when a success reply arrives, so a listener set before then is
	 * the one that gets called.
	 */
	public void setListener(OnDataFetchListener onDataLoadedListener) {
		this.onDataLoadedListener = onDataLoadedListener;
	}
	
	@Override
	public void run() 
	{
		// On a session-renewal rerun these puts replace the same keys, so the payload does not
		// grow.
		try {
			jsonObject.put("client", "apa");
			jsonObject.put("version", "1.0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String tokenStr = null;
		final SharedPreferenceManager preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext); 
		if(withToken){
			tokenStr = preferenceManager.getStringValue("TOKEN");
		}
		
		String response = "";
		
		// Both helpers return "" on any exception or non-200 status.
		if(apiMethod.equalsIgnoreCase("shareData")){
			response = sendLargeDataRequest(tokenStr);
		}else{
			response = sendRquest(tokenStr);
		}
		
		// A failure hands back the very "" literal the helpers start from, and this reference
		// check matches it; an empty body read from the stream is a separate String, passes this
		// check, then fails JSON parsing in the catch below.
		if(response != ""){
			Log.i("TAG", "LOGGER, reponse = "+response);
			Log.i("TAG", "LOGGER, method name = "+apiMethod);
			try {
				JSONObject jObject = new JSONObject(response);
				// A reply without msgToClient throws here and ends in the catch, with no listener
				// call.
				String msgToClient = jObject.getString("msgToClient");
				
				final Resources resources = mAppContext.getResources();
				if(msgToClient.equals(resources.getString(R.string.sessionTimedOut))){
					Log.i("TAG", "SESSION, timedOut");
					SessionManager sessionManager = SessionManager.getSessionManagerInstance(mAppContext);
					// The timed-out request does not reach the listener; only the retried run can.
					// A token is taken only when the renewal reply has the success message, and
					// its "reply" field is a JSON string that is parsed a second time.
					sessionManager.validateSession(mAppContext, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								String token = null;
								JSONObject jObject = new JSONObject(response);
								String reply = jObject.getString("reply");
								JSONObject obj = new JSONObject(reply);
								if(jObject.getString("msgToClient").equals(resources.getString(R.string.success))){
									token = obj.getString("token");
									Log.i("TOKEN", "token in if loop");
									// Clear old patient data map if session expired and user successfully logged in again as this will refresh the active session
									CoreSystemContext coreContext = (CoreSystemContext) mAppContext.getApplicationContext();
									coreContext.clearPatientDataMaps();
								}else{
									Log.i("TOKEN", "token in else loop = "+token);
								}
								
								// The token and user fields are committed before the restart, and
								// the rerun reads TOKEN back from the same preference manager. A
								// missing user field is caught inside, so the token is still saved
								// and the request still retried. If renewal fails, the original
								// request is dropped.
								if(token != null && !token.equalsIgnoreCase("")){
									preferenceManager.addStringValue("TOKEN", token.toString());
									try {
										preferenceManager.addStringValue("USERID", obj.getString("userId").toString());
										preferenceManager.addStringValue("FIRSTNAME", obj.getString("fname"));
										preferenceManager.addStringValue("LASTNAME", obj.getString("lname"));
									} catch (Resources.NotFoundException e) {
										e.printStackTrace();
									} catch (JSONException e) {
										e.printStackTrace();
									}
									preferenceManager.commitChanges();
									
									// Sent again on a worker thread, so that its reply reaches the listener.
									new Thread(DataFetchingThread.this).start();
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, null);
				}else if(msgToClient.equals(resources.getString(R.string.success)) || msgToClient.equals(resources.getString(R.string.successwithresponse)) 
					|| msgToClient.equals(resources.getString(R.string.added))){
					// Any of the three success messages counts, and reply defaults to "" when
					// absent. The listener runs on this worker thread, not the UI thread. Messages
					// that match no branch are dropped without notice.
					if(onDataLoadedListener != null){
						String reply = "";
						if(jObject.has("reply")){
							reply = jObject.getString("reply");
						}
						onDataLoadedListener.onDataFetched(DataFetchingThread.this, reply, apiMethod);
					}
		  
				}else if(msgToClient.equals(resources.getString(R.string.successwithduplicateentry))){
					// Toasts need the main thread, hence the post to the main looper; the listener
					// is not told about duplicates.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mAppContext, "entry already added.", Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Payload and token travel in the URL built by formUrl, and httpMethod picks GET or a POST
	 * with no body.
	 */
	private String sendRquest(String tokenStr) {
		final Resources resources = mAppContext.getResources();
		String url = formUrl(resources, servletName, apiMethod, jsonObject, tokenStr);
		return makeHttpGetRequest(url, httpMethod);
	}
	
	/**
	 * This method send large json object to server through params
	 */
	
	public String sendLargeDataRequest(String tokenStr) {
		// Used for payloads too large for a URL: the UTF-8 form body carries apiMethod=<payload
		// JSON> and token=<token>, and the URL ends in "?" with no query. Returns "" unless the
		// status is 200.
		String possibleResult = "";
		HttpClient httpclient = getClient();
		String url = mAppContext.getString(R.string.ipaddress) + Constants.WEB_CONTAINER + "/" + servletName + "?";
		HttpPost httpPost = new HttpPost(url);
		
		final HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 60000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 60000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		
		try {
			List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>(1);
			pairs.add(new BasicNameValuePair(apiMethod, jsonObject.toString()));
			pairs.add(new BasicNameValuePair("token", tokenStr));
			
			httpPost.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
			httpPost.setHeader("User-Agent", "apa");
			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
			httpPost.setHeader("Content-Language", "en-US");
			
			
			httpPost.setParams(httpParameters);
			
			HttpResponse httpResponse = httpclient.execute(httpPost);
			StatusLine statusLine = httpResponse.getStatusLine();
			// On a non-200 status the content is closed unread, which releases the connection; the
			// result stays "".
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpResponse.getEntity();
				
				InputStream content = entity.getContent();
				possibleResult = convertStreamToString(content);
			} else {
				// Closes the connection.
				httpResponse.getEntity().getContent().close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Each call builds its own client in getClient, so shutting its manager down here
			// frees its sockets; the client is never reused.
			httpclient.getConnectionManager().shutdown();
		}
		return possibleResult;
	}
	
	
	/**
	 * Sends GET or POST according to requestMethod; a POST has no body. Any other value leaves the
	 * request null, so setHeader throws, the last catch takes it, and the result is "".
	 */
	public String makeHttpGetRequest(String url, int requestMethod) {
		String possibleResult = "";
		HttpClient httpclient = getClient();
		
		try {
			
			final HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 60000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 60000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			
			HttpUriRequest httpGet = null;
			
			switch (requestMethod) {
			case HTTP_GET:
				httpGet = new HttpGet(url);
				break;
			case HTTP_POST:
				httpGet = new HttpPost(url);
				break;

			default:
				break;
			}
			
			httpGet.setHeader("User-Agent", "apa");
			httpGet.setHeader("Content-Type", "application/json");
			
			httpGet.setParams(httpParameters);
			
			HttpResponse httpResponse = httpclient.execute(httpGet);
			StatusLine statusLine = httpResponse.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpResponse.getEntity();
				
				InputStream content = entity.getContent();
				possibleResult = convertStreamToString(content);
			} else {
				// Closes the connection.
				httpResponse.getEntity().getContent().close();
			}
			
		} catch (UnknownHostException e) {
			// Every exception is logged or printed and then swallowed, so the caller only ever
			// sees "".
			Log.i(TAG, "Error Message in request :-" + e.getMessage());
		} catch (ConnectTimeoutException e) {
			Log.i(TAG, "Error Message in request :-" + e.getMessage());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch(Exception e){
			Log.i(TAG, "Error Message in request :-" + e.getMessage());
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		
		return possibleResult;
	}
	
	/**
	 * Example with token "T", method "getX" and payload {"a":1}:
	 * "...servlet?token=T&getX=%7B%22a%22%3A1%7D". Without a token it gives "?&getX=...", and with
	 * an empty method "?=...". Only the payload is URL-encoded; the token goes in as stored.
	 */
	private String formUrl(Resources resources,String servletName, String methodName, JSONObject jsonObject,
			String tokenStr) {
		String url = mAppContext.getString(R.string.ipaddress) + Constants.WEB_CONTAINER + "/" + servletName + "?";
		try {
			if(tokenStr != null){
				url = url + "token=" + tokenStr +"&"+ methodName + "=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
			}else{
				if(methodName.length() > 0)
					url = url + "&"+ methodName + "=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
				else
					url = url + "=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}
	
	/**
	 * Builds a fresh client per call with its own thread-safe connection manager, HTTP/1.1 and
	 * UTF-8 content charset: plain sockets on port 80, the default SSL factory on 443.
	 */
	public DefaultHttpClient getClient() {
		HttpParams params = new BasicHttpParams();
		
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "utf-8");
		// With expect-continue off, POST bodies are sent at once rather than after a 100 Continue
		// reply.
		params.setBooleanParameter("http.protocol.expect-continue", false);
		

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		final SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
		
		schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

		DefaultHttpClient dHttpClient = new DefaultHttpClient(manager, params);
		
		return dHttpClient;
	}
	
	/**
	 * Reads with the platform default charset and appends "\n" after each line, so "a\r\nb"
	 * becomes "a\nb\n" and an empty stream gives "". A read error returns the text read so far.
	 * The stream is closed in every case.
	 */
	public String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	// Interface defined for sending data back to Screen activity
	
	public interface OnDataFetchListener {
		/**
		 * Called from run() on the thread executing it, once per success reply, with the reply
		 * text and the apiMethod that produced it.
		 */
		void onDataFetched(DataFetchingThread task, String reply,String methodName);
	}
	
}
