/*
 * Shows custom dialogs inflated from the add_dialog layout. Each dialog reports the user's choice
 * as a string through closeAlert on the context that opened it. Every display method casts the
 * context both to CallbackForAlertClose and to Activity, so the caller must be an Activity that
 * implements that interface. The layout's three action buttons are relabelled for each dialog, the
 * third is always hidden, and the header image is forced visible. Only the profile-cancel variant
 * hands the dialog back, so the caller can dismiss it itself.
 */
package com.selsadex.xtremum.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selsadex.xtremum.CallbackForAlertClose;
import com.selsadex.xtremum.R;

public class ShowAlert {
	/**
	 * Every dialog this object shows shares this field, and each display call overwrites it. The
	 * click listeners read it only when tapped, so they report to whichever context the most
	 * recent call stored.
	 */
	private CallbackForAlertClose callback;

	/**
	 * Asks for an email address through the layout's input box; Cancel reports an empty string and
	 * Submit reports the typed text.
	 */
	public void displayAlertForShareHealthPackage(Context context) {
		callback = (CallbackForAlertClose) context;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		final AlertDialog dialog = alertDialogBuilder.create();
		View view = ((Activity) context).getLayoutInflater().inflate(
				R.layout.add_dialog, null);

		TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
		final EditText edtInput = (EditText) view.findViewById(R.id.edtInput);
		Button btnAction1 = (Button) view.findViewById(R.id.btnAction1);
		Button btnAction2 = (Button) view.findViewById(R.id.btnAction2);
		Button btnAction3 = (Button) view.findViewById(R.id.btnAction3);

		txtMessage.setText(context.getResources().getString(
				R.string.enter_email_address));
		edtInput.setVisibility(View.VISIBLE);

		btnAction1.setText("Cancel");
		btnAction1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				callback.closeAlert("");
			}
		});

		btnAction2.setText("Submit");
		btnAction2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String input = edtInput.getText().toString();
				// Empty or whitespace-only input leaves the dialog open and reports nothing;
				// accepted input is passed on untrimmed, so "  a@b  " arrives with its spaces.
				if(input.trim().length()>0){
					dialog.dismiss();
					callback.closeAlert(edtInput.getText().toString());
				}
			}
		});

		view.findViewById(R.id.imgDialogHeader).setVisibility(View.VISIBLE);
		// Hiding the second divider and the third button leaves two buttons; unlike the other
		// dialogs, this one also forces the second horizontal line visible.
		view.findViewById(R.id.verticalDivider2).setVisibility(View.GONE);
		view.findViewById(R.id.viewHLine2).setVisibility(View.VISIBLE);
		btnAction3.setVisibility(View.GONE);

		dialog.setView(view);
		dialog.show();
	}

	/**
	 * Yes/No confirmation with a caller-supplied message; the answer reaches closeAlert as the
	 * lowercase strings "yes" or "no", which the callback must match exactly.
	 */
	public void displayAlertForLabOrderCancel(Context context, final String msg) {
		callback = (CallbackForAlertClose) context;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		final AlertDialog dialog = alertDialogBuilder.create();
		View view = ((Activity) context).getLayoutInflater().inflate(
				R.layout.add_dialog, null);

		TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
		Button btnAction1 = (Button) view.findViewById(R.id.btnAction1);
		Button btnAction2 = (Button) view.findViewById(R.id.btnAction2);
		Button btnAction3 = (Button) view.findViewById(R.id.btnAction3);

		txtMessage.setText(msg);

		btnAction1.setText("No");
		btnAction1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				callback.closeAlert("no");
			}
		});
		btnAction2.setText("Yes");
		btnAction2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				callback.closeAlert("yes");
			}
		});

		view.findViewById(R.id.imgDialogHeader).setVisibility(View.VISIBLE);
		view.findViewById(R.id.verticalDivider2).setVisibility(View.GONE);
		btnAction3.setVisibility(View.GONE);

		dialog.setView(view);
		dialog.show();
	}

	/**
	 * Same Yes/No dialog as the lab-order one, but the created dialog is returned after show() so
	 * the caller keeps a handle and can dismiss it.
	 */
	public AlertDialog displayAlertForCreateProfileCancle(Context context,
			final String msg) {
		callback = (CallbackForAlertClose) context;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		final AlertDialog dialog = alertDialogBuilder.create();
		View view = ((Activity) context).getLayoutInflater().inflate(
				R.layout.add_dialog, null);

		TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
		Button btnAction1 = (Button) view.findViewById(R.id.btnAction1);
		Button btnAction2 = (Button) view.findViewById(R.id.btnAction2);
		Button btnAction3 = (Button) view.findViewById(R.id.btnAction3);

		txtMessage.setText(msg);

		btnAction1.setText("No");
		btnAction1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				callback.closeAlert("no");
			}
		});
		btnAction2.setText("Yes");
		btnAction2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				callback.closeAlert("yes");
			}
		});

		view.findViewById(R.id.imgDialogHeader).setVisibility(View.VISIBLE);
		view.findViewById(R.id.verticalDivider2).setVisibility(View.GONE);
		btnAction3.setVisibility(View.GONE);

		dialog.setView(view);
		dialog.show();
		return dialog;
	}

	/**
	 * Single-button notice: Ok reports "ok", and the second button is set to GONE so only Ok
	 * remains besides the hidden third.
	 */
	public void displayAlertForCreateProfileSuccessfully(Context context,
			final String msg) {
		callback = (CallbackForAlertClose) context;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		final AlertDialog dialog = alertDialogBuilder.create();
		View view = ((Activity) context).getLayoutInflater().inflate(
				R.layout.add_dialog, null);

		TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
		Button btnAction1 = (Button) view.findViewById(R.id.btnAction1);
		Button btnAction2 = (Button) view.findViewById(R.id.btnAction2);
		Button btnAction3 = (Button) view.findViewById(R.id.btnAction3);

		txtMessage.setText(msg);

		btnAction1.setText("Ok");
		btnAction1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				callback.closeAlert("ok");
			}
		});
		btnAction2.setVisibility(View.GONE);

		view.findViewById(R.id.imgDialogHeader).setVisibility(View.VISIBLE);
		view.findViewById(R.id.verticalDivider2).setVisibility(View.GONE);
		btnAction3.setVisibility(View.GONE);

		dialog.setView(view);
		dialog.show();
	}
}
