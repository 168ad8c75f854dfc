/*
 * Binds appointment rows into list row views, inflating a row only when no recycled view is given
 * and keeping its child views in a holder stored as the row's tag. The caller supplies rows with
 * setPatientDetailsValueList and picks previous or upcoming mode with setSelectedAppointmentsType;
 * previous mode hides all reminder controls. Each getView call reloads notification ids from the
 * database to decide whether the pending or cancelled icon shows. A separate selection list is
 * changed by the caller through toggleSelection, selectView and removeSelection, each of which
 * redraws the list, though getView never reads it.
 */
package com.selsadex.xtremum.controller;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.ListViewObject;
import com.selsadex.model.PatientAppointment;
import com.selsadex.model.PatientProblemsListViewObjectContainer;
import com.selsadex.xtremum.R;

import java.util.ArrayList;

public class PatientAppointmentListViewAdapter extends BaseAdapter{
	public static final int PREVIOUS_APPOINTMENT=0;
	public static final int UPCOMING_APPOINTMENT=1;
	public static int selectedItem = 0;
	private ArrayList<Object> selectedObjectList;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Starts empty, so getCount returns 0 until a list is supplied.
	 */
	private ArrayList<ListViewObject> displayList = new ArrayList<ListViewObject>();
	private ArrayList<String> notification = new ArrayList<String>();
	private Typeface OpenSans_Regular_Font;
	private SharedPreferenceManager preferenceManager;
	private PatientProblemsListViewObjectContainer listViewObjectContainer;
	private int selectedAppointmentsType;
	private DatabaseHandler dbHandler;
	/**
	 * Its intrinsic width and height size the reminder toggle in every inflated row.
	 */
	Drawable toggleDrawable;
	int drawableHeight,drawableWidth;
	public PatientAppointmentListViewAdapter(Context context) {
		this.context = context;
		/**
		 * All Drawable required for adapter
		 */
		toggleDrawable = context.getResources().getDrawable(R.drawable.bg_toggle_remind_me_on);
		drawableHeight = toggleDrawable.getIntrinsicHeight();
		drawableWidth = toggleDrawable.getIntrinsicWidth();
		/**
		 * Shared Preference instance
		 */
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);
		/**
		 * Font Initialization
		 */
		OpenSans_Regular_Font = Typeface.createFromAsset(context.getAssets(),
				"fonts/OpenSans-Regular.ttf");
		selectedObjectList = new ArrayList<Object>();
		dbHandler = DatabaseHandler.getInstance(this.context);
		inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so remove and insert change that list; no
	 * redraw is requested here.
	 */
	public void setPatientDetailsValueList(ArrayList<ListViewObject> list){
		this.displayList = list;
	}
	public int getSelectedAppointmentsType() {
		return selectedAppointmentsType;
	}
	public void setSelectedAppointmentsType(int selectedAppointmentsType) {
		this.selectedAppointmentsType = selectedAppointmentsType;
	}
	/**
	 * pos must be a valid index or ArrayList throws IndexOutOfBoundsException.
	 */
	public void remove(int pos) {
		displayList.remove(pos);
		notifyDataSetChanged();
	}

	/**
	 * pos may range from 0 to the current size, where size appends.
	 */
	public void insert(ListViewObject object, int pos) {
		displayList.add(pos, object);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return displayList.size();
	}

	/**
	 * Flips membership by equals: a contained object is removed, any other is added.
	 */
	public void toggleSelection(Object object) {
		selectView(!selectedObjectList.contains(object), object);
	}
	public void removeSelection() {
		// A new list replaces the old one, so a list obtained earlier from getSelectedObjectList
		// keeps its previous contents.
		selectedObjectList = new ArrayList<Object>();
		notifyDataSetChanged();
	}
	/**
	 * Adding does not check for an existing entry, so the same object can be stored twice, and
	 * remove drops only the first match.
	 */
	public void selectView(boolean value, Object object){
		if (value) {
			selectedObjectList.add(object);
		}
		else {
			selectedObjectList.remove(object);
		}
		notifyDataSetChanged();
	}
	
