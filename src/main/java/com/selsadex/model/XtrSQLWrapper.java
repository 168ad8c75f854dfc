/*
 * Base class for model types that each map to an SQLite table named after the subclass's simple
 * class name. The subclass supplies the column list through getPojoFields and the key column
 * through getPrimaryKey. Incoming rows arrive as pipe-separated lines or JSON arrays. They are
 * turned into ContentValues and inserted, and an update keyed on the primary key follows when the
 * insert fails. Reads run the other way: query rows become JSON objects and then new instances of
 * the model class, whose fields are filled by reflection. All methods share one static database
 * handle.
 */
package com.selsadex.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.selsadex.CoreSystemContext;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class XtrSQLWrapper {
	public final static String TAG = "XtrSQLWrapper";
	/**
	 * Holds the row most recently parsed by addRecord, shared across its loop iterations.
	 */
	ContentValues values;
	/**
	 * Package prefix joined with the simple class name so that getObjectList can load the model
	 * class by reflection.
	 */
	private String request_class = "com.selsadex.model.";
	/**
	 * Static, so one handle is shared by every subclass; several methods open it lazily, while the
	 * update and delete methods reopen it on each call.
	 */
	static SQLiteDatabase db;

	/**
	 * With withSelect true, the query is run as given; otherwise it is treated as a suffix, such
	 * as a WHERE clause, after SELECT * on this model's table.
	 */
	public List<Object> getAll(String query, boolean withSelect) {

		if (db == null) {
			db = new DatabaseHandler(CoreSystemContext.getInstance())
					.getDatabase();
		}

		String table = this.getClass().getSimpleName();
		String selectQuery = "";

		if (withSelect) {
			selectQuery = query;
		} else {
			selectQuery = "SELECT  * FROM " + table + " " + query;
			Log.e(TAG, "searchQuery  =" + selectQuery);
		}

		Cursor c = db.rawQuery(selectQuery, null);

		JSONArray resultSet = new JSONArray();

		// Each row becomes a JSONObject keyed by column name, with SQL NULL stored as an empty
		// string; getObjectList later skips empty values, so such fields keep their defaults.
		c.moveToFirst();
		while (c.isAfterLast() == false) {
			int totalColumn = c.getColumnCount();
			JSONObject rowObject = new JSONObject();
			for (int i = 0; i < totalColumn; i++) {
				String colName = c.getColumnName(i);

				try {
					if (colName != null) {
						if (c.getString(i) != null) {
							rowObject.put(c.getColumnName(i), c.getString(i));
						} else {

							rowObject.put(c.getColumnName(i), "");
						}
					}
				} catch (Exception e) {
				}
			}
			resultSet.put(rowObject);
			c.moveToNext();
		}

		c.close();
		Log.d(TAG, resultSet.toString());

		return getObjectList(resultSet);
	}

	/**
	 * Each newline-separated line is one row of pipe-separated values, mapped onto getPojoFields
	 * in order.
	 */
	public void addRecord(String getResponse) {
		try {
			if (db == null) {
				db = new DatabaseHandler(CoreSystemContext.getInstance())
						.getDatabase();
			}

			long noOfRows;
			String table = this.getClass().getSimpleName();
			String[] response = getResponse.split("\n");
			for (int j = 0; j < response.length; j++) {
				try {
					String reponse = response[j];
					Log.i("TAG", "TABLE, response = " + reponse);
					values = getAllContent(reponse);
					Log.i("TAG", "TABLE, Values = " + table);
					if (table.equalsIgnoreCase("ServiceFeature")) {
						Log.i("TAG", "VALUES, values = " + values.toString());

					}
					// SQLiteDatabase.insert returns -1 when the row cannot be inserted, for
					// example on a key conflict, and the same values are then written as an update
					// instead.
					noOfRows = db.insert(table, null, values);
					if (noOfRows == -1) {
						updateRecord(values);
					}
					Log.e("Inserted Rows for = " + table, "" + noOfRows);
				} catch (SQLiteException e) {
					continue;
				}
			}
			return;
		} catch (Exception e) {
		}
	}

	/**
	 * Inserts one row built by parseJSONForAdd, with the same insert-then-update fallback as
	 * addRecord; null values insert nothing.
	 */
	public void addJSONRecord(ContentValues values) {
		try {
			long inseertJsonObj = 0;

			if (db == null) {
				db = new DatabaseHandler(CoreSystemContext.getInstance())
						.getDatabase();
			}

			String table = this.getClass().getSimpleName();
			if (values != null) {
				inseertJsonObj = db.insert(table, null, values);

				if (inseertJsonObj == -1) {
					updateJSONRecord(values);
				}
			}
			Log.e("Inserted JSON Rows for " + table, "" + inseertJsonObj);
		} catch (Exception e) {
			Log.e(TAG, "addJSONRecord()", e);
		}
	}

	/**
	 * Updates rows whose primary-key column equals the value stored under that key in values; the
	 * value must be a String for the cast below.
	 */
	public void updateRecord(ContentValues values) {
		db = new DatabaseHandler(CoreSystemContext.getInstance())
				.getDatabase();
		String table = this.getClass().getSimpleName();
		String colName = getPrimaryKey();
		Map.Entry entry = getContentValues(values, colName);
		String key = entry.getKey().toString();
		String val = (String) entry.getValue();

		String strFilter = key + "=?";
		String[] arg = { val };

		long count = db.update(table, values, strFilter, arg);
		Log.e("Updated Rows", "" + count);
	}

	public void updateJSONRecord(ContentValues cv)
			throws IllegalAccessException, IllegalArgumentException,
			InvocationTargetException, NoSuchMethodException,
			InstantiationException, ClassNotFoundException {

		db = new DatabaseHandler(CoreSystemContext.getInstance())
				.getDatabase();
		String table = this.getClass().getSimpleName();
		String pk = getPrimaryKey();
		Map.Entry entry = getJSONContentValues(cv, pk);
		String key = entry.getKey().toString();
		String val = (String) entry.getValue();

		String strFilter = key + "=?";
		String[] arg = { val };

		long count = db.update(table, cv, strFilter, arg);
		Log.e("updateJSONRecord Rows", "" + count);

	}

	/**
	 * Returns the entry whose key matches ColumnName. If none matches, it returns the last entry
	 * visited, and it returns null for empty values.
	 */
	public Map.Entry getContentValues(ContentValues cv, String ColumnName) {
		Map.Entry me = null;
		Set<Map.Entry<String, Object>> s = cv.valueSet();
		Iterator<Map.Entry<String, Object>> itr = s.iterator();

		while (itr.hasNext()) {
			me = itr.next();
			String key = me.getKey().toString();
			if (key.equals(ColumnName)) {
				me.getValue();
				break;
			}

		}
		return me;
	}

	public Map.Entry getJSONContentValues(ContentValues cv, String ColumnName) {
		Map.Entry me = null;
		Set<Map.Entry<String, Object>> s = cv.valueSet();
		Iterator<Map.Entry<String, Object>> itr = s.iterator();

		while (itr.hasNext()) {
			me = itr.next();
			String key = me.getKey().toString();
			if (key.equals(ColumnName)) {
				me.getValue();
				break;
			}

		}
		return me;
	}

	public abstract String getPrimaryKey();

	/**
	 * Returns the row count of the given table via a one-value compiled statement, closed in the
	 * finally block even when the query throws.
	 */
	public Long getTotalCount(String tablename) {

		if (db == null) {
			db = new DatabaseHandler(CoreSystemContext.getInstance())
					.getDatabase();
		}
		String strSQL = "SELECT COUNT(*) FROM " + tablename;

		SQLiteStatement statement = db.compileStatement(strSQL);
		try {
			return statement.simpleQueryForLong();
		} finally {
			statement.close();
		}
	}

	/**
	 * The where_clause is appended verbatim after WHERE, so it must be valid SQL on its own.
	 */
	public Long getTotalCount(String tablename, String where_clause) {

		if (db == null) {
			db = new DatabaseHandler(CoreSystemContext.getInstance())
					.getDatabase();
		}
		String strSQL = "SELECT COUNT(*) FROM " + tablename + " where "
				+ where_clause;

		SQLiteStatement statement = db.compileStatement(strSQL);
		try {
			return statement.simpleQueryForLong();
		} finally {
			statement.close();
		}

	}

	public void deleteByRow(String where) {

		db = new DatabaseHandler(CoreSystemContext.getInstance())
				.getDatabase();
		// Stripping the package prefix from the full class name yields the simple table name for
		// top-level model classes in that package.
		String table = this.getClass().getName()
				.replace("com.selsadex.model.", "");
		// Passing a null where deletes every row, as in deleteAllRecord.
		long count = db.delete(table, where, null);
		Log.e("Deleted  Rows", "" + count);
	}

	public void deleteAllRecord() {
		String table = this.getClass().getSimpleName();
		db = new DatabaseHandler(CoreSystemContext.getInstance())
				.getDatabase();
		int row = db.delete(table, null, null);
		Log.e(TAG, "deleteAllRecord row=" + row);

	}

	/**
	 * Fields are filled positionally, with an empty string where the line runs out. For example,
	 * fields {a,b,c} and the line "1|2" give a=1, b=2, c="". String.split drops trailing empty
	 * parts, so "1|2|" gives the same result.
	 */
	public ContentValues getAllContent(String data) {

		ContentValues contentValues = null;
		try {
			String[] columns = data.split("\\|");
			String[] fieldNames = getPojoFields();
			contentValues = new ContentValues();
			int counter = 0;

			for (int i = 0; i < fieldNames.length; i++) {
				String field = fieldNames[i];
				if (counter > columns.length - 1) {
					contentValues.put(field, "");
				} else {
					contentValues.put(field, columns[i]);
				}
				counter++;
			}
			return contentValues;
		} catch (Exception e) {
			// On failure, the partly filled values are returned, or null if the failure came
			// before they were created.
			Log.e(TAG, e.getMessage().toString());
		}

		return contentValues;
	}

	public abstract String[] getPojoFields();

	/**
	 * Get the list of given Object from JSONArray
	 * 
	 * @param array
	 * @return
	 */
	public List<Object> getObjectList(JSONArray array) {
		List<Object> box = new ArrayList<Object>();
		String classname = this.getClass().getSimpleName();

		try {

			String[] fields = getPojoFields();

			Class<?> clzz = Class.forName(request_class + classname);

			for (int j = 0; j < array.length(); j++) {
				Object obj = clzz.newInstance();

				JSONObject object = array.getJSONObject(j);
				Object obj2 = obj;

				for (int i = 0; i < fields.length; i++) {
					if (object.has(fields[i])) {
						String feildname = fields[i];
						String fieldValues = object.getString(feildname);

						if (fieldValues != null
								&& fieldValues.trim().length() > 0)
							obj2 = set(obj, feildname, fieldValues);
					}

				}
				box.add(obj2);
			}

		} catch (Exception E) {
			Log.e(TAG, "getObjectList()" + E.getMessage().toString());
		}
		return box;
	}

	/**
	 * Sets the named field of the object, searching its class hierarchy,
	 * converting the value to the field's type.
	 * 
	 * @param json
	 * @param field
	 * @param value
	 * @return
	 */
	public Object set(Object json, String field, String value) {
		// Searches the object's class and then each superclass for a declared field with this
		// name, so inherited fields can be set.
		Class cclass = json.getClass();

		while (cclass != null) {
			try {
				Field objectField = cclass.getDeclaredField(field);
				String type = objectField.getType().getSimpleName();

				objectField.setAccessible(true);

				if (type.equals("int")) {
					objectField.setInt(json, Integer.parseInt(value));
				} else if (type.equalsIgnoreCase("boolean")) {
					// "1" or "true" in any case gives true, and any other text gives false; for
					// example, "TRUE" is true and "yes" is false.
					if (value.equalsIgnoreCase("1")
							|| value.equalsIgnoreCase("true"))
						objectField.setBoolean(json, true);
					else
						objectField.setBoolean(json, false);
				}

				else if (type.equalsIgnoreCase("float")) {

					objectField.set(json, Float.valueOf(value));
				}

				else if (type.equalsIgnoreCase("long")) {

					objectField.setLong(json, Long.parseLong(value));
				}

				else if (type.equalsIgnoreCase("double")) {

					objectField.setDouble(json, Double.parseDouble(value));
				}

				else {
					objectField.set(json, value);
				}
				return cclass.cast(json);
			} catch (NoSuchFieldException e) {

				cclass = cclass.getSuperclass();

				Log.e(TAG, "NoSuchFieldException" + e.getMessage().toString());

			} catch (Exception e) {
				Log.e(TAG, "IllegalStateException" + e.getMessage().toString());
				throw new IllegalStateException(e);
			}
		}
		return cclass.cast(json);
	}

	/**
	 * Returns null when the text is not a JSON array, since the exception is swallowed before
	 * objects is assigned.
	 */
	public List<Object> parseJSONResponse(String jsonResponse) {
		List<Object> objects = null;

		JSONArray reply_array;

		try {

			reply_array = new JSONArray(jsonResponse);
			objects = getObjectList(reply_array);
		} catch (Exception e) {

		}

		return objects;

	}

	/**
	 * Checks field is Boolean or not from any JSONObject
	 * 
	 * @param request
	 * @param fieldName
	 * @return
	 */
	boolean isFieldBoolean(JSONObject request, String fieldName) {
		boolean returnType = false;
		try {
			request.getBoolean(fieldName);
			returnType = true;
		} catch (Exception e) {

		}
		return returnType;
	}

	/***
	 * Parse the JSON response here and add in table.
	 * 
	 * @param responseArray
	 */
	public void parseJSONForAdd(String[] responseArray) {

		String classname = "";
		try {

			classname = this.getClass().getSimpleName();
			String[] fields = getPojoFields();
			for (int k = 0; k < responseArray.length; k++) {
				JSONArray reply_object = new JSONArray(responseArray[k]);

				for (int l = 0; l < reply_object.length(); l++) {

					ContentValues values;
					values = new ContentValues();

					for (int i = 0; i < fields.length; i++) {

						JSONObject object = reply_object.getJSONObject(l);
						if (object.has(fields[i])) {
							String feildname = fields[i];

							if (isFieldBoolean(object, feildname)) {
								values.put(feildname,
										object.getBoolean(feildname));

							} else {

								values.put(feildname,
										object.getString(feildname));
							}

						}
					}

					addJSONRecord(values);

				}
			}
		} catch (Exception e) {
			Log.e(TAG + " parseJSONForAdd () " + classname, "");
		}

	}

	/**
	 * Reads the first column of the first result row as an int; if there are no rows, the result
	 * is 0. With withSelect false, the query is a suffix after SELECT COUNT(*) on this table.
	 */
	public int getAllCount(String query, boolean withSelect) {
		int totalCount = 0;

		if (db == null) {
			db = new DatabaseHandler(CoreSystemContext.getInstance())
					.getDatabase();
		}

		String table = this.getClass().getSimpleName();
		String selectQuery = "";

		if (withSelect) {
			selectQuery = query;
		} else {
			selectQuery = "SELECT COUNT(*) FROM " + table + " " + query;
		}

		Cursor c = db.rawQuery(selectQuery, null);

		if (c.moveToFirst()) {
			c.getCount();
			String countStg = c.getString(0);
			totalCount = Integer.parseInt(countStg);
		}
		c.close();
		Log.e(TAG, "getAllCount()=" + totalCount);

		return totalCount;
	}

	/**
	 * Creates instances of the given class; get returns null if construction fails.
	 */
	static class GenericInstance<T> {
		private Class<T> mClass;

		public GenericInstance(Class<T> classToInstanciate) {
			mClass = classToInstanciate;
		}

		public T get() {
			T objectInstance = null;
			try {
				objectInstance = mClass.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return objectInstance;
		}
	}

}
