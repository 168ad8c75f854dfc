/*
 * Background service that requests health data for the stored person and each family member. Each
 * start request is handled on the IntentService worker thread. It first asks for the care team of
 * the stored PERSONID, then walks the family member map and, for each member, asks the application
 * object to load medications, problems, appointments, allergies, vitals, lab tests, imaging and
 * documents.
 */
package com.selsadex.controller;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.selsadex.CoreSystemContext;
import com.selsadex.view.Member;

import java.util.HashMap;
import java.util.Iterator;

public class DataFetchingService extends IntentService {
	
	private Context mAppContext;

	public DataFetchingService() {
		super(DataFetchingService.class.getSimpleName());
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}
	
	/**
	 * Appointments are requested by memberId; all other data by patientId.
	 */
	private void fetchMemberData(long patientId, long memberId) {
		((CoreSystemContext) mAppContext).getPatientMedications(mAppContext,
				patientId);
		((CoreSystemContext) mAppContext).getPatientProblems(mAppContext,
				patientId);
		((CoreSystemContext) mAppContext).getPatientAppointments(mAppContext,
				memberId);
		((CoreSystemContext) mAppContext).getPatientAllergies(mAppContext,
				patientId);
		((CoreSystemContext) mAppContext).getPatientVitals(mAppContext,
				patientId);
		((CoreSystemContext) mAppContext).getPatientLabtest(mAppContext,
				patientId);
		((CoreSystemContext) mAppContext).getPatientImaging(mAppContext,
				patientId);
		((CoreSystemContext) mAppContext).getPatientDocuments(mAppContext,
				patientId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set in onCreate, once the service has a context. It is cast to CoreSystemContext
		// throughout, so the application object must be of that type.
		mAppContext = getApplicationContext();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String patientIdStr = SharedPreferenceManager
				.getPreferenceManagerInstance(mAppContext).getStringValue(
						"PERSONID");
		// The care team is fetched only when a non-blank PERSONID is stored. A non-numeric value
		// makes parseLong throw.
		if (patientIdStr != null && patientIdStr.trim().length() > 0) {
			((CoreSystemContext) mAppContext).getCareTeamList(mAppContext,
					Long.parseLong(patientIdStr));
		}

		HashMap<Long, Member> membersMap = ((CoreSystemContext) mAppContext)
				.getFamilyMemberList(mAppContext).getFamilyMemberMap();
		Iterator<Member> iterator = membersMap.values().iterator();
		while (iterator.hasNext()) {
			Member member = iterator.next();
			long patientId = member.getPatientId();
			long memberId = member.getMember_id();
			fetchMemberData(patientId, memberId);
		}

	}

	
}
