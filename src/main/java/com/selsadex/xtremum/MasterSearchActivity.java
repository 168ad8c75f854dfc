/*
 * Hosts the search screen, with a content fragment in front and a settings fragment in a sliding
 * menu behind it that slides up from the bottom as it opens. Most public setters and the location
 * callback pass values on to the content fragment by casting it to MasterSearchFragment, so the
 * content must be that type whenever they run. Location results are also written to shared
 * preferences. The search type is saved to internal storage rather than the bundle. Closing the
 * menu makes the content fragment refresh for a new search.
 */
package com.selsadex.xtremum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.Interpolator;

import com.google.android.gms.location.LocationRequest;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.selsadex.controller.InternalStorage;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.UserLocationUtilCallback;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.xtremum.widget.sidemenubar.SearchSettingsFragment;

import java.io.Serializable;

public class MasterSearchActivity extends SlidingFragmentActivity implements UserLocationUtilCallback,
		CallbackForAlertClose {

	/**
	 * Fragment in the content frame: taken from the saved bundle in onCreate, otherwise a new
	 * MasterSearchFragment, and replaced by switchContent.
	 */
	private Fragment mContent;
	private SearchType searchType;
	private SlidingMenu sm;
	private static final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(5000)
			.setFastestInterval(16)
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	/**
	 * Application context given to internal storage and the preference manager; it is set in
	 * onCreate, so those calls need onCreate to have run first.
	 */
	private Context mAppContext;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Plays bottom_in for this activity coming in and empty_anim for the one it covers.
		overridePendingTransition(R.anim.bottom_in, R.anim.empty_anim);
		DeviceUtilities.hideStatusBar(this);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		mAppContext = getApplicationContext();

		sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setBackgroundColor(getResources().getColor(R.color.app_background));
		// slide the menu in from below as it opens
		sm.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// Offset is height times one minus the eased fraction: closed (0) pushes the menu
				// a full height down, open (1) leaves it in place, and half open gives height
				// times 0.125, since interp(0.5) is 0.875.
				canvas.translate(0, canvas.getHeight() * (1 - interp.getInterpolation(percentOpen)));
			}
		});

		// On recreation the fragment that onSaveInstanceState stored under mContent is reused; a
		// new search fragment is made only when none comes back.
		if (savedInstanceState != null)
			mContent = getSupportFragmentManager().getFragment(
					savedInstanceState, "mContent");
		if (mContent == null)
			mContent = new MasterSearchFragment();

		// set the Above View
		setContentView(R.layout.content);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, mContent).commit();

		// set the Behind View
		setBehindContentView(R.layout.menu_frame);
		// The settings fragment is tagged SearchSetting, which displaySettingsBySearchType and the
		// location callback use to find it again.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.menu_frame, new SearchSettingsFragment(),
						"SearchSetting").commit();

		// customize the SlidingMenu
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		// With above touch mode NONE a swipe on the content does not open the menu; when the menu
		// closes, after settings may have changed there, the content fragment refreshes for a new
		// search.
		sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
				((MasterSearchFragment) mContent).updateUIForNewSearch();
			}
		});
	}
	
	/**
	 * Like the setters below, this only forwards when a content fragment exists; a value set while
	 * mContent is null is dropped.
	 */
	public void setSpecializationDetails(String specializationId,String specialization){
		if(mContent!=null){
			((MasterSearchFragment) mContent).setSpecializationDetails(specializationId,specialization);
		}
	}
	public void setLongitude(String longitude){
		if(mContent!=null){
			((MasterSearchFragment) mContent).setLongitude(longitude);
		}
	}
	public void setLatitude(String latitude){
		if(mContent!=null){
			((MasterSearchFragment) mContent).setLatitude(latitude);
		}
	}
	
	public void setSelectedAddress(String selectedAddress){
		if(mContent!=null){
			((MasterSearchFragment) mContent).setSelectedAddress(selectedAddress);
		}
	}
	
	
	public void setIsVerified(Boolean isVerifiedFlag){
		if(mContent!=null){
			((MasterSearchFragment) mContent).setIsVerified(isVerifiedFlag);
		}
	}
	public void setArea(String area){
		if(mContent!=null){
			((MasterSearchFragment) mContent).setArea(area);
		}
	}
	
	public void setCity(String city){
		if(mContent!=null){
			((MasterSearchFragment) mContent).setCity(city);;
		}
	}
	public void setState(String state){
		if(mContent!=null){
			((MasterSearchFragment) mContent).setState(state);
		}
	}

	// cubic ease-out
	private static Interpolator interp = new Interpolator() {
		@Override
		public float getInterpolation(float t) {
			// Computes (t-1)^3+1, which rises fast and then slows, mapping 0 to 0, 0.5 to 0.875
			// and 1 to 1.
			t -= 1.0f;
			return t * t * t + 1.0f;
		}
	};

	public SearchType getSearchType() {
		return searchType;
	}

	public void setSearchType(SearchType searchType) {
		this.searchType = searchType;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.i("TAG", "SAVED, MasterSearchActivity, onSaveInstanceState");
		
		// The search type goes to internal storage under the key searchType, not into outState.
		InternalStorage.writeObject(mAppContext, "searchType",searchType);
		super.onSaveInstanceState(outState);
		// Stores the content fragment under the key that onCreate reads back.
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i("TAG", "SAVED, MasterSearchActivity, onSaveInstanceState");
		// Reads back what onSaveInstanceState wrote; the cast requires the stored object to be a
		// SearchType.
		searchType =(SearchType) InternalStorage.readObject(mAppContext, "searchType");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		// Back is handed to the content fragment and super is not called, so the activity does not
		// finish here by itself.
		if(mContent!=null){
			((MasterSearchFragment) mContent).backPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Replaces the content frame using the given animations and closes the menu; the forwarding
	 * setters cast this fragment, so it must be a MasterSearchFragment while they are used.
	 */
	public void switchContent(final Fragment fragment, int animIn, int aniOut) {
		mContent = fragment;
		getSupportFragmentManager().beginTransaction().setCustomAnimations(animIn, aniOut)
				.replace(R.id.content, fragment).commit();
		getSlidingMenu().showContent();
	}

	public boolean isSideMenuOpened() {
		// Reports false before onCreate has set sm.
		return sm != null ? sm.isMenuShowing() : false;
	}

	@Override
	public void callback(String address) {
		Log.i("Tag", "LOCATION, Adrress captured = " + address);
		
	}
	public void displaySettingsBySearchType(String searchType) {
		// The tagged settings fragment is expected to exist, as onCreate added it.
		SearchSettingsFragment searchSettingFragment =(SearchSettingsFragment)getSupportFragmentManager().findFragmentByTag("SearchSetting");
		searchSettingFragment.displaySettingsBySearchType(searchType);
	}

	/**
	 * Clears location on the fragment and in preferences: coordinates become the string 0.0 rather
	 * than null, and pageNo goes back to 1. When there is no content fragment nothing is cleared
	 * in either place.
	 */
	public void resetLocationFields() {
		if (mContent != null) {
			((MasterSearchFragment) mContent).setLongitude("0.0");
			((MasterSearchFragment) mContent).setLatitude("0.0");
			((MasterSearchFragment) mContent).setArea(null);
			((MasterSearchFragment) mContent).setCity(null);
			((MasterSearchFragment) mContent).setState(null);
			((MasterSearchFragment) mContent).setFormattedAddress(null);
			((MasterSearchFragment) mContent).pageNo=1;
			
			
			SharedPreferenceManager preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);
			preferenceManager.addStringValue("AREA", null);
			preferenceManager.addStringValue("CITY", null);
			preferenceManager.addStringValue("STATE", null);
			preferenceManager.addStringValue("LATITUDE", "0.0");
			preferenceManager.addStringValue("LONGITUDE", "0.0");
			preferenceManager.addStringValue("ADDRESS", null);
			preferenceManager.commitChanges();
		}
		
	}

	public void setFormattedAddress(String formattedAddress) {
		if (mContent != null) {
			((MasterSearchFragment) mContent)
					.setFormattedAddress(formattedAddress);
			
		}
	}

	/**
	 * Joins the non-null parts as area, city, state with comma separators; for example, area A,
	 * city null and state S gives "A, S". The menu text changes only for user actions, but the
	 * fragment and the preferences always get the raw values, and LAB_CITY_ID is cleared on every
	 * call.
	 */
	@Override
	public void callback(String formattedAddress, String area,
			String city, String state, String latitude, String longitude,boolean isUserAction) {

		Log.i("Tag", "LOCATION, Adrress captured area= " + area);
		Log.i("Tag", "LOCATION, Adrress captured city= " + city);
		Log.i("Tag", "LOCATION, Adrress captured state= " + state);
		Log.i("Tag", "LOCATION, Adrress captured latitude= " + latitude);
		Log.i("Tag", "LOCATION, Adrress captured longitude= " + longitude);

		SearchSettingsFragment searchSettingFragment =(SearchSettingsFragment)getSupportFragmentManager().findFragmentByTag("SearchSetting");
		String address = "";
		if (area != null) {
			address += area;
		}
		if (city != null) {
			if (address.length() > 0) {
				address += ", ";
			}
			address += city;
		}
		if (state != null) {
			if (address.length() > 0) {
				address += ", ";
			}
			address += state;
		}
		
		// An empty or whitespace-only join, for example when all three parts are null, falls back
		// to formattedAddress, which may itself be null, and then the next check skips the menu
		// update.
		if (address != null && address.trim().length() == 0) {
			address = formattedAddress;
		}
		if(address != null && address.length()>0 && isUserAction){
			searchSettingFragment.setSelectedLocationText(address);
		}
		
		if (mContent != null) {
			
			((MasterSearchFragment) mContent).setLongitude(longitude);
			((MasterSearchFragment) mContent).setLatitude(latitude);
			((MasterSearchFragment) mContent).setArea(area);
			((MasterSearchFragment) mContent).setCity(city);
			((MasterSearchFragment) mContent).setState(state);
			((MasterSearchFragment) mContent)
					.setFormattedAddress(formattedAddress);
			
		}
		SharedPreferenceManager preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);
		preferenceManager.addStringValue("AREA", area);
		preferenceManager.addStringValue("CITY", city);
		preferenceManager.addStringValue("STATE", state);
		preferenceManager.addStringValue("LATITUDE", latitude);
		preferenceManager.addStringValue("LONGITUDE", longitude);
		preferenceManager.addStringValue("ADDRESS", formattedAddress);
		preferenceManager.addStringValue("LAB_CITY_ID", null);
		preferenceManager.commitChanges();
			
	}

	/**
	 * Search option state; it is Serializable with a fixed serialVersionUID so that it can go
	 * through InternalStorage when state is saved and restored.
	 */
	public static class SearchType implements Serializable {
		private static final long serialVersionUID = 1L;
		private String hint;
		private String show;
		private int resourceId;
		private int selectedResId;
		private String type;

		private boolean isSelected;
		private String searchedLabel;

		public String getHint() {
			return hint;
		}

		public void setHint(String hint) {
			this.hint = hint;
		}

		public int getResourceId() {
			return resourceId;
		}

		public void setResourceId(int resourceId) {
			this.resourceId = resourceId;
		}

		public boolean isSelected() {
			return isSelected;
		}

		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}

		public int getSelectedResId() {
			return selectedResId;
		}

		public void setSelectedResId(int selectedResId) {
			this.selectedResId = selectedResId;
		}

		public String getSearchedLabel() {
			return searchedLabel;
		}

		public void setSearchedLabel(String searchedLabel) {
			this.searchedLabel = searchedLabel;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getShow() {
			return show;
		}

		public void setShow(String show) {
			this.show = show;
		}

	}

	@Override
	public void closeAlert(String okFlag) {
		// Only the exact flag yes opens the system location settings, with request code 0; okFlag
		// must not be null.
		if(okFlag.equals("yes")){
			Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	        startActivityForResult(callGPSSettingIntent, 0);
		}
		
	}
	
	
}
