/*
 * Handles GCM push messages for the app. On registration it saves the device id and registration
 * id to shared preferences, sends them with the account id to the server, and marks the device
 * registered; unregistering clears that mark. onMessage reads the action extra and, depending on
 * it, builds the notification text and picks the activity to open and the notification id. It can
 * also trigger appointment or immunization refreshes, upsert, update or delete Recognition rows,
 * or route shared summaries and prescriptions by sign-in state and sharer. A DELETEDATA action
 * wipes the database and stored credentials instead of notifying, and every other action ends in
 * generateNotification.
 */
package com.selsadex.xtremum;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.CallServer;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.Recognition;
import com.selsadex.model.ShareData;
import com.selsadex.xtremum.controller.MyFamilyMemberMasterActivity;
import com.selsadex.xtremum.view.MyFamilyActivity;
import com.selsadex.xtremum.view.NewsAndUpdateActivity;
import com.selsadex.xtremum.view.ShareDataImportActivity;

import java.util.List;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	/**
	 * Ordinals serve as both the PendingIntent request code and the notification id, so NEWS is 0
	 * and SHARE_H_SUMMARY is 2; a new message of the same type replaces the notification already
	 * shown for it.
	 */
	static protected enum NOTIFICATION_TYPE_ID {
		NEWS, SHARE_PRES, SHARE_H_SUMMARY
	};

	/**
	 * The base service is constructed with the sender id this app registers under.
	 */
	public GCMIntentService() {
		super(Constants.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {

		Log.i(TAG, "DATA, Device registered");

		CallServer cs = CallServer.getCallServerInstance(context);
		DatabaseHandler dbSource = DatabaseHandler.getInstance(context);
		// The database is opened before the account id lookup; the returned id is sent to the
		// server below.
		dbSource.openDatabase();
		String PhoneAccountId = dbSource.getValueFromAccountConfigurationByCode("PHR_ACCOUNT_ID", Constants.ACCOUNT_CODE);

		String deviceId = DeviceUtilities.generateDeviceId(context);

		SharedPreferenceManager eventPreferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);
		eventPreferenceManager.addStringValue("DEVICE_ID", deviceId);
		eventPreferenceManager.addStringValue("GCM_REG_ID", registrationId);
		// Both ids are committed to preferences before the server call, so they are already saved
		// even if that call throws.
		eventPreferenceManager.commitChanges();

		Log.i("TAG", "DEVICE, deviceId = " + deviceId);
		Log.i("TAG", "DEVICE, pheAccountId = " + PhoneAccountId);

		// Send the registration ID to the server
		cs.registerDeviceWithRegId(context, registrationId, deviceId, PhoneAccountId);

		// setRegisteredOnServer is a method that stores the fact that the
		// registration ID has been sent to the server in the application's
		// shared preferences
		GCMRegistrar.setRegisteredOnServer(context, true);
	}

	/**
	 * Method called on device un registered.
	 */
	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.i(TAG, "DATA, Device unregistered");

		// Mark the registration ID as no longer registered on the server
		GCMRegistrar.setRegisteredOnServer(context, false);
	}

	/**
	 * Method called on message received.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {

		Log.i(TAG, "DATA, Received message");

		DatabaseHandler dbSource = DatabaseHandler.getInstance(context);
		dbSource.openDatabase();

		// Defaults used when the action sets nothing: ids of 0, no sharer or objects, and an empty
		// personId, which makes generateNotification skip the personId extra.
		long shareLogId = 0;
		long packageId = 0;
		String sharedBy = null;
		boolean autoImport = false;
		String objects = null;
		String personId = "";

		Bundle extras = intent.getExtras();

		// Every message must carry the action extra, since each branch below calls equals on it.
		String action = extras.getString(Constants.EXTRA_ACTION);
		String recognitionId = extras.getString(Constants.EXTRA_RECOGNITION_ID);

		Log.i(TAG, "DATA, Received message, action = " + action);
		Log.i(TAG, "DATA, Received message, recognitionId = " + recognitionId);

		String resString = getResources().getString(R.string.app_name);

		// Default text, kept for news actions and for any action that no branch rewrites.
		String message = context.getString(R.string.new_event_added_from_) + resString;

		// Default routing is the news activity with notification id NEWS (0); later branches may
		// override the class, the id and the message.
		String recognitionType = dbSource.getMlovIdByMlovCode("NEWS");
		Class className = NewsAndUpdateActivity.class;
		int notificationTypeId = NOTIFICATION_TYPE_ID.NEWS.ordinal();

		if (action.equals(Constants.ACTION_ADD_AAPT) || action.equals(Constants.ACTION_CAN_AAPT) || action.equals(Constants.ACTION_RES_AAPT)) {

			String patientName = extras.getString("patientName");
			String doctorName = extras.getString("doctorName");
			String fromDate = extras.getString("fromDate");
			String fromTime = extras.getString("fromTime");
			personId = extras.getString("personId");
			String appointmentId = extras.getString("appointmentId");

			className = MyFamilyMemberMasterActivity.class;

			// Adding event
			if (action.equals(Constants.ACTION_ADD_AAPT)) {
				message = patientName + context.getString(R.string._s_appointment_is_schedule_with_dr_) + doctorName + context.getString(R.string._on_date_) + fromDate + context.getString(R.string._time_) + fromTime;
			} else if (action.equals(Constants.ACTION_CAN_AAPT)) {
				message = patientName + context.getString(R.string._s_appointment_with_dr_) + doctorName + context.getString(R.string._on_date_) + fromDate + context.getString(R.string._time_) + fromTime + context.getString(R.string._has_been_cancelled);
			} else if (action.equals(Constants.ACTION_RES_AAPT)) {
				message = patientName + context.getString(R.string._s_appointment_with_dr_) + doctorName + context.getString(R.string._has_been_rescheduled_on_date_) + fromDate + context.getString(R.string._time_) + fromTime;
			}

			// Appointments are refreshed through the application context only for a non-blank
			// personId, which must then parse as a long.
			if (personId != null && personId.trim().length() > 0) {
				((CoreSystemContext)context).getPatientAppointments(context, Long.parseLong(personId));
			}
		}

		if (action.equals(Constants.ACTION_ADD_IMMUNIZATION)) {

			String patientName = extras.getString("patientName");
			String doctorName = extras.getString("doctorName");
			String immunizationDate = extras.getString("onDate");
			String patientId = extras.getString("patientId");
			personId = extras.getString("personId");
			className = MyFamilyMemberMasterActivity.class;

			message = context.getString(R.string.immunization_details_shared_for_) + patientName + context.getString(R.string._by_) + doctorName + context.getString(R.string._on_) + immunizationDate;

			// patientId becomes packageId, which generateNotification later sends under the
			// "patientId" extra.
			if (patientId != null && patientId.trim().length() > 0) {
				packageId = Long.parseLong(patientId);
				((CoreSystemContext)context).getPatientImmunizations(context, packageId);
			}
		}

		if (action.equals(Constants.ACTION_NEWS_ADD)) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("recognition_id", recognitionId);
			contentValues.put("recognition_type", recognitionType);
			contentValues.put("status", DatabaseHandler.EventStatus.NEW.ordinal());
			contentValues.put("isDeleted", 0);

			// Upsert on recognition_id: the id is trimmed and parsed, so " 42 " gives 42 and the
			// condition "where recognition_id = 42". A count above 0 updates that row; otherwise a
			// new row is inserted with status NEW and isDeleted 0.
			long recognitionIdValue = Long.parseLong(recognitionId.trim());
			String CONDITION = " where recognition_id = " + recognitionIdValue;
			String WHERE_CLAUSE = " recognition_id = " + recognitionIdValue;
			int count = new Recognition().getAllCount(CONDITION, false);

			if (count > 0) {
				dbSource.updateRecord("Recognition", contentValues, WHERE_CLAUSE, null);
			} else {
				dbSource.insertRecord("Recognition", null, contentValues);
			}

		} else if (action.equals(Constants.ACTION_NEWS_DELETE)) {
			String WHERE_CLAUSE = "recognition_id = " + Long.parseLong(recognitionId.trim());
			dbSource.deleteRecord("Recognition", WHERE_CLAUSE);
		} else if (action.equals(Constants.ACTION_NEWS_UPDATE)) {
			// Only the status is reset to NEW, for rows matching both the id and the fixed
			// recognition_type in the condition.
			String WHERE_CLAUSE = "recognition_id = " + Integer.parseInt(recognitionId) + " and recognition_type = 1242";
			ContentValues contentValue = new ContentValues();
			contentValue.put("status", DatabaseHandler.EventStatus.NEW.ordinal());

			dbSource.updateRecord("Recognition", contentValue, WHERE_CLAUSE, null);
		} else if (action.equals(Constants.ACTION_SHARED_SUMMARY) || action.equals(Constants.ACTION_SHARED_PRESCRIPTION)) {

			className = ShareDataImportActivity.class;
			// Summaries and prescriptions share one notification id, so either replaces the
			// other's notification.
			notificationTypeId = NOTIFICATION_TYPE_ID.SHARE_H_SUMMARY.ordinal();
			shareLogId = Long.parseLong(extras.getString("shareLogId"));
			sharedBy = extras.getString(Constants.EXTRA_SHARED_BY);
			// autoImport stays false unless the key is present; Boolean.parseBoolean gives true
			// only for "true" in any letter case.
			if (extras.containsKey("autoImport")) {
				autoImport = Boolean.parseBoolean(extras.getString("autoImport"));
			}

			packageId = Long.parseLong(extras.getString("pId"));

			if (sharedBy != null && sharedBy.trim().length() > 0) {
				if (action.equals(Constants.ACTION_SHARED_SUMMARY)) {
					message = context.getString(R.string.health_summary_shared_by_dr_) + sharedBy;
				} else {
					message = context.getString(R.string.prescription_shared_by_dr_) + sharedBy;
				}
			} else {
				// Without a sharer name, the objects extra is read as a JSON list of strings and
				// the three template codes are removed. remove drops only one occurrence each, so
				// the list ends empty only if it held nothing else and no code repeated. In that
				// case the message becomes the lab reports text; otherwise the default text stays.
				objects = extras.getString("objects", null);

				if (objects != null) {
					Gson gson = new Gson();
					java.lang.reflect.Type integerCollectionType = new TypeToken<List<String>>() {
					}.getType();
					List<String> dataObjectList = gson.fromJson(objects, integerCollectionType);

					dataObjectList.remove(ShareData.ClinicalTemplate.PT_PCKG.toString());
					dataObjectList.remove(ShareData.ClinicalTemplate.LTRP.toString());
					dataObjectList.remove(ShareData.ClinicalTemplate.LTRS.toString());

					if (dataObjectList.size() == 0) {
						message = context.getString(R.string.lab_reports_received_);
					}

				}
			}
		}

		if (action.equals(Constants.ACTION_SHARED_PRESCRIPTION) || action.equals(Constants.ACTION_SHARED_SUMMARY)) {
			SharedPreferenceManager preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);

			String token = preferenceManager.getStringValue("TOKEN");
			/*
			 * To redirect to sign in screen if its not already signed in by the
			 * time this notification is clicked.
			 */
			if (token == null) {
				try {
					// If the login class cannot be found, className keeps the share import
					// activity chosen above.
					className = Class.forName(getApplicationContext().getPackageName() + ".controller.LoginActivity");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

				// && binds tighter than ||, so this reads (sharedBy non-null and blank) or objects
				// null. A non-blank sharer never sets objects, so it also takes the import route;
				// only a null sharer with an objects list reaches the lab reports branch.
				if (sharedBy != null && sharedBy.trim().length() <= 0 || objects == null) {
					// The screen to show after sign-in is recorded in a static field on Constants.
					Constants.nextScreenCode = Constants.IMPORT_SHARE_DATA_SCREEN;
				} else {
					Constants.nextScreenCode = Constants.MY_LAB_REPORTS_SCREEN;
					personId = extras.getString("personId");
				}

			} else {
				if (sharedBy != null && sharedBy.trim().length() <= 0 || objects == null) {
					// With autoImport, the home screen is loaded by name for one particular
					// package name and MyFamilyActivity is used otherwise; without autoImport the
					// share import activity stays the target.
					if (autoImport) {
						// To kick off data import and to navigate the user to
						// the family screen
						if (getApplicationContext().getPackageName().equalsIgnoreCase("com.selsadex.manipalcampusclinics")) {
							try {
								className = Class.forName("com.selsadex.manipalcampusclinics.controller.HomeScreen");
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
						} else {
							className = MyFamilyActivity.class;
						}
					}
				} else {
					className = MyFamilyMemberMasterActivity.class;
					personId = extras.getString("personId");
					// The rewritten action is what generateNotification puts into the intent's
					// action extra.
					action = "showLabtest";
				}
			}
		}

		// Matched case-insensitively; deletes the database file, nulls the token, user name and
		// password, and posts no notification.
		if (action.equalsIgnoreCase("DELETEDATA")) {
			context.getApplicationContext().deleteDatabase("Connect_Healthy.sqlite");

			SharedPreferenceManager sharedPreferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context.getApplicationContext());
			sharedPreferenceManager.addStringValue("TOKEN", null);
			sharedPreferenceManager.addStringValue("USER_NAME", null);
			sharedPreferenceManager.addStringValue("PASSWORD", null);
			sharedPreferenceManager.commitChanges();
		} else {
			generateNotification(context, message, className, notificationTypeId, shareLogId, sharedBy, packageId, personId, action);
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "DATA, Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "DATA, Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "DATA, Received recoverable error: " + errorId);
		// Returns the base class's decision on whether to retry.
		return super.onRecoverableError(context, errorId);
	}

	private void generateNotification(Context context, String message, Class className, int notificationTypeId, long shareLogId, String sharedBy, long packageId, String patientId, String action) {

		int icon = R.drawable.app_icon;
		int iconSmall = R.drawable.ic_notification_small;

		long when = System.currentTimeMillis();

		Intent notificationIntent = new Intent(context, className);
		notificationIntent.putExtra("from", "Notification");

		notificationIntent.putExtra("shareLogId", shareLogId);
		notificationIntent.putExtra("sharedBy", sharedBy);
		notificationIntent.putExtra("patientId", packageId);
		// CLEAR_TOP with SINGLE_TOP reuses a running instance of the target activity and clears
		// the activities above it instead of stacking a new copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		if (patientId != null && patientId.trim().length() > 0) {
			// personId is passed as a long only when non-blank, and it must then parse as a
			// number.
			notificationIntent.putExtra("personId", Long.parseLong(patientId));
		}

		notificationIntent.putExtra("action", action);
		// FLAG_UPDATE_CURRENT with the type id as the request code means a later notification of
		// the same type replaces the extras of the earlier pending intent.
		PendingIntent intent = PendingIntent.getActivity(context, notificationTypeId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Bitmap largeIconImage = BitmapFactory.decodeResource(context.getResources(), icon);

		// Auto-cancel removes the notification once it is tapped; DEFAULT_ALL uses the default
		// sound, vibration and lights.
		NotificationCompat.Builder nb = new NotificationCompat.Builder(context)
                .setContentIntent(intent)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setLargeIcon(largeIconImage)
                .setSmallIcon(iconSmall)
                .setTicker(message)
                .setWhen(when);
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
        notificationManager.notify(notificationTypeId, nb.build());
	}

	/**
	 * Sends a broadcast with DISPLAY_MESSAGE_ACTION, carrying the given action string as an extra,
	 * to any receiver registered for it.
	 */
	static void notifyNewEvent(Context context, String action) {
		Intent intent = new Intent(Constants.DISPLAY_MESSAGE_ACTION);
		intent.putExtra("action", action);
		context.sendBroadcast(intent);
	}

}
