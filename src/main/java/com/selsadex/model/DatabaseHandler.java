/*
 * Wraps the app's single SQLite database file. getInstance hands out one shared handler,
 * createDatabase fills the file from a bundled asset, and onUpgrade runs versioned schema steps;
 * for the oldest files it also stores the old reminder data on the application object. One
 * SQLiteDatabase held in the db field serves nearly every method. openDatabase, getDatabase,
 * insertRecord and updateRecord open it on demand, but many readers and deleteRecord use it as
 * they find it, so one of those openers must have run first. Lookup methods turn rows into model
 * objects, while the delete helpers build id lists and also purge the Reminder rows that point at
 * the deleted ids.
 */
package com.selsadex.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.ParseException;
import android.util.Log;

import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.reminders.MyAlarmManager;
import com.selsadex.controller.reminders.Reminder;
import com.selsadex.controller.reminders.ReminderTime;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class DatabaseHandler extends SQLiteOpenHelper
{

    private static final String TAG = "DatabaseHandler";
    /**
     * Public and not final, so the constructor passes whatever name is set when it runs.
     * copyDataBase opens the asset under this same name and writes it to the file of this name, so
     * the bundled asset and the on-disk file must share it.
     */
    public static String DATABASE_NAME = "Ruby_Hall_New.sqlite";
    /**
     * Passed to SQLiteOpenHelper, which calls onUpgrade when the file on disk reports a lower
     * version. While this stays 2, only a file at version 1 is upgraded, and that file takes the
     * first branch of onUpgrade.
     */
    public static int DATABASE_VERSION = 2;
    /**
     * Used to open the bundled asset, to resolve database paths, for the package name checks in
     * onUpgrade and to reach the application object in applyDB5Changes.
     */
    protected Context context;

    private SharedPreferenceManager preferences;

    /**
     * The one connection shared by the query methods. openDatabase and getDatabase replace it with
     * getWritableDatabase when it is null or closed, and onUpgrade points it at the handle being
     * upgraded so that the readers applyDB5Changes calls run against that handle.
     */
    private SQLiteDatabase db;
    private List<Class<?>> xtrModelList;

    public static final String TABLE_RECOGNITION = "Recognition";
    public static final String TABLE_NOTIFICATION = "Notification";
    public static final String TABLE_DOCTOR_SPECIALIZATION = "DoctorSpecialization";
    public static final String TABLE_RECENT_SEARCH = "RecentSearch";
    public static final String TABLE_PATIENT_LABTEST_RESULT = "PatientLabtestResult";
    public static final String TABLE_PATIENT_LABTEST_REPORT = "PatientLabtestReport";
    /**
     * Column names of the PatientVisitHistory table. insertPatientVisitHistory writes these
     * columns and getPatientVisitHistory reads them back by name, so both sides change together
     * when one of them is edited here.
     */
    public static final String VISIT_PERSON_ID = "personId";
    public static final String VISIT_CHIEF_COMPLAINT = "chiefComplaint";
    public static final String VISIT_ACCOUNT_NAME = "accountName";
    public static final String VISIT_ACCOUNT_ID = "accountId";
    public static final String VISIT_SPECIALIZATION = "specialization";
    public static final String VISIT_DOCTOR_NAME = "doctorName";
    public static final String VISIT_DOCTOR_ID = "doctorId";
    public static final String VISIT_ENCOUNTER_ID = "encounterId";
    public static final String VISIT_ENCOUNTER_TYPE_ID = "encounterTypeId";
    public static final String VISIT_ON_DATE = "onDate";
    public static final String VISIT_IS_DELETE = "isDeleted";
    public static final String VISIT_SPECIALIZATION_ID = "specializationId";

    /**
     * Columns of the Notification table: insertNotification writes them, getNotification reads
     * objectId by name, and deleteNotfication matches on it.
     */
    public static final String OBJECT_ID = "objectId";
    public static final String OBJECT_TYPE = "objectType";
    public static final String TABLE_VISIT_HISTORY = "PatientVisitHistory";
    public static final String TABLE_REMINDER_TIME = "ReminderTime";

    public static final String TABLE_PATIENT_IMAGING_REPORT = "PatientImagingReport";
    public static final String TABLE_REMINDER_SETTINGS = "ReminderSettings";
    public static final String TABLE_SAVED_LOCATION = "SavedLocation";
    /**
     * Folder of the database file, with a trailing slash. Static, so every instance and the static
     * deleteExistingDB see the last value any constructor set.
     */
    private static String DB_PATH = "";
    private static final String KEY_IS_ABNORMAL = "isAbnormal";
    public static final String KEY_APPOINTMENT_ID = "appoimentId";
    private static final String KEY_IS_CURRENT_LOCATION = "is_current_location";
    public static final String KEY_SECOND_REMINDER_OPTION = "second_reminder_option";
    public static final String KEY_IS_DELETED = "isDeleted";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_DATA_ACCESS_ID = "data_access_id";
    private static final String KEY_ZIPCODE = "zipcode";
    public static final String KEY_LABTEST_PATIENT_ID = "patientLabtestId";
    private static final String KEY_LAB_REPORT_NAME = "lab_report_name";

    private static final String KEY_CITY = "city";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_FILE_PATH = "filePath";
    private static final String KEY_OBSERVED_VALUE = "observed_value";
    private static final String KEY_STATE = "state";
    private static final String KEY_AREA = "area";
    private static final String KEY_USER_LOCATION_HISTORY_ID = "user_location_history_id";
    private static final String KEY_FROM_AGE = "from_age";
    private static final String KEY_LAST_TIMESTAMP = "lastTimestamp";
    private static final String KEY_FAX_NUMBER = "fax_number";
    private static final String KEY_LOCATION_EMAIL = "location_email";
    private static final String KEY_PERSON_CARE_TEAM_ID = "personCareTeamId";
    private static final String KEY_LAB_STATUS_ID = "lab_status_id";
    private static final String KEY_FILE_ID = "fileId";
    private static final String KEY_FILE_EXTENSION = "file_extension";
    private static final String KEY_FILE_DATA = "file_data";
    private static final String KEY_TEST_ID = "test_id";
    private static final String KEY_TEST_NAME = "test_name";
    private static final String KEY_RECOMMENDED_DATE = "recommended_date";
    public static final String KEY_IS_REMINDER_ENABLED = "isReminderEnabled";
    /**
     * Column written by enableDisableReminder and changeReminderEnableStateForAllData. Unlike the
     * other column keys it is a per-instance field.
     */
    private String KEY_CAN_DISPLAY_REMINDER = "canDisplayReminder";
    protected static final String KEY_CAN_SHOW = "canShow";
    private static final String KEY_PRIMARY_NUMBER = "primary_number";
    private static final String KEY_COMMENT = "comment";

    private static final String KEY_TO_AGE = "to_age";
    private static final String KEY_REPORT_NAME = "report_name";
    private static final String KEY_PATIENT_ALLERGY_ID = "patientAllergyId";
    private static final String KEY_SEQUENCE_NUMBER = "sequence_number";
    private static final String KEY_REPORT_TITLE = "report_title";
    protected static final String KEY_DOCTOR_ID = "doctorId";
    /**
     * Prefix that getTakeTour matches with LIKE against ServiceType.service_type_name, so any name
     * that starts with this text counts as a match.
     */
    protected String TAKE_A_TOUR = "Take a Tour";
    private static final String KEY_REMINDER_ID = "reminder_id";
    private static final String KEY_CITY_ID = "cityId";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_STATE_ID = "stateId";

    private static final String KEY_PATIENT_VITAL_ID = "patientVitalId";
    private static final String KEY_CITY_ID_ = "city_id";
    private static final String KEY_SECONDARY_NUMBER = "secondary_number";
    private static final String KEY_SERVICE_NAME = "service_name";
    private static final String KEY_ONDATE = "ondate";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_STREET = "street";
    private static final String KEY_PATIENT_DIAGNOSIS_ID = "patientDiagnosisId";
    private static final String KEY_FILE_SIZE = "fileSize";
    private static final String KEY_TEST_PACKAGE_ID = "test_package_id";
    private static final String KEY_PACKAGE_NAME = "package_name";
    private static final String KEY_PRICE = "price";
    private static final String KEY_PATIENT_ID = "patientId";
    private static final String KEY_URL = "url";
    private static final String KEY_PERSON_ID = "personId";
    private static final String KEY_REMINDER_INTERVAL = "reminder_interval";
    private static final String KEY_LOCATION_NAME = "location_name";
    private static final String KEY_ALARM_REQUEST_ID = "alarm_request_id";
    public static final String KEY_PATIENT_MEDICATION_ID = "patientMedicationId";
    public static final String KEY_PATIENT_RADIOLOGY_ID = "patientRadiologyId";
    private static final String KEY_URLBYTE = "urlByte";
    private static final String KEY_FEATURE = "key_feature";
    public static final String KEY_IMAGE = "image";

    private static final String KEY_PATIENT_NAME = "patient_name";
    private static final String KEY_REMINDER_TYPE = "reminder_type";
    private static final String KEY_START_DATE = "start_date";
    private static final String KEY_FILE_NAME = "fileName";
    private static final String KEY_LOCATION_ID = "locationId";
    private static final String KEY_LOCATION_ID_ = "location_id";
    private static final String KEY_LOCATION_TYPE = "locationType";
    private static final String KEY_IS_PRIMARY = "isPrimary";
    private static final String KEY_OBSERVED_VALUE_TYPE = "observed_value_type";
    private static final String KEY_END_DATE = "end_date";
    private static final String KEY_REMINDER_TIME = "reminder_time";
    private static final String KEY_PATIENT_RADIOLOGY_REPORT_ID = "patientRadiologyReportId";
    public static final String KEY_RECENT_SEARCH = "recent_search";
    private static final String KEY_LABTEST_PATIENT_RESULT_ID = "patient_labtest_result_id";
    private static final String KEY_REPORT_EXTENSION = "report_extension";
    private static final String KEY_SERVICE_ID = "service_id";
    private static final String KEY_IS_SNOOZE = "is_snooze";
    public static final String TABLE_REMINDER = "Reminder";
    public static final String TABLE_ATTACHMENT = "ObjectAttachment";
    /**
     * File name that deleteExistingDb removes from the database folder. That file sits next to the
     * current DATABASE_NAME file.
     */
    private static final String OLD_DATABASE_NAME = "Ruby_Hall.sqlite";
    public static final String MLOV_TYPE_MED_DOSE = "MedDose";
    public static final String MLOV_TYPE_MED_DOSE_UNIT = "MedDoseUnit";
    public static final String MLOV_TYPE_MED_DURATION = "MedDuration";
    public static final String MLOV_TYPE_MED_FREQUENCY = "MedFrequency";
    public static final String MLOV_TYPE_MED_REMARK = "MedRemark";
    public static final String MLOV_TYPE_MEDICATION_STATUS = "MedicationStatus";
    public static final String MLOV_TYPE_STATUS = "Status";
    public static final String MLOV_TYPE_LAB_STATUS = "LabStatus";
    public static final String MLOV_TYPE_RADIOLOGY_STATUS = "RadiologyStatus";
    public static final String MLOV_TYPE_AMBULANCE_SERVICE_TYPE = "AmbulanceServiceType";
    public static final String MLOV_TYPE_ALERT_OBJECT_TYPE = "AlertObjectType";
    public static final String MLOV_TYPE_REACTION = "Reaction";
    public static final String KEY_IS_SECONDARY = "is_secondary";
    public static final String KEY_REMINDER_TIME_ID = "reminder_time_id";
    public static final String KEY_SERVICE_FEATURE_ID = "service_feature_id";
    public static final String KEY_PATIENT_ATTACHMENT_ID = "objectAttachmentId";
    private static final String KEY_PATIENT_LABTEST_REPORT_ID = "patientLabtestReportId";

    /**
     * The handler returned by getInstance. resetInstance sets it back to null, so the next
     * getInstance builds a fresh one with the context passed at that time.
     */
    private static DatabaseHandler dbHandler = null;

    /**
     * Version 6 statements that each add an INTEGER column to an existing table. SQLite rejects an
     * ADD COLUMN whose name already exists, so running one against a table that already has the
     * column throws; applyDB6Changes catches and logs that.
     */
    private String ALTER_TABLE_PATIENTLABTEST_V6_ISFROMSHARING = "ALTER TABLE  PatientLabtest  ADD COLUMN isFromSharing  INTEGER";
    private String ALTER_TABLE_PATIENTIMAGING_V6_ISFROMSHARING = "ALTER TABLE  PatientImaging  ADD COLUMN isFromSharing  INTEGER";
    private String ALTER_TABLE_PATIENTMEDICATION_V6_ISFROMSHARING = "ALTER TABLE PatientMedication  ADD COLUMN isFromSharing  INTEGER";
    private String ALTER_TABLE_PATIENTVISITHISTORY_V6_ISFROMSHARING = "ALTER TABLE  PatientVisitHistory  ADD COLUMN isFromSharing  INTEGER";
    private String ALTER_TABLE_PATIENTPROBLEM_V6_ISFROMSHARING = "ALTER TABLE PatientProblem  ADD COLUMN isFromSharing  INTEGER";
    private String ALTER_TABLE_PATIENTDOCUMENT_V6_ISFROMSHARING = "ALTER TABLE PatientDocument  ADD COLUMN isFromSharing  INTEGER";
    private String ALTER_TABLE_PATIENTALLERGY_V6_ISFROMSHARING = "ALTER TABLE PatientAllergy  ADD COLUMN isFromSharing  INTEGER";

    //V6_SHAREDBY
    private String ALTER_TABLE_PATIENTLABREPORT_V6_FILENAME = "ALTER TABLE PatientLabtestReport  ADD COLUMN  filename TEXT";

    /**
     * Version 6 additions of a sharedBy TEXT column. applyDB6Changes runs the visit history,
     * document and imaging ones, each paired with its isFromSharing statement.
     */
    private String ALTER_TABLE_PATIENTLABTEST_V6_SHAREDBY = "ALTER TABLE  PatientLabtest  ADD COLUMN sharedBy TEXT";
    private String ALTER_TABLE_PATIENTIMAGING_V6_SHAREDBY = "ALTER TABLE  PatientImaging  ADD COLUMN sharedBy TEXT";
    private String ALTER_TABLE_PATIENTMEDICATION_V6_SHAREDBY = "ALTER TABLE PatientMedication  ADD COLUMN sharedBy TEXT";
    private String ALTER_TABLE_PATIENTVISITHISTORY_V6_SHAREDBY = "ALTER TABLE  PatientVisitHistory  ADD COLUMN sharedBy TEXT";
    private String ALTER_TABLE_PATIENTPROBLEM_V6_SHAREDBY = "ALTER TABLE PatientProblem  ADD COLUMN sharedBy TEXT";
    private String ALTER_TABLE_PATIENTDOCUMENT_V6_SHAREDBY = "ALTER TABLE PatientDocument  ADD COLUMN sharedBy TEXT";
    private String ALTER_TABLE_PATIENTALLERGY_V6_SHAREDBY = "ALTER TABLE PatientAllergy  ADD COLUMN sharedBy TEXT";

    //V6_DOCTORPERSONID
    private String ALTER_TABLE_PATIENTAPPOINTMENT_V6_DOCTORPERSONID = "ALTER TABLE  PatientAppointment  ADD COLUMN  doctorPersonId TEXT";

    //V6_PatientLabtestReport TABLE
    private String CREATE_TABLE_PATIENTLABTESTREPORTNEW_TABLE_V6 = "CREATE TABLE PatientLabtestReport (fileExtension TEXT,fileData BLOB,isDeleted INTEGER DEFAULT (0) ,lastTimestamp TIMESTAMP,patientLabtestReportId INTEGER PRIMARY KEY ,patientLabtestId INTEGER,labReportName TEXT,fileSize INTEGER,comment TEXT, filename TEXT)";
    /**
     * These four statements rebuild PatientLabtestReport under a new definition: rename the old
     * table aside, create the new one under the freed name, copy the rows across, then drop the
     * renamed copy. The order matters, because the create needs the name to be free and the drop
     * must come after the copy. The copy lists no comment column, so comment is NULL in every
     * carried row. SQLite resolves the SELECT's fileName against the old table without regard to
     * case.
     */
    private String ALTER_TABLE_PATIENTLABTESTREPORTTABLE_V6_RENAME = "ALTER TABLE  PatientLabtestReport RENAME TO Temp_PatientLabtestReport";
    private String INSERTDATA_TABLE_PATIENTLABTESTREPORTNEW_TABLE_V6 = "INSERT INTO PatientLabtestReport(fileExtension, fileData,isDeleted,lastTimestamp,patientLabtestReportId,patientLabtestId,labReportName,fileSize,filename) SELECT fileExtension,  fileData, isDeleted,lastTimestamp, patientLabtestReportId, patientLabtestId, labReportName, fileSize, fileName FROM Temp_PatientLabtestReport";
    private String DROP_TABLE_PATIENTLABTESTREPORT_TEMP_TABLE_V6_TEMPTABLE = "DROP TABLE Temp_PatientLabtestReport";

    //V7 add changes start
    private String CREATE_TABLE_PATIENT_IMMUNIZATION_TABLE_V7 = "CREATE TABLE  PatientImmunization (patientId INTEGER NOT NULL  DEFAULT (0) ,patientImmunizationId INTEGER PRIMARY KEY  NOT NULL  DEFAULT (0) ,immunizationName TEXT DEFAULT (null) ,dosage TEXT NOT NULL  DEFAULT (0) ,dueDate  TIMESTAMP DEFAULT (null) ,administeredDate TIMESTAMP DEFAULT (null) ,administeredBy TEXT DEFAULT (null) ,sharedBy  TEXT DEFAULT (null) ,notes  TEXT DEFAULT (null) ,lastTimestamp TIMESTAMP DEFAULT (null) ,isDeleted  INTEGER NOT NULL  DEFAULT (0) ,isFromSharing INTEGER NOT NULL  DEFAULT (0) )";
    //V7 add changes end


    public DatabaseHandler(Context context)
    {

        // DB_PATH is static and is set from the app's database folder here. The static deleteExistingDB
        // sees an empty DB_PATH until one instance has been built.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // getDatabasePath returns the full file path. Its parent folder plus a trailing slash lets
        // later code append a file name directly, as in DB_PATH + DATABASE_NAME.
        DB_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
        Log.i("TAG ", "DATABASE, DatabaseHandler constructor");

    }

    /**
     * Passes the static DATABASE_NAME and DATABASE_VERSION to the superclass, whatever
     * databaseName, factory and databaseVersion hold. It also leaves DB_PATH as it is, which the
     * public constructor does not.
     */
    private DatabaseHandler(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Returns the shared handler and builds it on first use. Later calls ignore their context
     * argument and keep the handler built first, until resetInstance clears it.
     */
    public static DatabaseHandler getInstance(Context context)
    {
        if (dbHandler == null)
        {
            dbHandler = new DatabaseHandler(context);
        }
        return dbHandler;
    }

    /**
     * Runs no SQL, so a file the framework creates here has no tables until createDatabase copies
     * the asset over it or tables are created by createXtrTables.
     */
    @Override
    public void onCreate(SQLiteDatabase database)
    {
        Log.i("TAG ", "DATABASE, onCreate");
    }

    /**
     * Reopens the shared connection only when it is missing or closed, so repeated calls cost
     * little. While the helper's own connection is open, getWritableDatabase returns that cached
     * connection.
     */
    public void openDatabase()
    {
        if (db == null || !db.isOpen())
        {
            db = getWritableDatabase();
        }
    }

    /**
     * Same check as openDatabase, but it also returns the handle, so callers can run their own SQL
     * on the shared connection.
     */
    public SQLiteDatabase getDatabase()
    {
        if (db == null || !db.isOpen())
        {
            db = getWritableDatabase();
        }
        return db;
    }

    /**
     * Closes the shared handle but keeps the reference. The next openDatabase or getDatabase then
     * sees isOpen as false and opens a new connection, while the readers that use db directly meet
     * a closed database until then.
     */
    public void closeDatabase()
    {
        if (db != null)
        {
            db.close();
        }
    }

    /**
     * Overwrites the database file byte for byte with the asset of the same name.
     * FileNotFoundException is a subclass of IOException, so a missing asset or an unwritable
     * target is caught and printed inside this method. The method then returns normally, and the
     * file holds whatever bytes were written before the failure.
     */
    private void copyDataBase() throws FileNotFoundException
    {
        // Open your local db as the input stream

        InputStream myInput = null;
        OutputStream myOutput = null;
        try
        {
            myInput = context.getAssets().open(DATABASE_NAME);

            // Path to the just created empty db
            String outFileName = DB_PATH + DATABASE_NAME;

            // Open the empty db as the output stream
            myOutput = new FileOutputStream(outFileName);

            // transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, which ends the loop. A short read writes
            // only the bytes actually filled, so a final partial chunk of, say, 300 bytes is
            // copied without the stale tail of the buffer.
            while ((length = myInput.read(buffer)) > 0)
            {
                myOutput.write(buffer, 0, length);
            }

            // The streams are closed in finally
            myOutput.flush();

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Each close sits in its own try, so a failure while closing the output still lets the
            // input be closed.
            try
            {
                if (myOutput != null)
                {
                    myOutput.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            try
            {
                if (myInput != null)
                {
                    myInput.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * getWritableDatabase runs first so the helper creates the folder and the file, running the
     * empty onCreate, and the copy then has a target path. The copy then replaces that file's
     * bytes with the asset. Appending an empty string turns a null exception message into the text
     * null, which the log call accepts.
     */
    public void createDatabase()
    {
        this.getWritableDatabase();

        try
        {
            copyDataBase();
        }
        catch (Exception e)
        {
            Log.i(TAG, e.getMessage() + "");

        }

    }

    /**
     * Calls createXtrModelFields once per class, in list order. Each table is created only if
     * absent, so repeated calls leave existing tables and their rows alone.
     */
    private void createXtrTables(SQLiteDatabase db, List<Class<?>> tableList)
    {

        Iterator<Class<?>> models = tableList.iterator();

        while (models.hasNext())
        {
            createXtrModelFields(db, models.next());
        }

    }

    /**
     * Builds and runs a CREATE TABLE IF NOT EXISTS statement from a class. The table is named
     * after the class's simple name, and each declared field becomes a column typed by
     * getFieldType. For a class Foo with String name, int count and boolean active the statement
     * is CREATE TABLE IF NOT EXISTS Foo ( name Text,count Integer,active bool ). getDeclaredFields
     * also returns static and synthetic fields, and the JVM does not promise their order, so the
     * column order is whatever that call returns.
     */
    private void createXtrModelFields(SQLiteDatabase db, Class<?> modelClass)
    {

        String xtrModelName = modelClass.getSimpleName();
        Class<?> model = modelClass;

        Field[] tableNameField = model.getDeclaredFields();

        String xtrQueryString = "";
        String xtrModelField = "";
        String xtrTableColName = "";
        String xtrColType = "";

        int xtrFiledsLength = tableNameField.length;
        int fieldCounter = 0;

        for (Field xtrClassField : tableNameField)
        {
            xtrTableColName = xtrClassField.getName().toString();
            xtrColType = xtrClassField.getType().getSimpleName();

            xtrModelField = getFieldType(xtrColType);
            fieldCounter = fieldCounter + 1;

            xtrQueryString += xtrTableColName;
            xtrQueryString += " ";
            xtrQueryString += xtrModelField;

            // Adds a comma after every column but the last, counted against the total number of
            // fields, so no trailing comma reaches the SQL.
            if (xtrFiledsLength != fieldCounter)
            {
                xtrQueryString += ",";
            }
        }

        String xtrQuery = "CREATE TABLE IF NOT EXISTS " +
                xtrModelName +
                " ( " + xtrQueryString + " )";

        Log.d(TAG, "xtrQuery=" + xtrQuery);
        db.execSQL(xtrQuery);

    }

    /**
     * Maps a Java simple type name to the SQLite type text used in the column list: String to
     * Text, int to Integer, boolean to bool, and anything else, including long, double or Integer,
     * to Text. SQLite accepts any type name, and bool matches none of its keyword rules, so such a
     * column gets numeric affinity.
     */
    private String getFieldType(String fieldType)
    {
        String FIELD_TYPE = "Text";
        if (fieldType.equals("String"))
        {

            FIELD_TYPE = "Text";

        }
        else if (fieldType.equals("int"))
        {
            FIELD_TYPE = "Integer";

        }
        else if (fieldType.equals("boolean"))
        {
            FIELD_TYPE = "bool";

        }
        else
        {
            FIELD_TYPE = "Text";
        }

        return FIELD_TYPE;
    }

    /**
     * Loads the vitals of one group by joining VitalGroup to PHRVital and PHRVitalRange, skipping
     * deleted group entries and deleted vitals, ordered by the group's sequence number. A vital
     * with several range rows appears once per range. Columns are read by position, so the select
     * list order must match the setters below.
     */
    public ArrayList<VitalDetails> getVitalDetailsByGroupId(int groupId, int genderId, String age)
    {
        ArrayList<VitalDetails> vitalGroups = new ArrayList<>();
        String query = "select vg.vital_group_id, vg.vital_id, vg.picker, pv.vital_name, pv.vital_code," +
                "pv.mlov_id, pv.vital_unit, pv.min_value, pv.max_value, pv.steps, pv.vital_type_id, pvr.from_value, pvr.to_value" +
                " from VitalGroup vg join PHRVital pv on vg.vital_id = pv.vital_id join PHRVitalRange pvr" +
                " on pv.vital_id = pvr.vital_id where vg.isDeleted = 0 and pv.is_deleted = 0 and vg.group_id = " +
                groupId + " order by vg.sequence_no";

        Cursor groupsCursor = db.rawQuery(query, null);

        if (groupsCursor.moveToFirst())
        {
            do
            {
                VitalDetails vitalDetails = new VitalDetails();
                vitalDetails.setVitalGroupId(groupsCursor.getInt(0));
                vitalDetails.setVitalId(groupsCursor.getInt(1));
                vitalDetails.setPicker(groupsCursor.getInt(2));
                vitalDetails.setVitalName(groupsCursor.getString(3));
                vitalDetails.setVitalCode(groupsCursor.getString(4));
                vitalDetails.setMlovId(groupsCursor.getInt(5));
                vitalDetails.setVitalUnit(groupsCursor.getString(6));
                vitalDetails.setMinValue(groupsCursor.getInt(7));
                vitalDetails.setMaxValue(groupsCursor.getInt(8));
                Log.i("TAG", "VALUE, steps = " + groupsCursor.getFloat(9));
                // A stored step of 0 is replaced by 1.0, so the step handed on is never zero; any
                // other value, such as 0.5, passes through unchanged.
                vitalDetails.setSteps(groupsCursor.getFloat(9) == 0 ? 1.0f : groupsCursor.getFloat(9));
                vitalDetails.setVitalTypeId(groupsCursor.getInt(10));
                vitalDetails.setFromValue(groupsCursor.getFloat(11));
                vitalDetails.setToValue(groupsCursor.getFloat(12));

                vitalGroups.add(vitalDetails);

            }
            while (groupsCursor.moveToNext());
        }

        groupsCursor.close();
        return vitalGroups;
    }

    /**
     * Uses the same join and row mapping as getVitalDetailsByGroupId, but keys the result by vital
     * id. When a vital has more than one range row, each later row in sequence order replaces the
     * earlier one in the map, so only the last range stays.
     */
    public HashMap<Integer, VitalDetails> getVitalDetailsMapByGroupId(int groupId)
    {
        HashMap<Integer, VitalDetails> vitalGroupMap = new HashMap<>();
        String query = "select vg.vital_group_id, vg.vital_id, vg.picker, pv.vital_name, pv.vital_code," +
                "pv.mlov_id, pv.vital_unit, pv.min_value, pv.max_value, pv.steps, pv.vital_type_id, pvr.from_value, pvr.to_value" +
                " from VitalGroup vg join PHRVital pv on vg.vital_id = pv.vital_id join PHRVitalRange pvr" +
                " on pv.vital_id = pvr.vital_id where vg.isDeleted = 0 and pv.is_deleted = 0 and vg.group_id = " +
                groupId + " order by vg.sequence_no";

        Cursor groupsCursor = db.rawQuery(query, null);

        if (groupsCursor.moveToFirst())
        {
            do
            {
                VitalDetails vitalDetails = new VitalDetails();
                vitalDetails.setVitalGroupId(groupsCursor.getInt(0));
                vitalDetails.setVitalId(groupsCursor.getInt(1));
                vitalDetails.setPicker(groupsCursor.getInt(2));
                vitalDetails.setVitalName(groupsCursor.getString(3));
                vitalDetails.setVitalCode(groupsCursor.getString(4));
                vitalDetails.setMlovId(groupsCursor.getInt(5));
                vitalDetails.setVitalUnit(groupsCursor.getString(6));
                vitalDetails.setMinValue(groupsCursor.getInt(7));
                vitalDetails.setMaxValue(groupsCursor.getInt(8));
                Log.i("TAG", "VALUE, steps = " + groupsCursor.getFloat(9));
                vitalDetails.setSteps(groupsCursor.getFloat(9) == 0 ? 1.0f : groupsCursor.getFloat(9));
                vitalDetails.setVitalTypeId(groupsCursor.getInt(10));
                vitalDetails.setFromValue(groupsCursor.getFloat(11));
                vitalDetails.setToValue(groupsCursor.getFloat(12));

                vitalGroupMap.put(vitalDetails.getVitalId(), vitalDetails);
            }
            while (groupsCursor.moveToNext());
        }

        groupsCursor.close();
        return vitalGroupMap;
    }

    /**
     * Finds the locations linked to a user through UserLocation, then runs one Location query per
     * linked id. A linked id with no Location row is skipped. A null userID returns an empty list
     * without touching the database.
     */
    public ArrayList<Location> getLocationListForDoctor(String userID)
    {
        ArrayList<Location> locationList = new ArrayList<Location>();
        String queryForLocation;
        String queryForLocationInfo;

        if (userID != null)
        {

            queryForLocation = "select location_id from UserLocation where  user_id = ?";
            Cursor cursorForLocationId = db.rawQuery(queryForLocation, new String[]{userID});

            if (cursorForLocationId.moveToFirst())
            {
                do
                {
                    queryForLocationInfo = "Select " +
                            "location_name," +
                            "street," +
                            "area," +
                            "country," +
                            "state," +
                            "city," +
                            "zipcode," +
                            "location_id" +
                            " from Location where location_id = ?";

                    // Only the first Location row found for each linked id is used.
                    Cursor cursorForLocationInfo = db.rawQuery(queryForLocationInfo, new String[]{cursorForLocationId.getString(0)});

                    if (cursorForLocationInfo.moveToFirst())
                    {
                        Location location = new Location();
                        location.setLocation_name(cursorForLocationInfo.getString(0));
                        location.setStreet(cursorForLocationInfo.getString(1));
                        location.setArea(cursorForLocationInfo.getString(2));
                        location.setCountry(cursorForLocationInfo.getString(3));
                        location.setState(cursorForLocationInfo.getString(4));
                        location.setCity(cursorForLocationInfo.getString(5));
                        location.setZipcode(cursorForLocationInfo.getString(6));
                        location.setLocation_id(cursorForLocationInfo.getString(7));
                        locationList.add(location);
                    }

                    cursorForLocationInfo.close();

                }
                while (cursorForLocationId.moveToNext());
            }

            cursorForLocationId.close();
        }
        return locationList;
    }

    /**
     * Resolves DB_PATH plus DATABASE_NAME through getDatabasePath and reports whether a file
     * exists there; nothing is opened or created.
     */
    public boolean isDbExist()
    {
        String my_PATH = DB_PATH + DATABASE_NAME;
        File dbFile = context.getDatabasePath(my_PATH);
        return dbFile.exists();
    }

    /**
     * Removes the OLD_DATABASE_NAME file from the database folder. It returns true only when the
     * file existed and the delete succeeded; a missing file and a failed delete both give false.
     */
    public boolean deleteExistingDb()
    {
        String my_PATH = DB_PATH + OLD_DATABASE_NAME;
        File dbFile = context.getDatabasePath(my_PATH);
        if (dbFile.exists())
        {
            return dbFile.delete();
        }
        return false;
    }

    /**
     * Drops only the shared reference. The old handler and any connection it holds are left as
     * they are, and the next getInstance builds a new handler.
     */
    public static void resetInstance()
    {
        dbHandler = null;
    }

    /**
     * Static twin of deleteExistingDb for the current DATABASE_NAME file. It returns true only
     * when the file existed and was removed.
     */
    public static boolean deleteExistingDB(Context context)
    {
        String my_PATH = DB_PATH + DATABASE_NAME;
        File dbFile = context.getDatabasePath(my_PATH);
        if (dbFile.exists())
        {
            return dbFile.delete();
        }
        return false;
    }

    /**
     * Upgrade steps run only for the com.selsadex.xtremum package; the other two package branches
     * do nothing. An old version of 4 or lower takes the v5 path. Version 5 gets the v6 step and
     * then the v7 step, in that order. Version 6 gets only the v7 step.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldDatabaseVersion, int newDatabaseVersion)
    {
        if (context.getPackageName().equals("com.selsadex.xtremum"))
        {
            // Clears the stored TOKEN and sets ONUPGRADE before any schema work, committing both
            // together. The reminder data collected next stays on the application object, not in
            // this handler.
            if (oldDatabaseVersion <= 4)
            {
                Log.i("TAG ", "DATABASE, onUnpgrade");
                SharedPreferenceManager preference = SharedPreferenceManager.getPreferenceManagerInstance(context);
                preference.addStringValue("TOKEN", null);
                preference.setBooleanValue("ONUPGRADE", true);
                preference.commitChanges();

                // Points the shared db field at the handle being upgraded, because the readers
                // applyDB5Changes calls use db. Calling getWritableDatabase from inside onUpgrade
                // would fail while the helper is still opening this same database.
                db = database;
                applyDB5Changes();
            }

            // Both remaining tests require a version above 4, so an old version of 4 or lower gets
            // only the step above and neither later step.
            if (oldDatabaseVersion > 4 && oldDatabaseVersion < 6)
            {
                applyDB6Changes(database);
            }

            if (oldDatabaseVersion > 4 && oldDatabaseVersion < 7)
            {
                applyDB7Changes(database);
            }

        }
        else if (context.getPackageName().equals("com.selsadex.metropolis"))
        {

        }
        else if (context.getPackageName().equals("com.selsadex.manipal"))
        {

        }
    }

    /**
     * Inserts a row and returns its rowid, or -1 when the insert fails for any SQLite reason, a
     * constraint or anything else. column_name is never used. With a null nullColumnHack, an empty
     * ContentValues fails and returns -1 instead of inserting a blank row.
     */
    public long insertRecord(String table_name, String column_name, ContentValues contentValues)
    {
        openDatabase();
        long result = -1;
        try
        {
            result = db.insertOrThrow(table_name, null, contentValues);
        }
        catch (SQLiteConstraintException e)
        {
            // row already exists; callers fall back to an update
            result = -1;
        }
        catch (SQLiteException e)
        {
            Log.e("TAG", "EXCEPTION, getLocalizedMessage= " + e.getLocalizedMessage());
            Log.e("TAG", "EXCEPTION, getMessage= " + e.getMessage());
            Log.e("TAG", "EXCEPTION, getCause= " + e.getCause());
            Log.e("TAG", "EXCEPTION, getStackTrace= " + e.getStackTrace());
            result = -1;
        }
        return result;
    }

    /**
     * Deletes the listed allergies of one patient, then deletes that patient's Reminder rows whose
     * data_access_id matches those same allergy ids. The id list is built once and used for both:
     * ids 5 and 9 for patient 3 give patientId = 3 and patientAllergyId IN (5,9), then patientId =
     * 3 and data_access_id IN (5,9). The list must hold at least one item, because the closing
     * parenthesis is added only together with the last id.
     */
    public void deleteAllergies(ArrayList<PatientAllergy> allergyList, long patientId)
    {
        String deleteQuery = KEY_PATIENT_ID + " = " + patientId + " and " +
                KEY_PATIENT_ALLERGY_ID + " IN ";

        String idToDelete = "(";

        for (int i = 0; i < allergyList.size(); i++)
        {
            idToDelete += allergyList.get(i).getPatientAllergyId();

            if (i < allergyList.size() - 1)
            {
                idToDelete += ",";
            }
            else
            {
                idToDelete += ")";
            }
        }

        deleteRecord("PatientAllergy", deleteQuery + idToDelete);


        deleteQuery = KEY_PATIENT_ID + " = " + patientId + " and " +
                KEY_DATA_ACCESS_ID + " IN ";

        deleteRecord(TABLE_REMINDER, deleteQuery + idToDelete);


    }

    /**
     * Same IN-list pattern for CareTeam rows, matched on personId and personCareTeamId; no
     * reminders are removed here. At least one item is needed to close the list.
     */
    public void deleteCareTeamDoctors(ArrayList<CareTeam> careTeamList, long userId)
    {
        String deleteQuery = "personId = " + userId + " and " +
                "personCareTeamId" + " IN ";

        String idToDelete = "(";

        for (int i = 0; i < careTeamList.size(); i++)
        {
            idToDelete += careTeamList.get(i).getPersonCareTeamId();

            if (i < careTeamList.size() - 1)
            {
                idToDelete += ",";
            }
            else
            {
                idToDelete += ")";
            }
        }

        deleteRecord("CareTeam", deleteQuery + idToDelete);

    }

    /**
     * Deletes the listed diagnoses of one patient from PatientProblem. Unlike the allergy,
     * medication and lab test helpers, it touches no Reminder rows.
     */
    public void deleteProblems(ArrayList<PatientProblem> problemList, long patientId)
    {
        String deleteQuery = KEY_PATIENT_ID + " = " + patientId + " and " +
                KEY_PATIENT_DIAGNOSIS_ID + " IN ";

        String idToDelete = "(";

        for (int i = 0; i < problemList.size(); i++)
        {
            idToDelete += problemList.get(i).getPatientDiagnosisId();

            if (i < problemList.size() - 1)
            {
                idToDelete += ",";
            }
            else
            {
                idToDelete += ")";
            }
        }

        deleteRecord("PatientProblem", deleteQuery + idToDelete);
    }

    /**
     * Deletes the listed medications, then the patient's Reminder rows whose data_access_id is one
     * of those medication ids. The same parenthesised list serves both deletes, so reminders are
     * matched by medication id.
     */
    public void deleteMedications(ArrayList<PatientMedication> medicationList, long patientId)
    {
        String deleteQuery = KEY_PATIENT_ID + " = " + patientId + " and " +
                KEY_PATIENT_MEDICATION_ID + " IN ";

        String idToDelete = "(";

        for (int i = 0; i < medicationList.size(); i++)
        {
            idToDelete += medicationList.get(i).getPatientMedicationId();

            if (i < medicationList.size() - 1)
            {
                idToDelete += ",";
            }
            else
            {
                idToDelete += ")";
            }
        }

        deleteRecord("PatientMedication", deleteQuery + idToDelete);


        deleteQuery = KEY_PATIENT_ID + " = " + patientId + " and " +
                KEY_DATA_ACCESS_ID + " IN ";

        deleteRecord(TABLE_REMINDER, deleteQuery + idToDelete);
    }

    /**
     * Deletes the listed lab tests and then the reminders that point at them through
     * data_access_id, in that order and only for the given patient.
     */
    public void deleteLabtest(ArrayList<PatientLabtest> labtestList, long patientId)
    {
        String deleteQuery = KEY_PATIENT_ID + " = " + patientId + " and " +
                KEY_LABTEST_PATIENT_ID + " IN ";


        String idToDelete = "(";

        for (int i = 0; i < labtestList.size(); i++)
        {
            idToDelete += labtestList.get(i).getPatientLabtestId();

            if (i < labtestList.size() - 1)
            {
                idToDelete += ",";
            }
            else
            {
                idToDelete += ")";
            }
        }

        deleteRecord("PatientLabtest", deleteQuery + idToDelete);


        deleteQuery = KEY_PATIENT_ID + " = " + patientId + " and " +
                KEY_DATA_ACCESS_ID + " IN ";

        deleteRecord(TABLE_REMINDER, deleteQuery + idToDelete);
    }

    /**
     * Appends the ids straight onto the where clause: ids 4 and 8 for patient 2 give patientId = 2
     * and patientRadiologyId IN (4,8). No Reminder rows are deleted here, and an empty list leaves
     * the clause unclosed.
     */
    public void deleteImaging(ArrayList<PatientImaging> radiologyList, long patientId)
    {
        String deleteQuery = KEY_PATIENT_ID + " = " + patientId + " and " +
                KEY_PATIENT_RADIOLOGY_ID + " IN (";
        for (int i = 0; i < radiologyList.size(); i++)
        {
            deleteQuery += radiologyList.get(i).getPatientRadiologyId();
            if (i < radiologyList.size() - 1)
            {
                deleteQuery += ",";
            }
            else
            {
                deleteQuery += ")";
            }
        }

        deleteRecord("PatientImaging", deleteQuery);
    }

    /**
     * Same construction for imaging reports, matched on patientRadiologyReportId within one
     * patient.
     */
    public void deleteImagingReport(ArrayList<PatientImagingReport> radiologyReportList, long patientId)
    {
        String deleteQuery = KEY_PATIENT_ID + " = " + patientId + " and " +
                KEY_PATIENT_RADIOLOGY_REPORT_ID + " IN (";
        for (int i = 0; i < radiologyReportList.size(); i++)
        {
            deleteQuery += radiologyReportList.get(i).getPatientRadiologyReportId();
            if (i < radiologyReportList.size() - 1)
            {
                deleteQuery += ",";
            }
            else
            {
                deleteQuery += ")";
            }
        }
        deleteRecord(TABLE_PATIENT_IMAGING_REPORT, deleteQuery);
    }

    /**
     * Removes one lab report only when both the report id and its parent lab test id match, so a
     * report id that belongs to another lab test is left alone.
     */
    public void deleteLabTestReport(long patient_labtest_id, long patient_labtest_report_id)
    {
        String deleteQuery = KEY_PATIENT_LABTEST_REPORT_ID + " = " + patient_labtest_report_id + " and " +
                KEY_LABTEST_PATIENT_ID + "=" + patient_labtest_id;
        deleteRecord(TABLE_PATIENT_LABTEST_REPORT, deleteQuery);
    }

    /**
     * Deletes the patient's documents by fileId with the same appended IN list; at least one
     * document is needed to close the list.
     */
    public void deleteDocument(ArrayList<PatientDocument> document, long patientId)
    {
        String deleteQuery = KEY_PATIENT_ID + " = " + patientId + " and " +
                KEY_FILE_ID + " IN (";
        for (int i = 0; i < document.size(); i++)
        {
            deleteQuery += document.get(i).getFileId();
            if (i < document.size() - 1)
            {
                deleteQuery += ",";
            }
            else
            {
                deleteQuery += ")";
            }
        }
        deleteRecord("PatientDocument", deleteQuery);
    }

    /**
     * Runs a delete on the shared handle without opening it and without bound arguments, so every
     * value must already be written into whereClause. It returns the number of rows removed. A
     * null clause would remove every row of the table.
     */
    public int deleteRecord(String table_name, String whereClause)
    {
        return db.delete(table_name, whereClause, null);
    }

    /**
     * Opens the shared handle if needed and returns the number of rows changed, so a result of 0
     * tells a caller that the where clause matched nothing.
     */
    public int updateRecord(String table_name, ContentValues contentValues, String whereClause, String[] whereArgs)
    {
        openDatabase();
        int n = db.update(table_name, contentValues, whereClause, whereArgs);
        Log.i("TAG", "DATA, n = " + n);
        return n;
    }

    /**
     * Same update, but through getWritableDatabase into a local variable. It works even when the
     * shared db field was never opened, and it does not log the count.
     */
    public int updateRecordDummy(String table_name, ContentValues contentValues, String whereClause, String[] whereArgs)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.update(table_name, contentValues, whereClause, whereArgs);
    }

    /**
     * Finds the newest lastTimestamp in tableName and returns it in display form, using its own
     * readable handle instead of the shared field. The filter is chosen in order: a non-zero
     * person_id wins, then a non-zero patientId, otherwise the whole table is scanned. For
     * person_id 0 and patientId 12 the query ends in where patientId = '12'. When no row matches,
     * MAX gives NULL and the method returns null.
     */
    public String getMaxTimeStampFor(long person_id, long patientId, String tableName)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        String query;
        if (person_id != 0)
        {
            query = "select MAX(" + KEY_LAST_TIMESTAMP + ") from " + tableName + " where " + KEY_PERSON_ID + " = '" + person_id + "'";
        }
        else if (patientId != 0)
        {
            query = "select MAX(" + KEY_LAST_TIMESTAMP + ") from " + tableName + " where " + KEY_PATIENT_ID + " = '" + patientId + "'";
        }
        else
        {
            query = "select MAX(" + KEY_LAST_TIMESTAMP + ") from" + "'" + tableName + "'";
        }
        SQLiteStatement sqLiteStatement = db.compileStatement(query);
        String maxTimeStamp = null;

        if (sqLiteStatement != null)
        {
            String value = sqLiteStatement.simpleQueryForString();
            if (value != null)
            {
                maxTimeStamp = getTimestampFromDb(value);
            }
        }
        Log.e(TAG, "getMaxTimeStampFor = " + tableName + " " + maxTimeStamp);
        return maxTimeStamp;
    }

    /**
     * Newest lastTimestamp among one user's rows, in display form, or null when the user has none.
     */
    public String getMaxTimeStampForCareTeam(long user_id, String tableName)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select MAX(" + KEY_LAST_TIMESTAMP + ") from " + tableName + " where " + KEY_USER_ID + " = " + user_id;
        SQLiteStatement sqLiteStatement = db.compileStatement(query);
        String maxTimeStamp = null;
        if (sqLiteStatement != null)
        {
            String value = sqLiteStatement.simpleQueryForString();
            if (value != null)
            {
                maxTimeStamp = getTimestampFromDb(value);
            }
        }
        return maxTimeStamp;
    }

    /**
     * Same as the patient branch of getMaxTimeStampFor. The column is spelled lastTimeStamp here,
     * but SQLite column names ignore case, so it reads the same lastTimestamp column.
     */
    public String getMaxTimeStampForImagingAndDoc(long patientId, String tableName)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select MAX(lastTimeStamp) from " + tableName + " where " + KEY_PATIENT_ID + " = '" + patientId + "'";
        SQLiteStatement sqLiteStatement = db.compileStatement(query);
        String maxTimeStamp = null;
        if (sqLiteStatement != null)
        {
            String value = sqLiteStatement.simpleQueryForString();
            if (value != null)
            {
                maxTimeStamp = getTimestampFromDb(value);
            }
        }
        return maxTimeStamp;
    }

    /**
     * Returns the newest last_timestamp that TableInfo holds for one table, in display form. A
     * null or blank name returns an empty string without querying. The name TableInfo, in any
     * case, asks for the newest value across all rows. Any SQLException gives null. Stored values
     * are parsed as yyyy MM dd HH:mm:ss with spaces rather than dashes, and a value that does not
     * parse is returned as stored.
     */
    public String getLastTimeStamp(String tableName)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        String maxTimeStamp = "";
        if (tableName == null || tableName.trim().length() == 0)
        {
            return maxTimeStamp;
        }
        try
        {
            String query = "select MAX(last_timestamp) from TableInfo where table_name=?";
            if ("TableInfo".equalsIgnoreCase(tableName))
            {
                query = "select MAX(last_timestamp) from TableInfo";
            }
            SQLiteStatement sqLiteStatement = db.compileStatement(query);
            if (sqLiteStatement != null)
            {
                // The unfiltered TableInfo query has no placeholder, so binding is skipped for it;
                // binding index 1 there would throw.
                if (!"TableInfo".equalsIgnoreCase(tableName))
                {
                    sqLiteStatement.bindString(1, tableName);
                }
                maxTimeStamp = sqLiteStatement.simpleQueryForString();
                if (maxTimeStamp != null)
                {
                    // A parsed value is reformatted with English month abbreviations and a 12-hour
                    // clock, so a time part of 14:05:00 comes out as 02:05:00 PM.
                    SimpleDateFormat s = new SimpleDateFormat("yyyy MM dd HH:mm:ss");
                    try
                    {
                        Date date = s.parse(maxTimeStamp);
                        SimpleDateFormat s2 = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
                        maxTimeStamp = s2.format(date);
                    }
                    catch (ParseException e)
                    {
                        e.printStackTrace();
                    }
                    catch (java.text.ParseException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (SQLException e)
        {
            maxTimeStamp = null;
        }
        return maxTimeStamp;
    }


    /**
     * Returns the largest MEMBER_ID in FAMILY. MAX always produces one row, so the starting value
     * of 1 is always replaced; an empty table gives NULL, which getInt reads as 0.
     */
    public int getLastMemberId()
    {
        int lastMemberId = 1;
        String query = "select MAX(" + "MEMBER_ID" + ") from " + "FAMILY";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst())
        {
            lastMemberId = cursor.getInt(0);
        }
        cursor.close();
        return lastMemberId;
    }


    /**
     * Looks up an Mlov id by code alone, across all types, and returns the first match or an empty
     * string when there is none.
     */
    public String getMlovIdByMlovCode(String mlovCode)
    {
        String querForMlovId = "SELECT mlov_id from Mlov where code= ?";
        Cursor cursorForMlovId = db.rawQuery(querForMlovId, new String[]{String.valueOf(mlovCode)});
        String mLovId = "";
        if (cursorForMlovId.moveToFirst())
        {
            mLovId = cursorForMlovId.getString(0);
        }
        cursorForMlovId.close();
        return mLovId;
    }

    /**
     * Reverse lookup: returns the code for an Mlov id, or an empty string when the id is unknown.
     * getPatientLabtest turns this code into a status enum.
     */
    public String getMlovCodeByMlovId(String mlovId)
    {
        String querForMlovCode = "SELECT code from Mlov" + " where mlov_id= ?";
        Cursor cursorForMlovCode = db.rawQuery(querForMlovCode, new String[]{String.valueOf(mlovId)});
        String mLovCode = "";
        if (cursorForMlovCode.moveToFirst())
        {
            mLovCode = cursorForMlovCode.getString(0);
        }
        cursorForMlovCode.close();
        return mLovCode;
    }

    /**
     * Returns the display value for an Mlov id, or an empty string when there is none.
     * getPatientMedications resolves six ids per row through it.
     */
    public String getMlovValueByMlovId(String mlovId)
    {
        String querForMlovCode = "SELECT value from Mlov" + " where mlov_id= ?";
        Cursor cursorForMlovCode = db.rawQuery(querForMlovCode, new String[]{String.valueOf(mlovId)});
        String mLovCode = "";
        if (cursorForMlovCode.moveToFirst())
        {
            mLovCode = cursorForMlovCode.getString(0);
        }
        cursorForMlovCode.close();
        return mLovCode;
    }

    /**
     * Returns the id of a non-deleted MlovType by name, or an empty string when the name is
     * unknown or its row is deleted.
     */
    public String getMlovIdByMlovType(String mlovType)
    {
        String queryForMlovID = "";
        String mlovTypeID = "";
        queryForMlovID = "select mlov_type_id from MlovType where mlov_type =? and isDeleted = 0";
        Cursor cursorForMlovID = db.rawQuery(queryForMlovID, new String[]{String.valueOf(mlovType)});
        if (cursorForMlovID.moveToFirst())
        {
            mlovTypeID = cursorForMlovID.getString(0);
        }
        cursorForMlovID.close();
        return mlovTypeID;
    }

    /**
     * Reads the whole stream line by line with the default charset and rejoins the lines with \n,
     * so \r\n endings become \n and any non-empty result ends with a newline. The stream is closed
     * even when reading fails, and on failure the method returns the text read so far.
     */
    public String convertStreamToString(InputStream is)
    {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try
        {
            while ((line = reader.readLine()) != null)
            {
                sb.append(line + "\n");
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                is.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Finds the Mlov id whose value text equals status_value within one type id, or returns 0 when
     * none matches. The value is bound as an argument, while the type id is written into the SQL.
     */
    public int getStatusIdByStatus(String status_value, int mlovtype_id, Context context)
    {
        int status_id = 0;
        String query = "select mlov_id from Mlov where value=? and mlov_type_id=" + mlovtype_id;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(status_value)});
        if (cursor.moveToFirst())
        {
            status_id = cursor.getInt(0);
        }
        cursor.close();
        return status_id;
    }

    /**
     * getMlovIdByMlovType returns an empty string, never null, on a miss, so this check always
     * passes. An unknown type then matches no rows and the method returns an empty list.
     */
    public ArrayList<Mlov> getMlovListByCodes(String mlovType, String[] codeList, Context context)
    {
        String mLovTypeId = getMlovIdByMlovType(mlovType);
        ArrayList<Mlov> mlovList = null;
        if (mLovTypeId != null)
        {
            mlovList = getMlovListByMlovTypeIdAndCodes(mLovTypeId, codeList);
        }
        return mlovList;
    }

    /**
     * Selects the non-deleted Mlov rows of one type whose code is in codeList, sorted by value.
     * Each code gets its own placeholder: codes A and B give code IN (?,?) with the arguments
     * typeId, A, B. codeList needs at least one entry for the list to be closed.
     */
    public ArrayList<Mlov> getMlovListByMlovTypeIdAndCodes(String mLovTypeId, String[] codeList)
    {
        ArrayList<Mlov> mlovList = new ArrayList<Mlov>();
        String queryForMlov;
        queryForMlov = "SELECT mlov_id,code,value" +
                " from Mlov where mlov_type_id = ?  " +
                "and code IN (";

        // One argument slot for the type id, followed by one slot per code, in the same order as
        // the placeholders.
        String[] queryArgs = new String[codeList.length + 1];
        queryArgs[0] = mLovTypeId;
        for (int i = 0; i < codeList.length; i++)
        {
            queryForMlov += "?";
            queryArgs[i + 1] = codeList[i];
            if (i < codeList.length - 1)
            {
                queryForMlov += ",";
            }
            else
            {
                queryForMlov += ")";
            }
        }

        queryForMlov += " and "
                + "isDeleted = 0 "
                + "order by value";

        Cursor cursorForMlov = db.rawQuery(queryForMlov, queryArgs);

        if (cursorForMlov.moveToFirst())
        {
            do
            {
                Mlov mlov = new Mlov();
                // mlov_id is read as text and parsed, so a non-numeric id throws
                // NumberFormatException.
                mlov.setMlov_id(Integer.parseInt(cursorForMlov.getString(0)));
                mlov.setCode(cursorForMlov.getString(1));
                mlov.setValue(cursorForMlov.getString(2));
                mlovList.add(mlov);
            }
            while (cursorForMlov.moveToNext());
        }

        cursorForMlov.close();
        return mlovList;
    }


    /**
     * Converts a stored yyyy-MM-dd HH:mm:ss value to the display form dd MMM, yyyy hh:mm:ss a with
     * English month names, so 14:05:00 becomes 02:05:00 PM. A value that fails to parse is
     * returned unchanged, and null becomes an empty string.
     */
    private String getTimestampFromDb(String value)
    {
        if (value != null)
        {
            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try
            {
                Date date = s.parse(value);
                SimpleDateFormat s2 = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
                value = s2.format(date);

            }
            catch (java.text.ParseException e)
            {
                e.printStackTrace();
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            value = "";
        }
        return value;
    }


    /**
     * Removes one patient's rows whose patientVitalId is negative, the same negative range that
     * getMaxTempPatientVitalId reads.
     */
    public void deleteDummyIdVitalEntry(long patientId)
    {
        String deleteQuery = KEY_PATIENT_VITAL_ID + " < 0 and " +
                KEY_PATIENT_ID + " = " + patientId;

        deleteRecord("PatientVital", deleteQuery);

    }

    /**
     * Clears isCurrentLocation on every saved location of the user in a single execSQL on the
     * shared handle. The rows themselves stay.
     */
    public void makeStoredLocationAsPreviousLocation(long userId)
    {
        String query = "update " + TABLE_SAVED_LOCATION + " set isCurrentLocation = 0 " +
                "where " + KEY_USER_ID + " = " + userId;

        db.execSQL(query);
    }

    /**
     * Runs an update, not an insert: it writes the image blob into the Doctor row matched by
     * doctorId, and changes nothing when no such row exists.
     */
    public void insertDoctorProfileImage(String doctorId, byte[] img)
    {
        ContentValues cv = new ContentValues();
        cv.put("profileImage", img);

        updateRecord(
                "Doctor", cv, KEY_DOCTOR_ID + " = ?", new String[]{doctorId});
    }

    /**
     * Upserts each visit: it tries an insert and, when insertRecord reports -1, updates the row
     * with the same patient and encounter. Optional text fields are written only when non-blank
     * and ids only when positive, so an update leaves the stored values of missing fields in
     * place. The update matches on the patientId argument, while an inserted row takes its patient
     * id from the visit itself.
     */
    public void insertPatientVisitHistory(ArrayList<PatientVisitHistory> patientVisitHistoryList, Long patientId)
    {
        ContentValues cv = new ContentValues();
        Iterator<PatientVisitHistory> patientVisitHistoryIterator = patientVisitHistoryList.iterator();
        while (patientVisitHistoryIterator.hasNext())
        {
            PatientVisitHistory patientVisitHistory = patientVisitHistoryIterator.next();
            // One ContentValues is reused for all visits, so it is cleared first; otherwise
            // optional fields from the previous visit would carry into this one.
            cv.clear();
            String lastTimeStamp = patientVisitHistory.getLastTimeStamp();

            if (lastTimeStamp != null)
            {
                // Visits carry the display form, which is converted back to yyyy-MM-dd HH:mm:ss
                // before storing. A null timestamp is still put, as NULL, so an update clears the
                // stored value.
                lastTimeStamp = getTimestampToInsertInDB(lastTimeStamp);
            }
            cv.put(VISIT_ENCOUNTER_ID, patientVisitHistory.getEncounterId());

            cv.put(KEY_PATIENT_ID, patientVisitHistory.getPatientId());

            cv.put(VISIT_ENCOUNTER_TYPE_ID, patientVisitHistory.getEncounterTypeId());

            if (patientVisitHistory.getChiefComplaint() != null
                    && patientVisitHistory.getChiefComplaint().trim().length() > 0)
            {
                cv.put(VISIT_CHIEF_COMPLAINT, patientVisitHistory.getChiefComplaint());
            }
            if (patientVisitHistory.getDoctorId() > 0)
            {
                cv.put(VISIT_DOCTOR_ID, patientVisitHistory.getDoctorId());
            }

            if (patientVisitHistory.getDoctorName() != null
                    && patientVisitHistory.getDoctorName().trim().length() > 0)
            {
                cv.put(VISIT_DOCTOR_NAME, patientVisitHistory.getDoctorName());
            }
            if (patientVisitHistory.getAccountName() != null
                    && patientVisitHistory.getAccountName().trim().length() > 0)
            {
                cv.put(VISIT_ACCOUNT_NAME, patientVisitHistory.getAccountName());
            }
            if (patientVisitHistory.getSpecialization() != null
                    && patientVisitHistory.getSpecialization().trim().length() > 0)
            {
                cv.put(VISIT_SPECIALIZATION, patientVisitHistory.getSpecialization());
            }

            if (patientVisitHistory.getPersonId() > 0)
            {
                cv.put(VISIT_PERSON_ID, patientVisitHistory.getPersonId());
            }
            if (patientVisitHistory.getAccountId() > 0)
            {
                cv.put(VISIT_ACCOUNT_ID, patientVisitHistory.getAccountId());
            }
            if (patientVisitHistory.getSpecializationId() > 0)
            {
                cv.put(VISIT_SPECIALIZATION_ID, patientVisitHistory.getSpecializationId());
            }
            cv.put(KEY_LAST_TIMESTAMP, lastTimeStamp);
            cv.put(KEY_IS_DELETED, patientVisitHistory.isDeleted());
            long result = insertRecord("PatientVisitHistory", null, cv);
            // -1 stands for a duplicate key and for any other SQLite failure alike, so every
            // failed insert is retried as an update.
            if (result == -1)
            {
                String whereClause = KEY_PATIENT_ID + " = " + patientId + " and "
                        + VISIT_ENCOUNTER_ID + " = " + patientVisitHistory.getEncounterId();
                updateRecord("PatientVisitHistory", cv, whereClause, null);
            }
            Log.i("DATABASE HANDLER", "Insted Data");
        }
    }

    /**
     * Inverse of getTimestampFromDb: takes the display form and returns yyyy-MM-dd HH:mm:ss, so
     * 02:05:00 PM becomes 14:05:00. Text that does not parse is returned unchanged.
     */
    private String getTimestampToInsertInDB(String value)
    {
        SimpleDateFormat s = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
        try
        {
            Date date = s.parse(value);
            SimpleDateFormat s2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            value = s2.format(date);
        }
        catch (java.text.ParseException e)
        {
            e.printStackTrace();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return value;
    }


    /**
     * Returns an open cursor for any SQL run on the shared handle; the caller owns the cursor and
     * must close it.
     */
    public Cursor getCursor(String query)
    {
        Cursor cursor = db.rawQuery(query, null);
        return cursor;
    }

    /**
     * Loads one reminder and its times. When no row has this id, the result is a fresh Reminder
     * with default fields and no times loaded. reminder_type and reminder_interval hold enum
     * constant names, so an unknown name makes valueOf throw IllegalArgumentException. Flags are
     * stored as integers, and only 1 counts as true.
     */
    public Reminder getReminderById(long reminderId)
    {
        Reminder reminder = new Reminder();

        String query = "select * from " + TABLE_REMINDER + " where " + KEY_REMINDER_ID + " = " + reminderId;

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst())
        {
            reminder.setReminderId(cursor.getLong(cursor.getColumnIndex(KEY_REMINDER_ID)));
            reminder.setPersonId(cursor.getLong(cursor.getColumnIndex(KEY_PERSON_ID)));
            reminder.setPatientId(cursor.getLong(cursor.getColumnIndex(KEY_PATIENT_ID)));
            reminder.setDataAccessId(cursor.getLong(cursor.getColumnIndex(KEY_DATA_ACCESS_ID)));
            reminder.setReminderType(Reminder.REMINDER_TYPE.valueOf(cursor.getString(cursor.getColumnIndex(KEY_REMINDER_TYPE))));
            reminder.setMessage(cursor.getString(cursor.getColumnIndex(KEY_MESSAGE)));
            reminder.setStartDate(cursor.getLong(cursor.getColumnIndex(KEY_START_DATE)));
            reminder.setEndDate(cursor.getLong(cursor.getColumnIndex(KEY_END_DATE)));
            reminder.setPatientName(cursor.getString(cursor.getColumnIndex(KEY_PATIENT_NAME)));

            reminder.setRepeatInterval(MyAlarmManager.REPEAT_INTERVAL.valueOf(cursor.getString(cursor.getColumnIndex(KEY_REMINDER_INTERVAL))));
            reminder.setSnooze(cursor.getInt(cursor.getColumnIndex(KEY_IS_SNOOZE)) == 1 ? true : false);

            reminder.setSecondaryReminder(cursor.getInt(cursor.getColumnIndex(KEY_IS_SECONDARY)) == 1 ? true : false);
            reminder.setSecondReminderOption(cursor.getString(cursor.getColumnIndex(KEY_SECOND_REMINDER_OPTION)));

            reminder.setReminderTime(getReminderTimeList(reminderId));

        }

        cursor.close();
        return reminder;
    }


    /**
     * Returns the time whose reminder id and time id both match, or an empty ReminderTime when
     * none does.
     */
    public ReminderTime getReminderTimeById(long reminderId, long reminderTimeId)
    {
        String query = "select * from " + TABLE_REMINDER_TIME + " where " + KEY_REMINDER_ID + " = " + reminderId + " and " + KEY_REMINDER_TIME_ID + " = " + reminderTimeId;
        Cursor cursor = db.rawQuery(query, null);
        ReminderTime reminderTime = new ReminderTime();
        if (cursor.moveToFirst())
        {
            reminderTime.setReminderTimeId(cursor.getLong(cursor.getColumnIndex(KEY_REMINDER_TIME_ID)));
            reminderTime.setReminderId(cursor.getLong(cursor.getColumnIndex(KEY_REMINDER_ID)));
            reminderTime.setReminderTime(cursor.getLong(cursor.getColumnIndex(KEY_REMINDER_TIME)));
            reminderTime.setAlarmRequestId(cursor.getInt(cursor.getColumnIndex(KEY_ALARM_REQUEST_ID)));

        }
        cursor.close();
        return reminderTime;
    }

    /**
     * Largest alarm request id stored. An empty table gives 0, because getInt reads the NULL from
     * MAX as 0.
     */
    public int getMaxAlarmRequestId()
    {
        int alarmReqId = 0;
        String query = "select MAX(" + KEY_ALARM_REQUEST_ID + ") from " + TABLE_REMINDER_TIME;

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst())
        {
            alarmReqId = cursor.getInt(0);
        }

        cursor.close();

        return alarmReqId;
    }

    /**
     * Largest of the negative patientVitalId values, which is the one closest to zero: for -1, -2
     * and -5 it returns -1. With no negative ids, MAX is NULL and the result is 0.
     */
    public int getMaxTempPatientVitalId()
    {
        int maxTempId = 0;
        String query = "select MAX(" + KEY_PATIENT_VITAL_ID + ") from PatientVital" +
                " where " + KEY_PATIENT_VITAL_ID + " < 0";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst())
        {
            maxTempId = cursor.getInt(0);
        }
        cursor.close();
        return maxTempId;
    }

    /**
     * ACTION_ADD selects reminders not yet tied to a record (data_access_id 0). ACTION_UPDATE
     * selects those tied to dataAccessId, which must be non-zero. Both skip snoozed rows, and each
     * reminder's times cost one more query. Only these two actions set a query.
     */
    public ArrayList<Reminder> getReminderList(long personId, Reminder.REMINDER_TYPE reminderType, long dataAccessId, String action)
    {
        ArrayList<Reminder> reminderlist = new ArrayList<>();

        String query = "";

        if (action.equals(Constants.ACTION_ADD))
        {
            query = "select * from " + TABLE_REMINDER + " where " + KEY_PERSON_ID + " = " + personId + " and " + KEY_REMINDER_TYPE + " = '" + reminderType.toString() + "' and " + KEY_DATA_ACCESS_ID + " = 0" + " and " + KEY_IS_SNOOZE + " = 0";

        }
        else if (action.equals(Constants.ACTION_UPDATE))
        {
            query = "select * from " + TABLE_REMINDER + " where " + KEY_PERSON_ID + " = " + personId + " and " + KEY_REMINDER_TYPE + " = '" + reminderType.toString() + "' and " + KEY_DATA_ACCESS_ID + " = " + dataAccessId + " and " + KEY_IS_SNOOZE + " = 0" + " and " + KEY_DATA_ACCESS_ID + " != " + "0";
        }

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst())
        {
            do
            {
                Reminder reminder = new Reminder();
                reminder.setReminderId(cursor.getLong(cursor.getColumnIndex(KEY_REMINDER_ID)));
                reminder.setPersonId(cursor.getLong(cursor.getColumnIndex(KEY_PERSON_ID)));
                reminder.setPatientId(cursor.getLong(cursor.getColumnIndex(KEY_PATIENT_ID)));
                reminder.setDataAccessId(cursor.getLong(cursor.getColumnIndex(KEY_DATA_ACCESS_ID)));
                reminder.setReminderType(Reminder.REMINDER_TYPE.valueOf(cursor.getString(cursor.getColumnIndex(KEY_REMINDER_TYPE))));
                reminder.setMessage(cursor.getString(cursor.getColumnIndex(KEY_MESSAGE)));
                reminder.setStartDate(cursor.getLong(cursor.getColumnIndex(KEY_START_DATE)));
                reminder.setEndDate(cursor.getLong(cursor.getColumnIndex(KEY_END_DATE)));
                reminder.setPatientName(cursor.getString(cursor.getColumnIndex(KEY_PATIENT_NAME)));
                reminder.setSnooze(cursor.getInt(cursor.getColumnIndex(KEY_IS_SNOOZE)) == 1 ? true : false);
                reminder.setRepeatInterval(MyAlarmManager.REPEAT_INTERVAL.valueOf(cursor.getString(cursor.getColumnIndex(KEY_REMINDER_INTERVAL))));
                reminder.setSecondaryReminder(cursor.getInt(cursor.getColumnIndex(KEY_IS_SECONDARY)) == 1 ? true : false);
                reminder.setSecondReminderOption(cursor.getString(cursor.getColumnIndex(KEY_SECOND_REMINDER_OPTION)));

                reminder.setReminderTime(getReminderTimeList(reminder.getReminderId()));

                reminderlist.add(reminder);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return reminderlist;
    }

    /**
     * Loads the reminders whose ids appear in reminderIds, in whatever order SQLite returns them;
     * ids 3 and 7 give reminder_id IN (3,7). The array needs at least one id.
     */
    public ArrayList<Reminder> getReminderListByIds(long[] reminderIds)
    {
        ArrayList<Reminder> reminderlist = new ArrayList<>();

        String query = "select * from " + TABLE_REMINDER + " where " + KEY_REMINDER_ID + " IN (";

        for (int i = 0; i < reminderIds.length; i++)
        {
            query += reminderIds[i];
            if (i < reminderIds.length - 1)
            {
                query += ",";
            }
            else
            {
                query += ")";
            }
        }

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst())
        {
            do
            {
                Reminder reminder = new Reminder();
                reminder.setReminderId(cursor.getLong(cursor.getColumnIndex(KEY_REMINDER_ID)));
                reminder.setPersonId(cursor.getLong(cursor.getColumnIndex(KEY_PERSON_ID)));
                reminder.setPatientId(cursor.getLong(cursor.getColumnIndex(KEY_PATIENT_ID)));
                reminder.setDataAccessId(cursor.getLong(cursor.getColumnIndex(KEY_DATA_ACCESS_ID)));
                reminder.setReminderType(Reminder.REMINDER_TYPE.valueOf(cursor.getString(cursor.getColumnIndex(KEY_REMINDER_TYPE))));
                reminder.setMessage(cursor.getString(cursor.getColumnIndex(KEY_MESSAGE)));
                reminder.setStartDate(cursor.getLong(cursor.getColumnIndex(KEY_START_DATE)));
                reminder.setEndDate(cursor.getLong(cursor.getColumnIndex(KEY_END_DATE)));
                reminder.setPatientName(cursor.getString(cursor.getColumnIndex(KEY_PATIENT_NAME)));
                reminder.setRepeatInterval(MyAlarmManager.REPEAT_INTERVAL.valueOf(cursor.getString(cursor.getColumnIndex(KEY_REMINDER_INTERVAL))));
                reminder.setSnooze(cursor.getInt(cursor.getColumnIndex(KEY_IS_SNOOZE)) == 1 ? true : false);
                reminder.setSecondaryReminder(cursor.getInt(cursor.getColumnIndex(KEY_IS_SECONDARY)) == 1 ? true : false);
                reminder.setSecondReminderOption(cursor.getString(cursor.getColumnIndex(KEY_SECOND_REMINDER_OPTION)));

                reminder.setReminderTime(getReminderTimeList(reminder.getReminderId()));

                reminderlist.add(reminder);
            }
            while (cursor.moveToNext());
        }

        return reminderlist;
    }

    /**
     * Returns every stored visit of the patient, including rows flagged isDeleted. lastTimestamp
     * is handed back as stored, without the getTimestampFromDb conversion the max-timestamp
     * readers apply.
     */
    public ArrayList<PatientVisitHistory> getPatientVisitHistory(long patientId)
    {
        ArrayList<PatientVisitHistory> visitList = new ArrayList<>();

        String query = "select * from " + TABLE_VISIT_HISTORY + " where " + KEY_PATIENT_ID + " = " + patientId;

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst())
        {
            do
            {
                PatientVisitHistory visitHistory = new PatientVisitHistory();
                visitHistory.setPatientId(cursor.getLong(cursor.getColumnIndex(KEY_PATIENT_ID)));
                visitHistory.setAccountId(cursor.getLong(cursor.getColumnIndex(VISIT_ACCOUNT_ID)));
                visitHistory.setAccountName(cursor.getString(cursor.getColumnIndex(VISIT_ACCOUNT_NAME)));

                visitHistory.setDoctorId(cursor.getLong(cursor.getColumnIndex(VISIT_DOCTOR_ID)));
                visitHistory.setDoctorName(cursor.getString(cursor.getColumnIndex(VISIT_DOCTOR_NAME)));

                visitHistory.setEncounterId(cursor.getLong(cursor.getColumnIndex(VISIT_ENCOUNTER_ID)));
                visitHistory.setEncounterTypeId(cursor.getInt(cursor.getColumnIndex(VISIT_ENCOUNTER_TYPE_ID)));

                visitHistory.setChiefComplaint(cursor.getString(cursor.getColumnIndex(VISIT_CHIEF_COMPLAINT)));
                visitHistory.setLastTimeStamp(cursor.getString(cursor.getColumnIndex(KEY_LAST_TIMESTAMP)));

                visitList.add(visitHistory);
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        return visitList;
    }

    /**
     * Writes the reminder, then each of its times. ACTION_ADD inserts and takes the new rowid as
     * the reminder id, which is -1 if the insert fails. ACTION_UPDATE rewrites the row carrying
     * the reminder's own id. Either way each ReminderTime receives that reminder id and its own
     * saved id, so the caller's objects change in place. Booleans are stored as 1 or 0.
     */
    public long insertOrUpdateReminder(Reminder reminder, String action)
    {

        ContentValues cv = new ContentValues();
        cv.put(KEY_PERSON_ID, reminder.getPersonId());
        cv.put(KEY_DATA_ACCESS_ID, reminder.getDataAccessId());
        cv.put(KEY_REMINDER_TYPE, reminder.getReminderType().toString());
        cv.put(KEY_PATIENT_ID, reminder.getPatientId());
        cv.put(KEY_MESSAGE, reminder.getMessage());
        cv.put(KEY_START_DATE, reminder.getStartDate());
        cv.put(KEY_END_DATE, reminder.getEndDate());
        cv.put(KEY_REMINDER_INTERVAL, reminder.getRepeatInterval().toString());
        cv.put(KEY_PATIENT_NAME, reminder.getPatientName());
        cv.put(KEY_IS_SNOOZE, reminder.isSnooze());
        cv.put(KEY_IS_SECONDARY, reminder.isSecondaryReminder());
        cv.put(KEY_SECOND_REMINDER_OPTION, reminder.getSecondReminderOption());

        long reminderId = 0;

        if (action.equals(Constants.ACTION_ADD))
        {
            reminderId = insertRecord(TABLE_REMINDER, null, cv);
        }
        else if (action.equals(Constants.ACTION_UPDATE))
        {
            reminderId = reminder.getReminderId();
            String whereClause = KEY_REMINDER_ID + " = " + reminderId;
            updateRecord(TABLE_REMINDER, cv, whereClause, null);
        }

        ArrayList<ReminderTime> reminderTimeList = reminder.getReminderTime();

        for (int i = 0; i < reminderTimeList.size(); i++)
        {
            ReminderTime reminderTime = reminderTimeList.get(i);
            reminderTime.setReminderId(reminderId);

            long reminderTimeId = insertOrUpdateReminderTime(reminderTime);
            reminderTime.setReminderTimeId(reminderTimeId);
        }

        return reminderId;
    }

    /**
     * A reminderTimeId of 0 marks a new time, which is inserted and its rowid returned. Any other
     * id updates the row matching both the reminder id and the time id and returns the id
     * unchanged, even when no row matched.
     */
    public long insertOrUpdateReminderTime(ReminderTime reminderTime)
    {
        ContentValues cv = new ContentValues();
        cv.put(KEY_REMINDER_ID, reminderTime.getReminderId());
        cv.put(KEY_REMINDER_TIME, reminderTime.getReminderTime());
        cv.put(KEY_ALARM_REQUEST_ID, reminderTime.getAlarmRequestId());

        long reminderTimeId = reminderTime.getReminderTimeId();

        if (reminderTimeId == 0)
        {
            reminderTimeId = insertRecord(TABLE_REMINDER_TIME, null, cv);
        }
        else
        {
            String whereClause = KEY_REMINDER_ID + " = " + reminderTime.getReminderId() + " and " +
                    KEY_REMINDER_TIME_ID + " = " + reminderTimeId;
            updateRecord(TABLE_REMINDER_TIME, cv, whereClause, null);
        }

        return reminderTimeId;
    }

    /**
     * Deletes the reminder row only when person, data access id, reminder id and type all match.
     * It then deletes every time row of that reminder id, whether or not the first delete removed
     * anything.
     */
    public void removeReminder(Reminder reminder)
    {
        String whereClause = KEY_PERSON_ID + " = " + reminder.getPersonId() + " and " +
                KEY_DATA_ACCESS_ID + " = " + reminder.getDataAccessId() + " and " +
                KEY_REMINDER_ID + " = " + reminder.getReminderId() + " and " +
                KEY_REMINDER_TYPE + " = '" + reminder.getReminderType().toString() + "'";

        deleteRecord(TABLE_REMINDER, whereClause);

        whereClause = KEY_REMINDER_ID + " = " + reminder.getReminderId();

        deleteRecord(TABLE_REMINDER_TIME, whereClause);
    }


    /**
     * Loads all times of one reminder; an unknown id gives an empty list.
     */
    public ArrayList<ReminderTime> getReminderTimeList(long reminderId)
    {
        ArrayList<ReminderTime> reminderTimeList = new ArrayList<>();
        String query = "select * from " + TABLE_REMINDER_TIME + " where " + KEY_REMINDER_ID + " = " + reminderId;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst())
        {
            do
            {
                ReminderTime reminderTime = new ReminderTime();
                reminderTime.setReminderTimeId(cursor.getLong(cursor.getColumnIndex(KEY_REMINDER_TIME_ID)));
                reminderTime.setReminderId(cursor.getLong(cursor.getColumnIndex(KEY_REMINDER_ID)));
                reminderTime.setReminderTime(cursor.getLong(cursor.getColumnIndex(KEY_REMINDER_TIME)));
                reminderTime.setAlarmRequestId(cursor.getInt(cursor.getColumnIndex(KEY_ALARM_REQUEST_ID)));

                reminderTimeList.add(reminderTime);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return reminderTimeList;
    }

    /**
     * Every non-snoozed reminder with its times, at one extra query per reminder.
     */
    public ArrayList<Reminder> getReminderList()
    {
        ArrayList<Reminder> reminderlist = new ArrayList<>();
        String query = "select * from " + TABLE_REMINDER + " where " + KEY_IS_SNOOZE + " = 0";

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst())
        {
            do
            {
                Reminder reminder = new Reminder();
                reminder.setReminderId(cursor.getLong(cursor.getColumnIndex(KEY_REMINDER_ID)));
                reminder.setPersonId(cursor.getLong(cursor.getColumnIndex(KEY_PERSON_ID)));
                reminder.setPatientId(cursor.getLong(cursor.getColumnIndex(KEY_PATIENT_ID)));
                reminder.setDataAccessId(cursor.getLong(cursor.getColumnIndex(KEY_DATA_ACCESS_ID)));
                reminder.setReminderType(Reminder.REMINDER_TYPE.valueOf(cursor.getString(cursor.getColumnIndex(KEY_REMINDER_TYPE))));
                reminder.setMessage(cursor.getString(cursor.getColumnIndex(KEY_MESSAGE)));
                reminder.setStartDate(cursor.getLong(cursor.getColumnIndex(KEY_START_DATE)));
                reminder.setEndDate(cursor.getLong(cursor.getColumnIndex(KEY_END_DATE)));
                reminder.setPatientName(cursor.getString(cursor.getColumnIndex(KEY_PATIENT_NAME)));
                reminder.setSnooze(cursor.getInt(cursor.getColumnIndex(KEY_IS_SNOOZE)) == 1 ? true : false);
                reminder.setRepeatInterval(MyAlarmManager.REPEAT_INTERVAL.valueOf(cursor.getString(cursor.getColumnIndex(KEY_REMINDER_INTERVAL))));
                reminder.setSecondaryReminder(cursor.getInt(cursor.getColumnIndex(KEY_IS_SECONDARY)) == 1 ? true : false);
                reminder.setSecondReminderOption(cursor.getString(cursor.getColumnIndex(KEY_SECOND_REMINDER_OPTION)));

                reminder.setReminderTime(getReminderTimeList(reminder.getReminderId()));

                reminderlist.add(reminder);
            }
            while (cursor.moveToNext());
        }
        return reminderlist;
    }

    /**
     * Sets both reminder flags on the rows of any table whose keyColumn equals value. The table
     * and column names are written into the SQL, while the value is bound as text.
     */
    public void enableDisableReminder(String tablename, String keyColumn, long value, boolean isEnable, boolean canDisplayReminder)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_IS_REMINDER_ENABLED, isEnable);
        contentValues.put(KEY_CAN_DISPLAY_REMINDER, canDisplayReminder);
        String whereClause = keyColumn + "= ?";

        updateRecord(tablename, contentValues, whereClause, new String[]{value + ""});
    }

    /**
     * Removes the reminders whose data_access_id is 0, the same rows getReminderList picks for
     * ACTION_ADD.
     */
    public void deleteDummyReminders()
    {
        deleteRecord(TABLE_REMINDER, KEY_DATA_ACCESS_ID + " = 0");
    }

    /**
     * Counts the non-snoozed reminders for one person, type and data access id by fetching their
     * ids and taking the cursor's row count.
     */
    public int getReminderCount(long personId, Reminder.REMINDER_TYPE reminderType, long dataAccessId)
    {
        String query = "SELECT " + KEY_REMINDER_ID + " from " + TABLE_REMINDER
                + " where ";
        query += KEY_PERSON_ID + " = " + personId;
        query += " and " + KEY_REMINDER_TYPE + " = '" + reminderType.toString() + "'"
                + " and " + KEY_DATA_ACCESS_ID + " = " + dataAccessId
                + " and " + KEY_IS_SNOOZE + " = " + 0;

        Cursor cursor = db.rawQuery(query, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Formats a timestamp for short display. Text containing an M is parsed as the display form,
     * whose AM or PM always supplies one; anything else is parsed as yyyy-MM-dd HH:mm:ss. Text
     * containing 00:00:00 prints as dd/MM/yy only, and other text as dd/MM/yy, a line break and
     * hh:mm a. Only the numeric form can match that test, because the display form shows midnight
     * as 12:00:00 AM. Unparsable text is returned unchanged, and a null date throws at the first
     * contains call.
     */
    public static String checkForTimeFormat(String date)
    {

        SimpleDateFormat s1;

        if (date.contains("M"))
        {
            s1 = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
        }
        else
        {
            s1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }

        try
        {
            Date dateObj = s1.parse(date);
            SimpleDateFormat s2;

            if (date != null && date.contains("00:00:00"))
            {
                Log.i("TIME FORMAT ", "in if loop");
                s2 = new SimpleDateFormat("dd/MM/yy");
            }
            else
            {
                Log.i("TIME FORMAT ", "in else loop");
                s2 = new SimpleDateFormat("dd/MM/yy \nhh:mm a");
            }
            date = s2.format(dateObj);
        }
        catch (java.text.ParseException e)
        {
            e.printStackTrace();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Stores one notification row; a failed insert shows up only as -1 in the log.
     */
    public void insertNotification(String objectType, String objectId, String personId)
    {
        ContentValues cv = new ContentValues();
        cv.put(DatabaseHandler.OBJECT_ID, objectId);
        cv.put(DatabaseHandler.OBJECT_TYPE, objectType);
        cv.put("person_id", personId);
        long result = insertRecord(DatabaseHandler.TABLE_NOTIFICATION, null, cv);
        Log.i("TAG", "PROBLEM, database result = " + result);
    }

    /**
     * count(*) always returns exactly one row, so the cursor is read without checking the result
     * of moveToFirst.
     */
    public int getNotificationObjectCount(String objectType, String personId)
    {
        String query = "Select count(*) from " + DatabaseHandler.TABLE_NOTIFICATION + " where objectType=? AND person_id=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(objectType), String.valueOf(personId)});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Lists the object ids of one type across all persons, in table order.
     */
    public ArrayList<String> getNotification(String objectType)
    {
        ArrayList<String> list = new ArrayList<String>();
        String query = "Select objectId from " + DatabaseHandler.TABLE_NOTIFICATION + " where objectType=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(objectType)});
        if (cursor.moveToFirst())
        {
            do
            {
                String objectId = cursor.getString(cursor.getColumnIndex(OBJECT_ID));
                list.add(objectId);
            }
            while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * Deletes by object id alone, so matching rows of every type and every person are removed.
     */
    public void deleteNotfication(String objectId)
    {
        String whereClause = OBJECT_ID + "=?";
        db.delete(TABLE_NOTIFICATION, whereClause, new String[]{objectId});
    }

    /**
     * Sets canDisplayReminder on all of a patient's medications, lab tests and imaging rows, and
     * on the person's appointments. isReminderEnabled is not touched.
     */
    public void changeReminderEnableStateForAllData(boolean enable, long patientId, long personId)
    {
        ContentValues cv = new ContentValues();
        cv.put(KEY_CAN_DISPLAY_REMINDER, enable);

        String whereClause = KEY_PATIENT_ID + " = " + patientId;

        updateRecord("PatientMedication", cv, whereClause, null);
        updateRecord("PatientLabtest", cv, whereClause, null);
        updateRecord("PatientImaging", cv, whereClause, null);

        whereClause = KEY_PERSON_ID + " = " + personId;
        updateRecord("PatientAppointment", cv, whereClause, null);
    }

    /**
     * Looks up a configuration value that can be set per account or globally. A row qualifies when
     * its code matches and its account_id is the account whose code is LIKE accountCode, NULL, or
     * empty. Ordering by account_id and taking one row follows SQLite's sort order, where NULL
     * comes before numbers and numbers before text: with a NULL row and an account row of 7, the
     * NULL row wins, while an empty-text account_id sorts after 7. An empty string is returned
     * when nothing matches.
     */
    public String getValueFromAccountConfigurationByCode(String accountConfigurationCode, String accountCode)
    {
        String value = "";
        String queryForValue = "select value from AccountConfiguration " +
                "ac  where ac.code =? and isDeleted = 0" +
                " and (ac.account_id = (select account_id from Account where code like ?)" +
                " OR ac.account_id IS NULL OR ac.account_id = '')" +
                " order by ac.account_id limit 1";

        Cursor cursorForValue = db.rawQuery(queryForValue,
                new String[]{String.valueOf(accountConfigurationCode), String.valueOf(accountCode)});
        if (cursorForValue.moveToFirst())
        {
            value = cursorForValue.getString(0);
        }
        cursorForValue.close();
        return value;
    }

    /**
     * Resolves a code within a named type through a join, so a code used by several types is told
     * apart by type. Deleted rows are not filtered out.
     */
    public String getMlovIdByMlovTypeAndCode(String mlovType, String mlovCode)
    {
        String querForMlovId = "select mlov_id from Mlov as m join MlovType " +
                "as mt on m.mlov_type_id = mt.mlov_type_id where mlov_type = ? and" +
                " m.code = ?";
        Cursor cursorForMlovId = db.rawQuery(querForMlovId, new String[]{String.valueOf(mlovType), String.valueOf(mlovCode)});
        String mLovId = "";
        if (cursorForMlovId.moveToFirst())
        {
            mLovId = cursorForMlovId.getString(0);
        }
        cursorForMlovId.close();
        return mLovId;
    }

    /**
     * Newest lastTimestamp for one patient, read on the shared handle. Only the converted value is
     * ever assigned, so with changeDateFormat false the method returns null whether or not a value
     * is stored.
     */
    public String getMaxTimeStampFor(String tableName, long patientId, boolean changeDateFormat)
    {
        String query;
        query = "select MAX(" + KEY_LAST_TIMESTAMP + ") from " + tableName + " where " + KEY_PATIENT_ID + " = " + patientId;
        SQLiteStatement sqLiteStatement = db.compileStatement(query);
        String maxTimeStamp = null;

        if (sqLiteStatement != null)
        {
            String value = sqLiteStatement.simpleQueryForString();
            if (value != null && changeDateFormat)
            {
                maxTimeStamp = getTimestampFromDb(value);
            }
        }
        return maxTimeStamp;
    }

    /**
     * Maps rows by position, so the caller's query must select id, name, street, area, city,
     * state, country, zipcode, url, the url image blob, primary number, email and fax in that
     * order. The blob is read only when it is not NULL.
     */
    public ArrayList<Location> getLocationListForQueryContact(String queryForLocation)
    {
        ArrayList<Location> locationList = new ArrayList<Location>();
        Cursor cursorForLocation = db.rawQuery(queryForLocation, null);
        if (cursorForLocation.moveToFirst())
        {
            do
            {
                Location location = new Location();
                location.setLocation_id(cursorForLocation.getString(0));
                location.setLocation_name(cursorForLocation.getString(1));
                location.setStreet(cursorForLocation.getString(2));
                location.setArea(cursorForLocation.getString(3));
                location.setCity(cursorForLocation.getString(4));
                location.setState(cursorForLocation.getString(5));
                location.setCountry(cursorForLocation.getString(6));
                location.setZipcode(cursorForLocation.getString(7));
                location.setUrl(cursorForLocation.getString(8));
                location.setPrimary_number(cursorForLocation.getString(10));
                location.setLocation_email(cursorForLocation.getString(11));
                location.setFax_number(cursorForLocation.getString(12));

                Log.i("email", location.getLocation_email() + "");
                Log.i("Number", location.getPrimary_number() + "");

                if (!cursorForLocation.isNull(9))
                {
                    location.setUrlByte(cursorForLocation.getBlob(9));
                }
                locationList.add(location);
            }
            while (cursorForLocation.moveToNext());
        }

        cursorForLocation.close();

        return locationList;
    }

    /**
     * Joins name, area, street and city with spaces, or returns null when the id is unknown; a
     * NULL part appears as the text null.
     */
    public String getLocationAddressByLocationId(long locationId)
    {
        String location = null;
        String queryForLocation = "Select " +
                "location_name, " +
                "area, " +
                "street, " +
                "city from Location where location_id = " + locationId;

        Cursor cursorForLocation = db.rawQuery(queryForLocation, null);
        if (cursorForLocation.moveToFirst())
        {
            location = cursorForLocation.getString(cursorForLocation.getColumnIndex(KEY_LOCATION_NAME)) + " " +
                    cursorForLocation.getString(cursorForLocation.getColumnIndex(KEY_AREA)) + " " +
                    cursorForLocation.getString(cursorForLocation.getColumnIndex(KEY_STREET)) + " " +
                    cursorForLocation.getString(cursorForLocation.getColumnIndex(KEY_CITY));
        }
        cursorForLocation.close();
        return location;
    }

    /**
     * Loads undeleted questions together with the code of their answer mode, found through the
     * Mlov join. answer_from_id is left unset when it is NULL.
     */
    public ArrayList<Questions> getQuestionListForMetropolis()
    {
        ArrayList<Questions> questionList = new ArrayList<Questions>();
        String queryForQuestion = "select q.questions_id,q.question,q.answer_mode_id,q.answer_from_id," +
                "q.hasExplaination,m.code from questions q join mlov m" +
                " on q.answer_mode_id=m.mlov_id" +
                " where q.isDeleted=0";

        Cursor cursorForQuestion = db.rawQuery(queryForQuestion, null);
        if (cursorForQuestion.moveToFirst())
        {
            do
            {
                Questions questions = new Questions();
                questions.setQuestions_id(cursorForQuestion.getString(0));
                questions.setQuestion(cursorForQuestion.getString(1));
                questions.setAnswer_mode_id(cursorForQuestion.getInt(2));
                if (!cursorForQuestion.isNull(3))
                {
                    questions.setAnswer_from_id(cursorForQuestion.getInt(3));
                }
                questions.setHasExplanation(cursorForQuestion.getString(4));
                questions.setMlov_code(cursorForQuestion.getString(5));
                questionList.add(questions);
            }
            while (cursorForQuestion.moveToNext());
        }
        cursorForQuestion.close();
        return questionList;
    }

    /**
     * Reads service_id, service_name, sequence_number and key_feature by name, so the caller's
     * query must return all four columns.
     */
    public ArrayList<AboutUs> getAboutUsListForQuery(String queryForLocation)
    {
        ArrayList<AboutUs> aboutusList = new ArrayList<AboutUs>();
        Cursor cursorForLocation = db.rawQuery(queryForLocation, null);
        if (cursorForLocation.moveToFirst())
        {
            do
            {
                AboutUs aboutus = new AboutUs();

                aboutus.setService_id(cursorForLocation.getInt(cursorForLocation.getColumnIndex(KEY_SERVICE_ID)));
                aboutus.setService_name(cursorForLocation.getString(cursorForLocation.getColumnIndex(KEY_SERVICE_NAME)));
                aboutus.setSequence_number(cursorForLocation.getInt(cursorForLocation.getColumnIndex(KEY_SEQUENCE_NUMBER)));
                aboutus.setKey_feature(cursorForLocation.getString(cursorForLocation.getColumnIndex(KEY_FEATURE)));
                aboutusList.add(aboutus);
            }
            while (cursorForLocation.moveToNext());
        }
        cursorForLocation.close();
        return aboutusList;
    }

    /**
     * Counts the top-level, undeleted features of the service whose account_services code matches.
     * The GROUP BY returns one row per feature, so the row count is the feature count.
     */
    public int getPackageDetailsTestCount(String testPackageCode)
    {
        String queryForParentIDs = "select a."
                + KEY_SERVICE_ID + " from "
                + "account_services a join "
                + "service_feature s on a."
                + KEY_SERVICE_ID + "=s."
                + KEY_SERVICE_ID + " where a."
                + "code=? and s."
                + "parent_service_feature_id=0 and s."
                + KEY_IS_DELETED + "=0 group by s."
                + KEY_SERVICE_FEATURE_ID;

        Cursor testCount = db.rawQuery(queryForParentIDs, new String[]{String.valueOf(testPackageCode)});
        int count = testCount.getCount();
        testCount.close();

        return count;
    }

    /**
     * The caller's query must return columns named service_feature_id and key_feature.
     */
    public ArrayList<PackageTestHeader> getPackageDetailsParentIDs(String query)
    {
        ArrayList<PackageTestHeader> parentIDs = new ArrayList<>();
        Cursor cursorForLocation = db.rawQuery(query, null);
        if (cursorForLocation.moveToFirst())
        {
            do
            {
                PackageTestHeader packageTestHeader = new PackageTestHeader();

                packageTestHeader.setService_feature_id(cursorForLocation.getLong(cursorForLocation.getColumnIndex(KEY_SERVICE_FEATURE_ID)));
                packageTestHeader.setKey_feature(cursorForLocation.getString(cursorForLocation.getColumnIndex(KEY_FEATURE)));
                parentIDs.add(packageTestHeader);
            }
            while (cursorForLocation.moveToNext());
        }
        cursorForLocation.close();

        return parentIDs;
    }

    /**
     * Newest lastTimestamp across the whole table in display form, or null when the table holds no
     * value.
     */
    public String getMaxTimeStamp(String tablename)
    {
        String query = "select MAX(" + KEY_LAST_TIMESTAMP + ") from " + tablename;
        SQLiteStatement sqLiteStatement = db.compileStatement(query);
        String maxTimeStamp = null;
        if (sqLiteStatement != null)
        {
            String value = sqLiteStatement.simpleQueryForString();
            if (value != null)
            {
                maxTimeStamp = getTimestampFromDb(value);
            }
        }
        return maxTimeStamp;
    }

    /**
     * A personId of 0 checks by doctorId, and any other value checks by doctorPersonId. Only the
     * user's non-deleted CareTeam rows count.
     */
    public boolean checkCareTeamDoctorExists(long userId, long doctorId, long personId)
    {
        String query;
        if (personId == 0)
        {
            query = "select * from CareTeam where " + KEY_USER_ID + " = " +
                    userId + " and " + KEY_DOCTOR_ID + " = " + doctorId + " and " +
                    KEY_IS_DELETED + " = 0";
        }
        else
        {
            query = "select * from CareTeam where " + KEY_USER_ID + " = " +
                    userId + " and doctorPersonId = " + personId + " and " +
                    KEY_IS_DELETED + " = 0";
        }

        Cursor problemsCursor = db.rawQuery(query, null);

        // moveToFirst is true exactly when at least one row exists, which is the whole answer.
        boolean exists = problemsCursor.moveToFirst();
        problemsCursor.close();
        return exists;
    }

    public ArrayList<Person> getFamilyList()
    {
        ArrayList<Person> family = new ArrayList<Person>();
        String[] SelectFamily = {
                "MEMBER_ID", "MEMBERFNAME", "MEMBERLNAME", "MEMBERSEX", "MEMBERNUMBER",
                "RELATION"
        };
        Cursor familyListCursor = db.query(
                "FAMILY", SelectFamily, null, null, null, null,
                null
        );

        // A fresh cursor sits before its first row, so moveToNext reaches the first row and this
        // loop reads every row.
        while (familyListCursor.moveToNext())
        {
            Person thisPerson = new Person();
            thisPerson.setgetPersonId(familyListCursor.getString(0));
            thisPerson.setfname(familyListCursor.getString(1));
            thisPerson.setlname(familyListCursor.getString(2));
            thisPerson.setGender(familyListCursor.getString(3));
            thisPerson.setNumber(familyListCursor.getInt(4));
            thisPerson.setRelation(familyListCursor.getString(5));

            family.add(thisPerson);
        }

        familyListCursor.close();
        return family;
    }

    /**
     * Builds a map from specialization name to doctor list; columns are read by position from the
     * caller's query.
     */
    public HashMap<String, Vector<Doctor>> getSpecializationWiseDoctorListForQuery(String queryForDoctors)
    {
        HashMap<String, Vector<Doctor>> doctorList = new HashMap<String, Vector<Doctor>>();
        Cursor cursorForDoctor = db.rawQuery(queryForDoctors, null);
        String keySpecialization = null;
        Vector<Doctor> doctorsList = new Vector<Doctor>();
        if (cursorForDoctor.moveToFirst())
        {
            do
            {
                Doctor doctors = new Doctor();
                doctors.setDoctorID(cursorForDoctor.getString(0));
                String fName = cursorForDoctor.getString(1);
                String lName = cursorForDoctor.getString(2);
                doctors.setDoctorSpecializationId(cursorForDoctor.getString(3));
                doctors.setDoctorSpecialization(cursorForDoctor.getString(4));

                doctors.setPrefix(cursorForDoctor.getString(5));
                doctors.setUserID(cursorForDoctor.getString(6));
                doctors.setCell_phone(cursorForDoctor.getString(7));
                doctors.setWork_phone(cursorForDoctor.getString(8));
                doctors.setEmail(cursorForDoctor.getString(9));
                doctors.setDegree(cursorForDoctor.getString(10));
                doctors.setfNameDoctor(fName);
                doctors.setlNameDoctor(lName);
                // rows are grouped by specialization; start a new list when it changes
                if (keySpecialization != null && !keySpecialization.equalsIgnoreCase(cursorForDoctor.getString(4)))
                {
                    // The comparison ignores case, but the map key is the exact text. A
                    // specialization that appears again after a different one gets a fresh list
                    // that replaces its earlier entry: for rows in the order A, A, B, A, key A
                    // ends up holding only the last doctor.
                    doctorsList = new Vector<Doctor>();
                }
                keySpecialization = cursorForDoctor.getString(4);
                doctorsList.add(doctors);
                // The same list object is put again for every row, so the map entry for the
                // current key always holds the list as it grows.
                doctorList.put(keySpecialization, doctorsList);
            }
            while (cursorForDoctor.moveToNext());
        }
        cursorForDoctor.close();
        return doctorList;
    }

    /**
     * Counts recognition rows not yet viewed by comparing status with the ordinal of
     * EventStatus.VIEWED, so the stored status follows the enum's order; reordering EventStatus
     * changes which rows count.
     */
    public int getNotViewdEventCount()
    {
        String query = "SELECT recognition_id from recognition"
                + " where status != " + EventStatus.VIEWED.ordinal()
                + " and recognition_type = +1242"
                + " and isDeleted = 0";

        Cursor newsAndUpdateCursor = db.rawQuery(query, null);
        int count = newsAndUpdateCursor.getCount();
        newsAndUpdateCursor.close();

        return count;
    }

    /**
     * LIKE without wildcards works as an equality test that ignores ASCII case. With several
     * matches the last row's value is kept, and no match gives an empty string.
     */
    public String getUrlForServiceType(String serviceType)
    {
        String url = "";
        String query = "select " +
                "background_image" +
                " from " +
                "service_type" +
                " where " +
                "service_type_name" +
                " like ?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(serviceType)});
        if (cursor.moveToFirst())
        {
            do
            {
                url = cursor.getString(0);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return url;
    }

    /**
     * Returns null when the id has no Location row.
     */
    public String getLocationNameByLocationId(String location_id)
    {
        String location = null;
        String queryForLocation = "Select " +
                "location_name from Location where location_id = ?";

        Cursor cursorForLocation = db.rawQuery(queryForLocation, new String[]{location_id});
        if (cursorForLocation.moveToFirst())
        {
            location = cursorForLocation.getString(0);
        }
        cursorForLocation.close();
        return location;
    }

    /**
     * isDeleted != 1 also drops rows whose isDeleted is NULL, because a comparison with NULL is
     * never true.
     */
    public Vector<AccountServiceContact> getAccountServiceContact(String accountServiceId)
    {
        Vector<AccountServiceContact> accountServiceContactsList = new Vector<AccountServiceContact>();
        String queryForContactNo = "Select contact,telecom_equipment_type_id from account_service_contact where account_service_id = ? AND isDeleted != 1";

        Cursor cursorForContact = db.rawQuery(queryForContactNo, new String[]{accountServiceId});
        if (cursorForContact.moveToFirst())
        {
            do
            {
                AccountServiceContact accountServiceContact = new AccountServiceContact();
                accountServiceContact.setContact(cursorForContact.getString(0));
                accountServiceContact.setTelecom_equipment_type_id(cursorForContact.getString(1));
                accountServiceContactsList.add(accountServiceContact);
            }
            while (cursorForContact.moveToNext());
        }
        cursorForContact.close();
        return accountServiceContactsList;
    }

    public Vector<AccountServices> getAccountServicesListByServiceId(String service_id)
    {
        String queryForAccountServicesID = "select account_service_id,location_id from account_services where service_id=?";

        Cursor cursorAccountServices = db.rawQuery(queryForAccountServicesID, new String[]{service_id});
        Vector<AccountServices> accountServicesList = new Vector<AccountServices>();
        if (cursorAccountServices.moveToFirst())
        {
            do
            {
                AccountServices accountServices = new AccountServices();
                accountServices.setAccount_service_id(cursorAccountServices.getString(0));
                accountServices.setLocation_id(cursorAccountServices.getString(1));
                accountServicesList.add(accountServices);
            }
            while (cursorAccountServices.moveToNext());
        }
        cursorAccountServices.close();
        return accountServicesList;
    }

    /**
     * Synchronized on the handler. With several image rows for one service, the last row's id and
     * url are kept, and a later blob replaces an earlier one only when it is not NULL.
     */
    public synchronized ServiceImage getServiceImageByServiceId(String service_id)
    {
        ServiceImage serviceImage = new ServiceImage();
        String query = "select service_image_id,background_image,background_blob from service_image where service_id = ?";
        Cursor cursor = db.rawQuery(query, new String[]{service_id});

        if (cursor.moveToFirst())
        {
            do
            {
                serviceImage.setService_image_id(Integer.toString(cursor.getInt(0)));
                serviceImage.setBackground_image(cursor.getString(1));
                if (!cursor.isNull(2))
                {
                    serviceImage.setBackgroud_image_byte(cursor.getBlob(2));
                }
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return serviceImage;
    }

    /**
     * Matches any service name that contains the text by wrapping it in % wildcards. It returns
     * the first match's service_id, or -1 as text when nothing matches.
     */
    public String getServiceTypeIdFromAccountServices(String serviceName)
    {
        String queryGetServiceTypeId = "select service_id From account_services where "
                + "service_name like ?";
        Cursor cursorServiceTypeId = db.rawQuery(queryGetServiceTypeId, new String[]{"%" + serviceName + "%"});
        String serviceId = "-1";
        if (cursorServiceTypeId.moveToFirst())
        {
            serviceId = cursorServiceTypeId.getString(0);
        }
        cursorServiceTypeId.close();
        return serviceId;
    }

    /**
     * The last matching row wins; no match gives an empty string.
     */
    public String getImageUrlFromServiceImageTable(String service_id)
    {
        String url = "";
        String query = "select background_image from service_image where service_id = ?";
        Cursor cursor = db.rawQuery(query, new String[]{service_id});

        if (cursor.moveToFirst())
        {
            do
            {
                url = cursor.getString(0);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return url;
    }

    /**
     * Exact name match; the last row's id is kept, and -1 as text means no match.
     */
    public String getServiceTypeIdFromServiceType(String serviceType)
    {
        String serviceType_id = "-1";
        String query = "select service_type_id From service_type where "
                + "service_type_name =?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(serviceType)});
        if (cursor.moveToFirst())
        {
            do
            {
                serviceType_id = cursor.getString(0);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return serviceType_id;
    }

    /**
     * Grouped by service_id, so each service yields one row. Columns are taken by position from
     * select *, so the account_services column order must keep location_id at index 7.
     */
    public Vector<AccountServices> getAccountServicesListByServiceTypeId(String service_type_id)
    {
        String queryGetAccountServices = "select * from "
                + "account_services where "
                + "is_deleted = 0" + " and "
                + "service_type_id = ?"
                + " group By "
                + KEY_SERVICE_ID;

        Cursor cursorAccountServices = db.rawQuery(queryGetAccountServices, new String[]{service_type_id});
        Log.i("TAG", "SERVICE, cursorAccountServices.getCount =" + cursorAccountServices.getCount());

        Vector<AccountServices> accountServicesList = new Vector<AccountServices>();

        if (cursorAccountServices.moveToFirst())
        {
            do
            {
                AccountServices accountServices = new AccountServices();

                accountServices.setAccount_service_id(cursorAccountServices.getString(0));
                accountServices.setService_id(cursorAccountServices.getString(1));
                accountServices.setService_name(cursorAccountServices.getString(2));
                accountServices.setService_type_id(cursorAccountServices.getString(3));
                accountServices.setLocation_id(cursorAccountServices.getString(7));
                accountServicesList.add(accountServices);
            }
            while (cursorAccountServices.moveToNext());
        }

        cursorAccountServices.close();
        return accountServicesList;
    }

    /**
     * Builds a map from department name to contacts for one account location. Departments are
     * fetched sorted by name, but a HashMap keeps no order, and when two departments share a name
     * the later one's contacts replace the earlier. A null account or location id gives an empty
     * map.
     */
    public HashMap<String, ArrayList<AccountContact>> getContactsOfAllDepartments(String accountId, String locationId)
    {
        HashMap<String, ArrayList<AccountContact>> contactList = new HashMap<String, ArrayList<AccountContact>>();
        ArrayList<AccountContact> accountContactList;
        if (locationId != null && accountId != null)
        {
            String queryForDepartment = "select a.department_id,d.name from account_contact a join department d"
                    + " on a.department_id=d.department_id where a.account_id=?"
                    + " and a.location_id= ?"
                    + " and a.is_deleted = 0 group by a.department_id order by d.name";
            Cursor cursorDepartment = db.rawQuery(queryForDepartment, new String[]{accountId, locationId});
            if (cursorDepartment.moveToFirst())
            {
                do
                {
                    // One contact query per department, using the department id from the
                    // department cursor's current row.
                    String queryForAccountContact = "select contact, description from account_contact"
                            + " where account_id= ?"
                            + " and location_id = ?"
                            + " and is_deleted = 0 and department_id= " + cursorDepartment.getInt(0);
                    Cursor cursorForAccountContact = db.rawQuery(queryForAccountContact, new String[]{accountId, locationId});
                    accountContactList = new ArrayList<AccountContact>();

                    if (cursorForAccountContact.moveToFirst())
                    {
                        do
                        {
                            AccountContact accountContact = new AccountContact();
                            accountContact.setContact(cursorForAccountContact.getString(0));
                            accountContact.setDescription(cursorForAccountContact.getString(1));
                            accountContactList.add(accountContact);
                        }
                        while (cursorForAccountContact.moveToNext());
                    }
                    cursorForAccountContact.close();
                    contactList.put(cursorDepartment.getString(1), accountContactList);
                }
                while (cursorDepartment.moveToNext());
            }
            cursorDepartment.close();
        }
        return contactList;
    }

    /**
     * For each undeleted location of the account, finds its services whose qos_type_id is the
     * EMERG Mlov id and their contacts of telecom types 583 and 584. Each location gets a flat
     * list of tagged strings in walk order, such as SERVICE#X, CONTACT#1, CONTACT#2, SERVICE#Y.
     * Any exception ends the walk and returns the locations gathered so far, and a null accountId
     * gives an empty list.
     */
    public ArrayList<Location> getEmergencyContactList(String accountId)
    {
        ArrayList<Location> locationList = new ArrayList<Location>();
        Cursor cursorForAccountServices = null;
        Cursor cursorForLocation = null;
        Cursor cursorForAccountServiceContact = null;
        try
        {
            String queryForLocation;
            String queryForService;
            String queryForAccountServiceContact;
            String qosTypeId = getMlovIdByMlovCode("EMERG");
            if (accountId != null)
            {

                queryForLocation = "select " + "location_id," +
                        "location_name," +
                        "street," +
                        "area," +
                        "city," +
                        "state," +
                        "country," +
                        "zipcode from Location" +
                        " where account_id =? and isDeleted = 0" +
                        " order by " + KEY_LOCATION_NAME + " asc ";

                cursorForLocation = db.rawQuery(queryForLocation, new String[]{accountId});
                if (cursorForLocation.moveToFirst())
                {
                    do
                    {
                        ArrayList<String> contactList = new ArrayList<String>();
                        Location location = new Location();
                        location.setLocation_id(cursorForLocation.getString(0));

                        location.setLocation_name(cursorForLocation.getString(1));
                        location.setStreet(cursorForLocation.getString(2));
                        location.setArea(cursorForLocation.getString(3));
                        location.setCity(cursorForLocation.getString(4));
                        location.setState(cursorForLocation.getString(5));
                        location.setCountry(cursorForLocation.getString(6));
                        location.setZipcode(cursorForLocation.getString(7));

                        if (location.getLocation_id() != null && !location.getLocation_id().isEmpty())
                        {
                            queryForService = "SELECT "
                                    + "account_service_id,"
                                    + "service_id,"
                                    + "service_name,"
                                    + "service_type_id,"
                                    + "description,"
                                    + "notes,"
                                    + "location_id" +
                                    " FROM account_services"
                                    + " where qos_type_id"
                                    + " = " + qosTypeId + " and location_id= " + location.getLocation_id();
                            cursorForAccountServices = db.rawQuery(queryForService, null);
                            if (cursorForAccountServices.moveToFirst())
                            {
                                ArrayList<AccountServices> accountServiceList = new ArrayList<AccountServices>();
                                HashMap<String, ArrayList<AccountServiceContact>> accountServiceContactList = new HashMap<>();
                                do
                                {
                                    AccountServices accountServices = new AccountServices();
                                    accountServices.setAccount_service_id(cursorForAccountServices.getString(0));
                                    accountServices.setService_id(cursorForAccountServices.getString(1));
                                    accountServices.setService_name(cursorForAccountServices.getString(2));
                                    accountServices.setService_type_id(cursorForAccountServices.getString(3));
                                    accountServices.setDescription(cursorForAccountServices.getString(4));
                                    accountServices.setNotes(cursorForAccountServices.getString(5));
                                    accountServices.setLocation_id(cursorForAccountServices.getString(6));

                                    String service = "SERVICE#" + cursorForAccountServices.getString(2);
                                    contactList.add(service);

                                    if (accountServices.getAccount_service_id() != null && !accountServices.getAccount_service_id().isEmpty())
                                    {
                                        ArrayList<AccountServiceContact> accountServiceContactsList = new ArrayList<>();
                                        {
                                            queryForAccountServiceContact =
                                                    "SELECT contact"
                                                            + " FROM account_service_contact"
                                                            + " where account_service_id"
                                                            + "= " + accountServices.getAccount_service_id()
                                                            + " and (telecom_equipment_type_id"
                                                            + "=583 or telecom_equipment_type_id"
                                                            + "=584) and isDeleted = 0";
                                            cursorForAccountServiceContact = db.rawQuery(queryForAccountServiceContact, null);
                                            if (cursorForAccountServiceContact.moveToFirst())
                                            {
                                                do
                                                {
                                                    AccountServiceContact accountServiceContactObj = new AccountServiceContact();
                                                    accountServiceContactObj.setContact(cursorForAccountServiceContact.getString(0));
                                                    accountServiceContactsList.add(accountServiceContactObj);

                                                    String accountService = "CONTACT#" + cursorForAccountServiceContact.getString(0);
                                                    contactList.add(accountService);
                                                }
                                                while (cursorForAccountServiceContact.moveToNext());
                                                if (accountServiceContactsList != null)
                                                {
                                                    // The contact map is created once per location and
                                                    // shared by all its services, keyed by service id,
                                                    // so each service object also sees the contacts of
                                                    // every service read before it.
                                                    accountServiceContactList.put(accountServices.getService_id(), accountServiceContactsList);
                                                }
                                                accountServices.setContactForAccountService(accountServiceContactList);
                                            }
                                            cursorForAccountServiceContact.close();
                                        }
                                    }
                                    if (accountServiceList != null)
                                    {
                                        accountServiceList.add(accountServices);
                                    }
                                }
                                while (cursorForAccountServices.moveToNext());
                            }
                            cursorForAccountServices.close();
                        }
                        location.setServiceContactList(contactList);
                        locationList.add(location);
                    }
                    while (cursorForLocation.moveToNext());
                    cursorForLocation.close();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Cursors are closed here as well, so an exception in mid-walk does not leave them
            // open; closing a cursor already closed in the loop again has no effect.
            if (cursorForAccountServiceContact != null)
            {
                cursorForAccountServiceContact.close();
            }
            if (cursorForAccountServices != null)
            {
                cursorForAccountServices.close();
            }
            if (cursorForLocation != null)
            {
                cursorForLocation.close();
            }
        }
        return locationList;
    }


    /**
     * Reads doctor fields by column name, so the caller's query must return doctorId, fname,
     * lname, specializationId, specialization, code, userId, cellphone, workphone, email and
     * degree.
     */
    public ArrayList<Doctor> getDoctorListForQuery(String queryForDoctorList)
    {
        ArrayList<Doctor> doctorList = new ArrayList<Doctor>();
        Cursor cursorForDoctor = db.rawQuery(queryForDoctorList, null);
        if (cursorForDoctor.moveToFirst())
        {
            do
            {
                Doctor doctors = new Doctor();
                doctors.setDoctorID(cursorForDoctor.getString(cursorForDoctor.getColumnIndex(
                        KEY_DOCTOR_ID)));
                doctors.setfNameDoctor(cursorForDoctor.getString(cursorForDoctor.getColumnIndex("fname")));
                doctors.setlNameDoctor(
                        cursorForDoctor.getString(cursorForDoctor.getColumnIndex("lname")));
                doctors.setDoctorSpecializationId(cursorForDoctor.getString(cursorForDoctor.getColumnIndex(VISIT_SPECIALIZATION_ID)));
                doctors.setDoctorSpecialization(cursorForDoctor.getString(cursorForDoctor.getColumnIndex(VISIT_SPECIALIZATION)));
                doctors.setPrefix(cursorForDoctor.getString(cursorForDoctor.getColumnIndex("code")));
                doctors.setUserID(cursorForDoctor.getString(cursorForDoctor.getColumnIndex(KEY_USER_ID)));
                doctors.setCell_phone(cursorForDoctor.getString(cursorForDoctor.getColumnIndex("cellphone")));
                doctors.setWork_phone(cursorForDoctor.getString(cursorForDoctor.getColumnIndex("workphone")));
                doctors.setEmail(cursorForDoctor.getString(cursorForDoctor.getColumnIndex("email")));
                doctors.setDegree(cursorForDoctor.getString(cursorForDoctor.getColumnIndex("degree")));
                doctorList.add(doctors);
            }
            while (cursorForDoctor.moveToNext());
        }
        cursorForDoctor.close();
        return doctorList;
    }

    /**
     * Maps location rows by column name; apart from recent_search, every column read here must be
     * present in the caller's query. Distance is set to -1.0 on every row, and the image blob is
     * set only when it is not NULL.
     */
    public ArrayList<Location> getLocationListForQuery(String queryForLocation)
    {
        ArrayList<Location> locationList = new ArrayList<Location>();
        Cursor cursorForLocation = db.rawQuery(queryForLocation, null);
        if (cursorForLocation.moveToFirst())
        {
            do
            {
                Location location = new Location();
                location.setLocation_id(cursorForLocation.getString(cursorForLocation.getColumnIndex(KEY_LOCATION_ID_)));
                location.setLocation_name(cursorForLocation.getString(cursorForLocation.getColumnIndex(KEY_LOCATION_NAME)));
                location.setStreet(cursorForLocation.getString(cursorForLocation.getColumnIndex(KEY_STREET)));
                location.setArea(cursorForLocation.getString(cursorForLocation.getColumnIndex(KEY_AREA)));
                location.setCity(cursorForLocation.getString(cursorForLocation.getColumnIndex(KEY_CITY)));
                location.setState(cursorForLocation.getString(cursorForLocation.getColumnIndex(KEY_STATE)));
                location.setCountry(cursorForLocation.getString(cursorForLocation.getColumnIndex(KEY_COUNTRY)));
                location.setZipcode(cursorForLocation.getString(cursorForLocation.getColumnIndex(KEY_ZIPCODE)));
                location.setUrl(cursorForLocation.getString(cursorForLocation.getColumnIndex(KEY_URL)));
                location.setPrimary_number(cursorForLocation.getString(cursorForLocation.getColumnIndex(KEY_PRIMARY_NUMBER)));
                location.setLocation_email(cursorForLocation.getString(cursorForLocation.getColumnIndex(KEY_LOCATION_EMAIL)));

                if (!cursorForLocation.isNull(cursorForLocation.getColumnIndex(KEY_URLBYTE)))
                {
                    location.setUrlByte(cursorForLocation.getBlob(cursorForLocation.getColumnIndex(KEY_URLBYTE)));
                }
                location.setLatitude(cursorForLocation.getDouble(cursorForLocation.getColumnIndex(KEY_LATITUDE)));
                location.setLongitude(cursorForLocation.getDouble(cursorForLocation.getColumnIndex(KEY_LONGITUDE)));
                location.setDistance(-1.0);
                location.setIsPrimary(cursorForLocation.getString(cursorForLocation.getColumnIndex(KEY_IS_PRIMARY)));
                location.setCity_id(cursorForLocation.getInt(cursorForLocation.getColumnIndex(KEY_CITY_ID_)));

                // the recent_search column is only present in some queries
                if (cursorForLocation.getColumnIndex(KEY_RECENT_SEARCH) != -1)
                {
                    location.setRecent_search(cursorForLocation.getString(cursorForLocation.getColumnIndex(KEY_RECENT_SEARCH)));
                }
                location.setLocationType(cursorForLocation.getString(cursorForLocation.getColumnIndex(KEY_LOCATION_TYPE)));
                location.setFax_number(cursorForLocation.getString(cursorForLocation.getColumnIndex(KEY_FAX_NUMBER)));
                location.setSecondary_number(cursorForLocation.getString(cursorForLocation.getColumnIndex(KEY_SECONDARY_NUMBER)));
                locationList.add(location);
            }
            while (cursorForLocation.moveToNext());
        }
        cursorForLocation.close();
        return locationList;
    }

    /**
     * Joins the person's non-deleted care team rows to their Doctor rows, leaving out care team
     * rows whose lastTimestamp is NULL.
     */
    public ArrayList<CareTeam> getCareTeamBrandedDoctors(String personId)
    {
        ArrayList<CareTeam> careTeamList = new ArrayList<>();
        String query = "select * from CareTeam ct join " +
                "Doctor d on ct." + KEY_DOCTOR_ID + " =d." + KEY_DOCTOR_ID +
                " where ct." + KEY_PERSON_ID + " = ? and ct." +
                KEY_IS_DELETED + " = 0" + " and ct." + KEY_LAST_TIMESTAMP +
                " IS NOT NULL";

        Cursor problemsCursor = db.rawQuery(query, new String[]{personId});

        if (problemsCursor.moveToFirst())
        {
            do
            {
                CareTeam careTeamDoctor = new CareTeam();

                careTeamDoctor.setPersonId(problemsCursor.getLong(problemsCursor.getColumnIndex(KEY_PERSON_ID)));
                careTeamDoctor.setUserId(problemsCursor.getLong(problemsCursor.getColumnIndex(KEY_USER_ID)));
                careTeamDoctor.setDoctorId(problemsCursor.getLong(problemsCursor.getColumnIndex(KEY_DOCTOR_ID)));
                careTeamDoctor.setDoctorUserId(problemsCursor.getLong(problemsCursor.getColumnIndex("doctor_user_id")));
                careTeamDoctor.setDoctorPersonId(problemsCursor.getLong(problemsCursor.getColumnIndex
                        ("doctorPersonId")));
                careTeamDoctor.setDoctorSpecializationId(problemsCursor.getLong(problemsCursor.getColumnIndex("doctorSpecializationId")));
                careTeamDoctor.setFname(problemsCursor.getString(problemsCursor.getColumnIndex("fname")));
                careTeamDoctor.setLname(problemsCursor.getString(problemsCursor.getColumnIndex("lname")));
                careTeamDoctor.setDeleted(problemsCursor.getInt(problemsCursor.getColumnIndex(KEY_IS_DELETED)) == 0 ? false : true);
                careTeamDoctor.setLastTimestamp(problemsCursor.getString(problemsCursor.getColumnIndex(KEY_LAST_TIMESTAMP)));
                careTeamDoctor.setSpecialization(problemsCursor.getString(problemsCursor.getColumnIndex("doctorSpecialization")));
                careTeamDoctor.setHasPhoto(problemsCursor.getInt(problemsCursor.getColumnIndex("hasPhoto")) == 1 ? true : false);
                careTeamDoctor.setFromSelsadex(problemsCursor.getInt(problemsCursor.getColumnIndex("isFromSelsadex")) == 1 ? true : false);
                careTeamDoctor.setImageBytes(problemsCursor.getBlob(problemsCursor.getColumnIndex("profile_image")));
                careTeamDoctor.setPersonCareTeamId(problemsCursor.getLong(problemsCursor.getColumnIndex(KEY_PERSON_CARE_TEAM_ID)));

                careTeamList.add(careTeamDoctor);
            }
            while (problemsCursor.moveToNext());
        }

        return careTeamList;
    }

    /**
     * Returns the background image of the first ServiceType row whose name starts with
     * TAKE_A_TOUR, or an empty string when there is none.
     */
    public String getTakeTour()
    {
        String takeA_tour = "";
        String query1 = "select background_image from "
                + "ServiceType" +
                " where service_type_name like '" + TAKE_A_TOUR + "%'";
        Log.i("MYTAG", query1);
        Cursor cursorForValue = db.rawQuery(query1, null);
        if (cursorForValue.moveToFirst())
        {
            takeA_tour = cursorForValue.getString(0);
        }
        cursorForValue.close();
        return takeA_tour;
    }

    /**
     * Returns null when the doctor has no row; a NULL profileImage also gives null.
     */
    public byte[] getDoctorProfileImageById(String doctorId)
    {
        byte[] doctorProfileImage = null;
        String queryForDoctor = "select profileImage from Doctor where doctorId = ?";
        Cursor cursorForDoctor = db.rawQuery(queryForDoctor, new String[]{doctorId});
        if (cursorForDoctor.moveToFirst())
        {
            doctorProfileImage = cursorForDoctor.getBlob(cursorForDoctor.getColumnIndex("profileImage"));

        }
        cursorForDoctor.close();
        return doctorProfileImage;
    }

    /**
     * Runs the version 6 schema changes inside the transaction SQLiteOpenHelper opens for
     * onUpgrade. All statements share one try, so the first failure, such as a column that already
     * exists, skips every later statement and is only logged; the statements already run stay
     * applied.
     */
    private void applyDB6Changes(SQLiteDatabase db)
    {
        try
        {
            db.execSQL(ALTER_TABLE_PATIENTVISITHISTORY_V6_ISFROMSHARING);
            db.execSQL(ALTER_TABLE_PATIENTVISITHISTORY_V6_SHAREDBY);

            db.execSQL(ALTER_TABLE_PATIENTDOCUMENT_V6_ISFROMSHARING);
            db.execSQL(ALTER_TABLE_PATIENTDOCUMENT_V6_SHAREDBY);

            db.execSQL(ALTER_TABLE_PATIENTIMAGING_V6_ISFROMSHARING);
            db.execSQL(ALTER_TABLE_PATIENTIMAGING_V6_SHAREDBY);

            db.execSQL(ALTER_TABLE_PATIENTAPPOINTMENT_V6_DOCTORPERSONID);

            // The table rebuild comes last, after the column additions, and runs in rename,
            // create, copy, drop order.
            db.execSQL(ALTER_TABLE_PATIENTLABTESTREPORTTABLE_V6_RENAME);
            db.execSQL(CREATE_TABLE_PATIENTLABTESTREPORTNEW_TABLE_V6);
            db.execSQL(INSERTDATA_TABLE_PATIENTLABTESTREPORTNEW_TABLE_V6);
            db.execSQL(DROP_TABLE_PATIENTLABTESTREPORT_TEMP_TABLE_V6_TEMPTABLE);
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Creates PatientImmunization. If the table already exists, the error is logged and the
     * upgrade carries on.
     */
    private void applyDB7Changes(SQLiteDatabase db)
    {
        try
        {
            db.execSQL(CREATE_TABLE_PATIENT_IMMUNIZATION_TABLE_V7);
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Copies the pre-upgrade reminder data onto the application object, which must be a
     * CoreSystemContext. The other lists are read only when at least one reminder exists. Any
     * exception, including a failed cast, is printed, and the fields assigned before it keep their
     * values.
     */
    private void applyDB5Changes()
    {
        try
        {
            Log.i("TAG ", "DATABASE, applyDB5Changes");
            ((CoreSystemContext) context.getApplicationContext()).previousReminders =
                    getReminderListForUpdation();
            Log.i(TAG, "Reminder Size:" +
                    ((CoreSystemContext) context.getApplicationContext()).previousReminders.size
                            ());
            if (((CoreSystemContext) context.getApplicationContext()).previousReminders.size()
                    > 0)
            {
                ((CoreSystemContext) context.getApplicationContext()).previousPatientImagings =
                        getPatientImaging();
                Log.i(TAG, "Imaging Size:" + ((CoreSystemContext) context.getApplicationContext
                        ()).previousPatientImagings.size());
                ((CoreSystemContext) context.getApplicationContext()).previousPatientLabtests =
                        getPatientLabtest();
                Log.i(TAG, "Lab Size:" + ((CoreSystemContext) context.getApplicationContext())
                        .previousPatientLabtests.size());
                ((CoreSystemContext) context.getApplicationContext()).previousPatientAppointment
                        = getPatientAppointments();
                Log.i(TAG, "Appoinment Size:" + ((CoreSystemContext) context
                        .getApplicationContext()).previousPatientAppointment.size());
                ((CoreSystemContext) context.getApplicationContext()).previousRemindersTime =
                        getReminderTimeListUpdation();
                Log.i(TAG, "Reminder Time Size:" + ((CoreSystemContext) context
                        .getApplicationContext()).previousRemindersTime.size());
                ((CoreSystemContext) context.getApplicationContext()).previousPatientMedication =
                        getPatientMedications();
                Log.i(TAG, "Medication Size:" + ((CoreSystemContext) context.getApplicationContext
                        ()).previousPatientMedication.size());
                ((CoreSystemContext) context.getApplicationContext()).previousReminderSetting =
                        this.getReminderSettingList();
                Log.i(TAG, "Medication Reminder setting Size:" + ((CoreSystemContext) context
                        .getApplicationContext()).previousReminderSetting.size());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads every Reminder row using snake_case column names such as person_id, not the camelCase
     * KEY_ constants the other reminder readers use. Times are not loaded here.
     */
    public ArrayList<Reminder> getReminderListForUpdation()
    {
        ArrayList<Reminder> reminderlist = new ArrayList<>();

        String query = "select * from Reminder";

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst())
        {
            do
            {
                Reminder reminder = new Reminder();
                reminder.setReminderId(cursor.getLong(cursor.getColumnIndex("reminder_id")));
                reminder.setPersonId(cursor.getLong(cursor.getColumnIndex("person_id")));
                reminder.setPatientId(cursor.getLong(cursor.getColumnIndex("patient_id")));
                reminder.setDataAccessId(cursor.getLong(cursor.getColumnIndex("data_access_id")));
                reminder.setReminderType(Reminder.REMINDER_TYPE.valueOf(cursor.getString(cursor.getColumnIndex
                        ("reminder_type"))));
                reminder.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                reminder.setStartDate(cursor.getLong(cursor.getColumnIndex("start_date")));
                reminder.setEndDate(cursor.getLong(cursor.getColumnIndex("end_date")));
                reminder.setPatientName(cursor.getString(cursor.getColumnIndex("patient_name")));
                reminder.setSnooze(cursor.getInt(cursor.getColumnIndex("is_snooze")) == 1 ? true : false);
                reminder.setRepeatInterval(MyAlarmManager.REPEAT_INTERVAL.valueOf(cursor.getString(cursor.getColumnIndex
                        ("reminder_interval"))));
                reminder.setSecondaryReminder(cursor.getInt(cursor.getColumnIndex("is_secondary")) == 1 ? true : false);
                reminder.setSecondReminderOption(cursor.getString(cursor.getColumnIndex("second_reminder_option")));

                reminderlist.add(reminder);
            }
            while (cursor.moveToNext());
        }
        return reminderlist;
    }

    /**
     * Undeleted imaging rows with reminders enabled, read with snake_case names. Flags count as
     * true when non-zero, except can_display_reminder, which must be exactly 1.
     */
    public ArrayList<PatientImaging> getPatientImaging()
    {
        ArrayList<PatientImaging> patientImagingList = new ArrayList<>();

        String query = "select * from PatientImaging where " +
                "is_deleted = 0 and is_reminder_enabled" +
                " = 1";

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst())
        {
            do
            {
                PatientImaging patientImaging = new PatientImaging();
                patientImaging.setPatientId(cursor.getLong(cursor.getColumnIndex("patient_id")));
                patientImaging.setCodeId(cursor.getLong(cursor.getColumnIndex("code_id")));
                patientImaging.setCode(cursor.getLong(cursor.getColumnIndex("code")));
                patientImaging.setCodeTypeId(cursor.getLong(cursor.getColumnIndex("code_type_id")));
                patientImaging.setUserId(cursor.getLong(cursor.getColumnIndex("user_id")));
                patientImaging.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                patientImaging.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                patientImaging.setScoreValue(cursor.getLong(cursor.getColumnIndex("score_value")));
                patientImaging.setPatientRadiologyId(cursor.getLong(cursor.getColumnIndex("patient_radiology_id")));
                patientImaging.setPatientRadiologyReportId(cursor.getLong(cursor.getColumnIndex("patient_radiology_report_id")));
                patientImaging.setPatientRadiologyStatusId(cursor.getLong(cursor.getColumnIndex("patient_radiology_status_id")));
                patientImaging.setIsDeleted(cursor.getInt(cursor.getColumnIndex("is_deleted")) == 0 ? false : true);
                patientImaging.setIsFavorite(cursor.getInt(cursor.getColumnIndex("is_favorite")) == 0 ? false : true);
                patientImaging.setonDate(cursor.getString(cursor.getColumnIndex(KEY_ONDATE)));

                patientImaging.setRecommededBy(cursor.getString(cursor.getColumnIndex("recommended_by")));
                patientImaging.setEnableReminder(cursor.getInt(cursor.getColumnIndex(
                        "is_reminder_enabled")) == 0 ? false : true);
                patientImaging.setCanDisplayReminder(cursor.getInt(cursor.getColumnIndex(
                        "can_display_reminder")) == 1 ? true : false);
                patientImagingList.add(patientImaging);
            }
            while (cursor.moveToNext());
        }
        cursor.close();

        return patientImagingList;
    }

    /**
     * Undeleted appointments with reminders enabled, read with snake_case column names.
     */
    public ArrayList<PatientAppointment> getPatientAppointments()
    {
        ArrayList<PatientAppointment> patientAppointmentList = new ArrayList<>();

        String query = "select * from PatientAppointment where " +
                " is_deleted = 0 and is_reminder_enabled" +
                " = 1";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst())
        {
            do
            {
                PatientAppointment patientAppointment = new PatientAppointment();

                patientAppointment.setPersonId(cursor.getLong(cursor.getColumnIndex("person_id")));
                patientAppointment.setAppointmentId(cursor.getLong(cursor.getColumnIndex("appointment_id")));
                patientAppointment.setDoctorId(cursor.getLong(cursor.getColumnIndex("doctor_id")));
                patientAppointment.setDoctorName(cursor.getString(cursor.getColumnIndex("doctor_name")));
                patientAppointment.setLocationId(cursor.getLong(cursor.getColumnIndex("location_id")));
                patientAppointment.setAppointmentDate(cursor.getString(cursor.getColumnIndex
                        ("appointment_date")));
                patientAppointment.setChiefComplaint(cursor.getString(cursor.getColumnIndex
                        ("chief_complaint")));
                patientAppointment.setAccountName(cursor.getString(cursor.getColumnIndex("account_name")));
                patientAppointment.setClinicAddress(cursor.getString(cursor.getColumnIndex
                        ("clinic_address")));
                patientAppointment.setIsDeleted(cursor.getInt(cursor.getColumnIndex("is_deleted")) == 0 ? false : true);
                patientAppointment.setIsCancelled(cursor.getInt(cursor.getColumnIndex("is_cancelled")) == 0 ? false : true);
                patientAppointment.setEnableReminder(cursor.getInt(cursor.getColumnIndex
                        ("is_reminder_enabled")) == 0 ? false : true);
                patientAppointment.setCanDisplayReminder(cursor.getInt(cursor.getColumnIndex
                        ("can_display_reminder")) == 1 ? true : false);

                patientAppointmentList.add(patientAppointment);
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        return patientAppointmentList;
    }

    /**
     * Undeleted lab tests with reminders enabled. Each row costs one more Mlov query for its
     * status code. A lab_status_id with no code gives an empty string, which
     * LABTEST_STATUS.valueOf rejects with IllegalArgumentException.
     */
    public ArrayList<PatientLabtest> getPatientLabtest()
    {
        String query = "";
        ArrayList<PatientLabtest> patientLabTestList = new ArrayList<>();

        query = "select * from PatientLabtest where is_deleted = 0 and is_reminder_enabled = 1";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst())
        {
            do
            {
                PatientLabtest patientLabtest = new PatientLabtest();
                PatientLabtest.LABTEST_STATUS status;

                patientLabtest.setPatientLabtestId(cursor.getLong(cursor.getColumnIndex("patient_labtest_id")));
                patientLabtest.setCodeId(cursor.getString(cursor.getColumnIndex("code_id")));
                patientLabtest.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                patientLabtest.setRecommendedDate(cursor.getString(cursor.getColumnIndex("recommended_date")));
                patientLabtest.setAbnormal(cursor.getInt(cursor.getColumnIndex("is_abnormal")) == 1 ? true : false);
                patientLabtest.setLabStatusId(cursor.getString(cursor.getColumnIndex("lab_status_id")));
                patientLabtest.setDeleted(cursor.getInt(cursor.getColumnIndex("is_deleted")) == 1 ? true : false);
                patientLabtest.setNotes(cursor.getString(cursor.getColumnIndex("notes")));
                patientLabtest.setEnableReminder(cursor.getInt(cursor.getColumnIndex("is_reminder_enabled")) == 1 ? true : false);
                patientLabtest.setCanDisplayReminder(cursor.getInt(cursor.getColumnIndex("can_display_reminder")) == 1 ? true : false);
                patientLabtest.setRecommendedBy(cursor.getString(cursor.getColumnIndex("recommended_by")));

                status = PatientLabtest.LABTEST_STATUS.valueOf(getMlovCodeByMlovId(patientLabtest
                        .getLabStatusId()));

                patientLabtest.setOrderGroupNumber(cursor.getString(cursor.getColumnIndex("order_group_number")));
                patientLabtest.setPatientId(cursor.getInt(cursor.getColumnIndex("patient_id")));
                patientLabtest.setVendorCode(cursor.getString(cursor.getColumnIndex("vendor_code")));
                patientLabtest.setStatus(status);

                patientLabTestList.add(patientLabtest);
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        return patientLabTestList;
    }

    /**
     * Every ReminderTime row, read with the KEY_ column names.
     */
    public ArrayList<ReminderTime> getReminderTimeListUpdation()
    {
        ArrayList<ReminderTime> reminderTimeList = new ArrayList<>();
        String query = "select * from " + TABLE_REMINDER_TIME;

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst())
        {
            do
            {
                ReminderTime reminderTime = new ReminderTime();
                reminderTime.setReminderTimeId(cursor.getLong(cursor.getColumnIndex(KEY_REMINDER_TIME_ID)));
                reminderTime.setReminderId(cursor.getLong(cursor.getColumnIndex(KEY_REMINDER_ID)));
                reminderTime.setReminderTime(cursor.getLong(cursor.getColumnIndex(KEY_REMINDER_TIME)));
                reminderTime.setAlarmRequestId(cursor.getInt(cursor.getColumnIndex(KEY_ALARM_REQUEST_ID)));

                reminderTimeList.add(reminderTime);
            }
            while (cursor.moveToNext());
        }
        return reminderTimeList;
    }

    /**
     * Every reminder settings row, keeping only the time slot and the three meal fields.
     */
    public ArrayList<ReminderSettings> getReminderSettingList()
    {
        ArrayList<ReminderSettings> reminderSettingsList = new ArrayList<>();
        String query = "select * from " + TABLE_REMINDER_SETTINGS;

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst())
        {
            do
            {
                ReminderSettings reminderSetting = new ReminderSettings();

                reminderSetting.setTimeSlot(cursor.getString(cursor.getColumnIndex("time_slot")));
                reminderSetting.setEmptyStomach(cursor.getString(cursor.getColumnIndex("empty_stomach")));
                reminderSetting.setBeforeMeal(cursor.getString(cursor.getColumnIndex("before_meal")));
                reminderSetting.setAfterMeal(cursor.getString(cursor.getColumnIndex("after_meal")));

                reminderSettingsList.add(reminderSetting);
            }
            while (cursor.moveToNext());
        }

        return reminderSettingsList;
    }

    /**
     * Undeleted medications with reminders enabled. Each of remark, dose unit, frequency,
     * duration, dose and status costs one Mlov lookup, and an id with no Mlov row gives an empty
     * string.
     */
    public ArrayList<PatientMedication> getPatientMedications()
    {
        ArrayList<PatientMedication> PatientMedicationList = new ArrayList<>();
        String query = "select * from PatientMedication where is_deleted = 0 and is_reminder_enabled = 1 ";

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst())
        {
            do
            {
                PatientMedication patientMedication = new PatientMedication();

                patientMedication.setPatientId(cursor.getLong(cursor.getColumnIndex("patient_id")));
                patientMedication.setPatientMedicationId(cursor.getLong(cursor.getColumnIndex
                        ("patient_medication_id")));

                patientMedication.setDrugId(cursor.getLong(cursor.getColumnIndex("drug_id")));
                patientMedication.setRemarkId(cursor.getLong(cursor.getColumnIndex("remark_id")));
                patientMedication.setRemark(getMlovValueByMlovId(patientMedication.getRemarkId() + ""));
                patientMedication.setDoseUnitId(cursor.getLong(cursor.getColumnIndex("dose_unit_id")));
                patientMedication.setDoseUnit(getMlovValueByMlovId(patientMedication
                        .getDoseUnitId() + ""));
                patientMedication.setFrequencyId(cursor.getLong(cursor.getColumnIndex("frequency_id")));
                patientMedication.setFrequency(getMlovValueByMlovId(patientMedication
                        .getFrequencyId() + ""));
                patientMedication.setDurationId(cursor.getLong(cursor.getColumnIndex("duration_id")));
                patientMedication.setDuration(getMlovValueByMlovId(patientMedication
                        .getDurationId() + ""));
                patientMedication.setDoseId(cursor.getLong(cursor.getColumnIndex("dose_id")));
                patientMedication.setDose(getMlovValueByMlovId(patientMedication.getDoseId() + ""));

                patientMedication.setDosageId(cursor.getLong(cursor.getColumnIndex("dosage_id")));

                patientMedication.setDosage(cursor.getString(cursor.getColumnIndex("dosage")));
                patientMedication.setBrandName(cursor.getString(cursor.getColumnIndex("drug_name")));
                patientMedication.setStartDate(cursor.getString(cursor.getColumnIndex(KEY_START_DATE)));
                patientMedication.setForm(cursor.getString(cursor.getColumnIndex("form")));
                patientMedication.setStrengthValue(cursor.getString(cursor.getColumnIndex
                        ("strength_value")));
                patientMedication.setStrengthUnit(cursor.getString(cursor.getColumnIndex("strength_unit")));
                patientMedication.setNote(cursor.getString(cursor.getColumnIndex("note")));
                patientMedication.setDeleted(cursor.getInt(cursor.getColumnIndex("is_deleted")) != 0);
                patientMedication.setSubstitute(cursor.getInt(cursor.getColumnIndex("is_substitute")) != 0);
                patientMedication.setMimsDrug(cursor.getInt(cursor.getColumnIndex("is_mims_drug")) != 0);
                patientMedication.setBanned(cursor.getInt(cursor.getColumnIndex("is_banned")) != 0);

                patientMedication.setCanDisplayReminder(cursor.getInt(cursor.getColumnIndex
                        ("can_display_reminder")) != 0);

                patientMedication.setStatusId(cursor.getLong(cursor.getColumnIndex("status_id")));
                patientMedication.setStatus(getMlovValueByMlovId(patientMedication.getStatusId() + ""));
                patientMedication.setReminderEnabled(cursor.getInt(cursor.getColumnIndex
                        ("is_reminder_enabled")) != 0);

                if (!cursor.isNull(cursor.getColumnIndex(KEY_IMAGE)))
                {
                    patientMedication.setImgBytes(cursor.getBlob(cursor.getColumnIndex(KEY_IMAGE)));
                }
                PatientMedicationList.add(patientMedication);
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        return PatientMedicationList;
    }

    /**
     * Always inserts. A positive time id is written with the row, so a row re-created from a saved
     * ReminderTime keeps its id, and a clash with an existing id makes insertRecord return -1. An
     * id of 0 or below leaves the choice of id to SQLite.
     */
    public long insertOrUpdateReminderTimeForUpdation(ReminderTime reminderTime)
    {
        ContentValues cv = new ContentValues();

        if (reminderTime.getReminderTimeId() > 0)
        {
            cv.put(KEY_REMINDER_TIME_ID, reminderTime.getReminderTimeId());
        }

        cv.put(KEY_REMINDER_ID, reminderTime.getReminderId());
        cv.put(KEY_REMINDER_TIME, reminderTime.getReminderTime());
        cv.put(KEY_ALARM_REQUEST_ID, reminderTime.getAlarmRequestId());

        long reminderTimeId = reminderTime.getReminderTimeId();
        reminderTimeId = insertRecord(TABLE_REMINDER_TIME, null, cv);
        return reminderTimeId;
    }

    /**
     * All undeleted Mlov rows of one type, ordered by value.
     */
    public ArrayList<Mlov> getMlovListByMlovTypeId(String mLovTypeId)
    {
        ArrayList<Mlov> mlovList = new ArrayList<Mlov>();
        String queryForMlov;
        queryForMlov = "SELECT mlov_id,code,value" +
                " from Mlov where mlov_type_id = ?";

        queryForMlov += " and "
                + "isDeleted = 0 "
                + "order by value";

        Cursor cursorForMlov = db.rawQuery(queryForMlov, new String[]{mLovTypeId});

        if (cursorForMlov.moveToFirst())
        {
            do
            {
                Mlov mlov = new Mlov();
                mlov.setMlov_id(Integer.parseInt(cursorForMlov.getString(0)));
                mlov.setCode(cursorForMlov.getString(1));
                mlov.setValue(cursorForMlov.getString(2));
                mlovList.add(mlov);
            }
            while (cursorForMlov.moveToNext());
        }

        cursorForMlov.close();
        return mlovList;
    }

    /**
     * Stored by ordinal, so NEW is 0, NOT_VIEWED 1 and VIEWED 2, which is the value
     * getNotViewdEventCount compares against.
     */
    public enum EventStatus
    {
        NEW, NOT_VIEWED, VIEWED;
    }
}
