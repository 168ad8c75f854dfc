/*
 * Shows a fired reminder as a dialog-style screen and acts on the user's choice. onCreate loads
 * the Reminder and its ReminderTime named by the intent extras. setDialogFields then fetches the
 * linked medication, lab test, appointment or imaging record to build the title and message and to
 * pick the visible action buttons. Every button and its icon go to one onClick, which dials, opens
 * a map or a detail screen, snoozes through MyAlarmManager, or closes. Closing through
 * finishActivity drops this time from the reminder, but choosing a snooze length finishes without
 * removing it.
 */
package com.selsadex.controller.reminders;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.ObjectAnimator;
import com.selsadex.R;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrCustomViewDialogFragment;
import com.selsadex.controller.reminders.MyAlarmManager.SNOOZE_TIMING;
import com.selsadex.controller.reminders.Reminder.REMINDER_TYPE;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.PatientAppointment;
import com.selsadex.model.PatientImaging;
import com.selsadex.model.PatientLabtest;
import com.selsadex.model.PatientMedication;
import com.selsadex.model.custom.views.CustomScrollView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Registers itself as the click listener for every button, so onClick tells the buttons apart by
 * view id.
 */
public class ReminderAndAlertsActivity extends FragmentActivity implements
        View.OnClickListener {
    private Context mAppContext;
    private DatabaseHandler dbHandler;
    private RelativeLayout rltSnooze, rltCall, rltAttachment, rltDone,
            rltSkip, rltDirection, rltSnooz5Min, rltSnooz15Min, rltSnooz30Min,
            rltSnooz1Hour;

    private CustomScrollView scrBottomContainer;
    private RelativeLayout rltBottom, rltTopContainer;
    private ProgressBar pbCallDataLoading;
    private ImageButton imgSnooze, imgCall, imgAttachment, imgDone, imgSkip,
            imgDirection, imgClose, imgSnooz5Min, imgSnooz15Min, imgSnooz30Min,
            imgSnooz1Hour;

    private LinearLayout lnrSnoozeContainer, lnrOptionContainer;
    private ReminderTime reminderTime;
    private Reminder reminder;
    /**
     * Target translationY for the bottom panel, read by translateBottomContainer; it is non-zero
     * only during a Snooze tap and is reset to 0 right after each animation.
     */
    private float translateDistance;
    private String title, message;
    /**
     * Default snooze length; each snooze option overwrites it just before setSnoozeTime uses it.
     */
    private SNOOZE_TIMING selectedSnooze = SNOOZE_TIMING.FIVE_MIN;
    /**
     * Numbers offered by the Call action; only setDialogFields fills it, and only for appointment
     * reminders with a non-empty doctor number.
     */
    private ArrayList<String> doctorContacts;
    private MyAlarmManager alarmManager;
    private SharedPreferenceManager preferenceManager;

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.rltSnooze || id == R.id.imgSnooze) {

            // Snooze slides the bottom panel up by the converted 70-unit offset to reveal the
            // snooze choices.
            translateDistance = -DeviceUtilities.convertPxToDp(mAppContext, 70);

            translateBottomContainer();
            // Resetting to 0 makes the next translate, such as a tap on the top container, animate
            // the panel back to its resting position, because translationY is an absolute offset.
            translateDistance = 0f;

        } else if (id == R.id.rltCall || id == R.id.imgCall) {

            REMINDER_TYPE rType = reminder.getReminderType();
            if (rType == REMINDER_TYPE.APPOINTMENT_REMINDER) {

                // One number dials straight away, several open a picker dialog tagged "sendCall",
                // and none shows a toast.
                if (doctorContacts != null && doctorContacts.size() > 0) {
                    if (doctorContacts.size() == 1) {
                        sendCall(doctorContacts.get(0));
                    } else {
                        XtrCustomViewDialogFragment dialog = XtrCustomViewDialogFragment
                                .newInstance("sendCall", doctorContacts);
                        dialog.show(getSupportFragmentManager(),
                                "numberPickDialog");
                    }
                } else {
                    Toast.makeText(mAppContext,
                            mAppContext.getString(R.string.no_contact_number_is_available),
                            Toast.LENGTH_SHORT).show();
                }
            }

        } else if (id == R.id.rltDirection || id == R.id.imgDiretion) {
            REMINDER_TYPE rType = reminder.getReminderType();
            if (rType == REMINDER_TYPE.APPOINTMENT_REMINDER) {
                // Re-queries the appointment on each tap instead of keeping the one loaded in
                // setDialogFields.
                PatientAppointment appointment = getPatientAppointment();
                Log.i("TAG", "CLINIC ADDRESS, address = "
                        + appointment.getClinicAddress());

                String address = appointment.getClinicAddress();
                // An address made only of whitespace counts as missing and gets the toast instead
                // of a map.
                if (address != null && address.trim().length() > 0) {
                    DeviceUtilities.launchMap(this, "",
                            appointment.getClinicAddress());
                } else {
                    Toast.makeText(mAppContext,
                            mAppContext.getString(R.string.no_address_available),
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == R.id.rltAttachments || id == R.id.imgAttachments) {

            REMINDER_TYPE rType = reminder.getReminderType();
            if (rType == REMINDER_TYPE.LABTEST_REMINDER) {

                PatientLabtest labtest = getPatientLabtest();

                try {
                    // The target activity is resolved by name at run time. If the class is not
                    // present, the exception is printed, nothing starts, and the reminder time is
                    // still consumed below.
                    Class c = Class
                            .forName("com.selsadex.xtremum.controller.PatientLabtestAddActivity");

                    Intent intentUpdateLabtest = new Intent(mAppContext, c);
                    intentUpdateLabtest
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentUpdateLabtest.putExtra("codeId", labtest.getCodeId());
                    intentUpdateLabtest.putExtra("codeDescription",
                            labtest.getDescription());
                    intentUpdateLabtest.putExtra("patientId",
                            reminder.getPatientId());
                    intentUpdateLabtest.putExtra("action", Constants.ACTION_UPDATE);
                    intentUpdateLabtest.putExtra("patientName",
                            reminder.getPatientName());
                    intentUpdateLabtest.putExtra("personId", reminder.getPersonId());
                    intentUpdateLabtest.putExtra("patientLabtestId",
                            labtest.getPatientLabtestId());
                    intentUpdateLabtest.putExtra("reportType", "LAB_REPORT");
                    startActivity(intentUpdateLabtest);

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            } else if (rType == REMINDER_TYPE.IMAGING_REMINDER) {
                PatientImaging imaging = getPatientImaging();
                try {
                    Class inputClass = Class
                            .forName("com.selsadex.xtremum.view.SpecificImagingActivity");
                    Intent specificImagingIntent = new Intent(mAppContext,
                            inputClass);
                    specificImagingIntent.putExtra("description",
                            imaging.getDescription());
                    specificImagingIntent.putExtra("patientId",
                            reminder.getPatientId());
                    specificImagingIntent.putExtra("patientRadiologyId",
                            imaging.getPatientRadiologyId());
                    startActivity(specificImagingIntent);

                } catch (ClassNotFoundException e) {

                    e.printStackTrace();
                }

            }
            // Attachments always ends the reminder time, whether or not a detail screen was
            // launched, and for any reminder type.
            finishActivity();
        } else if (id == R.id.rltDone || id == R.id.imgDone) {
            finishActivity();
        } else if (id == R.id.rltSkip || id == R.id.imgSkip) {
            finishActivity();
        }  else if(id == R.id.rltSnooz5Min || id == R.id.imgSnooz5Min){
            // Each snooze option stores its length and then snoozes and closes at once; none of
            // them calls finishActivity.
            selectedSnooze = SNOOZE_TIMING.FIVE_MIN;
            setSnoozeTime();

        }else if(id == R.id.rltSnooz15Min || id == R.id.imgSnooz15Min){
            selectedSnooze = SNOOZE_TIMING.FIFTEEN_MIN;
            setSnoozeTime();
        }else if(id == R.id.rltSnooz30Min || id == R.id.imgSnooz30Min){
            selectedSnooze = SNOOZE_TIMING.THIRTY_MIN;
            setSnoozeTime();
        }else if(id == R.id.rltSnooz1Hour || id == R.id.imgSnooz1Hour){
            selectedSnooze = SNOOZE_TIMING.ONE_HOUR;
            setSnoozeTime();
        }

        else if (id == R.id.rltTopContainer) {

            // Animates rltBottom to translateDistance, which is 0 here after any earlier Snooze
            // tap, so the panel returns to rest.
            translateBottomContainer();
            translateDistance = 0f;

        } else if (id == R.id.imgClose) {
            finishActivity();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medication_reminder_dialog1);
        mAppContext = getApplicationContext();
        dbHandler = DatabaseHandler.getInstance(mAppContext);
        // The handler is a shared instance; the database is opened before the reminder lookups
        // below.
        dbHandler.openDatabase();
        alarmManager = MyAlarmManager.getMyAlarmManagerInstance(mAppContext);
        preferenceManager = SharedPreferenceManager
                .getPreferenceManagerInstance(mAppContext);
        doctorContacts = new ArrayList<>();

        Bundle bundle = getIntent().getExtras();
        long reminderId = 0, reminderTimeId = 0;
        // Both ids must be present. setDialogFields and later clicks read reminder and
        // reminderTime without null checks, and a missing long extra reads as 0.
        if (bundle != null) {
            reminderId = bundle.getLong("reminderId");
            reminder = dbHandler.getReminderById(reminderId);
            reminderTimeId = bundle.getLong("reminderTimeId");
            reminderTime = reminder.getReminderTimeById(reminderTimeId);
        }

        rltSnooze = (RelativeLayout) findViewById(R.id.rltSnooze);

        rltCall = (RelativeLayout) findViewById(R.id.rltCall);
        rltAttachment = (RelativeLayout) findViewById(R.id.rltAttachments);
        rltDone = (RelativeLayout) findViewById(R.id.rltDone);
        rltSkip = (RelativeLayout) findViewById(R.id.rltSkip);
        rltDirection = (RelativeLayout) findViewById(R.id.rltDirection);
        rltSnooz5Min = (RelativeLayout) findViewById(R.id.rltSnooz5Min);
        rltSnooz15Min = (RelativeLayout) findViewById(R.id.rltSnooz15Min);
        rltSnooz30Min = (RelativeLayout) findViewById(R.id.rltSnooz30Min);
        rltSnooz1Hour = (RelativeLayout) findViewById(R.id.rltSnooz1Hour);
        lnrOptionContainer = (LinearLayout) findViewById(R.id.lnrOptionsContainer);
        lnrSnoozeContainer = (LinearLayout) findViewById(R.id.lnrSnoozeContainer);

        rltBottom = (RelativeLayout) findViewById(R.id.rltBottom);
        rltTopContainer = (RelativeLayout) findViewById(R.id.rltTopContainer);

        scrBottomContainer = (CustomScrollView) findViewById(R.id.scrBottomContainer);
        // The options panel is moved only by translateBottomContainer, not by user scrolling.
        scrBottomContainer.setAllowScrolling(false);

        imgSnooze = (ImageButton) findViewById(R.id.imgSnooze);
        imgCall = (ImageButton) findViewById(R.id.imgCall);
        imgAttachment = (ImageButton) findViewById(R.id.imgAttachments);
        imgDone = (ImageButton) findViewById(R.id.imgDone);
        imgSkip = (ImageButton) findViewById(R.id.imgSkip);
        imgClose = (ImageButton) findViewById(R.id.imgClose);
        imgDirection = (ImageButton) findViewById(R.id.imgDiretion);

        imgSnooz5Min = (ImageButton) findViewById(R.id.imgSnooz5Min);
        imgSnooz15Min = (ImageButton) findViewById(R.id.imgSnooz15Min);
        imgSnooz30Min = (ImageButton) findViewById(R.id.imgSnooz30Min);
        imgSnooz1Hour = (ImageButton) findViewById(R.id.imgSnooz1Hour);

        // Must run after the views are found, since it sets their visibility, and before the
        // TextViews below are filled, since it computes title and message.
        setDialogFields();

        rltTopContainer.setOnClickListener(this);
        rltSnooze.setOnClickListener(this);
        rltCall.setOnClickListener(this);
        rltAttachment.setOnClickListener(this);
        rltDone.setOnClickListener(this);
        rltSkip.setOnClickListener(this);
        rltDirection.setOnClickListener(this);

        rltSnooz15Min.setOnClickListener(this);
        rltSnooz5Min.setOnClickListener(this);
        rltSnooz30Min.setOnClickListener(this);
        rltSnooz1Hour.setOnClickListener(this);

        rltSnooze.setOnClickListener(this);
        imgSnooze.setOnClickListener(this);
        imgCall.setOnClickListener(this);
        imgAttachment.setOnClickListener(this);
        imgDone.setOnClickListener(this);
        imgSkip.setOnClickListener(this);
        imgClose.setOnClickListener(this);
        imgDirection.setOnClickListener(this);

        imgSnooz5Min.setOnClickListener(this);
        imgSnooz15Min.setOnClickListener(this);
        imgSnooz30Min.setOnClickListener(this);
        imgSnooz1Hour.setOnClickListener(this);

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        TextView txtMessage = (TextView) findViewById(R.id.txtDetail);
        txtTitle.setText(title);
        txtMessage.setText(message);

    }

    /**
     * Hands the current time entry and chosen length to MyAlarmManager, animates the panel back to
     * 0 and closes. The entry stays in the reminder's list.
     */
    private void setSnoozeTime() {
        alarmManager.snoozeReminder(reminderTime, selectedSnooze);
        translateBottomContainer();
        translateDistance = 0f;
        finish();
    }
    /**
     * translationY is animated to an absolute value over 500 ms. The snooze container is made
     * visible on every call, including the slide back down.
     */
    private void translateBottomContainer() {

        ObjectAnimator animation = ObjectAnimator.ofFloat(rltBottom,
                "translationY", translateDistance);

        animation.setDuration(500);
        animation.start();
        lnrSnoozeContainer.setVisibility(View.VISIBLE);

    }

    public PatientAppointment getPatientAppointmentById(long personId,
                                                        long appointmentId) {
        PatientAppointment appointment = new PatientAppointment();
        ArrayList<PatientAppointment> appointments = null;
        String s = "select * from PatientAppointment where person_id = "
                + personId + " and appointment_id = " + appointmentId;

        return appointments.get(0);
    }

    /**
     * Builds title and message from the linked record and shows or hides the five action rows per
     * reminder type. For appointments it also collects the doctor's number for Call. An unmatched
     * type leaves title and message null.
     */
    private void setDialogFields() {
        REMINDER_TYPE rType = reminder.getReminderType();

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(reminderTime.getReminderTime());

        switch (rType) {
            case MEDICATION_REMINDER:
                PatientMedication medication = getPatientMedication();
                title = reminder.getPatientName() + getString(R.string._s_medicine_)
                        + medication.getBrandName();
                String string = getString(R.string.due_at_);
                // Calendar.HOUR is 0–11, so midnight and noon map to 12 and single digits get a
                // leading zero. For example, 00:05 gives hour 0, so the text is "12:05", and 21:07
                // gives hour 9, so the text is "09:07", followed by the AM/PM text.
                int hour = cal.get(Calendar.HOUR);
                if (hour == 0)
                    hour = 12;
                if (hour < 10)
                    string += "0" + hour;
                else
                    string += hour;

                int min = cal.get(Calendar.MINUTE);
                if (min < 10)
                    string += ":0" + min;
                else
                    string += ":" + min;

                string += " " + DeviceUtilities.getAM_PMFromCalender(cal);

                // With an empty or no dosage, the message is only the due-time line.
                if (medication.getDosage() == null
                        || medication.getDosage().equals("")) {
                    message = string;
                } else {
                    message = getString(R.string.take_)
                            + medication.getDosage() + "\n" + string;
                }
                // Medication reminders offer only Done and Skip.
                rltCall.setVisibility(View.GONE);
                rltDirection.setVisibility(View.GONE);
                rltDone.setVisibility(View.VISIBLE);
                rltAttachment.setVisibility(View.GONE);
                rltSkip.setVisibility(View.VISIBLE);
                break;
            case LABTEST_REMINDER:
                PatientLabtest patientlabtest = getPatientLabtest();
                title = reminder.getPatientName() + "'s "
                        + patientlabtest.getDescription()
                        + getString(R.string._lab_test);
                message = getString(R.string.prescribed_by_)
                        + patientlabtest.getRecommendedBy() + "\non "
                        + patientlabtest.getRecommendedDate();
                // Lab test reminders offer Done and Attachments, which opens the lab test screen
                // in onClick.
                rltCall.setVisibility(View.GONE);
                rltDirection.setVisibility(View.GONE);
                rltDone.setVisibility(View.VISIBLE);
                rltAttachment.setVisibility(View.VISIBLE);
                rltSkip.setVisibility(View.GONE);
                break;
            case APPOINTMENT_REMINDER:
                PatientAppointment appointment = getPatientAppointment();
                title = reminder.getPatientName()
                        + getString(R.string._s_appointment);
                message = getString(R.string.with_) + appointment.getDoctorName();
                // A null clinic address leaves the message with only the doctor line; an empty one
                // still adds a newline.
                if (appointment.getClinicAddress() != null)
                    message += "\n" + appointment.getClinicAddress();

                // Only appointment reminders show Call and Directions, which matches the type
                // checks in onClick.
                rltCall.setVisibility(View.VISIBLE);
                rltDirection.setVisibility(View.VISIBLE);
                rltDone.setVisibility(View.VISIBLE);
                rltAttachment.setVisibility(View.GONE);
                rltSkip.setVisibility(View.GONE);

                // A null or empty doctor number leaves doctorContacts empty, so Call shows the
                // no-number toast.
                if (appointment.getDoctorNumber() != null
                        && appointment.getDoctorNumber().length() > 0) {
                    doctorContacts.add(appointment.getDoctorNumber());
                }

                break;
            case IMAGING_REMINDER:
                PatientImaging patientImaging = getPatientImaging();

                title = reminder.getPatientName() + "'s "
                        + patientImaging.getDescription()
                        + getString(R.string._radiology);
                message = getString(R.string.prescribed_by_)
                        + patientImaging.getRecommededBy() + "\non "
                        + patientImaging.getonDate();
                // Imaging reminders offer Done and Attachments, which opens the imaging screen.
                rltCall.setVisibility(View.GONE);
                rltDirection.setVisibility(View.GONE);
                rltDone.setVisibility(View.VISIBLE);
                rltAttachment.setVisibility(View.VISIBLE);
                rltSkip.setVisibility(View.GONE);
                break;

            default:
                break;
        }

    }

    /**
     * ACTION_CALL dials immediately without a confirmation screen and needs the CALL_PHONE
     * permission.
     */
    private void sendCall(String number) {

        Intent calIntent = new Intent(Intent.ACTION_CALL);
        calIntent.setData(Uri.parse("tel:" + number));
        startActivity(calIntent);

    }

    /**
     * Consumes this reminder time and deletes the whole reminder once its list of times is empty,
     * then closes.
     */
    private void finishActivity() {
        // ReminderTime does not override equals, so remove drops an entry only if it is this same
        // object held in the reminder's list.
        reminder.getReminderTime().remove(reminderTime);
        if (reminder.getReminderTime().size() == 0) {

            // The database row is removed only when no times remain; otherwise only the in-memory
            // list changed here.
            dbHandler.removeReminder(reminder);
        }
        finish();
    }

    /**
     * Each lookup filters by the reminder's patient id and its dataAccessId. The first match from
     * getAll is cast to the model type. An empty result throws IndexOutOfBoundsException, and a
     * result of another type throws ClassCastException.
     */
    private PatientLabtest getPatientLabtest() {
        Class<PatientLabtest> c = PatientLabtest.class;
        String whereClause = "  where patientId = " + reminder.getPatientId()
                + " and patientLabtestId = " + reminder.getDataAccessId();
        List<Object> labsObj = new PatientLabtest().getAll(whereClause, false);
        PatientLabtest patientlabtest = c.cast(labsObj.get(0));
        return patientlabtest;
    }

    private PatientImaging getPatientImaging() {
        Class<PatientImaging> c = PatientImaging.class;
        String whereClause = "  where patientId = " + reminder.getPatientId()
                + " and  patientRadiologyId= " + reminder.getDataAccessId();
        List<Object> imagingObj = new PatientImaging().getAll(whereClause,
                false);
        PatientImaging patientImaging = c.cast(imagingObj.get(0));
        return patientImaging;
    }

    private PatientMedication getPatientMedication() {
        Class<PatientMedication> c = PatientMedication.class;
        String whereClause = "  where patientId = " + reminder.getPatientId()
                + " and  patientMedicationId = " + reminder.getDataAccessId();
        List<Object> medsObj = new PatientMedication().getAll(whereClause,
                false);
        PatientMedication medication = c.cast(medsObj.get(0));
        return medication;
    }

    /**
     * Appointments are matched on the reminder's personId rather than its patientId, unlike the
     * other three lookups.
     */
    private PatientAppointment getPatientAppointment() {
        Class<PatientAppointment> c = PatientAppointment.class;
        String whereClause = " where personId = " + reminder.getPersonId()
                + " and appoimentId = " + reminder.getDataAccessId();
        List<Object> listObj = new PatientAppointment().getAll(whereClause,
                false);
        PatientAppointment appointment = c.cast(listObj.get(0));
        return appointment;

    }

}
