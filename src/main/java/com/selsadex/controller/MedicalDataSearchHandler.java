/*
 * Contract for searching medical data by a query within a category.
 */
package com.selsadex.controller;

import android.content.Context;

import java.util.ArrayList;

public interface MedicalDataSearchHandler {

	public ArrayList<? extends Object> fetchMedicalData(final Context mContext, final String query, final String category);
	
}
