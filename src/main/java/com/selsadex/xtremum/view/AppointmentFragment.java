/*
 * Shows a family member's appointments in a list with upcoming and previous tabs, fed from a
 * shared PatientAppointmentList that the application context returns for the person.
 * onActivityCreated reads the patient identity from the host MyFamilyMemberMasterActivity, wires
 * the views in setupUi, subscribes to the list while it is still loading and builds the upcoming
 * tab; updateAppointments rebuilds it once loading ends. Tapping an upcoming row expands its
 * reason panel and binds reminder controls that open ReminderSettingDialogFragment. Swiping a row
 * removes it with an undo, and discarding that undo runs CancelAppointment to send the
 * cancellation to the server. Both tabs share one adapter and one row list, and flag records which
 * tab is showing.
 */
package com.selsadex.xtremum.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.reminders.Reminder;
import com.selsadex.model.CallServer;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.ErrorHandler;
import com.selsadex.model.ListViewObject;
import com.selsadex.model.PatientAppointment;
import com.selsadex.model.PatientAppointmentList;
import com.selsadex.model.SessionManager;
import com.selsadex.model.custom.views.CustomizableTextView;
import com.selsadex.model.custom.views.SwipeDismissList;
import com.selsadex.observer.AppointmentListObserver;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.controller.MyFamilyMemberMasterActivity;
import com.selsadex.xtremum.controller.PatientAppointmentListViewAdapter;
import com.selsadex.xtremum.controller.ReminderSettingDialogFragment;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentFragment extends Fragment implements
		GestureDetector.OnGestureListener, AppointmentListObserver {

	private static final String EXTRA_MODE = "MODE";
	/**
	 * Thresholds read by onFling: a fling counts only when horizontal travel exceeds 120 pixels
	 * and horizontal speed exceeds 200 pixels per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private ViewFlipper mFlipper;
	private GestureDetector gDetector;
	private int mCurrentLayoutState;
	private View appointmentView;
	private TextView txtNoAppt;
	private ImageButton imgAddAppointment;
	private CallServer callServer;
	private ListView lstAppointment;
	private DatabaseHandler dbHandler;
	private SessionManager sessionManager;
	private SharedPreferenceManager preferenceManager;
	/**
	 * Each build method clears its own list and refills it with every stored appointment; the
	 * past-or-upcoming filter is applied only when rows are made.
	 */
	private ArrayList<PatientAppointment> activePatientAppointments,
			inactivePatientAppointments;
	/**
	 * Rows handed to the adapter, shared by both tabs and cleared on each rebuild, so it holds
	 * only the tab currently shown.
	 */
	private ArrayList<ListViewObject> patientAppointmentObjects;
	private TextView txtNoData;
	private String token;
	/**
	 * Row most recently swiped away; the undo and discard closures read this field rather than a
	 * captured copy.
	 */
	private ListViewObject objectToDelete;
	private PatientAppointmentListViewAdapter apptAdapter;
	private ArrayAdapter<String> mAdapter;
	private LinearLayout lnrNoData;
	private LinearLayout lnrHeader;
	private ImageView imgNoData;
	private ImageButton imgLeftIcon;
	private ImageView imgAppointment;
	private long patientId, personId;
	private PatientAppointmentList patientAppointmentList;
	private CustomizableTextView txtTitle;

	private Button btnUpcoming, btnPrevious;
	private ImageView imgTabSelect1, imgTabSelect2;

	private TextView title;
	/**
	 * Also read by the row click handler: reason panels animate only when the upcoming tab (1) is
	 * showing.
	 */
	private int flag = 0;// 1=upcoming 0=previous

	private SwipeDismissList mSwipeList;
	private ProgressBar pbLoading;
	private Typeface OpenSans_Regular_Font;
	private ErrorHandler errorHandler;

	/**
	 * Set by the swipe discard callback just before CancelAppointment runs; doInBackground reads
	 * it.
	 */
	private PatientAppointment apptToCancel;

	private Activity mActivity;
	private Context mAppContext;
	/**
	 * Set when a reminder dialog is opened; a non-OK result for request 118 turns this
	 * appointment's reminder off.
	 */
	private PatientAppointment selectedAppointmentForReminderChange;
	private Intent oldIntent;
	private String patientName;
	private PatientAppointment apptToEdit;
	private ImageView imgAdd;
	private float touchedX;
	private float touchedY;
	/**
	 * -1 and null mean no row is expanded; both are reset on every rebuild because old positions
	 * and row views no longer match the new list.
	 */
	private int prevSelectedItem = -1;
	private View prevSelectedView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		appointmentView = inflater.inflate(R.layout.patient_appointment,
				container, false);

		return appointmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mActivity = getActivity();
		mAppContext = mActivity.getApplicationContext();

		// The host activity must be a MyFamilyMemberMasterActivity, otherwise these casts throw
		// ClassCastException.
		patientName = ((MyFamilyMemberMasterActivity) getActivity())
				.getPatientName();
		patientId = ((MyFamilyMemberMasterActivity) getActivity())
				.getPatientId();
		personId = ((MyFamilyMemberMasterActivity) getActivity()).getPersonId();

		callServer = CallServer.getCallServerInstance(mAppContext);

		dbHandler = DatabaseHandler.getInstance(mAppContext);
		sessionManager = SessionManager.getSessionManagerInstance(mAppContext);
		preferenceManager = SharedPreferenceManager
				.getPreferenceManagerInstance(mAppContext);
		errorHandler = ErrorHandler.getErrorHandlerInstance(mAppContext);

		activePatientAppointments = new ArrayList<PatientAppointment>();
		inactivePatientAppointments = new ArrayList<PatientAppointment>();
		// Read once here; CancelAppointment replaces it when the server reports a timed-out
		// session.
		token = preferenceManager.getStringValue("TOKEN");

		gDetector = new GestureDetector(this);

		mCurrentLayoutState = 0;
		// Loaded before setupUi, which applies this font to the two tab buttons.
		OpenSans_Regular_Font = Typeface.createFromAsset(
				mAppContext.getAssets(), "fonts/OpenSans-Regular.ttf");
		// Must run before buildActiveAppointmentsView, which uses the adapter, row list, swipe
		// helper and views created here.
		setupUi();

		prevSelectedItem = -1;
		prevSelectedView = null;

		// The application context must be a CoreSystemContext. If the list is still loading this
		// fragment subscribes and is rebuilt through updateAppointments; the build below shows
		// whatever is present now.
		patientAppointmentList = ((CoreSystemContext) mAppContext)
				.getPatientAppointments(mAppContext, personId);
		if (patientAppointmentList.getState() == PatientAppointmentList.AppointmentListState.DATA_LOADING) {
			patientAppointmentList.subscribe(this);
		}

		buildActiveAppointmentsView();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends any undo still offered for a swiped row; the null check covers a pause before
		// setupUi has created the helper.
		if (mSwipeList != null) {
			mSwipeList.discardUndo();
		}
	}

	/**
	 * Returns a 200 ms height animation for v without starting it. It first calls the view class's
	 * own onMeasure by reflection, with width at most the parent's measured width and unspecified
	 * height, so getMeasuredHeight reports the full content height even while collapsed.
	 * getDeclaredMethod looks only at v's exact class; if that class does not declare onMeasure
	 * the exception is printed and the height from the last measure pass is used.
	 */
	public static Animation expand(final View v, final boolean expand) {
		try {
			Method m = v.getClass().getDeclaredMethod("onMeasure", int.class,int.class);
			m.setAccessible(true);
			m.invoke(v, View.MeasureSpec.makeMeasureSpec(((View)v.getParent()).getMeasuredWidth(),View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));} catch (Exception e){
				
				e.printStackTrace();
			}
		
		final int initialHeight = v.getMeasuredHeight();

		// Expanding starts from zero height, collapsing from the full measured height, so the
		// first animation frame does not jump.
		if (expand) {
			v.getLayoutParams().height = 0;
		} else {
			v.getLayoutParams().height = initialHeight;
		}
		v.setVisibility(View.VISIBLE);

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				int newHeight = 0;
				if (expand) {
					// Ends 35 pixels taller than measured: with initialHeight 100, t = 0.5 gives
					// 85 and t = 1 gives 135.
					newHeight = (int) (initialHeight * interpolatedTime) + 35;
				} else {
					// With initialHeight 100, t = 0.5 gives 50 and t = 1 gives 0, after which the
					// view is set GONE so it takes no space.
					newHeight = (int) (initialHeight * (1 - interpolatedTime));
				}
				v.getLayoutParams().height = newHeight;
				v.requestLayout();
				if (interpolatedTime == 1 && !expand) {
					v.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		a.setDuration(200);
		return a;
		
	}

	private void buildActiveAppointmentsView() {

		// Guarded because this also runs from async callbacks (load completion, cancel result,
		// activity result), when the fragment may be detached and getResources would fail.
		if (getActivity() != null) {

			btnUpcoming.setTextColor(getResources().getColor(
					R.color.pressed_btn_text_color));
			btnPrevious.setTextColor(getResources().getColor(
					R.color.default_btn_text_color));
			// Only upcoming rows may be swiped to cancel; the previous tab turns swiping off.
			mSwipeList.setSwipeDisabled(false);
			flag = 1;

			imgTabSelect1.setVisibility(View.VISIBLE);
			imgTabSelect2.setVisibility(View.INVISIBLE);

			activePatientAppointments.clear();
			patientAppointmentObjects.clear();

			activePatientAppointments.addAll(patientAppointmentList
					.getPatientAppointmentList());

			if (activePatientAppointments.size() > 0) {
				for (int i = 0; i < activePatientAppointments.size(); i++) {

					PatientAppointment patientAppointment = activePatientAppointments
							.get(i);

					ListViewObject listViewObject = new ListViewObject();
					listViewObject.setTopStringValue(patientAppointment
							.getDoctorName());
					listViewObject.setObject(patientAppointment);

					// The address line is set only when it holds non-blank text.
					if (patientAppointment.getClinicAddress() != null
							&& patientAppointment.getClinicAddress().trim()
									.length() > 0)
						listViewObject.setBottomStringValue(patientAppointment
								.getClinicAddress());

					listViewObject.setLeftImageView(getResources().getDrawable(
							R.drawable.appt));

					String reason = patientAppointment.getChiefComplaint();

					if (reason != null && reason.trim().length() > 0)
						listViewObject.setRightTopStringValue("Reason: "
								+ reason);
					else
						listViewObject.setRightTopStringValue("");

					String date = patientAppointment.getAppointmentDate();

					// The row is added before its date and cancellation labels are filled in; it
					// is the same object, so those labels still appear in the list.
					if (!isAppointmentPast(date)) {

						patientAppointmentObjects.add(listViewObject);
					}

					// Parsed with the default locale; if parsing fails the date line is simply
					// left unset.
					SimpleDateFormat gsdf = new SimpleDateFormat(
							"dd MMM, yyyy hh:mm:ss a");
					SimpleDateFormat sdf = new SimpleDateFormat(
							"E, dd MMM yyyy");
					try {
						Date parsedDate = gsdf.parse(date);
						listViewObject.setMiddleStringValue(sdf
								.format(parsedDate));
					} catch (Exception e) {
					}

					// Appointments already sent for cancellation stay listed but carry the
					// cancellation-pending label.
					if (patientAppointment.getIsCancelled()) {
						listViewObject.setRightBottomStringValue(getActivity()
								.getString(R.string.cancelation_pending));
					}
				}

				prevSelectedItem = -1;
				prevSelectedView = null;

				// Tells the adapter which tab's rows it is drawing: 1 for upcoming, 0 for
				// previous.
				apptAdapter.setSelectedAppointmentsType(1);
				apptAdapter.setPatientDetailsValueList(patientAppointmentObjects);

				// If appointments exist but all are past, the list is hidden and the no-data panel
				// shown instead.
				lstAppointment.setVisibility(patientAppointmentObjects.isEmpty() ? View.INVISIBLE : View.VISIBLE);

				lstAppointment.setAdapter(apptAdapter);

				lnrNoData.setVisibility(patientAppointmentObjects.isEmpty() ? View.VISIBLE : View.GONE);
			}

			else {
				lstAppointment.setVisibility(View.INVISIBLE);

				lnrNoData.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Returns true when the appointment time is at or before midnight today. An appointment
	 * earlier today counts as upcoming, one yesterday as past. If either string fails to parse the
	 * result is false, so an unparseable date is shown in the upcoming tab.
	 */
	private boolean isAppointmentPast(String appointmentDate) {

		boolean isPast = false;

		Calendar c = Calendar.getInstance(Locale.US);
		// HOUR_OF_DAY is set after HOUR, so the calendar ends at midnight.
		c.set(Calendar.HOUR, 0);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);

		SimpleDateFormat df = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a",
				Locale.US);
		// Formatting and reparsing drops milliseconds, so both dates are compared at the same
		// one-second precision.
		String currentDateTime = df.format(c.getTime());

		Date one = null, two = null;

		try {
			one = df.parse(currentDateTime);
			two = df.parse(appointmentDate);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (one != null && two != null && one.compareTo(two) >= 0)
			isPast = true;
		return isPast;

	}

	/**
	 * Called only from the previous button click in this code, so it has no attachment check.
	 */
	private void buildInActiveAppointmentsView() {

		btnUpcoming.setTextColor(getResources().getColor(
				R.color.default_btn_text_color));
		btnPrevious.setTextColor(getResources().getColor(
				R.color.pressed_btn_text_color));
		flag = 0;
		imgTabSelect1.setVisibility(View.INVISIBLE);
		imgTabSelect2.setVisibility(View.VISIBLE);
		mSwipeList.setSwipeDisabled(true);

		inactivePatientAppointments.clear();
		patientAppointmentObjects.clear();

		inactivePatientAppointments.addAll(patientAppointmentList
				.getPatientAppointmentList());

		if (inactivePatientAppointments.size() > 0) {
			for (int i = 0; i < inactivePatientAppointments.size(); i++) {

				PatientAppointment patientAppointment = inactivePatientAppointments
						.get(i);

				ListViewObject listViewObject = new ListViewObject();
				listViewObject.setTopStringValue(patientAppointment
						.getDoctorName());
				listViewObject.setObject(patientAppointment);

				if (patientAppointment.getClinicAddress() != null
						&& patientAppointment.getClinicAddress().trim()
								.length() > 0)
					listViewObject.setBottomStringValue(patientAppointment
							.getClinicAddress());

				listViewObject.setLeftImageView(getResources().getDrawable(
						R.drawable.appt));

				String reason = patientAppointment.getChiefComplaint();

				if (reason != null && reason.trim().length() > 0)
					listViewObject.setRightTopStringValue("Reason: " + reason);
				else
					listViewObject.setRightTopStringValue("");

				String date = patientAppointment.getAppointmentDate();

				// Reverse of the upcoming filter: only appointments at or before midnight today
				// get a row.
				if (isAppointmentPast(date)) {

					patientAppointmentObjects.add(listViewObject);
				}

				SimpleDateFormat gsdf = new SimpleDateFormat(
						"dd MMM, yyyy hh:mm:ss a");
				SimpleDateFormat sdf = new SimpleDateFormat("E, dd MMM yyyy");
				try {
					Date parsedDate = gsdf.parse(date);
					listViewObject
							.setMiddleStringValue(sdf.format(parsedDate));
				} catch (Exception e) {
				}

				if (patientAppointment.getIsCancelled()) {
					listViewObject.setRightBottomStringValue(getActivity()
							.getString(R.string.cancelation_pending));
				}

			}
			prevSelectedItem = -1;
			prevSelectedView = null;

			apptAdapter.setSelectedAppointmentsType(0);
			apptAdapter.setPatientDetailsValueList(patientAppointmentObjects);

			
			// Unlike the upcoming tab, the list is shown and the no-data panel hidden whenever the
			// store is non-empty, even if no row passed the filter.
			lstAppointment.setVisibility(View.VISIBLE);

			lstAppointment.setAdapter(apptAdapter);

			lnrNoData.setVisibility(View.GONE);
		}

		else {
			lstAppointment.setVisibility(View.INVISIBLE);

			lnrNoData.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// mSwipeList is set in setupUi, so this relies on onActivityCreated having run.
		mSwipeList.discardUndo();
	}

	/**
	 * Binds views from appointmentView and creates the adapter, row list and swipe helper; it
	 * needs the inflated view and the font loaded first.
	 */
	public void setupUi() {
		pbLoading = (ProgressBar) appointmentView.findViewById(R.id.pbLoading);
		lstAppointment = (ListView) appointmentView
				.findViewById(R.id.lstvwAppointment);

		btnUpcoming = (Button) appointmentView.findViewById(R.id.btnUpcoming);
		btnPrevious = (Button) appointmentView.findViewById(R.id.btnPrevious);
		btnUpcoming.setTypeface(OpenSans_Regular_Font);
		btnPrevious.setTypeface(OpenSans_Regular_Font);

		imgTabSelect1 = (ImageView) appointmentView
				.findViewById(R.id.imgTabSelect1);
		imgTabSelect2 = (ImageView) appointmentView
				.findViewById(R.id.imgTabSelect2);
		imgAddAppointment = (ImageButton) appointmentView
				.findViewById(R.id.imgRightIcon);
		imgLeftIcon = (ImageButton) appointmentView
				.findViewById(R.id.imgLeftIcon);
		lnrHeader = (LinearLayout) appointmentView
				.findViewById(R.id.lnrHeader);

		txtTitle = (CustomizableTextView) appointmentView
				.findViewById(R.id.txtHeaderLabel);
		txtTitle.setText(getActivity().getString(R.string.appointments));

		// Created once; both build methods refill this same adapter.
		apptAdapter = new PatientAppointmentListViewAdapter(mAppContext);
		lstAppointment.setAdapter(apptAdapter);

		// IMAGEVIEW
		imgAppointment = new ImageView(mAppContext);
		imgAppointment.setImageResource(R.drawable.appt);

		txtNoAppt = (TextView) appointmentView
				.findViewById(R.id.txtNoAppointment);
		lnrNoData = (LinearLayout) appointmentView
				.findViewById(R.id.appointmentNoData);
		imgNoData = (ImageView) appointmentView.findViewById(R.id.imgNoData);
		imgNoData.setBackgroundResource(R.drawable.ic_appointment_na);

		txtNoData = (TextView) appointmentView.findViewById(R.id.txtNoData);
		txtNoData.setText(R.string.no_appointment_added);

		patientAppointmentObjects = new ArrayList<ListViewObject>();

		btnUpcoming.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				buildActiveAppointmentsView();
			}
		});

		btnPrevious.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buildInActiveAppointmentsView();

			}
		});

		imgAddAppointment.setVisibility(View.VISIBLE);
		// Resolves AddAppointmentActivity by name under the app's package. If the class is not
		// found the exception is printed and nothing opens; on RESULT_OK onActivityResult rebuilds
		// the upcoming tab.
		imgAddAppointment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Class intentClass;

				try {
					intentClass = Class.forName(mAppContext.getPackageName()
							+ ".controller.AddAppointmentActivity");

					Intent addApptIntent = new Intent(mAppContext,
							intentClass);
					addApptIntent.putExtra("patientName", patientName);
					// personId is sent as a string extra.
					addApptIntent.putExtra("personId", personId + "");
					addApptIntent.putExtra("action",
							Constants.ACTION_ADD);
					addApptIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(addApptIntent,
							105);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		});

		imgLeftIcon.setVisibility(View.VISIBLE);
		// The whole header, not just the left icon, triggers the host's back handling.
		lnrHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MyFamilyMemberMasterActivity) mActivity).handleBack();
			}
		});

		lstAppointment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int pos, long id) {
						// the list shows only the filtered items, so take the appointment from the adapter
						apptToEdit = (PatientAppointment) apptAdapter.getItem(pos)
								.getObject();

						// Only the upcoming tab expands rows, so only there is the previously
						// expanded reason panel collapsed.
						if (prevSelectedItem != -1 && flag == 1) {
							RelativeLayout relReason_prev = (RelativeLayout) prevSelectedView
									.findViewById(R.id.relReasonLayout);
							Animation anim=expand(relReason_prev, false);
							relReason_prev.startAnimation(anim);

						}

						prevSelectedItem = pos;
						prevSelectedView = view;


						// Looked up in the tapped row; the listeners below replace any set on
						// these views by an earlier tap.
						final ToggleButton tbReminder = (ToggleButton) prevSelectedView
								.findViewById(R.id.tbReminders);
						final TextView txtChangeReminders = (TextView) prevSelectedView
								.findViewById(R.id.txtChangeReminders);
						final RelativeLayout relReason = (RelativeLayout) prevSelectedView
								.findViewById(R.id.relReasonLayout);
						
						if (flag == 1) {
							Animation anim= expand(relReason, true);
							relReason.startAnimation(anim);
						}
						// Opens the reminder dialog for an existing reminder (last argument true);
						// the toggle handler opens it with false.
						txtChangeReminders
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										String recommendedDate = apptToEdit
												.getAppointmentDate();

										selectedAppointmentForReminderChange = apptToEdit;

										// Converts the stored date from the API format into the
										// pattern the dialog is given.
										recommendedDate = DeviceUtilities
												.changeDateFormat(
														recommendedDate,
														Constants.API_DATE_FORMATE,
														"dd MMM, yyyy HH:mm:ss aa");

										ReminderSettingDialogFragment fragment = ReminderSettingDialogFragment
												.newInstance(
														patientId,
														personId,
														patientName,
														Reminder.REMINDER_TYPE.APPOINTMENT_REMINDER
																.toString(),
														recommendedDate,
														Constants.ACTION_UPDATE,
														apptToEdit
																.getAppointmentId(),
														true);
										// Request code 118 is what onActivityResult checks to undo
										// the reminder flag when the dialog does not return OK.
										fragment.setTargetFragment(
												AppointmentFragment.this,
												118);
										fragment.show(
												getChildFragmentManager(),
												"reminderSettings");
									}
								});

						// Turning the toggle on opens the reminder dialog; both on and off then
						// update the in-memory appointment and the database row keyed by its id.
						tbReminder
								.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

									@Override
									public void onCheckedChanged(
											CompoundButton buttonView,
											boolean isChecked) {

										if (isChecked) {
											String recommendedDate = apptToEdit
													.getAppointmentDate();

											selectedAppointmentForReminderChange = apptToEdit;

											recommendedDate = DeviceUtilities
													.changeDateFormat(
															recommendedDate,
															Constants.API_DATE_FORMATE,
															"dd MMM, yyyy HH:mm:ss aa");

											Long appointmentId = apptToEdit
													.getAppointmentId();
											ReminderSettingDialogFragment fragment = ReminderSettingDialogFragment.newInstance(
															patientId,
															personId,
															patientName,
															Reminder.REMINDER_TYPE.APPOINTMENT_REMINDER
																	.toString(),
															recommendedDate,
															Constants.ACTION_UPDATE,
															appointmentId,
															false);
											fragment.setTargetFragment(
													AppointmentFragment.this,
													118);
											fragment.show(
													getChildFragmentManager(),
													"reminderSettings");
										}

										Long appointmentId = apptToEdit
												.getAppointmentId();
										// INVISIBLE rather than GONE keeps the row layout the same
										// size whichever way the toggle is set.
										if (isChecked) {

											txtChangeReminders
													.setVisibility(View.VISIBLE);
										} else {
											txtChangeReminders
													.setVisibility(View.INVISIBLE);
										}

										apptToEdit.setEnableReminder(isChecked);
										apptToEdit.setCanDisplayReminder(isChecked);
										
										dbHandler
												.enableDisableReminder(
														"PatientAppointment",
														"appoimentId",
														appointmentId,
														isChecked, isChecked);
									}
								});

					}
				});

		// Swiping removes the row from the adapter and the store at once and marks the host's
		// result OK. Undo puts the row back at the same position and the appointment back in the
		// store. Discard, reached once no undo is possible, sends the cancellation to the server.
		mSwipeList = new SwipeDismissList(lstAppointment,
				new SwipeDismissList.OnDismissCallback() {

					@Override
					public SwipeDismissList.Undoable onDismiss(
							AbsListView listView, final int position) {

						objectToDelete = apptAdapter.getItem(position);
						apptAdapter.remove(position);

						patientAppointmentList
								.removeAppointment((PatientAppointment) objectToDelete
										.getObject());
						mActivity.setResult(Activity.RESULT_OK);
						return new SwipeDismissList.Undoable() {
							public String getTitle() {

								// Undo prompt text: the doctor's name followed by the deleted
								// suffix string.
								return objectToDelete.getTopStringValue()
										+ mAppContext
												.getString(R.string._deleted);
							}

							public void undo() {
								apptAdapter.insert(objectToDelete, position);

								patientAppointmentList
										.addAppointment((PatientAppointment) objectToDelete
												.getObject());
								// Re-enables swiping, since an undo implies the upcoming tab is
								// showing.
								mSwipeList.setSwipeDisabled(false);
							}

							@Override
							public void discard() {
								// Copied into the field because the task reads apptToCancel, not
								// objectToDelete.
								apptToCancel = (PatientAppointment) objectToDelete
										.getObject();

								new CancelAppointment().execute();
								Log.w("DISCARD",
										"item "
												+ objectToDelete
														.getTopStringValue()
												+ " now finally discarded");
							}
						};
					}
				}, SwipeDismissList.UndoMode.SINGLE_UNDO,
				mAppContext.getString(R.string.cancel_appointment_));
	}

	@Override
	public void onActivityResult(int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("TAG", "Activity Result, requestCode = " + requestCode+ " resultCode  = " + resultCode);
		// Any OK result, whatever the request code, marks the host OK and rebuilds the upcoming
		// tab; runOnUiThread runs it at once when already on the UI thread.
		if (resultCode == Activity.RESULT_OK) {
			mActivity.setResult(Activity.RESULT_OK);
			mActivity.runOnUiThread(new Runnable(){
				@Override
				public void run(){
					buildActiveAppointmentsView();
				}
			});
			
		}

		else {

			// A non-OK result from the reminder dialog clears the reminder flag in memory only and
			// redraws; the database is not touched here.
			if (requestCode == 118 && selectedAppointmentForReminderChange != null) {
				selectedAppointmentForReminderChange.setEnableReminder(false);
				apptAdapter.notifyDataSetChanged();
			}

		}

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
			// A leftward fling over the thresholds shows the next flipper child, a rightward one
			// the previous. For example, x going from 400 to 250 (150 > 120) at -900 pixels per
			// second calls showNext. Any exception is swallowed and false returned.
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

				mFlipper.showNext();
				return true;
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

				mFlipper.showPrevious();
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Observer callback for when the list finishes loading: the list is reset to IDLE and, if
	 * still attached, the progress bar is hidden and the upcoming tab rebuilt on the UI thread.
	 */
	@Override
	public void updateAppointments(
			ArrayList<PatientAppointment> newLoadedAppointmentList) {

		patientAppointmentList.setState(PatientAppointmentList.AppointmentListState.IDEAL);
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (pbLoading != null) {
						pbLoading.setVisibility(View.GONE);
						buildActiveAppointmentsView();
					}

				}
			});
		}

	}

	/**
	 * apptToEdit is set only by a row tap, so that must happen before this is called.
	 */
	public String getNotificationMessage() {
		return "Appointment with " + apptToEdit.getDoctorName() + " on "
				+ apptToEdit.getAppointmentDate() + " at "
				+ apptToEdit.getClinicAddress();
	}

	/**
	 * onPreExecute shows the progress bar, doInBackground marks the appointment cancelled and
	 * posts the request, retrying once after a session timeout, and onPostExecute shows the
	 * outcome and rebuilds the upcoming tab. The result string is Success, Error, No Network, or
	 * null when the response could not be read.
	 */
	public class CancelAppointment extends AsyncTask<String, Void, String> {

		private String result;
		private String toastMessage = "";
		/**
		 * Shadows the fragment's field; it is found again from appointmentView, and onPostExecute
		 * acts only when it was found and shown.
		 */
		private ProgressBar pbLoading;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (appointmentView != null) {

				pbLoading = (ProgressBar) appointmentView
						.findViewById(R.id.pbLoading);
				pbLoading.setVisibility(View.VISIBLE);
			}
		}

		protected String doInBackground(String... arg0) {

			if (DeviceUtilities.isNetworkAvailable(mAppContext)) {

				// These local changes are made before the server answers and are not reverted on
				// an error reply.
				apptToCancel.setIsCancelled(true);

				apptToCancel.setEnableReminder(false);

				patientAppointmentList.cancelAppointment(apptToCancel);

				JSONObject jsonObject = new JSONObject();

				try {
					jsonObject.put("client", "apa");
					jsonObject.put("version", "1.0");
					// Sends doctorId when it is positive, otherwise doctorPersonId.
					if (apptToCancel.getDoctorId() > 0)
						jsonObject.put("doctorId", apptToCancel.getDoctorId());
					else
						jsonObject.put("doctorPersonId",
								apptToCancel.getDoctorPersonId());
					jsonObject.put("appoimentId",
							apptToCancel.getAppointmentId());
					jsonObject.put("canShowTime", true);
					jsonObject.put("locationId",
							apptToCancel.getLocationId());
					jsonObject.put("chiefComplaint",
							apptToCancel.getChiefComplaint());
					jsonObject.put("personId", personId);

					// Reformats the stored date into the pattern sent to the server; if parsing
					// fails the original string is sent unchanged.
					SimpleDateFormat oldDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd hh:mm:ss");
					SimpleDateFormat newDateFormat = new SimpleDateFormat(
							"dd MMM, yyyy hh:mm:ss a");
					String apptDate = apptToCancel.getAppointmentDate();
					try {
						Date parsedDate = oldDateFormat.parse(apptDate);
						apptDate = newDateFormat.format(parsedDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					jsonObject.put("appointmentDate", apptDate);

					String response = callServer.cancelAppointment(mAppContext,
							jsonObject, token);

					Log.i("TAG", "Response of Appt Cancel request :-" + response);

					// A JSONException from here on is printed and leaves result null and
					// toastMessage empty.
					JSONObject jsonObject1 = new JSONObject(response);

					String msgToClient = jsonObject1.getString("msgToClient");

					// getResources needs an attached fragment; when detached no result is set.
					if (getActivity() != null) {
						if (msgToClient.equals(getResources().getString(
								R.string.sessionTimedOut))) {
							Log.i("TAG", "SESSION, timedOut");

							// Gets a fresh token and retries once; if validation returns null or
							// empty, result stays null and the toast is empty.
							token = sessionManager.validateSession(mAppContext);

							if (!(token == null)
									&& !token.equalsIgnoreCase("")) {
								msgToClient = new JSONObject(callServer.cancelAppointment(mAppContext,
										jsonObject, token)).getString("msgToClient");
								boolean retryOk = msgToClient.equals(getResources().getString(
										R.string.successwithresponse));
								result = retryOk ? "Success" : "Error";
								toastMessage = retryOk ? mAppContext
										.getString(R.string.request_to_cancel_appointment_sent_successfully)
										: errorHandler.getMessage(msgToClient);
							}

						} else if (msgToClient.equals(getResources().getString(
								R.string.successwithresponse))) {

							Log.i("TAG", "APPOINTMENT, cancelled");
							result = "Success";
							toastMessage = mAppContext
									.getString(R.string.request_to_cancel_appointment_sent_successfully);

						} else {
							result = "Error";
							toastMessage = errorHandler
									.getMessage(msgToClient);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				// With no network the appointment goes back into the store; onPostExecute's
				// rebuild then shows it again.
				patientAppointmentList.addAppointment(apptToCancel);
				toastMessage = mAppContext.getResources().getString(
						R.string.no_network_available);
				result = "No Network";
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Toast and rebuild happen only when onPreExecute found and showed the progress bar
			// and the fragment is still attached.
			if (pbLoading != null && getActivity() != null
					&& pbLoading.getVisibility() == View.VISIBLE) {
				pbLoading.setVisibility(View.GONE);

				Toast.makeText(mAppContext, toastMessage, Toast.LENGTH_LONG)
						.show();

				if ("Success".equals(result)) {
					mActivity.setResult(Activity.RESULT_OK);
				}

				// Rebuilds from the store, switching back to the upcoming tab so rows reflect what
				// doInBackground left there.
				buildActiveAppointmentsView();
			}
		}
	}

}
