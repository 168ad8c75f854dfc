package com.selsadex.model;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selsadex.model.custom.views.CustomizableTextView;

/**
 * Contains references of UI elements of each list item in problem list. <br>
 * From this object every thing like which textview or imageview is within the
 * layout can be reference.
 */
public class PatientProblemsListViewObjectContainer {

	/**
	 * Relative layout for whole document item
	 */
	public RelativeLayout relDocumentsMainLayout, relProblemMain, relEditDocument;

	/**
	 * All fields are public and stay null or false until the row's views are assigned.
	 */
	public RelativeLayout relAppt, relReason, relSince;
	public ToggleButton tbReminder;

    /**
     * Image View : cancel pending operation
     */
    public ImageView imgPendingCancel;
	public ImageView imgSubmit;

	public EditText edtDiagnosedDate,edtDocumentTags;
	public TextView txtProblemName,txtReason,txtSince,txtDateTime, txtDocumentTags, txtCancelIndicator, txtToggleHint, txtChangeReminder,txtDoctorName, txtAddress;
	/**
	 * Declared as CustomizableTextView, not TextView, so it can only hold that view type.
	 */
	public CustomizableTextView txtPrescribedBy;

	public ImageView imgLock;
    public LinearLayout lnrDocumentImg;
    public LinearLayout lnrDocumentTxt;

	public TextView txtDocumentDate;
	public LinearLayout lnrEdit;
	/**
	 * if value of this variable is set to true than the swipe is disabled
	 */
	public boolean disableSwipe;
	public ImageView imgMultiSelectView;

	public Spinner spnrStatus, spnrReaction;

    public TextView txtOpen, txtEdit, txtDocumentName;

}
