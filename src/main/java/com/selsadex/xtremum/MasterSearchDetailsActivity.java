/*
 * Shows the detail screen for one search result (a doctor, hospital, laboratory or pharmacy) and
 * turns its header buttons into call, email, care-team and appointment actions. onCreate takes the
 * item that the application context hands over once, or falls back to the copy in internal
 * storage. setupUI then fills the header and the single-fragment pager from that item. The contact
 * helpers scan the item's PersonContact list for onClick. For logged-out users, onClick routes to
 * the login screen after setting Constants.nextScreenCode. For logged-in users it either calls
 * SearchItemPresenter or builds a doctor Intent for the appointment screen, which is started or
 * returned as this activity's result.
 */
package com.selsadex.xtremum;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selsadex.CoreSystemContext;
import com.selsadex.SessionTokenHandler;
import com.selsadex.controller.InternalStorage;
import com.selsadex.controller.ProfileHandler;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrCustomViewDialogFragment;
import com.selsadex.controller.XtrDialogFragment;
import com.selsadex.controller.network.communication.RequestCallback;
import com.selsadex.controller.network.communication.ServerException;
import com.selsadex.model.CareTeam;
import com.selsadex.model.Constants;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.PersonContact;
import com.selsadex.model.custom.views.CustomizableTextView;
import com.selsadex.model.custom.views.RoundedImageView;
import com.selsadex.model.custom.views.XtrSlidingTabStrip;
import com.selsadex.model.searchitem.Doctors;
import com.selsadex.model.searchitem.Hospital;
import com.selsadex.model.searchitem.Laboratory;
import com.selsadex.model.searchitem.Pharmacy;
import com.selsadex.model.searchitem.SearchItem;
import com.selsadex.xtremum.view.LocationDetailsFragment;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Every clickable header button shares this activity as its listener, and onClick tells them apart
 * by view id.
 */
