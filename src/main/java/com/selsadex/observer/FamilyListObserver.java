/*
 * Callback that receives the loaded list of family Member views.
 */
package com.selsadex.observer;

import com.selsadex.view.Member;

import java.util.ArrayList;

public interface FamilyListObserver {
	public void updateFamilyListLoaded(ArrayList<Member> familyList);
}
