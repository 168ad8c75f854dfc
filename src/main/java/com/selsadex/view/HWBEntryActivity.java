/*
 * Lets the user enter one group of patient vitals with meter widgets, stamps the entry with a date
 * and time that may not pass the moment captured when the screen opened, and hands the new records
 * to PatientVitalList.uploadVitals. onCreate sets up shared state, then init reads the intent
 * extras, loads the group's VitalDetails and builds horizontal or vertical meters according to the
 * picker code. Each meter is paired with a tagged value row in lnrVitalsValueContainer. Meter
 * callbacks write readings into those rows and recompute BMI when height or weight moves. The save
 * handler walks the rows in list order and turns each into a PatientVital.
 */
package com.selsadex.view;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.selsadex.BaseActivity;
import com.selsadex.CoreSystemContext;
import com.selsadex.R;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.PatientVital;
import com.selsadex.model.PatientVitalList;
import com.selsadex.model.VitalDetails;
import com.selsadex.model.custom.views.CustomScrollView;
import com.selsadex.model.custom.views.CustomizableTextView;
import com.selsadex.model.custom.views.HorizontalMeterView;
import com.selsadex.model.custom.views.VerticalMeterViews;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONObject;

/**
 * Expects the extras groupId, groupName and patientId, with age optional. Reports back through
 * setResult with a boolean entryAdded extra: true after a save, false after the back arrow or back
 * key.
 */
