/*
 * Holds the app-wide state of the Android process and hands out per-patient record lists to the
 * rest of the app. onCreate first sets build-specific constants from the package name, then makes
 * sure the local database exists, creates the per-patient cache maps and finally publishes the
 * instance for getInstance. Most record types have a loader that reads non-deleted rows through
 * the model's getAll, a "FromStorage" getter that fills a cache entry from that loader once per
 * id, and a Context getter that does the same and then sets the list to DATA_LOADING and calls its
 * init unless a load is already running. A lazily created Volley queue carries network requests,
 * with tag-based and catch-all cancelling, while the transient fields and the public previous*
 * lists carry single objects between screens and rows that updatePreviousReminderData writes back
 * into the database.
 */
package com.selsadex;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.selsadex.controller.reminders.Reminder;
import com.selsadex.controller.reminders.ReminderTime;
import com.selsadex.model.CareTeam;
import com.selsadex.model.CareTeamList;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.Doctor;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.PatientAllergy;
import com.selsadex.model.PatientAllergyList;
import com.selsadex.model.PatientAppointment;
import com.selsadex.model.PatientAppointmentList;
import com.selsadex.model.PatientDocument;
import com.selsadex.model.PatientDocumentList;
import com.selsadex.model.PatientImaging;
import com.selsadex.model.PatientImagingList;
import com.selsadex.model.PatientImagingReport;
import com.selsadex.model.PatientImmunization;
import com.selsadex.model.PatientImmunizationList;
import com.selsadex.model.PatientLabtest;
import com.selsadex.model.PatientLabtestList;
import com.selsadex.model.PatientMedication;
import com.selsadex.model.PatientMedicationList;
import com.selsadex.model.PatientProblem;
import com.selsadex.model.PatientProblemList;
import com.selsadex.model.PatientTestPackage;
import com.selsadex.model.PatientTestPackageList;
import com.selsadex.model.PatientVisitHistory;
import com.selsadex.model.PatientVisitHistoryList;
import com.selsadex.model.PatientVital;
import com.selsadex.model.PatientVitalList;
import com.selsadex.model.ReminderSettings;
import com.selsadex.model.SavedLocation;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.model.searchitem.SearchItem;
import com.selsadex.view.Member;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

/**
 * Runs as the process's Application object, so one instance exists per process and its fields
 * outlive any single screen; getInstance exposes it statically once onCreate has finished.
 */
public class CoreSystemContext extends Application {

	/**
	 * Default tag for requests, used when addToRequestQueue gets no tag or an empty one, so
	 * cancelPendingRequests(TAG) drops every request that was queued without its own tag.
	 */
	public static final String TAG = "XtrAPI";
	/**
	 * Stays null until the first getRequestQueue call, which is why both cancel methods check it
	 * before use.
	 */
	private RequestQueue mRequestQueue;

	/**
	 * Static but created again in every onCreate, so any entries put in it before that are lost;
	 * no method in this class reads or fills it.
	 */
	public static Map<String, Object> xtrClassesMap;

	/**
	 * Keyed by personId, not patientId: every appointment setter and getter below passes a person
	 * id as the key.
	 */
	private HashMap<Long, PatientAppointmentList> patientAppointmentsMap;

	/**
	 * Like the other per-patient maps below, filled lazily by the getters and emptied all at once
	 * by clearPatientDataMaps, after which the next getter reads the database again.
	 */
	private HashMap<Long, PatientMedicationList> patientMedicationsMap;

	/**
	 * Created on the first getFamilyMemberList call and then kept; only setFamilyMemberList
	 * replaces it, and clearPatientDataMaps leaves it alone.
	 */
	private FamilyMemberList familyMemberList;// singleton

	private HashMap<Long, PatientAllergyList> patientAllergiesMap;

	private HashMap<Long, PatientProblemList> patientProblemsMap;

	private HashMap<Long, PatientVisitHistoryList> patientVisitHashMap;

	private HashMap<Long, PatientVitalList> patientVitalsMap;

	private HashMap<Long, PatientLabtestList> patientLabtestMap;

	private HashMap<Long, PatientImagingList> patientImagingMap;

	private HashMap<Long, PatientDocumentList> patientDocumentMap;

	private HashMap<Long, PatientImmunizationList> patientImmunizationsMap;
	private HashMap<Long, PatientTestPackageList> patientTestPackagesMap;

	public long patientId;
	
	public long personId;

	/**
	 * Only stored and returned here; setting it to true cancels nothing by itself, since
	 * cancelAllPendingRequests does not read it.
	 */
	private boolean cancelAllRequests;

	/**
	 * Assigned as the last step of onCreate, so getInstance returns null for any caller that runs
	 * before that.
	 */
	private static CoreSystemContext systemContext;

	/**
	 * A single cached care team list; careTeamPersonId records which person it was built for, and
	 * a call for another person replaces it.
	 */
	private CareTeamList careTeamList;
	private long careTeamPersonId;

	private LinkedHashMap<Long, PatientDocument> patientDocuments;
	/**
	 * Loaded for the patient id of the first getPatientImagingReport call and kept; later calls
	 * return the same map whatever id they pass, until setPatientImagingReport replaces it.
	 */
	private LinkedHashMap<Long, PatientImagingReport> patientImagingReports;

	private Member transientMemberObjectForRegistration;

	private Member transientMemberObjectForFamilyList;

	private Member transientMemberObjectForFamilyDetails;
	
	private boolean pendingImportData;

	private CareTeam transientCareTeamDoctorForCareTeam;

	/**
	 * Loaded once by getSavedLocations for the first user id asked, then returned as is until
	 * setSavedLocations replaces it.
	 */
	private LinkedHashMap<Long, SavedLocation> savedLocations;

	private PatientLabtest transientPatientLabtestFromSearchToDisplay;

	private PatientImaging transientPatientImagingFromSearchToDisplay;

	private PatientLabtest transientPatientLabtestFromAddToSearch;

	private SavedLocation currentLocation;

	private Doctor transientDoctorFromAllDoctorsToBookAppt;

	private SearchItem transientSearchItemSearchDetail;

	/**
	 * Integer rather than int so that null can mean "not yet seeded from the database"; after
	 * seeding it only goes down, one per getNextTempPatientVitalId call.
	 */
	private Integer tempPatientVitalId;
	
	/**
	 * Zero means "not yet seeded"; getNextAlarmRequestId reads the database maximum on the first
	 * call and then only counts up in memory.
	 */
	private int alarmRequestId;

	/**
	 * Holds the byte array reference exactly as passed to setCroppedImageByte; the getter returns
	 * that same reference, not a copy.
	 */
	private byte[] croppedImageByte = null;
	
	/**
	 * Public lists that other code fills; updatePreviousReminderData writes every entry of these
	 * seven lists into the database, and nothing in this class ever clears them.
	 */
	public ArrayList<PatientMedication> previousPatientMedication = new ArrayList<PatientMedication>();
	public ArrayList<PatientImaging> previousPatientImagings = new ArrayList<PatientImaging>();
	public ArrayList<PatientLabtest> previousPatientLabtests = new ArrayList<PatientLabtest>();
	public ArrayList<PatientAppointment> previousPatientAppointment = new ArrayList<PatientAppointment>();
	public ArrayList<Reminder> previousReminders = new ArrayList<Reminder>();
	public ArrayList<ReminderTime> previousRemindersTime = new ArrayList<ReminderTime>();
	public ArrayList<ReminderSettings> previousReminderSetting = new ArrayList<ReminderSettings>(); 
				
