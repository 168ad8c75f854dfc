/*
 * Shows the news items of one recognition type, loaded fresh on each resume, and opens an item's
 * attachment when it is clicked. LoadAllNewsAndUpdate reads the local rows, then asks the server
 * about the ids still marked new. If the server answers with success, the server items replace the
 * list and are written back to the table. A click marks the item viewed on a separate thread and
 * starts DownloadPDF or DownloadImage, chosen by the URL's extension. All three tasks share the
 * progress bar and callServer. selectedNewsAndUpdate passes the clicked item from the click
 * handler to the download tasks.
 */
package com.selsadex.xtremum.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.selsadex.BaseActivity;
import com.selsadex.controller.imageloader.ImageLoader;
import com.selsadex.model.CallServer;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.DatabaseHandler.EventStatus;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.ErrorHandler;
import com.selsadex.model.Recognition;
import com.selsadex.xtremum.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists news and updates from the local Recognition table, or the items fetched from the server
 * in their place, and opens an item's attachment either as an image in a dialog or as a PDF in an
 * external viewer.
 */
public class NewsAndUpdateActivity extends BaseActivity {
	/**
	 * Used only by the two date-parsing error logs; every other log call passes the literal "TAG".
	 */
	private String TAG = "NewsAndUpdate";
	private Context mAppContext;
	private Context activityContext;
	private CallServer callServer;
	private DatabaseHandler dbHandler;
	/**
	 * Id found for the code "NEWS" in onCreate and joined into each where clause below; every
	 * query and update on the Recognition table is skipped when it is null or empty.
	 */
	private String newsRecognitionType;

	/**
	 * Screen size in dp, from the pixel metrics divided by density: a 1920 px tall screen at
	 * density 3.0 gives 640 dp.
	 */
	private float dpScreenHeight;
	private float dpScreenWidth;
	private float listViewElementHeight;
	private int maxNewsLines;

	/**
	 * Backing list read by the adapter; LoadAllNewsAndUpdate replaces it as a whole on the UI
	 * thread instead of changing it in place.
	 */
	private ArrayList<Recognition> newsAndUpdateList;
	private NewsAndUpdateAdapter newsAndUpdateAdapter;
	/**
	 * Holds the most recent image dialog; each successful DownloadImage builds a new one.
	 */
	private Dialog dialog;
	/**
	 * Last clicked item; each download task copies it in onPreExecute, so a later click does not
	 * change the item a running task works on.
	 */
	private Recognition selectedNewsAndUpdate;

	// Header
	private int size=19;

	// Widgets
	protected ProgressBar pbLoading;
	private ListView lstNewsAndUpdate;
	private TextView txtNoNews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Slides in from the bottom; finishActivity plays the matching bottom_out on exit.
		overridePendingTransition(R.anim.bottom_in, R.anim.empty_anim);
		ActionBar actionBar = getSupportActionBar();
		// The action bar is hidden because the layout's own header include shows the title
		// instead.
		actionBar.hide();
		setContentView(R.layout.news_and_update);

		View headerView = (View) findViewById(R.id.inHeader);
		LinearLayout lnrLeftHeader = (LinearLayout) headerView
				.findViewById(R.id.lnrLeftHeader);
		TextView txtHeaderTitle = (TextView) headerView
				.findViewById(R.id.txtLeftHeader);
		txtHeaderTitle.setTextColor((getResources().getColor(R.color.txt_green)));
		txtHeaderTitle.setText(getResources().getString(
				R.string.news_updates));
		txtHeaderTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		txtHeaderTitle.setVisibility(View.VISIBLE);
		txtHeaderTitle.setTextColor((getResources().getColor(R.color.txt_green)));
		lnrLeftHeader.setVisibility(View.GONE);

		mAppContext = getApplicationContext();
		activityContext = this;
		callServer = CallServer.getCallServerInstance(mAppContext);

		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		// Stays visible until LoadAllNewsAndUpdate.onPostExecute hides it.
		pbLoading.setVisibility(View.VISIBLE);

		lstNewsAndUpdate = (ListView) findViewById(R.id.lstNewsAndUpdate);
		txtNoNews = (TextView) findViewById(R.id.txtNoNews);

