/*
 * Shows a search item's locations as an expandable list: each group is a location and each child
 * row is one weekday with its working-hour slots. onCreate takes the selected item from the host
 * activity, or from internal storage when the activity has none, and requests its details. The
 * success callback fills parentList and builds childList, keyed by location id and then weekday,
 * and attaches the adapter if a view already exists. onCreateView attaches the adapter itself when
 * data has already arrived, so a retained instance rebuilds its list after recreation without a
 * new request.
 */
package com.selsadex.xtremum.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selsadex.controller.InternalStorage;
import com.selsadex.controller.network.communication.RequestCallback;
import com.selsadex.controller.network.communication.ServerException;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.custom.views.CustomizableTextView;
import com.selsadex.model.searchitem.Doctors;
import com.selsadex.model.searchitem.SearchItem;
import com.selsadex.xtremum.MasterSearchDetailsActivity;
import com.selsadex.xtremum.MasterSearchFragment;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.SearchItemPresenter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class LocationDetailsFragment extends Fragment {

	/**
	 * Groups in the order the server returned them; a group position is an index into this list.
	 */
	private ArrayList<SearchItem.Location> parentList;
	/**
	 * Maps location id to weekday to that day's slots. It is filled only in the success callback,
	 * and every parsed location gets an entry, even an empty one.
	 */
	private HashMap<Integer, HashMap<Integer, ArrayList<SearchItem.Location.LocationWorkingHour>>> childList;
	private ProgressBar pbLoading;
	Typeface regular;
	private Context context;
	private SearchItem selectedSearchItem;
	/**
	 * Last fix reported through locationListenr; while it is null the map link carries no start
	 * point.
	 */
	private Location locationfinder;
	private String longitude;
	private String latitiude;
	/**
	 * Holds "longitude,latitude" of locationfinder as text and is rebuilt each time a group view
	 * is drawn. It stays empty until a fix is known.
	 */
	private String url = "";;
	/**
	 * Set once a response has been handled, so that a view created afterwards hides the spinner
	 * and binds the adapter straight away.
	 */
	private boolean dataLoaded = false;

	public LocationListener locationListenr = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location newLocation) {
			locationfinder = newLocation;
		}
	};

	/**
	 * Creates the fragment with no arguments; its data comes from the host activity in onCreate.
	 */
	public static LocationDetailsFragment newInstance(Context context) {
		LocationDetailsFragment f = new LocationDetailsFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining keeps parentList, childList and dataLoaded across configuration changes, so
		// onCreateView can rebind without fetching again.
		setRetainInstance(true);
		// The application context is kept because this instance can outlive the activity it was
		// created with.
		context = getActivity().getApplicationContext();
		// The host must be a MasterSearchDetailsActivity, or the cast throws a ClassCastException.
		selectedSearchItem = ((MasterSearchDetailsActivity) getActivity())
				.getSelectedSearchItem();
	
		// Falls back to the copy stored by onSaveInstanceState under "searchItem"; the item can
		// still be null if nothing was stored.
		if (selectedSearchItem == null) {
			selectedSearchItem = (SearchItem) InternalStorage.readObject(
					context, "searchItem");
			Log.i("TAG", "SAVED selectedSearchItem = " + selectedSearchItem);
		}
		parentList = new ArrayList<SearchItem.Location>();
		childList = new HashMap<Integer, HashMap<Integer, ArrayList<SearchItem.Location.LocationWorkingHour>>>();
		regular = Typeface.createFromAsset(context.getAssets(),
				"fonts/OpenSans-Regular.ttf");

		// The request starts before onCreateView, yet the callbacks use pbLoading, which is
		// assigned there. They therefore rely on the view existing by the time the response
		// arrives.
		getSearchedDataList();
	}

	private void getSearchedDataList() {

		// Details are always requested with the DOCTOR type string, whatever the item's class.
		SearchItemPresenter.getDoctorItemDetails(getActivity(),
				selectedSearchItem, MasterSearchFragment.SEARCH_ITEMS_TYPE.DOCTOR.toString(),
				new RequestCallback() {

					// List results do nothing here; only the single-item callback fills the
					// screen.
					@Override
					public void onPostSuccess(
							ArrayList<SearchItem> searchedItemList) {}


					@Override
					public void onPostSuccess(SearchItem searchItem) {
						Log.i("TAG", "RESONSE, searchItem = " + searchItem);
						pbLoading.setVisibility(View.GONE);
						dataLoaded = true;

					
						// A null location list leaves parentList empty, so the list shows no
						// groups.
						if (searchItem.getLocationList() != null)
							parentList.addAll(searchItem.getLocationList());

						/**
						 * populate data
						 */
						for (int locationIndex = 0; locationIndex < parentList
								.size(); locationIndex++) {
							
							//create a week map for a single locationId
							HashMap<Integer, ArrayList<SearchItem.Location.LocationWorkingHour>> weekdays = new HashMap<Integer, ArrayList<SearchItem.Location.LocationWorkingHour>>();

							//add working hour for every location, 1 to 7 days
							ArrayList<SearchItem.Location.LocationWorkingHour> workingHourList = parentList
									.get(locationIndex).getWorkingHours();
							
							
							// A location without hours still gets an empty weekday map below.
							// getGroupView reads that as a signal to show the address instead of a
							// day list.
							if (workingHourList != null
									&& workingHourList.size() > 0) {
								
							
								// Sorting by weekday puts equal days next to each other, and the
								// grouping loop relies on that, since it only appends to an
								// existing list when the previous slot had the same day. For
								// example, days [3,1,3] sort to [1,3,3], giving {1:[a], 3:[b,c]};
								// left unsorted, the second 3 would replace the first list.
								Collections.sort(workingHourList,
										new Comparator<SearchItem.Location.LocationWorkingHour>() {

											@Override
											public int compare(
													SearchItem.Location.LocationWorkingHour lhs,
													SearchItem.Location.LocationWorkingHour rhs) {

												int l = lhs.getWeekday();
												int r = rhs.getWeekday();

												// Orders ascending, like Integer.compare(l, r).
												// Collections.sort is stable, so slots within one
												// day keep their server order.
												if (r > l)
													return -1;
												else if (l == r) {
													return 0;
												}
												return 1;
											}
										});
								
								
								// -1 matches no weekday, so the first slot always opens a new
								// list.
								int oldWeekday = -1;
								for (int j = 0; j < workingHourList.size(); j++) {
									SearchItem.Location.LocationWorkingHour workingHour = workingHourList.get(j);
									int weekDay = workingHour.getWeekday();
									ArrayList<SearchItem.Location.LocationWorkingHour> workingHours = null;
									if (weekDay == oldWeekday) {
										workingHours = weekdays.get(weekDay);
									}
									else {
										workingHours = new ArrayList<SearchItem.Location.LocationWorkingHour>();
									}
									workingHours.add(workingHour);
									// For a repeated day this puts back the same list, leaving the
									// entry unchanged.
									weekdays.put(weekDay, workingHours);
									oldWeekday = weekDay;
								}
							}
							
							//for every locationId we have a weekId hashMap
							childList.put(parentList.get(locationIndex).getLocationId(), weekdays);
						}

						// getView is null if the response beats onCreateView or arrives after the
						// view is destroyed; onCreateView then binds the adapter using dataLoaded.
						View view = getView();
						if (view != null) {

							ExpandableListView elvLocationsAndTimings = (ExpandableListView) view
									.findViewById(R.id.elvLocationsAndTimings);

							ExpandableListAdapter adapter = new ExpandableListAdapter();
							elvLocationsAndTimings.setAdapter(adapter);
						}
					}

					@Override
					public void onPostSuccessWithDuplicateEntry() {

					}

					@Override
					public void onServerError(ServerException serverException) {
						// dataLoaded stays false after an error, so a recreated view shows the
						// spinner again.
						pbLoading.setVisibility(View.GONE);
					}

					@Override
					public void handleNetworkState(DeviceUtilities.NETWORK_STATE networkState) { }
				});

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.i("TAG", "SAVED, LocationDetailsFragment, onSaveInstanceState");
		// Stored so that a later onCreate with no item from the activity can read it back.
		InternalStorage.writeObject(context, "searchItem", selectedSearchItem);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_location_details, null);
		pbLoading = (ProgressBar) view.findViewById(R.id.pbLoading);

		CustomizableTextView txtPageTitle = (CustomizableTextView) view
				.findViewById(R.id.txtPageTitle);
		txtPageTitle.setTypeface(regular);

		// The spinner is shown by default and hidden at once when data arrived before this view
		// was created, as happens when a retained instance is recreated.
		pbLoading.setVisibility(View.VISIBLE);
		if (dataLoaded) {
			pbLoading.setVisibility(View.GONE);
			ExpandableListView elvLocationsAndTimings = (ExpandableListView) view
					.findViewById(R.id.elvLocationsAndTimings);
			elvLocationsAndTimings.setAdapter(new ExpandableListAdapter());
		}
		Log.i("TAG", "FRAGMENT, onCreateView()");
		// Doctors keep the layout's title; other item types show "Locations".
		if (!(selectedSearchItem instanceof Doctors)) {
			txtPageTitle.setText("Locations");
		}

		return view;
	}

	/**
	 * Groups are parentList entries; the children of a group are the weekday entries of childList
	 * for that group's location id, one row per day.
	 */
	public class ExpandableListAdapter extends BaseExpandableListAdapter {

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public ArrayList<SearchItem.Location.LocationWorkingHour> getChild(
				int groupPosition, int childPosititon) {
			// The child position picks the n-th key in the map's iteration order. getGroupView
			// builds its day summary from the same keySet, so the header and the rows list days in
			// the same order.
			HashMap<Integer, ArrayList<SearchItem.Location.LocationWorkingHour>> workingHoursByWeekday = childList
					.get(parentList.get(groupPosition).getLocationId());
			Integer[] weekdayKeys = workingHoursByWeekday.keySet().toArray(
					new Integer[workingHoursByWeekday.size()]);
			return workingHoursByWeekday.get(weekdayKeys[childPosititon]);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are just positions, which is why hasStableIds returns false.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			ArrayList<SearchItem.Location.LocationWorkingHour> workingHours = getChild(
					groupPosition, childPosition);

			// A recycled row is reused; its slot containers are cleared below.
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(
						R.layout.elv_location_child_view, null);
			}

			TextView txtDay = (TextView) convertView
					.findViewById(R.id.txtDay);
			txtDay.setTypeface(regular);
			// Every day list holds at least one slot, all with the same weekday, so the first one
			// names the row.
			String weekday = getWeekDayName(workingHours.get(0).getWeekday());
			txtDay.setText(weekday);
			
			LinearLayout lnrMorningTimings = (LinearLayout) convertView
					.findViewById(R.id.lnrMorningTimings);
			LinearLayout lnrEveningTimings = (LinearLayout) convertView
					.findViewById(R.id.lnrEveningTimings);
			ImageView imgMorning = (ImageView) convertView
					.findViewById(R.id.imgMorning);
			ImageView imgEvening = (ImageView) convertView
					.findViewById(R.id.imgEvening);

			// Needed because a recycled row still holds the time views of the day it showed
			// before.
			lnrEveningTimings.removeAllViews();
			lnrMorningTimings.removeAllViews();
			
			Iterator<SearchItem.Location.LocationWorkingHour> iterator = workingHours.iterator();
			while (iterator.hasNext()) {
				SearchItem.Location.LocationWorkingHour locationWorkingHour = iterator.next();
				String fromTime = locationWorkingHour.getFromTime();
				Calendar cal = Calendar.getInstance(); // creates calendar
				// The pattern expects day, English month abbreviation, year and a 12-hour time
				// with seconds and an AM/PM marker. A slot that fails to parse adds no view.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);

				try {
					// convert the string into a date object
					Date fromTimeDate = sdf.parse(fromTime);
					cal.setTime(fromTimeDate);

					TextView txtTime = new TextView(getActivity()
							.getApplicationContext());
					txtTime.setTextAppearance(getActivity(),
							R.style.LocationDetailTextView);
					txtTime.setTypeface(regular);

					String workingHourTime = getTime(locationWorkingHour
							.getFromTime())
							+ "-"
							+ getTime(locationWorkingHour.getToTime())
							+ " ";
					txtTime.setText(workingHourTime);
					// slots starting before 5 pm count as morning, the rest as evening
					if (cal.get(Calendar.HOUR_OF_DAY) >= 17) {
						lnrEveningTimings.addView(txtTime);
					} else {
						lnrMorningTimings.addView(txtTime);
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			
			// An icon is hidden when its half of the day has no slots.
			if(lnrEveningTimings.getChildCount() > 0) {
				imgEvening.setVisibility(View.VISIBLE);
			} else {
				imgEvening.setVisibility(View.GONE);
			}
			
			if (lnrMorningTimings.getChildCount()> 0) {
				imgMorning.setVisibility(View.VISIBLE);
			} else {
				imgMorning.setVisibility(View.GONE);
			}
			
			return convertView;
		}

		/**
		 * Turns a full timestamp into short clock text, so 09:30:00 PM becomes "9:30PM". It
		 * returns an empty string when parsing fails. The output format uses the default locale,
		 * so the marker follows the device language.
		 */
		private String getTime(String dateString) {

			String time = "";
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
				SimpleDateFormat sdf1 = new SimpleDateFormat("h:mma");

				Date dateObj;
				dateObj = sdf.parse(dateString);
				time = sdf1.format(dateObj);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			return time;
		}

		/**
		 * Maps 1 to 7 onto MON to SUN, with 1 as Monday, unlike Calendar where 1 is Sunday. Any
		 * other value yields an empty string.
		 */
		public String getWeekDayName(int weekID) {

			String weekDay = "";
			if (weekID == 1) {
				weekDay = "MON";
			} else if (weekID == 2) {
				weekDay = "TUE";
			} else if (weekID == 3) {
				weekDay = "WED";
			} else if (weekID == 4) {
				weekDay = "THU";
			} else if (weekID == 5) {
				weekDay = "FRI";
			} else if (weekID == 6) {
				weekDay = "SAT";
			} else if (weekID == 7) {
				weekDay = "SUN";
			}

			return weekDay;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			HashMap<Integer, ArrayList<SearchItem.Location.LocationWorkingHour>> workingHoursByWeekday = childList
					.get(parentList.get(groupPosition).getLocationId());
			// Counts distinct weekdays for the location, or 0 when it has no map.
			return workingHoursByWeekday != null ? workingHoursByWeekday
					.keySet().size() : 0;
		}

		@Override
		public SearchItem.Location getGroup(int groupPosition) {
			return parentList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return parentList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			final SearchItem.Location location = getGroup(groupPosition);
			// The day summary is built from the same keySet order that getChild uses.
			Set<Integer> keySet = childList.get(location.getLocationId())
					.keySet();
			final Integer[] weekdays = keySet
					.toArray(new Integer[keySet.size()]);

			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(
						R.layout.elv_location_group_view, null);
			}

			ImageView imgIndicator = (ImageView) convertView
					.findViewById(R.id.imgIndicator);
			TextView txtLocationName = (TextView) convertView
					.findViewById(R.id.txtLocationName);
			TextView txtLocationDetail = (TextView) convertView
					.findViewById(R.id.txtLocationDetail);
			ImageButton imgMap = (ImageButton)convertView.findViewById(R.id.imgMap);
			txtLocationName.setTypeface(regular);
			txtLocationDetail.setTypeface(regular);
			// Non-focusable children let the row itself still receive clicks for expanding and
			// collapsing.
			imgMap.setFocusable(false);
			imgIndicator.setFocusable(false);

			String address = new String();

			// A down arrow marks an expanded group and an up arrow a collapsed one.
			if (isExpanded) {
				imgIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.location_arrow_down_details));
			} else {
				imgIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.location_arrow_up_details));
			}

			// With no fix, url keeps its previous value, which starts out empty.
			if (locationfinder != null) 
			 url= locationfinder.getLongitude() + ","+
								locationfinder.getLatitude();		
			Log.i("LOcation URL", url+"");
			// open directions to this location on google maps
			imgMap.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {	
					Intent intent;
					// The destination joins name, area, city and state with "+"; the saddr
					// parameter is empty while url is empty.
					String address = location.getArea() + "+" + location.getCity() + "+"
							+ location.getState();			
					String mapurl = "http://maps.google.co.in/maps?saddr="+url+
							  "&daddr=" + location.getLocationName() +"+"+ address ;
				
					if(url.isEmpty()){					
					intent =new Intent(android.content.Intent.ACTION_VIEW, 
								Uri.parse(mapurl));
					}
					else
					intent =new Intent(android.content.Intent.ACTION_VIEW, 
					Uri.parse(mapurl));
					startActivity(intent);
				}
			});
			

			
				txtLocationName.setText(location.getLocationName());
			

			// A location with hours shows its days comma-separated, so keys 1 and 3 give
			// "MON,WED"; a location without hours shows its address instead.
			if (weekdays.length > 0) {
				String strWeekday = "";
				String dayName = "";
				for (int weekdayIndex = 0; weekdayIndex < weekdays.length; weekdayIndex++) {
					dayName = getWeekDayName(weekdays[weekdayIndex]);
					if (weekdayIndex < weekdays.length - 1) {
						strWeekday += dayName + ",";
					} else {
						strWeekday += dayName;
					}
				}

				txtLocationDetail.setVisibility(View.VISIBLE);
				txtLocationDetail.setText(strWeekday);
				imgIndicator.setVisibility(View.VISIBLE);
			} else {

				imgIndicator.setVisibility(View.INVISIBLE);

				// Tracks whether the city was added, so that a state equal to it is not repeated.
				boolean isCitySet = false;

				if (location.getStreet() != null
						&& location.getStreet().trim().length() > 0) {
					address += location.getStreet() + ", ";
				}

				if (location.getArea() != null
						&& location.getArea().trim().length() > 0) {
					address += location.getArea() + ", ";
				}

				if (location.getCity() != null
						&& location.getCity().trim().length() > 0) {
					address += location.getCity() + ", ";
					isCitySet = true;
				}

				// With city "Pune" and state "Pune", the address "Pune, " is trimmed to "Pune,"
				// and its last character dropped, giving "Pune". With state "Maharashtra" it
				// becomes "Pune, Maharashtra". The comparison uses the untrimmed state against the
				// trimmed city.
				if (location.getState() != null
						&& location.getState().trim().length() > 0) {
					if (isCitySet
							&& location.getState().equalsIgnoreCase(
									location.getCity().trim())) {
						// drop the trailing comma after the city
						address = address.trim();
						address = address.substring(0, address.length() - 1);
					}
					else
						address += location.getState();
				}
				// Without a name, the address becomes the title and the detail line is hidden;
				// otherwise the address sits under the name.
				if (location.getLocationName() == null || location.getLocationName().trim().equals("")) {
					
					txtLocationName.setText(address);
					txtLocationDetail.setVisibility(View.GONE);
				}

				else {
					txtLocationDetail.setVisibility(View.VISIBLE);
					txtLocationDetail.setText(address);
				}
			}

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Every day row can be selected.
			return true;
		}
	}
}
