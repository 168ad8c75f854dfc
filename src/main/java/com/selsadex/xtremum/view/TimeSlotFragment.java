/*
 * Shows a grid of bookable appointment times for one doctor on a chosen date and day period,
 * inside AddAppointmentActivity. onActivityCreated reads the fragment arguments, wires the grid
 * adapter and tap handler, and, when a location is available, starts GetTimeSlots. That task asks
 * the server for the doctor's account id when the doctor has changed, then for free time ranges,
 * and cuts each range into fixed-length slots off the UI thread. The slots reach availableSlotList
 * in onPostExecute. MyGridAdapter draws that list, and a tap marks one TimeSlot checked and passes
 * its label to the activity, which also holds the last highlighted button.
 */
package com.selsadex.xtremum.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.CallServer;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.PatientAppointment;
import com.selsadex.model.SessionManager;
import com.selsadex.model.custom.views.CustomScrollView;
import com.selsadex.view.Member;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.controller.AddAppointmentActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class TimeSlotFragment extends Fragment implements View.OnClickListener,
		TabHost.OnTabChangeListener {

	private boolean isLocationAvailable;
	protected int accountId, selectedDay, selectedYear, selectedMonth,
			selectedHour, selectedMinute, prevSelectedYear, prevSelectedMonth,
			prevSelectedDay;
	private LayoutInflater inflater;
	private Button prevSelectedButton = null, clickedButton;
	private TextView txtNoSlot;
	private GridView gridView;
	private static boolean isFirstTime;
	private ArrayList<TimeSlot> availableSlotList;
	private MyGridAdapter gridAdapter;
	/**
	 * Index of the checked slot in availableSlotList, or -1 before any tap; it is used to uncheck
	 * the old slot, so at most one slot is checked at a time.
	 */
	private int previousPosition = -1;
	/**
	 * Slot length in minutes. Because it is static, a positive defaultApptDuration from the server
	 * replaces it for every instance of this fragment, and it keeps that value until another
	 * response replaces it.
	 */
	protected static int DEFAULT_SLOT_TIME = 20;
	private String selectedDayPeriod = "";

	protected ProgressBar pbLoading;
	private CallServer callServer;
	private SharedPreferenceManager preferenceManager;
	private Activity mActivity;
	Context myAppContext;
	static String selectedDate;
	private PatientAppointment patientAppointment;
	String serverIp, relation;

	protected SessionManager sessionManager;
	protected String doctorUserId, prevDoctorUserId;
	private CustomScrollView scrollView;
	private RelativeLayout rltSlots;
	View v;
	Member member;
	JSONObject jsonObject;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.time_slot_fragment, container,
				false);
		gridView = (GridView) view.findViewById(R.id.btngridview);
		txtNoSlot = (TextView) view.findViewById(R.id.txtNoSlot);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		myAppContext = mActivity.getApplicationContext();
		callServer = CallServer.getCallServerInstance(myAppContext);
		preferenceManager = SharedPreferenceManager
				.getPreferenceManagerInstance(myAppContext);
		sessionManager = SessionManager
				.getSessionManagerInstance(myAppContext);
		// The scroll view belongs to the activity's layout, so it is looked up there; the cast
		// means this fragment works only when hosted by AddAppointmentActivity.
		scrollView = (CustomScrollView) ((AddAppointmentActivity)mActivity).findViewById(R.id.scrollView);
		availableSlotList = new ArrayList<TimeSlot>();
		patientAppointment = new PatientAppointment();
		Bundle bundle = getArguments();
		selectedDate = bundle.getString("selectedDate");
		doctorUserId = bundle.getString("doctorUserId");
		selectedDayPeriod = bundle.getString("dayPeriod");
		// A missing isLocationAvailable key reads as false, and then no slots are requested, so
		// the grid stays empty.
		isLocationAvailable = bundle.getBoolean("isLocationAvailable");
		gridAdapter = new MyGridAdapter(myAppContext);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int currentPosition, long id) {
				clickedButton = (Button) view;
				String slotTime = clickedButton.getText().toString();
				// The last highlighted button is kept on the activity rather than in this
				// fragment, and its look is reset before the new choice is marked.
				prevSelectedButton = ((AddAppointmentActivity) mActivity).previousSelectedButton;
				if (prevSelectedButton != null) {
					prevSelectedButton.setTextColor(Color.parseColor("#4f4f4f"));
					prevSelectedButton.setBackgroundResource(R.drawable.box_bg_white_round);
				}
				if (previousPosition != -1) {
					availableSlotList.get(previousPosition).setChecked(false);
				}
				// getView draws the highlight from this flag, not from the tapped button, so the
				// refresh below repaints recycled cells to match the selection.
				availableSlotList.get(currentPosition).setChecked(true);
				previousPosition = currentPosition;
				((AddAppointmentActivity) mActivity).previousSelectedButton = clickedButton;
				gridAdapter.notifyDataSetChanged();
				((AddAppointmentActivity) mActivity).updateSelectedSlot(slotTime);

			}
		});
		enableScrollView();

		if (isLocationAvailable) {
			new GetTimeSlots().execute(selectedDayPeriod);
		}
	}

	/**
	 * Loads slots for the day period passed to execute; doInBackground makes the server calls and
	 * builds slots, while the pre and post steps touch views on the UI thread.
	 */
	private class GetTimeSlots extends AsyncTask<String, Void, String> {
		private String result;
		private String selectedDayPeriod;
		private String toastMessage = "";
		private boolean isLeave = false;
		/**
		 * Holds slots built on the background thread, so the shared list that the adapter reads is
		 * changed only on the UI thread.
		 */
		private ArrayList<TimeSlot> builtSlots = new ArrayList<TimeSlot>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Emptying the list before loading stops slots from an earlier load from mixing with
			// the new ones.
			availableSlotList.clear();
			txtNoSlot.setVisibility(View.INVISIBLE);
			pbLoading = (ProgressBar) mActivity
					.findViewById(R.id.pbLoadingTimeSlot);
			pbLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			String response = "";

			if (DeviceUtilities.isNetworkAvailable(myAppContext)
					&& mActivity != null) {
				String formattedDateString = "";
				try {
					Calendar cal = Calendar.getInstance();
					SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a");
					String time = sdf.format(cal.getTime());

					// The request date is the activity's selected day joined with the current time
					// of day, in the form "dd MMM, yyyy hh:mm:ss a"; if building it throws, the
					// string stays empty and the requests still run.
					formattedDateString = ((AddAppointmentActivity) mActivity)
							.getSelectedDate("dd MMM, yyyy").concat(" " + time);
					patientAppointment.setAppointmentDate(formattedDateString);
				} catch (Exception e) {
					e.printStackTrace();

				}

				try {

					doctorUserId = ((AddAppointmentActivity) mActivity)
							.getSelectedDocUserId();

					// The account id is fetched only when the doctor differs from the last one,
					// and otherwise reused from accountId; prevDoctorUserId is updated before the
					// call, so a failed lookup is not retried for the same doctor.
					if (prevDoctorUserId == null
							|| !prevDoctorUserId.equals(doctorUserId)) {
						Log.i("TAG", "LOG, getting accountId");
						prevDoctorUserId = doctorUserId;

						String token = preferenceManager
								.getStringValue("TOKEN");

						response = callServer.getDoctorAccountId(myAppContext,
								doctorUserId, token);
						JSONObject jsonObject = new JSONObject(response);

						String msgToClient = jsonObject.getString("msgToClient");
						if (msgToClient.equals(myAppContext.getResources()
								.getString(R.string.success))) {

							JSONObject replyObject = new JSONObject(
									jsonObject.getString("reply"));
							accountId = replyObject.optInt("accountId");
							int duration = replyObject
									.optInt("defaultApptDuration");
							// Zero or a missing duration keeps the current slot length.
							if (duration > 0) {
								DEFAULT_SLOT_TIME = duration;
							}

						}
					}

					selectedDayPeriod = params[0];

					String locationId = ((AddAppointmentActivity) mActivity)
							.getLocationId();
					String token = preferenceManager
							.getStringValue("TOKEN");
					response = callServer.getAvailableTimeSlotForDoctor(
							myAppContext, doctorUserId, formattedDateString,
							token, selectedDayPeriod, accountId, locationId);
					JSONObject jsonObject = new JSONObject(response);

					String msgToClient = jsonObject.getString("msgToClient");
					Log.d("TAG", "msgToClient = " + msgToClient);
					if (msgToClient.equals(myAppContext.getResources()
							.getString(R.string.success))) {
						JSONArray replyArray = new JSONArray(jsonObject
								.getString("reply"));
						for (int i = 0; i < replyArray.length(); i++) {
							JSONObject object = replyArray.getJSONObject(i);
							String startTime = object.optString("startTime");
							String endTime = object.optString("endTime");
							// isLeave takes its value from the last reply entry that has the key;
							// entries without it leave it unchanged.
							if (object.has("isLeave")) {
								isLeave = object.optBoolean("isLeave");
							}
							buildTimeSlots(startTime, endTime, selectedDayPeriod);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				// In this branch no request is made, so the grid ends empty and onPostExecute
				// shows this message as a toast.
				toastMessage = mActivity
						.getString(R.string.please_check_your_internet_connectivity_);
				response = "No Network";
			}
			return response;
		}

		/**
		 * Splits one free range into slot labels spaced DEFAULT_SLOT_TIME minutes apart. Both ends
		 * get the same year, month and day from the selected fields, so only their times of day
		 * decide the loop. Example: 09:00 AM to 10:00 AM with 20 minutes gives 09:00 AM, 09:20 AM
		 * and 09:40 AM; 10:00 AM is left out because the loop needs dif below the end. An
		 * unparseable time adds no slots for that range.
		 */
		private void buildTimeSlots(String startTime, String endTime,
				String selectedDayPeriod) {
			try {
				String format = "dd MMM, yyyy hh:mm:ss a";
				String format2 = "hh:mm a";
				long dif;
				Date slot;
				ArrayList<String> availableSlotList1 = new ArrayList<String>();
				SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH), sdf2 = new SimpleDateFormat(
						format2);
				Calendar cal = Calendar.getInstance();
				Date dateObj1 = sdf.parse(startTime);
				Date dateObj2 = sdf.parse(endTime);
				cal.setTime(dateObj1);
				cal.set(selectedYear, selectedMonth, selectedDay);
				dif = cal.getTimeInMillis();
				cal.setTime(dateObj2);
				cal.set(selectedYear, selectedMonth, selectedDay);
				while (dif < cal.getTimeInMillis()) {
					slot = new Date(dif);
					String time3 = sdf2.format(slot);
					TimeSlot timeSlot = new TimeSlot(false, time3);
					// Slots from every range in the reply are collected in reply order and moved to
					// the shared list in onPostExecute. onPreExecute clears that list, so nothing
					// carries over between loads.
					builtSlots.add(timeSlot);
					// If the slot length were zero, dif would never grow and the loop would not
					// end; the duration check above keeps server values positive.
					dif += DEFAULT_SLOT_TIME * 60 * 1000;

				}
				Log.i("TAG", "SLOT, availableSlotList "
						+ builtSlots.size());

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mActivity != null) {
				availableSlotList.addAll(builtSlots);
				// Hides the spinner before the branches below set the final visibility.
				if (pbLoading.getVisibility() == View.VISIBLE
						|| txtNoSlot.getVisibility() == View.VISIBLE)
					pbLoading.setVisibility(View.INVISIBLE);
				// No slots happens when the network is down, the reply is not a success, every
				// range is empty, or the doctor is on leave; the leave text replaces the default
				// no-slot text only in that last case.
				if (availableSlotList.size() == 0) {
					gridView.setVisibility(View.INVISIBLE);
					pbLoading.setVisibility(View.INVISIBLE);
					txtNoSlot.setVisibility(View.VISIBLE);
					if (isLeave) {
						txtNoSlot.setText(R.string.doctor_not_available_message);
					}
					// When the network was up, toastMessage stays empty and no toast appears.
					showToastWithMessage(toastMessage);
				} else {
					gridAdapter.notifyDataSetChanged();
					gridView.setVisibility(View.VISIBLE);
					pbLoading.setVisibility(View.GONE);
					txtNoSlot.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Renders availableSlotList as buttons, one per slot, with the position as the item id.
	 */
	public class MyGridAdapter extends BaseAdapter {
		ViewHolder viewHolder;
		private Context context;

		public MyGridAdapter(Context c) {
			context = c;
		}

		@Override
		public int getCount() {
			return availableSlotList.size();
		}

		@Override
		public TimeSlot getItem(int position) {
			return availableSlotList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TimeSlot timeSlot = getItem(position);
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(
						R.layout.time_slot_btn_grid_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.btn = (Button) convertView
						.findViewById(R.id.grid_btn);

				convertView.setTag(viewHolder);
			} else {
				// view already defined, retrieve view holder
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Buttons take clicks and focus for themselves by default; turning both off lets the
			// GridView's item click listener receive the tap.
			viewHolder.btn.setClickable(false);
			viewHolder.btn.setFocusable(false);
			viewHolder.btn.setId(position);
			viewHolder.btn.setText(timeSlot.getTimeSlot());

			// Recycled cells may still carry the checked style, so each bind resets the colours
			// first and then applies the checked state.
			viewHolder.btn.setTextColor(Color.parseColor("#4f4f4f"));
			viewHolder.btn.setBackgroundResource(R.drawable.box_bg_white_round);

			if (timeSlot.isChecked) {
				viewHolder.btn.setBackgroundResource(R.drawable.submit_button_bg);
				viewHolder.btn.setTextColor(Color.parseColor("#FFFFFF"));
			} else {
				viewHolder.btn.setTextColor(Color.parseColor("#4f4f4f"));
				viewHolder.btn
						.setBackgroundResource(R.drawable.box_bg_white_round);
			}

			return convertView;
		}
	}

	static class ViewHolder {
		Button btn, clickedButton;
	}

	@Override
	public void onClick(View v) {
	}

	public void enableScrollView() {
		// While a finger is on the grid, the outer scroll view stops scrolling so the grid can
		// scroll; lifting or cancelling the touch turns it back on.
		gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					// Disallow ScrollView to intercept touch events.
					scrollView.setAllowScrolling(false);

				} else if (action == MotionEvent.ACTION_UP
						|| action == MotionEvent.ACTION_CANCEL) {
					// Allow ScrollView to intercept touch events.
					scrollView.setAllowScrolling(true);

				}
				// Returning false leaves the event to the grid, so its own scrolling and item
				// clicks still work.
				return false;
			}
		});
	}

	/**
	 * One grid cell's state: the label shown on its button and whether it is the chosen slot.
	 */
	private class TimeSlot {
		boolean isChecked = false;
		String timeSlot;

		public TimeSlot(boolean isChecked, String timeSlot) {
			super();
			this.isChecked = isChecked;
			this.timeSlot = timeSlot;
		}

		public boolean isChecked() {
			return isChecked;
		}

		public void setChecked(boolean isChecked) {
			this.isChecked = isChecked;
		}

		public String getTimeSlot() {
			return timeSlot;
		}

		public void setTimeSlot(String timeSlot) {
			this.timeSlot = timeSlot;
		}
	}

	void showToastWithMessage(String message) {
		// Null or empty messages are skipped, so callers can pass the task's message without
		// checking it.
		if (message != null && !message.equalsIgnoreCase(""))
			Toast.makeText(myAppContext, "" + message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onTabChanged(String tabId) {
	}

}
