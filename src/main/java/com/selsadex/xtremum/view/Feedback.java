/*
 * Shows a feedback screen with a location spinner in a custom action bar, one five-star row per
 * question read from the local database, and a free-text comment box. Each star tap writes that
 * question's chosen score option into the local feedback table and sets anyQuestionAnswered. The
 * submit button starts sendFeedback only after some star has been tapped. sendFeedback reads every
 * row of the feedback table and posts the rows with the selected location, the stored person id,
 * the comment and the account code. onPostExecute shows a success dialog or an error toast, then
 * closes the screen.
 */
package com.selsadex.xtremum.view;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selsadex.BaseActivity;
import com.selsadex.SessionTokenHandler;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.CallServer;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.ErrorHandler;
import com.selsadex.model.FeedbackResponse;
import com.selsadex.model.Location;
import com.selsadex.model.Mlov;
import com.selsadex.model.Questions;
import com.selsadex.model.SessionManager;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.controller.CustomMessageDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the submit button only; each star button gets its own anonymous
 * listener in showQuestions.
 */
public class Feedback extends BaseActivity implements View.OnClickListener {

	private Context myAppContext;
	private Spinner locationSpinner;
	/**
	 * Filled by getLocationImages before the spinner adapter is built; spinner entries are added
	 * in list order, so a spinner position indexes this list directly.
	 */
	protected ArrayList<Location> locationsList;
	private CallServer callServer;
	private Button btnSubmit;
	private String person_id = "";
	/**
	 * Index of the spinner entry last selected; DownloadImage also reads it to pick which
	 * location's URL to fetch.
	 */
	private int position;
	private LinearLayout linearLayoutForQuestion;
	private SharedPreferenceManager preferenceManager;
	private ErrorHandler errorHandler;
	private DatabaseHandler dbHandler;
	/**
	 * Sent as locationId; only the spinner's selection listener assigns it.
	 */
	private String location_id;
	private String tag = "Feedback";

	private SessionManager sessionManager;

	private Context activityContext;

	private EditText etComment;

	private ArrayList<Questions> questionsList;
	/**
	 * Progress dialog for submission; setupUI creates one, but sendFeedback replaces it with a new
	 * instance in onPreExecute.
	 */
	public ProgressDialog dialog;

