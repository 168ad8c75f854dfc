/*
 * Reads the relation, marital status, gender, family name and contacts from the extras and lets
 * the user fill the rest. On Save, saveMember validates the form and builds a Member whose ids are
 * looked up by text in the local database. It passes the member to the family member list's
 * addMemberToList with this activity as the listener. The member field links the two steps:
 * onResponse puts the server's personId and patientId on that same object before handing it on.
 * onError re-enables Save so the user can retry.
 */
package com.selsadex.xtremum.view;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.selsadex.BaseActivity;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.model.Address;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.Mlov;
import com.selsadex.model.PersonContact;
import com.selsadex.view.Member;
import com.selsadex.xtremum.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second step of adding a family member, after MemberRelationActivity: the member's name, date of
 * birth, gender and contacts. The relation, gender and marital status picked there come in as
 * extras. The member is saved on the server; on success it is handed to the family list through
 * CoreSystemContext.setTransientMemberObjectForFamilyList and RESULT_OK is returned.
 */
public class AddMemberActivity extends BaseActivity implements View.OnClickListener,
		XtrAPIRequestHandler.XtrAPIResponseListener {

	/**
	 * The type name used to look up the relation id; gender and marital status use type names from
	 * Constants.
	 */
	private static final String RELATION_MLOV_TYPE = "Relation";

	private EditText edtFirstName, edtMiddleName, edtLastName, edtDob, edtEmail, edtPhone;
	private RadioButton rbMale, rbFemale;
	private Button btnSave;
	private ImageView imgClose;
	private ProgressBar pbLoading;

	/**
	 * Defaults to "" so the relation label and the id lookups get an empty string, not null, when
	 * there are no extras.
	 */
	private String strRelationType = "";
	private String strMarritalStatus = "";
	/**
	 * Null until a date is picked; saveMember rejects a null date.
	 */
	private Calendar dateOfBirth;
	private Member member;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen slides in from the bottom, and each exit (close, back, success) plays
		// bottom_out to match.
		overridePendingTransition(R.anim.bottom_in, R.anim.empty_anim);
		DeviceUtilities.hideStatusBar(this);
		setContentView(R.layout.add_member);
		getSupportActionBar().hide();

		imgClose = (ImageView) findViewById(R.id.imgAddMemberClose);
		TextView txtRelation = (TextView) findViewById(R.id.txtAddMemberRelation);
		edtFirstName = (EditText) findViewById(R.id.edtAddMemberFirstName);
		edtMiddleName = (EditText) findViewById(R.id.edtAddMemberMiddleName);
		edtLastName = (EditText) findViewById(R.id.edtAddMemberLastName);
		edtDob = (EditText) findViewById(R.id.edtAddMemberDob);
		rbMale = (RadioButton) findViewById(R.id.rbAddMemberMale);
		rbFemale = (RadioButton) findViewById(R.id.rbAddMemberFemale);
		edtEmail = (EditText) findViewById(R.id.edtAddMemberEmail);
		edtPhone = (EditText) findViewById(R.id.edtAddMemberPhone);
		btnSave = (Button) findViewById(R.id.btnAddMemberSave);
		pbLoading = (ProgressBar) findViewById(R.id.pbAddMemberLoading);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			strRelationType = valueOf(extras.getString("strRelationType"));
			strMarritalStatus = valueOf(extras.getString("strMarritalStatus"));
			String strGender = valueOf(extras.getString("strGender"));
			// The new member shares the family name and, until changed, the user's contacts.
			edtLastName.setText(valueOf(extras.getString("strLastName")));
			edtEmail.setText(valueOf(extras.getString("strEmailId")));
			edtPhone.setText(valueOf(extras.getString("strPhoneNo")));
			// Both checks ignore case; any other value leaves both buttons unchecked, so the
			// gender is "" and its id 0 unless the user picks one.
			rbMale.setChecked(strGender.equalsIgnoreCase("Male"));
			rbFemale.setChecked(strGender.equalsIgnoreCase("Female"));
		}
		txtRelation.setText(strRelationType);

		imgClose.setOnClickListener(this);
		edtDob.setOnClickListener(this);
		btnSave.setOnClickListener(this);
	}

	/**
	 * Turning null into "" lets the extras go to setText and equalsIgnoreCase without a
	 * NullPointerException.
	 */
	private static String valueOf(String extra) {
		return extra == null ? "" : extra;
	}

	@Override
	public void onClick(View v) {
		if (v == imgClose) {
			finish();
			overridePendingTransition(R.anim.empty_anim, R.anim.bottom_out);
		} else if (v == edtDob) {
			showDatePicker();
		} else if (v == btnSave) {
			saveMember();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.empty_anim, R.anim.bottom_out);
	}

	private void showDatePicker() {
		// The picker reopens on the last chosen date, or on today when none was chosen.
		Calendar shown = dateOfBirth != null ? dateOfBirth : Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar picked = Calendar.getInstance();
				// clear() drops the current time of day, so dateOfBirth is midnight of the picked
				// day; monthOfYear is zero-based, so March arrives as 2.
				picked.clear();
				picked.set(year, monthOfYear, dayOfMonth);
				dateOfBirth = picked;
				// Display text only, for example "Mar 05, 2010"; the API format is applied in
				// saveMember.
				edtDob.setText(new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(picked.getTime()));
			}
		}, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void saveMember() {
		String firstName = edtFirstName.getText().toString().trim();
		String email = edtEmail.getText().toString().trim();
		String phone = edtPhone.getText().toString().trim();
		if (firstName.length() == 0) {
			showToast(getString(R.string.please_enter_first_name));
			return;
		}
		// Future dates are rejected; today's date at midnight is before now, so today is accepted.
		if (dateOfBirth == null || dateOfBirth.after(Calendar.getInstance())) {
			showToast(getString(R.string.please_select_valid_date));
			return;
		}
		// E-mail and phone are optional and are checked only when not empty.
		if (email.length() > 0 && !DeviceUtilities.isEmailValid(email)) {
			showToast(getString(R.string.please_enter_valid_email_));
			return;
		}
		// Unlike sign-up's exactly ten digits, this accepts the looser Patterns.PHONE form, which
		// allows separators such as spaces or dashes.
		if (phone.length() > 0 && !Patterns.PHONE.matcher(phone).matches()) {
			showToast(getString(R.string.please_enter_valid_phone_));
			return;
		}
		// With neither button checked the gender is "", which getMlovId maps to id 0.
		String gender = rbMale.isChecked() ? "Male" : rbFemale.isChecked() ? "Female" : "";

		DatabaseHandler dbHandler = DatabaseHandler.getInstance(getApplicationContext());
		// The database is opened before the three id lookups below read from it.
		dbHandler.openDatabase();

		member = new Member();
		member.setFName(firstName);
		member.setMname(edtMiddleName.getText().toString().trim());
		member.setLname(edtLastName.getText().toString().trim());
		member.setDob(new SimpleDateFormat(Constants.API_DATE_FORMATE, Locale.US).format(dateOfBirth.getTime()));
		member.setGender(gender);
		member.setBloodgroup("");
		// The gender id is narrowed from long to int; the other ids stay long.
		member.setGenderId((int) getMlovId(dbHandler, Constants.genderMlovType, gender));
		member.setMaritalStatus(strMarritalStatus);
		member.setMaritalStatusId(getMlovId(dbHandler, Constants.maritalStatusrMlovType, strMarritalStatus));
		member.setRelation(strRelationType);
		member.setRelationId(getMlovId(dbHandler, RELATION_MLOV_TYPE, strRelationType));
		member.setEmail(email);
		member.setNumber(phone);

		// An address with empty fields is attached rather than none.
		Address address = new Address();
		address.setStreet("");
		address.setCityName("");
		address.setStateName("");
		address.setZipCodeName("");
		member.setAddress(address);

		ArrayList<PersonContact> personContacts = new ArrayList<PersonContact>();
		// A contact is added only for a non-empty field; e-mail uses use code NET and phone PRN,
		// and both are primary.
		if (email.length() > 0) {
			personContacts.add(newContact(email, "X_400", "NET"));
		}
		if (phone.length() > 0) {
			personContacts.add(newContact(phone, "CP", "PRN"));
		}
		member.setPersonContacts(personContacts);

		// Save stays disabled until a callback arrives, so a second tap cannot send the member
		// twice; only onError enables it again.
		pbLoading.setVisibility(View.VISIBLE);
		btnSave.setEnabled(false);
		((CoreSystemContext) getApplicationContext()).getFamilyMemberList(getApplicationContext())
				.addMemberToList(member, "AddMember", this);
	}

	private static PersonContact newContact(String contact, String equipmentType, String useCode) {
		PersonContact personContact = new PersonContact();
		personContact.setPrimary(true);
		personContact.setContact(contact);
		personContact.setTelecomEquipmentTypeMlovCode(equipmentType);
		personContact.setTelecomUseCodeMlovCode(useCode);
		return personContact;
	}

	/**
	 * The id of the value of the given type (matched ignoring case), or 0 when there is none.
	 */
	private static long getMlovId(DatabaseHandler dbHandler, String mlovType, String value) {
		// An empty value, such as no gender, returns 0 without touching the database.
		if (value == null || value.length() == 0) {
			return 0;
		}
		// Two steps: the type name gives the type id, and that gives the list of values. "Male"
		// then matches a stored "MALE" because the comparison ignores case.
		ArrayList<Mlov> mlovList = dbHandler.getMlovListByMlovTypeId(dbHandler.getMlovIdByMlovType(mlovType));
		if (mlovList != null) {
			for (Mlov mlov : mlovList) {
				if (value.equalsIgnoreCase(mlov.getValue())) {
					return mlov.getMlov_id();
				}
			}
		}
		return 0;
	}

	@Override
	public void onResponse(String response, String methodName) {
		// Save is not re-enabled because the screen closes. A reply that fails to parse is only
		// logged; the member is still handed over.
		pbLoading.setVisibility(View.GONE);
		try {
			JSONObject reply = new JSONObject(response);
			// optLong returns 0 when the reply lacks the key.
			member.setMember_id(reply.optLong("personId"));
			member.setPatientId(reply.optLong("patientId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((CoreSystemContext) getApplicationContext()).setTransientMemberObjectForFamilyList(member);
		// The result intent carries no data; the member travels through CoreSystemContext instead.
		setResult(RESULT_OK, new Intent());
		finish();
		overridePendingTransition(R.anim.empty_anim, R.anim.bottom_out);
	}

	@Override
	public void onError(VolleyError err) {
		pbLoading.setVisibility(View.GONE);
		btnSave.setEnabled(true);
		XtrErrorHelper.getXtrErrorHelperInstance(getApplicationContext());
		String message = XtrErrorHelper.getMessage(err, getApplicationContext());
		// Falls back to a generic retry message when the helper returns null or an empty string.
		if (message == null || message.length() == 0) {
			message = getString(R.string.an_error_occured_please_try_again_in_a_while);
		}
		showToast(message);
	}

	private void showToast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}
}