		// Get Device dimensions
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		// Convert to density independent pixels
		float density = getResources().getDisplayMetrics().density;
		dpScreenHeight = outMetrics.heightPixels / density;
		dpScreenWidth = outMetrics.widthPixels / density;
		// 40% of the Screen height
		listViewElementHeight = DeviceUtilities.convertPxToDp(mAppContext,
				(float) (dpScreenHeight * 0.4));
		// Both heights go through DeviceUtilities.convertPxToDp; the title takes 15% of the screen
		// height, the row 40%.
		float titleHeight = DeviceUtilities.convertPxToDp(mAppContext,
				(float) (dpScreenHeight * 0.15));
		Log.i("TAG", "DIMEN, titleHeight = " + titleHeight);
		// Rows of 14 that fit under the title, truncated by the int cast: if the converted values
		// came out as 256, 96 and 14, this gives (256 - 96) / 14 = 11.4, stored as 11.
		maxNewsLines = (int) ((listViewElementHeight - titleHeight) / DeviceUtilities
				.convertPxToDp(mAppContext, 14));
		Log.i("TAG", "DIMEN, listViewElementHeight = " + listViewElementHeight);
		Log.i("TAG", "DIMEN, maxNewsLines = " + maxNewsLines);

		dbHandler = DatabaseHandler.getInstance(mAppContext);
		// Opened before getMlovIdByMlovCode and every later query or update through dbHandler.
		dbHandler.openDatabase();

		newsRecognitionType = dbHandler
				.getMlovIdByMlovCode("NEWS");

