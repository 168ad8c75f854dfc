/*
 * Callbacks for a loaded care team list, and for a doctor being added, found already added, or
 * deleted.
 */
package com.selsadex.observer;

import com.selsadex.model.CareTeam;

import java.util.ArrayList;

public interface CareTeamListObserver {
	public void updateCareTeamListLoaded(ArrayList<CareTeam> careTeamList);

	void careTeamDoctorAdded(CareTeam careTeam);

	void careTeamDoctorAlreadyAdded();

	void careTeamDoctorDeleted(CareTeam careTeam);
}
