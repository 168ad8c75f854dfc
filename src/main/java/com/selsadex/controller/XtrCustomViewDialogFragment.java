/*
 * The action and the item list travel in the fragment arguments, so a re-created fragment reads
 * them back in getView. getView builds a vertical layout with the list on top and a cancel button
 * below it. A tapped row passes its string to perform, which starts the matching intent, and then
 * the dialog closes.
 */
package com.selsadex.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selsadex.R;
import com.selsadex.model.DeviceUtilities;

import java.util.ArrayList;

/**
 * Lists phone numbers or e-mail addresses; picking one runs the action given to newInstance on it:
 * "sendCall" calls the number, "sendMessage" opens an SMS to it, "sendMail" writes a mail to the
 * address. Cancel closes the list (the base dialog is not cancelable).
 */
public class XtrCustomViewDialogFragment extends XtrCustomViewDialog {

	private static final String ARG_ACTION = "action";
	private static final String ARG_ITEMS = "items";

	/**
	 * The values go into arguments, not fields, so they survive when the system re-creates the
	 * fragment.
	 */
	public static XtrCustomViewDialogFragment newInstance(String action, ArrayList<String> items) {
		XtrCustomViewDialogFragment fragment = new XtrCustomViewDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_ACTION, action);
		args.putStringArrayList(ARG_ITEMS, items);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// If the action is null or matches none of the three names, the list still shows, but a
		// tap only closes the dialog because perform does nothing.
		final String action = getArguments().getString(ARG_ACTION);
		final ArrayList<String> items = getArguments().getStringArrayList(ARG_ITEMS);

		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		ListView list = new ListView(getActivity());
		// items must not be null. Each row shows one string, in list order.
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// items is the same list the adapter shows, so position indexes it directly.
				perform(action, items.get(position));
				// The intent is started first and the dialog is dismissed after it.
				dismiss();
			}
		});
		// The list wraps its content height so the cancel button stays right under the last row.
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		Button cancel = new Button(getActivity());
		cancel.setText(R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		root.addView(cancel);
		return root;
	}

	private void perform(String action, String item) {
		if ("sendCall".equals(action)) {
			Intent intent = new Intent(Intent.ACTION_CALL);
			// The item is used unencoded: "555 0100" becomes "tel:555 0100".
			intent.setData(Uri.parse("tel:" + item));
			getActivity().startActivity(intent);
		} else if ("sendMessage".equals(action)) {
			Intent smsIntent = new Intent(Intent.ACTION_VIEW);
			smsIntent.putExtra("sms_body", "");
			smsIntent.putExtra("address", item);
			smsIntent.setType("vnd.android-dir/mms-sms");
			getActivity().startActivity(smsIntent);
		} else if ("sendMail".equals(action)) {
			// The subject and body are empty, and item becomes the mailto recipient.
			DeviceUtilities.sendEmail(getActivity(), "", "", item);
		}
	}
}