	public int getSelectedCount() {
		return selectedObjectList.size();
	}
	public ArrayList<Object> getSelectedObjectList() {
		// Returns the live list, so changes by the caller bypass the redraw in selectView.
		return selectedObjectList;
	}
	@Override
	public ListViewObject getItem(int pos) {
		return displayList.get(pos);
	}
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ListViewObject listViewObject = getItem(pos);
		notification.clear();
		// Fetched on every row bind; the cleared list is replaced by the one the database handler
		// returns.
		notification = dbHandler.getNotification(Constants.ACTION_ADD_AAPT);
		if (convertView == null) {
			listViewObjectContainer = new PatientProblemsListViewObjectContainer();
			convertView = inflater.inflate(
					R.layout.adapter_patient_appointments, null);
			listViewObjectContainer.relAppt = (RelativeLayout) convertView.findViewById(R.id.relApptLayout);
			listViewObjectContainer.txtDoctorName = (TextView) convertView
					.findViewById(R.id.txtDoctorName);
			listViewObjectContainer.txtDateTime = (TextView) convertView.findViewById(R.id.txtDateTime);
			
			listViewObjectContainer.txtAddress = (TextView) convertView.findViewById(R.id.txtaddress);
			listViewObjectContainer.relReason = (RelativeLayout)convertView.findViewById(R.id.relReasonLayout);
			
			listViewObjectContainer.txtReason = (TextView)convertView.findViewById(R.id.txtReason);
			
			listViewObjectContainer.tbReminder= (ToggleButton)convertView.findViewById(R.id.tbReminders);
			listViewObjectContainer.txtChangeReminder = (TextView)convertView.findViewById(R.id.txtChangeReminders);
			
			listViewObjectContainer.txtCancelIndicator = (TextView)convertView.findViewById(R.id.txtCancelIndicator);
			listViewObjectContainer.txtToggleHint = (TextView)convertView.findViewById(R.id.txtToggleHint);
			listViewObjectContainer.imgPendingCancel = (ImageView) convertView
					.findViewById(R.id.imgPendingAppt);
			
			listViewObjectContainer.txtDoctorName.setTypeface(OpenSans_Regular_Font);
			listViewObjectContainer.txtDateTime.setTypeface(OpenSans_Regular_Font);
			listViewObjectContainer.txtAddress.setTypeface(OpenSans_Regular_Font);
			listViewObjectContainer.txtReason.setTypeface(OpenSans_Regular_Font);
			// Requires the row object to be a PatientAppointment, as do the casts further down;
			// the visibility chosen here is always overwritten later in either mode.
			if(((PatientAppointment) listViewObject.getObject()).isEnableReminder() && ((PatientAppointment) listViewObject.getObject()).isCanDisplayReminder()){
				listViewObjectContainer.txtChangeReminder.setVisibility(View.VISIBLE);
			}else{
				listViewObjectContainer.txtChangeReminder.setVisibility(View.INVISIBLE);
			}
			ViewGroup.LayoutParams params = listViewObjectContainer.tbReminder.getLayoutParams();
				params.width = drawableWidth;
				params.height = drawableHeight;
				listViewObjectContainer.tbReminder.setLayoutParams(params);
			// Storing the holder lets recycled rows skip the findViewById lookups.
			convertView.setTag(listViewObjectContainer);
			
		}
		else{
			listViewObjectContainer = (PatientProblemsListViewObjectContainer) convertView.getTag();
		}
		boolean reminderEnable = false;
		// instanceof is false for null, so the null check is covered twice.
		if(listViewObject.getObject()!=null && listViewObject.getObject() instanceof PatientAppointment){
			final PatientAppointment appointment = (PatientAppointment) listViewObject.getObject();
			listViewObjectContainer.disableSwipe = appointment.getIsCancelled();
			if(appointment.isEnableReminder() && appointment.isCanDisplayReminder()){
				reminderEnable = true;
			}else{
				reminderEnable = false;
			}
			// A null cancelled flag counts as not cancelled.
			if(appointment.getIsCancelled()!=null && appointment.getIsCancelled()){
				listViewObjectContainer.txtCancelIndicator.setVisibility(View.VISIBLE);
			}
			else{
				listViewObjectContainer.txtCancelIndicator.setVisibility(View.INVISIBLE);
			}
			// Cancelled appointments consume touches so the row can't be interacted with
			convertView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(appointment.getIsCancelled()!=null && appointment.getIsCancelled()){
						return true;
					}
					return false;
				}
			});
		}
		boolean oldReminderState = reminderEnable;
		// GONE removes the reminder controls from layout entirely; in upcoming mode the toggle and
		// hint always show and the change-reminder text shows only when the reminder is on.
		if(selectedAppointmentsType==PREVIOUS_APPOINTMENT){
			listViewObjectContainer.txtChangeReminder.setVisibility(View.GONE);
			listViewObjectContainer.tbReminder.setVisibility(View.GONE);
			listViewObjectContainer.txtToggleHint.setVisibility(View.GONE);
		}else{
			listViewObjectContainer.txtChangeReminder.setVisibility(reminderEnable ? View.VISIBLE : View.INVISIBLE);
			listViewObjectContainer.tbReminder.setVisibility(View.VISIBLE);
			listViewObjectContainer.txtToggleHint.setVisibility(View.VISIBLE);
			// Installed before setChecked below, so checking the toggle during binding runs this
			// empty callback.
			listViewObjectContainer.tbReminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				}
			});
		}
		Boolean isCancelled = ((PatientAppointment) listViewObject.getObject()).getIsCancelled();
		boolean canceled = isCancelled != null && isCancelled;
		String appointMentId = String.valueOf(((PatientAppointment) listViewObject.getObject()).getAppointmentId());
		// The icon is hidden only for an appointment whose id is listed and that is not cancelled;
		// for example id 42 with "42" listed hides it, while the same appointment cancelled shows
		// the cancelled icon.
		if(notification.contains(appointMentId) && !canceled){
			listViewObjectContainer.imgPendingCancel.setVisibility(View.GONE);
		}else{
			listViewObjectContainer.imgPendingCancel.setVisibility(View.VISIBLE);
		}
		if (canceled) {
			listViewObjectContainer.imgPendingCancel.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_canceled_appt));
		} else {
			listViewObjectContainer.imgPendingCancel.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pending_appt));
		}
		// Set on every bind so a recycled toggle does not keep another row's state.
		listViewObjectContainer.tbReminder.setChecked(reminderEnable);
		listViewObjectContainer.txtDoctorName.setText(listViewObject.getTopStringValue());
		listViewObjectContainer.txtDateTime.setText(listViewObject.getMiddleStringValue());
		
		// A null, empty or whitespace-only bottom value hides the address.
		if(listViewObject.getBottomStringValue()!=null && listViewObject.getBottomStringValue().trim().length() > 0 ){
			listViewObjectContainer.txtAddress.setVisibility(View.VISIBLE);
			listViewObjectContainer.txtAddress.setText(listViewObject.getBottomStringValue());
		}
		else
			listViewObjectContainer.txtAddress.setVisibility(View.GONE);
		// This value must be non-null; unlike the address, whitespace-only text is still shown.
		if(listViewObject.getRightTopStringValue().length() > 0){
			listViewObjectContainer.txtReason.setVisibility(View.VISIBLE);
			listViewObjectContainer.txtReason.setText(listViewObject.getRightTopStringValue());
		}
		else
			listViewObjectContainer.txtReason.setVisibility(View.GONE);
		return convertView;
	}
}
