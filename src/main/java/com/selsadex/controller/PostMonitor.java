package com.selsadex.controller;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.selsadex.CoreSystemContext;
import com.selsadex.view.Member;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This Class is a background service for fetching data for family member after every specified time interval.
 * Service will act as a daemon to fetch data for all user family members.
 */

public class PostMonitor extends Service
{
	/**
	 * In milliseconds. Sixty seconds pass between the end of one poll and the start of the next,
	 * so each cycle lasts the poll time plus 60 s.
	 */
	private static final int POLL_PERIOD = 60000;
	private Context mAppContext;
		
	/**
	 * Atomic because onDestroy sets it on the main thread while the polling thread reads it.
	 */
	private AtomicBoolean active = new AtomicBoolean(true);
	private Runnable threadBody = new Runnable() {
		public void run() {
			// The flag is checked only between cycles. After onDestroy, a running poll finishes
			// and the sleep of up to a minute completes before the thread ends.
			while (active.get()) {
				poll();
				SystemClock.sleep(POLL_PERIOD);
			}
		}
	};

	public void onCreate() 
	{
		super.onCreate();
		mAppContext = getApplicationContext();
		// Spawn a thread that continuously runs the poll()
		// procedure.
		Thread polling = new Thread(threadBody);
		polling.start();
	}

	/**
	 * Returning null means clients cannot bind; the service is only started.
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onDestroy() 
	{
		super.onDestroy();
		// Set the flag to false to cause the worker thread
		// to exit the "while" loop in threadBody.run() and
		// terminate.
		active.set(false);
	}

	/**
	 * This method send request to server for fetching family members data in thread.
	 */
	
	private void poll() 
	{
		Log.i("SERVICE", "SERVICE, waked up and started polling");
		SharedPreferenceManager preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);
		String userIdString = preferenceManager.getStringValue("PERSONID");
		// The care team is fetched only when a person id is stored, and that id must parse as a
		// long.
		if(userIdString != null && userIdString.trim().length() > 0){
			// The application object must be a CoreSystemContext for this cast.
			CoreSystemContext coreContext = (CoreSystemContext) mAppContext;
			coreContext.getCareTeamList(mAppContext, Long.parseLong(userIdString));
		}
		
		CoreSystemContext coreContext = (CoreSystemContext) mAppContext;
		// Family members are polled whether or not a user id is stored.
		HashMap<Long, Member> familyMemberList = coreContext.getFamilyMemberList(mAppContext).getFamilyMemberMap();
		Iterator<Member> i = familyMemberList.values().iterator();
		while (i.hasNext()) 
		{
			Member member = i.next();
			long patientId = member.getPatientId();
			long personId = member.getMember_id();
			Log.i("SERVICE", "SERVICE, in while with memberId = "+personId);
			fetchMemberData(patientId, personId);
		}
	
	}

	private void fetchMemberData(long patientId, long personId) 
	{
		CoreSystemContext coreContext = (CoreSystemContext) mAppContext;
		coreContext.getPatientMedications(mAppContext, patientId);
		coreContext.getPatientProblems(mAppContext, patientId);
		// Appointments are keyed by the member id; every other fetch uses patientId.
		coreContext.getPatientAppointments(mAppContext, personId);
		coreContext.getPatientAllergies(mAppContext, patientId);
		coreContext.getPatientVitals(mAppContext, patientId);
		coreContext.getPatientLabtest(mAppContext, patientId);
		coreContext.getPatientImaging(mAppContext, patientId);
		coreContext.getPatientDocuments(mAppContext, patientId);
	}
}