public class MasterSearchDetailsActivity extends FragmentActivity implements
		View.OnClickListener {
	// Variables
	private XtrSlidingTabStrip tabs;
	private ViewPager pager;
	/**
	 * Set once in onCreate and read by setupUI, the contact helpers and the doctor-only actions.
	 * It is kept in internal storage under "searchItem" so it survives the activity being
	 * recreated.
	 */
	private SearchItem selectedSearchItem;

	private Context mAppContext;

	private LayoutInflater mInflater;
	// UI's
	private TextView txtName, txtDetail1;
	private ImageButton imgCall, imgChat, imgMessage, imgFavorite, imgAddAppt;
	private ImageButton imgCancel;
	private RoundedImageView imgItemImage;

	/**
	 * Filled in onWindowFocusChanged: the call button's position relative to its parent and the
	 * message button's position on screen.
	 */
	private Point callButtonPoint;
	private Point msgButtonPoint;
	private ProgressBar pbLoadingSmall;
	/**
	 * The "from" extra; "CareTeam" hides the favourite button in setupUI.
	 */
	private String from = "";

	private MyPagerAdapter adapter;
	private ImageView imgPDoctorFlag;
	/**
	 * When true, the appointment action hands the doctor extras back through setResult and
	 * finishes, instead of starting a new screen.
	 */
	private boolean isCallBack = false;
	Typeface light, regular, OpenSans_Semibold_Font;
	/**
	 * Echoed back in the result Intent when isCallBack is set; -1 when the extra is absent.
	 */
	private int callBackPosition = -1;

	/**
	 * The order in onCreate matters: mAppContext is assigned before MyPagerAdapter is built,
	 * because the adapter's field initializer passes mAppContext to
	 * LocationDetailsFragment.newInstance.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceUtilities.hideStatusBar(this);
		overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
		setContentView(R.layout.activity_search_detail);

		mAppContext = this.getApplicationContext();
		mInflater = getLayoutInflater();
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		light = Typeface.createFromAsset(getAssets(),
				"fonts/OpenSans-Light.ttf");
		regular = Typeface.createFromAsset(getAssets(),
				"fonts/OpenSans-Regular.ttf");
		OpenSans_Semibold_Font = Typeface.createFromAsset(getAssets(),
				"fonts/OpenSans-Semibold.ttf");
		// The transient item is cleared right after it is read, so it is used by one screen only.
		// Later recreations rely on the internal-storage copy written in onSaveInstanceState.
		selectedSearchItem = ((CoreSystemContext) mAppContext)
				.getTransientSearchItemSearchDetail();
		((CoreSystemContext) mAppContext)
				.setTransientSearchItemSearchDetail(null);
		// setupUI dereferences the item at once, so either the handover or the stored copy must
		// yield one.
		if (selectedSearchItem == null) {
			selectedSearchItem = (SearchItem) InternalStorage.readObject(
					mAppContext, "searchItem");
		}
		preferenceManager = SharedPreferenceManager
				.getPreferenceManagerInstance(mAppContext);

		// All three extras are optional. Missing keys keep the defaults: empty "from", no
		// callback, position -1.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("from")) {
				from = bundle.getString("from");
			}
			if (bundle.containsKey("isCallBack")) {
				isCallBack = bundle.getBoolean("isCallBack");
			}
			if (bundle.containsKey("callBackPosition")) {
				callBackPosition = bundle.getInt("callBackPosition");
			}
		}
		setupUI();

	}

	/**
	 * This is where the activity is restored to the same state as when it was
	 * left
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.i("TAG", "SAVED, MasterSearchDetailsActivity, onRestoreInstanceState");
		// Runs after onCreate, so it only replaces the field after setupUI has already drawn the
		// screen from the value onCreate loaded.
		selectedSearchItem = (SearchItem) InternalStorage.readObject(
				mAppContext, "searchItem");
	}
	
	/**
	 * The code that needs to be saved to a non-volatile storage goes inside
	 * this
	 * 
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.i("TAG", "SAVED, MasterSearchDetailsActivity, onSaveInstanceState");
	    // The item goes to internal storage, not into outState, so it is restored from there by
	    // onCreate or onRestoreInstanceState.
	    InternalStorage.writeObject(mAppContext, "searchItem", selectedSearchItem);
	    super.onSaveInstanceState(outState);
	}

	SharedPreferenceManager preferenceManager;
	String token;

	/**
	 * The token is re-read on every resume, so a login finished on another screen shows up here
	 * when the user returns. A null token is treated as logged out by onClick.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		token = preferenceManager.getStringValue("TOKEN");
	}

	public SearchItem getSelectedSearchItem() {
		return selectedSearchItem;
	}

	public void setSelectedSearchItem(SearchItem selectedSearchItem) {
		this.selectedSearchItem = selectedSearchItem;
	}

	/**
	 * Binds the views, attaches the pager, then fills the header from selectedSearchItem. Later
	 * steps can undo earlier visibility choices: a non-doctor hides the favourite button even when
	 * "from" is not "CareTeam".
	 */
	private void setupUI() {
		tabs = (XtrSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		txtName = (TextView) findViewById(R.id.txtName);
		txtDetail1 = (TextView) findViewById(R.id.txtDetail1);

		imgItemImage = (RoundedImageView) findViewById(R.id.imgItemImage);

		imgPDoctorFlag = (ImageView) findViewById(R.id.imgPDoctorFlag);
		imgCancel = (ImageButton) findViewById(R.id.imgCancel);
		imgCall = (ImageButton) findViewById(R.id.imgCall);
		imgChat = (ImageButton) findViewById(R.id.imgChat);
		imgMessage = (ImageButton) findViewById(R.id.imgMessage);
		imgFavorite = (ImageButton) findViewById(R.id.imgFavorite);
		imgAddAppt = (ImageButton) findViewById(R.id.imgAddAppt);
		pbLoadingSmall = (ProgressBar) findViewById(R.id.pbLoadingSmall);
		if (from.equals("CareTeam")) {
			imgFavorite.setVisibility(View.INVISIBLE);
		} else {
			imgFavorite.setVisibility(View.VISIBLE);
		}
		txtName.setTypeface(OpenSans_Semibold_Font);
		txtDetail1.setTypeface(regular);
		CustomizableTextView txtRecentSearches = (CustomizableTextView) findViewById(R.id.txtRecentSearches);
		txtRecentSearches.setTypeface(OpenSans_Semibold_Font);

		imgCall.setOnClickListener(this);
		imgChat.setOnClickListener(this);
		imgMessage.setOnClickListener(this);
		imgFavorite.setOnClickListener(this);
		imgAddAppt.setOnClickListener(this);

		// The 4dp page margin is converted to pixels for the current display; at density 2.0 it
		// becomes 8 pixels.
		pager.setClipToPadding(false);
		pager.setAdapter(adapter);

		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		// The pager already has its adapter here, so the strip is attached to a pager that can
		// report its page count.
		tabs.setViewPager(pager);

		imgCancel.setOnClickListener(this);

		// Doctors get a "Dr. " prefix. Other items append a non-blank location name, so "City
		// Hospital" with location "North" shows "City Hospital North".
		if (selectedSearchItem instanceof Doctors) {
			txtName.setText("Dr. " + selectedSearchItem.getName());
		} else {
			String hospLabPharmName = selectedSearchItem.getName();
			if (selectedSearchItem.getLocationName() != null
					&& selectedSearchItem.getLocationName().trim().length() > 0) {
				hospLabPharmName = hospLabPharmName + " "
						+ selectedSearchItem.getLocationName();
			}
			txtName.setText(hospLabPharmName);
		}

		if (selectedSearchItem instanceof Doctors) {
			String degree = ((Doctors) selectedSearchItem).getDegree();
			// A degree of " MBBS " with specialization "Cardiology" gives "MBBS, Cardiology". With
			// a blank degree the specialization is appended to whatever text the layout already
			// holds.
			if (degree != null && !(degree.trim().equals(""))) {
				txtDetail1
						.setText(new StringBuilder().append(degree.trim())
								.append(", ").toString());
			}
			String specialization = ((Doctors) selectedSearchItem)
					.getDoctorSpecialization();
			if (specialization != null && !specialization.equals("")) {
				txtDetail1.append(specialization);
			}
			if (((Doctors) selectedSearchItem).isFromSelsadex()) {
				imgItemImage.setVisibility(View.VISIBLE);
				imgPDoctorFlag.setVisibility(View.VISIBLE);
			} else {
				imgPDoctorFlag.setVisibility(View.GONE);
			}
		} else {
			// Only doctors keep the favourite and appointment buttons. That is why the Doctors
			// casts in onClick, getIntentExtras and buildCareTeamObj are reached only for doctors.
			txtDetail1.setText(selectedSearchItem.getArea());
			imgFavorite.setVisibility(View.GONE);
			imgAddAppt.setVisibility(View.GONE);
		}

		// Each non-doctor type gets its own placeholder image and section title, and shows the
		// flag only when isFromSelsadex is true.
		if (selectedSearchItem instanceof Hospital) {
			imgItemImage
					.setImageDrawable(getResources().getDrawable(
							R.drawable.hos_placeholder_hospitaldetails));
			txtRecentSearches.setText(getString(R.string.hospital_details));
			if (((Hospital) selectedSearchItem).isFromSelsadex()) {
				imgPDoctorFlag.setVisibility(View.VISIBLE);
			} else {
				imgPDoctorFlag.setVisibility(View.GONE);
			}
		} else if (selectedSearchItem instanceof Laboratory) {
			imgItemImage.setImageDrawable(getResources().getDrawable(
					R.drawable.labs_placeholder_labdetail));
			txtRecentSearches.setText(getString(R.string.lab_details));
			if (((Laboratory) selectedSearchItem).isFromSelsadex()) {
				imgPDoctorFlag.setVisibility(View.VISIBLE);
			} else {
				imgPDoctorFlag.setVisibility(View.GONE);
			}
		} else if (selectedSearchItem instanceof Pharmacy) {
			imgItemImage.setImageDrawable(getResources().getDrawable(
					R.drawable.pharmacies_laceholder_pharmdetails));
			txtRecentSearches.setText(getString(R.string.pharmacy_details));
			if (((Pharmacy) selectedSearchItem).isFromSelsadex()) {
				imgPDoctorFlag.setVisibility(View.VISIBLE);
			} else {
				imgPDoctorFlag.setVisibility(View.GONE);
			}
		}

		// Image bytes, when present, replace the placeholder. Bytes that BitmapFactory cannot
		// decode fall back to the doctor placeholder, whatever the item type.
		byte[] photoBytes = selectedSearchItem.getImageBytes();
		Log.i("Image Bit Map", "" + photoBytes);
		if (photoBytes != null) {
			Bitmap useVisionBitmap = BitmapFactory.decodeByteArray(photoBytes,
					0, photoBytes.length);
			if (useVisionBitmap != null) {
				imgItemImage.setImageBitmap(useVisionBitmap);
			} else {
				imgItemImage.setImageDrawable(getResources().getDrawable(
						R.drawable.doc_placeholder_1));
			}

		}
	}

	/**
	 * Collects each contact whose equipment type code is "X_400". Any exception empties the whole
	 * list, so a partial result is never returned. Example: with three contacts where the second
	 * has a null code, the first address is added, the NullPointerException then clears the list,
	 * and onClick shows the "no address" toast.
	 */
	private ArrayList<String> getEmailIdList() {
		ArrayList<String> emailList = new ArrayList<String>();
		if (selectedSearchItem instanceof Doctors) {
			try {
				Iterator<PersonContact> it = ((Doctors) selectedSearchItem)
						.getPersonContacts().iterator();
				while (it.hasNext()) {
					PersonContact item = it.next();
					if (item.getTelecomEquipmentTypeMlovCode().equals("X_400")) {
						emailList.add(item.getContact());
					}
				}
			} catch (NullPointerException e) {
				// The contact list itself being null also lands here, giving an empty list.
				emailList.clear();
			} catch (Exception e) {
				emailList.clear();
			}
		} else {
			try {
				Iterator<PersonContact> it = selectedSearchItem
						.getPersonContacts().iterator();
				while (it.hasNext()) {
					PersonContact item = it.next();
					if (item.getTelecomEquipmentTypeMlovCode().equals("X_400")) {
						emailList.add(item.getContact());
					}
				}
			} catch (NullPointerException e) {
				emailList.clear();
			} catch (Exception e) {
				emailList.clear();
			}
		}

		return emailList;
	}

	/**
	 * Collects contacts whose use code is "PRN". As in getEmailIdList, any exception discards
	 * everything gathered so far.
	 */
	private ArrayList<String> getNumberList() {
		ArrayList<String> numbersList = new ArrayList<String>();

		if (selectedSearchItem instanceof Doctors) {
			try {
				Iterator<PersonContact> it = ((Doctors) selectedSearchItem)
						.getPersonContacts().iterator();
				while (it.hasNext()) {
					PersonContact item = it.next();
					// For doctors a PRN entry must also have a non-empty contact. The non-doctor
					// branch adds every PRN contact as it stands.
					if (item.getTelecomUseCodeMlovCode().equals("PRN")
							&& item.getContact() != null
							&& !item.getContact().equals("")) {
						numbersList.add(item.getContact());
					}
				}
			} catch (NullPointerException e) {
				numbersList.clear();
			} catch (Exception e) {
				numbersList.clear();
			}
		} else {

			try {
				Iterator<PersonContact> it = selectedSearchItem
						.getPersonContacts().iterator();
				while (it.hasNext()) {
					PersonContact item = it.next();
					if (item.getTelecomUseCodeMlovCode().equals("PRN")) {
						numbersList.add(item.getContact());
					}
				}
			} catch (NullPointerException e) {
				numbersList.clear();
			} catch (Exception e) {
				numbersList.clear();
			}
		}

		return numbersList;
	}

	/**
	 * Builds an Intent for AddAppointmentActivity, loaded by a class name made from the package
	 * name, and fills it with the selected doctor's fields. Only BOOK_APPOINTMENT_SCREEN leads to
	 * a start or a result.
	 */
	private void redirectToSessionDependantScreen(
			@SuppressWarnings("rawtypes") Class nextScreen, int nextScreenCode) {

		Intent intent = null;
		Class name = null;
		try {
			String className = getApplicationContext().getPackageName()
					+ ".controller.AddAppointmentActivity";
			name = Class.forName(className);
			intent = new Intent(getApplicationContext(), name);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		intent.putExtra("action", Constants.ACTION_ADD);
		intent.putExtra("fromScreen", "BookAppointment");
		if (nextScreenCode == Constants.BOOK_APPOINTMENT_SCREEN) {

			intent.putExtra("action", Constants.ACTION_ADD);
			Doctors doctor = (Doctors) selectedSearchItem;
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("from", "MasterSearchDetails");
			intent.putExtra("doctorId", String.valueOf(doctor.getId()));
			intent.putExtra("userId", doctor.getUserID());
			intent.putExtra("specializationID",
					doctor.getDoctorSpecializationId());
			intent.putExtra("specialization", doctor.getDoctorSpecialization());
			intent.putExtra("fName", doctor.getName());
			intent.putExtra("isFromSelsadex", doctor.isFromSelsadex());
			intent.putExtra("doctorPersonId", doctor.getPersonID());
			intent.putExtra("cellphone", doctor.getCellPhone());
			intent.putExtra("email", doctor.getEmail());
			// In callback mode the caller gets the doctor extras plus callBackPosition through
			// onActivityResult, and this screen closes.
			if(isCallBack){
				intent.putExtra("callBackPosition", callBackPosition);
				setResult(Constants.RESULT_OK, intent);
				finish();
			}else{
				// AddAppointmentActivity's onCreate reads the id under "specializationID".
				intent.putExtra("specializationID", doctor.getDoctorSpecializationId());
				startActivity(intent);
			}
		}

	}

	/**
	 * Pixels added to the anchor point in showPopup: 10 to the right and 60 up.
	 */
	private static final int OFFSET_X = 10;
	private static final int OFFSET_Y = 60;

	/**
	 * Runs on both focus gain and loss and replaces both points each time. The call point comes
	 * from getLeft/getTop, relative to the parent, while the message point comes from the
	 * on-screen location array.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		int[] location = new int[2];
		imgCall.getLocationOnScreen(location);
		callButtonPoint = new Point();
		callButtonPoint.x = imgCall.getLeft();
		callButtonPoint.y = imgCall.getTop();
		Log.i("TAG", "TAG, callButtonPoint.x = " + callButtonPoint.x);
		Log.i("TAG", "TAG, callButtonPoint.y = " + callButtonPoint.y);
		imgMessage.getLocationOnScreen(location);
		msgButtonPoint = new Point();
		msgButtonPoint.x = location[0];
		msgButtonPoint.y = location[1];
		Log.i("TAG", "TAG, msgButtonPoint.x = " + msgButtonPoint.x);
		Log.i("TAG", "TAG, msgButtonPoint.y = " + msgButtonPoint.y);
	}

	/**
	 * Inflates the number-picker layout into the activity's popup container. It then shows a
	 * focusable window 200 pixels wide at the given point shifted by the offsets; for p = (100,
	 * 300) the window is placed at (110, 240) with TOP gravity.
	 */
	private void showPopup(final Activity context, Point p) {
		int popupWidth = 200;
		int popupHeight = LayoutParams.WRAP_CONTENT;

		// Inflate the number picker popup layout
		LinearLayout viewGroup = (LinearLayout) context
				.findViewById(R.id.popup);
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.pick_number_popup,
				viewGroup);

		// Creating the PopupWindow
		PopupWindow popup = new PopupWindow(context);
		popup.setContentView(layout);
		popup.setWidth(popupWidth);
		popup.setHeight(popupHeight);
		popup.setFocusable(true);

		// Some offset to align the popup a bit to the right, and a bit up,
		// relative to
		// button's position.

		// Displaying the popup at the specified location, + offsets.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation(layout, Gravity.TOP, p.x + OFFSET_X, p.y
				- OFFSET_Y);
	}

	/**
	 * Used when exactly one number is known. The Call button dials it through sendCall, and Cancel
	 * only dismisses the dialog.
	 */
	private void showConfirmationDialog(final String number) {
		XtrDialogFragment dialogFragment = new XtrDialogFragment();
		dialogFragment.setTitle(getResources().getString(
				R.string.make_a_call_to_number));
		dialogFragment.setMessage(number);
		dialogFragment.setPositiveButtonLabel("Call");
		dialogFragment.setIconResourceId(R.drawable.app_icon);

		dialogFragment.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				sendCall(number);

			}
		});

		dialogFragment.setNegativeButtonLabel(getString(R.string.cancel));
		dialogFragment.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();

			}
		});
		dialogFragment.show(getSupportFragmentManager(), "callConfirm");
	}

	/**
	 * Opens the platform's messaging screen with the recipient in the "address" extra and an empty
	 * body.
	 */
	@SuppressWarnings("deprecation")
	private void sendMessage(String number) {
		Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		smsIntent.putExtra("sms_body", "");
		smsIntent.putExtra("address", number);
		smsIntent.setType("vnd.android-dir/mms-sms");
		startActivity(smsIntent);
	}

	/**
	 * ACTION_CALL places the call directly rather than opening the dialer, which needs the
	 * CALL_PHONE permission.
	 */
	private void sendCall(String number) {
		Intent intent = new Intent(android.content.Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + number));
		startActivity(intent);

	}

	/**
	 * The call and message buttons share one pattern. With no entries a toast is shown, with one
	 * the action runs at once, and with more a picker dialog is opened under the tag
	 * "numberPickDialog", with "sendCall" or "sendMail" naming the action.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgCancel) {
			finishActivity();
		} else if (v.getId() == R.id.imgCall) {
			ArrayList<String> numberList = getNumberList();
			if (numberList.size() > 0) {
				if (numberList.size() == 1) {
					showConfirmationDialog(numberList.get(0));
				} else {
					XtrCustomViewDialogFragment pickNumberDialog = XtrCustomViewDialogFragment
							.newInstance("sendCall", numberList);
					pickNumberDialog.show(getSupportFragmentManager(),
							"numberPickDialog");
				}
			} else {
				Toast.makeText(mAppContext,
						getString(R.string.no_contact_number_is_available),
						Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.imgChat) {

		} else if (v.getId() == R.id.imgMessage) {
			ArrayList<String> emailList = getEmailIdList();
			if (emailList.size() > 0) {
				if (emailList.size() == 1) {
					DeviceUtilities.sendEmail(this, "", "", emailList.get(0));
				} else {
					XtrCustomViewDialogFragment pickNumberDialog = XtrCustomViewDialogFragment
							.newInstance("sendMail", emailList);
					pickNumberDialog.show(getSupportFragmentManager(),
							"numberPickDialog");
				}
			} else {
				Toast.makeText(mAppContext,getString(R.string.no_address_available),Toast.LENGTH_SHORT).show();
			}
		}

		else if (v.getId() == R.id.imgFavorite) {
			// When logged out, the screen code is stored in the static Constants.nextScreenCode
			// before the login screen is opened by class name, so it is in place by the time that
			// screen runs.
			if(token == null){
				Constants.nextScreenCode = Constants.MASTER_SEARCH_SCREEN;
				try {
					String className = mAppContext.getPackageName()
							+ ".controller" + ".LoginActivity";
					Class name = Class.forName(className);

					Intent intent = new Intent(getApplicationContext(), name);
					startActivity(intent);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}else{
				// addToCareTeam takes the person whose care team the doctor joins: the user's own.
				String userId = preferenceManager.getStringValue("PERSONID");
				// The spinner is shown before the request, and every callback path hides it again.
				// A server error hides it without any message.
				pbLoadingSmall.setVisibility(View.VISIBLE);
				SearchItemPresenter.addDoctorToCareTeam(mAppContext,
						selectedSearchItem, userId, new RequestCallback() {
							@Override
							public void onServerError(ServerException exception) {
								pbLoadingSmall.setVisibility(View.GONE);
							}

							@Override
							public void onPostSuccess(SearchItem searchedItemList) {
								pbLoadingSmall.setVisibility(View.GONE);
								Toast.makeText(
										mAppContext,
										getString(R.string.doctor_added_to_care_team_),
										Toast.LENGTH_LONG).show();
								imgFavorite
								.setImageResource(R.drawable.heart_fill);
							}

							@Override
							public void onPostSuccess(
									ArrayList<SearchItem> searchedItemList) {
								pbLoadingSmall.setVisibility(View.GONE);

							}

							@Override
							public void handleNetworkState(
									DeviceUtilities.NETWORK_STATE networkState) {
								pbLoadingSmall.setVisibility(View.GONE);
								if (networkState == DeviceUtilities.NETWORK_STATE.NO_NETWORK) {
									Toast.makeText(
											mAppContext,
											getString(R.string.no_network_available),
											Toast.LENGTH_LONG).show();
								}
							}

							// A duplicate is reported like a success: the heart is filled and only
							// the toast text differs.
							@Override
							public void onPostSuccessWithDuplicateEntry() {
								pbLoadingSmall.setVisibility(View.GONE);
								Toast.makeText(
										mAppContext,
										getString(R.string.doctor_is_already_added_to_the_care_team),
										Toast.LENGTH_LONG).show();
								imgFavorite
										.setImageResource(R.drawable.heart_fill);
							}
						});
			}
			
		} else if (v.getId() == R.id.imgAddAppt) {
			// buildCareTeamObj runs before the login and profile checks, so the transient CareTeam
			// is stored on every path. A doctor with a non-numeric person or specialization id
			// fails here before any navigation.
			buildCareTeamObj((Doctors) selectedSearchItem);
			if (token == null) {
				Constants.nextScreenCode = Constants.BOOK_APPOINTMENT_SCREEN;
				try {
					String className = getApplicationContext().getPackageName()
							+ ".controller" + ".LoginActivity";
					Class name = Class.forName(className);

					Intent intent = new Intent(getApplicationContext(), name);
					intent.putExtra("action", Constants.ACTION_ADD);
					intent.putExtras(getIntentExtras(intent));
					startActivity(intent);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				try {
					// Without a profile, the doctor extras are placed on this activity's own
					// Intent through setIntent, and the screen code is recorded before
					// ProfileHandler starts profile creation.
					if (!(new SessionTokenHandler(mAppContext)
							.isProfileCreated())) {
						Intent intent = getIntentExtras(new Intent());
						setIntent(intent);
						Constants.nextScreenCode = Constants.BOOK_APPOINTMENT_SCREEN;
						ProfileHandler profileHandler = new ProfileHandler(
								this);
						profileHandler
								.createProfile(getSupportFragmentManager());

					} else {

						// With a profile, the class is resolved by name and passed on, but
						// redirectToSessionDependantScreen builds its own Intent.
						String className = getApplicationContext()
								.getPackageName()
								+ ".controller" + ".AddAppointmentActivity";
						Class name = Class.forName(className);
						redirectToSessionDependantScreen(name,
								Constants.BOOK_APPOINTMENT_SCREEN);
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes the selected doctor's fields into the given Intent and returns that same Intent. It
	 * requires selectedSearchItem to be a Doctors.
	 */
	private Intent getIntentExtras(Intent intent) {
		Doctors doctor = (Doctors) selectedSearchItem;
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("from", "MasterSearchDetails");
		intent.putExtra("doctorId", String.valueOf(doctor.getId()));
		intent.putExtra("userId", doctor.getUserID());
		intent.putExtra("specializationID", doctor.getDoctorSpecializationId());
		intent.putExtra("specialization", doctor.getDoctorSpecialization());
		intent.putExtra("fName", doctor.getName());
		intent.putExtra("isFromSelsadex", doctor.isFromSelsadex());
		intent.putExtra("doctorPersonId", doctor.getPersonID());
		intent.putExtra("cellphone", doctor.getCellPhone());
		intent.putExtra("email", doctor.getEmail());
		return intent;
	}

	/**
	 * Copies the doctor into a CareTeam with an empty last name and stores it in the application
	 * context, replacing any earlier one. Doctor and user ids are set only for Selsadex doctors,
	 * while person and specialization ids are parsed for every doctor.
	 */
	public void buildCareTeamObj(Doctors doctor) {

		CareTeam careTeamDoctor = new CareTeam();
		String doctorName = doctor.getName();
		careTeamDoctor.setFname(doctorName);
		careTeamDoctor.setLname("");
		if (doctor.isFromSelsadex()) {
			careTeamDoctor.setDoctorId(doctor.getId());
			// The user id is parsed only for doctors from Selsadex. Long.parseLong throws
			// NumberFormatException on a null or non-numeric person id, specialization id or user
			// id.
			careTeamDoctor.setDoctorUserId(Long.parseLong(doctor.getUserID()));
		}
		careTeamDoctor.setDoctorPersonId(Long
				.parseLong(doctor.getPersonID()));
		careTeamDoctor.setDoctorSpecializationId(Long.parseLong(doctor
				.getDoctorSpecializationId()));
		careTeamDoctor.setSpecialization(doctor.getDoctorSpecialization());

		careTeamDoctor.setFromSelsadex(doctor.isFromSelsadex());
		careTeamDoctor.setHasPhoto(doctor.isHasPhoto());
		((CoreSystemContext) mAppContext)
				.setTransientCareTeamDoctorForCareTeam(careTeamDoctor);

	}

	/**
	 * Supplies pages and icon tab views to XtrSlidingTabStrip. The four titles and icon arrays are
	 * indexed by position, but getCount returns the length of TAB_FRAGMENTS, which holds one
	 * fragment, so only position 0 is used.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter implements
			XtrSlidingTabStrip.IconViewTabProvider {
		private final String[] TITLES = { "CLINICS", "FEEDBACK", "AWARDS",
				"AFFILIATIONS" };

		private final Integer[] RES_ID = { R.drawable.clinic,
				R.drawable.feedback, R.drawable.awards, R.drawable.affiliation, };
		private final Integer[] SELECTED_RES_ID = { R.drawable.clinic_green,
				R.drawable.feedback_green, R.drawable.awards_green,
				R.drawable.affiliation_green, };

		/**
		 * The fragment is created when the adapter is built and the same instance is returned for
		 * its position on every call.
		 */
		private final Fragment[] TAB_FRAGMENTS = {
				LocationDetailsFragment.newInstance(mAppContext),};

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public float getPageWidth(int position) {
			return super.getPageWidth(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@SuppressWarnings("deprecation")
		private StateListDrawable getSelectorForPsotion(int position) {
			// StateListDrawable picks the first state set that matches, so the empty catch-all set
			// must stay last. Pressed or selected tabs show the green icon, and any other tab
			// shows the plain one.
			StateListDrawable states = new StateListDrawable();
			states.addState(
					new int[] { android.R.attr.state_pressed },
					getResources().getDrawable(
							SELECTED_RES_ID[position].intValue()));
			states.addState(
					new int[] { android.R.attr.state_selected },
					getResources().getDrawable(
							SELECTED_RES_ID[position].intValue()));
			states.addState(
					new int[] {},
					getResources().getDrawable(RES_ID[position].intValue()));
			return states;
		}

		@Override
		public int getCount() {
			return TAB_FRAGMENTS.length;
		}

		@Override
		public Fragment getItem(int position) {
			return TAB_FRAGMENTS[position];
		}

		/**
		 * Inflates a fresh tab view with no parent each call and pairs the state icon with the
		 * title for the same position.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public View getPageTabView(int position) {
			View view = mInflater.inflate(R.layout.tab_search_details, null);
			ImageView imgTabIcon = (ImageView) view
					.findViewById(R.id.imgTabIcon);
			imgTabIcon.setImageDrawable(getSelectorForPsotion(position));

			CustomizableTextView txtTabTitle = (CustomizableTextView) view
					.findViewById(R.id.txtTabTitle);
			txtTabTitle.setText(TITLES[position]);

			return view;
		}

	}

	/**
	 * overridePendingTransition after finish makes the screen slide out to the right, mirroring
	 * the slide-in set in onCreate.
	 */
	private void finishActivity() {
		finish();
		overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
	}
	/**
	 * Back goes through finishActivity so it gets the same exit animation as the cancel button.
	 */
	@Override
	public void onBackPressed() {
		finishActivity();
	}
}