	private List<RadioGroup> radioGroupList;
	private ArrayList<Mlov> mlovList;
	private static int rating = 0;
	/**
	 * Set to true by any star tap and never reset in this class; onClick checks it before
	 * submitting.
	 */
	boolean anyQuestionAnswered = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The title area is replaced by a custom view holding the title, the location spinner and
		// a close button, so the spinner is found in this view and not in the content layout.
		final RelativeLayout mCustomView = (RelativeLayout) mInflater
				.inflate(R.layout.custom_layout_for_contact_us, null);
		TextView mTitleTextView = (TextView) mCustomView
				.findViewById(R.id.textView1);
		mTitleTextView.setText(R.string.feedback);
		locationSpinner = (Spinner) mCustomView
				.findViewById(R.id.spinner_contact);
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM);
		// The close button goes through backPressed so it exits with the same slide-out animation
		// as the back key.
		mCustomView.findViewById(R.id.close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						backPressed();

					}
				});
		// Must run before setupUI and showQuestions, whose findViewById calls search this content
		// layout.
		setContentView(R.layout.feedback);
		myAppContext = getApplicationContext();
		activityContext = this;
		preferenceManager = SharedPreferenceManager
				.getPreferenceManagerInstance(myAppContext);
		sessionManager = SessionManager.getSessionManagerInstance(myAppContext);
		dbHandler = DatabaseHandler.getInstance(myAppContext);
		// The database is opened before showQuestions and getLocationImages query it.
		dbHandler.openDatabase();
		callServer = CallServer.getCallServerInstance(myAppContext);

		getIntent();

		// setupUI must come first because showQuestions adds its rows to linearLayoutForQuestion.
		setupUI();
		showQuestions();

		// Fills the locationsList field; the loop below copies the names in the same order so
		// spinner indices line up with the list.
		getLocationImages();
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < locationsList.size(); i++) {
			list.add(locationsList.get(i).getLocation_name());
		}

		ArrayAdapter<String> locationAdapter = new ArrayAdapter<String>(this,
				R.layout.custom_simple_spinner_item, list);
		locationAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		locationSpinner.setAdapter(locationAdapter);
		locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// The callback parameter shadows the field, hence the qualified assignment.
				Feedback.this.position = position;

				location_id = locationsList.get(Feedback.this.position)
						.getLocation_id();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Closes the screen whenever it comes to the foreground without a stored session token,
		// including on first display.
		if (!new SessionTokenHandler(myAppContext).isTokenPresent()) {
			finish();
		}
	}

	/**
	 * Looks up the mlov id for code IPD and returns the non-deleted locations of that type, also
	 * storing them in locationsList.
	 */
	private ArrayList<Location> getLocationImages() {
		String molvId = dbHandler.getMlovIdByMlovCode("IPD");

		String locationNameQuery = "select * from Location where isDeleted=0"
				+ " and locationType='" + molvId + "'";
		locationsList = dbHandler.getLocationListForQuery(locationNameQuery);

		return locationsList;
	}

	private void setupUI() {

		linearLayoutForQuestion = (LinearLayout) findViewById(R.id.linearLayoutForQuestion);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		etComment = (EditText) findViewById(R.id.etCommet_Feedback);
		dialog = new ProgressDialog(this);
		btnSubmit.setOnClickListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Downloads the image at the selected location's URL in the background and stores the bytes in
	 * that location's urlByte column; it keeps its own progress dialog, separate from the
	 * activity's field.
	 */
	public class DownloadImage extends
			AsyncTask<String, byte[], byte[]> {
		ProgressDialog dialog;
		String recognition_Id = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(Feedback.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(getResources().getString(R.string.please_wait));
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

		}

		@Override
		protected byte[] doInBackground(String... params) {
			byte[] image = null;
			try {
				// Any exception from the download or the update is caught and ignored, and the
				// task returns whatever image holds at that point, possibly null.
				if (locationsList != null) {
					image = callServer.downloadImage(locationsList.get(
							position).getUrl());
					ContentValues values = new ContentValues();
					values.put("urlByte", image);

					String whereClause = "location_id=?";
					String[] whereArgs = { locationsList.get(position)
							.getLocation_id() };
					dbHandler.updateRecord("Location", values, whereClause,
							whereArgs);
				}
			} catch (Exception e) {

			}
			return image;
		}

		@Override
		protected void onPostExecute(byte[] img) {
			super.onPostExecute(img);

			// Dismisses only a dialog that is still showing, so the call is skipped if the dialog
			// is already gone.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

	}

	@Override
	public void onClick(View view) {

		// Submission depends on the anyQuestionAnswered flag, not on a count of stored rows.
		if (view == btnSubmit) {
			linearLayoutForQuestion.getChildCount();

			if (anyQuestionAnswered) {

				// A new task is created for each submit because an AsyncTask instance can be
				// executed only once.
				new sendFeedback().execute();

			} else {

				Toast.makeText(
						myAppContext,
						R.string.please_select_your_option_for_at_least_one_of_the_above_questions,
						Toast.LENGTH_LONG).show();
			}

		}

	}

	/**
	 * Builds one row per stored question and wires its five star buttons. Score options come from
	 * the Mlov "Score" list: star n stores mlovList.get(n - 1), so the list needs at least five
	 * entries. For example, tapping the third star fills stars one to three, empties four and
	 * five, and stores the option at index 2.
	 */
	private void showQuestions() {

		radioGroupList = new ArrayList<RadioGroup>();
		Mlov mlov = new Mlov();
		mlovList = mlov.getMlovList("Score");
		questionsList = dbHandler.getQuestionListForMetropolis();

		int q_id = 1;
		for (int i = 0; i < questionsList.size(); i++) {
			// Inflating against the container with attachToRoot false gives the row the
			// container's layout params; the addView at the end of the loop attaches it exactly
			// once.
			View view = getLayoutInflater().inflate(
					R.layout.feedback_questions, linearLayoutForQuestion,
					false);
			final TextView txtQuestion = (TextView) view
					.findViewById(R.id.txtQuestion);
			txtQuestion.setText(questionsList.get(i).getQuestion());
			// The tag carries the question id; every star listener in this row reads it as the
			// feedback row's question_id.
			txtQuestion.setTag(questionsList.get(i).getQuestions_id());
			q_id++;

			final ImageButton btn1 = (ImageButton) view.findViewById(R.id.btn1);
			final ImageButton btn2 = (ImageButton) view.findViewById(R.id.btn2);
			final ImageButton btn3 = (ImageButton) view.findViewById(R.id.btn3);
			final ImageButton btn4 = (ImageButton) view.findViewById(R.id.btn4);
			final ImageButton btn5 = (ImageButton) view.findViewById(R.id.btn5);
			// Fifth star: fills all five stars and stores the option at index 4.
			btn5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btn5.setImageDrawable(getResources().getDrawable(
							R.drawable.star_fill));
					btn4.setImageDrawable(getResources().getDrawable(
							R.drawable.star_fill));
					btn3.setImageDrawable(getResources().getDrawable(
							R.drawable.star_fill));
					btn2.setImageDrawable(getResources().getDrawable(
							R.drawable.star_fill));
					btn1.setImageDrawable(getResources().getDrawable(
							R.drawable.star_fill));
					anyQuestionAnswered = true;
					ContentValues values = new ContentValues();
					values.put("question_id", txtQuestion.getTag().toString());
					values.put("mlov_id", mlovList.get(4).getMlov_id());
					long result = dbHandler.insertRecord("feedback", null,
							values);
					// An insert result of -1 is handled by updating the row that has this
					// question_id, so a later tap on the same question stores the new score there.
					if (result == -1) {
						String whereClause = "question_id=?";
						String[] whereArgs = { txtQuestion.getTag().toString() };
						dbHandler.updateRecord("feedback", values, whereClause,
								whereArgs);
					}
				}
			});
			// Fourth star: fills stars one to four, empties star five and stores the option at
			// index 3.
			btn4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btn5.setImageDrawable(getResources().getDrawable(
							R.drawable.star_white));
					btn4.setImageDrawable(getResources().getDrawable(
							R.drawable.star_fill));
					btn3.setImageDrawable(getResources().getDrawable(
							R.drawable.star_fill));
					btn2.setImageDrawable(getResources().getDrawable(
							R.drawable.star_fill));
					btn1.setImageDrawable(getResources().getDrawable(
							R.drawable.star_fill));
					ContentValues values = new ContentValues();
					values.put("question_id", txtQuestion.getTag().toString());
					values.put("mlov_id", mlovList.get(3).getMlov_id());
					anyQuestionAnswered = true;
					long result = dbHandler.insertRecord("feedback", null,
							values);
					if (result == -1) {
						String whereClause = "question_id=?";
						String[] whereArgs = { txtQuestion.getTag().toString() };
						dbHandler.updateRecord("feedback", values, whereClause,
								whereArgs);
					}
				}
			});
			// Third star: fills stars one to three, empties four and five and stores the option at
			// index 2.
			btn3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btn5.setImageDrawable(getResources().getDrawable(
							R.drawable.star_white));
					btn4.setImageDrawable(getResources().getDrawable(
							R.drawable.star_white));
					btn3.setImageDrawable(getResources().getDrawable(
							R.drawable.star_fill));
					btn2.setImageDrawable(getResources().getDrawable(
							R.drawable.star_fill));
					btn1.setImageDrawable(getResources().getDrawable(
							R.drawable.star_fill));
					ContentValues values = new ContentValues();
					anyQuestionAnswered = true;
					values.put("question_id", txtQuestion.getTag().toString());
					values.put("mlov_id", mlovList.get(2).getMlov_id());
					long result = dbHandler.insertRecord("feedback", null,
							values);
					if (result == -1) {
						String whereClause = "question_id=?";
						String[] whereArgs = { txtQuestion.getTag().toString() };
						dbHandler.updateRecord("feedback", values, whereClause,
								whereArgs);
					}
				}
			});
			// Second star: fills stars one and two, empties three to five and stores the option at
			// index 1.
			btn2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btn5.setImageDrawable(getResources().getDrawable(
							R.drawable.star_white));
					btn4.setImageDrawable(getResources().getDrawable(
							R.drawable.star_white));
					btn3.setImageDrawable(getResources().getDrawable(
							R.drawable.star_white));
					btn2.setImageDrawable(getResources().getDrawable(
							R.drawable.star_fill));
					btn1.setImageDrawable(getResources().getDrawable(
							R.drawable.star_fill));
					ContentValues values = new ContentValues();
					anyQuestionAnswered = true;
					values.put("question_id", txtQuestion.getTag().toString());
					values.put("mlov_id", mlovList.get(1).getMlov_id());
					long result = dbHandler.insertRecord("feedback", null,
							values);
					if (result == -1) {
						String whereClause = "question_id=?";
						String[] whereArgs = { txtQuestion.getTag().toString() };
						dbHandler.updateRecord("feedback", values, whereClause,
								whereArgs);
					}
				}
			});
			// First star: fills only star one, empties the rest and stores the option at index 0.
			btn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btn5.setImageDrawable(getResources().getDrawable(
							R.drawable.star_white));
					btn4.setImageDrawable(getResources().getDrawable(
							R.drawable.star_white));
					btn3.setImageDrawable(getResources().getDrawable(
							R.drawable.star_white));
					btn2.setImageDrawable(getResources().getDrawable(
							R.drawable.star_white));
					btn1.setImageDrawable(getResources().getDrawable(
							R.drawable.star_fill));
					ContentValues values = new ContentValues();
					anyQuestionAnswered = true;
					values.put("question_id", txtQuestion.getTag().toString());
					values.put("mlov_id", mlovList.get(0).getMlov_id());
					long result = dbHandler.insertRecord("feedback", null,
							values);
					if (result == -1) {
						String whereClause = "question_id=?";
						String[] whereArgs = { txtQuestion.getTag().toString() };
						dbHandler.updateRecord("feedback", values, whereClause,
								whereArgs);
					}
				}
			});
			linearLayoutForQuestion.addView(view);

		}
	}

	/**
	 * Closes the screen with the slide-out animation.
	 */
	private void backPressed() {
		// The transition override follows finish so the closing animation uses bottom_out instead
		// of the default.
		finish();
		overridePendingTransition(R.anim.empty_anim, R.anim.bottom_out);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Routes the back key through backPressed so it gets the same exit animation as the close
		// button.
		backPressed();
	}

	/**
	 * Posts the stored answers to the server in the background, then reports the outcome and
	 * closes the screen.
	 */
	public class sendFeedback
			extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(Feedback.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(getResources().getString(R.string.please_wait));
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

		}

		@Override
		protected String doInBackground(String... strings) {
			String response = "";
			List<FeedbackResponse> response_list = new ArrayList<FeedbackResponse>();
			// Every row in the feedback table is sent; nothing in this class deletes rows from it.
			Cursor cursor = dbHandler.getDatabase().rawQuery("select question_id, mlov_id from feedback", null);
			while (cursor.moveToNext())
				response_list.add(new FeedbackResponse(cursor.getString(0), cursor.getString(1)));
			cursor.close();
			int flag = response_list.size();
			try {
				// When the table is empty, response stays an empty string; onPostExecute then
				// fails to parse it, prints the JSONException, dismisses the dialog and finishes.
				if (flag != 0) {// if array not empty then only execute below
								// operation

					JSONArray jArray1 = new JSONArray();
					// Each stored row becomes one object with questionId and scoreId, where
					// scoreId is the chosen mlov id.
					for (int j = 0; j < response_list.size(); j++) {
						JSONObject jObject = new JSONObject();
						jObject.put("questionId",
								response_list.get(j).getQuestionId());
						jObject.put("scoreId",
								response_list.get(j).getScoreId());
						jArray1.put(jObject);
					}

					person_id = preferenceManager.getStringValue("PERSONID");
					// The request body holds locationId, personId, comment, the answers array
					// under accountLocationFeedbackResponces, and accountCode.
					JSONObject dataObject = new JSONObject();
					dataObject.put("locationId", location_id);
					dataObject.put("personId", person_id);
					dataObject.put("comment", etComment.getText().toString());
					dataObject.put("accountLocationFeedbackResponces", jArray1);
					dataObject.put("accountCode", Constants.ACCOUNT_CODE);
					String TOKEN = preferenceManager.getStringValue("TOKEN");
					response = makeHttpPostRequest(TOKEN, dataObject);

					// The reply must be JSON containing msgToClient. A session-timed-out message
					// triggers one revalidation and a single repost with the new token; if
					// revalidation yields null or an empty token, the timed-out reply is returned
					// unchanged.
					JSONObject messageObject = new JSONObject(response);
					String msgToClient = messageObject.getString("msgToClient");
					if (msgToClient.equals(getResources().getString(
							R.string.sessionTimedOut))) {
						Log.i("TAG", "SESSION, timedOut");
						TOKEN = sessionManager
								.validateSession(Feedback.this.myAppContext);
						if (TOKEN == null || TOKEN.equalsIgnoreCase("")) {
							return response;
						} else {
							response = makeHttpPostRequest(TOKEN, dataObject);

						}
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return response;
		}

		/**
		 * Builds the base URL by joining the ipaddress resource, the service path and "token=";
		 * CallServer receives the token and the addOrUpdateFeedback parameter separately.
		 */
		private String makeHttpPostRequest(String TOKEN, JSONObject dataObject) {
			String[] urlApptCreate = {
					getResources().getString(R.string.ipaddress),
					"XtrWS/PatientApp?", "token=" };
			StringBuilder urlString = new StringBuilder();

			for (String s : urlApptCreate) {
				urlString.append(s);
			}

			String feedbackUrl = urlString.toString();
			return callServer.makeHttpPostRequestWithToken(dataObject,
					feedbackUrl, "&addOrUpdateFeedback=", TOKEN, myAppContext);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result skips parsing, but the dialog is still dismissed and the screen still
			// finishes below.
			if (result != null) {
				try {
					Log.i(tag, "Response Of Appt :-" + result);
					JSONObject jObject = new JSONObject(result);
					String msgToClient = jObject.getString("msgToClient");
					// Success or successwithresponse opens CustomMessageDialog with the feedback
					// title and both messages and also shows a short toast; any other msgToClient
					// is turned into a message by ErrorHandler.
					if (msgToClient.equals(getResources().getString(
							R.string.success))
							|| msgToClient.equals(getResources().getString(
									R.string.successwithresponse))) {
						String successMsg = activityContext.getResources()
								.getString(R.string.feedBack_msg);
						String alertMsg = activityContext.getResources()
								.getString(R.string.email_message_feedback);
						Intent intent = new Intent(Feedback.this,
								CustomMessageDialog.class);
						intent.putExtra("title", getString(R.string.feedback));
						intent.putExtra("successMsg", successMsg);
						intent.putExtra("alertMsg", alertMsg);
						startActivity(intent);

						Toast.makeText(Feedback.this.getApplication(),
								R.string.feedback_sent_successfully,
								Toast.LENGTH_SHORT).show();
					} else {
						errorHandler = ErrorHandler
								.getErrorHandlerInstance(myAppContext);

						Toast.makeText(myAppContext,
								"" + errorHandler.getMessage(msgToClient),
								Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Runs after success, server error or parse failure alike, so the screen always closes
			// once a submission completes.
			finish();
		}

	}
}
