/*
 * Fills a list view with one row per patient visit record, showing a title, up to three subtitles,
 * a date, a lock icon for shared records and an attachment icon. The constructor opens the
 * database through the shared handler and looks up the ids behind the inpatient and outpatient
 * codes. getView compares each record's encounter type with the inpatient id to choose how names
 * are arranged in the row. Rows are recycled through a ViewHolder kept in the view tag, and every
 * getView call also asks the record for a count of its encounter's attachments.
 */
package com.selsadex.xtremum.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.ObjectAttachment;
import com.selsadex.model.PatientVisitHistory;
import com.selsadex.model.custom.views.CustomizableTextView;
import com.selsadex.xtremum.R;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor") 
public class VisitHistoryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private PatientVisitHistory visitHistory;
	private ArrayList<PatientVisitHistory> patientVisitHistoryList;
	Activity context;
	private int OPDID;
	private int IPDID;
	private Context mAppContext;
	private boolean isOPD=true;
	private DatabaseHandler dbHandler;
	private ObjectAttachment objectAttachment;
	private SharedPreferenceManager preferenceManager;
	private String OPDCODE="OPAT";
	private String IPDCODE="IPAT";
	
	public VisitHistoryAdapter(Activity context,
			ArrayList<PatientVisitHistory> patientVisitHistoryList) {
		super();
		this.context = context;
		this.mAppContext = context.getApplicationContext();
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dbHandler = DatabaseHandler.getInstance(context);
		this.dbHandler.openDatabase();
		// The lookup result goes through Integer.parseInt, so a null or non-numeric id throws
		// NumberFormatException and the adapter is not built.
		this.OPDID=Integer.parseInt(dbHandler.getMlovIdByMlovCode(OPDCODE));
		this.IPDID=Integer.parseInt(dbHandler.getMlovIdByMlovCode(IPDCODE));
		this.objectAttachment=new ObjectAttachment();
		this.preferenceManager = SharedPreferenceManager
				.getPreferenceManagerInstance(mAppContext);
		// The list is kept by reference, so whatever the caller later puts in it shows once
		// notifyDataSetChanged is called.
		this.patientVisitHistoryList = patientVisitHistoryList;
	}

	public ArrayList<PatientVisitHistory> getPatientVisitHistoryList() {
		return patientVisitHistoryList;
	}

	public void setPatientVisitHistoryList(
			ArrayList<PatientVisitHistory> patientVisitHistoryList) {
		// There is no notifyDataSetChanged here, so the caller must call it for the list view to
		// show the new list.
		this.patientVisitHistoryList = patientVisitHistoryList;
	}

	@Override
	public int getCount() {
		return patientVisitHistoryList.size();
	}

	@Override
	public PatientVisitHistory getItem(int position) {
		return patientVisitHistoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the record itself, not its position, so they stay tied to a record after
		// remove shifts the list.
		return patientVisitHistoryList.get(position).getId();
	}

	public void remove(int pos) {
		// Removes by index; the following notifyDataSetChanged makes the list view redraw with the
		// shorter list.
		patientVisitHistoryList.remove(pos);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		final PatientVisitHistory patientVisitHistory=getItem(position);
		// Only attachments with isDeleted=0 on this record's encounter are counted, and any count
		// above zero shows imgRight below. The count is asked for on every call, recycled rows
		// included.
		int noOFAttachment=patientVisitHistory.getAllCount("select count(*) from ObjectAttachment where isDeleted=0 And encounterId="+patientVisitHistory.getEncounterId(), true);
		// With no row to recycle, a new row is inflated and its child views are looked up once and
		// stored in a ViewHolder set as the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.row_fragment_view,
					parent, false);
			viewHolder.txtTitle = (CustomizableTextView) convertView
					.findViewById(R.id.txtTitle);
			viewHolder.txtSubtitle1 = (CustomizableTextView) convertView
					.findViewById(R.id.txtSubTitle1);
			viewHolder.txtSubtitle2 = (CustomizableTextView) convertView
					.findViewById(R.id.txtSubTitle2);
			viewHolder.txtSubtitle4 = (CustomizableTextView) convertView
					.findViewById(R.id.txtSubTitle4);
			viewHolder.txtSubtitle3 = (CustomizableTextView) convertView
					.findViewById(R.id.txtSubTitle3);
			viewHolder.txtDate = (CustomizableTextView) convertView
					.findViewById(R.id.txtDate);
			viewHolder.imgRight=(ImageView) convertView.findViewById(R.id.imgRight);
			viewHolder.imgLock=(ImageView) convertView.findViewById(R.id.imgLock);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String doctorName = patientVisitHistory.getDoctorName();
		String clinicName = patientVisitHistory.getAccountName();
		// Built for every row but shown only when the complaint is non-blank, so a null complaint
		// is never displayed.
		String chiefComplaint =context.getString(R.string.reason)+":"+ patientVisitHistory.getChiefComplaint();
		String visitDate = DeviceUtilities
						.changeDateFormat(patientVisitHistory.getOnDate(),
								Constants.API_DATE_FORMATE, "dd MMM yyyy");
		String specialization=patientVisitHistory.getSpecialization();
		if(patientVisitHistory.isFromSharing())
		{
			viewHolder.imgLock.setVisibility(View.VISIBLE);
		}else
		{
			viewHolder.imgLock.setVisibility(View.GONE);
		}
		// Rows are recycled and each field below is set only for a non-blank value, so without
		// this clearing a row would keep text from the record it showed before.
		viewHolder.txtTitle.setText("");
		viewHolder.txtSubtitle1.setText("");
		viewHolder.txtSubtitle2.setText("");
		// Only the inpatient id is compared, so every other encounter type, outpatient or not,
		// takes the second layout with the doctor in the title. Inpatient rows put the clinic in
		// the title instead.
		if (patientVisitHistory.getEncounterTypeId() == IPDID) {
			String titlePostConcatString=context.getResources().getString(R.string.IPDVisit);
			if(doctorName !=null && doctorName.trim().length()>0)
			{
				viewHolder.txtSubtitle1.setText(doctorName);
			}
			if(specialization !=null && specialization.trim().length()>0)
			{
				viewHolder.txtSubtitle2.setText(specialization);
			}
			if(clinicName !=null && clinicName.trim().length()>0)
			{
				viewHolder.txtTitle.setText(clinicName+" "+titlePostConcatString);
			}
		}else
		{
			String titlePostConcatString=context.getResources().getString(R.string.OPDVisit);
			if(doctorName !=null && doctorName.trim().length()>0)
			{
				viewHolder.txtTitle.setText(doctorName+" "+titlePostConcatString);
			}
			if(specialization !=null && specialization.trim().length()>0)
			{
				viewHolder.txtSubtitle1.setText(specialization);
			}
			if(clinicName !=null && clinicName.trim().length()>0)
			{
				viewHolder.txtSubtitle2.setText(clinicName);
			}
		}
		viewHolder.txtDate.setText(visitDate);
		// Cleared for the same recycling reason, since the complaint is set below only when
		// non-blank.
		viewHolder.txtSubtitle3.setText("");
		if(noOFAttachment>0)
		{
			viewHolder.imgRight.setVisibility(View.VISIBLE);
				
		}else
		{
			viewHolder.imgRight.setVisibility(View.GONE);
		}
		if(patientVisitHistory.getChiefComplaint() !=null && patientVisitHistory.getChiefComplaint().trim().length()>0)
		{
				viewHolder.txtSubtitle3.setText(chiefComplaint);
		}
		return convertView;
	}

		
	/**
	 * Holds a row's child views, found once at inflation, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		CustomizableTextView txtTitle, txtSubtitle1, txtSubtitle2,
				txtSubtitle3, txtSubtitle4;
		CustomizableTextView txtDate, txtSharedBy, txtEdit;
		ImageView imgTopView,imgRight,imgLock;
		RelativeLayout rltEditView;
	}

}
