/*
 * Collects and submits a lab test order. The tests and patient details arrive as extras on the
 * launching intent, the lab is picked on a search screen, and the user fills in area, pincode,
 * city and state before the order is posted with the stored token. Tapping the animated
 * auto-detect icon starts location updates. The first fix stops them and runs
 * GetAddressOrLatLongTask, which turns it into "area,city,state" and fills the fields. The
 * location client connects in onResume and disconnects in onPause. latitude, longitude and
 * mAddress are written on background threads and read on the UI thread.
 */
package com.selsadex.xtremum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.CallServer;
import com.selsadex.model.Constants;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.ErrorHandler;
import com.selsadex.model.SearchMlovAutoCompleteAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, location-client callback and location listener, so every event
 * on this screen ends up in the methods below.
 */
public class LabOrderActivity extends Activity implements View.OnClickListener,
 		
		GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener{
	
	private EditText edt_area;
	private EditText edt_pincode;
	private TextView txt_select_lab;
	private TextView txt_selected_test;
	private TextView txt_search_lab;
	private TextView txtHeader;
	private TextView txt_address;
	Context mAppContext;
	
	/**
	 * Static, so the picked city and state ids are shared by all instances and outlive a recreated
	 * screen. assignIdForCode sets them and removeIdForCode sets them back to zero.
	 */
	private static int cityId =0;
	private static int stateId =0;
	private AutoCompleteTextView at_city;
	private AutoCompleteTextView at_state;
	private ImageButton imgCancel;
	private Button btn_order;
	private ImageView imgAutoDetect;
	private LinearLayout lin_test;
	
	SharedPreferenceManager preferenceManager;
	String token;
	
	/************** Capture Location********************/ 
	private LocationClient mLocationClient;
    /**
     * Asks for high-accuracy fixes every five seconds. onLocationChanged removes updates on the
     * first non-null fix, so each tap normally handles one fix.
     */
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(5000)         // 5 seconds
            .setFastestInterval(16)    // 16ms = 60fps
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	/**
	 * Coordinates are kept as text, and "0.0" stands for no coordinates. The geocoding paths below
	 * overwrite them.
	 */
	private String longitude = "0.0";
	private String latitude = "0.0";
	/**
	 * Filled by the reverse lookup on a background thread and read in onPostExecute. An empty
	 * value means no address was found.
	 */
	private String mAddress = "";
	private String TAG = "LabOrderActivity";
	
	/******************Search****************************/
	static final int LAB_INFO_REQUEST = 100;
	/**
	 * Loaded in onCreate before setUpUI runs, because setUpUI applies it to the order button.
	 */
	private Typeface OpenSans_Regular_Font; 
	
	private Typeface regular ;
	private Typeface light ;
	String cityName;
	String stateName;
	String zipCodeName;
	String area;
	private TextView txtTest = null;
	/**
	 * Empty until a lab comes back from the search screen. A non-empty lab_email is the first
	 * condition for placing an order.
	 */
	String lab_name = "";
	String lab_id = "";
	String lab_email = "";
	String name;
	String cellPhoneNo;
	/**
	 * Filled from the intent extras. The names are listed on screen and the ids are sent as a JSON
	 * array in the order body.
	 */
	ArrayList<String> testName =  new ArrayList<String>();
	ArrayList<String> testId =  new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
		DeviceUtilities.hideStatusBar(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.setContentView(R.layout.lab_order_layout);
		
		// The application context is used for preferences and toasts, so neither holds on to this
		// activity.
		mAppContext = getApplicationContext();
		OpenSans_Regular_Font = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
		setUpUI();
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);
		Bundle b = getIntent().getExtras();
		// Reset so that, without extras, no test rows are built. testId keeps its empty list in
		// that case.
		testName = null;
		if(b!=null) {
			testName = b.getStringArrayList("testName");
			testId = b.getStringArrayList("testId");
			name = b.getString("patientName");
			cellPhoneNo = b.getString("cellNo");
			Log.i(TAG, "Test Name :" +testName);
		}
		
		if(testName!=null) {
			// Adds one styled TextView per test name to lin_test. The regular font used here is
			// loaded by setUpUI, which has already run at this point.
			for(int i =0 ; i< testName.size(); i++) {
				txtTest = new TextView(LabOrderActivity.this);
				
				txtTest.setText(testName.get(i).toString());
				txtTest.setTypeface(regular);
				txtTest.setTextColor(Color.parseColor("#4f4f4f"));
				txtTest.setTextSize(17f);
				lin_test.addView(txtTest);
			}
		}
		
	}	
