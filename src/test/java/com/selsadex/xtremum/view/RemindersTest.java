package com.selsadex.xtremum.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selsadex.controller.reminders.AlarmReceiver;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.xtremum.AppHost;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.controller.PatientLabtestAddActivity;
import com.selsadex.xtremum.controller.MyFamilyMemberMasterActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.List;

/** A medication's reminder, its alarm, the alert screen, reminder settings and the meal schedule. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordsOneTest.DeviceFilter.class)
public class RemindersTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Rule
    public AppHost host = new AppHost();
    private Activity family;

    @Before
    public void signIn() throws Exception {
        family = RecordsOneTest.signIn(host);
    }

    /** A medication taken once a day after breakfast, with "remind me" switched on on its screen. */
    private MyFamilyMemberMasterActivity remindMe(String dosage) throws Exception {
        RecordsOneTest.record(host, "PatientMedication", "patientMedicationId", "drugId", 5001, "brandName", "Crocin",
                "frequencyId", 331, "remarkId", 301, "durationId", 0, "doseId", 0, "dosageId", 0, "dosage", dosage,
                "doseUnitId", 0, "statusId", 201);
        MyFamilyMemberMasterActivity records = RecordsOneTest.open(host, family, -1);
        RecordsOneTest.tap(records, R.id.lstPatientMedication, 0).findViewById(R.id.tbReminders).performClick();
        return records;
    }

    private static AlarmManager alarmManager() {
        return RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
    }

    private static List<Long> alarmTimes() {
        List<Long> times = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms())
            times.add(alarm.getTriggerAtMs());
        return times;
    }

    /** The device's clock reaches the alarm: its broadcast goes out. */
    private static void fire(ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        AppHost.until(() -> true);
    }

    private static List<Notification> notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** The alert screen, opened from the notification. */
    private <T extends Activity> T openNotification() throws Exception {
        return host.start(shadowOf(notifications().get(0).contentIntent).getSavedIntent());
    }

    private static void sql(String table, String column, Object value) {
        ContentValues values = new ContentValues();
        values.put(column, String.valueOf(value));
        DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).getDatabase().update(table, values, null, null);
    }

    @Test
    public void alarmNotifiesAndSetsTheNextDay() throws Exception {
        remindMe("1");
        ScheduledAlarm alarm = shadowOf(alarmManager()).getNextScheduledAlarm();
        assertEquals("09:00", new java.text.SimpleDateFormat("HH:mm").format(alarm.getTriggerAtMs()));
        fire(alarm);
        assertEquals("Asha" + family.getString(R.string._s_medication_reminder),
                notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(alarmTimes().contains(alarm.getTriggerAtMs() + DAY));
    }

    /** An alarm that the device delivers a few seconds after its time still notifies. */
    @Test
    public void alarmDeliveredSecondsLateStillNotifies() throws Exception {
        remindMe("1");
        ScheduledAlarm alarm = shadowOf(alarmManager()).getNextScheduledAlarm();
        sql(DatabaseHandler.TABLE_REMINDER_TIME, "reminder_time", System.currentTimeMillis() - 5000);
        fire(alarm);
        assertEquals(1, notifications().size());
    }

    /** With reminders on, a new frequency is kept once the dialog's OK removes the reminders, and saved. */
    @Test
    public void frequencyChangedWithRemindersOnIsSaved() throws Exception {
        View row = RecordsOneTest.row(remindMe("1"), R.id.lstPatientMedication, 0);
        row.findViewById(R.id.btnEdit).performClick();
        RecordsOneTest.select(row, R.id.spnrFrequency, "Thrice a day (1-1-1)");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.until(() -> true);
        assertEquals(0, alarmTimes().size());
        row.findViewById(R.id.imgSave).performClick();
        AppHost.toast();
        assertEquals(335, host.server.store.all("PatientMedication", "drugId", "5001").get(0).get("frequencyId").getAsInt());
    }

    /** The alert screen of a medication without a dosage shows its due time; Done closes it. */
    @Test
    public void alertScreenShowsTheMedicationDue() throws Exception {
        remindMe("");
        fire(shadowOf(alarmManager()).getNextScheduledAlarm());
        Activity alert = openNotification();
        List<String> texts = AppHost.texts(alert);
        assertTrue(texts.toString(), texts.contains("Asha" + alert.getString(R.string._s_medicine_) + "Crocin"));
        assertTrue(texts.toString(), texts.contains(alert.getString(R.string.due_at_) + "09:00 AM"));
        AppHost.click(alert, R.id.rltDone);
        assertTrue(alert.isFinishing());
    }

    /** A snooze sets an alarm that many minutes on and keeps the next day's alarm of a daily reminder. */
    @Test
    public void snoozeKeepsTheNextDay() throws Exception {
        remindMe("1");
        ScheduledAlarm alarm = shadowOf(alarmManager()).getNextScheduledAlarm();
        fire(alarm);
        Activity alert = openNotification();
        AppHost.click(alert, R.id.rltSnooze);
        long now = System.currentTimeMillis();
        AppHost.click(alert, R.id.rltSnooz15Min);
        assertTrue(alert.isFinishing());
        List<Long> times = alarmTimes();
        assertTrue(times.contains(alarm.getTriggerAtMs() + DAY));
        assertTrue(times.toString(), times.stream().anyMatch(t -> Math.abs(t - now - 15 * 60000) < 5000));
    }

    /** A weekly reminder comes back a week on, and none comes past the reminder's end date. */
    @Test
    public void nextOccurrenceIsAWeekOnUntilTheEndDate() throws Exception {
        remindMe("1");
        sql(DatabaseHandler.TABLE_REMINDER, "reminder_interval", "SPECIFIC_DAYS");
        ScheduledAlarm alarm = shadowOf(alarmManager()).getNextScheduledAlarm();
        fire(alarm);
        assertTrue(alarmTimes().contains(alarm.getTriggerAtMs() + 7 * DAY));
        sql(DatabaseHandler.TABLE_REMINDER, "end_date", alarm.getTriggerAtMs() + 8 * DAY);
        ScheduledAlarm next = shadowOf(alarmManager()).getNextScheduledAlarm();
        int before = shadowOf(alarmManager()).getScheduledAlarms().size();
        fire(next);
        assertEquals(before, shadowOf(alarmManager()).getScheduledAlarms().size());
        assertEquals(2, notifications().size());
    }

    /** An alarm whose reminder was switched off (and its row removed) shows nothing. */
    @Test
    public void alarmOfARemovedReminderShowsNothing() throws Exception {
        MyFamilyMemberMasterActivity records = remindMe("1");
        ScheduledAlarm alarm = shadowOf(alarmManager()).getNextScheduledAlarm();
        RecordsOneTest.row(records, R.id.lstPatientMedication, 0).findViewById(R.id.tbReminders).performClick();
        assertEquals(0, alarmTimes().size());
        fire(alarm);
        assertEquals(0, notifications().size());
        assertEquals(0, alarmTimes().size());
    }

    /** After a reboot (alarms gone) every reminder is set again. */
    @Test
    public void rebootSetsTheAlarmsAgain() throws Exception {
        remindMe("1");
        List<Long> times = alarmTimes();
        for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms())
            alarmManager().cancel(alarm.operation);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)
                .setClass(RuntimeEnvironment.getApplication(), AlarmReceiver.class));
        AppHost.until(() -> true);
        assertEquals(times, alarmTimes());
    }

    /** The family screen's Preferences. */
    private Activity preferences() throws Exception {
        shadowOf(family).clickMenuItem(R.id.menu_preferences);
        return host.next();
    }

    /** Switched off in the reminder settings, a record's alarm shows nothing; switched on again, it does. */
    @Test
    public void reminderSettingsSwitchReminders() throws Exception {
        remindMe("1");
        ScheduledAlarm alarm = shadowOf(alarmManager()).getNextScheduledAlarm();
        AppHost.click(preferences(), R.id.txtReminderSetting);
        Activity settings = host.next();
        ToggleButton all = settings.findViewById(R.id.tbReminders);
        assertTrue(all.isChecked());
        all.performClick();
        fire(alarm);
        assertEquals(0, notifications().size());
        AppHost.click(settings, R.id.txtMedicationReminderSetting);
        Activity medications = host.next();
        View row = RecordsOneTest.row(medications, R.id.lstData, 0);
        assertEquals("Crocin", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
        row.findViewById(R.id.tbReminders).performClick();
        medications.onBackPressed();
        fire(alarm);
        assertEquals(1, notifications().size());
    }

    /** The meal schedule with the after-breakfast hour chosen, closed with its back button. */
    private FragmentActivity afterBreakfastAt(String hour) throws Exception {
        AppHost.click(preferences(), R.id.txtMealSchedule);
        FragmentActivity schedule = host.next();
        View morning = schedule.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
        RecordsOneTest.select(morning.findViewById(R.id.lnrAfterMeal), R.id.spnrHour, hour);
        AppHost.click(schedule, R.id.imgDownBack);
        return schedule;
    }

    /** The meal schedule's times are saved, and a medication's reminder comes at them. */
    @Test
    public void mealScheduleSetsTheReminderTimes() throws Exception {
        FragmentActivity schedule = afterBreakfastAt("10");
        assertTrue(schedule.isFinishing());
        remindMe("1");
        assertEquals("10:00", new java.text.SimpleDateFormat("HH:mm").format(shadowOf(alarmManager()).getNextScheduledAlarm().getTriggerAtMs()));
    }

    /** A dose due at midnight (12 am in the meal schedule) is shown on the alert screen as 12:00 AM. */
    @Test
    public void alertScreenShowsAMidnightDoseAtTwelve() throws Exception {
        afterBreakfastAt("12");
        remindMe("");
        fire(shadowOf(alarmManager()).getNextScheduledAlarm());
        Activity alert = openNotification();
        assertTrue(AppHost.texts(alert).toString(), AppHost.texts(alert).contains(alert.getString(R.string.due_at_) + "12:00 AM"));
    }

    /** The reminder dialog that a record row's view opens, with a repeat (and a date) chosen; Done. */
    private void setReminder(Activity records, int listId, int viewId, String repeat, Calendar date) {
        View dialog = reminderDialog(records, listId, viewId);
        RecordsOneTest.select(dialog, R.id.spnrSelectDay, repeat);
        if (date != null)
            for (String[] field : new String[][] {{"" + R.id.spnrYear, "yyyy"}, {"" + R.id.spnrMonth, "MMM"}, {"" + R.id.spnrDay, "dd"}})
                RecordsOneTest.select(dialog, Integer.parseInt(field[0]), new SimpleDateFormat(field[1], Locale.ENGLISH).format(date.getTime()));
        dialog.findViewById(R.id.imgDone).performClick();
        AppHost.until(() -> true);
    }

    /** The reminder dialog that a record row's view opens. */
    private static View reminderDialog(Activity records, int listId, int viewId) {
        RecordsOneTest.row(records, listId, 0).findViewById(viewId).performClick();
        AppHost.until(() -> true);
        return ((FragmentActivity) records).getSupportFragmentManager().findFragmentById(R.id.content)
                .getChildFragmentManager().findFragmentByTag("reminderSettings").getView();
    }

    /** The family's appointment with a doctor on the day, at the time ("hh:mm:ss a"), opened on the appointments screen. */
    private Activity openAppointment(Calendar day, String time) throws Exception {
        JsonObject appointment = new JsonObject();
        appointment.addProperty("personId", host.user.personId);
        appointment.addProperty("doctorName", "Meera Kulkarni");
        appointment.addProperty("appointmentDate", new SimpleDateFormat("dd MMM, yyyy", Locale.ENGLISH).format(day.getTime()) + " " + time);
        appointment.addProperty("accountName", "Sunrise Clinic");
        appointment.addProperty("isCancelled", false);
        host.server.store.put("Appointment", "appoimentId", appointment);
        AppHost.click(family, R.id.btnAppointment);
        Activity records = host.next();
        RecordsOneTest.tap(records, R.id.lstvwAppointment, 0);
        return records;
    }

    /**
     * An appointment's reminder "A day before" comes on the evening before the appointment; with a
     * second reminder set too, the reopened dialog keeps that repeat, and Done keeps the alarm.
     */
    @Test
    public void appointmentReminderADayBeforeKeepsItsRepeatWhenReopened() throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        Activity records = openAppointment(day, "04:30:00 PM");
        View dialog = reminderDialog(records, R.id.lstvwAppointment, R.id.tbReminders);
        RecordsOneTest.select(dialog, R.id.spnrSelectDay, "A day before");
        RecordsOneTest.select(dialog, R.id.spnrHour, "08");
        RecordsOneTest.select(dialog, R.id.spnrMinute, "00");
        RecordsOneTest.select(dialog, R.id.spnrAMPM, "pm");
        RecordsOneTest.select(dialog, R.id.spnrSecondAlertOption, "5 min before");
        dialog.findViewById(R.id.imgDone).performClick();
        AppHost.until(() -> true);
        SimpleDateFormat at = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH);
        Calendar before = (Calendar) day.clone();
        before.add(Calendar.DATE, -1);
        String evening = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(before.getTime()) + " 20:00";
        List<String> times = new ArrayList<>();
        alarmTimes().forEach(time -> times.add(at.format(time)));
        assertTrue(times.toString(), times.contains(evening));

        View reopened = reminderDialog(records, R.id.lstvwAppointment, R.id.txtChangeReminders);
        assertEquals("A day before", ((android.widget.Spinner) reopened.findViewById(R.id.spnrSelectDay)).getSelectedItem());
        reopened.findViewById(R.id.imgDone).performClick();
        AppHost.until(() -> true);
        times.clear();
        alarmTimes().forEach(time -> times.add(at.format(time)));
        assertTrue(times.toString(), times.contains(evening));
        // Saved again after the second reminder's row, the first reminder still comes back with its slot.
        View third = reminderDialog(records, R.id.lstvwAppointment, R.id.txtChangeReminders);
        assertEquals("A day before", ((android.widget.Spinner) third.findViewById(R.id.spnrSelectDay)).getSelectedItem());
        assertEquals("08", ((android.widget.Spinner) third.findViewById(R.id.spnrHour)).getSelectedItem());
    }

    /**
     * A reminder set for an appointment on a date is stored and its alarm set; its alert shows the
     * doctor and the clinic, Direction opens the map; changed to every day, it replaces the first.
     */
    @Test
    public void appointmentReminderSetAlertedAndChanged() throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 3);
        Activity records = openAppointment(day, "10:00:00 AM");
        setReminder(records, R.id.lstvwAppointment, R.id.tbReminders, "Pick a date", day);
        ScheduledAlarm alarm = shadowOf(alarmManager()).getNextScheduledAlarm();
        SimpleDateFormat date = new SimpleDateFormat("dd MMM yyyy");
        assertEquals(date.format(day.getTime()), date.format(alarm.getTriggerAtMs()));

        fire(alarm);
        Activity alert = openNotification();
        assertTrue(AppHost.texts(alert).toString(), AppHost.texts(alert).contains(alert.getString(R.string.with_) + "Meera Kulkarni\nSunrise Clinic"));
        AppHost.click(alert, R.id.rltCall);
        assertEquals(alert.getString(R.string.no_contact_number_is_available), AppHost.toast());
        AppHost.click(alert, R.id.rltDirection);
        assertEquals("geo:0,0?q=Sunrise%20Clinic", host.nextIntent().getDataString());

        setReminder(records, R.id.lstvwAppointment, R.id.txtChangeReminders, "Everyday", null);
        assertEquals(1, alarmTimes().size());
        assertTrue(alarmTimes().get(0) < alarm.getTriggerAtMs() - DAY);
    }

    /** A lab test's reminder alerts with the test and opens its results and reports. */
    @Test
    public void labTestReminderAlertOpensItsReports() throws Exception {
        long id = RecordsOneTest.record(host, "PatientLabtest", "patientLabtestId", "codeId", "5001", "description", "Complete Blood Count",
                "recommendedDate", "05 Mar, 2026 10:30:00 AM", "recommendedBy", "Dr Mehta", "labStatusId", 411).get("patientLabtestId").getAsLong();
        Activity records = RecordsOneTest.open(host, family, 6);
        RecordsOneTest.tap(records, R.id.lstPatientLabtest, 0);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        setReminder(records, R.id.lstPatientLabtest, R.id.tbReminders, "Pick a date", day);
        fire(shadowOf(alarmManager()).getNextScheduledAlarm());
        Activity alert = openNotification();
        assertTrue(AppHost.texts(alert).toString(), AppHost.texts(alert).contains("Asha's Complete Blood Count" + alert.getString(R.string._lab_test)));
        AppHost.click(alert, R.id.rltAttachments);
        Intent results = host.nextIntent();
        assertEquals(PatientLabtestAddActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(id, results.getLongExtra("patientLabtestId", 0));
        assertEquals(host.user.personId, results.getLongExtra("personId", 0));
    }
}