	/**
	 * Reassigned from DatabaseHandler.getInstance by many methods before use, so its value is
	 * whatever the last of them set.
	 */
	private DatabaseHandler dbHandler;
	private SQLiteDatabase dbWritable;
	private static SecretKeySpec secretKey;

	@Override
	public void onCreate() {

		super.onCreate();

		Log.i("TAG", "CoreSystemContext, onCreate get called");
		// The package-specific values run first, so the static DatabaseHandler.DATABASE_NAME and
		// DATABASE_VERSION already hold this build's values when the handler is obtained on the
		// next line.
		initValuesByPackageName();
		DatabaseHandler dbhandler = DatabaseHandler.getInstance(this);

		// createDatabase runs only when isDbExist reports that no database is present, so an
		// existing file is kept across launches.
		if (!dbhandler.isDbExist())
			dbhandler.createDatabase();

		// Called only for its effect; the returned database is not stored, and dbWritable stays
		// unset here.
		dbhandler.getWritableDatabase();

		// Medication Hash Map to store Loaded Medications for each patient
		patientMedicationsMap = new HashMap<Long, PatientMedicationList>();

		// Allergies Hash Map to store Loaded Allergies for each patient
		patientAllergiesMap = new HashMap<Long, PatientAllergyList>();

		// Appointment Hash Map to store Loaded Appointment for each patient
		patientAppointmentsMap = new HashMap<Long, PatientAppointmentList>();

		// The maps below start empty, so the first getter call for each patient reads the database
		// and later calls reuse the cached list.
		patientProblemsMap = new HashMap<Long, PatientProblemList>();

		patientVitalsMap = new HashMap<Long, PatientVitalList>();

		patientLabtestMap = new HashMap<Long, PatientLabtestList>();

		patientImagingMap = new HashMap<Long, PatientImagingList>();

		patientDocumentMap = new HashMap<Long, PatientDocumentList>();

		patientVisitHashMap = new HashMap<Long, PatientVisitHistoryList>();

		patientTestPackagesMap = new HashMap<Long, PatientTestPackageList>();
		// new XTR classes object map
		xtrClassesMap  = new HashMap<String, Object>();
		patientTestPackagesMap = new HashMap<Long, PatientTestPackageList>();
		// The immunization map is created last of the per-patient maps, just before the instance
		// becomes visible through getInstance.
		patientImmunizationsMap = new HashMap<Long, PatientImmunizationList>();
		
		// Publishing the instance only after every map exists means a getInstance caller never
		// sees a null cache map.
		systemContext = this;
	}

	/**
	 * Compares the package name with six fixed names, four exactly and two ignoring case, and sets
	 * version id, database file name and database version for the first match. One branch leaves
	 * SENDER_ID and ACCOUNT_CODE as Constants already holds them, and a package that matches none
	 * changes no static value at all.
	 */
	private void initValuesByPackageName() {

		if (getPackageName().equals("com.selsadex.xtremum")) {
			Log.i("TAG", "CoreSystemContext, In Connect Healthy");
			Constants.SENDER_ID="805817015591";
			Constants.ACCOUNT_CODE = "";
			Constants.VERSION_ID = "3.18.0.0";
			DatabaseHandler.DATABASE_NAME = "Connect_Healthy.sqlite";
			DatabaseHandler.DATABASE_VERSION = 7;
		} else if (getPackageName().equals("com.selsadex.metropolis")) {
			Log.i("TAG", "CoreSystemContext, In metropolis");
			Constants.SENDER_ID="805817015591";
			Constants.ACCOUNT_CODE = "MPL";
			Constants.VERSION_ID = "3.15.0.0";
			DatabaseHandler.DATABASE_NAME = "Metropolis.sqlite";
			DatabaseHandler.DATABASE_VERSION = 6;
		} else if (getPackageName().equals("com.selsadex.manipal")) {
			Log.i("TAG", "CoreSystemContext, In manipal");
			Constants.SENDER_ID="805817015591";
			Constants.ACCOUNT_CODE = "MHB";
			Constants.VERSION_ID = "3.12.8.0";
			DatabaseHandler.DATABASE_NAME = "Manipal.sqlite";
			DatabaseHandler.DATABASE_VERSION = 3;
		} else if (getPackageName().equalsIgnoreCase(
				"com.selsadex.manipalcampusclinics")) {
			Log.i("TAG", "CoreSystemContext, In Manipal Campus Clinics  ");
			Constants.SENDER_ID="805817015591";
			Constants.ACCOUNT_CODE = "MHB";
			Constants.VERSION_ID = "3.17.3.0";
			DatabaseHandler.DATABASE_NAME = "ManipalCampusClinics.sqlite";
			DatabaseHandler.DATABASE_VERSION = 1;
		} else if (getPackageName().equalsIgnoreCase(
				"com.selsadex.praxifyconnect")) {
			Log.i("TAG", "CoreSystemContext, In Selsadex Connect App  ");
			Constants.VERSION_ID = "3.12.8.0";
			DatabaseHandler.DATABASE_NAME = "SelsadexConnect.sqlite";
			DatabaseHandler.DATABASE_VERSION = 1;
		} else if (getPackageName().equals("com.selsadex.ruby")) {
			Log.i("TAG", "CoreSystemContext, In Ruby Hall");
			Constants.SENDER_ID="805817015591";
			Constants.ACCOUNT_CODE = "";
			Constants.VERSION_ID = "3.17.1.0";
			DatabaseHandler.DATABASE_NAME = "Ruby_Hall_New.sqlite";
			DatabaseHandler.DATABASE_VERSION = 2;
		}
	}

