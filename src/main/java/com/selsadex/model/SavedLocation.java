/*
 * Reads a user's saved locations from the table named after the class. getSavedLocations queries
 * the columns listed by getPojoFields for one userId, fills a fresh instance per row through set,
 * and keys the result by id.
 */
package com.selsadex.model;

import android.database.Cursor;

import com.selsadex.CoreSystemContext;

import java.util.LinkedHashMap;

/**
 * A place the user searched from, kept per user in the SavedLocation table; isCurrentLocation marks
 * the one in use.
 */
public class SavedLocation extends XtrSQLWrapper {

	private long savedLocationId;
	private long userId;
	private String area;
	private String city;
	private String state;
	private String latitude;
	private String longitude;
	private boolean isCurrentLocation;

	@Override
	public String getPrimaryKey() {
		return "savedLocationId";
	}

	@Override
	public String[] getPojoFields() {
		String[] pojoProperties = { "savedLocationId", "userId", "area",
				"city", "state", "latitude", "longitude", "isCurrentLocation" };
		return pojoProperties;
	}

	/**
	 * The user's saved locations keyed by savedLocationId, in table order.
	 */
	public LinkedHashMap<Long, SavedLocation> getSavedLocations(long userId) {
		LinkedHashMap<Long, SavedLocation> savedLocations = new LinkedHashMap<Long, SavedLocation>();
		Cursor cursor = DatabaseHandler.getInstance(CoreSystemContext.getInstance()).getDatabase()
				.query(getClass().getSimpleName(), getPojoFields(), "userId = ?",
						new String[] { String.valueOf(userId) }, null, null, null);
		while (cursor.moveToNext()) {
			SavedLocation savedLocation = new SavedLocation();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				String value = cursor.getString(i);
				// Null and empty column values are skipped, so those fields keep their defaults:
				// null strings, 0 ids and false.
				if (value != null && value.length() > 0) {
					set(savedLocation, cursor.getColumnName(i), value);
				}
			}
			// If two rows share an id, one entry is left; it holds the later row, at the first
			// row's position.
			savedLocations.put(savedLocation.savedLocationId, savedLocation);
		}
		cursor.close();
		return savedLocations;
	}
}
