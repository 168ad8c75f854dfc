/*
 * Shows a dialog inviting the user to create a profile. Its message depends on the static
 * Constants.nextScreenCode. Done opens the registration screen with the current activity's extras,
 * and Cancel only dismisses. The dialog gets its message from a new ProfileHandler built around
 * its own host activity, so it needs no reference to the instance that showed it.
 */
package com.selsadex.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsadex.R;
import com.selsadex.model.Constants;

/**
 * Shows the create profile dialog and picks the create profile message for the next screen.
 *
 */

public class ProfileHandler {
	
	private Activity activityContext;

	public ProfileHandler(Activity context) {
		activityContext = context;
	}
	
	/**
	 * The dialog is shown untitled with its own theme, tagged with the createprofile string.
	 */
	public void createProfile(FragmentManager fragmentManager) {
		
		/* Create Profile Dialog */

		CreateProfileDialog createProfileDialog = new CreateProfileDialog();
		
		createProfileDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CreateProfileDialogTheme);
		createProfileDialog.show(fragmentManager, activityContext.getString(R.string.createprofile));
		
	}
	
	/**
	 * The create profile dialog, a named public static class so that the fragment manager can
	 * recreate it.
	 */
	public static class CreateProfileDialog extends XtrCustomViewDialog {

		private Activity activityContext;
		
		@Override
		public View getView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			// Taken when the view is built; the Done handler uses it to start the next screen.
			activityContext = getActivity();
			View rootView = inflater.inflate(R.layout.layout_generic_alert_dialog, container, false);
			final Button btnDone = (Button) rootView.findViewById(R.id.btnDone);
			final Button btnCancel = (Button) rootView.findViewById(R.id.btnCancel);
			btnCancel.setVisibility(View.VISIBLE);
			ImageView imgHolder = (ImageView) rootView.findViewById(R.id.imgHolder);
			imgHolder.setImageResource(R.drawable.user_action);
			((TextView) rootView.findViewById(R.id.txtCreateProfileMessage)).setText(new ProfileHandler(activityContext).getMessage());
			btnDone.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dismiss();
					
					/*
					 * If user selects done button from Create Profile Dialog,
					 * it will lead to registration screen
					 */
					Class className = null;
					try {
						// The registration screen is looked up by its fully qualified class name
						// when Done is clicked.
						className = Class.forName("com.selsadex.xtremum.view.RegistrationActivity");
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(activityContext, className);
					if (activityContext.getIntent() != null) {
						// Copies the current screen's launch extras so the registration screen
						// receives them too.
						intent.putExtras(activityContext.getIntent());
					}
					startActivity(intent);

				}
			});

			btnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});
			
			return rootView;
		}
	}
	
	/**
	 * Reads the shared static nextScreenCode each time it is called. For example, FEEDBACK_SCREEN
	 * picks create_profile_feedback, and a code matching no branch keeps create_profile_other.
	 */
	String getMessage() {
		
		String message = activityContext.getResources().getString(R.string.create_profile_other);

		//To move according to next screen
		if(Constants.nextScreenCode == Constants.BOOK_APPOINTMENT_SCREEN) 
			message = activityContext.getResources().getString(R.string.create_profile_bookappointment);
		else if(Constants.nextScreenCode == Constants.FEEDBACK_SCREEN)
			message = activityContext.getResources().getString(R.string.create_profile_feedback);
		else if(Constants.nextScreenCode == Constants.MY_LAB_REPORTS_SCREEN)
			message = activityContext.getResources().getString(R.string.create_profile_lab_report);
		else if(Constants.nextScreenCode == Constants.HEALTH_PACKAGES_SCREEN)
			message = activityContext.getResources().getString(R.string.create_profile_book_health_package);
		else if(Constants.nextScreenCode == Constants.LAB_ORDER_SCREEN)
			message = activityContext.getResources().getString(R.string.create_profile_book_lab_test);
		else if(Constants.nextScreenCode == Constants.SHARE_HEALTH_PACKAGE)
			message = activityContext.getResources().getString(R.string.create_profile_share_health_package);
		
		return message;
	}
}
