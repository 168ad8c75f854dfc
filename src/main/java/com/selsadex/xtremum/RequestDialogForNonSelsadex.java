/*
 * Shows modal dialogs built from two custom layouts: an action layout whose third button and
 * divider are hidden, and a single OK layout. Each method makes a new dialog and wires button
 * listeners that dismiss it before they optionally finish the activity or start another one. The
 * context must be an Activity, because every method casts it to inflate views and start
 * activities.
 */
package com.selsadex.xtremum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selsadex.model.searchitem.Doctors;

public class RequestDialogForNonSelsadex {

	public Intent intent;

	/**
	 * Asks whether to invite the given doctor. Request opens a mail chooser prefilled with the
	 * doctor's name, and No only dismisses. The name is read once and used in both the message and
	 * the mail body, so a null name shows as the word null.
	 */
	public void displayAlert(final Context context, final Doctors doctors) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		final AlertDialog dialog = alertDialogBuilder.create();

		View dialogView = ((Activity) context).getLayoutInflater().inflate(R.layout.add_dialog, null);

		TextView txtMessage = (TextView) dialogView.findViewById(R.id.txtMessage);
		Button btnAction1 = (Button) dialogView.findViewById(R.id.btnAction1);

		Button btnAction2 = (Button) dialogView.findViewById(R.id.btnAction2);

		Button btnAction3 = (Button) dialogView.findViewById(R.id.btnAction3);

		final String docName=doctors.getName();
		
		String message = "Dr. "+docName+" is not on Selsadex platform. To enjoy benefits of booking appointments, sharing medical information and seamless communication with your doctor, please request your doctor to subscribe to Selsadex platform. Request to join ?";

		txtMessage.setText(message);

		btnAction1.setText("Request");
		btnAction1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				dialog.dismiss();

