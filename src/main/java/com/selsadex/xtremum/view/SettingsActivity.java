/*
 * Shows a preferences screen whose tappable rows either dismiss it or open another settings
 * screen. The patient and person ids read from the launching intent are forwarded only to the
 * reminder settings screen; the meal schedule screen gets just a fixed patientName extra. setupUI
 * runs after setContentView so its findViewById lookups resolve against this layout.
 */
package com.selsadex.xtremum.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsadex.BaseActivity;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.controller.MedicationReminderSettingsActivity;

/*
 * This activity is used for the showing various setting, he wants to configure
 */

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	private TextView txtHeaderTitle, txtMealSchedule,txtReminderSetting;
	private ImageButton imgDownBack;
	private ImageView imgLeftHeader;
	private long personId;
	private long patientId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		DeviceUtilities.hideStatusBar(this);
		
		Bundle receivedBundle = getIntent().getExtras();
		
		// With no extras both ids keep their default of 0, and that 0 is what gets forwarded
		// later; a missing key inside a present bundle also reads as 0.
		if (receivedBundle != null) {
			this.patientId = receivedBundle.getLong("patientId");
			this.personId = receivedBundle.getLong("personId");
		}
		setupUI();
	}

	/*
	 * initialize all UI control and apply action listener on selected UI
	 * Components
	 */
	private void setupUI() {
		txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);
		imgLeftHeader = (ImageView) findViewById(R.id.imgLeftHeader);
		imgDownBack = (ImageButton) findViewById(R.id.imgDownBack);
		txtMealSchedule = (TextView) findViewById(R.id.txtMealSchedule);
		txtReminderSetting = (TextView) findViewById(R.id.txtReminderSetting);
		
		txtHeaderTitle.setText(getString(R.string.menu_preferences));
		imgLeftHeader.setVisibility(View.GONE);

		imgDownBack.setOnClickListener(this);
		txtMealSchedule.setOnClickListener(this);
		txtReminderSetting.setOnClickListener(this);
	}

	/*
	 * On click handling
	 */
	@Override
	public void onClick(View v) {
		// Only the three views registered in setupUI send clicks here, and any other id falls
		// through without action.
		switch (v.getId()) {
		case R.id.imgDownBack:
			// finish is paired with the transition override so the screen slides out towards the
			// bottom instead of using the default animation.
			finish();
			/*
			 * Slide the screen out towards the bottom when it is dismissed
			 */
			overridePendingTransition(R.anim.empty_anim, R.anim.bottom_out);
			break;
		case R.id.txtReminderSetting:
			Intent intent = new Intent(SettingsActivity.this, ReminderSettingsActivity.class);
			intent.putExtra("patientId", this.patientId);
			intent.putExtra("personId", this.personId);
			startActivity(intent);
			break;
		case R.id.txtMealSchedule:
			Intent mealScheduleIntent = new Intent (SettingsActivity.this, MedicationReminderSettingsActivity.class);
			mealScheduleIntent.putExtra("patientName", "your");
			startActivity(mealScheduleIntent);
			break;
		}
	}

	/*
	 * Intentionally does nothing
	 */
	public void BackPress(View view) {
	}
}