		// List of news and update
		newsAndUpdateList = new ArrayList<Recognition>();
		// News and update adapter.
		newsAndUpdateAdapter = new NewsAndUpdateAdapter();
		// The ListView gets the animation wrapper, while the code keeps calling
		// notifyDataSetChanged on the inner adapter; setAbsListView tells the wrapper which list
		// it animates.
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
				newsAndUpdateAdapter);
		swingBottomInAnimationAdapter.setAbsListView(lstNewsAndUpdate);
		lstNewsAndUpdate.setAdapter(swingBottomInAnimationAdapter);
		lstNewsAndUpdate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				final Recognition newsAndUpdate = newsAndUpdateAdapter
						.getItem(position);
				// Both download tasks read this field, so it must be set before either task is
				// executed.
				selectedNewsAndUpdate = newsAndUpdate;
				// The status update runs off the UI thread so the click does not wait on the
				// database. It is not ordered with the download task started below, and it changes
				// only the stored row; the in-memory item's status is set by the task.
				Thread updateRecognitionTable = new Thread(new Runnable() {
					@Override
					public void run() {
						Log.i("TAG", "DATA, updating database");
						ContentValues values = new ContentValues();
						// Status is stored as the enum's ordinal, so reordering EventStatus
						// constants changes what stored rows mean.
						values.put("status", EventStatus.VIEWED.ordinal());
						Log.i("TAG", "DATA, recognition_id = "
								+ newsAndUpdate.getRecognition_id());
						if (newsRecognitionType != null
								&& newsRecognitionType != "") {
							String whereClause = "recognition_type = "
									+ newsRecognitionType
									+ " and recognition_id = "
									+ newsAndUpdate.getRecognition_id();

							// Update the status in Recognition table.
							dbHandler.updateRecord("Recognition",
									values, whereClause, null);
						}
					}
				});
				updateRecognitionTable.start();

				String eventUrl = newsAndUpdate.getImage();
				Log.i("TAG", "DATAEVENT, eventUrl = " + eventUrl);
				// With a null or empty URL nothing is opened, but the item is still marked viewed
				// above.
				if (eventUrl != null && !eventUrl.equals("")) {

					// Only the text after the last dot is compared, ignoring case:
					// "files/report.PDF" gives ".PDF" and goes to DownloadPDF; every other
					// extension is treated as an image.
					if (eventUrl.substring(eventUrl.lastIndexOf(".")).equalsIgnoreCase(
							".pdf"))
					{
						
						new DownloadPDF().execute(eventUrl);
						
					}
					else
					new DownloadImage().execute(eventUrl);
				}
			}
		});
	}

	/**
	 * Takes a View so it fits the signature of a layout onClick handler; it closes the screen the
	 * same way as the back key.
	 */
	public void BackPress(View v) {
		finishActivity();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("TAG", "DATA, onResume get called");
		// Each time the screen comes to the front the list is loaded again, so returning from a
		// PDF viewer reloads the news.
		// From Honeycomb on, execute() runs tasks one at a time; the thread pool lets this load
		// run alongside the download tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new LoadAllNewsAndUpdate().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new LoadAllNewsAndUpdate().execute();
		}
	}

	@Override
	public void onBackPressed() {
		finishActivity();
	}

	private void finishActivity() {
		// The transition is overridden after finish() so the exit animation replaces the default
		// one.
		finish();
		overridePendingTransition(R.anim.empty_anim, R.anim.bottom_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.i("TAG", "DATA, onWindowFocusChanged get called with hasFocus = "
				+ hasFocus);
		// Redraws the rows when the window regains focus, for example after a dialog on top of it
		// is dismissed.
		if (hasFocus) {
			newsAndUpdateAdapter.notifyDataSetChanged();
		}
	}

	// ***************************************************************************************//
	// List Adapter Class
	// ***************************************************************************************//
	public class NewsAndUpdateAdapter extends BaseAdapter {
		/**
		 * Even positions map to TYPE_RIGHT_IMAGE and odd ones to TYPE_LEFT_IMAGE; TYPE_MAX_COUNT
		 * must equal the number of distinct values getItemViewType returns.
		 */
		private final static int TYPE_RIGHT_IMAGE = 0;
		private final static int TYPE_LEFT_IMAGE = 1;
		private final static int TYPE_MAX_COUNT = 2;

		private LayoutInflater inflater = null;
		public String eventOldStatus;
		/**
		 * Loads thumbnails by URL into row image views when an item has no stored image bytes.
		 */
		public ImageLoader imageLoader;
		private ViewHolder viewHolder;

		public NewsAndUpdateAdapter() {
			inflater = (LayoutInflater) activityContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(mAppContext);
		}

		@Override
		public int getItemViewType(int position) {
			// For non-negative positions this reduces to position % 2 == 0: positions 0, 2 and 4
			// give 0, while 1 and 3 give 1.
			return position == 0 || (position > 0 && position % 2 == 0) ? TYPE_RIGHT_IMAGE
					: TYPE_LEFT_IMAGE;
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_MAX_COUNT;
		}

		@Override
		public int getCount() {
			return newsAndUpdateList.size();
		}

		@Override
		public Recognition getItem(int position) {
			return newsAndUpdateList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			getItemViewType(position);
			// New rows are inflated once and store a ViewHolder in their tag; recycled rows reuse
			// it and skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.news_and_update_row,
						null);

				viewHolder.imgNewsThumb = (ImageView) convertView
						.findViewById(R.id.imgNewsThumb);
				viewHolder.txtNewsInfo = (TextView) convertView
						.findViewById(R.id.txtNewsInfo);
				viewHolder.txtNewsDate = (TextView) convertView
						.findViewById(R.id.txtNewsDate);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
				// Clears the recycled row's old bitmap so the previous item's thumbnail is not
				// shown while the new one loads.
				viewHolder.imgNewsThumb.setImageBitmap(null);
			}

			// Set data to widgets.
			Recognition newsAndUpdate = getItem(position);
			// Rows with no description hide the text view, so it takes no space.
			if (newsAndUpdate.getDescription() != null
					&& !newsAndUpdate.getDescription().isEmpty()) {
				viewHolder.txtNewsInfo.setVisibility(View.VISIBLE);
				viewHolder.txtNewsInfo.setText(DeviceUtilities
						.replaceNewlineChars(newsAndUpdate.getDescription()));
			} else {
				viewHolder.txtNewsInfo.setVisibility(View.GONE);
			}

			// event Date
			if (newsAndUpdate.getEventDate() != null) {
				viewHolder.txtNewsDate.setVisibility(View.VISIBLE);
				String newDateStr = "";
				try {
					// Expects the stored date in the long "EEEE, MMMM dd,yyyy" pattern and shows
					// it in the short "EEE, dd MMM, yyyy" form; if parsing throws, the date view
					// stays visible with empty text.
					SimpleDateFormat oldFormat = new SimpleDateFormat(
							"EEEE, MMMM dd,yyyy");
					SimpleDateFormat postFormater = new SimpleDateFormat(
							"EEE, dd MMM, yyyy");

					Date date = oldFormat.parse(newsAndUpdate.getEventDate());
					newDateStr = postFormater.format(date);

				} catch (Exception e) {
					Log.e(TAG, "" + e);
				}
				viewHolder.txtNewsDate.setText(newDateStr);
			} else {
				viewHolder.txtNewsDate.setVisibility(View.GONE);
			}

			// Stored image bytes take precedence over the thumbnail URL.
			if (newsAndUpdate.getImageByte() != null) {
				byte[] imageByte = newsAndUpdate.getImageByte();
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				bmOptions.inJustDecodeBounds = true;
				int scaleFactor = 2;
				bmOptions.inJustDecodeBounds = false;
				bmOptions.inSampleSize = scaleFactor;
				bmOptions.inPurgeable = true;

				// Decodes the whole byte array with no options, on the UI thread, each time the
				// row is bound.
				Bitmap imageBitmap = BitmapFactory.decodeByteArray(imageByte, 0,
						imageByte.length, null);
				viewHolder.imgNewsThumb.setImageBitmap(imageBitmap);
			} else {
				String thumbUrl = newsAndUpdate.getThumbUrl();
				Log.i("TAG", "DATAEVENT, newsAndUpdate.getThumbUrl() = "
						+ thumbUrl);
				if (thumbUrl != null && !thumbUrl.equals("")) {
					imageLoader.displayImage(newsAndUpdate.getThumbUrl(),
							viewHolder.imgNewsThumb, newsAndUpdate);
				} else {
					// With neither bytes nor a URL the row shows no thumbnail.
					viewHolder.imgNewsThumb.setImageBitmap(null);
				}
			}

			return convertView;
		}

	}

	/**
	 * Async Task to load all News and update
	 * */
	public class LoadAllNewsAndUpdate extends AsyncTask<String, Void, String> {
		private ProgressDialog pDialog;
		/**
		 * Filled on the worker thread and published only in onPostExecute; each onResume creates a
		 * new task, so tasks never share this list.
		 */
		private ArrayList<Recognition> loadedList = new ArrayList<Recognition>();

		/**
		 * Before starting background thread show progress bar
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pbLoading.setVisibility(View.VISIBLE);
		}

		/**
		 * Getting all news and updates from database and server
		 * */
		@Override
		protected String doInBackground(String... args) {

			// Get List of News and update from database.
			if (newsRecognitionType != null && newsRecognitionType != "") {
				// Newest rows come first because they are sorted by lastTimestamp in descending
				// order.
				String fetchNewsAndUpdate = "select recognition_id, recognition_name, description, image, imageByte, eventDate, status, thumbUrl, lastTimestamp"
						+ " from Recognition where recognition_type = "
						+ newsRecognitionType
						+ " order by lastTimestamp desc";
				// The list is built here and handed to the adapter in onPostExecute, on the UI
				// thread, so that the list never changes under the ListView.
				loadedList = new Recognition()
						.getAllNewsAndUpdate(fetchNewsAndUpdate, true);
			}

			// Stays null when there are no new ids, so the server is not called and the local rows
			// are shown unchanged.
			String result = null;
			ArrayList<String> newEventIdList = new ArrayList<String>();

			if (newsRecognitionType != null && newsRecognitionType != "") {
				// Fetch new Item Id from Recognition table.
				newEventIdList = new Recognition()
						.getNewEventIdList(newsRecognitionType);
			}

			// The server is asked only when at least one stored item is still flagged new.
			if (newEventIdList.size() > 0) {
				// Server call to get latest news and update.
				result = callServer.fetchNewsAndUpdateData(mAppContext,
						newEventIdList);
			}

			// A JSONException anywhere below is caught at the end; items added before it stay in
			// loadedList and are still shown.
			try {
				if (result != null) {
					Log.d("TAG", "DATA, result = " + result);
					JSONObject jsonResult = new JSONObject(result);
					String msgToClient = jsonResult.getString("msgToClient");

					// Success is recognised by comparing msgToClient to the app's success string
					// resource.
					if (msgToClient.equals(mAppContext.getResources()
							.getString(R.string.success))) {
						JSONArray jsonReplyArray = new JSONArray(
								jsonResult.getString("reply"));
						// Clears the local rows, so after a successful reply the list holds only
						// server items.
						loadedList.clear();

						for (int i = 0; i < jsonReplyArray.length(); i++) {
							Recognition newsAndUpdate = new Recognition();
							JSONObject jsonObject = jsonReplyArray
									.getJSONObject(i);

							newsAndUpdate.setRecognition_id(jsonObject
									.optInt("recognitionId"));
							newsAndUpdate.setRecognition_type(jsonObject
									.optInt("recogntionTypeId"));
							newsAndUpdate.setAccount_id(jsonObject
									.optString("accountId"));
							newsAndUpdate.setRecognition_name(jsonObject
									.optString("recognitionName"));
							newsAndUpdate.setDescription(jsonObject
									.optString("recognitionDescription"));
							newsAndUpdate.setLast_timestamp(jsonObject
									.optString("lastTimestamp"));
							// Every item from the server is stored as NOT_VIEWED, whatever status
							// the stored row had.
							newsAndUpdate.setStatus(EventStatus.NOT_VIEWED
									.ordinal());
							// The JSON boolean is stored as 1 or 0 to fit the integer column.
							newsAndUpdate.setIsDeleted(jsonObject
									.optBoolean("isDeleted") ? 1 : 0);

							String dateStr = jsonObject
									.optString("recognitionDate");
							// The server date is turned into the long stored pattern. If parsing
							// fails, eventDate stays unset on the item and an empty string is
							// written to the row.
							SimpleDateFormat curFormater = new SimpleDateFormat(
									"dd MMMM, yyyy HH:mm:ss aa");
							Date dateObj;
							String newDateStr = "";

							try {
								dateObj = curFormater.parse(dateStr);
								SimpleDateFormat postFormater = new SimpleDateFormat(
										"EEEE, MMMM dd, yyyy, HH:mm a");

								newDateStr = postFormater.format(dateObj);
								newsAndUpdate.setEventDate(newDateStr);

							} catch (ParseException e) {
								e.printStackTrace();
							}

							newsAndUpdate.setImage(jsonObject
									.optString("image"));
							newsAndUpdate.setThumbUrl(jsonObject
									.optString("thumbnailImage"));
							// Deleted items are left out of the list but still written below, with
							// isDeleted set to 1.
							if (newsAndUpdate.getIsDeleted() == 0) {
								// Inserting at index 0 puts each server item in place of the stored
								// rows and reverses the reply order: a reply of A then B gives B, A.
								loadedList.add(0, newsAndUpdate);
							}

							// Store news and update to database
							if (newsRecognitionType != null
									&& newsRecognitionType != "") {
								// The row is matched by type and id; all server fields and the
								// reformatted date overwrite what is stored.
								String whereClause = "recognition_type = "
										+ newsRecognitionType
										+ " and recognition_id = "
										+ newsAndUpdate.getRecognition_id();

								ContentValues values = new ContentValues();
								values.put("recognition_id",
										newsAndUpdate.getRecognition_id());
								values.put("recognition_name",
										newsAndUpdate.getRecognition_name());
								values.put("recognition_type",
										newsAndUpdate.getRecognition_type());
								values.put("account_id",
										newsAndUpdate.getAccount_id());
								values.put("description",
										newsAndUpdate.getDescription());
								values.put("lastTimestamp",
										newsAndUpdate.getLast_timestamp());
								values.put("status", newsAndUpdate.getStatus());
								values.put("eventDate", newDateStr);
								values.put("image", newsAndUpdate.getImage());
								values.put("isDeleted",
										newsAndUpdate.getIsDeleted());
								values.put("thumbUrl",
										newsAndUpdate.getThumbUrl());
								dbHandler.updateRecord(
										"Recognition", values,
										whereClause, null);
							}
						}
					} else {
						((Activity) activityContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Error handling is posted with runOnUiThread because
								// doInBackground runs on a worker thread.
								ErrorHandler
										.getErrorHandlerInstance(mAppContext);
							}
						});
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// onPostExecute shows loadedList and does not use this string.
			return result;
		}

		/**
		 * After completing background task
		 * **/
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The progress bar is hidden first, whether or not any items were loaded.
			if (pbLoading != null && pbLoading.getVisibility() == View.VISIBLE) {
				pbLoading.setVisibility(View.GONE);
			}

			// The finished list replaces the adapter's data on the UI thread, before
			// notifyDataSetChanged.
			newsAndUpdateList = loadedList;
			if (newsAndUpdateList.size() > 0) {
				lstNewsAndUpdate.setVisibility(View.VISIBLE);
				txtNoNews.setVisibility(View.GONE);
				newsAndUpdateAdapter.notifyDataSetChanged();
			} else {
				// INVISIBLE keeps the list's layout space while the empty-state text is shown.
				lstNewsAndUpdate.setVisibility(View.INVISIBLE);
				txtNoNews.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Fetches the attachment through the same callServer.downLoadPDF call as DownloadPDF, passing
	 * the item's status, and treats the returned string as a local file path to decode and show in
	 * a dialog.
	 */
	public class DownloadImage extends AsyncTask<String, String, String> {

		private String imagePath;
		private Recognition selectedItem;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pbLoading.setVisibility(View.VISIBLE);
			// Copied on the UI thread before the background work starts.
			selectedItem = selectedNewsAndUpdate;
		}// onPreExecute

		@Override
		protected String doInBackground(String... params) {

			imagePath = params[0];
			return callServer.downLoadPDF(imagePath,
					selectedItem.getStatus());
		}// doInBackground

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is built and shown only inside this branch.
			if (pbLoading != null) {
				pbLoading.setVisibility(View.GONE);

				// Get image from file
				File imgFile = result != null ? new File(result) : null;
				Bitmap myBitmap;
				// A null result or a missing file shows nothing, and the in-memory status stays
				// unchanged.
				if (imgFile != null && imgFile.exists()) {
					// Marks only the in-memory item; the stored row was already updated by the
					// click handler.
					selectedItem.setStatus(EventStatus.VIEWED
							.ordinal());
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					bmOptions.inJustDecodeBounds = true;
					int scaleFactor = 2;
					bmOptions.inJustDecodeBounds = false;
					bmOptions.inSampleSize = scaleFactor;
					bmOptions.inPurgeable = true;
					// inSampleSize 2 halves each side: a 2000 x 1000 image decodes to 1000 x 500,
					// a quarter of the pixels.
					myBitmap = BitmapFactory.decodeFile(
							imgFile.getAbsolutePath(), bmOptions);
					ImageView imgNews = new ImageView(mAppContext);
					imgNews.setImageBitmap(myBitmap);

					// Show image on screen.
					dialog = new Dialog(NewsAndUpdateActivity.this,
							R.style.DialogSlideAnimNewsAndUpdateDetails);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.news_and_update_details);

					View headerView = (View) dialog.findViewById(R.id.inHeader);
					TextView txtHeaderTitle = (TextView) headerView
							.findViewById(R.id.txtLeftHeader);
					LinearLayout lnrLeftHeader = (LinearLayout) headerView
							.findViewById(R.id.lnrLeftHeader);
					lnrLeftHeader.setVisibility(View.GONE);
					txtHeaderTitle.setText(R.string.news_updates);
					txtHeaderTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							size);
					txtHeaderTitle.setVisibility(View.VISIBLE);
					txtHeaderTitle.setTextColor((getResources()
							.getColor(R.color.txt_green)));

					ImageView imgNews1 = (ImageView) dialog
							.findViewById(R.id.imgNews);
					TextView txtNewsInfo = (TextView) dialog
							.findViewById(R.id.txtNewsInfo);
					TextView txtNewsDate = (TextView) dialog
							.findViewById(R.id.txtNewsDate);

					imgNews1.setImageBitmap(myBitmap);
					// The description is set whether or not it is empty, unlike the list row.
					txtNewsInfo.setText(DeviceUtilities
							.replaceNewlineChars(selectedItem
									.getDescription()));

					if (selectedItem.getEventDate() != null) {
						txtNewsDate.setVisibility(View.VISIBLE);
						String newDateStr = "";
						try {
							SimpleDateFormat oldFormat = new SimpleDateFormat(
									"EEEE, MMMM dd,yyyy");
							SimpleDateFormat postFormater = new SimpleDateFormat(
									"EEE, dd MMM, yyyy");

							Date date = oldFormat
									.parse(selectedItem.getEventDate());
							newDateStr = postFormater.format(date);

						} catch (Exception e) {
							Log.e(TAG, "" + e);
						}

						txtNewsDate.setText(newDateStr);
					} else {
						txtNewsDate.setVisibility(View.GONE);
					}

					// Skips showing the dialog when the activity is already finishing, since the
					// download can end after the user has left.
					if (!isFinishing()) {
						dialog.show();
					}
				}
			}
		}// onPostExecute

		/**
		 * True when at least one installed activity handles ACTION_VIEW for the PDF MIME type.
		 */
		private boolean canDisplayPdf(Context context) {
		    PackageManager packageManager = getApplicationContext().getPackageManager();
		    Intent testIntent = new Intent(Intent.ACTION_VIEW);
		    testIntent.setType(MIME_TYPE_PDF);
		    if (packageManager.queryIntentActivities(testIntent, 0).size() > 0) {
		        return true;
		    } else {
		        return false;
		    }
		}
		
		public static final String MIME_TYPE_PDF = "application/pdf";
	}// class DownloadImage
	
	/**
	 * Open PDF using external viewer apps
	 * */