				// The recipient array holds one empty address, so the user fills in the To field,
				// and the text/html type limits the chooser to apps that handle sending that type.
				String[] recipient = { "" };
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipient);
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Join Selsadex - A Patient's Recommendation");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, " Dear "+docName+"\n Please check about us  more at www.healthapp.example");
				emailIntent.setType("text/html");
				((Activity) context).startActivity(Intent.createChooser( emailIntent, "Send mail"));

			}
		});

		btnAction2.setText("No");
		btnAction2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();

			}
		});

		// Hides the third button and the divider before it, so only two actions show.
		dialogView.findViewById(R.id.verticalDivider2).setVisibility(View.GONE);
		btnAction3.setVisibility(View.GONE);
		dialog.setView(dialogView);
		dialog.show();

	}

	/**
	 * Single-button notice. OK finishes the activity first when isFinish is set, then dismisses.
	 */
	public void displayAlertForEmail(final Context context, String strMessage, final boolean isFinish) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		final AlertDialog dialog = alertDialogBuilder.create();

		View dialogView = ((Activity) context).getLayoutInflater().inflate(R.layout.alert_dialog, null);

		TextView txtView = (TextView) dialogView.findViewById(R.id.txtMessage);
		if (strMessage != null) {
			txtView.setText(strMessage);
		}

		Button btnOK = (Button) dialogView.findViewById(R.id.btnOK);
		TextView txtMessage = (TextView) dialogView.findViewById(R.id.txtMessage);
		txtMessage.setText(strMessage);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFinish) {
					((Activity) context).finish();
				}
				dialog.dismiss();

			}
		});

		dialog.setView(dialogView);
		dialog.show();

	}

	/**
	 * Like the overload above, but OK also starts nextIntent; when nextIntent is null, OK only
	 * dismisses and isFinish is ignored.
	 */
	public void displayAlertForEmail(final Context context, String strMessage, final Intent nextIntent,
			final boolean isFinish) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		final AlertDialog dialog = alertDialogBuilder.create();

		View dialogView = ((Activity) context).getLayoutInflater().inflate(R.layout.alert_dialog, null);

		TextView txtView = (TextView) dialogView.findViewById(R.id.txtMessage);
		if (strMessage != null) {
			txtView.setText(strMessage);
		}

		Button btnOK = (Button) dialogView.findViewById(R.id.btnOK);

		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();

				if (nextIntent != null) {
					// Finishing before startActivity still lets the next activity start, since
					// finish takes effect after this handler returns.
					if (isFinish) {
						((Activity) context).finish();
					}
					((Activity) context).startActivity(nextIntent);
				}

			}
		});

		dialog.setView(dialogView);
		dialog.show();

	}

	/**
	 * Create/Later prompt. Create dismisses, optionally finishes, starts the intent and plays
	 * slide_in_right, while Later only dismisses. With a null intent Create only dismisses.
	 */
	public void displayAlertForCreateProfile(final Context context, String strMessage, final Intent intent, final boolean isFinish) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		final AlertDialog dialog = alertDialogBuilder.create();

		View dialogView = ((Activity) context).getLayoutInflater().inflate(R.layout.add_dialog, null);

		TextView txtMessage = (TextView) dialogView.findViewById(R.id.txtMessage);
		Button btnAction1 = (Button) dialogView.findViewById(R.id.btnAction1);

		Button btnAction2 = (Button) dialogView.findViewById(R.id.btnAction2);

		Button btnAction3 = (Button) dialogView.findViewById(R.id.btnAction3);
		View horizontalDividerLine = (View) dialogView.findViewById(R.id.viewHLine);
		
		View verticalDividerLine = (View) dialogView.findViewById(R.id.verticalDivider2);
		
		btnAction3.setVisibility(View.GONE);
		// The horizontal line is INVISIBLE and keeps its space, while the vertical divider is GONE
		// and takes none.
		horizontalDividerLine.setVisibility(View.INVISIBLE);
		verticalDividerLine.setVisibility(View.GONE);

		if (strMessage != null) {
			txtMessage.setText(strMessage );
		}
		btnAction1.setText("Create");
		btnAction2.setText("Later");
		btnAction1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();

				if (intent != null) {
					if (isFinish) {
						((Activity) context).finish();
					}
					((Activity) context).startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.slide_in_right,R.anim.empty_anim);
				}

			}
		});
		
		btnAction2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		
		

		dialog.setView(dialogView);
		dialog.show();

	}
	
	/**
	 * Ok/Cancel prompt. Ok starts the intent for a result with request code 1, which comes back to
	 * the calling activity's onActivityResult, and Cancel dismisses and also finishes the
	 * activity.
	 */
	public void displayAlertSetLocation(final Context context, String strMessage, final Intent intent) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		final AlertDialog dialog = alertDialogBuilder.create();

		View dialogView = ((Activity) context).getLayoutInflater().inflate(R.layout.add_dialog, null);

		TextView txtMessage = (TextView) dialogView.findViewById(R.id.txtMessage);
		Button btnAction1 = (Button) dialogView.findViewById(R.id.btnAction1);

		Button btnAction2 = (Button) dialogView.findViewById(R.id.btnAction2);

		Button btnAction3 = (Button) dialogView.findViewById(R.id.btnAction3);
		View horizontalDividerLine = (View) dialogView.findViewById(R.id.viewHLine);
		
		View verticalDividerLine = (View) dialogView.findViewById(R.id.verticalDivider2);
		
		btnAction3.setVisibility(View.GONE);
		horizontalDividerLine.setVisibility(View.INVISIBLE);
		verticalDividerLine.setVisibility(View.GONE);
		  
		  // Being cancelable, the dialog can be closed with the back key without running the
		  // Cancel listener, so the activity stays open in that case.
		  dialog.setCancelable(true);

		if (strMessage != null) {
			txtMessage.setText(strMessage );
		}
		btnAction1.setText("Ok");
		btnAction2.setText("Cancel");
		btnAction1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();

				if (intent != null) {
					((Activity) context).startActivityForResult(intent,1);

					((Activity)context).overridePendingTransition(R.anim.slide_in_right,R.anim.empty_anim);
				}

			}
		});
		
		btnAction2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				((Activity) context).finish();
				
			}
		});
		
		

		dialog.setView(dialogView);
		dialog.show();

	}

	
	
}