@SuppressWarnings("ALL")
public class HWBEntryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Application context, cast to CoreSystemContext to fetch patient vitals and temporary ids. It
     * must be set before init runs, because the save handler and the builders use it.
     */
    private Context mAppContext;
    private SharedPreferenceManager preferenceManager;
    private DatabaseHandler dbHandler;
    private Typeface OpenSans_Regular_Font;
    private Button btnSave;
    private Button edtDateBox, edtTimeBox;
    private EditText edtComment;
    /**
     * Vital group chosen by the caller; it selects which VitalDetails are loaded and is stamped on
     * every saved record.
     */
    private int selectedVitalGroupId;
    /**
     * Vital definitions for the group in the order the database returns them. Position i here is
     * the vitalIndex tag of the value row built from that entry.
     */
    private ArrayList<VitalDetails> selectedVitalsDetails;
    /**
     * Records built by the save handler and passed to uploadVitals; the list is created in
     * onCreate before init wires the handler.
     */
    private ArrayList<PatientVital> newVitalValues;

    /**
     * Date and time parsed back out of the date and time boxes, used only as the starting values
     * of the picker dialogs.
     */
    private int prevYear, prevMonth, prevDay, prevMinute, prevHour;

    private LayoutInflater layoutInflater;
    private TextView txtHeightValue, txtWeightValue, txtBMIValue;

    private long patientId;

    /**
     * Vital codes compared against VitalDetails codes, row tags and meter tags. HC and BMI get
     * special handling, and a move of the HGT or WGT meter triggers a BMI recalculation.
     */
    private String HC_CODE = "HC";
    private String BMI_CODE = "BMI";
    private String HGT_CODE = "HGT";
    private String WGT_CODE = "WGT";

    private PatientVitalList vitalList;
    private PatientVitalList patientVitalList;

    /**
     * Patient age from the optional age extra; when the extra is absent it stays 0, so
     * head-circumference rows are kept.
     */
    private float age;
    /**
     * Head circumference is shown and saved only while age is at most this value; an age of
     * exactly 3 still keeps it, 3.5 drops it.
     */
    private int HC_MAX_AGE = 3;
    private String groupName = "";
    /**
     * Outer scroll view handed to each vertical meter; it has to be found in onCreate before init
     * builds the vertical picker.
     */
    private CustomScrollView customScrollView;

    private LinearLayout lnrTrackers, lnrVitalsValueContainer;

    private ImageButton imgBack, imgAdd;

    private CustomizableTextView txtHeader;

    /**
     * Upper bound for date and time validation, captured in setCurrentDateAndTime and refreshed by
     * the empty-box branches of the date and time click handlers. currentMonth is 0-based like
     * Calendar.MONTH.
     */
    private int currentMonth;
    private int currentDay;
    private int currentYear;
    private int currentHour;
    private int currentMinute;

    /**
     * Date last written by updateDate as day/month/year with a 1-based month and no zero padding;
     * the time validators parse it back to decide whether the chosen day is today.
     */
    private String selectedDateStr;

    /**
     * Binds views, fills the date and time boxes, wires the listeners, then reads the extras and
     * builds the meters. It needs dbHandler, the font and newVitalValues from onCreate, and the
     * group must have at least one VitalDetails entry because the picker type is read from entry
     * 0.
     */
    private void init() {
        layoutInflater = getLayoutInflater();
        lnrTrackers = (LinearLayout) findViewById(R.id.lnrTrackers);
        lnrVitalsValueContainer = (LinearLayout) findViewById(R.id.lnrVitalsValueContainer);

        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setTypeface(OpenSans_Regular_Font);

        edtDateBox = (Button) findViewById(R.id.edtDateBox);
        edtTimeBox = (Button) findViewById(R.id.edtTimeBox);

        edtComment = (EditText) findViewById(R.id.edtComment);
        imgBack = (ImageButton) findViewById(R.id.imgBack);
        imgAdd = (ImageButton) findViewById(R.id.imgRightIcon);

        txtHeader = (CustomizableTextView) findViewById(R.id.txtMonthAndYear);

        imgBack.setImageResource(R.drawable.arrow);
        imgBack.setOnClickListener(this);

        imgAdd.setVisibility(View.GONE);

        edtComment.setFocusableInTouchMode(true);

        // Runs after the date and time boxes are found, since it writes into both, and sets the
        // current* bounds that the picker listeners check against.
        setCurrentDateAndTime();

        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int totalVitalcount = selectedVitalsDetails.size();

                // Stays empty if the date box is empty or its text fails to parse; every record
                // then gets an empty updated date.
                String formattedDateString = "";

                try {
                    String dobTextString = edtDateBox.getText().toString();
                    Calendar cal = Calendar.getInstance();

                    @SuppressLint("SimpleDateFormat")
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    // The box text comes from updateDate as d/M/yyyy. SimpleDateFormat parsing
                    // accepts one-digit fields, so the text still reads under the dd/MM/yyyy
                    // pattern. The Select Date placeholder falls back to today.
                    if (dobTextString.length() > 0) {
                        if (dobTextString.equals("Select Date")) {
                            Date date = new Date();
                            dobTextString = sdf.format(cal.getTime());
                        }

                        Date dateObj = sdf.parse(dobTextString);
                        // Re-formats the date with a short month name in the default locale, then
                        // appends the time box text, giving dd MMM, yyyy followed by a space and
                        // the h:mm:ss AM or PM string.
                        SimpleDateFormat s2 = new SimpleDateFormat("dd MMM, yyyy");
                        formattedDateString = s2.format(dateObj);

                        String time = edtTimeBox.getText().toString();
                        // A time box still showing the placeholder is replaced by the current time
                        // in hh:mm:ss a form, whose hour is zero-padded, unlike the output of
                        // updateTime.
                        if (time.equals("Select Time")) {
                            @SuppressLint("SimpleDateFormat")
							SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm:ss a");
                            time = sdf1.format(cal.getTime());
                        }
                        Log.i("TAG", "VITAL DATE, time = " + time);
                        formattedDateString = formattedDateString.concat(" " + time);
                        Log.i("TAG", "VITAL DATE, formattedDateString = " + formattedDateString);
                    }
                }

                catch (ParseException e) {
                    e.printStackTrace();
                }

                // lnrIndex counts value rows and advances only for saved vitals, so a skipped
                // head-circumference entry does not shift the pairing. With entries HC, HGT, WGT,
                // BMI and age 5, HC is skipped and row 0 pairs with HGT, row 1 with WGT, row 2
                // with BMI.
                int lnrIndex = 0;
                for (int index = 0; index < totalVitalcount; index++) {
                    VitalDetails vitalDetail = selectedVitalsDetails.get(index);

                    View vitalContainer = lnrVitalsValueContainer.getChildAt(lnrIndex);

                    if (vitalDetail.getVitalCode().equalsIgnoreCase(HC_CODE) && (age > HC_MAX_AGE)) {
                        continue;
                    }

                    TextView txtVitalValue = (TextView) vitalContainer.findViewById(R.id.txtVitalValue);
                    @SuppressWarnings("unchecked")
					HashMap<String, String> tag = (HashMap<String, String>) txtVitalValue.getTag();

                    // The vital id comes from the row tag set when the row was built, while the
                    // code and type come from the list entry. Both describe the same vital as long
                    // as the pairing above holds.
                    int vitalId = Integer.parseInt(tag.get("vitalId"));

                    PatientVital vitalToAdd = new PatientVital();
                    vitalToAdd.setPatientId(patientId);
                    vitalToAdd.setVitalId(vitalId);
                    vitalToAdd.setVitalCode(vitalDetail.getVitalCode());
                    vitalToAdd.setAbnormal(false);
                    vitalToAdd.setComment(edtComment.getText().toString());
                    vitalToAdd.setDeleted(false);
                    vitalToAdd.setLastTimestamp(null);
                    vitalToAdd.setGroupId(selectedVitalGroupId);
                    vitalToAdd.setUpdatedDate(formattedDateString);
                    // The row text is whatever the builder or a meter listener last wrote, such as
                    // the minimum value or a recomputed BMI like 22.5. It must parse as a float,
                    // or Float.parseFloat throws and the save stops.
                    vitalToAdd.setVitalValue(Float.parseFloat(txtVitalValue.getText().toString()));
                    // The vital type is stored as its MLOV code, looked up from the numeric type
                    // id of the definition.
                    vitalToAdd.setVitalType(dbHandler.getMlovCodeByMlovId("" + vitalDetail.getVitalTypeId()));
                    // Each record takes a temporary patient-vital id from CoreSystemContext.
                    vitalToAdd.setPatientVitalId(((CoreSystemContext) mAppContext).getNextTempPatientVitalId());

                    newVitalValues.add(vitalToAdd);

                    lnrIndex++;
                }

                // All records go to uploadVitals in one call, together with the patient's list
                // fetched at the end of init.
                patientVitalList.uploadVitals(newVitalValues, patientVitalList);

                // Reports entryAdded true to the caller. The toast uses the application context,
                // so it still shows after finish().
                Intent in = new Intent();
                in.putExtra("entryAdded", true);
                setResult(RESULT_OK, in);
                finish();

                Toast.makeText(mAppContext, groupName + " added successfully", Toast.LENGTH_LONG).show();
            }
        });

        edtDateBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();

                // After init the box holds updateDate output, so this branch splits d/M/yyyy. It
                // subtracts 1 from the month because DatePickerDialog takes a 0-based month.
                if (!(edtDateBox.getText().toString().equals(null)) && !(edtDateBox.getText().toString().equals(""))) {
                    String date = edtDateBox.getText().toString();

                    StringTokenizer st = new StringTokenizer(date, "/");
                    prevDay = Integer.parseInt(st.nextToken());
                    prevMonth = Integer.parseInt(st.nextToken()) - 1;
                    prevYear = Integer.parseInt(st.nextToken());

                    DatePickerDialog datePickerDialog = new DatePickerDialog(HWBEntryActivity.this, mDateSetListener, prevYear, prevMonth, prevDay);
                    datePickerDialog.show();
                }

                else {
                    // Refreshes the current-date bound that mDateSetListener checks, then opens
                    // the dialog on today.
                    currentYear = c.get(Calendar.YEAR);
                    currentMonth = c.get(Calendar.MONTH);
                    currentDay = c.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog datePickerDialog = new DatePickerDialog(HWBEntryActivity.this, mDateSetListener, currentYear, currentMonth, currentDay);
                    datePickerDialog.show();
                }

            }
        });

        edtTimeBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Calendar d = Calendar.getInstance();

                if (!(edtTimeBox.getText().toString().equals(null)) && !(edtTimeBox.getText().toString().equals(""))) {
                    String date = edtTimeBox.getText().toString();

                    // Only the first two ':'-separated tokens are read, the hour turned to 24-hour
                    // by the AM/PM suffix. For "2:05:07 PM" that is 14 and 5; the seconds are ignored.
                    StringTokenizer st = new StringTokenizer(date, ":");
                    prevHour = Integer.parseInt(st.nextToken()) % 12 + (date.endsWith("PM") ? 12 : 0);
                    prevMinute = Integer.parseInt(st.nextToken());

                    // The last argument false opens the dialog in 12-hour mode; the hour passed in
                    // is still on the 24-hour clock.
                    TimePickerDialog timePickerDialog = new TimePickerDialog(HWBEntryActivity.this, mTimeSetListener, prevHour, prevMinute, false);
                    timePickerDialog.show();
                }

                else {
                    // Refreshes the hour and minute bound that mTimeSetListener checks.
                    currentHour = d.get(Calendar.HOUR_OF_DAY);
                    currentMinute = d.get(Calendar.MINUTE);

                    final TimePickerDialog TimeDlg = new TimePickerDialog(HWBEntryActivity.this, mTimeSetListener, currentHour, currentMinute, false);
                    TimeDlg.show();
                }

            }
        });

        // Extras are read after the listeners are wired but before the meters are built, because
        // the builders depend on the group's definitions and on age.
        Bundle b = getIntent().getExtras();
        selectedVitalGroupId = b.getInt("groupId");
        groupName = b.getString("groupName");
        btnSave.setText("Add " + groupName);

        patientId = b.getLong("patientId");

        if (b.containsKey("age")) {
            age = b.getFloat("age");
        }

        selectedVitalsDetails = dbHandler.getVitalDetailsByGroupId(selectedVitalGroupId, 0, "");

        txtHeader.setText(groupName);

        // The picker of the first entry decides the meter layout for the whole group. Its MLOV
        // code HOR builds one horizontal meter per vital, VER builds one shared vertical panel,
        // and any other code builds no meters.
        int picker = selectedVitalsDetails.get(0).getPicker();
        DatabaseHandler dbHandler = DatabaseHandler.getInstance(getApplicationContext());
        dbHandler.openDatabase();
        String pickerCode = dbHandler.getMlovCodeByMlovId("" + picker);

        if (pickerCode.equals("HOR")) {
            buildHorizontalPicker();
        }

        else if (pickerCode.equals("VER")) {
            buildVerticalPicker();
        }

        // Fetched last, when patientId is already set; the save handler reads this field only at
        // click time.
        patientVitalList = ((CoreSystemContext) mAppContext).getPatientVitals(mAppContext, patientId);

    }

    /**
     * The back key goes through finishActivity, so it reports entryAdded false and plays the
     * slide-out animation.
     */
    @Override
    public void onBackPressed() {
        finishActivity();
    }

    private void addOrUpdateVital() {

        JSONObject paramJsonObj = new JSONObject();
    }

    /**
     * Accepts a picked date only if it is not after the current* bound, comparing year, then
     * month, then day. With the bound at month index 2 day 10, month 2 day 11 is rejected while
     * month 1 day 31 is accepted. An accepted date also rewrites the time box with the bound hour
     * and minute.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker arg0, int year, int monthOfYear, int dayOfMonth) {
            boolean afterMaxDate = false;
            if (year > currentYear) {
                afterMaxDate = true;
            }

            else if (year == currentYear) {
                if (monthOfYear > currentMonth) {
                    afterMaxDate = true;
                }

                else if (monthOfYear == currentMonth) {
                    if (dayOfMonth > currentDay) {
                        afterMaxDate = true;
                    }
                }
            }

            if (afterMaxDate) {
                Toast.makeText(mAppContext, "Please select a valid date", Toast.LENGTH_SHORT).show();
            }

            else {
                updateDate(year, monthOfYear, dayOfMonth);
                updateTime(currentHour, currentMinute);
            }
        }
    };

    /**
     * Checks the picked time only when the chosen date is today. Both dates are re-formatted as
     * dd/MM/yyyy, so padded and unpadded forms compare equal, and then the picked hour and minute
     * must not pass currentHour and currentMinute. On any other date every time is accepted.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            boolean afterMaxTime = false;
            SimpleDateFormat curFormater = new SimpleDateFormat("dd/MM/yyyy");
            Date selectedDate = getDateFromString(selectedDateStr, "dd/MM/yyyy");

            // Today's date is read from the clock at callback time, while the hour and minute
            // bound come from the current* fields.
            Calendar cal = Calendar.getInstance();
            Date todaysDate = cal.getTime();

            String strselectedDate = curFormater.format(selectedDate);
            String strtodayDate = curFormater.format(todaysDate);

            if (strselectedDate.equals(strtodayDate)) {
                if (hourOfDay > currentHour) {
                    afterMaxTime = true;
                }

                else if (hourOfDay == currentHour && minute > currentMinute) {
                    afterMaxTime = true;
                }
            }

            if (afterMaxTime) {
                Toast.makeText(mAppContext, "Please select a valid time", Toast.LENGTH_SHORT).show();
            }

            else {
                updateTime(hourOfDay, minute);
            }
        }
    };

    /**
     * Parses strDate with the given pattern. When parsing fails it prints the stack trace and
     * returns null instead of throwing.
     */
    private Date getDateFromString(String strDate, String format) {
        Date date = null;
        try {
            @SuppressLint("SimpleDateFormat")
			SimpleDateFormat formatter = new SimpleDateFormat(format);
            date = formatter.parse(strDate);
        }

        catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Writes a 12-hour h:mm:ss AM/PM string to the time box from a 24-hour hour and a minute. Hour
     * 0 becomes 12 AM, 12 stays 12 PM, and 13 to 23 drop by 12, so (14, 5) shows 2:05 followed by
     * the seconds and PM. Minutes are zero-padded to two digits; the hour is not.
     */
    @SuppressLint("DefaultLocale")
	private void updateTime(int hours, int mins) {

        String timeSet = "";
        if (hours > 12) {
            hours -= 12;
            timeSet = "PM";
        }

        else if (hours == 0) {
            hours += 12;
            timeSet = "AM";
        }

        else if (hours == 12) {
            timeSet = "PM";
        }

        else {
            timeSet = "AM";
        }

        String minutes = "";
        if (mins < 10) {
            minutes = "0" + mins;
        }

        else {
            minutes = String.valueOf(mins);
        }

        // Append in a StringBuilder
        Calendar cal = Calendar.getInstance();
        // Seconds are not a parameter. They come from the clock each time the box is rewritten and
        // are zero-padded the same way as minutes.
        int seconds = cal.get(Calendar.SECOND);
        String strSecond = seconds + "";

        if (seconds < 10) {
            strSecond = "0" + seconds;
        }

        String aTime = new StringBuilder().append(hours).append(':').append(minutes).append(":")
                .append(strSecond).append(" ").append(timeSet).toString();

        edtTimeBox.setText(aTime);
    }

    /**
     * Returns weight divided by the square of height/100, formatted with at most one decimal.
     * Height 170 and weight 65 give 65 / (1.7 * 1.7) ≈ 22.49, formatted as "22.5". If either input
     * is exactly 0, it returns "0" without dividing.
     */
    private String calculateBMI(float height, float weight) {
        String s;
        float BMI;
        if ((height == 0.0f) || (weight == 0.0f)) {
            s = "0";
        }
        else {

            float f = height / 100.0f;
            BMI = weight / (f * f);
            // US symbols keep '.' as the decimal separator whatever the device locale. The callers
            // depend on this, because they read the result back with Float.parseFloat.
            DecimalFormat df=new DecimalFormat("0.#", new DecimalFormatSymbols(Locale.US));
            df.setMaximumFractionDigits(1);
            df.applyPattern("0.#");
            Log.i("TAG", "BMI, weight = " + weight);
            Log.i("TAG", "BMI, height = " + f);
            Log.i("TAG", "BMI, BMI = " + BMI);
            s=df.format(BMI);

        }

        return s;
    }


    /**
     * Adds one value row per shown vital to lnrVitalsValueContainer and one HorizontalMeterView
     * per vital other than BMI to lnrTrackers. Each row starts at the vital's minimum value, and
     * each meter's listener keeps its own row and the BMI row current.
     */
    private void buildHorizontalPicker() {
        for (int i = 0; i < selectedVitalsDetails.size(); i++) {
            final VitalDetails vitalDetails = selectedVitalsDetails.get(i);
            String vitalCode = vitalDetails.getVitalCode();

            // As in the vertical picker and the save loop, head circumference gets no row past HC_MAX_AGE.
            if (vitalCode.equalsIgnoreCase(HC_CODE) && (age > HC_MAX_AGE)) {
                continue;
            }

            View vitalValueView = layoutInflater.inflate(R.layout.vital_entry_value, null);
            // Width 0 with weight 1 gives every value row an equal share of the container width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            vitalValueView.setLayoutParams(params);

            TextView txtVitalName = (TextView) vitalValueView.findViewById(R.id.txtVitalName);
            txtVitalName.setTextAppearance(mAppContext, R.style.TextView_Header_20_Blue);

            final TextView txtVitalValue = (TextView) vitalValueView.findViewById(R.id.txtVitalValue);
            txtVitalValue.setTextAppearance(mAppContext, R.style.TextView_Header_32_Blue);

            TextView txtVitalUnit = (TextView) vitalValueView.findViewById(R.id.txtVitalUnit);
            txtVitalUnit.setTextAppearance(mAppContext, R.style.TextView_Header_20_Blue);

            txtVitalName.setText(vitalDetails.getVitalName());
            txtVitalUnit.setText(vitalDetails.getVitalUnit());

            // The tag links a row back to its vital: vitalId for saving, vitalCode for the BMI
            // pass, and vitalIndex, the position in selectedVitalsDetails, for looking up BMI's
            // normal range.
            @SuppressWarnings("UnusedAssignment")
			HashMap<String, String> tag = new HashMap<String, String>();
            tag.put("vitalId", "" + vitalDetails.getVitalId());
            tag.put("vitalCode", vitalCode);
            tag.put("vitalIndex", "" + i);
            txtVitalValue.setTag(tag);

            lnrVitalsValueContainer.addView(vitalValueView);

            float defaultValue = 0.0f;

            txtVitalValue.setText(vitalDetails.getMinValue() + "");

            // BMI still gets a value row and only its tracker is skipped. Container child i
            // therefore matches selectedVitalsDetails entry i unless a head-circumference row was
            // skipped before it, so the BMI pass in the listener finds its list entry through the
            // vitalIndex tag.
            if (vitalDetails.getVitalName().equalsIgnoreCase(BMI_CODE)) {
                continue;
            }

            View trackerView = layoutInflater.inflate(R.layout.horizontal_tracker, null);

            HorizontalMeterView tracker = (HorizontalMeterView) trackerView.findViewById(R.id.hmvTracker);
            // The meter's tag holds the vital code, so the listener can tell whether this meter
            // carries height or weight.
            tracker.setTag(vitalDetails.getVitalCode());
            TextView txtTrackerName = (TextView) trackerView.findViewById(R.id.txtTrackerName);

            txtTrackerName.setText(vitalDetails.getVitalName());
            tracker.setMinReading(vitalDetails.getMinValue());
            tracker.setMaxReading(vitalDetails.getMaxValue());
            tracker.setSteps(vitalDetails.getSteps());
            tracker.setMinNormalReading(vitalDetails.getFromValue());
            tracker.setMaxNormalReading(vitalDetails.getToValue());
            tracker.init();
            tracker.invalidate();

            lnrTrackers.addView(trackerView);

            // On each reported position, the row turns grey when the meter reports normal and red
            // otherwise, and it shows the value as double text, so 65 appears as 65.0.
            tracker.setHorizontalMeterViewListener(new HorizontalMeterView.HorizontalMeterViewListener() {

                @Override
                public void getScrollPosition(HorizontalMeterView tracker, double paramDouble, boolean normal) {
                    Log.i("TAG", "VALID, paramDouble = " + paramDouble);
                    Log.i("TAG", "VALID, normal = " + normal);

                    if (normal) {
                        txtVitalValue.setTextColor(Color.parseColor("#5e5e5e"));
                    }
                    else {
                        txtVitalValue.setTextColor(Color.RED);
                    }

                    txtVitalValue.setText(paramDouble + "");

                    // Only height and weight moves recompute BMI. The pass reads every value row
                    // at callback time, so height and weight come from the row texts, including
                    // the one just written above. If no HGT or WGT row exists, that value stays 0
                    // and calculateBMI returns "0".
                    if (tracker.getTag().equals(HGT_CODE) || tracker.getTag().equals(WGT_CODE)) {
                        int vitalValueCount = lnrVitalsValueContainer.getChildCount();

                        TextView txtBMI = null;

                        float height, weight;
                        height = 0;
                        weight = 0;
                        float minNormalReading = 0, maxNormalReading = 0;
                        for (int index = 0; index < vitalValueCount; index++) {
                            View vitalValueView = lnrVitalsValueContainer.getChildAt(index);

                            TextView txtVitalValue = (TextView) vitalValueView.findViewById(R.id.txtVitalValue);
                            HashMap<String, String> tag = (HashMap<String, String>) txtVitalValue.getTag();
                            String vitalCode = tag.get("vitalCode");

                            if (vitalCode.equals(HGT_CODE)) {
                                TextView txtHeight = txtVitalValue;
                                height = Float.parseFloat(txtHeight.getText().toString());
                            }

                            if (vitalCode.equals(WGT_CODE)) {
                                TextView txtWeight = txtVitalValue;
                                weight = Float.parseFloat(txtWeight.getText().toString());
                            }

                            if (vitalCode.equals(BMI_CODE)) {
                                VitalDetails vitalDetail = selectedVitalsDetails.get(Integer.parseInt(tag.get("vitalIndex")));
                                minNormalReading = vitalDetail.getFromValue();
                                maxNormalReading = vitalDetail.getToValue();
                                txtBMI = txtVitalValue;

                            }
                        }

                        // The formatted BMI is parsed back to a float and compared inclusively
                        // with the normal range of the BMI entry. It is then shown as float text,
                        // so "22.5" shows as 22.5 and "0" as 0.0.
                        float BMI = Float.parseFloat(calculateBMI(height, weight));
                        if ((BMI >= minNormalReading) && (BMI <= maxNormalReading)) {
                            txtBMI.setTextColor(Color.parseColor("#5e5e5e"));
                        } else {
                            txtBMI.setTextColor(Color.RED);
                        }

                        txtBMI.setText(BMI + "");
                    }

                }
            });

            // Called after the listener is attached and the meter is added, with the local default
            // of 0.
            tracker.scrollToWeight(defaultValue);

        }
    }


    /**
     * Builds a single vertical_tracker panel with a header row and a meter row, adding one column
     * to each for every vital other than BMI. As in buildHorizontalPicker, every shown vital also
     * gets a tagged value row. The panel is attached to lnrTrackers once, after the loop.
     */
    @SuppressWarnings("SuspiciousNameCombination")
	private void buildVerticalPicker() {
        View trackerView = layoutInflater.inflate(R.layout.vertical_tracker, null);

        LinearLayout lnrHeaders = (LinearLayout) trackerView.findViewById(R.id.lnrHeader);
        LinearLayout lnrTrackerContainer = (LinearLayout) trackerView.findViewById(R.id.lnrTrackersContainer);

        for (int i = 0; i < selectedVitalsDetails.size(); i++) {

            VitalDetails vitalDetails = selectedVitalsDetails.get(i);

            if ((vitalDetails.getVitalCode().equalsIgnoreCase(HC_CODE)) && (age > HC_MAX_AGE)) {
                continue;
            }

            View vitalValueView = layoutInflater.inflate(R.layout.vital_entry_value, null);
            vitalValueView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

            TextView txtVitalName = (TextView) vitalValueView.findViewById(R.id.txtVitalName);
            txtVitalName.setTextAppearance(mAppContext, R.style.TextView_Header_20_Blue);
            final TextView txtVitalValue = (TextView) vitalValueView.findViewById(R.id.txtVitalValue);
            txtVitalValue.setTextAppearance(mAppContext, R.style.TextView_Header_32_Blue);
            TextView txtVitalUnit = (TextView) vitalValueView.findViewById(R.id.txtVitalUnit);
            txtVitalUnit.setTextAppearance(mAppContext, R.style.TextView_Header_20_Blue);

            txtVitalName.setText(vitalDetails.getVitalName());
            txtVitalUnit.setText(vitalDetails.getVitalUnit());

            String vitalCode = vitalDetails.getVitalCode();

			@SuppressWarnings("UnusedAssignment")
            HashMap<String, String> tag = new HashMap<String, String>();
            tag.put("vitalId", "" + vitalDetails.getVitalId());
            tag.put("vitalCode", vitalCode);
            tag.put("vitalIndex", "" + i);
            txtVitalValue.setTag(tag);

            lnrVitalsValueContainer.addView(vitalValueView);

            float defaultValue = 0.0f;

            txtVitalValue.setText(vitalDetails.getMinValue() + "");

            if (vitalDetails.getVitalName().equalsIgnoreCase(BMI_CODE)) {
                continue;
            }

            TextView txtHeader = new TextView(getApplicationContext());
            txtHeader.setText(vitalDetails.getVitalName());
            txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            txtHeader.setTextColor(getResources().getColor(R.color.txt_vital_color));

            // One params object (weight 1, centre gravity, a small left margin) is given to both
            // the header and the meter, so each header sits over its meter column.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            params.gravity = Gravity.CENTER;
            params.leftMargin = DeviceUtilities.convertPxToDp(getApplicationContext(), 5);
            txtHeader.setLayoutParams(params);
            txtHeader.setGravity(Gravity.CENTER);

            lnrHeaders.addView(txtHeader);

            VerticalMeterViews verticalTracker = new VerticalMeterViews(getApplicationContext());
            verticalTracker.setTag(vitalDetails.getVitalCode());
            verticalTracker.setMinReading(vitalDetails.getMinValue());
            verticalTracker.setMaxReading(vitalDetails.getMaxValue());
            verticalTracker.setSteps(vitalDetails.getSteps());
            verticalTracker.setMinNormalReading(vitalDetails.getFromValue());
            verticalTracker.setMaxNormalReading(vitalDetails.getToValue());
            // Each meter gets the outer CustomScrollView through its public parentScrollView field
            // before init() is called.
            verticalTracker.parentScrollView = customScrollView;
            verticalTracker.init();
            verticalTracker.invalidate();

            verticalTracker.setLayoutParams(params);

            verticalTracker.setVerticalMeterViewListener(new VerticalMeterViews.VerticalMeterViewListener() {
                @Override
                public void getScrollPosition(VerticalMeterViews tracker, double paramDouble, boolean normal) {

                    if (normal) {
                        txtVitalValue.setTextColor(Color.parseColor("#5e5e5e"));
                    } else {
                        txtVitalValue.setTextColor(Color.RED);
                    }

                    // Written before the BMI pass below, as in the horizontal picker.
                    txtVitalValue.setText(paramDouble + "");

                    // The inner loop reuses the name i but runs at callback time over every value
                    // row in the container, independent of the builder's loop.
                    if (tracker.getTag().equals(HGT_CODE) || tracker.getTag().equals(WGT_CODE)) {
                        int vitalValueCount = lnrVitalsValueContainer.getChildCount();

                        TextView txtBMI = null;

                        float height, weight;
                        height = 0;
                        weight = 0;
                        float minNormalReading = 0, maxNormalReading = 0;
                        for (int i = 0; i < vitalValueCount; i++) {
                            View vitalValueView = lnrVitalsValueContainer.getChildAt(i);

                            TextView txtVitalValue = (TextView) vitalValueView.findViewById(R.id.txtVitalValue);
                            HashMap<String, String> tag = (HashMap<String, String>) txtVitalValue.getTag();
                            String vitalCode = tag.get("vitalCode");

                            if (vitalCode.equals(HGT_CODE)) {
                                TextView txtHeight = txtVitalValue;
                                height = Float.parseFloat(txtHeight.getText().toString());
                            }

                            if (vitalCode.equals(WGT_CODE)) {
                                TextView txtWeight = txtVitalValue;
                                weight = Float.parseFloat(txtWeight.getText().toString());
                            }

                            // Takes the normal range from the list entry stored in this row's
                            // vitalIndex tag.
                            if (vitalCode.equals(BMI_CODE)) {
                                VitalDetails vitalDetail = selectedVitalsDetails.get(Integer.parseInt(tag.get("vitalIndex")));
                                minNormalReading = vitalDetail.getFromValue();
                                maxNormalReading = vitalDetail.getToValue();
                                txtBMI = txtVitalValue;

                            }
                        }

                        float BMI = Float.parseFloat(calculateBMI(height, weight));
                        if ((BMI >= minNormalReading) && (BMI <= maxNormalReading)) {
                            txtBMI.setTextColor(Color.parseColor("#5e5e5e"));
                        } else {
                            txtBMI.setTextColor(Color.RED);
                        }

                        txtBMI.setText(BMI + "");
                    }
                }
            });

            lnrTrackerContainer.addView(verticalTracker);

            // A black divider two units wide is added after each meter whose list index is below
            // the last index of selectedVitalsDetails.
            if (i < selectedVitalsDetails.size() - 1) {
                View verticalLine = new View(getApplicationContext());
                verticalLine.setBackgroundColor(Color.BLACK);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(DeviceUtilities.convertPxToDp(getApplicationContext(), 2),
                        LinearLayout.LayoutParams.MATCH_PARENT);
                verticalLine.setLayoutParams(params1);
                lnrTrackerContainer.addView(verticalLine);
            }

            verticalTracker.scrollToWeight(defaultValue);
        }

        lnrTrackers.addView(trackerView);
    }

    private void setupDefaults() {

    }

    private void setupEvents() {

    }

    /**
     * Order matters here. The layout must be set before customScrollView is found, and the font,
     * mAppContext, dbHandler and newVitalValues must exist before init, which uses all of them.
     * vitalList is fetched after init because patientId is read there.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceUtilities.hideStatusBar(this);
        overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);

        final Window window = getWindow();
        // Keeps the soft keyboard hidden when the screen opens, although the comment box can take
        // focus on touch.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.vital_entry_screen);

        customScrollView = (CustomScrollView) findViewById(R.id.scrMain);

        OpenSans_Regular_Font = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");

        mAppContext = getApplicationContext();
        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);
        dbHandler = DatabaseHandler.getInstance(mAppContext);
        dbHandler.openDatabase();

        newVitalValues = new ArrayList<PatientVital>();

        init();

        vitalList = ((CoreSystemContext) mAppContext).getPatientVitals(mAppContext, patientId);
    }

    /**
     * Seeds the current* bounds from a single Calendar read and writes today and the present time
     * into the date and time boxes.
     */
    private void setCurrentDateAndTime() {
        final Calendar c = Calendar.getInstance();

        // Current Date
        currentYear = c.get(Calendar.YEAR);
        currentMonth = c.get(Calendar.MONTH);
        currentDay = c.get(Calendar.DAY_OF_MONTH);
        updateDate(currentYear, currentMonth, currentDay);

        // Current Time
        currentHour = c.get(Calendar.HOUR_OF_DAY);
        currentMinute = c.get(Calendar.MINUTE);
        updateTime(currentHour, currentMinute);

    }

    /**
     * monthOfYear is 0-based, as from Calendar and DatePicker, so 1 is added; day 5 of month index
     * 2 is written as 5/3/ followed by the year. The result is kept in selectedDateStr as well as
     * shown.
     */
    @SuppressLint("DefaultLocale")
	private void updateDate(int year, int monthOfYear, int dayOfMonth) {
        selectedDateStr = new StringBuilder().append(dayOfMonth).append("/").append(monthOfYear + 1).append("/")
                .append(year).toString();
        edtDateBox.setText(selectedDateStr);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns RESULT_OK with entryAdded false, so the caller sees that nothing was saved, then
     * plays the slide-out-right animation.
     */
    private void finishActivity() {
        Intent in = new Intent();
        in.putExtra("entryAdded", false);
        setResult(RESULT_OK, in);

        finish();
        overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
    }

    /**
     * The home button finishes without setting a result and without the exit animation used by
     * finishActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds dialogs for the legacy ids DATE_DIALOG_ID and TIME_DIALOG_ID; any other id returns
     * null. Each case takes its bound from the clock when the dialog is created, in locals that
     * shadow the current* fields.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        final Calendar c = Calendar.getInstance();
        Dialog dialog = null;
        switch (id) {
            case DATE_DIALOG_ID:
                int currentYear = c.get(Calendar.YEAR);
                int currentMonth = c.get(Calendar.MONTH);
                int currentDay = c.get(Calendar.DAY_OF_MONTH);

                return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        boolean afterMaxDate = false;
                        Calendar cal = Calendar.getInstance();
                        if (year > currentYear) {
                            afterMaxDate = true;
                        }

                        else if (year == currentYear) {
                            if (monthOfYear > currentMonth) {
                                afterMaxDate = true;
                            }

                            else if (monthOfYear == currentMonth) {
                                if (dayOfMonth > currentDay) {
                                    afterMaxDate = true;
                                }
                            }
                        }

                        // An invalid date shows a toast and moves the picker back to the date in
                        // the date box.
                        if (afterMaxDate) {
                            Toast.makeText(mAppContext, "Please select a valid date", Toast.LENGTH_SHORT).show();

                            // The date box holds day/month/year with a 1-based month
                            String[] prevDate = edtDateBox.getText().toString().split("/");
                            view.updateDate(Integer.parseInt(prevDate[2]), Integer.parseInt(prevDate[1]) - 1, Integer.parseInt(prevDate[0]));
                        }

                        else {
                            // Unlike mDateSetListener, an accepted date here leaves the time box
                            // unchanged.
                            updateDate(year, monthOfYear, dayOfMonth);
                        }
                    }

                }, currentYear, currentMonth, currentDay);

            // Reached only for TIME_DIALOG_ID, because the date case returns directly.
            case TIME_DIALOG_ID:
                final Calendar d = Calendar.getInstance();
                int hour = d.get(Calendar.HOUR_OF_DAY);
                int currentMinute = d.get(Calendar.MINUTE);

                final TimePickerDialog TimeDlg = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        boolean afterMaxTime = false;
                        SimpleDateFormat curFormater = new SimpleDateFormat("dd/MM/yyyy");
                        Date selectedDate = getDateFromString(selectedDateStr, "dd/MM/yyyy");

                        Calendar cal = Calendar.getInstance();
                        Date todaysDate = cal.getTime();

                        String strselectedDate = curFormater.format(selectedDate);
                        String strtodayDate = curFormater.format(todaysDate);

                        // As in mTimeSetListener, the hour and minute bound applies only when the
                        // selected date is today.
                        if (strselectedDate.equals(strtodayDate)) {
                            if (hourOfDay > hour) {
                                afterMaxTime = true;
                            }

                            else if (hourOfDay == hour && minute > currentMinute) {
                                afterMaxTime = true;
                            }
                        }

                        if (afterMaxTime) {
                            Toast.makeText(mAppContext, "Please select a valid time", Toast.LENGTH_SHORT).show();

                            // On rejection, the picker is reset from the first two colon-separated
                            // tokens of the time box, using the hour exactly as it is shown there.
                            String[] prevTime = edtTimeBox.getText().toString().split(":");

                            view.setCurrentHour(Integer.parseInt(prevTime[0]));
                            view.setCurrentMinute(Integer.parseInt(prevTime[1]));

                        }

                        else {
                            updateTime(hourOfDay, minute);

                        }
                    }

                }, hour, currentMinute, false);
                return TimeDlg;

        }
        return dialog;
    }

    /**
     * Only the back arrow is handled here; the save button and the date and time boxes get their
     * own listeners in init.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finishActivity();

                break;

        }
    }

    /**
     * Ids passed to onCreateDialog to choose between the date and the time dialog.
     */
    private static final int DATE_DIALOG_ID = 0;
    private static final int TIME_DIALOG_ID = 1;
}
