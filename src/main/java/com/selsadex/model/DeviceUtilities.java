package com.selsadex.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Static helpers shared by the screens: network, keyboard, toasts, sizes, date text conversions,
 * camera/file pickers, calls, mail and map.
 */
public class DeviceUtilities {

	private static final String TAG = DeviceUtilities.class.getSimpleName();
	// Request codes the screens' onActivityResult expect.
	private static final int REQUEST_CAMERA = 101;
	private static final int REQUEST_FILE_CHOOSER = 104;
	private static final int MAX_PICTURE_SIDE = 1280;

	public enum NETWORK_STATE {
		NO_NETWORK, NETWORK_AVAILABLE
	}

	public static void hideStatusBar(Activity activity) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showToastWithMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void openSoftKeyBoard(View view, Activity activity) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void closeSoftKeyBoard(View view, Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	// The keyboard is taken as shown when it hides more than a quarter of the window.
	public static boolean isSoftKeyboardShowing(Activity activity) {
		View root = activity.getWindow().getDecorView().getRootView();
		Rect visible = new Rect();
		root.getWindowVisibleDisplayFrame(visible);
		return root.getHeight() - visible.height() > root.getHeight() / 4;
	}

	/**
	 * Pixels for a size given in dp (the callers pass dp values for margins, spacings and text
	 * sizes and use the result as pixels).
	 */
	public static int convertPxToDp(Context context, float dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()));
	}

	public static int convertDpToPx(int dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static Display getScreenSize(Context context) {
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}

	// "PARACETAMOL tablet" -> "Paracetamol Tablet".
	public static String toCamelCase(String text) {
		if (text == null)
			return null;
		StringBuilder result = new StringBuilder();
		for (String word : text.trim().split("\\s+")) {
			if (word.length() == 0)
				continue;
			if (result.length() > 0)
				result.append(' ');
			result.append(word.substring(0, 1).toUpperCase()).append(word.substring(1).toLowerCase());
		}
		return result.toString();
	}

	public static boolean isNullOrEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	public static boolean isEmailValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	// Server text may carry escaped or carriage-return line breaks; they become plain "\n".
	public static String replaceNewlineChars(String text) {
		if (text == null)
			return null;
		return text.replace("\\r\\n", "\n").replace("\\n", "\n").replace("\r\n", "\n").replace('\r', '\n');
	}

	/**
	 * Date text from one pattern to another, e.g. "05 Mar, 2024 02:30:00 PM" from
	 * Constants.API_DATE_FORMATE to "yyyy-MM-dd HH:mm:ss" gives "2024-03-05 14:30:00". "" when the
	 * text is missing or does not match fromPattern.
	 */
	public static String changeDateFormat(String date, String fromPattern, String toPattern) {
		Date parsed = getDateFromString(date, fromPattern);
		return parsed == null ? "" : new SimpleDateFormat(toPattern).format(parsed);
	}

	// null when the text is missing or does not match the pattern.
	public static Date getDateFromString(String date, String pattern) {
		if (date == null)
			return null;
		try {
			return new SimpleDateFormat(pattern).parse(date);
		} catch (ParseException e) {
			Log.e(TAG, "getDateFromString: " + e.getMessage());
			return null;
		}
	}

	// 0 when the text cannot be read.
	public static long getDateFromStringInMillis(String date, String pattern) {
		Date parsed = getDateFromString(date, pattern);
		return parsed == null ? 0 : parsed.getTime();
	}

	// A calendar on the given date; on the current time when the text cannot be read.
	public static Calendar getCalendarFromDateString(String date, String pattern) {
		Calendar calendar = Calendar.getInstance();
		Date parsed = getDateFromString(date, pattern);
		if (parsed != null)
			calendar.setTime(parsed);
		return calendar;
	}

	// An independent copy the caller may change.
	public static Calendar getCalendarFromOtherCalendar(Calendar calendar) {
		return (Calendar) calendar.clone();
	}

	public static String getCurrentDate(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	public static String getAM_PMFromCalender(Calendar calendar) {
		return calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
	}

	// Shows the number of reminders; the count view is hidden when there are none.
	public static void displayReminderCount(int count, TextView txtCount, TextView txtLabel) {
		if (txtCount != null) {
			txtCount.setText(String.valueOf(count));
			txtCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		}
		if (txtLabel != null)
			txtLabel.setVisibility(View.VISIBLE);
	}

	// The camera photo at path, scaled down so that its longer side is at most 1280 px.
	public static Bitmap getBigPic(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int scale = 1;
		while (Math.max(options.outWidth, options.outHeight) > MAX_PICTURE_SIDE * scale)
			scale *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap getBitmapFromUrl(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				connection.disconnect();
			}
		} catch (Exception e) {
			Log.e(TAG, "getBitmapFromUrl: " + e);
			return null;
		}
	}

	// PNG bytes (the callers store them as .png); empty for no bitmap.
	public static byte[] convertBitmapToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		if (bitmap != null)
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}

	/** Opens the camera for a photo (result 101) and returns the path it will be written to. */
	public static String launchNativeCamera(Activity activity) {
		File photo = createPhotoFile(activity);
		activity.startActivityForResult(cameraIntent(photo), REQUEST_CAMERA);
		return photo.getAbsolutePath();
	}

	public static String launchNativeCamera(Fragment fragment) {
		File photo = createPhotoFile(fragment.getActivity());
		fragment.startActivityForResult(cameraIntent(photo), REQUEST_CAMERA);
		return photo.getAbsolutePath();
	}

	private static File createPhotoFile(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null)
			dir = context.getFilesDir();
		dir.mkdirs();
		return new File(dir, "IMG_" + getCurrentDate("yyyyMMdd_HHmmss") + ".jpg");
	}

	private static Intent cameraIntent(File photo) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		return intent;
	}

	/** Lets the user pick a file (result 104). */
	public static void launchFileChooser(Activity activity) {
		activity.startActivityForResult(fileChooserIntent(), REQUEST_FILE_CHOOSER);
	}

	public static void launchFileChooser(Fragment fragment) {
		fragment.startActivityForResult(fileChooserIntent(), REQUEST_FILE_CHOOSER);
	}

	private static Intent fileChooserIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		return Intent.createChooser(intent, null);
	}

	// latLong "" searches the address alone.
	public static void launchMap(Activity activity, String latLong, String address) {
		String position = latLong == null || latLong.length() == 0 ? "0,0" : latLong;
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + position + "?q=" + Uri.encode(address))));
	}

	public static void sendCall(Activity activity, String number) {
		activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number.trim())));
	}

	public static void sendEmail(Activity activity, String subject, String body, String to) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		activity.startActivity(Intent.createChooser(intent, null));
	}

	public static boolean isMailClientPresent(Context context) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	// Location from networks (Wi-Fi / cell) is switched on.
	public static boolean isNetLocEnabled(Activity activity) {
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public static String generateDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
