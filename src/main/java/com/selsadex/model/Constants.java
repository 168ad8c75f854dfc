/*
 * Static values read across the app: server path parts, the date pattern, push action names,
 * screen codes and lookup type names. The non-final statics (SENDER_ID, ACCOUNT_CODE, VERSION_ID,
 * nextScreenCode, memeberId, currentSearchResultsArray) are global state without any
 * synchronization.
 */
package com.selsadex.model;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Values shared by the whole app. The non-final fields are set at start-up (CoreSystemContext) or
 * while the app runs.
 */
public class Constants {

	// Set per package by CoreSystemContext.initValuesByPackageName.
	public static String SENDER_ID = "";
	public static String ACCOUNT_CODE = "";
	public static String VERSION_ID = "";

	// Server URL parts: ipaddress + WEB_CONTAINER + "/" + servlet.
	public static final String WEB_CONTAINER = "XtrWS";
	/**
	 * Each servlet name is joined after WEB_CONTAINER and a slash, for example "XtrWS/PlanRead"
	 * follows the ipaddress for the plan reader.
	 */
	public static final String SERVLET_PATIENT_APP = "PatientApp";
	public static final String SERVLET_CLIENT_ACCESS = "ClientAccess";
	public static final String SERVLET_DIAGNOSIS_WRITE = "DiagnosisWrite";
	public static final String SERVLET_PLAN_WRITE = "PlanWrite";
	public static final String SERVLET_PLAN_READ = "PlanRead";
	public static final String SERVLET_MEDICAL_HISTORY_WRITE = "MedicalHistoryWrite";
	public static final String SERVLET_MEDICAL_HISTORY_READ = "MedicalHistoryRead";
	public static final String SERVLET_DOCUMENT_WRITE = "DocumentWrite";
	public static final String SERVLET_ACCOUNT_SETUP = "AccountSetup";

	// Date text exchanged with the server, e.g. "05 Mar, 2024 02:30:00 PM".
	public static final String API_DATE_FORMATE = "dd MMM, yyyy hh:mm:ss a";

	public static final String ACTION_ADD = "Add";
	public static final String ACTION_UPDATE = "Update";

	// Push message actions and extra keys.
	public static final String ACTION_ADD_AAPT = "ADD_APPT";
	public static final String ACTION_CAN_AAPT = "CAN_APPT";
	public static final String ACTION_RES_AAPT = "RES_APPT";
	public static final String ACTION_ADD_IMMUNIZATION = "ADD_IMMUNIZATION";
	public static final String ACTION_NEWS_ADD = "NEWS_ADD";
	public static final String ACTION_NEWS_DELETE = "NEWS_DELETE";
	public static final String ACTION_NEWS_UPDATE = "NEWS_UPDATE";
	public static final String ACTION_SHARED_SUMMARY = "SHARED_SUMMARY";
	public static final String ACTION_SHARED_PRESCRIPTION = "SHARED_PRESCRIPTION";
	/**
	 * Keys for the extras a push intent carries; they must match on both the writing and the
	 * reading side.
	 */
	public static final String EXTRA_ACTION = "action";
	public static final String EXTRA_RECOGNITION_ID = "recognitionId";
	public static final String EXTRA_SHARED_BY = "sharedBy";
	/**
	 * The text uses the package prefix com.selsadex.xtremum, not this class's package, so a
	 * receiver's filter must use exactly this string.
	 */
	public static final String DISPLAY_MESSAGE_ACTION = "com.selsadex.xtremum.DISPLAY_MESSAGE";

	// OTP / verification mail resend countdown.
	public static final long WAITING_TIME = 60000L;
	/**
	 * Tick length of the countdown: 60000 ms at 1000 ms per tick gives 60 ticks, one per second.
	 */
	public static final long COUNT_DOWN_INTERVAL = 1000L;

	/**
	 * Upper limit on the search results asked for or kept per search.
	 */
	public static final int MAX_NO_OF_SEARCH_RESULT = 20;

	/**
	 * One request code shared by the startActivityForResult callers. RESULT_OK and RESULT_CANCEL
	 * are aliases for Activity's -1 and 0.
	 */
	public static final int REQUEST_CODE = 100;
	public static final int RESULT_OK = Activity.RESULT_OK;
	public static final int RESULT_CANCEL = Activity.RESULT_CANCELED;

	// Screen to open after login; 0 means none.
	public static int nextScreenCode = 0;
	/**
	 * Values for nextScreenCode. They run from 1 to 14 with none repeated, so they never clash
	 * with 0, which means no screen.
	 */
	public static final int FAMILY_LIST_SCREEN = 1;
	public static final int BOOK_APPOINTMENT_SCREEN = 2;
	public static final int CARETEAMSCREEN = 3;
	public static final int DOCTOR_PROFILE_SCREEN = 4;
	public static final int IMPORT_SHARE_DATA_SCREEN = 5;
	public static final int CALL_ME_BACK_SCREEN = 6;
	public static final int HEALTH_PACKAGES_SCREEN = 7;
	public static final int HOME_PICKUP_SCREEN = 8;
	public static final int LAB_ORDER_SCREEN = 9;
	/**
	 * A single code that stands for either of two screens, kept apart from the codes of
	 * LAB_ORDER_SCREEN and HEALTH_PACKAGES_SCREEN.
	 */
	public static final int LAB_ORDER_SCREEN_OR_HEALTH_PACKAGES_SCREEN = 10;
	public static final int MY_LAB_REPORTS_SCREEN = 11;
	public static final int FEEDBACK_SCREEN = 12;
	public static final int MASTER_SEARCH_SCREEN = 13;
	public static final int SHARE_HEALTH_PACKAGE = 14;

	// Member shown last on the family list.
	public static long memeberId = 0L;

	/**
	 * Starts as an empty list. Being a non-final static, any code can fill it or replace it.
	 */
	public static ArrayList<Mlov> currentSearchResultsArray = new ArrayList<Mlov>();

	// MlovType.mlov_type names.
	public static final String genderMlovType = "Gender";
	/**
	 * Matched against MlovType.mlov_type exactly as written, including case.
	 */
	public static final String maritalStatusrMlovType = "MaritalStatus";
	public static final String bloodgroupMlovType = "Bloodgroup";
	public static final String relationMlovType = "Relation";
	public static final String phoneMlovType = "TelecomEquipmentType";
	public static final String emailMlovType = "TelecomUseCode";
	public static final String addressMlovType = "AddressUseCode";
	/**
	 * These two are values, not type names: "Male" is a gender value and "PRIMARY" is a code
	 * within a type.
	 */
	public static final String maleGenderType = "Male";
	public static final String isPrimaryMlovCode = "PRIMARY";

	// ClientAccess methods of the location auto-complete.
	public static final String searchCityCode = "searchCity";
	/**
	 * Each one is sent as the ClientAccess method name for the city, state or zip code lookup.
	 */
	public static final String searchStateCode = "searchState";
	public static final String searchZipCode = "searchZipcode";
}
