/*
 * Sends the app's JSON requests to a web service whose base address comes from the ipaddress
 * string resource, and turns the replies into strings, parsed model lists, bitmaps, byte arrays or
 * saved files. Most endpoint methods fill a JSONObject and pass it to makeHttpGetRequestWithToken
 * or makeHttpPostRequestWithToken. These two check the application's cancel-all flag, append the
 * token, method key and URL-encoded JSON to the endpoint, and run the request with a client from
 * getClient. When the reply says the session timed out, they ask SessionManager for a new token
 * and resend once through the plain makeHttpGetRequest or makeHttpPostRequest. Upload methods
 * instead post a multipart body and carry their JSON, including the session token, in a "param"
 * header. One shared instance is handed out by getCallServerInstance, and most failures are logged
 * and come back as an empty string, null or an empty list rather than as an exception.
 */
package com.selsadex.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ParseException;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.selsadex.CoreSystemContext;
import com.selsadex.R;
import com.selsadex.controller.SharedPreferenceManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.BasicManagedEntity;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallServer
{
	/**
	 * Holds the Context from the most recent getCallServerInstance call; every call replaces it,
	 * even when the instance already exists. Methods that take a parameter named context use that
	 * parameter instead, because it shadows this field.
	 */
	private static Context context;
    private String tag = "CallServer";
    /**
     * The one shared instance, created in getCallServerInstance, the only place the private
     * constructors are used, so whenever an instance exists this field refers to it.
     * getUrlFromJSONObject and fetchDoctorDetails call through this field rather than through
     * this.
     */
    private static CallServer callServer;
    /**
     * Source of the stored "DEVICE_ID" and "GCM_REG_ID" values that loginUser sends with the
     * credentials.
     */
    private SharedPreferenceManager preferenceManager;
    /**
     * Used only by the two token-carrying request methods, which call validateSession to get a
     * replacement token after a timed-out reply.
     */
    private SessionManager sessionManager;
    private ErrorHandler errorHandler;

    private String PATH = "data/data/com.selsadex.ruby/";

    private CallServer()
    {
    }
	
	/**
	 * Looks up the shared SessionManager and SharedPreferenceManager for the given context. Both
	 * must be set before loginUser or any session-timeout retry runs, which holds for the instance
	 * handed out by getCallServerInstance.
	 */
	private CallServer(Context _context) 
    {
		sessionManager = SessionManager.getSessionManagerInstance(_context);
		preferenceManager=SharedPreferenceManager.getPreferenceManagerInstance(_context);		
    }
	
	/**
	 * Synchronized on the class, so two threads making the first call still create only one
	 * instance. The context argument reaches the constructor only on that first call; later calls
	 * just overwrite the static context field.
	 */
	public static synchronized CallServer getCallServerInstance(Context _context)
	{
		context = _context;
        if(callServer == null)
        {
        	callServer = new CallServer(_context);
        }
        return callServer;
    }

	public String getUrlFromJSONObject(String _url, JSONObject _object)
	{
		String returnUrl = "";
		HttpGet httpget = null;
		try
		{
			HttpParams param = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(param, 60000);
			HttpConnectionParams.setSoTimeout(param, 60000);
			
            HttpClient client = callServer.getClient();
            // The JSON goes into the query string after URL encoding, so _url must already end
            // with the query key and "="; nothing is inserted between them.
            httpget = new HttpGet(_url + URLEncoder.encode(_object.toString(), "UTF-8"));
            httpget.setHeader("User-Agent", "apa");
            httpget.setHeader("Content-Type", "application/json");
            httpget.setParams(param);
            returnUrl = httpget.getURI().toString() ;
            Log.i("TAG", "HTTP, Url, = " + returnUrl);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
		return returnUrl;
	}
	
	/**
	 * Posts with the JSON in the query string and no request body, then reads the whole reply
	 * whatever its status code, so an error page comes back as text as well. Returns "" when
	 * encoding, the protocol or I/O fails. Unlike the GET helpers, no 60-second timeout parameters
	 * are set on the request. It serves login, device registration and the retry step of
	 * makeHttpPostRequestWithToken.
	 */
	public String makeHttpPostRequest(JSONObject _object, String _url)
	{
		String reponse = "";
		try
		{
            HttpClient client = getClient();
            HttpPost httppost = new HttpPost(_url + URLEncoder.encode(_object.toString(), "UTF-8"));
            httppost.setHeader("User-Agent", "apa");
            httppost.setHeader("Content-Type", "application/json");
            HttpResponse response = client.execute(httppost);
            HttpEntity entity = response.getEntity();
            InputStream inStream = entity.getContent();
            // convertStreamToString closes the stream when it finishes, which also lets the
            // connection go back to the client's connection manager.
            reponse = convertStreamToString(inStream);
            Log.i(tag, "HttpPost Reponse :-" + reponse);
        }
		catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return reponse;
	}
	
	/**
	 * Deletes a diagnosis by sending patientDiagnosisId and codeId to DiagnosisWrite under the
	 * method key deletePatientDiagnosis, as a POST through the token helper, so a timed-out
	 * session is renewed and retried once.
	 */
	public String deleteProblem(Context context, long patientDiagnosisId, long codeId, String token)
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("patientDiagnosisId", patientDiagnosisId);
			json.put("codeId", codeId);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// urlTemp ends with "token=" so the helper can append the token and then the method key.
		// With token "abc", the final URL is base +
		// "XtrWS/DiagnosisWrite?token=abc&deletePatientDiagnosis=" followed by the encoded JSON.
		String urlTemp = context.getResources().getString(R.string.ipaddress) + "XtrWS/DiagnosisWrite?token=";		
		return makeHttpPostRequestWithToken(json, urlTemp, "&deletePatientDiagnosis=", token, context);
	}
	
	/**
	 * Deletes a medication by sending patientMedicationId and patientId to PlanWrite under
	 * deletePatientMedication, as a POST through the token helper; the reply string is returned
	 * unparsed.
	 */
	public String deleteMedication(Context context, long patientMedicationId, long patientId, String token)
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("patientMedicationId", patientMedicationId);
			json.put("patientId", patientId);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		String urlTemp = context.getResources().getString(R.string.ipaddress) + "XtrWS/PlanWrite?token=";		
		return makeHttpPostRequestWithToken(json, urlTemp, "&deletePatientMedication=", token, context);
	}
	
	/**
	 * Sends the caller's JSON to MedicalHistoryWrite under the same addOrUpdatePatientAllergy key
	 * that addOrUpdateAllergy uses. The two requests differ only in the content of jsonObject, and
	 * this one does not log the reply.
	 */
	public String deleteAllergy(Context _context, JSONObject jsonObject, String token)
	{	
		String url = _context.getResources().getString(R.string.ipaddress) + "XtrWS/MedicalHistoryWrite?" + "token=";
		return makeHttpPostRequestWithToken(jsonObject, url, "&addOrUpdatePatientAllergy=", token, _context);
	}
	
	/**
	 * Searches subtests by text with a token-carrying GET and turns the reply into
	 * PatientLabtestResult objects. Items are parsed only when msgToClient equals the success
	 * string. An empty or non-JSON reply raises JSONException, which is logged, and the list is
	 * returned as filled so far: empty, or holding the items parsed before a malformed entry.
	 */
	public ArrayList<? extends Object> fetchSubtest(Context context, String searchChar, String token)
    {
		ArrayList<PatientLabtestResult> patientSubtests = new ArrayList<PatientLabtestResult>();
		JSONObject json = new JSONObject();
		try
		{
			// A null searchChar throws NullPointerException here, and the JSONException catch does
			// not handle it, so the exception reaches the caller.
			json.put("searchQuery", searchChar.toString());
			json.put("pageNo", 1);
			// Only the first page is requested, so at most Constants.MAX_NO_OF_SEARCH_RESULT
			// results come back.
			json.put("pageSize", Constants.MAX_NO_OF_SEARCH_RESULT);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		String urlTemp = context.getResources().getString(R.string.ipaddress) + "XtrWS/PatientApp?token=";		
		String response = makeHttpGetRequestWithToken(json, urlTemp, "&searchSubTest=", token, context);
		Log.i("TAG", "DATA, fetchSubtest response = " + response);
		try
		{
			JSONObject respObj = new JSONObject(response);
			String msgQuery  =  respObj.getString("msgToClient");
			Log.d("TAG", "msgToClient = " + msgQuery);
			if(msgQuery.equals(context.getResources().getString(R.string.success)))
			{
				// "reply" holds JSON encoded as a string, so it is parsed a second time to reach
				// the "data" array.
				String repObj  =  respObj.getString("reply");
				JSONObject replyObj = new JSONObject(repObj);
				JSONArray doctorArray = replyObj.getJSONArray("data");
				for(int i = 0; i < doctorArray.length(); i++)
				{
					JSONObject json_data = doctorArray.getJSONObject(i);
					PatientLabtestResult patientSubtest = new PatientLabtestResult();
					patientSubtest.setTestId(json_data.optString("testId"));
					// optString returns "" for a missing key, so trim() cannot fail here; a
					// missing testName becomes an empty name rather than an exception.
					patientSubtest.setTestName(json_data.optString("testName").trim());
					patientSubtest.setObservedValueType(json_data.optString("observedValueType"));
					patientSubtests.add(patientSubtest);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return patientSubtests;
    }
	
	/**
	 * POST counterpart of makeHttpGetRequestWithToken. It returns "" without contacting the server
	 * when the app's cancel-all flag is set. Otherwise it posts, reads the body whatever the
	 * status code, and, if the body is JSON whose msgToClient equals the sessionTimedOut string,
	 * fetches a new token and posts once more. The reply of that second attempt, which may itself
	 * be "", replaces the first.
	 */
	public String makeHttpPostRequestWithToken(JSONObject _object, String _url, String _methodName, String token, Context _context)
	{
		boolean isCancelAllRequests = true;
		Context mContext = _context;
      
		String reponse = "";
		// An Activity is swapped for its application context so that the cast below sees the
		// application object. Any other context that is not itself a CoreSystemContext fails that
		// cast with ClassCastException, which this method does not catch.
		if (mContext instanceof Activity)
		{
			mContext = mContext.getApplicationContext();
		}
        isCancelAllRequests = ((CoreSystemContext)mContext).isCancelAllRequests();
        if(!isCancelAllRequests)
        {
        	// URL layout is _url + token + _methodName + encoded JSON; for example
        	// "…/PlanWrite?token=" + "abc" + "&deletePatientMedication=" + "%7B…%7D".
        	String urlWithMethod  =  _url + token + _methodName;
			try
			{
		        HttpClient client = getClient();
		        HttpPost httppost = new HttpPost(urlWithMethod + URLEncoder.encode(_object.toString(), "UTF-8"));
		        httppost.setHeader("User-Agent", "apa");
		        httppost.setHeader("Content-Type", "application/json");
		        // The status code is not checked, so a non-200 reply body still goes through the
		        // session-timeout test below.
		        HttpResponse response = client.execute(httppost);
		        HttpEntity entity = response.getEntity();
		        InputStream inStream = entity.getContent();
		        reponse = convertStreamToString(inStream);
		        Log.i(tag, "HttpPost Reponse :-" + reponse);
			}
			catch (UnsupportedEncodingException e)
		    {
		        e.printStackTrace();
		    }
		    catch (ClientProtocolException e)
		    {
		        e.printStackTrace();
		    }
		    catch (IOException e)
		    {
		        e.printStackTrace();
		    }
		    //check for sessionExpires
		    if(!reponse.equals(""))
		    {
				// Only a non-empty body is examined, so a failed request returns "" here with no
				// retry. A body that is not JSON, or that has no msgToClient, raises
				// JSONException, which is logged, and that body is returned as it is.
				try
				{
					JSONObject respObj = new JSONObject(reponse);
					String msgQuery  =  respObj.getString("msgToClient");
					if(msgQuery.equals(mContext.getResources().getString(R.string.sessionTimedOut)))
					{
						Log.i("TAG", "SESSION, timedOut");
						// With a null or empty token from validateSession, the timed-out reply
						// itself is returned to the caller.
						String tokenString = sessionManager.validateSession(mContext);
						if(tokenString != null && !tokenString.equalsIgnoreCase(""))
						{
							urlWithMethod = _url + tokenString  +  _methodName;
							// The retry goes through makeHttpPostRequest rather than back into
							// this method. It is therefore made at most once, and it does not
							// recheck the cancel flag or look for another timeout.
							reponse = makeHttpPostRequest(_object, urlWithMethod);
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
		    }
        }
	    return reponse;
	}
	
	/**
	 * Registers the push registration id, device id and account id with ClientAccess under
	 * addPushDeviceId, with no session token. The reply is only logged, and any JSONException or
	 * ParseException is swallowed without a log, so the caller learns nothing of the outcome.
	 */
	public void registerDeviceWithRegId( Context _context, String _regId, String _deviceId,String accountId)
    {
		String reponse = "";
		String url = _context.getResources().getString(R.string.ipaddress) + "XtrWS/ClientAccess?" + "&addPushDeviceId=";
		JSONObject json = new JSONObject();
		
		try
		{
			json.put("client", "apa");
			json.put("version", "1.0");
			json.put("pushDeviceId", _regId);
			json.put("deviceId", _deviceId);
			json.put("accountId", accountId);
			reponse = makeHttpPostRequest(json, url);
			
		}
		catch (ParseException | JSONException e)
		{
		}
		Log.d("TAG", "RESPONSE, registerRegId = " + reponse);
    }
	
	/**
	 * Builds and returns only the RegistrationInfoRead URL prefix with the token embedded, ending
	 * in "&getPatientSmallPhoto="; no request is sent and jo does not appear in the returned
	 * string.
	 */
	public String getThumbUrlOfFamilyMember(Context context, String token, long patientId)
	{
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("client", "apa");
			jo.put("version", "1.0");
			jo.put("patientId", patientId);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		String url = context.getResources().getString(R.string.ipaddress) + "XtrWS/RegistrationInfoRead?" + "token=" + token + "&getPatientSmallPhoto=";
		return url;
	}
	
	/**
	 * Sends a list of ids as a JSON array of strings to ClientAccess under getRecognitionById,
	 * with no token. The array overload of makeHttpGetRequest returns "" on failure or a non-200
	 * status; the method returns null only if a ParseException escapes the call.
	 */
	public String fetchNewsAndUpdateData(Context _context, ArrayList<String> newsAndUpdateList)
    {
		String reponse = null;
		String url = _context.getResources().getString(R.string.ipaddress) + "XtrWS/ClientAccess?" + "&getRecognitionById=";
		// new JSONArray(collection) wraps each string, so the list ["7","9"] is sent as the
		// encoded form of ["7","9"].
		JSONArray jsonArray=new JSONArray(newsAndUpdateList);
		
		try
		{
			reponse = makeHttpGetRequest(jsonArray, url);			
		}
		catch (ParseException e)
		{
		}
		
		Log.d("TAG", "RESPONSE, registerRegId = " + reponse);
		return reponse;
    }
	
	/**
	 * A plain GET with 60-second connect and read timeouts, returning the body only when the
	 * status is 200. For any other status the body is discarded and "" is returned. _context is
	 * not used in building the request.
	 */
	public String getFileData(JSONObject _object, String _url, Context _context)
	{
		String reponse = "";
		try
		{
			HttpParams param = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(param, 60000);
			HttpConnectionParams.setSoTimeout(param, 60000);
			
            HttpClient client = getClient();
            HttpGet httppost = new HttpGet(_url + URLEncoder.encode(_object.toString(), "UTF-8"));
            httppost.setHeader("User-Agent", "apa");
            httppost.setHeader("Content-Type", "application/json");
            httppost.setParams(param);
            HttpResponse response = client.execute(httppost);

            StatusLine statusLine = response.getStatusLine();
			// For a non-200 status, closing the entity content releases the connection. A response
			// without an entity throws NullPointerException here, which the final catch only logs,
			// so "" is returned.
			if( statusLine.getStatusCode() == HttpStatus.SC_OK )
			{
				HttpEntity entity = response.getEntity( );
				InputStream inStream = entity.getContent( );
				reponse = convertStreamToString( inStream );
			}
			else
			{
				response.getEntity().getContent().close();
			}
        }
		catch (UnknownHostException e)
		{
	        Log.i(tag, "Error Message in request :-" + e.getMessage());
		}
		catch(ConnectTimeoutException e)
		{
			Log.i(tag, "Error Message in request :-" + e.getMessage());
		}
		catch (ClientProtocolException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
		catch (Exception e)
		{
			Log.i(tag, "Error Message in request :-" + e.getMessage());
		}
		return reponse;
	}
	
	/**
	 * GET counterpart of makeHttpPostRequestWithToken, with the same cancel-flag check, URL layout
	 * and one-time session renewal. Unlike the POST helper, it keeps a body only when the status
	 * is 200 and sets 60-second timeouts. Every exception is caught, so failures come back as "".
	 */
	public String makeHttpGetRequestWithToken(JSONObject _object, String _url, String _methodName, String token, Context _context)
	{
		boolean isCancelAllRequests = true;
		Context mContext = _context;
      
		String reponse = "";
		if (mContext instanceof Activity)
		{
			mContext = mContext.getApplicationContext();
		}
        isCancelAllRequests = ((CoreSystemContext)mContext).isCancelAllRequests();
        if(!isCancelAllRequests)
        {
        	String urlWithMethod  =  _url + token + _methodName;
			try
			{
				// Both timeouts are in milliseconds: 60000 gives up to 60 seconds to connect and
				// up to 60 seconds of silence while reading.
				HttpParams param = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(param, 60000);
				HttpConnectionParams.setSoTimeout(param, 60000);
				
		        HttpClient client = getClient();
		        HttpGet httppost = new HttpGet(urlWithMethod + URLEncoder.encode(_object.toString(), "UTF-8"));
		        httppost.setHeader("User-Agent", "apa");
		        httppost.setHeader("Content-Type", "application/json");
		        httppost.setParams(param);
		        HttpResponse response = client.execute(httppost);

		        StatusLine statusLine = response.getStatusLine();
				if( statusLine.getStatusCode() == HttpStatus.SC_OK )
				{
					HttpEntity entity = response.getEntity( );
					InputStream inStream = entity.getContent( );
					reponse = convertStreamToString( inStream );
				}
				else
				{
					response.getEntity().getContent().close();
				}
            }
			catch (UnknownHostException e)
			{
		        Log.i(tag, "Error Message in request :-" + e.getMessage());
			}
			catch(ConnectTimeoutException e)
			{
				Log.i(tag, "Error Message in request :-" + e.getMessage());
			}
			catch (ClientProtocolException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
			catch (Exception e)
			{
				Log.i(tag, "Error Message in request :-" + e.getMessage());
			}
		    //check for sessionExpires
		    if(!reponse.equals(""))
		    {
				// The same timeout check as the POST helper, except that the retry goes through
				// makeHttpGetRequest(JSONObject, String), so the second attempt also gets the
				// 60-second timeouts and the 200-only rule.
				try
				{
					JSONObject respObj = new JSONObject(reponse);
					String msgQuery  =  respObj.getString("msgToClient");
					if(msgQuery.equals(mContext.getResources().getString(R.string.sessionTimedOut)))
					{
						Log.i("TAG", "SESSION, timedOut");
						String tokenString = sessionManager.validateSession(mContext);
						if(tokenString != null && !tokenString.equalsIgnoreCase(""))
						{
							urlWithMethod = _url + tokenString  +  _methodName;
							reponse = makeHttpGetRequest(_object, urlWithMethod);
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
		    }
        }
	    return reponse;
	}
	
	/**
	 * Fetches the medication data used for notifications for one patient from PatientApp under
	 * getMedicationForNotification, by token-carrying GET, and returns the raw reply, "" on
	 * failure.
	 */
	public String getMedicationForNotification(Context context, long patientId, String token)
	{
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("client", "apa");
			jo.put("version", "1.0");
			jo.put("patientId", patientId);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		String url = context.getResources().getString(R.string.ipaddress) + "XtrWS/PatientApp?" + "token=";
		String response = makeHttpGetRequestWithToken(jo, url, "&getMedicationForNotification=", token, context);
		Log.d("TAG", "Response for getMedicationForNotification = " + response);
		return response;
	}
	
	/**
	 * Looks up account details for a user id through DefaultAccess under getAccountInfoByUserId;
	 * the username travels in the JSON as userId.
	 */
	public String getDoctorAccountId(Context context, String username, String token)
	{
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("client", "apa");
			jo.put("version", "1.0");
			jo.put("userId", username);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		String url = context.getResources().getString(R.string.ipaddress) + "XtrWS/DefaultAccess?" + "token=";
		String response = makeHttpGetRequestWithToken(jo, url, "&getAccountInfoByUserId=", token, context);
		Log.d("TAG", "Response for getDoctorAccountId = " + response);
		return response;
	}
	
	/**
	 * Asks the Daily endpoint for a doctor's free slots. doctorId is sent as userId, the date as
	 * dateTime, dayPart as dayPeriod, together with accountId, locationId and
	 * Constants.VERSION_ID. The reply is returned raw for the caller to parse.
	 */
	public String getAvailableTimeSlotForDoctor(Context context, String doctorId, String dateToFetchSlots, String token, String dayPart, int accountId, String locationId)
	{
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("client", "apa");
			jo.put("version", "1.0");
			jo.put("userId", doctorId);
			jo.put("dateTime", dateToFetchSlots);
			jo.put("accountId", accountId);
			jo.put("dayPeriod", dayPart);
			jo.put("locationId", locationId);
			jo.put("versionId", Constants.VERSION_ID);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		String url = context.getResources().getString(R.string.ipaddress) + "XtrWS/Daily?" + "token=";
		String response = makeHttpGetRequestWithToken(jo, url, "&getAvailableTimeSlotForDoctor=", token, context);
		Log.d("TAG", "Response for getAvailableTimeSlotForDoctor = " + response);
		return response;
	}
	
	/**
	 * Incremental fetch of a patient's medications: the server is given lastTimestamp and the
	 * method key getPatientMedicationWithTimestamp, and the raw reply is returned.
	 */
	public String getMedications(Context context, long patientId, String token, String lastTimestamp)
	{
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("client", "apa");
			jo.put("version", "1.0");
			jo.put("patientId", patientId);
			// org.json's put removes the key for a null value, so a null lastTimestamp sends the
			// request without that key, while an empty string is sent as "".
			jo.put("lastTimestamp", lastTimestamp);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		String url = context.getResources().getString(R.string.ipaddress) + "XtrWS/PatientApp?" + "token=";
		String response = makeHttpGetRequestWithToken(jo, url, "&getPatientMedicationWithTimestamp=", token, context);
		Log.d("TAG", "Response for getPatientMedicationWithTimestamp = " + response);
		return response;
	}
	
	/**
	 * Same request shape as getMedications, for diagnoses under getPatientDiagnosisWithTimestamp.
	 */
	public String getProblems(Context context, long patientId, String token, String lastTimestamp)
	{
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("client", "apa");
			jo.put("version", "1.0");
			jo.put("patientId", patientId);
			jo.put("lastTimestamp", lastTimestamp);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		String url = context.getResources().getString(R.string.ipaddress) + "XtrWS/PatientApp?" + "token=";
		String response = makeHttpGetRequestWithToken(jo, url, "&getPatientDiagnosisWithTimestamp=", token, context);
		Log.d("TAG", "Response for getPatientDiagnosisWithTimestamp = " + response);
		return response;
	}
	
	/**
	 * Same request shape as getMedications, for allergies under getPatientAllergiesWithTimestamp.
	 */
	public String getAllergies(Context context, long patientId, String token, String lastTimestamp)
	{
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("client", "apa");
			jo.put("version", "1.0");
			jo.put("patientId", patientId);
			jo.put("lastTimestamp", lastTimestamp);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		String url = context.getResources().getString(R.string.ipaddress) + "XtrWS/PatientApp?" + "token=";
		String response = makeHttpGetRequestWithToken(jo, url, "&getPatientAllergiesWithTimestamp=", token, context);
		Log.d("TAG", "Response for getPatientAllergiesWithTimestamp = " + response);
		return response;
	}
	
	/**
	 * Radiology orders for a patient through getPatientRadiologyWithTimestamp. The timestamp key
	 * is added only when it is non-null and non-empty, so an empty string leaves the key out here,
	 * whereas the sibling methods send it as "".
	 */
	public String getRadiologies(Context context, long patientId, String token, String lastTimestamp)
	{
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("client", "apa");
			jo.put("version", "1.0");
			jo.put("patientId", patientId);
			if(lastTimestamp != null && !lastTimestamp.equals(""))
			{
				jo.put("lastTimestamp", lastTimestamp);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		String url = context.getResources().getString(R.string.ipaddress) + "XtrWS/PatientApp?" + "token=";
		String response = makeHttpGetRequestWithToken(jo, url, "&getPatientRadiologyWithTimestamp=", token, context);
		Log.d("TAG", "Response for getPatientRadiologiesWithTimestamp = " + response);
		return response;
	}
	
	/**
	 * Radiology reports with the lastTimestamp key always put; a null value still removes it, as
	 * in getMedications.
	 */
	public String getRadiologyReports(Context context, long patientId, String token, String lastTimestamp)
	{
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("client", "apa");
			jo.put("version", "1.0");
			jo.put("patientId", patientId);
			jo.put("lastTimestamp", lastTimestamp);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		String url = context.getResources().getString(R.string.ipaddress) + "XtrWS/PatientApp?" + "token=";
		String response = makeHttpGetRequestWithToken(jo, url, "&getPatientRadiologyReportWithTimestamp=", token, context);
		Log.d("TAG", "Response for getPatientRadiologyReportWithTimestamp = " + response);
		return response;
	}
	
	/**
	 * Marks a radiology order complete by POSTing patientRadiologyId under
	 * markPatientRadiologyComplete; the POST helper returns the body whatever the status code.
	 */
	public String setRadiologyStatus(Context context, long patientRadiologyId, String token)
	{
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("client", "apa");
			jo.put("version", "1.0");
			jo.put("patientRadiologyId", patientRadiologyId);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		String url = context.getResources().getString(R.string.ipaddress) + "XtrWS/PatientApp?" + "token=";
		String response = makeHttpPostRequestWithToken(jo, url, "&markPatientRadiologyComplete=", token, context);
		Log.d("TAG", "Response for markPatientRadiologyComplete = " + response);
		return response;
	}
	
	/**
	 * Sends the report id to PlanWrite under deletePatientRadiologyReport through the GET helper,
	 * so a reply counts only when the status is 200 and other statuses give "".
	 */
	public String deleteRadiologyReports(Context context, long patientRadiologyReportId, String token)
	{
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("client", "apa");
			jo.put("version", "1.0");
			jo.put("patientRadiologyReportId", patientRadiologyReportId);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		String url = context.getResources().getString(R.string.ipaddress) + "XtrWS/PlanWrite?" + "token=";
		String response = makeHttpGetRequestWithToken(jo, url, "&deletePatientRadiologyReport=", token, context);
		Log.d("TAG", "Response for deletedRadiologyReports = " + response);
		return response;
	}
	
	/**
	 * POSTs a new fileName and comment for one radiology report under
	 * updateRadiologyReportFileNameOrComment; both values are sent as given, and a null removes
	 * its key.
	 */
	public String updateRadiologyReports(Context context, long patientRadiologyReportId, String fileName, String comment, String token)
	{
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("client", "apa");
			jo.put("version", "1.0");
			jo.put("patientRadiologyReportId", patientRadiologyReportId);
			jo.put("fileName", fileName);
			jo.put("comment", comment);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		String url = context.getResources().getString(R.string.ipaddress) + "XtrWS/PatientApp?" + "token=";
		String response = makeHttpPostRequestWithToken(jo, url, "&updateRadiologyReportFileNameOrComment=", token, context);
		Log.d("TAG", "Response for updatedRadiologyReports = " + response);
		return response;
	}
	
	/**
	 * Sends a lab report id to PlanWrite under deletePatientLabtestReport through the GET helper,
	 * as deleteRadiologyReports does for radiology.
	 */
	public String deleteLabReports(Context context, long patientLabtestReportId, String token)
	{
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("client", "apa");
			jo.put("version", "1.0");
			jo.put("patientLabtestReportId", patientLabtestReportId);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		String url = context.getResources().getString(R.string.ipaddress) + "XtrWS/PlanWrite?" + "token=";
		String response = makeHttpGetRequestWithToken(jo, url, "&deletePatientLabtestReport=", token, context);
		Log.d("TAG", "Response for deletePatientLabtestReport = " + response);
		return response;
	}
	
	/**
	 * Fetches the patient's document list changed since lastTimestamp from PatientApp under
	 * getPatientDocumentListWithTimestamp.
	 */
	public String getPatientDocumentList(Context context, long patientId, String lastTimestamp, String token)
	{
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("client", "apa");
			jo.put("version", "1.0");			
			jo.put("patientId", patientId);
			jo.put("lastTimestamp", lastTimestamp);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		String url = context.getResources().getString(R.string.ipaddress) + "XtrWS/PatientApp?" + "token=";
		String response = makeHttpGetRequestWithToken(jo, url, "&getPatientDocumentListWithTimestamp=", token, context);
		Log.d("TAG", "Response for getPatientDocument = " + response);
		return response;
	}
	
	/**
	 * Asks DocumentRead for the patient's directory id under getPatientDirectoryId and returns the
	 * raw reply; unlike the upload methods, this call goes through the token-carrying GET helper
	 * and can renew the session.
	 */
	public String uploadPatientDocumentStep1(Context context, long patientId, String token)
	{
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("client", "apa");
			jo.put("version", "1.0");			
			jo.put("patientId", patientId);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		String url = context.getResources().getString(R.string.ipaddress) + "XtrWS/DocumentRead?" + "token=";
		String response = makeHttpGetRequestWithToken(jo, url, "&getPatientDirectoryId=", token, context);
		Log.d("TAG", "Response for uploadPatientDocumentStep1 = " + response);
		return response;
	}
	
	/**
	 * Uploads a prescription image as multipart form data to XtrWS/Upload. The file bytes go in
	 * part "data" under the name title + "." + extn. Routing and identity, including sessionToken
	 * and methodName uploadPrescriptionImage, travel as JSON in the "param" header, because the
	 * URL carries no token. This path has no cancel-flag check and no session retry. Returns the
	 * first line of the reply, or null when the request fails.
	 */
	public String uploadPrescription(Context context, String title, long patientId, long patientLabtestId, String extn, String token, byte[] byteArray)
	{
		String ip = context.getResources().getString(R.string.ipaddress);			
		String url= ip.concat("XtrWS/Upload");
		JSONObject jsonCredentials = new JSONObject();
		String responseFromServer = null;
		try
		{
			jsonCredentials.put("client", "apa");
			jsonCredentials.put("version", "1.0");
			jsonCredentials.put("sessionToken", token);
			jsonCredentials.put("methodName", "uploadPrescriptionImage");
			jsonCredentials.put("patientId", patientId);
			jsonCredentials.put("patientLabtestId", patientLabtestId);
			jsonCredentials.put("fileName", title);
			jsonCredentials.put("fileExtension", extn);
			// fileLength is the size of byteArray in bytes. A null byteArray throws
			// NullPointerException here, which the JSONException catch does not handle, so the
			// exception reaches the caller.
			jsonCredentials.put("fileLength", byteArray.length);			
			
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}		
		// A new DefaultHttpClient is made for this one upload rather than taken from getClient,
		// and its connection manager is shut down in the finally block.
		HttpClient mHttpClient = new DefaultHttpClient();
        HttpPost mHttpPost = new HttpPost(url);
		try
        {
			MultipartEntity entityBuilder = new MultipartEntity();
			
			ByteArrayBody a = new ByteArrayBody(byteArray, title + "." + extn);
			entityBuilder.addPart("data",a);
			mHttpPost.setEntity(entityBuilder);
			mHttpPost.setHeader("param",jsonCredentials.toString());
			HttpResponse response = mHttpClient.execute(mHttpPost);				
			
			// The entity is cast to BasicManagedEntity; if the client returns another entity type,
			// the ClassCastException lands in the catch-all and null is returned.
			BasicManagedEntity temp =( BasicManagedEntity )response.getEntity();
			BufferedReader br = new BufferedReader(new InputStreamReader(temp.getContent()));
			// Only the first line of the body is read, so a multi-line reply is cut at the first
			// line break, and an empty body gives null.
			responseFromServer = br.readLine();
        }
		catch(Exception e)
		{
            e.printStackTrace();
        }
		finally
		{
			mHttpClient.getConnectionManager().shutdown();
		}
		Log.d("TAG", "Response for uploadPrescription = " + responseFromServer);
		return responseFromServer;
	}
	
	/**
	 * Uploads a lab report file under methodName uploadLabtestReport. title1 is sent as fileName
	 * and title2 as labReportName, while the multipart file name is fixed to "labreport." + extn
	 * whatever the titles. code is sent as codeId. As with uploadPrescription, the result is the
	 * first line of the reply or null.
	 */
	public String uploadPatientLabReport(Context context, String title1, String title2, long patientId, long patientLabtestId, String code, String codeDescription, String commentText, String extn, String token, byte[] byteArray)
	{
		String ip = context.getResources().getString(R.string.ipaddress);			
		String url= ip.concat("XtrWS/Upload");
		JSONObject jsonCredentials = new JSONObject();
		String responseFromServer = null;
		try
		{
			jsonCredentials.put("client", "apa");
			jsonCredentials.put("version", "1.0");
			jsonCredentials.put("sessionToken", token);
			jsonCredentials.put("methodName", "uploadLabtestReport");
			jsonCredentials.put("patientId", patientId);
			jsonCredentials.put("patientLabtestId", patientLabtestId);
			jsonCredentials.put("codeId", code);
			jsonCredentials.put("codeDescription", codeDescription);
			jsonCredentials.put("comment", commentText);
			jsonCredentials.put("labReportName", title2);
			jsonCredentials.put("fileName", title1);
			jsonCredentials.put("fileExtension", extn);
			jsonCredentials.put("fileLength", byteArray.length);				
			
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}		
		HttpClient mHttpClient = new DefaultHttpClient();
        HttpPost mHttpPost = new HttpPost(url);
		try
        {
			MultipartEntity entityBuilder = new MultipartEntity();
			
			ByteArrayBody a = new ByteArrayBody(byteArray, "labreport." + extn);
			entityBuilder.addPart("data",a);
			mHttpPost.setEntity(entityBuilder);
			mHttpPost.setHeader("param",jsonCredentials.toString());
			HttpResponse response = mHttpClient.execute(mHttpPost);				
			
			BasicManagedEntity temp =( BasicManagedEntity )response.getEntity();
			BufferedReader br = new BufferedReader(new InputStreamReader(temp.getContent()));
			responseFromServer = br.readLine();
        }
		catch(Exception e)
		{
            e.printStackTrace();
        }
		Log.d("TAG", "Response for uploadPatientDocumentStep2 = " + responseFromServer);
		return responseFromServer;
	}
	
	/**
	 * Uploads a document into the patient's folder under uploadFileToPatient. parentId names the
	 * target, title1 goes as fileName, title2 as fileTitle and description as comment. The
	 * multipart name is "document." + extn.
	 */
	public String uploadPatientDocumentStep2(Context context, String title1, String title2, String description, long patientId, long parentId, String extn, String token, byte[] byteArray)
	{
		String ip = context.getResources().getString(R.string.ipaddress);			
		String url= ip.concat("XtrWS/Upload");
		JSONObject jsonCredentials = new JSONObject();
		String responseFromServer = null;
		try
		{
			jsonCredentials.put("client", "apa");
			jsonCredentials.put("version", "1.0");
			jsonCredentials.put("sessionToken", token);
			jsonCredentials.put("methodName", "uploadFileToPatient");
			jsonCredentials.put("patientId", patientId);
			jsonCredentials.put("parentId", parentId);
			jsonCredentials.put("fileTitle", title2);
			jsonCredentials.put("fileName", title1);
			jsonCredentials.put("fileExtension", extn);
			jsonCredentials.put("fileLength", byteArray.length);
			jsonCredentials.put("comment", description);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}		
		HttpClient mHttpClient = new DefaultHttpClient();
        HttpPost mHttpPost = new HttpPost(url);
		try
        {
			MultipartEntity entityBuilder = new MultipartEntity();
			
			ByteArrayBody a = new ByteArrayBody(byteArray, "document." + extn);
			entityBuilder.addPart("data",a);
			mHttpPost.setEntity(entityBuilder);
			mHttpPost.setHeader("param",jsonCredentials.toString());
			HttpResponse response = mHttpClient.execute(mHttpPost);				
			
			BasicManagedEntity temp =( BasicManagedEntity )response.getEntity();
			BufferedReader br = new BufferedReader(new InputStreamReader(temp.getContent()));
			responseFromServer = br.readLine();
        }
		catch(Exception e)
		{
            e.printStackTrace();
        }
		Log.d("TAG", "Response for uploadPatientDocumentStep2 = " + responseFromServer);
		return responseFromServer;
	}
	
	/**
	 * Uploads an attachment for a visit under uploadOrDeleteAttachmentToObject. The encounter id
	 * from the ObjectAttachment is sent both as encounterId and as objectId, and the client and
	 * version keys are not sent. A JSONException while filling the header is ignored without
	 * logging, so a partly filled header can still be sent.
	 */
	public String uploadPatientVisitHistoryDoc(Context context, ObjectAttachment patienVisitHistoryDoc, String patientId, String objectTypeId, String ObjectAttachmentCategory, String token)
	{
		String ip = context.getResources().getString(R.string.ipaddress);			
		String url= ip.concat("XtrWS/Upload");
		JSONObject jsonCredentials = new JSONObject();
		String responseFromServer = null;
		try
		{
			jsonCredentials.put("patientId", patientId);
			jsonCredentials.put("sessionToken", token);
			jsonCredentials.put("encounterId", patienVisitHistoryDoc.getEncounterId());
			jsonCredentials.put("objectId", patienVisitHistoryDoc.getEncounterId());
			jsonCredentials.put("fileName", patienVisitHistoryDoc.getFilename());
			jsonCredentials.put("fileExtension", patienVisitHistoryDoc.getFileExtension());
			jsonCredentials.put("objectTypeId", objectTypeId);
			jsonCredentials.put("attachmentCategoryId", ObjectAttachmentCategory);
			// fileName is put a second time with the same value; put replaces the earlier entry,
			// so the header holds one fileName.
			jsonCredentials.put("fileName", patienVisitHistoryDoc.getFilename());
			jsonCredentials.put("methodName", "uploadOrDeleteAttachmentToObject");
			jsonCredentials.put("fileLength", patienVisitHistoryDoc.getFileData().length);			
			
		}
		catch (JSONException e)
		{

		}		
		HttpClient mHttpClient = new DefaultHttpClient();
        HttpPost mHttpPost = new HttpPost(url);
		try
        {
			MultipartEntity entityBuilder = new MultipartEntity();
			
			ByteArrayBody a = new ByteArrayBody(patienVisitHistoryDoc.getFileData(), "doc." + patienVisitHistoryDoc.getFileExtension());
			entityBuilder.addPart("data",a);
			mHttpPost.setEntity(entityBuilder);
			mHttpPost.setHeader("param",jsonCredentials.toString());
			HttpResponse response = mHttpClient.execute(mHttpPost);				
			
			BasicManagedEntity temp =( BasicManagedEntity )response.getEntity();
			BufferedReader br = new BufferedReader(new InputStreamReader(temp.getContent()));
			responseFromServer = br.readLine();
        }
		catch(Exception e)
		{
			// e.getStackTrace() returns an array, so string concatenation logs only the array's
			// identity, not the trace lines.
			Log.e("EXception", ""+e.getStackTrace());
        }
		Log.d("TAG", "Response for uploadVisitHistoryReport = " + responseFromServer);
		return responseFromServer;
	}
	
	/**
	 * Uploads an imaging report under uploadRadiologyReport for patientRadiologyId. title1 is the
	 * fileName, and the multipart name is fixed to "imaging." + extn. The result is the first line
	 * of the reply, or null when the request fails.
	 */
	public String uploadPatientRadiologyReport(Context context, String title1, String commentText, String codeDescription, long patientId, long patientRadiologyId, String extn, String token, byte[] byteArray)
	{
		String ip = context.getResources().getString(R.string.ipaddress);			
		String url= ip.concat("XtrWS/Upload");
		JSONObject jsonCredentials = new JSONObject();
		String responseFromServer = null;
		try
		{
			jsonCredentials.put("client", "apa");
			jsonCredentials.put("version", "1.0");
			jsonCredentials.put("sessionToken", token);
			jsonCredentials.put("methodName", "uploadRadiologyReport");
			jsonCredentials.put("patientId", patientId);
			jsonCredentials.put("patientRadiologyId", patientRadiologyId);
			jsonCredentials.put("codeDescription", codeDescription);
			jsonCredentials.put("comment", commentText);
			jsonCredentials.put("fileName", title1);
			jsonCredentials.put("fileExtension", extn);
			jsonCredentials.put("fileLength", byteArray.length);				
			
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}		
		HttpClient mHttpClient = new DefaultHttpClient();
        HttpPost mHttpPost = new HttpPost(url);
		try
        {
			MultipartEntity entityBuilder = new MultipartEntity();
			
			ByteArrayBody a = new ByteArrayBody(byteArray, "imaging." + extn);
			entityBuilder.addPart("data",a);
			mHttpPost.setEntity(entityBuilder);
			mHttpPost.setHeader("param",jsonCredentials.toString());
			HttpResponse response = mHttpClient.execute(mHttpPost);				
			
			BasicManagedEntity temp =( BasicManagedEntity )response.getEntity();
			BufferedReader br = new BufferedReader(new InputStreamReader(temp.getContent()));
			responseFromServer = br.readLine();
        }
		catch(Exception e)
		{
            e.printStackTrace();
        }
		Log.d("TAG", "Response for uploadRadiologyReport = " + responseFromServer);
		return responseFromServer;
	}
	
	/**
	 * Fetches a doctor's public details from ClientAccess under getDoctorInfo with a plain GET and
	 * no token, so there is no cancel check and no session renewal. Returns "" on failure or a
	 * non-200 status.
	 */
	public String getDoctorInfo(Context context, String doctorId, String selsadexPersonId, boolean isFromSelsadex)
	{
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("client", "apa");
			jo.put("version", "1.0");
			// Exactly one of doctorId or personId is sent, chosen by isFromSelsadex, which is also
			// sent itself.
			if(isFromSelsadex)
			{
				jo.put("doctorId", doctorId);
			}
			else
			{
				jo.put("personId", selsadexPersonId);
			}
			
			jo.put("isFromSelsadex", isFromSelsadex);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		String url = context.getResources().getString(R.string.ipaddress) + "XtrWS/ClientAccess?" + "&getDoctorInfo=";
		String response = makeHttpGetRequest(jo, url);
		Log.d("TAG", "Response for getDoctorInfo = " + response);
		return response;
	}
	
	/**
	 * Sends the caller's search JSON unchanged to ClientAccess under searchDoctorWithLucene
	 * through the plain GET helper; the token argument does not appear in the URL or the JSON.
	 */
	public String getDoctorWithLucene(Context context, JSONObject jo, String token)
	{
		String url = context.getResources().getString(R.string.ipaddress) + "XtrWS/ClientAccess?" + "&searchDoctorWithLucene=";
		String response = makeHttpGetRequest(jo, url);
		Log.d("TAG", "Response for getDoctorWithLucene = " + response);
		return response;
	}
	
	/**
	 * Requests the patient's active medical-history details from MedicalHistoryRead under
	 * getPatientActiveDetails, with isActive fixed to true.
	 */
	public String getPatientActiveDetails(Context context, long patientId, String token)
	{
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("client", "apa");
			jo.put("version", "1.0");
			jo.put("patientId", patientId);
			jo.put("isActive", true);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		String url = context.getResources().getString(R.string.ipaddress) + "XtrWS/MedicalHistoryRead?" + "token=";
		String response = makeHttpGetRequestWithToken(jo, url, "&getPatientActiveDetails=", token, context);
		
		Log.d("TAG", "Response for getPatientActiveDetails = " + response);
		return response;
	}
	
	/**
	 * Appointments for notifications, keyed by personId, from PatientApp under
	 * getAppointmentListForNotification.
	 */
	public String getAppointmentListForNotification(Context context, long personId, String token)
	{
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("client", "apa");
			jo.put("version", "1.0");
			jo.put("personId", personId);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		String url = context.getResources().getString(R.string.ipaddress) + "XtrWS/PatientApp?" + "token=";
		String response = makeHttpGetRequestWithToken(jo, url, "&getAppointmentListForNotification=", token, context);
		Log.d("TAG", "Response for getAppointmentListForNotification = " + response);
		return response;
	}
	
	/**
	 * Like getAppointmentListForNotification but incremental: it adds lastTimestamp and uses the
	 * method key getAppointmentListWithTimestamp.
	 */
	public String getAppointmentListForNotificationWithTimestamp(Context context, long personId, String token, String lastTimestamp)
	{
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("client", "apa");
			jo.put("version", "1.0");
			jo.put("personId", personId);
			jo.put("lastTimestamp", lastTimestamp);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		String url = context.getResources().getString(R.string.ipaddress) + "XtrWS/PatientApp?" + "token=";
		String response = makeHttpGetRequestWithToken(jo, url, "&getAppointmentListWithTimestamp=", token, context);
		Log.d("TAG", "Response for getAppointmentListForNotificationWithTimestamp = " + response);
		return response;
	}
	
	/**
	 * Lab tests for notifications. The personId argument is sent under the key patientId, so the
	 * caller must pass a patient id.
	 */
	public String getLabtestListForNotification(Context context, long personId, String token)
	{
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("client", "apa");
			jo.put("version", "1.0");
			jo.put("patientId", personId);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		String url = context.getResources().getString(R.string.ipaddress) + "XtrWS/PatientApp?" + "token=";
		String response = makeHttpGetRequestWithToken(jo, url, "&getLabtestListForNotification=", token, context);
		Log.d("TAG", "Response for getLabtestListForNotification = " + response);
		return response;
	}
	
	/**
	 * Fetches vitals data for the patient through getPatientVitalForPatientApp and returns the
	 * reply unparsed.
	 */
	public String getPatientVitalForPatientApp(Context mContext, long patientId, String token)
	{
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("client", "apa");
			jo.put("version", "1.0");
			jo.put("patientId", patientId);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		String url = mContext.getResources().getString(R.string.ipaddress) + "XtrWS/PatientApp?" + "token=";
		String response = makeHttpGetRequestWithToken(jo, url, "&getPatientVitalForPatientApp=", token, mContext);
		Log.d("TAG", "Response for getPatientVitalSummary = " + response);
		return response;
	}
	
	/**
	 * Vital summary for one group of vitals: groupId is sent with patientId under
	 * getPatientVitalSummaryForPatientApp.
	 */
	public String getPatientVitalSummaryForPatientApp(Context mContext, long patientId, String token, int groupId)
	{
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("client", "apa");
			jo.put("version", "1.0");
			jo.put("patientId", patientId);
			jo.put("groupId", groupId);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		String url = mContext.getResources().getString(R.string.ipaddress) + "XtrWS/PatientApp?" + "token=";
		String response = makeHttpGetRequestWithToken(jo, url, "&getPatientVitalSummaryForPatientApp=", token, mContext);
		Log.d("TAG", "Response for getPatientVitalSummaryForPatientApp = " + response);
		return response;
	}
	
	/**
	 * POSTs the caller-built vitals JSON under addOrUpdateVitalsForPatientApp; the JSON is sent as
	 * given.
	 */
	public String addOrUpdateVital(Context mContext, JSONObject jo, String token)
	{
		String url = mContext.getResources().getString(R.string.ipaddress) + "XtrWS/PatientApp?" + "token=";
		String response = makeHttpPostRequestWithToken(jo, url, "&addOrUpdateVitalsForPatientApp=", token, mContext);
		Log.d("TAG", "Response for getPatientVitalSummary = " + response);
		return response;
	}
	
	/**
	 * POSTs the caller-built medication JSON to PlanWrite under addOrUpdatePatientMedication.
	 */
	public String addOrUpdateMedication(Context mContext, JSONObject jo, String token)
	{
		String url = mContext.getResources().getString(R.string.ipaddress) + "XtrWS/PlanWrite?" + "token=";
		String response = makeHttpPostRequestWithToken(jo, url, "&addOrUpdatePatientMedication=", token, mContext);
		Log.d("TAG", "Response for addOrUpdatePatientMedication = " + response);
		return response;
	}
	
	/**
	 * POSTs the caller-built diagnosis JSON to DiagnosisWrite under addOrUpdatePatientDiagnosis.
	 */
	public String addOrUpdateProblem(Context mContext, JSONObject jo, String token)
	{
		String url = mContext.getResources().getString(R.string.ipaddress) + "XtrWS/DiagnosisWrite?" + "token=";
		String response = makeHttpPostRequestWithToken(jo, url, "&addOrUpdatePatientDiagnosis=", token, mContext);
		Log.d("TAG", "Response for addOrUpdatePatientProblem= " + response);
		return response;
	}
	
	/**
	 * POSTs the caller-built allergy JSON to MedicalHistoryWrite under addOrUpdatePatientAllergy,
	 * the same request deleteAllergy makes.
	 */
	public String addOrUpdateAllergy(Context mContext, JSONObject jo, String token)
	{
		String url = mContext.getResources().getString(R.string.ipaddress) + "XtrWS/MedicalHistoryWrite?" + "token=";
		String response = makeHttpPostRequestWithToken(jo, url, "&addOrUpdatePatientAllergy=", token, mContext);
		Log.d("TAG", "Response for addOrUpdatePatientAllergy = " + response);
		return response;
	}
	
	/**
	 * POSTs the caller-built radiology JSON to PlanWrite under addOrUpdatePatientRadiology.
	 */
	public String addOrUpdateRadiology(Context mContext, JSONObject jo, String token)
	{
		String url = mContext.getResources().getString(R.string.ipaddress) + "XtrWS/PlanWrite?" + "token=";
		String response = makeHttpPostRequestWithToken(jo, url, "&addOrUpdatePatientRadiology=", token, mContext);
		Log.d("TAG", "Response for addOrUpdatePatientRadiology = " + response);
		return response;
	}
	
	/**
	 * Searches drugs for allergy entry through PatientApp under searchDrugsFromViewForPatientApp,
	 * with the token-carrying GET helper.
	 */
	public String searchAllergies(Context mContext, JSONObject jo, String token)
	{
		String url = mContext.getResources().getString(R.string.ipaddress) + "XtrWS/PatientApp?" + "token=";
		String response = makeHttpGetRequestWithToken(jo, url, "&searchDrugsFromViewForPatientApp=", token, mContext);
		Log.d("TAG", "Response for searchAllergies = " + response);
		return response;
	}
	
	/**
	 * Searches radiology items through PatientApp under searchRadiologyWithoutSpeciality_Lucene.
	 */
	public String searchRadiologies(Context mContext, JSONObject jo, String token)
	{
		String url = mContext.getResources().getString(R.string.ipaddress) + "XtrWS/PatientApp?" + "token=";
		String response = makeHttpGetRequestWithToken(jo, url, "&searchRadiologyWithoutSpeciality_Lucene=", token, mContext);
		Log.d("TAG", "Response for searchRadiologies = " + response);
		return response;
	}
	
	/**
	 * Pharmacy or hospital search sent to ClientAccess with no token through the plain GET helper;
	 * the JSON is logged before it is sent.
	 */
	public String searchPharmaciesOrHospitals(Context context, JSONObject jo)
	{		
		String url = context.getResources().getString(R.string.ipaddress) + "XtrWS/ClientAccess?" + "&searchPharmacyOrHospitalWithLucene=";
		Log.i("TAG", "Json Object = " + jo);
		String response = makeHttpGetRequest(jo, url);
		Log.d("TAG", "Response for searchPharmaciesOrHospitals = " + response);
		return response;
	}
	
	/**
	 * Cancels an appointment by POSTing the caller's JSON under cancelAppointment, with session
	 * renewal available through the POST helper.
	 */
	public String cancelAppointment(Context context, JSONObject jo, String token)
	{		
		String url = context.getResources().getString(R.string.ipaddress) + "XtrWS/PatientApp?" + "token=";
		Log.i("TAG", "Json Object = " + jo);
		String response = makeHttpPostRequestWithToken(jo, url, "&cancelAppointment=", token, context);
		Log.d("TAG", "Response for cancelAppointment = " + response);
		return response;
	}
	
	/**
	 * Builds a new client for each call, each with its own ThreadSafeClientConnManager, set for
	 * HTTP/1.1 with a UTF-8 content charset. No timeouts are set here; the GET helpers add
	 * 60-second timeouts on each request instead.
	 */
	public HttpClient getClient()
    {
        HttpParams mHttpParams = new BasicHttpParams();

        HttpProtocolParams.setVersion(mHttpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(mHttpParams, "utf-8");

        // Turning off expect-continue stops the client from adding an Expect: 100-continue header
        // and waiting for the server's interim reply before sending a body.
        mHttpParams.setBooleanParameter("http.protocol.expect-continue", false);

        // register the http and https schemes
        SchemeRegistry registry = new SchemeRegistry();
        // Plain-socket scheme for "http" on default port 80; without a registered scheme, requests
        // to http URLs would fail with no connection factory.
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(),80));

        SSLSocketFactory factory;
        factory = SSLSocketFactory.getSocketFactory();
        // The browser-compatible verifier lets a wildcard certificate name such as *.example.com
        // match hosts at any subdomain depth.
        factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

        registry.register(new Scheme("https", factory, 443));

        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(mHttpParams, registry);
        DefaultHttpClient mHttpClient = new DefaultHttpClient(manager, mHttpParams);
        return mHttpClient;
    }
	
	/**
	 * Shared GET helper for requests that carry no token: 60-second timeouts, body kept only on
	 * status 200, and "" for any other status or any exception. The URL is logged in unencoded
	 * form, before the JSON is URL-encoded.
	 */
	public String makeHttpGetRequest(JSONObject _object, String _url)
	{
		String reponse = "";
		try
		{
			HttpParams param = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(param, 60000);
			HttpConnectionParams.setSoTimeout(param, 60000);
			
            HttpClient client = getClient();
            HttpGet httppost = new HttpGet(_url + URLEncoder.encode(_object.toString(), "UTF-8"));
            Log.i(tag, "URL :---"+_url+_object.toString());
            httppost.setHeader("User-Agent", "apa");
            httppost.setHeader("Content-Type", "application/json");
            httppost.setParams(param);
            HttpResponse response = client.execute(httppost);
            StatusLine statusLine = response.getStatusLine();
			if( statusLine.getStatusCode() == HttpStatus.SC_OK )
			{
				HttpEntity entity = response.getEntity( );
				InputStream inStream = entity.getContent( );
				reponse = convertStreamToString( inStream );
			}
			else
			{
				response.getEntity().getContent().close();
			}
		}
		catch (UnknownHostException e)
		{
	        Log.i(tag, "Error Message in request :-" + e.getMessage());
		}
		catch(ConnectTimeoutException e)
		{
			Log.i(tag, "Error Message in request :-" + e.getMessage());
		}
		catch (ClientProtocolException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
		catch (Exception e)
		{
			Log.i(tag, "Error Message in request :-" + e.getMessage());
		}
		return reponse;
	}
	
	/**
	 * Same as the JSONObject overload, except that the payload is a JSON array; used by
	 * fetchNewsAndUpdateData.
	 */
	public String makeHttpGetRequest(JSONArray _jsonArray, String _url)
	{
		String reponse = "";
		try
		{
			HttpParams param = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(param, 60000);
			HttpConnectionParams.setSoTimeout(param, 60000);
			
            HttpClient client = getClient();
            HttpGet httppost = new HttpGet(_url + URLEncoder.encode(_jsonArray.toString(), "UTF-8"));
            httppost.setHeader("User-Agent", "apa");
            httppost.setHeader("Content-Type", "application/json");
            httppost.setParams(param);
            HttpResponse response = client.execute(httppost);
            StatusLine statusLine = response.getStatusLine();
			if( statusLine.getStatusCode() == HttpStatus.SC_OK )
			{
				HttpEntity entity = response.getEntity( );
				InputStream inStream = entity.getContent( );
				reponse = convertStreamToString( inStream );
			}
			else
			{
				response.getEntity().getContent().close();
			}
		}
		catch (UnknownHostException e)
		{
	        Log.i(tag, "Error Message in request :-" + e.getMessage());
		}
		catch(ConnectTimeoutException e)
		{
			Log.i(tag, "Error Message in request :-" + e.getMessage());
		}
		catch (ClientProtocolException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
		catch (Exception e)
		{
			Log.i(tag, "Error Message in request :-" + e.getMessage());
		}
		return reponse;
	}

	/**
	 * Reads the stream line by line and appends "\n" after each line. Line endings are normalised
	 * and a non-empty body ends with a newline: "a\r\nb" becomes "a\nb\n", and an empty body
	 * becomes "". An IOException while reading returns the text read so far, and the stream is
	 * closed in every case.
	 */
	public String convertStreamToString(InputStream is)
	{
		// InputStreamReader without a charset uses the platform default, which is UTF-8 on
		// Android.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try
		{
			while ((line = reader.readLine()) != null)
			{
				sb.append(line + "\n");
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	/**
	 * Fetches a user's small photo with a GET to the URL made from the ipaddress and
	 * getUserSmallPhoto resources plus the encoded JSON, and decodes the body as a Bitmap. The
	 * status is not checked; BitmapFactory returns null for a body it cannot decode, and null is
	 * also returned after any caught exception.
	 */
	public Bitmap getDoctorImage(Context myContext, String userId)
	{
		Bitmap bitmap = null;
		String getUserSmallPhotoURL = myContext.getResources().getString(R.string.ipaddress)+myContext.getResources().getString(R.string.getUserSmallPhoto);
		try
		{
			JSONObject jsonCredentials = new JSONObject();
			jsonCredentials.put("userId", userId);
			jsonCredentials.put("client", "apa");
			jsonCredentials.put("version", "1.0");
			jsonCredentials.put("methodName", "getUserSmallPhoto");
	
			// A new client is made for this one call and shut down after the image has been read.
			HttpClient client = new DefaultHttpClient();
			HttpGet httpPost = new HttpGet(getUserSmallPhotoURL +
											 URLEncoder.encode( jsonCredentials.toString(), "UTF-8"));
			
	        httpPost.setHeader("User-Agent", "apa");
	        httpPost.setHeader("Content-Type", "application/json");
			HttpResponse mHttpResponse = client.execute(httpPost);
			
			HttpEntity entity = mHttpResponse.getEntity( );
			InputStream inStream = entity.getContent( );
			bitmap = BitmapFactory.decodeStream(inStream);
			inStream.close();
			client.getConnectionManager().shutdown();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e)
		{
				e.printStackTrace();
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Logs in by POSTing user name, password, the stored device id and the push registration id,
	 * and returns the parsed outer reply. An empty or non-JSON reply fails at the first parse and
	 * gives null. A reply whose "reply" field is missing or is not a JSON object fails afterwards,
	 * but jobject is already set, so the outer object is still returned.
	 */
	public JSONObject loginUser(String userName, String userPassword, Context context)
	{
		String loginURL = context.getResources().getString(R.string.ipaddress)+context.getResources().getString(R.string.login);
		JSONObject jobject = null;
		JSONObject jsonCredentials = new JSONObject();
		try
		{			
			String deviceID = preferenceManager.getStringValue("DEVICE_ID");
			String registerID = preferenceManager.getStringValue("GCM_REG_ID");
			jsonCredentials.put("userName", userName);
			jsonCredentials.put("password", userPassword);
			jsonCredentials.put("deviceId", deviceID);
			jsonCredentials.put("pushDeviceId", registerID);
			jsonCredentials.put("client", "apa");
			jsonCredentials.put("version", "1.0");
			
			String reponse = makeHttpPostRequest(jsonCredentials, loginURL);
			
			jobject = new JSONObject(reponse);
            // A missing "reply" key throws here, after jobject has been assigned.
            String reply = jobject.getString("reply");
            // throws if the reply is not a JSON object
            new JSONObject(reply);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jobject;
	}
	
	/**
	 * Downloads a file into the "downloads" folder on external storage and returns its path. The
	 * file name is the last "/" segment of the URL. An existing file is fetched again only when
	 * status equals the ordinal of EventStatus.NOT_VIEWED; otherwise its path is returned at once.
	 * Returns "" for an empty URL or when a MalformedURLException or IOException is caught.
	 */
	public String downLoadPDF(String fileURL, int status)
    {
		String returnStr = "";
        if (fileURL.length() > 0)
        {
			try
			{
				String split = fileURL;
				String divide1[] = split.split("/");

				File root = Environment.getExternalStorageDirectory();
				File folder = new File(root.getAbsolutePath() + "/downloads/");
				if(!folder.exists())
				{
					// mkdir creates only the last folder level, and its result is not checked; if
					// it fails, opening the output file throws IOException and "" is returned.
					folder.mkdir();
				}
				File file = new File(folder, divide1[divide1.length-1]);
				if(!file.exists() || status == DatabaseHandler.EventStatus.NOT_VIEWED.ordinal())
				{
					int current;
					URL preurl =new URL( fileURL );
					URLConnection conn = preurl.openConnection( );

					InputStream preis = conn.getInputStream( );
					BufferedInputStream bis = new BufferedInputStream( preis );
					// 50 is only the starting capacity; ByteArrayBuffer grows as bytes are
					// appended, so the whole file is held in memory before it is written.
					ByteArrayBuffer baf = new ByteArrayBuffer( 50 );
					try
					{
						// Reads one byte per call from the buffered stream until read() returns -1
						// at end of stream.
						while ( ( current = bis.read( ) ) != -1 )
						{
							baf.append( (byte) current );
						}
					}
					finally
					{
						bis.close( );
					}
					FileOutputStream fos = new FileOutputStream( file );
					try
					{
						fos.write( baf.toByteArray( ) );
					}
					finally
					{
						fos.close( );
					}
					// file + "" calls File.toString, which gives the path built from the external
					// storage root, folder and name.
					returnStr = file + "";
				}
				else
				{
					returnStr = file + "";
				}
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
        }
        else
        {
            Log.i(tag, "Error in downloading Image. --------");
        }
        return returnStr;
	}
	
	/**
	 * Same as the two-argument downLoadPDF, except that an existing file is never fetched again,
	 * so its path is returned without contacting the server.
	 */
	public String downLoadPDF(String fileURL)
    {
		String returnStr = "";
        if (fileURL.length() > 0)
        {
			try
			{
				String split = fileURL;
				String divide1[] = split.split("/");

				File root = Environment.getExternalStorageDirectory();
				File folder = new File(root.getAbsolutePath() + "/downloads/");
				if(!folder.exists())
				{
					folder.mkdir();
				}
				File file = new File(folder, divide1[divide1.length-1]);
				if(!file.exists())
				{
					int current;
					URL preurl =new URL( fileURL );
					URLConnection conn = preurl.openConnection( );

					InputStream preis = conn.getInputStream( );
					BufferedInputStream bis = new BufferedInputStream( preis );
					ByteArrayBuffer baf = new ByteArrayBuffer( 50 );
					try
					{
						while ( ( current = bis.read( ) ) != -1 )
						{
							baf.append( (byte) current );
						}
					}
					finally
					{
						bis.close( );
					}
					FileOutputStream fos = new FileOutputStream( file );
					try
					{
						fos.write( baf.toByteArray( ) );
					}
					finally
					{
						fos.close( );
					}
					returnStr = file + "";
				}
				else
				{
					returnStr = file + "";
				}
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
        }
        else
        {
            Log.i(tag, "Error in downloading Image. --------");
        }
        return returnStr;
	}
	
	/**
	 * Fetches raw bytes from any URL with a new client and no timeouts set. Returns the body only
	 * for status 200 with an entity, and null otherwise or on a caught protocol or I/O error.
	 */
	public byte[] downloadImage(String url)
    {
		byte[] imageData = null;
        DefaultHttpClient mHttpClient = new DefaultHttpClient();
        HttpGet mHttpGet = new HttpGet(url);

        try
        {
	        Log.i("TAG", "DATABASE, downloading image");
			HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);

			if (mHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				HttpEntity entity = mHttpResponse.getEntity();

				if (entity != null)
				{
				    imageData = EntityUtils.toByteArray(entity);
				    Log.i("TAG", "DATABASE, image " + imageData);
				}
			}
        }
        catch (ClientProtocolException e)
        {
        	e.printStackTrace();
        }
        catch (IOException e)
        {
        	e.printStackTrace();
        }
		return imageData;
    }
	
	/**
	 * Fetches bytes from the ipaddress base plus the relative url, with the encoded JSON appended
	 * when _object is not null. The result is the body on status 200, or null.
	 */
	public byte[] downloadFileData(Context _context, String url,JSONObject _object)
    {
		byte[] imageData = null;
		String operationURL = _context.getResources().getString(R.string.ipaddress)+url;
        DefaultHttpClient mHttpClient = new DefaultHttpClient();
        HttpGet httpPost = null;
        try
        {
        	// UTF-8 is a charset every Java platform must support, so encoding does not throw and
        	// httpPost is set before the headers are added.
        	if(_object!=null)
        		httpPost = new HttpGet(operationURL + URLEncoder.encode(_object.toString(), "UTF-8"));
        	else
        		httpPost = new HttpGet(operationURL);
		}
        catch (UnsupportedEncodingException e1)
        {
			e1.printStackTrace();
		}
        
        httpPost.setHeader("User-Agent", "apa");
        httpPost.setHeader("Content-Type", "application/json");

        try
        {
			HttpResponse mHttpResponse = mHttpClient.execute(httpPost);

			if (mHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				HttpEntity entity = mHttpResponse.getEntity();

				if (entity != null)
				{
				    imageData = EntityUtils.toByteArray(entity);
				}
			}
        }
        catch (ClientProtocolException e)
        {
        	e.printStackTrace();
        }
        catch (IOException e)
        {
        	e.printStackTrace();
        }
		return imageData;
    }
	
	/**
	 * Downloads a stored document by fileId from DocumentRead under getFile, with the token in the
	 * URL. There is no session renewal, so an expired token gives whatever body the server sends
	 * with status 200, or null for any other status.
	 */
	public byte[] downloadDocument(Context _context, String token, String fileId)
    {
		String ip = _context.getResources().getString(R.string.ipaddress);			
		String url= ip.concat("XtrWS/DocumentRead?token=" + token + "&getFile=");
		byte[] imageData = null;
        DefaultHttpClient mHttpClient = new DefaultHttpClient();
        JSONObject json = new JSONObject();
        
        try 
        {
        	json.put("fileId", fileId);
        } 
        catch (JSONException e2)
        {
        	e2.printStackTrace();
        }        
        
        HttpGet httpPost = null;
        try
        {
        	 httpPost = new HttpGet(url + URLEncoder.encode(json.toString(), "UTF-8"));
		}
        catch (UnsupportedEncodingException e1)
        {
			e1.printStackTrace();
		}
        
        httpPost.setHeader("User-Agent", "apa");
        httpPost.setHeader("Content-Type", "application/json");
        
        try
        {
	        Log.i("TAG", "DATABASE, downloading document");
			HttpResponse mHttpResponse = mHttpClient.execute(httpPost);
			
			Log.i("TAG", "DATABASE, response =" + mHttpResponse.getStatusLine().getStatusCode());

			if (mHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				HttpEntity entity = mHttpResponse.getEntity();
				Log.d("TAG", "DATABASE, document in outer if");
				if (entity != null)
				{
				    Log.d("TAG", "DATABASE, document in inner if");
				    imageData = EntityUtils.toByteArray(entity);
				    Log.i("TAG", "DATABASE, document " + imageData);
				}
			}
        }
        catch (ClientProtocolException e)
        {
        	e.printStackTrace();
        }
        catch (IOException e)
        {
        	e.printStackTrace();
        }
		return imageData;
    }
	
	/**
	 * Same flow as downloadDocument, for an imaging report image from PatientInfoRead under
	 * getRadiologyReportImage, keyed by patientRadiologyReportId.
	 */
	public byte[] downloadImagingReport(Context _context, String token, String patientRadiologyReportId)
    {
		String ip = _context.getResources().getString(R.string.ipaddress);			
		String url= ip.concat("XtrWS/PatientInfoRead?token=" + token + "&getRadiologyReportImage=");
		byte[] imageData = null;
        DefaultHttpClient mHttpClient = new DefaultHttpClient();
        JSONObject json = new JSONObject();
        
        try 
        {
        	json.put("patientRadiologyReportId", patientRadiologyReportId);
        } 
        catch (JSONException e2)
        {
        	e2.printStackTrace();
        }        
        
        HttpGet httpPost = null;
        try
        {
        	 httpPost = new HttpGet(url + URLEncoder.encode(json.toString(), "UTF-8"));
		}
        catch (UnsupportedEncodingException e1)
        {
			e1.printStackTrace();
		}
        httpPost.setHeader("User-Agent", "apa");
        httpPost.setHeader("Content-Type", "application/json");
        
        try
        {
	        Log.i("TAG", "DATABASE, downloading report");
			HttpResponse mHttpResponse = mHttpClient.execute(httpPost);
			
			Log.i("TAG", "DATABASE, response =" + mHttpResponse.getStatusLine().getStatusCode());

			if (mHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				HttpEntity entity = mHttpResponse.getEntity();
				Log.d("TAG", "DATABASE, document in outer if");
				if (entity != null)
				{
				    Log.d("TAG", "DATABASE, document in inner if");
				    imageData = EntityUtils.toByteArray(entity);
				    Log.i("TAG", "DATABASE, document " + imageData);
				}
			}
        }
        catch (ClientProtocolException e)
        {
        	e.printStackTrace();
        }
        catch (IOException e)
        {
        	e.printStackTrace();
        }
		return imageData;
    }

	/**
	 * Uploads a user photo to ClientAccessUpload. The bitmap is compressed as JPEG at quality 100,
	 * and the bytes are sent as multipart part "data" with personId and fileLength in the "param"
	 * header. Returns the first line of the reply, or null after a failure. A null bmp throws
	 * NullPointerException before the try blocks, so it reaches the caller.
	 */
	public String uploadImage(String ip,Bitmap bmp, int userId) 
	{
		String url = ip.concat("XtrWS/ClientAccessUpload");
		ByteArrayOutputStream baos = new ByteArrayOutputStream( );
		bmp.compress( Bitmap.CompressFormat.JPEG, 100, baos );
		byte[] byteArray = baos.toByteArray( );
		
		JSONObject jsonCredentials = new JSONObject( );		
		String responseFromServerText = null;
				
		try
		{
			jsonCredentials.put("methodName", "addOrUpdateUserPhoto");
			// fileLength is the size of the compressed bytes, not of the bitmap in memory.
			jsonCredentials.put("fileLength", byteArray.length);
			jsonCredentials.put("personId", userId);
			jsonCredentials.put("User-Agent", "apa");
		}
		catch ( JSONException e )
		{
			e.printStackTrace( );
		}		
		HttpClient mHttpClient = new DefaultHttpClient( );
		HttpPost mHttpPost = new HttpPost( url );
		try
		{
			MultipartEntity entityBuilder = new MultipartEntity( );
			
			ByteArrayBody a = new ByteArrayBody( byteArray, "profilepic.png" );
			entityBuilder.addPart( "data",a );
			mHttpPost.setEntity( entityBuilder );
			mHttpPost.setHeader("param",jsonCredentials.toString( ));
			
			HttpResponse response = mHttpClient.execute( mHttpPost );
			
			BasicManagedEntity temp = ( BasicManagedEntity ) response.getEntity( );
			BufferedReader br = new BufferedReader(new InputStreamReader(temp.getContent()));
			responseFromServerText = br.readLine();
		}
		catch ( Exception e )
		{
			e.printStackTrace( );
		}
		return responseFromServerText;
	}
	
	/**
	 * Asks the server which tables changed since the last TableInfo timestamp in the local
	 * database and builds TableInfo objects from the reply. When msgToClient is not the success
	 * string, the error text is shown as a toast through runOnUiThread, which needs
	 * activityContext to be an Activity; otherwise a ClassCastException escapes. An empty or
	 * non-JSON reply gives an empty list, and a non-numeric updateCount throws
	 * NumberFormatException to the caller.
	 */
	public ArrayList<TableInfo> getUpdatedTableList(final Context activityContext)
	{
		ArrayList<TableInfo> tableInfoList= new ArrayList<TableInfo>();
		final ErrorHandler errorHandler = ErrorHandler.getErrorHandlerInstance(activityContext);
		final Context appContext = activityContext.getApplicationContext();
		DatabaseHandler databaseHandler = DatabaseHandler.getInstance(appContext);
		databaseHandler.openDatabase();
		try
		{
			JSONObject json = new JSONObject();
			json.put("client", "apa");
			json.put("version", "1.0");
			json.put("methodName", "getUpdatedTable");
			// isNewDevice is sent as the string "true" on every call.
			json.put("isNewDevice", "true");
			String lastTimeStamp = databaseHandler.getLastTimeStamp("TableInfo");
			Log.d("TAG", "Last timestamp getUpdatedTableList = " + lastTimeStamp);
			// On a first sync, with no stored timestamp, the lastTimestamp key is left out
			// entirely.
			if(lastTimeStamp != null)
			{
				json.put("lastTimestamp", lastTimeStamp);
			}
			String urlToFetchTableList = appContext.getResources().getString(R.string.ipaddress)	+appContext.getResources().getString(R.string.getUpdatedTable);
			String response=makeHttpGetRequest(json,urlToFetchTableList);
			Log.d("TAG", "Response for response = " + response);
			final JSONObject respObj = new JSONObject(response);
			final String msgQuery  =  respObj.getString("msgToClient");
			Log.d("TAG", "Response for msgToClient = " + msgQuery);
			if(msgQuery.equals(appContext.getResources().getString(R.string.success)))
			{
				String repObj  =  respObj.getString("reply");				
				// Here "reply" is a string holding a JSON array, one object per changed table.
				JSONArray jsonArray=new JSONArray(repObj);
				for(int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject json_data =jsonArray.getJSONObject(i);
					TableInfo tableInfo = new TableInfo();
					tableInfo.setUpdateTableId(json_data.getString("updateTableId"));
					tableInfo.setTableName(json_data.getString("tableName"));
					tableInfo.setLastTimestamp(json_data.getString("lastTimestamp"));
					tableInfo.setIsDeleted(json_data.getString("isDeleted"));					
					// updateCount arrives as a string and is parsed to an int; for example "12"
					// gives 12, while a value such as "" throws NumberFormatException.
					tableInfo.setUpdateCount(Integer.parseInt(json_data.getString("updateCount")));
					tableInfoList.add(tableInfo);					
				}
				return tableInfoList;
			}
			else
			{
				((Activity)activityContext).runOnUiThread(new Runnable()
		  	    {
					public void run()
					{
						Toast.makeText(appContext, "" + errorHandler.getMessage(msgQuery), Toast.LENGTH_LONG).show();
					}
		  	    });
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return tableInfoList;
	}
	
	/**
	 * Returns the getTotalTableCount URL from the ipaddress and getTotalTableCount resources, or
	 * null if building it throws; no request is sent. It still opens the database and reads the
	 * TableInfo timestamp.
	 */
	public String getUpdateTableCountUrl(Context activityContext)
	{
		final Context appContext = activityContext.getApplicationContext();
		DatabaseHandler databaseHandler = DatabaseHandler.getInstance(appContext);
		databaseHandler.openDatabase();
		String totalTableCountUrl = null;
		try
		{
			JSONObject json = new JSONObject();
			json.put("client", "apa");
			json.put("version", "1.0");
			json.put("methodName", "getTotalTableCount");
			String lastTimeStamp = databaseHandler.getLastTimeStamp("TableInfo");
			Log.d("TAG", "Last timestamp = " + lastTimeStamp);
			if(lastTimeStamp != null)
			{
				json.put("lastTimestamp", lastTimeStamp);
			}
			totalTableCountUrl = appContext.getResources().getString(R.string.ipaddress) + appContext.getResources().getString(R.string.getTotalTableCount);
		}
		catch (Exception e)
		{
			Log.e(tag, e.getMessage());
		}
		return totalTableCountUrl;
	}
	
	/**
	 * Asks the server how many tables changed since the last TableInfo timestamp and returns that
	 * count, or 0 when the request fails or msgToClient is not the success string. Both failure
	 * paths show a toast through runOnUiThread, so activityContext must be an Activity.
	 */
	public int getUpdatedTableCount(final Context activityContext)
	{
		final ErrorHandler errorHandler = ErrorHandler.getErrorHandlerInstance(activityContext);
		final Context appContext = activityContext.getApplicationContext();
		DatabaseHandler databaseHandler = DatabaseHandler.getInstance(appContext);
		databaseHandler.openDatabase();
		int totalTableCount = 0;
		try
		{
			JSONObject json = new JSONObject();
			json.put("client", "apa");
			json.put("version", "1.0");
			json.put("methodName", "getTotalTableCount");
			String lastTimeStamp = databaseHandler.getLastTimeStamp("TableInfo");
			Log.d("TAG", "Last timestamp = " + lastTimeStamp);
			if(lastTimeStamp != null)
			{
				json.put("lastTimestamp", lastTimeStamp);
			}
			String url = appContext.getResources().getString(R.string.ipaddress) + appContext.getResources().getString(R.string.getTotalTableCount);
			String response = makeHttpGetRequest(json, url);
			Log.d("TAG", "Response for getTotalTableCount = " + response);
			final JSONObject respObj = new JSONObject(response);
			final String msgQuery  =  respObj.getString("msgToClient");
			if(msgQuery.equals(appContext.getResources().getString(R.string.success)))
			{
				String repObj  =  respObj.getString("reply");
				JSONObject json_data =new JSONObject(repObj);
				// get(...).toString() accepts the count as a JSON number or as a string: 5 and "5"
				// both give 5.
				totalTableCount = Integer.parseInt(json_data.get("totalTableCount").toString());
			}
			else
			{
				((Activity)activityContext).runOnUiThread(new Runnable()
		  	    {
					public void run()
					{
						Toast.makeText(appContext, "" + errorHandler.getMessage(msgQuery), Toast.LENGTH_LONG).show();
					}
		  	    });
			}
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
			((Activity)activityContext).runOnUiThread(new Runnable()
	  	    {
	  	        public void run()
	  	        {
	  	        	// An empty reply from a failed request cannot be parsed, so network failures
	  	        	// also end here and show this toast.
	  	        	Toast.makeText(appContext, "Error in connecting server.", Toast.LENGTH_LONG).show();
	  	        }
	  	    }); 
		}		
		return totalTableCount;
	}

	/**
	 * Searches doctors by name, optionally within one specialization, through getDoctorWithLucene,
	 * so no token is used. Only the first page of up to Constants.MAX_NO_OF_SEARCH_RESULT results
	 * is requested. "reply" is a string holding a JSON array, and each element becomes a Doctor.
	 * Missing fields become "" or false through the opt getters.
	 */
	public  ArrayList< ? extends Object> fetchDoctorDetails(Context context, String searchChar, String token, String specialityId)
	{
		
		ArrayList<Doctor> doctorList = new ArrayList<Doctor>();
		JSONObject json = new JSONObject();
		try
		{
			json.put("client", "apa");
			json.put("version", "1.0");
			json.put("name", searchChar);
			if(specialityId != null)
			{
				// A null specialityId leaves this key out, so the search is not limited to one
				// specialization.
				json.put("doctorSpecializationId", specialityId);
			}
			json.put("isFromSelsadex", true);
			json.put("pageSize", Constants.MAX_NO_OF_SEARCH_RESULT);
			json.put("pageNo", 1);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		String response = callServer.getDoctorWithLucene(context, json, token);
		Log.i("TAG", "DATA, fetchDoctorDetails response = " + response);
		try
		{
			JSONObject respObj = new JSONObject(response);
			String msgQuery  =  respObj.getString("msgToClient");
			Log.d("TAG", "msgToClient = " + msgQuery);
			if(msgQuery.equals(context.getResources().getString(R.string.success)))
			{
				JSONArray replyObj  =  new JSONArray(respObj.getString("reply"));
				for(int i = 0; i < replyObj.length(); i++)
				{
					JSONObject json_data = replyObj.getJSONObject(i);
					Doctor doctor = new Doctor();
					doctor.setDoctorID(json_data.optString("id"));
					doctor.setUserID(json_data.optString("userId"));
					doctor.setfNameDoctor(json_data.optString("name"));
					doctor.setlNameDoctor(json_data.optString("lname"));
					doctor.setDoctorSpecializationId(json_data.optString("specializationId"));
					doctor.setDoctorSpecialization(json_data.optString("specialization"));
					doctor.setFromSelsadex(json_data.optBoolean("isFromSelsadex"));
					doctor.setHasPhoto(json_data.optBoolean("hasPhoto"));
					doctor.setPersonID(json_data.optString("personId"));
					doctor.setEmail(json_data.optString("email"));
					doctorList.add(doctor);
				}							
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return doctorList;
	}
	
	/**
	 * GET that, on status 200 with a non-blank body, also passes the body to addRecord(String) of
	 * the model class named _className, by reflection. Other statuses and all caught exceptions
	 * are handled as in makeHttpGetRequest. A null _className throws NullPointerException at the
	 * equals check, and the catch-all only logs it.
	 */
	public String makeHttpGetRequest(JSONObject _object, String _url, String _className)
    {
		String reponse = "";
		try
		{
			HttpParams param = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(param, 60000);
			HttpConnectionParams.setSoTimeout(param, 60000);
			
            HttpClient client = getClient();
            HttpGet httppost = new HttpGet(_url + URLEncoder.encode(_object.toString(), "UTF-8"));
            Log.i(tag, "URL :---"+_url+_object.toString());
            httppost.setHeader("User-Agent", "apa");
            httppost.setHeader("Content-Type", "application/json");
            httppost.setParams(param);
            HttpResponse response = client.execute(httppost);
            StatusLine statusLine = response.getStatusLine();
			if( statusLine.getStatusCode() == HttpStatus.SC_OK )
			{
				HttpEntity entity = response.getEntity( );
				InputStream inStream = entity.getContent( );
				reponse = convertStreamToString( inStream );
				Class[] classParameters = new Class[1];            		
        		classParameters[0] = String.class;
        		Log.e(tag, "table names="+_className);
        		// The table name "Group" maps to the class Groups, so "Group" resolves to
        		// com.selsadex.model.Groups; any other name is used unchanged, for example
        		// "Doctor" resolves to com.selsadex.model.Doctor.
        		if(_className.equals("Group"))
        			_className=_className+"s";
        		// A blank body skips the reflective call, so nothing is stored and the blank text
        		// is still returned.
        		if(reponse != null && reponse.trim().length() > 0)
        		{
        			// the model class named after the table stores the records itself
					Class cls = Class.forName("com.selsadex.model."+_className);
	        		// The target class must be in com.selsadex.model and have a public no-argument
	        		// constructor and a public addRecord(String). A failure to look it up, build
	        		// it or invoke it is caught by the final catch and only logged. reponse is
	        		// already set by then, so the raw body is still returned.
	        		Object obj = cls.getConstructor().newInstance();
	        		Method method = obj.getClass().getMethod("addRecord", classParameters);
	        		method.invoke(obj, reponse);
        		}       		
			}
			else
			{
				response.getEntity().getContent().close();
			}
		}
		catch (UnknownHostException e)
		{
	        Log.i(tag, "Error Message in request :-" + e.getMessage());
		}
		catch(ConnectTimeoutException e)
		{
			Log.i(tag, "Error Message in request :-" + e.getMessage());
		}
		catch (ClientProtocolException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
		catch (Exception e)
		{
			Log.i(tag, "Error Message in request :-" + e.getMessage());
		}
		return reponse;
    }
	
	/**
	 * Uploads an order attachment under uploadOrDeleteAttachmentToObject, using the same header
	 * layout as uploadPatientVisitHistoryDoc. patientId is left out when isFormlabOrder is true,
	 * and publishOrders with locationId are added only when isLast is true. Returns the first line
	 * of the reply, or null when the request fails.
	 */
	public String uploadPatientAttachment(Context context, ObjectAttachment patientAttachment, String patientId, String locationID, String objectTypeId, String ObjectAttachmentCategory, String token, boolean isLast, boolean isFormlabOrder)
	{
		String ip = context.getResources().getString(R.string.ipaddress);			
		String url= ip.concat("XtrWS/Upload");
		JSONObject jsonCredentials = new JSONObject();
		String responseFromServer = null;
		try
		{
			if(!isFormlabOrder)
			{
				jsonCredentials.put("patientId", patientId);
			}
			jsonCredentials.put("sessionToken", token);
			jsonCredentials.put("encounterId", patientAttachment.getEncounterId());
			jsonCredentials.put("objectId", patientAttachment.getEncounterId());
			jsonCredentials.put("fileName", patientAttachment.getFilename());
			jsonCredentials.put("fileExtension", patientAttachment.getFileExtension());
			jsonCredentials.put("objectTypeId", objectTypeId);
			jsonCredentials.put("attachmentCategoryId", ObjectAttachmentCategory);
			jsonCredentials.put("fileName", patientAttachment.getFilename());
			jsonCredentials.put("methodName", "uploadOrDeleteAttachmentToObject");
			jsonCredentials.put("fileLength", patientAttachment.getFileData().length);			
			// Only the upload flagged isLast carries publishOrders and locationId; earlier uploads
			// in the same batch send neither key.
			if(isLast)
			{
				jsonCredentials.put("publishOrders", true);
				jsonCredentials.put("locationId", locationID);
			}
		}
		catch (JSONException e)
		{

		}		
		HttpClient mHttpClient = new DefaultHttpClient();
        HttpPost mHttpPost = new HttpPost(url);
		try
        {
			MultipartEntity entityBuilder = new MultipartEntity();
			
			ByteArrayBody a = new ByteArrayBody(patientAttachment.getFileData(), "doc." + patientAttachment.getFileExtension());
			entityBuilder.addPart("data",a);
			mHttpPost.setEntity(entityBuilder);
			mHttpPost.setHeader("param",jsonCredentials.toString());
			HttpResponse response = mHttpClient.execute(mHttpPost);				
			
			BasicManagedEntity temp =( BasicManagedEntity )response.getEntity();
			BufferedReader br = new BufferedReader(new InputStreamReader(temp.getContent()));
			responseFromServer = br.readLine();
        }
		catch(Exception e)
		{
			Log.e("EXception", ""+e.getStackTrace());
        }
		finally
		{
			// The per-call client is shut down whether or not the upload succeeded.
			mHttpClient.getConnectionManager().shutdown();
		}
		Log.d("TAG", "Response for uploadVisitHistoryReport = " + responseFromServer);
		return responseFromServer;
	}
	
	/**
	 * Fetches news and updates for Constants.ACCOUNT_CODE changed since lastTimeStamp from
	 * ClientAccess, with no token. A null lastTimeStamp leaves that key out. Returns "" on failure
	 * or a non-200 status, and null only if filling the JSON throws before the request.
	 */
	public String fetchNewsAndUpdateDataByTimeStamp(Context _context, String lastTimeStamp)
    {
		String reponse = null;
		String url = _context.getResources().getString(R.string.ipaddress) + "XtrWS/ClientAccess?" + "&getNewsAndUpdateWithTimestamp=";
		JSONObject json = new JSONObject();
		try
		{
			json.put("client", "apa");
			json.put("version", "1.0");
			json.put("accountCode", Constants.ACCOUNT_CODE);
			json.put("lastTimestamp", lastTimeStamp);
			reponse = makeHttpGetRequest(json,url);
		
		}
		catch (ParseException | JSONException e)
		{
		}
		
		Log.d("TAG", "RESPONSE, registerRegId = " + reponse);
		return reponse;
    }
	
}