public class DownloadPDF extends AsyncTask<String, String, String> {
		
		/**
		 * Same download as DownloadImage, but hands the file to an external PDF viewer.
		 */
		private String imagePath;
		private Recognition selectedItem;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pbLoading.setVisibility(View.VISIBLE);
			selectedItem = selectedNewsAndUpdate;
		}//onPreExecute
		
		@Override
		protected String doInBackground(String... params) {

			imagePath = params[0];
			return callServer.downLoadPDF(imagePath, selectedItem.getStatus());
		}//doInBackground

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ( pbLoading != null ) {
				pbLoading.setVisibility(View.GONE);
				// Marked viewed before the result is checked, so this happens even when the
				// download returned null.
				selectedItem.setStatus(EventStatus.VIEWED.ordinal());
				
				// A null result opens nothing.
				if (result != null)
				{
					try {
			    		 File file = new File(result);
			    		 Log.i("TAG", "Show PDF File name :-" +file);
			    		 // Any exception from building or starting the viewer intent, such as
			    		 // ActivityNotFoundException when no installed app handles PDFs, goes to
			    		 // the LoadView fallback below.
			    		 Uri path = Uri.fromFile(file);
					     Intent intent = new Intent(Intent.ACTION_VIEW);  
					     intent.setDataAndType(path, "application/pdf");  
					     startActivity(intent);
					     

					    }
					    catch(Exception e) { 
					    	// The fallback passes the original URL rather than the downloaded
					    	// file, with action "loadPdf".
					    	Intent intent = new Intent(NewsAndUpdateActivity.this,LoadView.class);
					    	intent.putExtra("imageURL", imagePath);
							intent.putExtra("action", "loadPdf");
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
					      
					    } 
				} 
				
		} 
			
		}//onPostExecute
		
		/**
		 * True when at least one installed activity handles ACTION_VIEW for the PDF MIME type.
		 */
		private boolean canDisplayPdf(Context context) {
		    PackageManager packageManager = getApplicationContext().getPackageManager();
		    Intent testIntent = new Intent(Intent.ACTION_VIEW);
		    testIntent.setType(MIME_TYPE_PDF);
		    if (packageManager.queryIntentActivities(testIntent, 0).size() > 0) {
		        return true;
		    } else {
		        return false;
		    }
		}
		
		public static final String MIME_TYPE_PDF = "application/pdf";
	}//class DownloadPDF

	/**
	 * Stored in each row's tag so that getView can reach the row's views again without a lookup.
	 */
	public class ViewHolder {
		private ImageView imgNewsThumb;
		private TextView txtNewsInfo;
		private TextView txtNewsDate;
	}
}