	/**
	 * Builds the queue on first use with the application context, so it is not bound to any
	 * activity, and returns the same queue on every later call.
	 */
	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());

		return mRequestQueue;
	}

	/**
	 * Seeds the counter once from the database and then pre-decrements in memory; if the database
	 * call gives -3, the calls return -4, -5, -6 and so on. openDatabase runs on every call, even
	 * once the counter is seeded.
	 */
	public Integer getNextTempPatientVitalId() {

		dbHandler = DatabaseHandler.getInstance(this);
		dbHandler.openDatabase();
		if (tempPatientVitalId == null) {
			tempPatientVitalId = dbHandler.getMaxTempPatientVitalId();
		}
		return --tempPatientVitalId;
	}

	/**
	 * TextUtils.isEmpty is true for both null and "", so either falls back to TAG; the URL is
	 * logged before the request is queued.
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {

		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		VolleyLog.d("Adding request to queue: %s", req.getUrl());
		getRequestQueue().add(req);
	}

	/**
	 * Always tags with TAG, so these requests are cancelled together with any others that fell
	 * back to the default tag.
	 */
	public <T> void addToRequestQueue(Request<T> req) {

		req.setTag(TAG);
		getRequestQueue().add(req);
	}

	/**
	 * Cancels only requests whose tag equals the given object; if no request was ever queued, the
	 * queue is still null and nothing happens.
	 */
	public void cancelPendingRequests(Object tag) {

		if (mRequestQueue != null)
			mRequestQueue.cancelAll(tag);
	}

	/**
	 * The filter below accepts every request, so this cancels all queued and running requests
	 * whatever their tag.
	 */
	public void cancelAllPendingRequests() {

		if (mRequestQueue != null)
			mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {

				@Override
				public boolean apply(Request<?> request) {
					// do I have to cancel this?
					return true; // -> always yes
				}
			});
	}

	/**
	 * Returns the instance stored by onCreate; the lock only guards this read, and the result is
	 * null before onCreate has run.
	 */
	public static synchronized CoreSystemContext getInstance() {
		return systemContext;
	}

	public boolean isCancelAllRequests() {
		return cancelAllRequests;
	}

	public void setCancelAllRequests(boolean cancelAllRequests) {
		this.cancelAllRequests = cancelAllRequests;
	}

	/**
	 * Replaces the cached list for this patient, so later getters return it without reading the
	 * database.
	 */
	public void setPatientMedicationList(long patientId,
			PatientMedicationList patientMedications) {
		this.patientMedicationsMap.put(patientId, patientMedications);

	}

	public void setPatientLabtestList(long patientId,
			PatientLabtestList patientLabtestList) {
		this.patientLabtestMap.put(patientId, patientLabtestList);

	}

	public void setPatientImagingList(long patientId,
			PatientImagingList patientImagingList) {
		this.patientImagingMap.put(patientId, patientImagingList);

	}

	/**
	 * The key is a person id, matching the appointment getters below.
	 */
	public void setPatientAppointmentList(long personId,
			PatientAppointmentList appointmentList) {
		this.patientAppointmentsMap.put(personId, appointmentList);
	}

	/**
	 * Cache-or-load without starting a network load: reads appointment rows for the person only
	 * when no list is cached. openDatabase runs first on every call, cached or not.
	 */
	public PatientAppointmentList getPatientAppointmentFromStorage(long personId) {
		PatientAppointmentList patientAppointments = patientAppointmentsMap
				.get(personId);

		dbHandler = DatabaseHandler.getInstance(this);
		dbHandler.openDatabase();

		if (patientAppointments == null) {

			patientAppointments = new PatientAppointmentList(
					getApplicationContext());
			patientAppointments.addAll(getPatientAppointments(personId));
			patientAppointmentsMap.put(personId, patientAppointments);
		}

		return patientAppointments;

	}

	/**
	 * Same cache-or-load as the appointment version, but it does not call openDatabase first.
	 */
	public PatientLabtestList getPatientLabtestFromStorage(long patientId) {
		PatientLabtestList patientLabtests = patientLabtestMap.get(patientId);

		if (patientLabtests == null) {

			patientLabtests = new PatientLabtestList(getApplicationContext());
			patientLabtests.addAll(getPatientLabtest(patientId));
			patientLabtestMap.put(patientId, patientLabtests);
		}

		return patientLabtests;

	}

	/**
	 * Fills the imaging cache through getPatientImagingList, so each item gets its status from the
	 * stored status id before the list is cached.
	 */
	public PatientImagingList getPatientImagingFromStorage(long patientId) {
		PatientImagingList patientImagings = patientImagingMap.get(patientId);
		if (patientImagings == null) {

			patientImagings = new PatientImagingList(getApplicationContext());
			patientImagings.addAll(getPatientImagingList(patientId));
			patientImagingMap.put(patientId, patientImagings);
		}

		return patientImagings;

	}

	/**
	 * Same cache as getPatientMedicationsFromStorage below, but without the openDatabase call.
	 */
	public PatientMedicationList getPatientMedicationFromStorage(long patientId) {
		PatientMedicationList patientMedications = patientMedicationsMap
				.get(patientId);

		if (patientMedications == null) {

			patientMedications = new PatientMedicationList(
					getApplicationContext());
			patientMedications.addAll(getPatientMedications(patientId));
			patientMedicationsMap.put(patientId, patientMedications);
		}

		return patientMedications;
	}

	/**
	 * The appContext is used only when a new list is built; a call for the cached person reuses
	 * the existing list with its original context.
	 */
	public CareTeamList getCareTeamList(Context appContext, long personId) {

		// One list is kept, for the personId of the last call. Another personId builds a new list
		// from the database rows of that person.
		if (careTeamList == null || careTeamPersonId != personId) {
			careTeamPersonId = personId;
			careTeamList = new CareTeamList(appContext);
			careTeamList.addAll(getCareTeamDoctors(personId));
		}

		// Every call that finds the list not loading starts a fresh init, even right after it was
		// filled from the database; a call made during a load returns the list without starting a
		// second one.
		if (careTeamList.getState() != CareTeamList.CareTeamListState.DATA_LOADING) {
			careTeamList
					.setState(CareTeamList.CareTeamListState.DATA_LOADING);
			careTeamList.init(personId);
		}

		return careTeamList;
	}

	/**
	 * Returns non-deleted care team rows for the person, read from the database only; each object
	 * from getAll goes through Class.cast, which throws ClassCastException if it is not a
	 * CareTeam.
	 */
	public ArrayList<CareTeam> getCareTeamDoctors(Long personId) {
		String whereCluase = " where personId = " + personId + " and isDeleted = 0";
		ArrayList<CareTeam> careTeams = new ArrayList<CareTeam>();
		CareTeam tempCareTeam = new CareTeam();
		List<Object> objList = tempCareTeam.getAll(whereCluase, false);
		for (Iterator iterator = objList.iterator(); iterator.hasNext();) {
			Class<CareTeam> c = CareTeam.class;
			CareTeam careTeamObj = c.cast(iterator.next());
			careTeams.add(careTeamObj);
		}
		return careTeams;

	}

	/**
	 * Visit history follows the shared pattern: cache-or-load from the database rows, then init
	 * with the patient id unless the list is already DATA_LOADING.
	 */
	public PatientVisitHistoryList getPatientVisitHistory(Context appContext,
			long patientId) {
		PatientVisitHistoryList patientVisitHistory = patientVisitHashMap
				.get(patientId);
		dbHandler = DatabaseHandler.getInstance(this);

		if (patientVisitHistory == null) {
			patientVisitHistory = new PatientVisitHistoryList(appContext);
			patientVisitHistory.addAll(getPatientVisitHistory(patientId));
			patientVisitHashMap.put(patientId, patientVisitHistory);
		}

		long newDataCount = getNewDataCount("PatientVisitHistory", patientId);

		if (newDataCount > 0) {
		}

		// Checking the state first keeps a second caller from starting another load while one is
		// still running.
		if (patientVisitHistory.getState() != PatientVisitHistoryList.VisitHistoryListState.DATA_LOADING) {
			patientVisitHistory
					.setState(PatientVisitHistoryList.VisitHistoryListState.DATA_LOADING);
			patientVisitHistory.init(patientId);
		}

		return patientVisitHistory;
	}

	/**
	 * Unlike the other Context getters, this one puts the list into the cache only when the
	 * database gives at least one row. With zero rows, every call builds a new empty list, queries
	 * again and calls init on that new object.
	 */
	public PatientVitalList getPatientVitals(Context appContext, long patientId) {
		PatientVitalList patientVitals = patientVitalsMap.get(patientId);

		ArrayList<PatientVital> patientVitalList = new ArrayList<PatientVital>();
		if (patientVitals == null) {
			patientVitals = new PatientVitalList(appContext);
			String whereCluase = "where patientId = " + patientId
					+ " and isDeleted = 0";
			PatientVital tempPatientVital = new PatientVital();
			List<Object> objList = tempPatientVital.getAll(whereCluase, false);
			for (Iterator iterator = objList.iterator(); iterator.hasNext();) {
				Class<PatientVital> c = PatientVital.class;
				PatientVital patientVitalobj = c.cast(iterator.next());
				Log.e("XtrAPIgetAllPatienVitalList()", "getPatientVitalId id="
						+ patientVitalobj.getPatientVitalId());

				patientVitalList.add(patientVitalobj);
			}
			// The size test decides whether the list is cached; an empty result leaves no cache
			// entry, so the next call goes to the database again.
			if (patientVitalList != null && patientVitalList.size() > 0) {
				patientVitals.addAll(patientVitalList);
				patientVitalsMap.put(patientId, patientVitals);
			}
		}

		long newDataCount = getNewDataCount("PatientVital", patientId);

		if (newDataCount > 0) {
		}

		if (patientVitals.getState() != PatientVitalList.VitalListState.DATA_LOADING) {
			patientVitals
					.setState(PatientVitalList.VitalListState.DATA_LOADING);
			patientVitals.init(patientId);
		}

		return patientVitals;

	}
	
	/**
	 * Reads the non-deleted vitals of one patient straight from the database with no caching;
	 * getPatientVitalsFromStorage uses it to fill its cache.
	 */
	public ArrayList<PatientVital> getPatientVitals(long patientId) {
		ArrayList<PatientVital> patientVitalList = new ArrayList<PatientVital>();
			String whereCluase = "where patientId = " + patientId
					+ " and isDeleted = 0";
			PatientVital tempPatientVital = new PatientVital();
			List<Object> objList = tempPatientVital.getAll(whereCluase, false);
			for (Iterator iterator = objList.iterator(); iterator.hasNext();) {
				Class<PatientVital> c = PatientVital.class;
				PatientVital patientVitalobj = c.cast(iterator.next());
				Log.e("XtrAPIgetAllPatienVitalList()", "getPatientVitalId id="
						+ patientVitalobj.getPatientVitalId());

				patientVitalList.add(patientVitalobj);
			}
		return patientVitalList;
	}

	/**
	 * Problems use the shared pattern, with the private loader below supplying the database rows.
	 */
	public PatientProblemList getPatientProblems(Context appContext,
			long patientId) {
		PatientProblemList patientProblems = patientProblemsMap.get(patientId);

		if (patientProblems == null) {
			patientProblems = new PatientProblemList(appContext);
			patientProblems.addAll(getPatientProblems(patientId));
			patientProblemsMap.put(patientId, patientProblems);
		}

		long newDataCount = getNewDataCount("PatientProblem", patientId);

		if (newDataCount > 0) {
		}

		if (patientProblems.getState() != PatientProblemList.ProblemListState.DATA_LOADING) {
			patientProblems
					.setState(PatientProblemList.ProblemListState.DATA_LOADING);
			patientProblems.init(patientId);
		}

		return patientProblems;

	}

	/**
	 * Reads the patient's non-deleted problem rows and logs the diagnosis id of each one at debug
	 * level.
	 */
	private ArrayList<PatientProblem> getPatientProblems(long patientId) {
		ArrayList<PatientProblem> patientProblemsList = new ArrayList<PatientProblem>();
		String whereCluase = "where patientId = " + patientId
				+ " and isDeleted = 0";
		PatientProblem tempPatientProblem = new PatientProblem();
		List<Object> objList = tempPatientProblem.getAll(whereCluase, false);

		for (Iterator iterator = objList.iterator(); iterator.hasNext();) {
			Class<PatientProblem> c = PatientProblem.class;
			PatientProblem patientProblemObj = c.cast(iterator.next());
			Log.d("XtrAPIPatientProblem ()", "PatientProblem id="
					+ patientProblemObj.getPatientDiagnosisId());
			patientProblemsList.add(patientProblemObj);

		}

		return patientProblemsList;
	}

	/**
	 * Reads non-deleted visit rows for the patient; unlike most loaders here it writes no log line
	 * per row.
	 */
	private ArrayList<PatientVisitHistory> getPatientVisitHistory(long patientId) {

		ArrayList<PatientVisitHistory> patientVisitHistoryList = new ArrayList<PatientVisitHistory>();

		String whereCluase = "where patientId = " + patientId
				+ " and isDeleted = 0";
		PatientVisitHistory tempPatientVisitHistory = new PatientVisitHistory();
		List<Object> objList = tempPatientVisitHistory.getAll(whereCluase,
				false);
		for (Iterator iterator = objList.iterator(); iterator.hasNext();) {
			Class<PatientVisitHistory> c = PatientVisitHistory.class;
			PatientVisitHistory patientvisitHistoryObj = c.cast(iterator
					.next());

			patientVisitHistoryList.add(patientvisitHistoryObj);

		}
		return patientVisitHistoryList;
	}
	
	/**
	 * Seeds from the database maximum only while the counter is 0, then pre-increments; if the
	 * maximum is 12, calls return 13, 14, 15. A maximum of 0 gives 1, and after that the counter
	 * is non-zero and never re-seeded.
	 */
	public int getNextAlarmRequestId() {
		dbHandler = DatabaseHandler.getInstance(this);
		dbHandler.openDatabase();
		if(alarmRequestId == 0){
			alarmRequestId = dbHandler.getMaxAlarmRequestId();
		}
		return ++alarmRequestId;
	}

	public boolean isPendingImportData() {
		return pendingImportData;
	}

	public Member getTransientMemberObjectForFamilyList() {
		return transientMemberObjectForFamilyList;
	}

	public void setTransientMemberObjectForFamilyList(
			Member transientMemberObjectForFamilyList) {
		this.transientMemberObjectForFamilyList = transientMemberObjectForFamilyList;
	}

	public void setPendingImportData(boolean pendingImportData) {
		this.pendingImportData = pendingImportData;
	}

	public Member getTransientMemberObjectForFamilyDetails() {
		return transientMemberObjectForFamilyDetails;
	}

	public CareTeam getTransientCareTeamDoctorForCareTeam() {
		return transientCareTeamDoctorForCareTeam;
	}

	public void setTransientCareTeamDoctorForCareTeam(
			CareTeam transientCareTeamDoctorForCareTeam) {
		this.transientCareTeamDoctorForCareTeam = transientCareTeamDoctorForCareTeam;
	}

	public void setTransientMemberObjectForFamilyDetails(
			Member transientMemberObjectForFamilyDetails) {
		this.transientMemberObjectForFamilyDetails = transientMemberObjectForFamilyDetails;
	}

	/**
	 * Lab tests use the shared pattern; the private loader below supplies the database rows.
	 */
	public PatientLabtestList getPatientLabtest(Context appContext,
			long patientId) {
		PatientLabtestList patientLabtests = patientLabtestMap.get(patientId);

		if (patientLabtests == null) {
			patientLabtests = new PatientLabtestList(appContext);
			patientLabtests.addAll(getPatientLabtest(patientId));
			patientLabtestMap.put(patientId, patientLabtests);
		}

		long newDataCount = getNewDataCount("PatientLabtest", patientId);

		if (newDataCount > 0) {
		}

		if (patientLabtests.getState() != PatientLabtestList.LabtestListState.DATA_LOADING) {
			patientLabtests
					.setState(PatientLabtestList.LabtestListState.DATA_LOADING);
			patientLabtests.init(patientId);
		}

		return patientLabtests;

	}

	// Retrieves Labtests for given Patient Id from the Database
	private ArrayList<PatientLabtest> getPatientLabtest(long patientId) {
		ArrayList<PatientLabtest> patientLabtestList = new ArrayList<PatientLabtest>();
		// Only rows with isDeleted = 0 are read, so soft-deleted lab tests never reach the cached
		// list.
		String whereCluase = "where patientId = " + patientId
				+ " and isDeleted = 0 ";
		PatientLabtest tempPatientLabtest = new PatientLabtest();
		List<Object> objList = tempPatientLabtest.getAll(whereCluase, false);
		for (Iterator iterator = objList.iterator(); iterator.hasNext();) {
			Class<PatientLabtest> c = PatientLabtest.class;
			PatientLabtest patientLabTestObj = c.cast(iterator.next());
			Log.d("XtrAPIPatientLabtest ()", "PatientLabtest id="
					+ patientLabTestObj.getPatientLabtestId());
			patientLabtestList.add(patientLabTestObj);

		}

		return patientLabtestList;

	}

	/**
	 * Imaging uses the shared pattern; items loaded here have their status set from the status id.
	 */
	public PatientImagingList getPatientImaging(Context appContext,
			long patientId) {
		PatientImagingList patientImagings = patientImagingMap.get(patientId);
		if (patientImagings == null) {
			patientImagings = new PatientImagingList(appContext);
			patientImagings.addAll(getPatientImagingList(patientId));
			patientImagingMap.put(patientId, patientImagings);
		}

		long newDataCount = getNewDataCount("PatientImaging", patientId);

		if (newDataCount > 0) {
		}

		if (patientImagings.getState() != PatientImagingList.ImagingListState.DATA_LOADING) {
			patientImagings
					.setState(PatientImagingList.ImagingListState.DATA_LOADING);
			patientImagings.init(patientId);
		}

		return patientImagings;

	}

	private ArrayList<PatientImaging> getPatientImagingList(long patientId) {

		String whereCluase = "where patientId = " + patientId + " and isDeleted = 0";
		ArrayList<PatientImaging> patientImagingList = new ArrayList<PatientImaging>();
		PatientImaging tempPatientImaging = new PatientImaging();
		List<Object> objList = tempPatientImaging.getAll(whereCluase, false);

		for (Iterator iterator = objList.iterator(); iterator.hasNext();) {
			Class<PatientImaging> c = PatientImaging.class;
			PatientImaging patientImageObj = c.cast(iterator.next());
			// The status is no column: it comes from the stored status id, and an empty code keeps PSCR.
			String status = DatabaseHandler.getInstance(this).getMlovCodeByMlovId("" + patientImageObj.getPatientRadiologyStatusId());
			if (!status.equals(""))
				patientImageObj.setStatus(PatientImaging.IMAGING_STATUS.valueOf(status));
			patientImagingList.add(patientImageObj);

		}
		return patientImagingList;

	}

	/**
	 * init runs only for the call that creates the list; later calls return the same object
	 * without reloading, and their context argument is ignored.
	 */
	public FamilyMemberList getFamilyMemberList(Context appContext) {
		if (familyMemberList == null) {
			familyMemberList = new FamilyMemberList(appContext);
			if (familyMemberList.getState() != FamilyMemberList.FamilyListState.DATA_LOADING) {
				familyMemberList
						.setState(FamilyMemberList.FamilyListState.DATA_LOADING);
				familyMemberList.init();
			}
		}
		return familyMemberList;
	}

	/**
	 * Replaces the cached family list; passing null makes the next getFamilyMemberList call build
	 * and init a new one.
	 */
	public void setFamilyMemberList(FamilyMemberList familyMemberList) {
		this.familyMemberList = familyMemberList;
	}

	/**
	 * Allergies use the shared pattern; the loader below drops rows whose lastTimestamp is null.
	 */
	public PatientAllergyList getPatientAllergies(Context appContext,
			long patientId) {
		PatientAllergyList patientAllergies = patientAllergiesMap.get(patientId);

		if (patientAllergies == null) {
			patientAllergies = new PatientAllergyList(appContext);
			patientAllergies.addAll(getPatientAllergies(patientId));
			patientAllergiesMap.put(patientId, patientAllergies);
		}

		long newDataCount = getNewDataCount("PatientAllergy", patientId);

		if (newDataCount > 0) {
		}

		if (patientAllergies.getState() != PatientAllergyList.AllergyListState.DATA_LOADING) {
			patientAllergies
					.setState(PatientAllergyList.AllergyListState.DATA_LOADING);
			patientAllergies.init(patientId);
		}

		return patientAllergies;

	}

	// Retrieves Allergies for given Patient Id from the Database
	public ArrayList<PatientAllergy> getPatientAllergies(Long patientId) {
		// Rows whose lastTimestamp is null are left out; those are the rows getNewDataCount counts
		// for this table.
		String whereCluase = "where patientId = " + patientId
				+ " and isDeleted =0 and lastTimestamp IS NOT NULL";
		ArrayList<PatientAllergy> patientAllergiesList = new ArrayList<PatientAllergy>();
		PatientAllergy tempPatientAllergy = new PatientAllergy();
		List<Object> objList = tempPatientAllergy.getAll(whereCluase, false);
		for (Iterator iterator = objList.iterator(); iterator.hasNext();) {
			Class<PatientAllergy> c = PatientAllergy.class;
			PatientAllergy obj = c.cast(iterator.next());
			Log.d("XtrAPIPatientAllergy ()", "PatientAllergy id="
					+ obj.getPatientAllergyId());
			patientAllergiesList.add(obj);

		}
		return patientAllergiesList;

	}

	/**
	 * Immunizations use the shared pattern with the same lastTimestamp filter as allergies.
	 */
	public PatientImmunizationList getPatientImmunizations(
			Context appContext, long patientId) {
		PatientImmunizationList patientImmunizations = patientImmunizationsMap
				.get(patientId);

		if (patientImmunizations == null) {
			patientImmunizations = new PatientImmunizationList(appContext);
			patientImmunizations
					.addAll(getPatientImmunizations(patientId));
			patientImmunizationsMap.put(patientId, patientImmunizations);
		}

		long newDataCount = getNewDataCount("PatientImmunization", patientId);

		if (newDataCount > 0) {
		}

		if (patientImmunizations.getState() != PatientImmunizationList.ImmunizationListState.DATA_LOADING) {
			patientImmunizations
					.setState(PatientImmunizationList.ImmunizationListState.DATA_LOADING);
			patientImmunizations.init(patientId);
		}

		return patientImmunizations;

	}

	// Retrieves Immunizations for given Patient Id from the Database
	public ArrayList<PatientImmunization> getPatientImmunizations(Long patientId) {
		// Skips deleted rows and rows without a lastTimestamp, so only rows that carry a timestamp
		// are listed.
		String whereCluase = "where patientId = " + patientId
				+ " and isDeleted =0 and lastTimestamp IS NOT NULL";
		ArrayList<PatientImmunization> patientImmunizationList = new ArrayList<PatientImmunization>();
		PatientImmunization tempPatientImmunizations = new PatientImmunization();
		List<Object> objList = tempPatientImmunizations
				.getAll(whereCluase, false);
		for (Iterator iterator = objList.iterator(); iterator.hasNext();) {
			Class<PatientImmunization> c = PatientImmunization.class;
			PatientImmunization obj = c.cast(iterator.next());
			Log.d("XtrAPIPatientImmunization ()", "PatientImmunization id="
					+ obj.getPatientImmunizationId());
			patientImmunizationList.add(obj);

		}
		return patientImmunizationList;

	}

	/**
	 * Filters only on isDeleted, so unlike allergies and immunizations, medication rows with a
	 * null lastTimestamp are included.
	 */
	public ArrayList<PatientMedication> getPatientMedications(Long patientId) {
		String whereCluase = "where patientId = " + patientId + " and isDeleted=0";

		ArrayList<PatientMedication> newPatientMedications = new ArrayList<PatientMedication>();
		dbHandler = DatabaseHandler.getInstance(this);
		PatientMedication tempPatientMedication = new PatientMedication();
		List<Object> objList = tempPatientMedication.getAll(whereCluase, false);
		for (Iterator iterator = objList.iterator(); iterator.hasNext();) {
			Class<PatientMedication> c = PatientMedication.class;
			PatientMedication patientMedicationObj = c.cast(iterator.next());
			newPatientMedications.add(patientMedicationObj);

		}

		return newPatientMedications;

	}

	/**
	 * Opens the database on every call, then loads problems only when none are cached, and never
	 * starts init.
	 */
	public PatientProblemList getPatientProblemsFromStorage(long patientId) {
		PatientProblemList patientProblems = patientProblemsMap.get(patientId);

		dbHandler = DatabaseHandler.getInstance(this);
		dbHandler.openDatabase();

		if (patientProblems == null) {

			patientProblems = new PatientProblemList(getApplicationContext());
			patientProblems.addAll(getPatientProblems(patientId));
			patientProblemsMap.put(patientId, patientProblems);
		}

		return patientProblems;

	}

	/**
	 * Same cache as getPatientMedicationFromStorage, with openDatabase called first on every call.
	 */
	public PatientMedicationList getPatientMedicationsFromStorage(long patientId) {
		PatientMedicationList patientMedications = patientMedicationsMap
				.get(patientId);

		dbHandler = DatabaseHandler.getInstance(this);
		dbHandler.openDatabase();

		if (patientMedications == null) {

			patientMedications = new PatientMedicationList(
					getApplicationContext());
			patientMedications.addAll(getPatientMedications(patientId));
			patientMedicationsMap.put(patientId, patientMedications);
		}

		return patientMedications;

	}

	/**
	 * Cache-or-load for allergies after opening the database; the loader's lastTimestamp filter
	 * applies here too.
	 */
	public PatientAllergyList getPatientAllergiesFromStorage(long patientId) {
		PatientAllergyList patientAllergies = patientAllergiesMap.get(patientId);

		dbHandler = DatabaseHandler.getInstance(this);
		dbHandler.openDatabase();

		if (patientAllergies == null) {

			patientAllergies = new PatientAllergyList(getApplicationContext());
			patientAllergies.addAll(getPatientAllergies(patientId));
			patientAllergiesMap.put(patientId, patientAllergies);
		}

		return patientAllergies;

	}

	/**
	 * Unlike getPatientVitals(Context), this caches the list even when it is empty, so an empty
	 * result is not queried again.
	 */
	public PatientVitalList getPatientVitalsFromStorage(long patientId) {
		PatientVitalList patientVitals = patientVitalsMap.get(patientId);

		dbHandler = DatabaseHandler.getInstance(this);
		dbHandler.openDatabase();

		if (patientVitals == null) {

			patientVitals = new PatientVitalList(getApplicationContext());
			patientVitals.addAll(getPatientVitals(patientId));
			patientVitalsMap.put(patientId, patientVitals);
		}

		return patientVitals;

	}
	
	/**
	 * Medications use the shared pattern: cache-or-load, then init unless a load is already in
	 * progress.
	 */
	public PatientMedicationList getPatientMedications(Context appContext,
			long patientId) {
		PatientMedicationList patientMedications = patientMedicationsMap
				.get(patientId);

		if (patientMedications == null) {
			patientMedications = new PatientMedicationList(appContext);
			patientMedications.addAll(getPatientMedications(patientId));
			patientMedicationsMap.put(patientId, patientMedications);
		}

		long newDataCount = getNewDataCount("PatientMedication", patientId);

		if (newDataCount > 0) {
		}

		if (patientMedications.getState() != PatientMedicationList.MedicationListState.DATA_LOADING) {
			patientMedications
					.setState(PatientMedicationList.MedicationListState.DATA_LOADING);
			patientMedications.init(patientId);
		}

		return patientMedications;
	}

	/**
	 * tableName is used both in the SQL and as the model class name for getCount; ("PatientVital",
	 * 42) builds "select count(*) from PatientVital where patientId = 42 and lastTimestamp IS
	 * NULL" and loads com.selsadex.model.PatientVital to run it.
	 */
	public long getNewDataCount(String tableName, long patientId) {
		String whereCluase = "select count(*) from " + tableName
				+ " where patientId = " + patientId + " and lastTimestamp IS NULL";
		long newDataCount = getCount(whereCluase, true, tableName);
		return newDataCount;
	}

	/**
	 * Empties the eleven per-patient maps, so the next getter for any patient reads the database
	 * again. The family list, care team list, imaging reports and saved locations are left
	 * untouched.
	 */
	public void clearPatientDataMaps() {
		patientMedicationsMap.clear();
		patientAllergiesMap.clear();
		patientAppointmentsMap.clear();
		patientImagingMap.clear();
		patientLabtestMap.clear();
		patientProblemsMap.clear();
		patientVitalsMap.clear();
		patientDocumentMap.clear();
		patientVisitHashMap.clear();
		patientImmunizationsMap.clear();
		patientTestPackagesMap.clear();

	}

	/**
	 * Appointments use the shared pattern keyed by person id; the count is run on a
	 * PatientAppointment directly instead of through getCount's reflection.
	 */
	public PatientAppointmentList getPatientAppointments(Context appContext,
			long personId) {
		PatientAppointmentList patientAppointments = patientAppointmentsMap
				.get(personId);

		if (patientAppointments == null) {

			patientAppointments = new PatientAppointmentList(appContext);
			patientAppointments.addAll(getPatientAppointments(personId));
			patientAppointmentsMap.put(personId, patientAppointments);
		}

		String whereCluase = "select count(*) from PatientAppointment where personId = "
				+ personId + " and lastTimestamp IS NULL";
		long newDataCount = new PatientAppointment().getAllCount(whereCluase,
				true);

		if (newDataCount > 0) {

		}

		if (patientAppointments.getState() != PatientAppointmentList.AppointmentListState.DATA_LOADING) {
			patientAppointments
					.setState(PatientAppointmentList.AppointmentListState.DATA_LOADING);
			patientAppointments.init(personId);

		}

		return patientAppointments;

	}

	// Retrieves Appointments for given Person Id from the Database
	public ArrayList<PatientAppointment> getPatientAppointments(
			Long personId) {
		// Filters only by person id, so rows are returned whatever their isDeleted or
		// lastTimestamp values.
		String whereCluase = "where personId = " + personId;
		ArrayList<PatientAppointment> newPatientAppointments = new ArrayList<PatientAppointment>();
		PatientAppointment tempPatientAppoinment = new PatientAppointment();
		List<Object> objList = tempPatientAppoinment
				.getAll(whereCluase, false);
		for (Iterator iterator = objList.iterator(); iterator.hasNext();) {
			Class<PatientAppointment> c = PatientAppointment.class;
			PatientAppointment patientAppointmentObj = c.cast(iterator.next());
			newPatientAppointments.add(patientAppointmentObj);

		}
		return newPatientAppointments;
	}

	/**
	 * With refresh false, the list is returned as cached or as just read from the database, and
	 * init is never started, not even for a list created in this call.
	 */
	public PatientAppointmentList getPatientAppointments(Context appContext,
			long personId, boolean refresh) {
		PatientAppointmentList patientAppointments = patientAppointmentsMap
				.get(personId);
		boolean refreshNow = false;
		if (patientAppointments == null) {
			patientAppointments = new PatientAppointmentList(appContext);
			patientAppointments.addAll(getPatientAppointments(personId));
			patientAppointmentsMap.put(personId, patientAppointments);
			refreshNow = true;
		}

		String whereCluase = "select count(*) from PatientAppointment where personId = "
				+ personId + " and lastTimestamp IS NULL";
		long newDataCount = getCount(whereCluase, true, "PatientAppointment");

		if (newDataCount > 0 && !refreshNow) {
		}
		// Only refresh decides whether a load starts; the state check still keeps a load that is
		// already running from being started twice.
		if (refresh) {
			if (patientAppointments.getState() != PatientAppointmentList.AppointmentListState.DATA_LOADING) {
				patientAppointments
						.setState(PatientAppointmentList.AppointmentListState.DATA_LOADING);
				patientAppointments.init(personId);
			}
		}

		return patientAppointments;

	}
	
	public Member getTransientMemberObjectForRegistration() {
		return transientMemberObjectForRegistration;
	}

	public void setTransientMemberObjectForRegistration(
			Member transientMemberObjectForRegistration) {
		this.transientMemberObjectForRegistration = transientMemberObjectForRegistration;
	}

	/**
	 * Replaces the whole document map with the passed reference.
	 */
	public void setPatientDocuments(
			LinkedHashMap<Long, PatientDocument> patientDocuments) {
		this.patientDocuments = patientDocuments;
	}

	/**
	 * Documents use the shared pattern; the rows come from the private loader below.
	 */
	public PatientDocumentList getPatientDocuments(Context appContext,
			long patientId) {
		PatientDocumentList patientDocuments = patientDocumentMap
				.get(patientId);

		if (patientDocuments == null) {

			patientDocuments = new PatientDocumentList(appContext);
			patientDocuments.addAll(getPatientDocuments(patientId));
			patientDocumentMap.put(patientId, patientDocuments);
		}

		long newDataCount = getNewDataCount("PatientImaging", patientId);

		if (newDataCount > 0) {
		}

		if (patientDocuments.getState() != PatientDocumentList.DocumentListState.DATA_LOADING) {
			patientDocuments
					.setState(PatientDocumentList.DocumentListState.DATA_LOADING);
			patientDocuments.init(patientId);
		}
		return patientDocuments;

	}

	/**
	 * Opens the database before the cache check, then follows the shared pattern; the count goes
	 * through getTotalCount with the table name and a condition that has no leading "where".
	 */
	public PatientTestPackageList getPatientTestPackages(Context appContext,
			long patientId) {
		PatientTestPackageList patientTestPackageList = patientTestPackagesMap
				.get(patientId);

		dbHandler = DatabaseHandler.getInstance(this);
		dbHandler.openDatabase();

		if (patientTestPackageList == null) {

			patientTestPackageList = new PatientTestPackageList(appContext);
			patientTestPackageList
					.addAll(getPatientTestPackages(patientId));
			patientTestPackagesMap.put(patientId, patientTestPackageList);
		}

		String whereCluase = "patient_id = " + patientId
				+ " and lastTimestamp IS NULL";
		long newDataCount = new PatientTestPackage().getTotalCount(
				"PatientTestPackage", whereCluase);

		if (newDataCount > 0) {

		}

		if (patientTestPackageList.getState() != PatientTestPackageList.TestPackageListState.DATA_LOADING) {
			patientTestPackageList
					.setState(PatientTestPackageList.TestPackageListState.DATA_LOADING);
			patientTestPackageList.init(patientId);
		}

		return patientTestPackageList;

	}

	/**
	 * Reads non-deleted test package rows for the patient; the where clause here uses the
	 * patientId column.
	 */
	private ArrayList<PatientTestPackage> getPatientTestPackages(
			long patientId) {

		ArrayList<PatientTestPackage> patientTestPackageList = new ArrayList<PatientTestPackage>();
		String whereCluase = "where patientId = " + patientId
				+ " and isDeleted = 0";
		PatientTestPackage tempPatientTestPackage = new PatientTestPackage();
		List<Object> objList = tempPatientTestPackage.getAll(whereCluase, false);

		for (Iterator iterator = objList.iterator(); iterator.hasNext();) {
			Class<PatientTestPackage> c = PatientTestPackage.class;
			PatientTestPackage patientTestPackageObj = c.cast(iterator.next());
			patientTestPackageList.add(patientTestPackageObj);
		}
		return patientTestPackageList;
	}

	/**
	 * Reads non-deleted document rows and logs each file id at error level.
	 */
	private ArrayList<PatientDocument> getPatientDocuments(long patientId) {
		String whereCluase = " where patientId = " + patientId
				+ " and isDeleted = 0";
		ArrayList<PatientDocument> patientDocuments = new ArrayList<PatientDocument>();
		PatientDocument tempPatientDocument = new PatientDocument();
		List<Object> objList = tempPatientDocument.getAll(whereCluase, false);
		for (Iterator iterator = objList.iterator(); iterator.hasNext();) {
			Class<PatientDocument> c = PatientDocument.class;
			PatientDocument patientDocumentObj = c.cast(iterator.next());
			Log.e("XtrAPIPatientDocument ()", "PatientDocument id="
					+ patientDocumentObj.getFileId());
			patientDocuments.add(patientDocumentObj);
		}
		return patientDocuments;
	}

	public void setPatientImagingReport(
			LinkedHashMap<Long, PatientImagingReport> patientImagingReports) {
		this.patientImagingReports = patientImagingReports;
	}

	/**
	 * The patient id is used only when nothing is cached yet; after that the stored map is
	 * returned unchanged.
	 */
	public LinkedHashMap<Long, PatientImagingReport> getPatientImagingReport(
			long patientId) {
		dbHandler = DatabaseHandler.getInstance(this);
		if (patientImagingReports == null) {
			patientImagingReports = new PatientImagingReport()
					.getPatientImagingReport(patientId);
		}
		return patientImagingReports;
	}

	public void setSavedLocations(
			LinkedHashMap<Long, SavedLocation> savedLocations) {
		this.savedLocations = savedLocations;
	}

	/**
	 * The user id matters only for the first load; later calls return the cached map for any id.
	 */
	public LinkedHashMap<Long, SavedLocation> getSavedLocations(long userId) {

		dbHandler = DatabaseHandler.getInstance(this);
		if (savedLocations == null)
			savedLocations = new SavedLocation().getSavedLocations(userId);

		return savedLocations;
	}

	public PatientLabtest getTransientPatientLabtestFromSearchToDisplay() {
		return transientPatientLabtestFromSearchToDisplay;
	}

	public void setTransientPatientLabtestFromSearchToDisplay(
			PatientLabtest transientPatientLabtestFromSearchToDisplay) {
		this.transientPatientLabtestFromSearchToDisplay = transientPatientLabtestFromSearchToDisplay;
	}

	public PatientImaging getTransientPatientImagingFromSearchToDisplay() {
		return transientPatientImagingFromSearchToDisplay;
	}

	public void setTransientPatientImagingFromSearchToDisplay(
			PatientImaging transientPatientImagingFromSearchToDisplay) {
		this.transientPatientImagingFromSearchToDisplay = transientPatientImagingFromSearchToDisplay;
	}

	public PatientLabtest getTransientPatientLabtestFromAddToSearch() {
		return transientPatientLabtestFromAddToSearch;
	}

	public void setTransientPatientLabtestFromAddToSearch(
			PatientLabtest transientPatientLabtestFromAddToSearch) {
		this.transientPatientLabtestFromAddToSearch = transientPatientLabtestFromAddToSearch;
	}

	public void setCurrentLocation(SavedLocation currentLocation) {
		this.currentLocation = currentLocation;
	}

	public Doctor getTransientDoctorFromAllDoctorsToBookAppt() {
		return transientDoctorFromAllDoctorsToBookAppt;
	}

	public void setTransientDoctorFromAllDoctorsToBookAppt(
			Doctor transientDoctorFromAllDoctorsToBookAppt) {
		this.transientDoctorFromAllDoctorsToBookAppt = transientDoctorFromAllDoctorsToBookAppt;
	}

	public SearchItem getTransientSearchItemSearchDetail() {
		return transientSearchItemSearchDetail;
	}

	public void setTransientSearchItemSearchDetail(
			SearchItem transientSearchItemSearchDetail) {
		this.transientSearchItemSearchDetail = transientSearchItemSearchDetail;
	}

	public void setCroppedImageByte(byte[] croppedImageByte) {
		this.croppedImageByte = croppedImageByte;
	}

	public byte[] getCroppedImageByte() {
		return croppedImageByte;
	}
	
	// Instantiates the model class named by tableName reflectively and runs the count query on it
	public long getCount(String whereCluase, boolean withSelect, String className) {
		long newDataCount = 0;
		try {
			// The class is looked up as "com.selsadex.model." plus className, so "PatientVital"
			// loads com.selsadex.model.PatientVital. That class must be an XtrSQLWrapper and have a
			// public no-argument constructor. Any reflective failure is printed and leaves the
			// count at 0. A class of another type throws ClassCastException out of this method
			// instead.
			XtrSQLWrapper obj = (XtrSQLWrapper)Class.forName("com.selsadex.model."+className).getConstructor().newInstance();
			newDataCount = obj.getAllCount(whereCluase, withSelect);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		// Returns 0 both when no rows match and when the reflective lookup failed, so a caller
		// cannot tell the two apart.
		return newDataCount;
	}
	
	/**
	 * Writes every entry of the previous* lists back in a fixed order: reminders and reminder
	 * times through the handler, then appointments, imagings, lab tests, medications and reminder
	 * settings through their parseJSONForAdd. The lists are not cleared afterward, so a second
	 * call writes the same entries again.
	 */
	public void updatePreviousReminderData(){
		dbHandler = DatabaseHandler.getInstance(this);
		dbHandler.openDatabase();
		for (int i = 0; i < previousReminders.size(); i++) {
			// Each reminder is passed with Constants.ACTION_ADD, whatever its state was when it
			// was stored.
			dbHandler.insertOrUpdateReminder(previousReminders.get(i), Constants.ACTION_ADD);
		}
		
		for (int i = 0; i < previousRemindersTime.size(); i++) {
			dbHandler.insertOrUpdateReminderTimeForUpdation(previousRemindersTime.get(i));
		}
		
		
		for (int i = 0; i < previousPatientAppointment.size(); i++) {
			Gson gson = new Gson();
			String response = gson.toJson(previousPatientAppointment.get(i));
			// The object becomes a one-element JSON array; for example {"id":5} turns into
			// [{"id":5}], which is then passed as the only entry of the String[] argument.
			response = "[" + response + "]";
			Log.i("Response for Appointment", "" + response);
			String[] replyResponseAppoinment = new String[]{response};
			new PatientAppointment().parseJSONForAdd(replyResponseAppoinment);
		}
		
		for (int i = 0; i < previousPatientImagings.size(); i++) {
			Gson gson = new Gson();
			String response = gson.toJson(previousPatientImagings.get(i));
			response = "[" + response + "]";
			Log.i("Response for Imaging", "" + response);
			String[] replyResponseImaging = new String[]{response};
			new PatientImaging().parseJSONForAdd(replyResponseImaging);
		}
		
		for (int i = 0; i < previousPatientLabtests.size(); i++) {
			Gson gson = new Gson();
			String response = gson.toJson(previousPatientLabtests.get(i));
			response = "[" + response + "]";
			Log.i("Response for LabTest", "" + response);
			String[] replyResponseLabTest = new String[]{response};
			new PatientLabtest().parseJSONForAdd(replyResponseLabTest);
		}
		
		for (int i = 0; i < previousPatientMedication.size(); i++) {
			Gson gson = new Gson();
			String response = gson.toJson(previousPatientMedication.get(i));
			response = "[" + response + "]";
			Log.i("Response for Medication", "" + response);
			String[] replyResponseMedication = new String[]{response};
			new PatientMedication().parseJSONForAdd(replyResponseMedication);
		}
		
		// Reminder settings go through the same Gson wrapping into a one-element array before
		// parseJSONForAdd.
		for (int i = 0; i < previousReminderSetting.size(); i++) {
			Gson gson = new Gson();
			String response = gson.toJson(previousReminderSetting.get(i));
			response = "[" + response + "]";
			Log.i("Response for Medication", "" + response);
			String[] replyResponseSettings = new String[]{response};
			new ReminderSettings().parseJSONForAdd(replyResponseSettings);
		}
		
		
		
	}

}
