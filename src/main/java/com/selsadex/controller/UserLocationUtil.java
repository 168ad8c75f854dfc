/*
 * Fetches place suggestions and coordinates from the Places autocomplete and details web services,
 * geocodes between coordinates and addresses with the platform Geocoder, builds a periodic
 * location request, and formats address parts stored in preferences for display. The callback
 * field links these pieces: constructing an AsyncTaskUserLocation sets it from the passed context.
 * getLatLngUsingReference and getAddressFromLocation then push the parsed address parts and
 * coordinates to its seven-argument method while still on the background thread. After that,
 * onPostExecute hands the returned string to its one-argument method on the UI thread. So a task
 * must be constructed before either method can report anything.
 */
package com.selsadex.controller;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationRequest;
import com.selsadex.CoreSystemContext;
import com.selsadex.R;
import com.selsadex.model.LocationName;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLocationUtil {

	private static final String LOG_TAG = "UserLocationUtil";
	private static final String API_KEY = "YOUR_PLACES_API_KEY";
	/**
	 * Evaluated once when the class is first loaded, so CoreSystemContext must already hold its
	 * instance and resources by then.
	 */
	private static final String PLACES_API_BASE = CoreSystemContext.getInstance().getString(R.string.maps_api_base) + "/place";
	private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
	private static final String TYPE_DETAILS = "/details";
	private static final String OUT_JSON = "/json";
	/**
	 * Null until an AsyncTaskUserLocation is constructed on this instance; the lookup methods
	 * check it before reporting and otherwise only return their string.
	 */
	private UserLocationUtilCallback callback;

	/**
	 * Reads the whole HTTP response into memory before parsing it. It returns null on a URL or
	 * connection error, or when the body lacks a predictions array. A JSON error inside the loop
	 * returns the entries already added, so callers must handle null as well as a short list.
	 */
	public ArrayList<LocationName> autocomplete(String input) {
		ArrayList<LocationName> resultList = null;

		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();
		try {
			// The input must not be null, since URLEncoder.encode would throw an uncaught
			// NullPointerException; spaces become '+', so "main street" is sent as "main+street".
			String inputQuery = "&input=" + URLEncoder.encode(input, "utf8");
			StringBuilder sb = new StringBuilder(PLACES_API_BASE + TYPE_AUTOCOMPLETE
					+ OUT_JSON);
			sb.append("?sensor=false&key=" + API_KEY);
			// Adds a country filter to the components parameter, so predictions are limited to
			// that country.
			sb.append("&components=country:in");
			sb.append(inputQuery);

			URL url = new URL(sb.toString());
			conn = (HttpURLConnection) url.openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream());

			// Load the results into a StringBuilder
			int read;
			// Copies only read chars from each chunk because the last one is usually partial; a
			// 2500-char body is read as 1024, 1024 and 452.
			char[] buff = new char[1024];
			while ((read = in.read(buff)) != -1) {
				jsonResults.append(buff, 0, read);
			}
		} catch (MalformedURLException e) {
			Log.e(LOG_TAG, "Error processing Places API URL", e);
			return resultList;
		} catch (IOException e) {
			Log.e(LOG_TAG, "Error connecting to Places API", e);
			return resultList;
		} finally {
			// Runs after the early returns in the catch blocks too, so the connection is released
			// on every path.
			if (conn != null) {
				conn.disconnect();
			}
		}

		try {
			// Create a JSON object hierarchy from the results
			JSONObject jsonObj = new JSONObject(jsonResults.toString());
			JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

			// Extract the place descriptions and references from the results
			resultList = new ArrayList<LocationName>(predsJsonArray.length());
			for (int i = 0; i < predsJsonArray.length(); i++) {
				LocationName locationName = new LocationName();
				// Each prediction must carry both description and reference, or getString throws
				// and the loop stops there; the reference is what getLatLngUsingReference expects
				// later.
				locationName.setName(predsJsonArray.getJSONObject(i).getString("description"));
				locationName.setReference(predsJsonArray.getJSONObject(i).getString("reference"));
				resultList.add(locationName);
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Cannot process JSON results", e);
		}

		return resultList;
	}
	
	/**
	 * Takes a reference from autocomplete and appends it to the URL as is, so it must already be
	 * URL-safe. It returns "lat,lng", for example "12.5,77.25", only when the result has geometry,
	 * and "" otherwise.
	 */
	public String getLatLngUsingReference(String input) {
		
		 String latlng = "";
		
		 HttpURLConnection conn = null;
		 
		 StringBuilder jsonResults = new StringBuilder();
		 
		 try {
			 
			 StringBuilder sb = new StringBuilder(PLACES_API_BASE + TYPE_DETAILS + OUT_JSON);
			 sb.append("?reference=");
			 sb.append(input);
			 sb.append("&sensor=true");
			 sb.append("&key=");
			 sb.append(API_KEY);
			  
			 URL url = new URL(sb.toString());
			 conn = (HttpURLConnection) url.openConnection();
			 
			 InputStreamReader in = new InputStreamReader(conn.getInputStream());
			 // Load the results into a StringBuilder
			 int read;
			 char[] buff = new char[1024];
			 while ((read = in.read(buff)) != -1) {
				 jsonResults.append(buff, 0, read);
			 }
			} catch (MalformedURLException e) {
					
					Log.e(LOG_TAG, "Error processing Places API URL", e);
					return latlng;
			} catch (IOException e) {
					Log.e(LOG_TAG, "Error connecting to Places API", e);
					return latlng;
			} finally {
					if (conn != null) {
							conn.disconnect();
					}
			}
			
		 String address = null;
		 String city = null;
		 String area = null;
		 String state = null;
		 // These "0.0" defaults, and the null address parts, are what the callback receives when
		 // the status is not OK or parsing fails early.
		 String latitude = "0.0";
		 String longitude = "0.0";
		 boolean getLocationFromAddress = false;
		 
		 try {
			// Create a JSON object hierarchy from the results
			 JSONObject jsonObj = new JSONObject(jsonResults.toString());
			 
			 String status = jsonObj.getString("status");
			 
			 if(null != status){
         		// Only an OK status, in any letter case, is parsed; any other status leaves every
         		// field at its default.
         		if(status.equalsIgnoreCase("OK")){
         			 if(jsonObj.has("result")){
         		    	 JSONObject resultObject = jsonObj.getJSONObject("result");
         		    	 if(resultObject.has("geometry")){
         		    		 JSONObject geometryObj=resultObject.getJSONObject("geometry");
         		    		 // A geometry object without a location makes getJSONObject throw,
         		    		 // which skips the address parsing below as well.
         		    		 JSONObject locationObj=geometryObj.getJSONObject("location");
         		    		 
         		    		 longitude = locationObj.get("lng").toString();
         		    		 latitude = locationObj.get("lat").toString();
         		    		 
          	 			    latlng = latitude +","+ longitude;
         		    	 }
         		    	 
         		    	 if(resultObject.has("formatted_address")){
         		    		 address = resultObject.getString("formatted_address");
         		    	 }
         		    	 
         		    	 if(resultObject.has("address_components")){
         		    		 
         		    		 JSONArray addressComponentsList = resultObject.getJSONArray("address_components");
         		    		 
	         		    	 // The first component whose first type contains "sublocality_level"
	         		    	 // fixes area for good. A plain "sublocality" only sets it until such
	         		    	 // a component appears: sublocality "A" followed by
	         		    	 // sublocality_level_1 "B" yields area "B".
	         		    	 boolean isAreaSet = false;
	         		    	 for(int i = 0; i < addressComponentsList.length(); i++) {
	         		    		 
	         		    		 JSONObject jsonObject = addressComponentsList.getJSONObject(i);
	   		    		    	 JSONArray addressComponentsArray = jsonObject.getJSONArray("types");
	   		    		    	 
	   		    		    	 // Only the first type of each component is examined, and an empty
	   		    		    	 // types array throws and ends parsing.
	   		    		    	 String addressType = addressComponentsArray.getString(0);
	   		    		    	 String addressValue = jsonObject.getString("long_name");
	   		    		    	 
	   		    		    	 if(!isAreaSet) {
	   		    		    		 if(addressType.contains("sublocality_level")) {
	   		    		    			area = addressValue;
	   		    		    			isAreaSet = true;
	   		    		    		 } else if(addressType.equalsIgnoreCase("sublocality")) {
	   		    		    			area = addressValue;
	   		    		    	     }
	   		    		    	 } 
	   		    		    	 
	   		    		    	 // City keeps whichever locality or administrative_area_level_2
	   		    		    	 // comes first, while state takes the last
	   		    		    	 // administrative_area_level_1 seen.
	   		    		    	 if(addressType.equalsIgnoreCase("locality") || addressType.equalsIgnoreCase("administrative_area_level_2")) {
	   		    		    		 if(null == city) {
		   		    		    		 city = addressValue;
	   		    		    		 }
	   		    		    	 } else if(addressType.equalsIgnoreCase("administrative_area_level_1")) {
	   		    		    		 state = addressValue;
	   		    		    	 }
	         		    	 } 
         		    	 } 
         			}
         		}
			 }
		 } catch (JSONException e) {
			 Log.e(LOG_TAG, "Cannot process JSON results", e);
		 }
		 
		 // Fires even after a JSON error, carrying whatever was parsed before it, on the thread
		 // that called this method.
		 if(callback != null) {
			 // The place's coordinates ("0.0" without geometry) go out with the flag false here.
			 callback.callback(address, area, city, state, latitude, longitude, getLocationFromAddress);
		 }
		 
		return latlng;
	}
	
	
	/**
	 * Being an inner class, each task belongs to one UserLocationUtil and replaces that instance's
	 * callback when constructed.
	 */
	public class AsyncTaskUserLocation extends AsyncTask<Void, Void, String> {
 		
		private Location location;
		private Context activityContext;
		private boolean getAddressFromLocation;
		
		private String address;
		private boolean getLocationFromAddress;
		
		
		public AsyncTaskUserLocation(Context context, Location location, boolean getAddressFromLocation){
			activityContext = context;
	        this.location = location;
	        this.getAddressFromLocation  = getAddressFromLocation;
	        // The context must implement UserLocationUtilCallback, or this cast throws
	        // ClassCastException at construction.
	        callback = (UserLocationUtilCallback) activityContext;
		}
		
		/**
		 * Leaves getAddressFromLocation false, so the task resolves the given string as a place
		 * reference rather than geocoding a Location.
		 */
		public AsyncTaskUserLocation(Context context, String address, boolean getLocationFromAddress){
			activityContext = context;
			this.address = address;
	        this.getLocationFromAddress  = getLocationFromAddress;
	        callback = (UserLocationUtilCallback) activityContext;
		}
		
		
		@Override
		protected String doInBackground(Void... params) {		 
			// The result is either the geocoded address text or "lat,lng", with "" when either
			// lookup fails.
			return getAddressFromLocation ? getAddressFromLocation(activityContext, location) : getLatLngUsingReference(address);
    	}
    
	    @Override
		protected void onPostExecute(String result) {
	    	super.onPostExecute(result);
	    	
	    	// Runs on the UI thread after any seven-argument callback from doInBackground has
	    	// already fired.
	    	callback.callback(result);
		}
	   
	}
	
	public static final long LOCATION_REQUEST_TIMEOUT = 30000;//ms
	private static final int MILLISECONDS_PER_SECOND = 1000;
	private static final int UPDATE_INTERVAL_IN_SECONDS = 5;
	/**
	 * 1000 * 5 gives 5000 ms between regular updates.
	 */
	private static final long UPDATE_INTERVAL_IN_MILLISECONDS = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
	 
	private static final int FAST_CEILING_IN_SECONDS = 1;
	/**
	 * 1000 * 1 gives 1000 ms, the fastest rate at which updates are accepted.
	 */
	private static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS = MILLISECONDS_PER_SECOND * FAST_CEILING_IN_SECONDS;

	/**
	 * Builds a new request on each call, asking for high-accuracy updates every 5 s and accepting
	 * them as often as every 1 s.
	 */
	public static LocationRequest getLocationRequest() {
		
		LocationRequest mLocationRequest;
		mLocationRequest = LocationRequest.create();
	    mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
	    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	    mLocationRequest.setFastestInterval(FAST_INTERVAL_CEILING_IN_MILLISECONDS);
	    
	    return mLocationRequest;
	}
	
    /**
     * Asks the Geocoder for at most one address and reports it through the callback with the flag
     * set to true. The reported coordinates come from the found Address, not from the Location
     * passed in. The location must not be null.
     */
    public String getAddressFromLocation(final Context activityContext, final Location location) {
    	
    	Geocoder gcd = new Geocoder(activityContext, Locale.getDefault());
        List<Address> addresses;
        String latitude = "0.0";
        String longitude = "0.0";
        String address = null;
        String city = null;
        String area = null;
        String state = null;
        boolean getLocationFromAddress = false;
        
        try {
        	// IOException, for example when no geocoding backend or network is available, and
        	// IllegalArgumentException for out-of-range coordinates both return "" without
        	// invoking the callback.
        	addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException ioException) {
			return "";
		} catch (IllegalArgumentException illegalArgumentException) {
			return "";
		}
        
        if (addresses != null && addresses.size() > 0) {
            Address _address = addresses.get(0);
            
            getLocationFromAddress = true;
            latitude = String.valueOf(_address.getLatitude());
            longitude = String.valueOf(_address.getLongitude());
            area = _address.getSubLocality();
            city = _address.getLocality();
            state = _address.getAdminArea();
            
            // Builds the short form only when the address has more than one line and both
            // sublocality and locality are known: "A", "B" and "C" give "A, B, C"; otherwise the
            // first full address line is used.
            if(_address.getMaxAddressLineIndex() > 0 && _address.getSubLocality() != null && _address.getLocality() != null) {
            	address = _address.getSubLocality()+", "+_address.getLocality()+", "+ _address.getAdminArea();
            } else {
            	address = _address.getAddressLine(0);
            }
            
    		if(callback != null) {
    			callback.callback(address, area, city, state, latitude, longitude, getLocationFromAddress);
    		}
        } else {
        	// No match yields "" and the callback is not invoked.
        	address = "";
        }
        
        return address;
    }
    
    /**
     * Forward-geocodes the trimmed, lower-cased text and returns the first match as "lat,lng", or
     * "" when nothing matches or an IOException occurs; addr must not be null.
     */
    public String getLatitudeAndLongitudeFromAddress(final Context activityContext, final String addr) {
    	
    	Geocoder coder = new Geocoder(activityContext, Locale.getDefault());
        List<Address> address;
        
        try {
        	address = coder.getFromLocationName(addr.trim().toLowerCase(), 1);
        	if (address.size() > 0) {
        		return String.valueOf(address.get(0).getLatitude()) + "," + String.valueOf(address.get(0).getLongitude());
        	}
        } catch (IOException ex) {
        	ex.printStackTrace();
        }
        
    	return "";
    }
	
	/**
	 * Joins the stored AREA, CITY and STATE values with ", ", skipping null ones, and falls back
	 * to the stored ADDRESS value when nothing remains.
	 */
	public String getSelectedAddress(SharedPreferenceManager preferenceManager) {

	    String displayAddress = "";

		String area = preferenceManager.getStringValue("AREA");
		String city = preferenceManager.getStringValue("CITY");
	    String state = preferenceManager.getStringValue("STATE");

	    if(area != null) {
	        displayAddress = new StringBuffer(displayAddress).append(area).append(", ").toString();
	    }
	    
	    if(city != null) {
	    	displayAddress =  new StringBuffer(displayAddress).append(city).append(", ").toString();
	    }
	    
	    if(state != null) {
	        displayAddress =  new StringBuffer(displayAddress).append(state).toString();
	    }
	    
	    // Drops a trailing comma left when the last present part is not STATE: area "A" alone
	    // gives "A, ", which becomes "A"; "A", "B" and "C" stay "A, B, C".
	    if(displayAddress.trim().length() > 0 && displayAddress.trim().lastIndexOf(",") == (displayAddress.trim().length() - 1)) {
	    	displayAddress = displayAddress.substring(0, displayAddress.lastIndexOf(","));
	    }
	    
	    if(displayAddress != null && displayAddress.trim().length() == 0){
	    	displayAddress = preferenceManager.getStringValue("ADDRESS");
	    }

	    return displayAddress;
	}
	
	/**
	 * Prefers the stored CITY value, then STATE, then ADDRESS; an empty or blank CITY string still
	 * blocks STATE and falls through to ADDRESS.
	 */
	public String getLocationNameToDisplay(SharedPreferenceManager preferenceManager) {

	    String displayAddress = "";

	    String city = preferenceManager.getStringValue("CITY");
	    String state = preferenceManager.getStringValue("STATE");

	    if(city!=null) {
	    	displayAddress =  new StringBuffer(displayAddress).append(city).toString();
	    } else if(state!=null){
	    	displayAddress =  new StringBuffer(displayAddress).append(state).toString();
	    }
	    
	    if(displayAddress != null && displayAddress.trim().length() == 0){
	    	displayAddress = preferenceManager.getStringValue("ADDRESS");
	    }

	    return displayAddress;
	}
	
	/**
	 * Gives "area, city", with no trailing-comma trimming and no fallback: area "A" alone gives
	 * "A, ", and both null give "".
	 */
	public String getSelectedAddressWithAreaAndCity(SharedPreferenceManager preferenceManager) {

	    String displayAddress = "";

	    String area = preferenceManager.getStringValue("AREA");
	    String city = preferenceManager.getStringValue("CITY");

	    if(area != null) {
	        displayAddress = new StringBuffer(displayAddress).append(area).append(", ").toString();
	    }
	    
	    if(city != null) {
	    	displayAddress =  new StringBuffer(displayAddress).append(city).toString();
	    }

	    return displayAddress;
	}
	
	/**
	 * Returns true only for ConnectionResult.SUCCESS; any other status code returns false, and no
	 * resolution dialog is shown here.
	 */
	public boolean servicesConnected(Activity context) {

		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

	    if (resultCode == ConnectionResult.SUCCESS) {
	        return true;
	    } else {
	        return false;
	    }
	}

}
