/*
 * Shows the signed-in person's care team as a list sorted by specialization, and lets the user add
 * doctors, remove them by swiping with undo, open a doctor's details and start an appointment. The
 * doctors live in a shared CareTeamList that the application context supplies for the person id
 * read from preferences. This activity subscribes to that list and rebuilds its rows on the UI
 * thread through displayOrRefreshCareTeamDoctors when a callback reports a load, an add or a
 * delete. Adding goes from a picker result with request code 108 to addAndUploadCareTeamDoctor,
 * with the spinner shown until a callback hides it. A swipe removes the row at once, but the
 * lasting delete waits for the undo to be discarded. Some screens are chosen by package name and
 * loaded by reflection.
 */
package com.selsadex.xtremum.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selsadex.BaseActivity;
import com.selsadex.CoreSystemContext;
import com.selsadex.SessionTokenHandler;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.imageloader.ImageLoaderM;
import com.selsadex.model.CallServer;
import com.selsadex.model.CareTeam;
import com.selsadex.model.CareTeamList;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.Doctor;
import com.selsadex.model.DoctorSpecialization;
import com.selsadex.model.ErrorHandler;
import com.selsadex.model.SessionManager;
import com.selsadex.model.custom.views.SwipeDismissList;
import com.selsadex.model.searchitem.Doctors;
import com.selsadex.model.searchitem.SearchItem;
import com.selsadex.observer.CareTeamListObserver;
import com.selsadex.xtremum.MasterSearchActivity;
import com.selsadex.xtremum.MasterSearchDetailsActivity;
import com.selsadex.xtremum.MasterSearchFragment;
import com.selsadex.xtremum.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the list's click listener in onCreate and as the CareTeamList observer, so
 * row taps and model changes both come back to this class.
 */
public class CareTeamActivity extends BaseActivity implements AdapterView.OnItemClickListener, CareTeamListObserver {

	private final static String TAG = "ContactusActivity";

	protected Context mAppContext;
	protected ImageButton imgBtnAdd;
	protected TextView txtNoDoctor;
	private Typeface segoeRegularFont;
	private Typeface segoeSemiliteFont;
	private Typeface segoeSemiboldFont;
	protected ListView lstCareTeamList;
	protected CareTeamAdapter doctorsAdapter;
	/**
	 * Working copy that is cleared and refilled from careTeamDoctorList on each refresh; the
	 * adapter is handed this same list object, so adapter remove and add change it directly.
	 */
	protected ArrayList<CareTeam> careTeamList;
	protected CallServer callServer;
	private ErrorHandler errorHandler;
	/**
	 * Shared model and source of truth for the rows; every refresh copies from it, and swipe, undo
	 * and add results are pushed back into it.
	 */
	protected CareTeamList careTeamDoctorList;
	protected SharedPreferenceManager preferenceManager;
	private SwipeDismissList mSwipeList;
	protected String personId;
	protected DatabaseHandler dbHandler;
	/**
	 * Read once in onCreate; the swipe discard uses this value for its delete call, while
	 * onPrepareOptionsMenu rereads the preference.
	 */
	private String token;
	protected ProgressBar pbLoading;
	protected ImageButton imgBtnClose;
	private Activity activityContext;
	private SessionManager sessionManager;

	private ArrayList<SearchItem> searchItemList;
	public static int screenTypeCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Slides the screen in from the bottom; finishActivity plays the matching bottom_out
		// animation on exit.
		overridePendingTransition(R.anim.bottom_in, R.anim.empty_anim);
		DeviceUtilities.hideStatusBar(this);

		setContentView(R.layout.contactus);

		mAppContext = getApplicationContext();
		activityContext = this;

		segoeRegularFont = Typeface.createFromAsset(getAssets(),
				"fonts/segoeui.ttf");
		segoeSemiliteFont = Typeface.createFromAsset(getAssets(),
				"fonts/segoeuisl.ttf");
		segoeSemiboldFont = Typeface.createFromAsset(getAssets(),
				"fonts/seguisb.ttf");