@Override
protected void onResume() {
	super.onResume();
	// The client is created once and reused. It connects on every resume and is released in
	// onPause. The token is read again each time, so a token stored while the screen was away is
	// used for the order.
	setUpLocationClientIfNeeded();
	mLocationClient.connect();
	token = preferenceManager.getStringValue("TOKEN");
}

/*
 * Set up the location client.
 */
private void setUpLocationClientIfNeeded() {
	if (mLocationClient == null) {
		mLocationClient = new LocationClient(getApplicationContext(), this, this);
	}
}
	
@Override
public void onPause() {
	super.onPause();
	// The null check covers a pause that comes before any resume has created the client.
	if (mLocationClient != null) {
		mLocationClient.disconnect();
	}
}
@Override
public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.lab_order, menu);
	return true;
}
/**
 * Identifies the Id of all fields on the screen to
 * enable their functionality
 */
private void setUpUI(){
	imgCancel = (ImageButton) findViewById(R.id.imgCancel);
	txt_address = (TextView) findViewById(R.id.txt_address);
	txt_select_lab = (TextView) findViewById(R.id.txt_select_lab);
	txt_selected_test = (TextView) findViewById(R.id.txt_selected_test);
	txtHeader = (TextView) findViewById(R.id.txtHeader);
	txt_search_lab = (TextView) findViewById(R.id.txt_search_lab);
	edt_area  = (EditText) findViewById(R.id.edt_area);
	edt_pincode = (EditText) findViewById(R.id.edt_pincode);
	imgAutoDetect = (ImageView) findViewById(R.id.imgAutoDetectLab);
	btn_order = (Button) findViewById(R.id.btn_order);
	// Set here with the font loaded in onCreate, then set again below with the regular font loaded
	// in this method.
	btn_order.setTypeface(OpenSans_Regular_Font);
	at_state = (AutoCompleteTextView) findViewById(R.id.at_state);
	at_city = (AutoCompleteTextView) findViewById(R.id.at_City);
	
	/**************************Fonts*****************/
	regular = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
	light = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Light.ttf");
	txt_address.setTypeface(regular);
	txt_select_lab.setTypeface(regular);
	txt_selected_test.setTypeface(regular);
	txtHeader.setTypeface(regular);
	edt_area.setTypeface(regular);
	edt_pincode.setTypeface(regular);
	btn_order.setTypeface(regular);
	
	/*********************OnClickListener***************/
	imgCancel.setOnClickListener(this);
	// onClick and onPostExecute cast this background to AnimationDrawable, so this resource must
	// stay a frame animation.
	imgAutoDetect.setBackgroundResource(R.drawable.auto_detect_anim);
	txt_search_lab.setOnClickListener(this);
	btn_order.setOnClickListener(this);
	imgAutoDetect.setOnClickListener(this);
	
	/***************************AutoCompleteTextView***************/
	at_state.setPaintFlags(at_state.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	at_city.setPaintFlags(at_city.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	at_state.setTypeface(light);
	at_city.setTypeface(light);
	
	/*********************LinearLayout************************/
	lin_test = (LinearLayout) findViewById(R.id.lin_select_test_layout);
	
	// The same state and city views found above get the adapters. The current stateId and cityId
	// are passed by value at setup time.
	initAutoCompletetextViews((AutoCompleteTextView) findViewById(R.id.at_state), Constants.searchStateCode,stateId);
	initAutoCompletetextViews((AutoCompleteTextView) findViewById(R.id.at_City), Constants.searchCityCode,cityId);


}
	@Override
	public void onClick(View v) {
		if (v == imgCancel) {
			finishActivity();
		}else if (v==btn_order) {
			// The inputs are copied into fields when the button is tapped, so PlaceLabOrder reads
			// them from its background thread without touching the views.
			cityName = at_city.getText().toString();
			stateName = at_state.getText().toString();
			zipCodeName = edt_pincode.getText().toString();
			area = edt_area.getText().toString();
			// Checks run in the order lab, city, state, pincode, area. Only the first empty value
			// gets a toast, and the order starts only when all five are filled.
			if(!lab_email.equals("") && lab_email != null) {
				if(!cityName.equals("") && cityName != null) {
					if(!stateName.equals("") && stateName != null) {
						if(!zipCodeName.equals("") && zipCodeName != null) {
							if(!area.equals("") && area != null) {
								new PlaceLabOrder().execute();
							}else 
								Toast.makeText(mAppContext, mAppContext.getString(R.string.please_select_value_for_area), Toast.LENGTH_SHORT).show();
						}else 
							Toast.makeText(mAppContext, mAppContext.getString(R.string.please_select_value_for_pincode), Toast.LENGTH_SHORT).show();
						}else
							Toast.makeText(mAppContext, mAppContext.getString(R.string.please_select_value_for_state), Toast.LENGTH_SHORT).show();
					}else 
						Toast.makeText(mAppContext, mAppContext.getString(R.string.please_select_value_for_city), Toast.LENGTH_SHORT).show();
					}
				else 
				Toast.makeText(mAppContext, mAppContext.getString(R.string.please_select_value_for_lab), Toast.LENGTH_SHORT).show();
			
		}else if (v==imgAutoDetect) {
			
			// The running state of the animation is the on/off state of auto-detect.
			AnimationDrawable frameAnimation = (AnimationDrawable) imgAutoDetect.getBackground();
			
			// Turning off removes updates only if the client is connected. Setting the resource
			// again resets the icon after stop().
			if (frameAnimation.isRunning())
			{
				if (mLocationClient.isConnected()) {
					stopPeriodicUpdates();
				}
				frameAnimation.stop();
				imgAutoDetect.setBackgroundResource(R.drawable.auto_detect_anim);
			}
			else {
				// The animation starts even when the client is not connected. In that case no
				// updates are requested, and the user has to tap twice to try again.
				frameAnimation.start();
				
				if (mLocationClient.isConnected()) {
					
			startPeriodicUpdates();
			}
			}
			
		}else if(v==txt_search_lab){
			// Opens the search screen for a laboratory search. The chosen lab comes back in
			// onActivityResult.
			Intent ts = new Intent(this, MasterSearchActivity.class);
			ts.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ts.putExtra("AUTO_LOAD_SEARCH", true);
			ts.putExtra("AUTO_SEARCH_TYPE", MasterSearchFragment.SEARCH_ITEMS_TYPE.LABORATORY.toString());
			startActivityForResult(ts, LAB_INFO_REQUEST);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any OK result carrying extras replaces the chosen lab.
		// getLong gives 0 when labId is absent, so lab_id becomes "0".
		if (resultCode == Constants.RESULT_OK) {
            Bundle extra = data.getExtras();
            if (extra !=null) {
				txt_search_lab.setText(extra.getString("labName"));
				lab_name = extra.getString("labName");
				lab_id = String.valueOf(extra.getLong("labId"));
				lab_email = extra.getString("labEmail");
			}else
				Log.i(TAG, "Bundle is empty");
			}
		
	}
	
	/******************
	 * Capture Location
	 ****************** 
	 */
	
	@Override
	public void onLocationChanged(Location location) {
		
		// Updates are removed before the task starts, so later fixes from the same request are not
		// geocoded again. The true flag picks the address-from-location path.
		if(location!=null){
			Log.i("Tag", "LOCATION, in onLocationChanged, latitude  = " + location.getLatitude());
			Log.i(TAG, "LOCATION, in onLocationChanged, longitude = " + location.getLongitude());
			stopPeriodicUpdates();
			new GetAddressOrLatLongTask(LabOrderActivity.this, location, true).execute();
			
		}else{
			Log.i(TAG, "LOCATION, in onLocationChanged, location is null");
		}
	}
	
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.i(TAG, "Connection Failed");

	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		Log.i(TAG, "Connected to location service");
	
	}
	@Override
	public void onDisconnected() {
		
	}
	
	@SuppressWarnings("deprecation")
	private void startPeriodicUpdates() {
		// Fixes are delivered to onLocationChanged because this activity is passed as the
		// listener.
		mLocationClient.requestLocationUpdates(REQUEST, this);
	}

	private void stopPeriodicUpdates() {
		mLocationClient.removeLocationUpdates(this);
	}
	
	/**
	 * Looks up the latitude and longitude of an address with the Google geocoding service
	 */
	public void getLatLongFromAddress2(String youraddress) 
	{
		
        // The address text is added to the query as given. The reply is read one byte at a time,
        // and each byte is cast to a char.
        String uri = getString(R.string.maps_api_base) + "/geocode/json?address=" +
                 youraddress + "&sensor=false";
        HttpGet httpGet = new HttpGet(uri);
        HttpClient client = new DefaultHttpClient();
        HttpResponse response;
        StringBuilder stringBuilder = new StringBuilder();
        JSONObject jsonObject;
			// Network errors are swallowed, which leaves the buffer empty or partial. JSON parsing
			// then fails and is caught, so latitude and longitude keep their old values.
			try {
			        response = client.execute(httpGet);
					HttpEntity entity=response.getEntity();
					 InputStream stream = entity.getContent();
					 try {
	                 int b;
	                 while ((b = stream.read()) != -1)
	                 {
	                     stringBuilder.append((char)b);
	                 }
					 } finally {
						 stream.close();
					 }

			} catch (ClientProtocolException e) {
		
			} catch (IOException e) {
				
			} finally {
				// Runs whether or not the request succeeded, so the client's connections are
				// released every time.
				client.getConnectionManager().shutdown();
			}

	                 Log.i("CAPTURE LOCATION", "Response from google maps url = "+stringBuilder.toString());
	                 jsonObject = new JSONObject();
				        try {
							jsonObject = new JSONObject(stringBuilder.toString());
							// Only the first result's geometry.location is used. lng and lat are
							// stored as text.
							longitude =((JSONArray)jsonObject.get("results")).getJSONObject(0)
			                          .getJSONObject("geometry").getJSONObject("location")
			                         .getDouble("lng") +"";
							 
							 latitude = ((JSONArray)jsonObject.get("results")).getJSONObject(0)
			                          .getJSONObject("geometry").getJSONObject("location")
			                          .getDouble("lat") + "";
							 
							 Log.i("TAG", "latitude = "+latitude);
					         Log.i("TAG", "longitude = "+longitude);
						} catch (JSONException e) {
						
							e.printStackTrace();
						}

    }

	/**
	 * Reverse-geocodes lat and lng over HTTP and returns "city-area" text for onPostExecute to
	 * split. Any failure, a status other than OK, or too few names gives an empty string.
	 */
	public String getStringFromLocation(double lat, double lng)  {

		String ret = "";

		try {
			// Locale.ENGLISH makes %f use a dot as the decimal separator whatever the device
			// locale, with six decimals, so 12.5 becomes "12.500000". The reply language follows
			// the device language.
			String address = String.format(Locale.ENGLISH, getString(R.string.maps_api_base) +
		            "/geocode/json?latlng=%1$f,%2$f&sensor=true&language=" +
		            Locale.getDefault().getLanguage(), lat, lng);
		    HttpGet httpGet = new HttpGet(address);
		    HttpClient client = new DefaultHttpClient();
		    StringBuilder stringBuilder = new StringBuilder();

		    try {
		    HttpResponse response = client.execute(httpGet);
			HttpEntity entity = response.getEntity();
			InputStream stream = entity.getContent();
			try {
			    // Reads through a UTF-8 reader, so multi-byte characters in place names are
			    // decoded as whole characters.
			    InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
		    int b;
		    while ((b = reader.read()) != -1) {
		        stringBuilder.append((char) b);
		    }
			} finally {
				stream.close();
			}
		    } finally {
		    	client.getConnectionManager().shutdown();
		    }
			
		    JSONObject jsonObject = new JSONObject();
		    
			jsonObject = new JSONObject(stringBuilder.toString());
			
			
			ArrayList<String> strAddressArray = new ArrayList<String>();
		    String strStatus = jsonObject.getString("status");

	
	        if ("OK".equalsIgnoreCase(strStatus)) {
	            JSONArray resultsArray = jsonObject.getJSONArray("results");
	            if(resultsArray.length() > 0)
	            {
	                JSONObject zeroResultObj = resultsArray.getJSONObject(0);
	                
	                JSONArray addressArray = zeroResultObj.getJSONArray("address_components");

	                // Keeps long_name only for components whose first type passes isFieldRequired,
	                // in the order the response lists them.
	                for (int i = 0 ; i < addressArray.length() ; i++) {

	                    JSONObject addressObj = addressArray.getJSONObject(i);

	                    JSONArray typeArray = addressObj.getJSONArray("types");

	                    if (typeArray.length() > 0) {
	                        String type = (String)typeArray.get(0);
	                        if(isFieldRequired(type))
	                        {
	                            if(type.length() > 0)
	                            {
	                                // Getting the right name of the locality
	                                strAddressArray.add(addressObj.getString("long_name"));
	                            }
	                        }
	                    }
	                }
	                // Only a list of three or more names builds a text. With four names [a, b, c,
	                // d] the start index is 2 and the result is "c,d,b", split by onPostExecute.
	                int rightNameStartIndex = strAddressArray.size() - 2;
	                // With three names [a, b, c] the start index is 1 and the result is "b,c,a".
	                // With two names or fewer the index is 0 or less, and the result stays empty.
	                if(rightNameStartIndex > 0)
	                {
	                    ret = strAddressArray.get(rightNameStartIndex)+","+strAddressArray.get(rightNameStartIndex + 1)+","+strAddressArray.get(rightNameStartIndex - 1);
	                }
	                
	                // The coordinates are stored only when address text was built, so an empty
	                // result leaves the earlier values in place.
	                if(ret.length() > 0)
	                {
	                	 latitude = lat + "";
	                     longitude = lng + "";
	                }
	            }
	        }
		    
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    
	    return  ret;
	    
	}

	/**
	 * Matches only these two exact type strings. Any other type, such as a more specific
	 * sublocality level, is skipped.
	 */
	private boolean isFieldRequired(String field) {
		return field.equals("sublocality") || field.equals("locality");
	}

	/**
	 * Keeps a missing address part as empty text, because string concatenation would otherwise
	 * insert "null".
	 */
	private static String nonNull(String value) {
		return value == null ? "" : value;
	}
	
	/**
	 * This class is used to get the address of the user from latitude and longitude
	 *
	 */
	protected class GetAddressOrLatLongTask extends AsyncTask<Void, Void, String> {

		/**
		 * Kept from construction and used on the background thread to create the Geocoder.
		 */
		private Context localContext;
		/**
		 * Each constructor sets only its own flag, and the other stays false. If a constructor is
		 * called with false, doInBackground does nothing and onPostExecute does nothing.
		 */
		private boolean getAddressFromLocation;
		private Location location;
		private boolean getLocationFromAddress;
		private String address;
		/**
		 * Constructor for getting location for a user
		 * @param context
		 * @param location
		 */
		public GetAddressOrLatLongTask(Context context, Location location, boolean getAddress) {

			this.localContext = context;
			this.location = location;
			this.getAddressFromLocation = getAddress;

		}

		/**
		 * Constructor for getting location from address
		 * @param context
		 * @param address
		 */
		public GetAddressOrLatLongTask(Context context, String address, boolean getLatLong) {

			this.localContext = context;
			this.address = address;
			this.getLocationFromAddress = getLatLong;

		}

		
		@Override
		protected String doInBackground(Void... params) {
			
			// Uses the platform Geocoder when the device has one, and otherwise falls back to the
			// HTTP methods of this activity.
			if (Geocoder.isPresent()) {

				Geocoder gcd = new Geocoder(localContext, Locale.getDefault());
				List<Address> addresses = null;

				/**
				 * Getting address from the longitude and latitude
				 */
				if (getAddressFromLocation) {

					// Cleared first so that a failed lookup cannot leave the text from an earlier
					// lookup.
					mAddress = "";
					try {
						// At most one result is requested. Errors are swallowed and leave
						// addresses null, so mAddress stays empty.
						addresses = gcd.getFromLocation(
										location.getLatitude(),
										location.getLongitude(), 1);

					} catch (IOException | IllegalArgumentException ex) {
							
					}

					// With a Geocoder result, parts missing from the address leave empty slots.
					// For example, ",b,c" splits into three parts with an empty area.
					if (addresses != null && addresses.size() > 0) {
						Address address = addresses.get(0);
						/**
						 * If the address has more than one line, build it from the
						 * sublocality, locality and admin area, otherwise use the
						 * first address line.
						 */
						mAddress = address.getMaxAddressLineIndex() > 0 ? nonNull(address
								.getSubLocality())
								+ ","
								+ nonNull(address.getLocality())
								+ ","
								+ nonNull(address.getAdminArea())
								: address.getAddressLine(0);

					}

				} else if (getLocationFromAddress) {

					try {

						// Asks for up to five matches but uses only the first. No match resets
						// both coordinates to "0.0". An IOException leaves them unchanged.
						addresses = gcd.getFromLocationName(address, 5);

						if (addresses.size() > 0) {

							Address location = addresses.get(0);

							latitude = location.getLatitude() + "";

							longitude = location.getLongitude() + "";
							
						} else {
							longitude = "0.0";
							latitude = "0.0";
						}

					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				/**
				 * Use GeoCoderAPI to find the location
				 */
			} else {
														
				// In the fallback path, mAddress takes the return value of getStringFromLocation,
				// which is empty on any failure.
				if (getAddressFromLocation) {

					mAddress = getStringFromLocation(location.getLatitude(), location.getLongitude());
					

				} else if (getLocationFromAddress) {

					getLatLongFromAddress2(address);

				}
														
			}

			// The result is always null. The outcome reaches onPostExecute only through mAddress,
			// latitude and longitude.
			return null;

		}

		@Override
		protected void onPostExecute(String result) {

			/**
			 * Get Address from current location
			 */
			if (getAddressFromLocation) {

				if (mAddress.length() > 0) {

					
					// Fields are filled only if auto-detect is still on. A user who stopped it
					// before the lookup finished keeps what they typed.
					if(((AnimationDrawable) imgAutoDetect.getBackground()).isRunning()){
						String[] address = mAddress.split(",");
						// area, city and state are only filled when all three parts are present
						if (address.length > 2) {
							edt_area.setText(address[0]);
							at_city.setText(address[1]);
							at_city.clearFocus();
							at_state.setText(address[2]);
							at_state.clearFocus();
							Log.i(TAG, mAddress);
						}
					}

				}

				// The animation is stopped after every reverse lookup, whether or not an address
				// was found.
				AnimationDrawable frameAnimation = (AnimationDrawable) imgAutoDetect.getBackground();
					frameAnimation.stop();
			}

			else if (getLocationFromAddress) {
				
				if(!latitude.equals("0.0")){
					
				}

				
			}

		}
	}
	
	
	/**Place Lab order  */
	public class PlaceLabOrder extends AsyncTask<String, String, String> {
		/**
		 * An empty toastMessage means there is nothing to show. statusResult holds the server's
		 * msgToClient and decides success in onPostExecute.
		 */
		private String toastMessage = "";
		/**
		 * Created with the activity as its context when the task object is built, before
		 * onPreExecute shows it.
		 */
		private ProgressDialog dialog = new ProgressDialog(LabOrderActivity.this);
		private ErrorHandler errorHandler;
		private CallServer callServer;
		private String statusResult = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(getString(R.string.please_wait_));
			dialog.show();
		}
		
		@SuppressLint("SimpleDateFormat")
		@Override
		protected String doInBackground(String... args) {
			// With no network, nothing is sent and only the no-network message is set.
			if (DeviceUtilities.isNetworkAvailable(LabOrderActivity.this)) {
				JSONObject jsonMsgBody = new JSONObject();
				String response = "";
				try {
					
					// The body carries the patient, the address fields read in onClick, the test
					// ids as an array, and the lab name and email. It does not carry the state.
					JSONArray jsArray = new JSONArray(testId);
					jsonMsgBody.put("name", name);
					jsonMsgBody.put("cellPhoneNo", cellPhoneNo);
					jsonMsgBody.put("area", area);
					jsonMsgBody.put("cityName", cityName);
					jsonMsgBody.put("zipCodeName", zipCodeName);
					jsonMsgBody.put("patientLabtestIds", jsArray);
					jsonMsgBody.put("accountName", lab_name);
					jsonMsgBody.put("accountEmail", lab_email);
					
					Log.i("LabOrder", ""+jsonMsgBody);
					
					// The token read in onResume is passed to CallServer together with this base
					// URL and the order action.
					String ipaddress = getResources().getString(R.string.ipaddress) + "XtrWS/PatientApp?token=";
					Log.i("TAG","Requested Json Object :-" + jsonMsgBody);
					callServer = CallServer.getCallServerInstance(LabOrderActivity.this);
					response = callServer.makeHttpPostRequestWithToken(jsonMsgBody, ipaddress, "&addOrderForLab=", token,getApplicationContext());
					Log.i("TAG", "Response of Lab Order :-" + response);
					// A reply that is not JSON, or has no msgToClient, throws JSONException and
					// sets the generic error message.
					JSONObject jObject = new JSONObject(response);
					String tempResultString = jObject.getString("msgToClient");
					statusResult = tempResultString;
					// Success needs no message at this point, because onPostExecute sets the
					// success text.
					if (tempResultString
							.equals(getResources().getString(R.string.success))  || 
							tempResultString.equals(getResources().getString(R.string.successwithresponse))
							 ) {

					} else {
						// Any other server value is turned into a user message by ErrorHandler.
						errorHandler = ErrorHandler
								.getErrorHandlerInstance(mAppContext);
						toastMessage = "" + errorHandler.getMessage(tempResultString);
					}

				} catch (JSONException e) {					
					e.printStackTrace();
					toastMessage = mAppContext.getString(R.string.an_error_occured_please_try_again_in_a_while);
				} 

			} else {
				toastMessage = mAppContext
						.getString(R.string.no_network_available);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String arg0) {
			super.onPostExecute(arg0);
			// The dialog is closed first, so it is gone before the screen is finished on success.
			if (null != dialog && dialog.isShowing()) {				
				dialog.dismiss();
			}
			// Only a success closes the screen. Otherwise the error is shown and the screen stays
			// open with the entered values.
			if (statusResult.equals(getResources().getString(R.string.success)) ||
					statusResult.equals(getResources().getString(R.string.successwithresponse))) {
				toastMessage = mAppContext.getString(R.string.order_placed_successfully);
				
				Toast.makeText(LabOrderActivity.this, ""+toastMessage, Toast.LENGTH_LONG).show();
				finishActivity();
			} else if (toastMessage.length() > 0) {
				Toast.makeText(LabOrderActivity.this, toastMessage, Toast.LENGTH_LONG).show();
			}
		}
	}
				
	
	/**
	 * Auto complete logic implementation.
	 * @param thisTextView : Pass the text view on which you want to assign the auto complete
	 * @param code : Pass the code from where you want to get the search results
	 */
	private void initAutoCompletetextViews(final AutoCompleteTextView thisTextView,
			final String code, final int selectedId) {

		// Each field gets its own adapter with the base URL and search code. The key and value
		// names follow the code, city or state.
		SearchMlovAutoCompleteAdapter adapter = new SearchMlovAutoCompleteAdapter(this,
				android.R.layout.simple_list_item_1);
		adapter.url = getResources().getString(R.string.ipaddress);
		adapter.searchCode = code;
		if (code.equals(Constants.searchCityCode)){
			adapter.keyName = "cityId";
			adapter.valueName = "cityName";
		} else if (code.equals(Constants.searchStateCode)){
			adapter.keyName = "stateId";
			adapter.valueName = "stateName";
		} 
		thisTextView.setAdapter(adapter);
		// The suggestions open on touch. Returning false lets the normal touch handling, such as
		// focus and cursor placement, go on.
		thisTextView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				thisTextView.showDropDown();
				return false;
			}
		});
		thisTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Depends on Constants.currentSearchResultsArray listing results in the same order
				// as the dropdown, because position indexes into it.
				assignIdForCode(code,
						Constants.currentSearchResultsArray.get(position).getMlov_id());
			}
		});
		
		// Any key event clears the stored id, so edited text never keeps the id of an earlier
		// pick. Returning false still lets the key be typed.
		thisTextView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				removeIdForCode(code);
				return false;
			}
		});

	}
	
	
	/**
	 * Codes other than city or state are ignored.
	 */
	private void assignIdForCode(String searchCode, int mlov_id) {
		if (searchCode.equals(Constants.searchCityCode))
			cityId = mlov_id;
		else if (searchCode.equals(Constants.searchStateCode))
			stateId = mlov_id;
	}
	
	
	private void removeIdForCode(String searchCode) {
		if (searchCode.equals(Constants.searchCityCode))
			cityId = 0;
		else if (searchCode.equals(Constants.searchStateCode))
			stateId = 0;
	}
	
	/**
	 * Finishes first and then sets the transition, so leaving slides out as the opposite of the
	 * slide-in set in onCreate.
	 */
	private void finishActivity() {
		finish();
		overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
	}
	
	@Override
	public void onBackPressed() {
		finishActivity();
	}

}
