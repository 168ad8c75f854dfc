/*
 * Screen for editing medication reminder settings across four daily slots, shown as icon-only tabs
 * over a ViewPager. On creation it loads a map of ReminderSettings keyed by slot name, and the
 * public getReminderSettingForSlot exposes one entry by that key. Each tab's fragment is built
 * from the slot name at the same position in the REMINDER_SETTING_SLOT enum. Leaving through the
 * back key or the down button turns every map entry into a JSON string, passes the array to
 * parseJSONForAdd, and finishes with a slide-down transition.
 */
package com.selsadex.xtremum.controller;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selsadex.BaseActivity;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.ReminderSettings;
import com.selsadex.model.custom.views.CustomizableTextView;
import com.selsadex.model.custom.views.XtrSlidingTabStrip;
import com.selsadex.xtremum.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MedicationReminderSettingsActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager pager;
	private MyPagerAdapter mAdapter;
	private TextView txtTitle, txtNote;
	private ImageButton imgDownBack;
	private String patientName;
	private HashMap<String, ReminderSettings> reminderSettings;
	private LayoutInflater mInflater;
	private Context mAppContext;
	private DatabaseHandler dbHandler;
	private Typeface OpenSans_Regular_Font, OpenSans_Light_Font;
	private XtrSlidingTabStrip tab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceUtilities.hideStatusBar(this);
		setContentView(R.layout.activity_medication_reminder_settings);
		overridePendingTransition(R.anim.bottom_in, R.anim.empty_anim);
		mInflater = getLayoutInflater();
		mAppContext = getApplicationContext();
		dbHandler = DatabaseHandler.getInstance(mAppContext);
		dbHandler.openDatabase();
		reminderSettings = new ReminderSettings().getReminderSettingList();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			patientName = bundle.getString("patientName");
		}
		OpenSans_Regular_Font = Typeface.createFromAsset(mAppContext.getAssets(), "fonts/OpenSans-Regular.ttf");
		OpenSans_Light_Font = Typeface.createFromAsset(mAppContext.getAssets(), "fonts/OpenSans-Light.ttf");
		setupUI();
	}

	/**
	 * Returns null when no entry exists for the given slot name.
	 */
	public ReminderSettings getReminderSettingForSlot(String slot) {
		return reminderSettings.get(slot);
	}

	private void setupUI() {

		View headerView = (View) findViewById(R.id.inHeader);
		ImageView imgLeftHeader = (ImageView) headerView.findViewById(R.id.imgLeftHeader);
		TextView txtHeaderTitle = (TextView) headerView.findViewById(R.id.txtHeaderTitle);

		imgLeftHeader.setVisibility(View.GONE);

		txtHeaderTitle.setText(getString(R.string.reminder));

		imgDownBack = (ImageButton) findViewById(R.id.imgDownBack);
		imgDownBack.setOnClickListener(this);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtNote = (TextView) findViewById(R.id.txtNote);
		txtTitle.setText(getString(R.string.how_s_) + patientName + getString(R.string._s_daily_schedule_));

		pager = (ViewPager) findViewById(R.id.pager);
		tab = (XtrSlidingTabStrip) findViewById(R.id.indicator);
		tab.setShouldExpand(true);
		mAdapter = new MyPagerAdapter(getSupportFragmentManager());
		// With four pages, a limit of 3 keeps every other page alive from any position, so all
		// four fragments stay created while swiping.
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(mAdapter);
		tab.setViewPager(pager);
		setFonts();

	}

	public void BackPress(View v) {

	}

	// Font Method
	private void setFonts() {
		// set fonts for text view
		txtTitle.setTypeface(OpenSans_Regular_Font);
		txtNote.setTypeface(OpenSans_Light_Font);

	}

	public void saveAndFinishScreen() {
		ArrayList<ReminderSettings> settingList = new ArrayList<ReminderSettings>();
		// HashMap iteration order is unspecified, so the order of settingList, and of the strings
		// passed to parseJSONForAdd, is not tied to slot order.
		Iterator<Map.Entry<String, ReminderSettings>> it = reminderSettings.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, ReminderSettings> pairs = it.next();
			settingList.add(pairs.getValue());
		}
		String[] replyResponse = new String[settingList.size()];
		for (int i = 0; i < settingList.size(); i++) {
			Gson gson = new Gson();
			String response = gson.toJson(settingList.get(i));
			// Each setting is serialized on its own and wrapped in a one-element JSON array, so
			// the string for a single object {...} becomes [{...}].
			response = "[" + response + "]";
			replyResponse[i] = response;
		}
		ReminderSettings reminderSettingsObj = new ReminderSettings();
		reminderSettingsObj.parseJSONForAdd(replyResponse);
		finish();
		// Called after finish() so the exit uses the slide-down animation, mirroring the bottom_in
		// used on entry.
		overridePendingTransition(R.anim.empty_anim, R.anim.bottom_out);
	}

	@Override
	public void onBackPressed() {
		// The superclass call finishes the activity first; saving still happens because finish()
		// does not stop the code below from running.
		super.onBackPressed();
		saveAndFinishScreen();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgDownBack) {
			saveAndFinishScreen();
		}

	}

	public class MyPagerAdapter extends FragmentPagerAdapter implements XtrSlidingTabStrip.IconViewTabProvider {

		private final String[] TITLES = { getString(R.string.morning), getString(R.string.afternoon),
				getString(R.string.evening), getString(R.string.night) };

		private final Integer[] RES_ID = { R.drawable.ic_morning, R.drawable.ic_afternoon, R.drawable.ic_evening, R.drawable.ic_night };

		/**
		 * Holds the same drawables as RES_ID, so the selector shows one icon in every state.
		 */
		private final Integer[] SELECTED_RES_ID = { R.drawable.ic_morning, R.drawable.ic_afternoon, R.drawable.ic_evening,
				R.drawable.ic_night };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public float getPageWidth(int position) {
			return (super.getPageWidth(position));
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		private StateListDrawable getSelectorForPsotion(int position) {
			StateListDrawable states = new StateListDrawable();
			// Pressed and selected states
			states.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(SELECTED_RES_ID[position]));
			states.addState(new int[] { android.R.attr.state_selected }, getResources().getDrawable(SELECTED_RES_ID[position]));

			// Non Selected State
			states.addState(new int[] {}, getResources().getDrawable(RES_ID[position]));

			return states;
		}

		@Override
		public int getCount() {
			// The page count comes from the icon array (four), so TITLES and the
			// REMINDER_SETTING_SLOT values must cover at least as many positions.
			return RES_ID.length;
		}

		@Override
		public Fragment getItem(int position) {

			// The enum is indexed by position, so its value order decides which slot each tab
			// edits. Position 0 takes the first enum value, which must match the morning title and
			// icon.
			return MedicationReminderTimeSettingFragment.newInstance(ReminderSettings.REMINDER_SETTING_SLOT.values()[position].toString());

		}

		@Override
		public View getPageTabView(int position) {
			// The tab is inflated without a parent, and its title is hidden so only the
			// state-dependent icon shows.
			View tab = mInflater.inflate(R.layout.tab_search_details, null);
			ImageView imgTabIcon = (ImageView) tab.findViewById(R.id.imgTabIcon);
			imgTabIcon.setImageDrawable(getSelectorForPsotion(position));
			CustomizableTextView txtTabTitle = (CustomizableTextView) tab.findViewById(R.id.txtTabTitle);
			txtTabTitle.setVisibility(View.GONE);
			return tab;

		}

	}

}
