package com.selsadex.xtremum.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.zxing.client.android.CaptureActivity;
import com.selsadex.BaseActivity;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.Address;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.ErrorHandler;
import com.selsadex.model.PatientLabtest;
import com.selsadex.model.PatientLabtestList;
import com.selsadex.model.PatientLabtestResult;
import com.selsadex.model.PatientMedication;
import com.selsadex.model.PatientMedicationList;
import com.selsadex.model.PersonContact;
import com.selsadex.view.Member;
import com.selsadex.xtremum.R;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ScannedDataActivity extends BaseActivity implements View.OnClickListener {

    private Button btnAccept;
    private Button btnCancel;
    private Button btnReScan;
    /**
     * Rows built from the XML scan; onClick reads the first "Aadhar ID", "Name" and "Gender"
     * values from it to pass as registration extras.
     */
    private LinkedHashMap<String, ArrayList<String>> aadharmemberEntitiesMap;
    /**
     * Position of the next entry in labtestKeyList to upload; getPatientSubtestMapByKey advances
     * it and handleAddSubtestResponse compares it with the list size to decide whether another
     * upload follows.
     */
    private int labtestKeyIndex;
    /**
     * Server-assigned patient lab test ids, appended by handleAddLabTestResponse in reply order
     * for each lab test that has subtests.
     */
    private ArrayList<Long> labtestKeyList;

    private Context mAppContext;
    private DatabaseHandler dbHandler;
    private ErrorHandler errorHandler;

    /**
     * Copied from the launching intent; handleAction and onClick branch on it by comparing against
     * literal action names.
     */
    private String action;
    /**
     * Text after the configured prefix in a matching scan; sent with every download request and
     * returned to the caller after QR registration.
     */
    private String encounterId;
    /**
     * Either "AadharCodeScan" or "QRCodeScan", set by onActivityResult and forwarded as an extra
     * so the next screen knows which kind of code was read.
     */
    private String type;
    /**
     * Value of the QR_CODE_URL configuration row; a scan whose text contains it is handled as an
     * encounter code.
     */
    private String accountValue;

    /**
     * Filled in by handleDownloadedPatientData; onClick hands this same object to the application
     * context before opening registration.
     */
    private Member member;

    private RelativeLayout rltMainView;
    private LinearLayout lnrLoading;
    private ProgressBar pbLoading;
    private LinearLayout lnrHeader;
    private LinearLayout lnrContent;
    /**
     * True while the screen should close on its next resume; see onResume and onPause.
     */
    private boolean finishActivity = false;
    private boolean isActivityVisible = true;

    /**
     * Ends up 0 when the intent carries no patient id.
     */
    private Long patientId = 0L;

    /**
     * The application's shared medication list for this patient; accepted scanned medications are
     * added to it after a successful upload.
     */
    private PatientMedicationList globalPatientMedicationList;
    /**
     * Medications from the last download, in server order; handleMedicationAddResponse matches the
     * upload reply to it by index.
     */
    private ArrayList<PatientMedication> scannedPatientMedicationList;

    /**
     * Scanned lab tests keyed by their codeId parsed as a long; handleAddLabTestResponse matches
     * reply rows back through this key.
     */
    private LinkedHashMap<Long, PatientLabtest> scannedPatientLabtestMap;
    /**
     * Shared lab test list for this patient; its methods send the scanned lab tests and their
     * subtests.
     */
    private PatientLabtestList globalPatientLabtestList;

    private SharedPreferenceManager preferenceManager;

    /**
     * Subtest results grouped by patient lab test id and then by test id; handleAddLabTestResponse
     * moves the outer keys from local ids to server ids.
     */
    private LinkedHashMap<Long, HashMap<Long, PatientLabtestResult>> labtestSubtestMap;

    /**
     * Lab tests shown for review, later rebuilt by handleAddLabTestResponse to hold only those the
     * server confirmed.
     */
    private ArrayList<PatientLabtest> scannedPatientLabtestList;

    /**
     * Subtest results from the latest result download or subtest upload reply; cleared at the
     * start of each subtest reply.
     */
    private ArrayList<PatientLabtestResult> scannedPatientLabtestResultList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_scan_result);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(getResources().getDrawable(R.drawable.app_icon));

        mAppContext = getApplicationContext();
        dbHandler = DatabaseHandler.getInstance(mAppContext);
        // Opened here, ahead of the configuration query and the lookups the download handlers make
        // through dbHandler.
        dbHandler.openDatabase();

        errorHandler = ErrorHandler.getErrorHandlerInstance(mAppContext);

        String queryForAccountID = "select value from AccountConfiguration where code ='QR_CODE_URL' and isDeleted = 0";

        // Needs at least one matching configuration row; an empty result makes get(0) throw.
        AccountConfiguration configuration = (AccountConfiguration) new AccountConfiguration()
                .getAll(queryForAccountID, true).get(0);
        accountValue = configuration.getValue();

        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);

        // Missing extras leave action null and patientId 0; getLong also yields 0 when only that
        // key is absent.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            action = extras.getString("action");
            patientId = extras.getLong("patientId");
        }

        // Every collection exists before the scanner starts, because the download and upload
        // callbacks clear and fill them without null checks.
        scannedPatientMedicationList = new ArrayList<PatientMedication>();
        scannedPatientLabtestMap = new LinkedHashMap<Long, PatientLabtest>();
        labtestSubtestMap = new LinkedHashMap<Long, HashMap<Long, PatientLabtestResult>>();
        scannedPatientLabtestList = new ArrayList<PatientLabtest>();
        scannedPatientLabtestResultList = new ArrayList<PatientLabtestResult>();

        labtestKeyList = new ArrayList<Long>();

        // Both shared lists are fetched for patientId, so it has to be read from the extras first.
        globalPatientMedicationList = ((CoreSystemContext) mAppContext).getPatientMedications(mAppContext, patientId);

        globalPatientLabtestList = ((CoreSystemContext) mAppContext).getPatientLabtest(mAppContext, patientId);

        // Views are bound before the scanner launches, since the paths out of onActivityResult
        // touch them.
        setupUI();

        // The scanner opens immediately; its result arrives in onActivityResult with request code
        // 103.
        invokeScanner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so a successful scan has already cleared this
        // flag; a cancelled scan, or any return from the registration screen, finds it still set
        // by onPause and closes this screen.
        if (finishActivity) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow only closes this screen; no result is set.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause, including the one caused by starting the scanner or registration, arms the
        // close-on-resume check.
        finishActivity = true;
    }

    private void invokeScanner() {
        // Explicit intent to the ZXing capture screen, limited to QR codes; the SCAN_RESULT extra
        // of the returned intent carries the decoded text.
        Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
        intent.setAction("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        startActivityForResult(intent, 103);
    }

    /**
     * Binds the views once; re-scan and cancel get their own listeners here and Accept gets this
     * activity as listener later in displayScannedData, so within this code onClick only receives
     * Accept clicks.
     */
    private void setupUI() {
        btnAccept = (Button) findViewById(R.id.btnAccept);
        btnReScan = (Button) findViewById(R.id.btnReScan);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        rltMainView = (RelativeLayout) findViewById(R.id.rltMainView);
        lnrLoading = (LinearLayout) findViewById(R.id.lnrLoading);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

        lnrHeader = (LinearLayout) findViewById(R.id.lnrHeader);
        lnrContent = (LinearLayout) findViewById(R.id.lnrContent);

        btnReScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeScanner();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * Downloads the member behind the scanned encounter into the member field, which onClick later
     * passes to registration; an error shows a toast and leaves the screen open.
     */
    private void getPatientRegistrationInfo() {
        member = new Member();
        member.getMemberInfoFromQrCode(mAppContext, patientId, encounterId,
                new XtrAPIRequestHandler.XtrAPIResponseListener() {
            @Override
            public void onResponse(String result, String methodName) {
                handleDownloadedPatientData(result, member);
            }

            @Override
            public void onError(VolleyError err) {
                showToast("" + errorHandler.getMessage("" + err.getMessage()));
            }
        });
    }

    /**
     * Registration-by-QR path: hides the review layout and shows the loader, because this path
     * never displays rows and both callbacks end by closing the screen.
     */
    private void getPatientInfoForQRCodeRegistration() {
        rltMainView.setVisibility(View.GONE);
        lnrLoading.setVisibility(View.VISIBLE);

        final Member member = new Member();
        member.getPatientInfoForQrCodeRegi(mAppContext, encounterId,
                new XtrAPIRequestHandler.XtrAPIResponseListener() {
            @Override
            public void onResponse(String result, String methodName) {
                closeAlert();
                handleDownloadedPatientDataFromQRCode(result, member);
            }

            @Override
            public void onError(VolleyError err) {
                closeAlert();
                // The screen closes before the toast is shown; the toast uses the application
                // context, so it still appears.
                ScannedDataActivity.this.finish();
                showToast("" + errorHandler.getMessage(err.getMessage()));
            }
        });
    }

    /**
     * Hides only the loading container and leaves the main layout as it is.
     */
    private void closeAlert() {
        if (pbLoading != null) {
            lnrLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Downloads this encounter's medications for review; a failed request is ignored, so the
     * screen keeps whatever it showed before.
     */
    private void getPatientMedicationInfo() {
        PatientMedication patientMedication = new PatientMedication();
        patientMedication.getPatientMedicationInfoForEncounter(mAppContext, patientId, encounterId,
                new XtrAPIRequestHandler.XtrAPIResponseListener() {
                    @Override
                    public void onResponse(String result, String methodName) {
                        handleDownloadedMedicationData(result);
                    }

                    @Override
                    public void onError(VolleyError err) {
                    }
                });
    }

    /**
     * Same flow for lab tests; the reply goes to handleDownloadLabTestResponse and failures are
     * ignored.
     */
    private void getPatientLabtestInfo() {
        PatientLabtest patientLabtest = new PatientLabtest();
        patientLabtest.getPatientLabtestInfoForEncounter(mAppContext, patientId, encounterId,
                new XtrAPIRequestHandler.XtrAPIResponseListener() {
                    @Override
                    public void onResponse(String result, String methodName) {
                        handleDownloadLabTestResponse(result);
                    }

                    @Override
                    public void onError(VolleyError err) {
                    }
                });
    }

    /**
     * Runs after each encounter scan and starts at most one download, chosen by action; a null or
     * unrecognised action starts none and the screen stays empty.
     */
    private void handleAction() {
        if (action != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("encounterId", encounterId);
                jsonObject.put("patientId", patientId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // AddMember and CreateProfile share the member download; the registration-by-QR action
            // name comes from a string resource instead of a literal.
            if (action.equals("AddMember") || action.equals("CreateProfile")) {
                getPatientRegistrationInfo();
            } else if (action.equals("AddMedication")) {
                getPatientMedicationInfo();
            } else if (action.equals("AddLabtest")) {
                getPatientLabtestInfo();
            } else if (action.equals(getString(R.string.action_register_by_qr_code))) {
                getPatientInfoForQRCodeRegistration();
            }
        }
    }

    /**
     * Copies the member reply into member and builds the review rows in insertion order; Name and
     * Gender go in first, so displayScannedData places them in the header and every later row in
     * the content area.
     */
    private void handleDownloadedPatientData(String response, Member member) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            final LinkedHashMap<String, ArrayList<String>> memberEntitiesMap = new LinkedHashMap<String, ArrayList<String>>();

            member.setMember_id(jsonObject.optInt("personId"));
            member.setPersonAddressId(jsonObject.optString("personAddressId"));
            member.setFName(jsonObject.optString("fname"));
            member.setLname(jsonObject.optString("lname"));
            // Both names are joined with one space even when one is empty, e.g. first name "X" and
            // an empty last name give "X ".
            putEntryInMap(memberEntitiesMap, "Name", member.getFName() + " " + member.getLname());

            member.setGenderId(jsonObject.optInt("genderId"));
            // The numeric id is turned into display text through the local lookup table; "" + id
            // makes the lookup key a string.
            member.setGender(dbHandler.getMlovValueByMlovId("" + member.getGenderId()));
            putEntryInMap(memberEntitiesMap, "Gender", member.getGender());

            // split into month, day and year
            String[] dateOfBirth = changeDateFormat(jsonObject.optString("dateOfBirth"));

            if (dateOfBirth != null) {
                // From ["Mar", " 05", " 1990"] this stores "05 /3 /1990": the day trimmed, the
                // month turned into its number by getMonth, then the year.
                member.setDob(dateOfBirth[1].trim().toString() + " /" + getMonth(dateOfBirth[0].trim()) + " /"
                        + dateOfBirth[2].trim().toString());
                putEntryInMap(memberEntitiesMap, "Date of birth", member.getDob());
            } else {
                // A missing or unparseable birth date leaves dob empty and skips both the Date of
                // birth and Age rows.
                member.setDob("");
            }

            String str;
            int len;

            // With the null fallback an absent key adds no row, unlike optString without a
            // fallback, which returns an empty string.
            str = jsonObject.optString("maritalStatusId", null);
            if (str != null) {
                member.setMaritalStatus(dbHandler.getMlovValueByMlovId(str));
                putEntryInMap(memberEntitiesMap, "Marital status", member.getMaritalStatus());
            }

            str = jsonObject.optString("bloodGroup", null);
            if (str != null) {
                member.setBloodgroup(dbHandler.getMlovValueByMlovId(str));
                putEntryInMap(memberEntitiesMap, "Blood group", member.getBloodgroup());
            }

            Address address = new Address();
            String addressInText = "";
            // Street and area are always joined with a space, so the emptiness test below trims
            // first; street "12 Main" with no area gives "12 Main ".
            address.setStreet(((jsonObject.optString("street") == null) ? "" : jsonObject.optString("street")) + " "
                    + ((jsonObject.optString("area") == null) ? "" : jsonObject.optString("area")));
            if (!address.getStreet().trim().equals("")) {
                addressInText += address.getStreet();
            }

            // Each present id appends its name after a space, in the order city, state, zip code,
            // country; e.g. street "12 Main" plus a city named "Pune" reads "12 Main  Pune" with
            // two spaces.
            str = jsonObject.optString("cityId", null);
            if (str != null) {
                address.setCityId(str);
                address.setCityName(jsonObject.optString("cityName"));
                addressInText += " " + address.getCityName();
            }

            str = jsonObject.optString("stateId", null);
            if (str != null) {
                address.setStateId(str);
                address.setStateName(jsonObject.optString("stateName"));
                addressInText += " " + address.getStateName();
            }

            str = jsonObject.optString("zipcodeId", null);
            if (str != null) {
                address.setZipCodeId(str);
                address.setZipCodeName(jsonObject.optString("zipcodeName"));
                addressInText += " " + address.getZipCodeName();
            }

            str = jsonObject.optString("countryId", null);
            if (str != null) {
                address.setCountryId(str);
                address.setCountryName(jsonObject.optString("countryName"));
                addressInText += " " + address.getCountryName();
            }

            // An Address row appears only when some part is non-blank, but the Address object is
            // stored on member either way.
            if (addressInText.trim().length() > 0) {
                putEntryInMap(memberEntitiesMap, "Address", addressInText);
            }
            member.setAddress(address);

            if (dateOfBirth != null) {
                // Age is computed from the same split date, so it appears exactly when the Date of
                // birth row does.
                String age = "" + getAgeFromBirthDate(dateOfBirth);
                member.setAge(age);

                putEntryInMap(memberEntitiesMap, "Age", age);
            }

            JSONArray jsonArray;
            ArrayList<PersonContact> personContacts = new ArrayList<PersonContact>();

            // getJSONArray throws when contacts is missing; the catch below then skips the
            // runOnUiThread call, so no rows are shown although member is partly filled.
            jsonArray = jsonObject.getJSONArray("contacts");

            len = jsonArray.length();
            for (int i = 0; i < len; i += 1) {
                JSONObject contactObject = jsonArray.getJSONObject(i);
                PersonContact personContact = new PersonContact();
                personContact.setPersonContactId(contactObject.optString("personContactId"));
                personContact.setPrimary(contactObject.optBoolean("isPrimary"));
                personContact.setContact(contactObject.optString("contact"));
                // The reply carries ids, and the local table maps them to codes stored on the
                // contact.
                personContact.setTelecomEquipmentTypeMlovCode(dbHandler.getMlovCodeByMlovId(contactObject
                        .optString("telecomEquipmentTypeId")));
                personContact.setTelecomUseCodeMlovCode(dbHandler.getMlovCodeByMlovId(contactObject
                        .optString("telecomUseCodeId")));
                personContacts.add(personContact);

                // Contacts whose equipment-type code equals this value are listed under Email and
                // all others under Contact no.; several contacts of one kind become several lines
                // in one row.
                if (personContact.getTelecomEquipmentTypeMlovCode().equals("X_400")) {
                    putEntryInMap(memberEntitiesMap, "Email", personContact.getContact());
                } else {
                    putEntryInMap(memberEntitiesMap, "Contact no.", personContact.getContact());
                }
            }
            member.setPersonContacts(personContacts);

            // Hands the finished map to displayScannedData on the UI thread, since it adds views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayScannedData(memberEntitiesMap);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps only names and contacts, stores the member in the application context, returns type
     * and encounterId to the caller with RESULT_OK, then closes.
     */
    private void handleDownloadedPatientDataFromQRCode(String response, Member member) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            member.setFName(jsonObject.optString("fname"));
            member.setLname(jsonObject.optString("lname"));
            int len;

            JSONArray jsonArray;
            ArrayList<PersonContact> personContacts = new ArrayList<PersonContact>();

            jsonArray = jsonObject.getJSONArray("contacts");

            len = jsonArray.length();
            for (int i = 0; i < len; i += 1) {
                JSONObject contactObject = jsonArray.getJSONObject(i);
                PersonContact personContact = new PersonContact();
                personContact.setPrimary(contactObject.optBoolean("isPrimary"));
                personContact.setContact(contactObject.optString("contact"));
                // Unlike handleDownloadedPatientData, contact codes arrive ready-made and are
                // copied without a table lookup.
                personContact.setTelecomEquipmentTypeMlovCode(contactObject.optString("telecomEquipmentTypeMlovCode"));
                personContact.setTelecomUseCodeMlovCode(contactObject.optString("telecomUseCodeMlovCode"));
                personContacts.add(personContact);
            }
            member.setPersonContacts(personContacts);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ((CoreSystemContext) mAppContext).setTransientMemberObjectForRegistration(member);
        // The hand-off above and this result run outside the try, so a parse failure still returns
        // RESULT_OK carrying whatever fields were set before it.
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.putExtra("encounterId", encounterId);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Appends value to the list for label, creating the list on first use; repeated labels collect
     * several values, e.g. two phone numbers under "Contact no." become one row with two lines,
     * and the LinkedHashMap keeps labels in first-insertion order.
     */
    private void putEntryInMap(LinkedHashMap<String, ArrayList<String>> map, String label, String value) {
        ArrayList<String> arrayList;

        if (map.containsKey(label)) {
            arrayList = map.get(label);
        } else {
            arrayList = new ArrayList<String>();
        }

        arrayList.add(value);
        map.put(label, arrayList);
    }

    /**
     * Parses "05 Mar, 1990 10:00:00 AM" and re-formats it to "Mar, 05, 1990", which splits into
     * ["Mar", " 05", " 1990"]. It returns null when parsing fails. Month names are English.
     */
    protected String[] changeDateFormat(String date) {
        SimpleDateFormat curFormater = new SimpleDateFormat("dd MMM, yyyy HH:mm:ss aa", Locale.ENGLISH);
        Date dateObj;
        String[] strDate = null;
        try {
            dateObj = curFormater.parse(date);

            SimpleDateFormat postFormater = new SimpleDateFormat("MMM, dd, yyyy", Locale.ENGLISH);
            String newDateStr = postFormater.format(dateObj);
            System.out.print("Date = " + newDateStr);

            // Splitting on commas keeps the leading spaces, so callers trim each piece before use.
            strDate = newDateStr.split(",");

            Log.e("TAG", "DATE, Month = " + strDate[0].toUpperCase());
            Log.e("TAG", "DATE, Day and year = " + strDate[1] + "," + strDate[2]);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strDate;
    }

    /**
     * Expects the array from changeDateFormat. It subtracts a year when today's month and day come
     * before the birth month and day. For example, born 10 Jun 1990 and checked on 1 Mar 2024 gives
     * 34 - 1 = 33.
     */
    protected int getAgeFromBirthDate(String[] birthDate) {
        int year = Integer.parseInt(birthDate[2].trim().toString());
        int month = getMonth(birthDate[0].trim());
        int day = Integer.parseInt(birthDate[1].trim().toString());

        // Only year, month and day are compared below, so the time of day left in both calendars
        // does not change the result.
        Calendar today = Calendar.getInstance();
        Calendar dob = Calendar.getInstance();

        // getMonth is 1-based, Calendar months are 0-based
        dob.set(year, month - 1, day);

        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /**
     * Matches three-letter English abbreviations case-insensitively, e.g. "mar" gives 3, and any
     * other text gives 0; the names changeDateFormat produces with Locale.ENGLISH are all in this
     * set.
     */
    protected int getMonth(String month_name) {
        int month = 0;
        if (month_name.equalsIgnoreCase("JAN"))
            month = 1;
        else if (month_name.equalsIgnoreCase("FEB"))
            month = 2;
        else if (month_name.equalsIgnoreCase("MAR"))
            month = 3;
        else if (month_name.equalsIgnoreCase("APR"))
            month = 4;
        else if (month_name.equalsIgnoreCase("MAY"))
            month = 5;
        else if (month_name.equalsIgnoreCase("JUN"))
            month = 6;
        else if (month_name.equalsIgnoreCase("JUL"))
            month = 7;
        else if (month_name.equalsIgnoreCase("AUG"))
            month = 8;
        else if (month_name.equalsIgnoreCase("SEP"))
            month = 9;
        else if (month_name.equalsIgnoreCase("OCT"))
            month = 10;
        else if (month_name.equalsIgnoreCase("NOV"))
            month = 11;
        else if (month_name.equalsIgnoreCase("DEC"))
            month = 12;

        return month;
    }

    /**
     * Builds one review row: the label goes to txtEntity1 and each value becomes its own 14sp
     * TextView, so a label with three values shows three stacked lines.
     */
    private void addDataRowView(LayoutInflater inflater, LinearLayout targetLayout, String label,
            ArrayList<String> values) {

        // With a null parent the row root's layout_ attributes are not applied; addView at the end
        // attaches the row with the container's default layout parameters.
        View v = inflater.inflate(R.layout.row_dialog_scan_result, null);

        TextView txtEntity1 = (TextView) v.findViewById(R.id.txtEntity1);
        LinearLayout lnrValues = (LinearLayout) v.findViewById(R.id.lnrValues);

        for (String text : values) {
            TextView txtValue = new TextView(mAppContext);
            txtValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            txtValue.setText(text);
            txtValue.setTextColor(getResources().getColor(R.color.MyFamilySubtitleColor));
            lnrValues.addView(txtValue);
        }

        txtEntity1.setText(label);

        targetLayout.addView(v);
    }

    /**
     * Adds the pair only when val is neither null nor empty, so blank optional fields are left out
     * of the object.
     */
    private void checkForNullAndAdd(JSONObject jsonObject, String key, String val) throws JSONException {
        if (val != null && !val.equals("")) {
            jsonObject.put(key, val);
        }
    }

    /**
     * Clears both containers first so a re-scan replaces the previous rows; the first two labels
     * in map order go to the header and the rest to the content, e.g. for medications "Prescribed
     * by" and "Prescription Date" head the screen and each drug follows.
     */
    private void displayScannedData(LinkedHashMap<String, ArrayList<String>> map) {
        lnrHeader.removeAllViews();
        lnrContent.removeAllViews();

        LayoutInflater inflater = getLayoutInflater();
        int i = 0;

        for (String key : map.keySet()) {
            ArrayList<String> value = map.get(key);
            if (i < 2) {
                addDataRowView(inflater, lnrHeader, key, value);
            } else {
                addDataRowView(inflater, lnrContent, key, value);
            }
            i += 1;
        }
        // Accept is wired only once reviewable rows exist.
        btnAccept.setOnClickListener(this);
    }

    /**
     * Returns the next non-empty subtest map in labtestKeyList order, advancing labtestKeyIndex
     * past every entry it inspects; e.g. with keys [120, 121] where 120 has no subtests, one call
     * returns the map for 121 and leaves the index at 2. When the index is already at the end it
     * returns null.
     */
    private HashMap<Long, PatientLabtestResult> getPatientSubtestMapByKey() {
        HashMap<Long, PatientLabtestResult> patientSubtestsToAdd = null;

        while ((patientSubtestsToAdd == null || patientSubtestsToAdd.size() == 0)
                && labtestKeyIndex < labtestKeyList.size()) {
            long patientLabtestId = labtestKeyList.get(labtestKeyIndex);
            patientSubtestsToAdd = labtestSubtestMap.get(patientLabtestId);
            labtestKeyIndex++;

            if (patientSubtestsToAdd.size() > 0) {
                break;
            }
        }

        return patientSubtestsToAdd;
    }

    /**
     * Handles the lab test upload reply: each element carries a codeId and the server's
     * patientLabtestId, and the matching scanned lab test is moved to that id.
     */
    private void handleAddLabTestResponse(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);

            scannedPatientLabtestList.clear();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                long codeId = jsonObject.optLong("codeId");

                // Reply rows whose codeId was not among the scanned tests are skipped.
                PatientLabtest patientLabtest = scannedPatientLabtestMap.get(codeId);

                Long patientLabtestId = jsonObject.optLong("patientLabtestId");

                if (patientLabtest != null) {
                    Long oldPatientLabtestId = patientLabtest.getPatientLabtestId();

                    // Moves this test's subtests to the new id and points each subtest at it; e.g.
                    // local id 7 with codeId 55, answered with id 120, leaves its subtests under
                    // 120 with labtestId 120 and queues 120 in labtestKeyList.
                    if (labtestSubtestMap.containsKey(oldPatientLabtestId)) {
                        labtestKeyList.add(patientLabtestId);
                        HashMap<Long, PatientLabtestResult> labtestResultMap = labtestSubtestMap
                                .get(oldPatientLabtestId);

                        Iterator<Long> subtestIterator = labtestResultMap.keySet().iterator();
                        while (subtestIterator.hasNext()) {
                            Long testId = subtestIterator.next();
                            PatientLabtestResult patientSubtest = labtestResultMap.get(testId);
                            patientSubtest.setLabtestId(patientLabtestId);

                            labtestResultMap.put(testId, patientSubtest);
                        }

                        labtestSubtestMap.put(patientLabtestId, labtestResultMap);
                    }

                    // Drops the entry under the local id once it has been copied.
                    labtestSubtestMap.remove(oldPatientLabtestId);

                    patientLabtest.setPatientLabtestId(patientLabtestId);

                    scannedPatientLabtestList.add(patientLabtest);
                }
            }
            // With no subtests waiting, the flow ends here; otherwise the subtest maps stay queued
            // under their server ids.
            if (labtestSubtestMap.size() <= 0) {
                finishActivity();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the server-confirmed lab tests to the application's list for this patient, shows the
     * success message and closes with RESULT_OK.
     */
    private void finishActivity() {
        ((CoreSystemContext) mAppContext).getPatientLabtest(this, patientId).addAll(scannedPatientLabtestList);

        showToast(getString(R.string.patient_lab_test_added_succesfully));
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Handles one subtest upload reply, then either sends the next queued subtest map back through
     * this same handler or finishes, so subtest uploads run strictly one after another.
     */
    private void handleAddSubtestResponse(String response) {
        Log.i("TAG", "handleAddSubtestResponse, data = " + response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray labtestResultArray = jsonObject.getJSONArray("labtestResults");

            scannedPatientLabtestResultList.clear();

            HashMap<Long, PatientLabtestResult> tempPatientLabtestResult = null;

            // Every result in one reply is looked up under the lab test id of the first, so a
            // reply is expected to cover one lab test; an empty array leaves the lookup map null,
            // but the loop below then runs zero times.
            if (labtestResultArray.length() > 0) {
                JSONObject jsonObjectTemp = labtestResultArray.getJSONObject(0);
                long associatedPatientLabtestId = jsonObjectTemp.optLong("patientLabtestId");

                tempPatientLabtestResult = labtestSubtestMap.get(associatedPatientLabtestId);
            }

            String response2[] = new String[labtestResultArray.length()];

            for (int i = 0; i < labtestResultArray.length(); i++) {
                JSONObject testIdObj = labtestResultArray.getJSONObject(i);

                long testId = testIdObj.optLong("testId");

                // Each testId is found in that map and given its server result id.
                PatientLabtestResult patientSubtest = tempPatientLabtestResult.get(testId);

                patientSubtest.setPatientLabtestResultId(testIdObj.optLong("patientLabtestResultId"));

                scannedPatientLabtestResultList.add(patientSubtest);

                // wrap each subtest as a one-element JSON array
                Gson gson = new Gson();
                String str = gson.toJson(patientSubtest);
                str = "[" + str + "]";
                response2[i] = str;
            }

            if (response2 != null) {
                PatientLabtestResult tempPatientLabTestResult = new PatientLabtestResult();
                // The wrapped strings are passed together to parseJSONForAdd on a fresh instance.
                tempPatientLabTestResult.parseJSONForAdd(response2);
            }
            // Keys left means another upload; getPatientSubtestMapByKey advances the index, so
            // each map is sent once, and failures of these uploads are ignored.
            if (labtestKeyIndex < labtestKeyList.size()) {
                globalPatientLabtestList.addScannedLabTestResult(getPatientSubtestMapByKey(),
                        new XtrAPIRequestHandler.XtrAPIResponseListener() {
                            @Override
                            public void onResponse(String response, String methodName) {
                                handleAddSubtestResponse(response);
                            }

                            @Override
                            public void onError(VolleyError err) {

                            }
                        });
            } else {
                // The last queued map has been answered: record the lab tests and close.
                finishActivity();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the downloaded lab tests into scannedPatientLabtestList and scannedPatientLabtestMap,
     * both cleared first, and builds the review rows.
     */
    private void handleDownloadLabTestResponse(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            final LinkedHashMap<String, ArrayList<String>> patientLabTestMap = new LinkedHashMap<String, ArrayList<String>>();
            scannedPatientLabtestList.clear();
            scannedPatientLabtestMap.clear();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject labtestObject = jsonArray.getJSONObject(i);
                PatientLabtest patientLabtest = new PatientLabtest();

                // **** Common details of lab test
                patientLabtest.setPatientLabtestId(labtestObject.optLong("patientLabtestId"));
                patientLabtest.setCodeId(labtestObject.optString("codeId"));
                patientLabtest.setDescription(labtestObject.optString("description"));
                patientLabtest.setRecommendedDate(labtestObject.optString("recommendedDate"));
                patientLabtest.setAbnormal(labtestObject.optBoolean("isAbnormal"));
                patientLabtest.setLabStatusId(labtestObject.optString("labStatusId"));
                patientLabtest.setLastTimestamp(labtestObject.optString("lastTimestamp"));
                patientLabtest.setNotes(labtestObject.optString("notes"));

                // Prescriber and date rows come from the first lab test only; the containsKey
                // checks stop later tests from adding more values.
                if (!patientLabTestMap.containsKey("Prescribed by")) {
                    putEntryInMap(patientLabTestMap, "Prescribed by",
                            labtestObject.optString("fname") + " " + labtestObject.optString("lname"));
                }
                if (!patientLabTestMap.containsKey("Prescription Date")) {
                    String recommendedDate = patientLabtest.getRecommendedDate();
                    putEntryInMap(patientLabTestMap, "Prescription Date", convertTimestamp(recommendedDate));
                }
                scannedPatientLabtestList.add(patientLabtest);
                // Two tests with the same codeId keep both list entries but only the later map
                // entry.
                scannedPatientLabtestMap.put(Long.parseLong(patientLabtest.getCodeId()), patientLabtest);
                // Every description collects under the single Labtest label and appears as one
                // line of that row.
                putEntryInMap(patientLabTestMap, "Labtest", patientLabtest.getDescription());
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayScannedData(patientLabTestMap);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns "05 Mar, 1990 10:00:00 AM" into "05-03-1990" for display; an unparseable value gives
     * an empty string.
     */
    private String convertTimestamp(String timeStampStr) {
        String outputPattern = "";
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);

        Date date;
        try {
            date = inputFormat.parse(timeStampStr);
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
            outputPattern = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputPattern;
    }

    /**
     * Parses a lab test result download: on the success message each result goes into
     * scannedPatientLabtestResultList and into labtestSubtestMap by lab test id and test id; any
     * other message becomes a mapped error toast.
     */
    private void handleDownloadedPatientLabtestResultData(String response) {
        try {
            Log.i("TAG", "PatientLabtestResultData, data = " + response);
            JSONObject jsonObject = new JSONObject(response);
            String msgToClient = jsonObject.getString("msgToClient");
            Log.d("TAG", "msgToClient = " + msgToClient);
            if (msgToClient.equals(getResources().getString(R.string.success))) {
                // reply holds the results array as a JSON string, so it is parsed a second time.
                JSONArray jsonArray = new JSONArray(jsonObject.getString("reply"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject labtestObject = jsonArray.getJSONObject(i);
                    PatientLabtestResult patientLabtestResult = new PatientLabtestResult();

                    patientLabtestResult.setPatientLabtestResultId(labtestObject.optLong("patientLabtestResultId"));
                    patientLabtestResult.setLabtestId(labtestObject.optLong("patientLabtestId"));
                    patientLabtestResult.setTestId(labtestObject.optString("testId"));
                    patientLabtestResult.setAbnormal(labtestObject.optBoolean("isAbnormal"));
                    patientLabtestResult.setObservedValueType(labtestObject.optString("observedValueType"));

                    String observedValue = "";

                    // NUM takes observedValueNumber and TXT takes observedValueText; any other
                    // type stores an empty value.
                    if (patientLabtestResult.getObservedValueType().equals("NUM"))
                        observedValue = labtestObject.optString("observedValueNumber");
                    else if (patientLabtestResult.getObservedValueType().equals("TXT"))
                        observedValue = labtestObject.optString("observedValueText");

                    patientLabtestResult.setObservedValue(observedValue);
                    patientLabtestResult.setTestName(labtestObject.optString("testName"));
                    patientLabtestResult.setDate(labtestObject.optString("date"));

                    scannedPatientLabtestResultList.add(patientLabtestResult);
                    HashMap<Long, PatientLabtestResult> labtestResultMap;

                    if (labtestSubtestMap.containsKey(patientLabtestResult.getLabtestId())) {
                        labtestResultMap = labtestSubtestMap.get(patientLabtestResult.getLabtestId());
                    } else {
                        labtestResultMap = new HashMap<Long, PatientLabtestResult>();
                    }

                    // A repeated testId under the same lab test replaces the earlier result.
                    labtestResultMap.put(Long.parseLong(patientLabtestResult.getTestId()), patientLabtestResult);
                    labtestSubtestMap.put(patientLabtestResult.getLabtestId(), labtestResultMap);
                }
            } else {
                ErrorHandler errorHandler = ErrorHandler.getErrorHandlerInstance(mAppContext);
                showToast("" + errorHandler.getMessage(msgToClient));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the medication upload reply: on the added message, the i-th returned
     * patientMedications entry gives the server id of the i-th scanned medication, which is then
     * added to the shared list, and the screen closes with RESULT_OK.
     */
    private void handleMedicationAddResponse(String response) {
        String toastMessage = "";
        ErrorHandler errorHandler = ErrorHandler.getErrorHandlerInstance(mAppContext);
        try {
            JSONObject jsonObject = new JSONObject(response);
            String msgToClient = jsonObject.getString("msgToClient");
            Log.d("TAG", "msgToClient = " + msgToClient);
            if (msgToClient.equals(mAppContext.getResources().getString(R.string.added))) {

                jsonObject = new JSONObject(jsonObject.getString("reply"));
                JSONArray patMedicationsArray = new JSONArray(jsonObject.getString("patientMedications"));

                // Matching is by position only; if the reply has fewer entries, getJSONObject
                // throws, the catch leaves the message empty, and medications before that index
                // have already been added.
                for (int i = 0; i < scannedPatientMedicationList.size(); i++) {
                    PatientMedication medication = scannedPatientMedicationList.get(i);
                    JSONObject obj = patMedicationsArray.getJSONObject(i);
                    medication.setPatientMedicationId((obj.has("patientMedicationId")) ? obj
                            .optLong("patientMedicationId") : null);
                    globalPatientMedicationList.addorUpdateMedication(medication, Constants.ACTION_ADD);
                }
                toastMessage = getString(R.string.medication_added_successfully);

                setResult(RESULT_OK);
                finish();
            } else {
                toastMessage = errorHandler.getMessage(msgToClient);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Shown on every path, including after finish, since it uses the application context.
        showToast(toastMessage);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Parses downloaded medications into scannedPatientMedicationList and builds review rows with
     * prescriber and date first, then one row per brand name.
     */
    private void handleDownloadedMedicationData(String data) {
        try {
            JSONArray jArray = new JSONArray(data);
            scannedPatientMedicationList.clear();
            final LinkedHashMap<String, ArrayList<String>> patientMedicationMap = new LinkedHashMap<String, ArrayList<String>>();

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject object = jArray.getJSONObject(i);
                PatientMedication medication = new PatientMedication();

                // Optional ids use has() so an absent key stores null instead of optLong's 0.
                medication
                        .setPatientMedicationId((object.has("patientMedicationId")) ? object
                                .optLong("patientMedicationId") : null);
                medication.setDrugId((object.has("drugId")) ? object.optLong("drugId") : null);
                medication.setBrandName((object.has("brandName")) ? object.optString("brandName") : null);
                medication.setGenericName((object.has("genericName")) ? object.optString("genericName") : null);
                medication.setPatientId(patientId);
                medication.setFrequencyId((object.has("frequencyId")) ? object.optLong("frequencyId") : null);
                medication.setStartDate(object.optString("startDate"));
                medication.setNote(object.optString("notes"));
                medication.setDurationId((object.has("durationId")) ? object.optLong("durationId") : null);
                medication.setRemarkId((object.has("remarkId")) ? object.optLong("remarkId") : null);
                medication.setDoseUnitId((object.has("doseUnitId")) ? object.optLong("doseUnitId") : null);
                medication.setStrengthValue(object.optString("strengthValue"));
                medication.setForm(object.optString("form"));
                medication.setDeleted(object.optBoolean("isDeleted"));
                medication.setSubstitute(object.optBoolean("isSubstitute"));
                medication.setMimsDrug(object.optBoolean("isMimsDrug"));
                medication.setStatusId((object.has("statusId")) ? object.optLong("statusId") : null);
                medication.setDoseId((object.has("doseId")) ? object.optLong("doseId") : null);
                medication.setDosageId((object.has("dosageId")) ? object.optLong("dosageId") : null);
                String dosageToSet = object.optString("dosage");

                // Removes every "Take", e.g. "Take 1 tablet" becomes " 1 tablet" with its leading
                // space kept.
                if (dosageToSet != null && dosageToSet.contains("Take")) {
                    dosageToSet = dosageToSet.replace("Take", "");
                }

                medication.setDosage(dosageToSet);
                // lastTimestamp is cleared on every scanned medication.
                medication.setLastTimestamp(null);
                Log.i("TAG", "TIMESTAMP, lastTimestamp while adding from objec" + medication.getLastTimestamp());

                // Each id is looked up as text; a null id turns into the string "null" for the
                // lookup.
                medication.setRemark(dbHandler.getMlovValueByMlovId("" + medication.getRemarkId()));
                medication.setDoseUnit(dbHandler.getMlovValueByMlovId("" + medication.getDoseUnitId()));
                medication.setFrequency(dbHandler.getMlovValueByMlovId("" + medication.getFrequencyId()));
                medication.setDuration(dbHandler.getMlovValueByMlovId("" + medication.getDurationId()));
                medication.setDose(dbHandler.getMlovValueByMlovId("" + medication.getDoseId()));
                medication.setStatus(dbHandler.getMlovValueByMlovId("" + medication.getStatusId()));

                if (!patientMedicationMap.containsKey("Prescribed by")) {
                    putEntryInMap(patientMedicationMap, "Prescribed by",
                            object.optString("doctorFirstName") + " " + object.optString("doctorLastName"));
                }
                if (!patientMedicationMap.containsKey("Prescription Date")) {
                    putEntryInMap(patientMedicationMap, "Prescription Date", convertTimestamp(medication.getStartDate()));
                }
                // The brand name is the row label and the dosage its value, so two medications
                // with the same brand merge into one row with two lines.
                putEntryInMap(patientMedicationMap, medication.getBrandName(), medication.getDosage());
                scannedPatientMedicationList.add(medication);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayScannedData(patientMedicationMap);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Converts "05 Mar, 1990 10:00:00 PM" into "1990-03-05 22:00:00"; on a parse failure the input
     * comes back unchanged.
     */
    private String getTimestampToInsertInDB(String timestamp) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);

        Date date;
        try {
            date = inputFormat.parse(timestamp);
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            timestamp = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    /**
     * Receives both the scanner result (103) and the registration result (102); cancelled results
     * fall through, and onResume then closes the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) {
            if (requestCode == 103) {
                String qrScanData = intent.getStringExtra("SCAN_RESULT");
                // Clearing the flag keeps this screen open on the resume that follows the scan.
                finishActivity = false;
                Log.i("TAG", "QRCODE, qrScanData = " + qrScanData);

                // The XML check comes first, so text that holds both markers is handled as XML.
                if (qrScanData.contains("PrintLetterBarcodeData")) {
                    type = "AadharCodeScan";
                    NodeList geualNodes = null;
                    Document doc = getDomElement(qrScanData);
                    // An unparseable XML payload counts as an unknown code and closes the screen.
                    if (doc == null) {
                        handleUnknownQRCode();
                        return;
                    }
                    geualNodes = doc.getElementsByTagName("PrintLetterBarcodeData");

                    Element e = (Element) geualNodes.item(0);

                    e.getAttribute("uid");
                    e.getAttribute("name");
                    e.getAttribute("gender");
                    e.getAttribute("yob");

                    aadharmemberEntitiesMap = new LinkedHashMap<String, ArrayList<String>>();

                    putEntryInMap(aadharmemberEntitiesMap, "Aadhar ID", e.getAttribute("uid"));
                    putEntryInMap(aadharmemberEntitiesMap, "Name", e.getAttribute("name"));
                    // Exact "M" or "male" in any case map to Male; every other value, including a
                    // lowercase "m" or an empty attribute, maps to Female.
                    if (e.getAttribute("gender").equals("M") || e.getAttribute("gender").equalsIgnoreCase("MALE")) {
                        putEntryInMap(aadharmemberEntitiesMap, "Gender", "Male");
                    } else {
                        putEntryInMap(aadharmemberEntitiesMap, "Gender", "Female");
                    }
                    putEntryInMap(aadharmemberEntitiesMap, "Year of Birth", e.getAttribute("yob"));

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            displayScannedData(aadharmemberEntitiesMap);
                        }
                    });
                } else if (qrScanData.contains(accountValue)) {
                    type = "QRCodeScan";
                    // Everything after the first prefix-length characters, trimmed, becomes the
                    // encounter id, so the prefix is taken to lead the text; e.g. a 10-character
                    // prefix followed by " 42" gives "42".
                    encounterId = qrScanData.substring(accountValue.length()).trim();
                    handleAction();
                } else {
                    handleUnknownQRCode();
                }

            } else if (requestCode == 102) {
                // Passes the registration screen's data back to this activity's caller; the flag
                // set by onPause is still on, so onResume then closes this screen.
                setResult(RESULT_OK, intent);
            }
        }
    }

    /**
     * Any unrecognised scan ends the screen after a toast; no result is set.
     */
    private void handleUnknownQRCode() {
        showToast("Unknown QR code");
        finish();
    }

    private void showToast(String message) {
        Toast.makeText(mAppContext, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Accept either opens registration with the scanned member or uploads the scanned medications
     * or lab tests, depending on action.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAccept) {
            if (action.equals("AddMember") || action.equals("CreateProfile")) {
                ((CoreSystemContext) mAppContext).setTransientMemberObjectForRegistration(member);
                Class className = null;
                try {
                    // The registration screen is looked up by name under the application's
                    // package, so it resolves at run time.
                    className = Class.forName(mAppContext.getPackageName() + ".view.RegistrationActivity");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(this, className);
                intent.putExtra("action", action);
                intent.putExtra("type", type);
                intent.putExtra("from", "ScanData");

                // XML-scan fields are added only for that scan type, each read as the first value
                // of a row built in onActivityResult.
                if (type.equals("AadharCodeScan")) {
                    intent.putExtra("aadharId", aadharmemberEntitiesMap.get("Aadhar ID").get(0).toString());
                    intent.putExtra("aadharName", aadharmemberEntitiesMap.get("Name").get(0).toString());
                    intent.putExtra("aadharGender", aadharmemberEntitiesMap.get("Gender").get(0).toString());
                }

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Started with request code 102 so onActivityResult can forward its result.
                startActivityForResult(intent, 102);
            } else if (action.equals("AddMedication")) {
                globalPatientMedicationList.uploadMedication(scannedPatientMedicationList, Constants.ACTION_ADD,
                        new XtrAPIRequestHandler.XtrAPIResponseListener() {
                            @Override
                            public void onResponse(String result, String methodName) {
                                handleMedicationAddResponse(result);
                            }

                            @Override
                            public void onError(VolleyError err) {
                                showToast("" + errorHandler.getMessage("" + err.getMessage()));
                            }
                        });
            } else if (action.equals("AddLabtest")) {
                // Sends every scanned lab test in one request; handleAddLabTestResponse moves
                // subtests to the returned ids, and errors are ignored.
                globalPatientLabtestList.addOrUpdateMultipleLabtest(scannedPatientLabtestList,
                        new XtrAPIRequestHandler.XtrAPIResponseListener() {
                            @Override
                            public void onResponse(String result, String methodName) {
                                handleAddLabTestResponse(result);
                            }

                            @Override
                            public void onError(VolleyError err) {

                            }
                        });
            }
        } else if (v.getId() == R.id.btnReScan) {
            invokeScanner();
        } else if (v.getId() == R.id.btnOrder) {

        } else if (v.getId() == R.id.btnCancel) {
            finish();
        }
    }

    /**
     * Returns the parsed document, or null on any configuration, parse or read error, which
     * onActivityResult treats as an unknown code.
     */
    public Document getDomElement(String str) {
        Document doc = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // scanned XML is untrusted: keep entities unexpanded and reject DOCTYPEs where supported
        factory.setExpandEntityReferences(false);
        try {
            // Parsers that do not know this feature throw here; the error is only logged and
            // parsing continues.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            Log.e("Error: ", "" + e.getMessage());
        }
        Log.i("TAG", "CODE, LOGGER = xml + " + str);
        // Drops everything through the first '>' when an XML declaration appears, e.g. "<?xml
        // version='1.0'?><PrintLetterBarcodeData .../>" keeps only the element.
        if (str.contains("<?xml")) {
            str = str.substring(str.indexOf(">") + 1);
        }
        Log.i("TAG", "CODE, LOGGER = xml after + " + str);
        try {
            DocumentBuilder db = factory.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(str));
            doc = db.parse(is);
        } catch (ParserConfigurationException e) {
            Log.e("Error: ", e.getMessage());
        } catch (SAXException e) {
            Log.e("Error: ", e.getMessage());
        } catch (IOException e) {
            Log.e("Error: ", e.getMessage());
        }
        return doc;
    }
}