		dbHandler = DatabaseHandler.getInstance(mAppContext);
		// The database is opened here because onItemClick queries it for doctor details.
		dbHandler.openDatabase();

		callServer = CallServer.getCallServerInstance(mAppContext);
		preferenceManager = SharedPreferenceManager
				.getPreferenceManagerInstance(mAppContext);
		sessionManager = SessionManager.getSessionManagerInstance(mAppContext);
		// Later passed to Long.parseLong, so the preference must hold a decimal number; null or
		// non-numeric text throws NumberFormatException.
		personId = preferenceManager.getStringValue("PERSONID");
		token = preferenceManager.getStringValue("TOKEN");

		imgBtnAdd = (ImageButton) findViewById(R.id.imgAdd);
		imgBtnClose = (ImageButton) findViewById(R.id.imgbtnClose);
		txtNoDoctor = (TextView) findViewById(R.id.txtNoCareTeamDoctor);
		txtNoDoctor.setTypeface(segoeSemiliteFont);
		lstCareTeamList = (ListView) findViewById(R.id.lstCareTeam);
		lstCareTeamList.setOnItemClickListener(this);

		careTeamList = new ArrayList<CareTeam>();
		// Safe before any adapter exists, because the swipe callback reads doctorsAdapter only
		// when a row is actually swiped.
		setSwipeToDeleteListener();
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

		careTeamDoctorList = ((CoreSystemContext) mAppContext)
				.getCareTeamList(mAppContext, Long.parseLong(personId));
		// Subscribe in every state, so loaded, added and deleted callbacks reach this screen.
		careTeamDoctorList.subscribe(this);
		// Draws whatever the model already holds; anything loaded later arrives through
		// updateCareTeamListLoaded.
		displayOrRefreshCareTeamDoctors();

		searchItemList = new ArrayList<SearchItem>();

		imgBtnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					// For two specific package names the picker class is built by name under that
					// package's controller path; if it cannot be found or started, the exception
					// is printed and nothing opens. Both branches use request code 108, which
					// onActivityResult handles.
					if(mAppContext.getPackageName().equalsIgnoreCase("com.selsadex.manipal") || mAppContext.getPackageName().equalsIgnoreCase("com.selsadex.manipalcampusclinics")){
				try {
					Class className = Class.forName(mAppContext.getPackageName()+".controller.AllDoctorsForManipal");
					Intent intent = new Intent(activityContext, className);
					intent.putExtra("from", "CareTeam");

					startActivityForResult(intent, 108);
					overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
				} catch (Exception e) {
					e.printStackTrace();
				}
					}else{
						Intent doctorIntent = new Intent(CareTeamActivity.this, MasterSearchActivity.class);
						doctorIntent.putExtra("from", "CareTeam");
						// Asks the general search screen to start a doctor search at once instead
						// of waiting for input.
						doctorIntent.putExtra("AUTO_LOAD_SEARCH", true);
						doctorIntent.putExtra("AUTO_SEARCH_TYPE", MasterSearchFragment.SEARCH_ITEMS_TYPE.DOCTOR.toString());

						startActivityForResult(doctorIntent, 108);
					}

			}

		});
		imgBtnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses finishActivity so closing plays the same exit animation as the back key.
				finishActivity();
			}

		});

	}

	/**
	 * The swipe removes the row from the adapter and the doctor from the model at once, then
	 * returns an Undoable. undo puts the doctor back at the same index and in the model. discard
	 * makes the lasting delete with the stored token and person id. onPause also reaches discard
	 * through discardUndo.
	 */
	private void setSwipeToDeleteListener() {
		mSwipeList = new SwipeDismissList(lstCareTeamList,
				new SwipeDismissList.OnDismissCallback() {

					private CareTeam careTeamDoctorToDelete;

					@Override
					public SwipeDismissList.Undoable onDismiss(AbsListView listView,
							final int position) {
						careTeamDoctorToDelete = doctorsAdapter
								.getItem(position);
						// Removing from the adapter also removes from careTeamList, since both
						// hold the same list, so the position must index that list.
						doctorsAdapter.remove(position);
						careTeamDoctorList.removeCareTeamDoctor(careTeamDoctorToDelete);
						return new SwipeDismissList.Undoable() {

							@Override
							public String getTitle() {

								// Builds the undo bar title from the first name followed by the
								// localized deleted suffix.
								return careTeamDoctorToDelete.getFname()
										+ getString(R.string._deleted);

							}

							// Called when user undoes the delete.
							public void undo() {
								// Reinserting at the original index keeps the row where the user
								// saw it until the next refresh sorts the list again.
								doctorsAdapter.add(position,
										careTeamDoctorToDelete);
								careTeamDoctorList.addCareteamDoctor(careTeamDoctorToDelete);
								// Turns swiping on the list back on after the undo.
								mSwipeList.setSwipeDisabled(false);
							}

							public void discard() {
								// User has not pressed undo, delete it
								careTeamDoctorList.delete(careTeamDoctorToDelete,token,Long.parseLong(personId));
							}

						};
					}
				}, SwipeDismissList.UndoMode.SINGLE_UNDO,
				getString(R.string.deleted));
	}

	/**
	 * Snapshots the model into careTeamList and sorts it by specialization after removing every
	 * run of non-letters, ignoring case. For example, "E.N.T." becomes "ENT" and "Cardio-logy"
	 * becomes "Cardiology", which ties with "cardiology". Collections.sort is stable, so ties keep
	 * the model's order. Each specialization must be non-null or the sort throws. A fresh adapter
	 * is built on every non-empty refresh.
	 */
	protected void displayOrRefreshCareTeamDoctors() {
		this.careTeamList.clear();
		this.careTeamList.addAll(careTeamDoctorList.getCareTeamDoctorList());

		if (careTeamList.size() > 0) {
			Collections.sort(careTeamList, new Comparator<CareTeam>() {

				@Override
				public int compare(CareTeam lhs, CareTeam rhs) {
					return lhs.getSpecialization()
							.replaceAll("[^a-zA-Z]+", "")
							.compareToIgnoreCase(
									rhs.getSpecialization().replaceAll(
											"[^a-zA-Z]+", ""));

				}
			});
			doctorsAdapter = new CareTeamAdapter(careTeamList);
			lstCareTeamList.setAdapter(doctorsAdapter);

			lstCareTeamList.setVisibility(View.VISIBLE);
			txtNoDoctor.setVisibility(View.GONE);
		} else {
			Log.i("TAG", "in else loop where care team list size = "
					+ careTeamList.size());
			lstCareTeamList.setVisibility(View.GONE);
			txtNoDoctor.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super so that leaving the screen plays the bottom_out animation.
		finishActivity();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// The position indexes the sorted adapter list, which is why getItemId can return 0
		// without breaking clicks.
		CareTeam doctor_obj = doctorsAdapter.getItem(position);
		if (doctor_obj != null) {
			if(mAppContext.getPackageName().equalsIgnoreCase("com.selsadex.manipal") || mAppContext.getPackageName().equalsIgnoreCase("com.selsadex.manipalcampusclinics")){

				// The two packages use different table and column names for the same lookup, so
				// the SQL is chosen per package with the doctor id appended.
				String queryForDoctor = "";
				if(mAppContext.getPackageName().equalsIgnoreCase("com.selsadex.manipal")) {
					queryForDoctor = "select d.doctor_id,d.fname,lname,ds.specialization_id,ds.specialization, m.code,d.user_id,d.cellphone,d.workphone,d.email,d.degree from doctor d join doctor_specialization ds on d.specialization_id=ds.specialization_id left join mlov m on m.mlov_id=d.prefix_id where d.doctor_id="
							+ doctor_obj.getDoctorId();
				}else{
					queryForDoctor = "select d.doctorId,d.fname,lname,ds.specializationId,ds.specialization, m.code,d.userId,d.cellphone,d.workphone,d.email,d.degree from Doctor d join DoctorSpecialization ds on d.specializationId=ds.specializationId left join Mlov m on m.mlov_id=d.prefixId where d.doctorId="
							+ doctor_obj.getDoctorId();
				}
				// Only the first row is read, so the doctor must exist locally; an empty result
				// makes get(0) throw IndexOutOfBoundsException.
				ArrayList<Doctor> doctorManipal = dbHandler.getDoctorListForQuery(queryForDoctor);

				// for manipal
				DoctorSpecialization doctorSpecialization = new DoctorSpecialization();
				doctorSpecialization.getSpecializationBySpecializationId(Integer.parseInt(doctorManipal.get(0).getDoctorSpecializationId()));
				// Any failure to find or start the profile screen is swallowed, so the tap then
				// does nothing.
				try {
					Class className = Class.forName(mAppContext.getPackageName()+".controller.DoctorProfileForManipal");
					Intent intentDoctorProfile = new Intent(this, className);
					intentDoctorProfile.putExtra("doctorFName", doctorManipal.get(0).getfNameDoctor());
					intentDoctorProfile.putExtra("doctorLName", doctorManipal.get(0).getlNameDoctor());
					intentDoctorProfile.putExtra("prefix", "Dr.");
					intentDoctorProfile.putExtra("userID", doctorManipal.get(0).getUserID());
					intentDoctorProfile.putExtra("degree", doctorManipal.get(0).getDegree());
					intentDoctorProfile.putExtra("specialization", doctorManipal.get(0).getDoctorSpecialization());
					intentDoctorProfile.putExtra("workphone", doctorManipal.get(0).getWork_phone());
					intentDoctorProfile.putExtra("cellphone", doctorManipal.get(0).getCell_phone());
					intentDoctorProfile.putExtra("email", doctorManipal.get(0).getEmail());
					intentDoctorProfile.putExtra("doctorID", doctorManipal.get(0).getDoctorID());
					intentDoctorProfile.putExtra("specializationID", doctorManipal.get(0).getDoctorSpecializationId());
					intentDoctorProfile.putExtra("fromScreen","AllDoctors");
					intentDoctorProfile.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intentDoctorProfile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intentDoctorProfile);
					overridePendingTransition(R.anim.bottom_in,
							R.anim.empty_anim);
				} catch (Exception e) {
				}

			}else{

				Intent intent = new Intent(this,
						MasterSearchDetailsActivity.class);
				SearchItem searchItem = new Doctors();
				// A missing id becomes 0; any other id passes through int, so values above
				// 2147483647 wrap, for example 2147483648 becomes -2147483648.
				if (doctor_obj.getDoctorId() == null) {
					searchItem.setId(0L);
				} else {
					searchItem.setId(doctor_obj.getDoctorId().intValue());
				}
				searchItem.setName(doctor_obj.getFname() + " "
						+ doctor_obj.getLname());
				// A care team entry carries no location, so position, distance and lists are set
				// to empty or zero for the details screen.
				searchItem.setLatitude("");
				searchItem.setLongitude("");
				searchItem.setPersonContacts(new ArrayList<>());
				searchItem.setLocationList(new ArrayList<>());
				searchItem.setIsDeleted(String.valueOf(doctor_obj.isDeleted()));
				searchItem.setDistance(0.0);
				searchItem.setLocationCount(0);
				searchItem.setHasPhoto(doctor_obj.isHasPhoto());
				searchItem.setImageBytes(doctor_obj.getImageBytes());
				 ((Doctors) searchItem).setUserID(String.valueOf(doctor_obj.getUserId()));
				 ((Doctors) searchItem).setPersonID(String.valueOf(doctor_obj.getDoctorPersonId()));
				((Doctors) searchItem).setFromSelsadex(doctor_obj.isFromSelsadex());
				((Doctors) searchItem).setDoctorSpecialization(doctor_obj.getSpecialization());
				((Doctors) searchItem).setDoctorSpecializationId(String.valueOf(doctor_obj.getDoctorSpecializationId()));
				((CoreSystemContext) getApplicationContext())
						.setTransientSearchItemSearchDetail(searchItem);
				intent.putExtra("from", "CareTeam");
				startActivity(intent);
			}
		}
	}

	/**
	 * Binds care team rows over the list it is given and owns an image loader that reports back to
	 * it through imageLoaded.
	 */
	public class CareTeamAdapter extends BaseAdapter implements
			ImageLoaderM.ImageLoaderListener {

		private ArrayList<CareTeam> careTeamList;
		/**
		 * Holds the holder of whichever row getView bound most recently; each call sets it again
		 * before use.
		 */
		private ViewHolder viewHolder;
		public ImageLoaderM imageLoader;

		public CareTeamAdapter(ArrayList<CareTeam> list) {
			this.careTeamList = list;
			this.imageLoader = new ImageLoaderM(mAppContext);
			this.imageLoader.setImageLoaderListener(this);
		}

		@Override
		public int getCount() {
			return careTeamList.size();
		}

		@Override
		public CareTeam getItem(int position) {
			return careTeamList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * notifyDataSetChanged after each change makes the ListView redraw with the shifted
		 * positions.
		 */
		public void remove(int position) {
			careTeamList.remove(position);
			notifyDataSetChanged();
		}

		public void add(int position, CareTeam doctor) {
			careTeamList.add(position, doctor);
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Inflates and caches child views only for a new row; recycled rows get their holder
			// back from the view tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(activityContext).inflate(
						R.layout.care_team_row, null);
				viewHolder = new ViewHolder();
				viewHolder.txtCareTeamDoctorName = (TextView) convertView
						.findViewById(R.id.txtDoctorName);
				viewHolder.txtCareTeamDoctorSpecialization = (TextView) convertView
						.findViewById(R.id.txtDoctorSpecialization);
				viewHolder.imageDoctorAppointment = (ImageView) convertView
						.findViewById(R.id.imgDoctorAppointment);
				viewHolder.imgProfile = (ImageView) convertView
						.findViewById(R.id.imgUserProfile);
				viewHolder.txtCareTeamDoctorName
						.setTypeface(segoeSemiliteFont);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Even rows get the white background and odd rows the lighter one, so rows 0 and 2 are
			// white and rows 1 and 3 light.
			if (position == 0 || position % 2 == 0) {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.search_list_color_white));

			} else {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.search_list_color_white_light));

			}
			final CareTeam doctor = getItem(position);

			if (careTeamList != null) {
				viewHolder.txtCareTeamDoctorName.setText("Dr. " + doctor.getFname()
						+ " " + doctor.getLname());

				viewHolder.txtCareTeamDoctorSpecialization.setText(doctor
						.getSpecialization());
				viewHolder.imageDoctorAppointment
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Only ClassNotFoundException is caught, and getDoctorId is
								// unboxed into a long here, so the doctor id must be non-null when
								// the button is tapped.
								try {
									Class intentClass = Class
											.forName(getApplicationContext()
													.getPackageName()
													+ ".controller.AddAppointmentActivity");

									Intent intent = new Intent(
											getApplicationContext(),
											intentClass);
									long doctorID = doctor.getDoctorId();
									long doctorSpecializationId = doctor
											.getDoctorSpecializationId();
									String doctorSpecialization = doctor
											.getSpecialization();

									// Ids are sent as strings by joining them with an empty
									// string, so a doctor id of 42 becomes "42".
									intent.putExtra("doctorId", "" + doctorID);
									intent.putExtra("specializationID",
											"" + doctorSpecializationId);
									intent.putExtra("specialization",
											doctorSpecialization);
									intent.putExtra("userId",
											"" + doctor.getDoctorUserId());
									intent.putExtra("cellphone",
											doctor.getCellPhone());
									intent.putExtra("email", doctor.getEmail());
									intent.putExtra("from",
											"CareTeamActivity");
									intent.putExtra("action",
											Constants.ACTION_ADD);

									intent.putExtra(
											"fName",
											doctor.getFname() == null ? ""
													: doctor.getFname());
									intent.putExtra(
											"lName",
											doctor.getLname() == null ? ""
													: doctor.getLname());
									// CLEAR_TOP with NEW_TASK is needed because this intent is
									// built with the application context rather than the activity.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);

								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								}
							}
						});
				if (doctor.isFromSelsadex()) {
					viewHolder.imageDoctorAppointment
							.setVisibility(View.GONE);
				} else {
					viewHolder.imageDoctorAppointment
							.setVisibility(View.GONE);
				}
				// Bytes already on the row are decoded straight away. Only doctors with
				// isFromSelsadex() and no bytes trigger a network load.
				if (doctor.getImageBytes() != null) {
					byte[] imageByte = doctor.getImageBytes();
					Log.i("TAG", "IMAGE, doctor has imageBytes");
					Bitmap imageBitmap = BitmapFactory.decodeByteArray(
							imageByte, 0, imageByte.length);
					if (imageBitmap != null) {
						viewHolder.imgProfile.setImageBitmap(imageBitmap);
					}
				} else {
					if(doctor.isFromSelsadex()){
					// The request body carries only the doctor's user id; the doctor object also
					// goes to the loader and returns in imageLoaded.
					JSONObject jsonObject = new JSONObject();
					try {
							jsonObject.put("userId", doctor.getDoctorUserId());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The photo URL is the configured server address plus a fixed path; it is the
					// same for every doctor, who is told apart only by the JSON body.
					String serverIp = mAppContext.getResources().getString(
							R.string.ipaddress);
					String urlToGetPhoto = serverIp + "XtrWS/ClientAccess?"
							+ "&getUserPhoto=";

					Log.i("TAG", "DATAEVENT, newsAndUpdate.getThumbUrl() = "
								+ urlToGetPhoto);
					if (urlToGetPhoto != null && !urlToGetPhoto.equals("")) {
						imageLoader.displayImage(urlToGetPhoto,viewHolder.imgProfile,jsonObject,doctor);
					} else {
						viewHolder.imgProfile
								.setBackgroundResource(R.drawable.doc_placeholder_1);
						}
					} else {
						// Doctors for whom isFromSelsadex() is false and that have no bytes always
						// show the placeholder.
						viewHolder.imgProfile.setImageResource(R.drawable.doc_placeholder_1);
					}

				}
			}
			return convertView;
		}

		/**
		 * May be called off the UI thread, so all decoding and view updates are posted with
		 * runOnUiThread. Received bytes are stored back on the CareTeam passed as object, so the
		 * next getView for that doctor decodes them locally instead of loading again. Null or
		 * undecodable bytes fall back to the placeholder drawable.
		 */
		@Override
		public void imageLoaded(final ImageView imgView,final byte[] imageBytes,final Object object) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Bitmap imageBitmap = null;
					Log.i("TAG", "BITMAP, imageBytes = " +imageBytes);
					if (imageBytes != null) {
						imageBitmap = BitmapFactory.decodeByteArray(
								imageBytes, 0, imageBytes.length);
						((CareTeam)object).setImageBytes(imageBytes);
					}
					if (imageBitmap == null) {
						imageBitmap = BitmapFactory.decodeResource(
								getResources(),
								R.drawable.doc_placeholder_1);
						Log.i("TAG", "BITMAP, in else = "
								+ imageBitmap);
					}
					Log.i("TAG", "BITMAP, imageBitmap = "
							+ imageBitmap);
					imgView.setImageBitmap(imageBitmap);
				}
			});
		}
	}

	/**
	 * Caches one row's child views in the row's tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		private TextView txtCareTeamDoctorName;
		private TextView txtCareTeamDoctorSpecialization;
		private ImageView imageDoctorAppointment;
		private ImageView imgProfile;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true makes the menu appear.
		getMenuInflater().inflate(R.menu.menu_care_team, menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem itemLogout = menu.findItem(R.id.action_logout);

		PreferenceManager.getDefaultSharedPreferences(mAppContext);

		// Reread on each menu preparation, so the logout item follows the current stored token:
		// hidden when it is null, shown otherwise.
		String token = preferenceManager.getStringValue("TOKEN");
		Log.i("TAG", "Received Token :-" + (token != null));
		if (token == null) {
			itemLogout.setVisible(false);
		} else {
			itemLogout.setVisible(true);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.action_logout) {

			// The spinner is passed so the logout can show progress on this screen.
			sessionManager.logOut(activityContext, pbLoading);
		}
		else if (item.getItemId() == android.R.id.home) {
			// Finishes directly, without the bottom_out transition from finishActivity.
			this.finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only a successful result from the doctor picker, request 108, is handled; any other
		// result is ignored.
		if (resultCode == RESULT_OK) {

			if (requestCode == 108) {
				// A missing id comes back as 0. A missing isFromSelsadex counts as true.
				long doctorId = intent.getLongExtra("doctorId", 0);
				long doctorPersonId = intent.getLongExtra("doctorPersonId", 0);
				boolean isFromSelsadex = intent.getBooleanExtra(
						"isFromSelsadex", true);
				// The spinner stays visible until a load, added or already-added callback hides
				// it.
				pbLoading.setVisibility(View.VISIBLE);
				careTeamDoctorList.addAndUploadCareTeamDoctor(doctorId,
						doctorPersonId, isFromSelsadex);

			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Without a session token the home screen class is built by name under the app's package
		// and started. This screen finishes even if that class is missing.
		if (!new SessionTokenHandler(mAppContext).isTokenPresent()) {
			try {
					Class className = Class.forName(mAppContext.getPackageName()+".controller.HomeScreen");
					Intent intent = new Intent(mAppContext, className);
					startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			finishActivity();
		}

	}

	/**
	 * Pairs finish with the bottom_out animation so every exit through this method mirrors the
	 * entry animation.
	 */
	private void finishActivity() {
		finish();
		overridePendingTransition(R.anim.empty_anim, R.anim.bottom_out);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen commits any pending swipe delete through discard, so an undo does not
		// last past a pause.
		if (mSwipeList != null)
			mSwipeList.discardUndo(); // this will delete it in the
										// database, possibly too early!
	}

	// Implementing CareTeamListObserver.updateCareTeamListLoaded
	@Override
	public void updateCareTeamListLoaded(
			ArrayList<CareTeam> newLoadedCareTeamList) {
		// Model callbacks may come from a background thread, so the spinner and list updates are
		// posted to the UI thread.
		if(pbLoading != null){
			runOnUiThread(new Runnable() {

			@Override
			public void run() {
				pbLoading.setVisibility(View.GONE);
				displayOrRefreshCareTeamDoctors();
			}
		});
		}

	}

	@Override
	public void careTeamDoctorAdded(CareTeam newDoctor) {
		if(pbLoading != null){
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					pbLoading.setVisibility(View.GONE);
					displayOrRefreshCareTeamDoctors();
				}
			});

		}

	}

	@Override
	public void careTeamDoctorDeleted(CareTeam deletedDoctor) {
		// Only refreshes the rows; the spinner is left as it is, since the delete flow does not
		// show it.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				displayOrRefreshCareTeamDoctors();
			}
		});
	}

	@Override
	public void careTeamDoctorAlreadyAdded() {
		if(pbLoading != null){
			// The model reported a duplicate, so the list stays as it is; the spinner is hidden
			// and a short toast explains why.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					pbLoading.setVisibility(View.GONE);
					Toast.makeText(
							mAppContext,
							mAppContext
									.getString(R.string.doctor_is_already_added_to_the_care_team),Toast.LENGTH_SHORT).show();
			}
		});
		}

	}
}
