/*
 * Manages the user's server session: logging in, logging out, requesting a password reset and
 * checking a session again by repeating the login. logIn builds its request through
 * createLoginRequest and puts it on the application's request queue. On a success reply it stores
 * the token and user details in shared preferences, then chooses the next activity from
 * Constants.nextScreenCode, the stored flags and the package name. logOut sends the push id and
 * the stored token, and on reply cancels pending requests, restarts the task at an entry screen
 * through redirectToNextScreen and clears the stored session values. validateSession sends the
 * same login request again with the user name and password that logIn stored, so the token field
 * and the preference store are the state these calls share.
 */
package com.selsadex.model;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.IntentCompat;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.selsadex.CoreSystemContext;
import com.selsadex.R;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequest;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {
	private static final String TAG = SessionManager.class.getSimpleName();
	/**
	 * Passed as the method name to XtrAPIRequestHandler.createRequest by resetPassword.
	 */
	private static String METHOD_FORGOT_PASSWORD = "forgotPassword";
	private static String METHOD_GET_FAMILY_LIST = "getFamilyListWithDetails";
	private Context mAppContext;
	/**
	 * Set from the reply on a successful login, set to null when the server reports a failed
	 * login, and returned by both validateSession overloads.
	 */
	public String token;
	private XtrErrorHelper errorHelper;
	private SharedPreferenceManager preferenceManager;

	/**
	 * Shared instance created lazily by getSessionManagerInstance.
	 */
	public static SessionManager sessionManager;
	
	/**
	 * Set during each successful login by comparing the reply's userId with the USERID stored by
	 * the previous login. When false, the family list is reloaded and the stored social-login
	 * values are cleared.
	 */
	private boolean isUserIdSame;
	
	public static boolean IS_HOME_SCREEN=false;

	/**
	 * Leaves the context, preference manager and error helper unset. Every method below reads
	 * preferenceManager or mAppContext, so callers need the Context constructor or
	 * getSessionManagerInstance.
	 */
	public SessionManager() {

	}

	public SessionManager(Context appContext) {
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(appContext);
		mAppContext = appContext;
		errorHelper = XtrErrorHelper.getXtrErrorHelperInstance(mAppContext);
	}
	
	/**
	 * Only the first call creates the instance. Later calls return it and ignore their own context
	 * argument, so the context given first is the one kept.
	 */
	public static SessionManager getSessionManagerInstance(Context appContext){
		if(sessionManager == null){
			sessionManager = new SessionManager(appContext);
		}
		return sessionManager;	
	}

	/**
	 * Returns as soon as the request is queued, and all the work happens in the listeners. The
	 * activity's application context is cast to CoreSystemContext, so it must be that class.
	 */
	public void logIn(final Activity activityContext, final ProgressBar pbLoading, final String userName,
			final String password) {
		final Context context = activityContext.getApplicationContext();
		if (pbLoading != null)
			pbLoading.setVisibility(View.VISIBLE);

		XtrAPIRequest request = createLoginRequest(activityContext, userName,
				password, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						try {
							// A reply carries msgToClient, which is compared with the localized
							// success string, and reply, a nested JSON string that is parsed a
							// second time below.
							JSONObject responseObj = new JSONObject(response);
							String msgToClient = responseObj.getString("msgToClient");

							if (msgToClient.equals(context.getResources().getString(R.string.success))) {
								if (activityContext != null) {
									// The posted runnable runs only after this callback has
									// returned, so the activities started further down are
									// launched before the login activity finishes.
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											if (pbLoading != null)
												pbLoading.setVisibility(View.GONE);								
											activityContext.finish();
										}
									});
								}
								String reply=responseObj.getString("reply");
								JSONObject jsonObjectReply = new JSONObject(reply);
								Log.i("TOKEN", "Token received in Response Object");
								token = jsonObjectReply.getString("token");
								Log.i("TOKEN", "token in if loop set");
								Log.e("response", "login response received");
								((CoreSystemContext) context).setCancelAllRequests(false);
								((CoreSystemContext) context.getApplicationContext()).clearPatientDataMaps();
								
								// Committed before the user fields are parsed, so the new token is
								// stored even if one of the lookups below throws.
								preferenceManager.addStringValue("TOKEN",token);
								preferenceManager.commitChanges();
							
								try {
									int userId = Integer.parseInt(jsonObjectReply.getString("userId"));
									int personId = Integer.parseInt(jsonObjectReply.getString("personId"));
									Log.e("personId", "person id after login = "+personId);
									Log.e("userId", "user id after login = "+userId);
									// Defaults to 0 when no USERID is stored. For example, stored
									// "42" and reply userId "42" give isUserIdSame true. With
									// nothing stored, currentID stays 0, so any non-zero userId
									// counts as a different user.
									int currentID=0;
						           
									String currentUserID=preferenceManager.getStringValue("USERID"); 
						           
						           if(currentUserID!=null)
						           {
						        	   currentID=Integer.parseInt(currentUserID);
						           }
									
						           if(userId ==currentID)	
						                 isUserIdSame=true;
						           else
						        	     isUserIdSame=false;
						           
						             // These flags drive the routing below: IS_PHONE_VERIFIED
						             // false sends the user to the OTP screen, and
						             // IS_REGISTERPARTIAL true takes the per-package branch.
						             preferenceManager.setBooleanValue("IS_PHONE_VERIFIED", jsonObjectReply.getBoolean("isCellPhoneVerified"));
						             preferenceManager.setBooleanValue("IS_EMAIL_VERIFIED", jsonObjectReply.getBoolean("isEmailVerified"));
						             preferenceManager.setBooleanValue("IS_REGISTERPARTIAL", jsonObjectReply.getBoolean("isRegistrationPartial"));
						             						             						             
						             // USERID is overwritten only after the comparison above, so
						             // the next login compares against this user. USER_NAME and
						             // PASSWORD are kept for validateSession, which logs in again
						             // with them.
						             preferenceManager.addStringValue("USERID", jsonObjectReply.getString("userId").toString());
						             preferenceManager.addStringValue("PERSONID",jsonObjectReply.getString("personId").toString());
						             preferenceManager.addStringValue("USER_NAME", userName);
						             preferenceManager.addStringValue("PASSWORD", password);	
						             // Each optional name or phone field is written only when the
						             // reply has it, so a missing field keeps whatever value was
						             // stored before.
						             if(jsonObjectReply.has("fname"))
						               preferenceManager.addStringValue("FIRSTNAME", jsonObjectReply.getString("fname"));
						             if(jsonObjectReply.has("lname"))
							           preferenceManager.addStringValue("LASTNAME", jsonObjectReply.getString("lname"));
						             if(jsonObjectReply.has("personalCellPhone"))
							           preferenceManager.addStringValue("USER_PHONE", jsonObjectReply.getString("personalCellPhone"));	
									
						             preferenceManager.commitChanges();			
									
								} catch (Resources.NotFoundException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}	
								if(!isUserIdSame){  // no family list call when the same user account logs in again
									 
								 	((CoreSystemContext) mAppContext).setFamilyMemberList(null);
												 	
									((CoreSystemContext) mAppContext).getFamilyMemberList(mAppContext);
								// to reset social login when a different user logins in
								 	preferenceManager.addStringValue("socialuserID", null);
								 	// Together with the line above, these set every social-login
								 	// key to null, so that data from the previous account is not
								 	// shown to a different user.
								 	preferenceManager.addStringValue("socialUserFName",null);
								 	preferenceManager.addStringValue("socialUserLName", null);
								 	preferenceManager.addStringValue("socialuserGender", null);
								 	preferenceManager.addStringValue("socialuserDOB",null);
									preferenceManager.addStringValue("socialuserEmail", null);
									preferenceManager.commitChanges();
								}
								
								// This package also gets an extra activity here, and the routing
								// below still runs after it.
								if((mAppContext.getPackageName()).equalsIgnoreCase("com.selsadex.praxifyconnect"))
								{
									Class<?> className;
									
									className=Class.forName("com.selsadex.praxifyconnect.ui.XtrMoreActivity");

									Intent intentHome = new Intent(context, className);
									activityContext.startActivity(intentHome);									
								}
								// The route is chosen in this order: an unverified phone goes to
								// the OTP screen; a completed registration goes to the screen
								// named by this code; a partial registration goes to a screen
								// chosen by package name.
								int nextScreenCode = Constants.nextScreenCode;

								// With the default of false, a missing flag is treated the same as
								// an unverified phone.
								if (!preferenceManager.getBooleanValue("IS_PHONE_VERIFIED", false)) {
									try {
										Class<?> className = Class.forName("com.selsadex.xtremum.controller.SetOTPActivity");
										Intent intentSetDetails = new Intent(context, className);
										intentSetDetails.putExtra("from", "Login");
										activityContext.startActivity(intentSetDetails);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								else if (!preferenceManager.getBooleanValue("IS_REGISTERPARTIAL", false)) {
									if (nextScreenCode == Constants.FAMILY_LIST_SCREEN) {
										try {
											// Reads the verification flag from the reply itself
											// rather than from the stored preference.
											if (!jsonObjectReply.getBoolean("isCellPhoneVerified")) {
												Class<?> className = Class.forName(mAppContext.getPackageName()+ ".controller.SetOTPActivity");
												Intent intentSetDetails = new Intent(context, className);
												intentSetDetails.putExtra("from", "Login");
												activityContext.startActivity(intentSetDetails);
											} else {
												Class<?> className = Class.forName("com.selsadex.xtremum.view.MyFamilyActivity");
												Intent intentAddFamily = new Intent(context, className);
												ComponentName cn = intentAddFamily.getComponent();
												// CLEAR_TOP with NEW_TASK brings an existing family
												// screen forward and removes the activities above
												// it, instead of stacking a second copy.
												intentAddFamily.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
												activityContext.startActivity(intentAddFamily);
											}
										} catch (ClassNotFoundException e) {
											e.printStackTrace();
										} catch (JSONException e) {
											e.printStackTrace();
										}
									} else if (nextScreenCode == Constants.CARETEAMSCREEN) {
										try {
											Class<?> className = Class.forName("com.selsadex.xtremum.controller.CareTeamActivity");
											Intent intentContactUs = new Intent(context, className);
											intentContactUs.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intentContactUs.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											// The request code 0 is shared by every
											// startActivityForResult call in this method.
											activityContext.startActivityForResult(intentContactUs, 0);
										} catch (ClassNotFoundException e) {
											e.printStackTrace();
										}
									} else if (nextScreenCode == Constants.DOCTOR_PROFILE_SCREEN) {
										// No new screen is opened. RESULT_OK is set, and the
										// finish call after the chain hands control back to the
										// activity that opened the login.
										Intent returnIntent = new Intent();
										activityContext.setResult(Activity.RESULT_OK, returnIntent); 
									} else if (nextScreenCode == Constants.BOOK_APPOINTMENT_SCREEN) {
										// The booking details come from the login activity's own
										// intent, so whoever opens the login must put them there.
										// When there are no extras, only the action and the flag
										// are sent.
										Bundle bundle = activityContext.getIntent().getExtras();
										try {
											Class<?> className = Class.forName(context.getPackageName()+ ".controller.AddAppointmentActivity");
											Intent intentAddAppointment = new Intent(context, className);
											intentAddAppointment.putExtra("action", Constants.ACTION_ADD);
											intentAddAppointment.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											if(bundle!=null){
												intentAddAppointment.putExtra("fName", bundle.getString("fName"));
												intentAddAppointment.putExtra("lName", bundle.getString("lName"));
												intentAddAppointment.putExtra("userId", bundle.getString("userId"));
												intentAddAppointment.putExtra("doctorId", bundle.getString("doctorId"));
												intentAddAppointment.putExtra("specializationID", bundle.getString("specializationID"));
												intentAddAppointment.putExtra("specialization", bundle.getString("specialization"));
												if(bundle.containsKey("from")){
													intentAddAppointment.putExtra("from", bundle.getString("from"));
												}
												if(bundle.containsKey("isFromSelsadex")){
													intentAddAppointment.putExtra("isFromSelsadex", bundle.getBoolean("isFromSelsadex"));
												}
												if(bundle.containsKey("doctorPersonId")){
													intentAddAppointment.putExtra("doctorPersonId", bundle.getString("doctorPersonId"));
												}
												intentAddAppointment.putExtra("cellphone", bundle.getString("cellphone"));
												intentAddAppointment.putExtra("email", bundle.getString("email"));
											}
											activityContext.startActivityForResult(intentAddAppointment, 0);
										} catch (ClassNotFoundException e) {
											e.printStackTrace();
										}
									} else if (nextScreenCode == Constants.IMPORT_SHARE_DATA_SCREEN) {
										try {
											Class<?> className = Class.forName("com.selsadex.xtremum.view.ShareDataImportActivity");
											Intent intentImportData = new Intent(context, className);
											// The share that the notification named: shareLogId, sharedBy, patientId.
											intentImportData.putExtras(activityContext.getIntent());
											intentImportData.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											activityContext.startActivity(intentImportData);
										} catch (ClassNotFoundException e) {
											e.printStackTrace();
										}
									} else if (nextScreenCode == Constants.CALL_ME_BACK_SCREEN) {
										
										Bundle bundle = activityContext.getIntent().getExtras();
										try {
											Class<?> className = Class.forName("com.selsadex.manipal.view.CallMeBack");
											Intent intent = new Intent(context,	className);
											if(bundle != null){
												// locationId is forwarded only when the login intent
												// has a non-null value for it.
												if(bundle.getString("locationId")!= null)
													intent.putExtra("locationId",bundle.getString("locationId"));
											}
											activityContext.startActivity(intent);
											activityContext.overridePendingTransition(R.anim.bottom_in,R.anim.empty_anim);
										} catch (ClassNotFoundException e) {
											Log.e("TAG", e + "");
										}
									} else if (nextScreenCode == Constants.HEALTH_PACKAGES_SCREEN || nextScreenCode == Constants.HOME_PICKUP_SCREEN) {
										Bundle bundle = activityContext.getIntent().getExtras();
										try {
											Class<?> className = Class.forName(context.getPackageName()+ ".controller.RequestHealthPackagesActivity");
											Intent intentAddAppointment = new Intent(context, className);
											intentAddAppointment.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intentAddAppointment.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											
											if(bundle != null){
												intentAddAppointment.putExtra("action", bundle.getString("action"));
												intentAddAppointment.putExtra("isDirect", bundle.getBoolean("isDirect"));
												// The package fields are copied only when
												// testPackageId is present. The action and isDirect
												// values are always copied from the bundle, which
												// means isDirect becomes false when that key is
												// missing.
												if(bundle.containsKey("testPackageId")){
													intentAddAppointment.putExtra("testPackageId", bundle.getInt("testPackageId"));
													intentAddAppointment.putExtra("testPackageName", bundle.getString("testPackageName"));
													intentAddAppointment.putExtra("testPackageCode", bundle.getString("testPackageCode"));
													intentAddAppointment.putExtra("locationId", bundle.getString("locationId"));
													intentAddAppointment.putExtra("cityName", bundle.getString("cityName"));
													intentAddAppointment.putExtra("cityId", bundle.getInt("cityId"));	
													intentAddAppointment.putExtra("charges", bundle.getFloat("charges"));
												}
											}
											activityContext.startActivityForResult(intentAddAppointment, 0);
										} catch (ClassNotFoundException e) {
											e.printStackTrace();
										}
									} else if (nextScreenCode == Constants.LAB_ORDER_SCREEN || nextScreenCode == Constants.LAB_ORDER_SCREEN_OR_HEALTH_PACKAGES_SCREEN) {
										Bundle bundle = activityContext.getIntent().getExtras();
										try {
											Class<?> className;
											// The combined code opens the chooser activity under
											// .controller. LAB_ORDER_SCREEN opens LabTestActivity
											// directly under the package root, with no .controller
											// segment.
											if(nextScreenCode == Constants.LAB_ORDER_SCREEN_OR_HEALTH_PACKAGES_SCREEN)
												className = Class.forName(context.getPackageName()	+ ".controller.LabTestORHealthPackageActivity");
											else
												className = Class.forName(context.getPackageName() + ".LabTestActivity");
											Intent intentAddAppointment = new Intent(context, className);
											intentAddAppointment.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intentAddAppointment.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											if(bundle != null){
												intentAddAppointment.putExtra("action", bundle.getString("action"));
												intentAddAppointment.putExtra("isDirect", bundle.getBoolean("isDirect"));
												// Lab details are copied only when LabName is
												// present. The other lab keys are assumed to come
												// with it.
												if(bundle.containsKey("LabName")){
													intentAddAppointment.putExtra("LabName", bundle.getString("LabName"));
													intentAddAppointment.putExtra("LocationID", bundle.getString("LocationID"));
													intentAddAppointment.putExtra("LabLocation", bundle.getString("LabLocation"));
													intentAddAppointment.putExtra("CityID", bundle.getInt("CityID"));
												}
											}
											activityContext.startActivityForResult(intentAddAppointment, 0);
										} catch (ClassNotFoundException e) {
											e.printStackTrace();
										}
									} else if (nextScreenCode == Constants.MY_LAB_REPORTS_SCREEN) {
										try {
											// The member's lab tests, where the lab report notification goes when signed in.
											Class<?> className = Class.forName(context.getPackageName()	+ ".controller.MyFamilyMemberMasterActivity");
											Intent intentAddAppointment = new Intent(context, className);
											intentAddAppointment.putExtras(activityContext.getIntent());
											// Put after putExtras, so it replaces any action extra
											// copied from the login intent.
											intentAddAppointment.putExtra("action", "showLabtest");
											intentAddAppointment.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intentAddAppointment.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											activityContext.startActivityForResult(intentAddAppointment, 0);
										} catch (ClassNotFoundException e) {
											e.printStackTrace();
										}
									} else if (nextScreenCode == Constants.FEEDBACK_SCREEN) {
										
										try {
											Class<?> className = Class.forName(mAppContext.getPackageName()	+ ".view.Feedback");
											Intent intent = new Intent(context,	className);
											activityContext.startActivity(intent);
											activityContext.overridePendingTransition(R.anim.bottom_in,R.anim.empty_anim);
										} catch (ClassNotFoundException e) {
											Log.e("TAG", e + "");
										}
									}else if ((mAppContext.getPackageName())
											.equalsIgnoreCase("com.selsadex.manipalcampusclinics")) {
										// This branch is reached only when no screen code matched.
										// For this package it replaces the whole task with the
										// home screen, while other packages just finish the login
										// activity.
										Class<?> className = null;
										try {
											className = Class.forName(mAppContext.getPackageName()+ ".controller.HomeScreen");
										} catch (ClassNotFoundException e) {
											e.printStackTrace();
										}

										Intent intent = new Intent(context,	className);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);

										activityContext.startActivity(intent);
										activityContext.overridePendingTransition(R.anim.bottom_in,R.anim.empty_anim);
									}
									// Runs after every branch of a completed registration,
									// including the case where no code matched, so the login
									// activity always closes on this path.
									activityContext.finish();
								}else {
									// The registration is partial: the next screen depends only on
									// the package name.
									try {
										Class<?> className;
										if ((mAppContext.getPackageName())
												.equalsIgnoreCase("com.selsadex.xtremum")) {

											className = Class.forName(mAppContext.getPackageName()+ ".view.MyFamilyActivity");

											Intent intent = new Intent(context, className);												
											intent.putExtra("showPopUp", true);
											intent.putExtra("from","Login");
											// The extras are copied last, so a showPopUp or from
											// extra in the login intent replaces the values set
											// just above.
											intent.putExtras(activityContext.getIntent());

											activityContext.startActivity(intent);
											activityContext.overridePendingTransition(R.anim.bottom_in,R.anim.empty_anim);
											activityContext.finish();

										} else if ((mAppContext.getPackageName())
												.equalsIgnoreCase("com.selsadex.manipalcampusclinics")) {

											className = Class.forName(mAppContext.getPackageName()+ ".controller.HomeScreen");

											Intent intent = new Intent(context,	className);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);

											activityContext.startActivity(intent);
											activityContext.overridePendingTransition(R.anim.bottom_in,R.anim.empty_anim);
											activityContext.finish();
										}else{
											// Other packages just close the login screen after a
											// partial registration.
											activityContext.finish();
										}
									} catch (ClassNotFoundException e) {
										Log.e("TAG", e + "");
									}
								}
							}
							else {

								Log.i("TOKEN", "token in else loop cleared");
								// A failed login clears the in-memory token, but the TOKEN
								// preference is left as it was.
								token = null;
								Toast.makeText(
										mAppContext,XtrErrorHelper.getMessage(responseObj.getString("msgToClient")),
										Toast.LENGTH_SHORT).show();
								if (pbLoading != null)
									pbLoading.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply that is not valid JSON is reported as a parse error through
							// the shared error helper.
							Toast.makeText(mAppContext, XtrErrorHelper.getMessage(new ParseError(e), context), Toast.LENGTH_SHORT).show();
							if (pbLoading != null)
								pbLoading.setVisibility(View.GONE);
						} catch (ClassNotFoundException e) {
							e.printStackTrace();						
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or HTTP failures leave the token and preferences unchanged. Only
						// the message is shown and the spinner is hidden.
						Toast.makeText(mAppContext, XtrErrorHelper.getMessage(error, context), Toast.LENGTH_SHORT).show();
						if (pbLoading != null)
							pbLoading.setVisibility(View.GONE);
					}
				});
		((CoreSystemContext) context).addToRequestQueue(request, TAG);
	}

	/**
	 * Both login paths use this. Credentials, device id and push registration id go into a JSON
	 * object, which is URL-encoded and appended to the base address plus the login path. The
	 * request is a POST with IMMEDIATE priority. If building the URL throws, the request is still
	 * returned, with url left as it was first set.
	 */
	public XtrAPIRequest createLoginRequest(Context context, String userName,
			String password,
			Response.Listener<String> responseListener,
			Response.ErrorListener errorListener) {
		JSONObject paramObj = new JSONObject();
		String deviceId = preferenceManager.getStringValue("DEVICE_ID");
		String regId = preferenceManager.getStringValue("GCM_REG_ID");
		String url = "";
		try {
			paramObj.put("userName", userName);
			paramObj.put("password", password);
			paramObj.put("deviceId", deviceId);
			paramObj.put("pushDeviceId", regId);
			paramObj.put("client", "apa");
			paramObj.put("version", "1.0");
			// The single-argument URLEncoder.encode uses the platform's default charset, while
			// logOut passes UTF-8 explicitly.
			url = context.getResources().getString(R.string.ipaddress) + context.getResources().getString(R.string.loginUrl) + URLEncoder.encode(paramObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

		XtrAPIRequest loginRequest = new XtrAPIRequest(Request.Method.POST, url, responseListener,errorListener);
		loginRequest.setPriority(Request.Priority.IMMEDIATE);
		return loginRequest;
	}

	/**
	 * Picks the entry activity by package name, falling back to the package's HomeScreen.
	 * makeRestartActivityTask clears the current task and makes that activity its root, so Back
	 * cannot return to signed-in screens.
	 */
	private void redirectToNextScreen(Activity activityContext)	throws ClassNotFoundException {
		Class<?> className;
		if ((mAppContext.getPackageName()).equalsIgnoreCase("com.selsadex.xtremum")) {
			className = Class.forName(mAppContext.getPackageName()	+ ".controller.LoginRegisterActivity");
		} else if ((mAppContext.getPackageName()).equalsIgnoreCase("com.selsadex.manipalcampusclinics")) {
			className = Class.forName(mAppContext.getPackageName()	+ ".controller.SplashScreenForManipal");
		}else if((mAppContext.getPackageName()).equalsIgnoreCase("com.selsadex.praxifyconnect")){
			className=Class.forName("com.selsadex.praxifyconnect.ui.XtrLoginActivity");
			
		}else {
			className = Class.forName(mAppContext.getPackageName() + ".controller.HomeScreen");
		}
		Intent intentToBeNewRoot = new Intent(mAppContext, className);
		// makeRestartActivityTask takes a ComponentName, so the intent is built only to resolve
		// the class into one.
		ComponentName cn = intentToBeNewRoot.getComponent();
		Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);
		activityContext.startActivity(mainIntent);
		activityContext.overridePendingTransition(R.anim.slide_in_left,R.anim.empty_anim);
	}

	/**
	 * The server call comes first. Local session values are cleared only when the server replies,
	 * or when encoding the URL fails.
	 */
	public void logOut(final Activity activityContext, final ProgressBar pbLoading) {
		final Context context = activityContext.getApplicationContext();
		if (pbLoading != null)
			pbLoading.setVisibility(View.VISIBLE);

		try {
			String regId = preferenceManager.getStringValue("GCM_REG_ID");
			JSONObject paramObj = new JSONObject();
			paramObj.put("pushDeviceId", regId);
			String sessionToken = preferenceManager.getStringValue("TOKEN");
			paramObj.put("sessionToken", sessionToken);
			// The two-argument encode declares UnsupportedEncodingException, which is handled by
			// the last catch below.
			String logoutUrl = context.getResources().getString(R.string.ipaddress)+ context.getResources().getString(R.string.logoutUrl)+ URLEncoder.encode(paramObj.toString(), "UTF-8");
			
			XtrAPIRequest logoutRequest = new XtrAPIRequest(Request.Method.POST,logoutUrl, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {									
					
					if (activityContext != null) {
						activityContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (pbLoading != null)
									pbLoading.setVisibility(View.GONE);
								
							}
						});
					}
					// Reminders are switched off so that none fire for the account that is being
					// signed out.
					preferenceManager.setBooleanValue(
							"ENABLE_ALL_REMINDER", false);
					preferenceManager.commitChanges();

					//Cancel all pending requests existed in queue
					((CoreSystemContext) context).setCancelAllRequests(true);
					((CoreSystemContext) context).cancelAllPendingRequests();
					
					// A missing entry class is only logged, and the preferences below are still
					// cleared.
					try {
						redirectToNextScreen(activityContext);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}								
					// USER_NAME and USERID are kept, so the next logIn can tell whether the same
					// account is signing in again. IS_EMAIL_VERIFIED is reset to true rather than
					// cleared.
					preferenceManager.addStringValue("TOKEN", null);
					preferenceManager.addStringValue("PASSWORD", null);
					preferenceManager.addStringValue("LOGIN_TYPE", null);

					preferenceManager.setBooleanValue("IS_REGISTERPARTIAL", false);
					preferenceManager.setBooleanValue("IS_EMAIL_VERIFIED", true);
					preferenceManager.addStringValue("FIRSTNAME", null);
					preferenceManager.addStringValue("LASTNAME", null);
					preferenceManager.addStringValue("USER_PHONE", null);

					preferenceManager.addStringValue("location_id", null);
					preferenceManager.commitChanges();
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					// On a failed logout nothing is cleared, so the token and stored credentials
					// stay in place.
					Toast.makeText(mAppContext, XtrErrorHelper.getMessage(arg0, context), Toast.LENGTH_SHORT).show();
					if (pbLoading != null)
						pbLoading.setVisibility(View.GONE);
				}
			});
			logoutRequest.setPriority(Request.Priority.IMMEDIATE);
			((CoreSystemContext) context).addToRequestQueue(logoutRequest, TAG);			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			// Only an encoding failure clears the local values without a server call, and it
			// leaves IS_REGISTERPARTIAL and IS_EMAIL_VERIFIED untouched. JSON or resource failures
			// clear nothing.
			e.printStackTrace();
			
			preferenceManager.addStringValue("TOKEN", null);
			preferenceManager.addStringValue("PASSWORD", null);
			preferenceManager.addStringValue("LOGIN_TYPE", null);
			preferenceManager.addStringValue("FIRSTNAME", null);
			preferenceManager.addStringValue("LASTNAME", null);
			preferenceManager.addStringValue("USER_PHONE", null);

			preferenceManager.addStringValue("location_id", null);
			preferenceManager.commitChanges();
		}
	}
	
	/**
	 * Sends the email, plus the account code when one is set and not blank, to the forgotPassword
	 * method through XtrAPIRequestHandler. The outcome reaches the caller only through
	 * responseListener.
	 */
	public void resetPassword(final String email,XtrAPIRequestHandler.XtrAPIResponseListener responseListener ) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("email", email);
			// A null or whitespace-only account code is left out of the request rather than sent
			// empty.
			if(Constants.ACCOUNT_CODE != null &&  Constants.ACCOUNT_CODE.trim().length() > 0)
				jsonObject.put("accountCode", Constants.ACCOUNT_CODE);
			
		} catch (JSONException e1) {
		}	
		XtrAPIRequestHandler.createRequest(mAppContext, jsonObject, Request.Method.POST, METHOD_FORGOT_PASSWORD, Constants.SERVLET_ACCOUNT_SETUP, TAG, false, Request.Priority.IMMEDIATE, responseListener);			
	}

	/**
	 * Queues a login with the stored user name and password, then returns at once. The value
	 * returned is the token held before this login, and the result arrives only through the given
	 * listeners. This overload does not store a new token itself.
	 */
	public String validateSession(final Context context,Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
		String userName = preferenceManager.getStringValue("USER_NAME");
		String password = preferenceManager.getStringValue("PASSWORD");
		XtrAPIRequest request = createLoginRequest(context, userName, password, responseListener, errorListener);
		((CoreSystemContext) context).addToRequestQueue(request, TAG);
		return token;
	}

	/**
	 * Logs in again with the stored user name and password and stores the new token. It waits for
	 * the reply, so it runs on a worker thread (CallServer's session retry).
	 */
	public String validateSession(final Context context) {
		// One RequestFuture serves as both the success and the error listener, and get() blocks
		// until either one fires. An error reply makes get() throw, and that is caught below.
		RequestFuture<String> future = RequestFuture.newFuture();
		validateSession(context, future, future);
		try {
			JSONObject response = new JSONObject(future.get());
			// Only a success reply replaces the token. On any other reply or exception, the token
			// that was held before is returned.
			if (response.getString("msgToClient").equals(context.getString(R.string.success))) {
				token = new JSONObject(response.getString("reply")).getString("token");
				preferenceManager.addStringValue("TOKEN", token);
				preferenceManager.commitChanges();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}	
}
