/*
 * Shows small popup windows over a given activity: a list of labelled icons, a short timed
 * message, or a single value. Each show method inflates its layout with the activity's R.id.popup
 * view as root, wraps it in a focusable PopupWindow kept in the popup field, and places it 30
 * pixels below the given point. Each show call overwrites that field, so dissmiss closes whichever
 * popup was shown last. onActivityResult resolves an image picked for request 104 through the
 * FileManager that showPopup obtains.
 */
package com.selsadex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selsadex.R;
import com.selsadex.model.FileManager;

public class PopupDialogRight extends Activity{
	
	Activity context;
	private FileManager fileManager;
	PopupWindow popup;
	AdapterView.OnItemClickListener itemClickListener;

	/**
	 * The caller's listener is attached to the list, so clicks go straight to the caller with the
	 * row position; labels and icon are read at the same position, so icon needs at least as many
	 * entries as labels.
	 */
	public void showPopup(Activity context, Point p,final String[] labels, int icon[], AdapterView.OnItemClickListener listener) {
		
		this.context = context;
		this.itemClickListener = listener;
		fileManager = FileManager.getFileManagerInstance(context);
				
		LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.popup);
		LayoutInflater layoutInflater	= (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.popup_right_layout, viewGroup);
		
		// WRAP_CONTENT sizes the window to the inflated content, and setFocusable lets it take
		// focus from the activity.
		popup = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popup.setContentView(layout);
		popup.setFocusable(true);
		int OFFSET_X = 0;
		int OFFSET_Y = 30;
		
		popup.setBackgroundDrawable(new BitmapDrawable());
		ListView list = (ListView) layout.findViewById(R.id.listViewpopup);
		list.setOnItemClickListener(itemClickListener);
		MySimpleArrayAdapter adapter = new MySimpleArrayAdapter(context, labels, icon);
		list.setAdapter(adapter);
				
		// With NO_GRAVITY the coordinates are offsets from the top-left corner; for example p =
		// (100, 200) places the popup at (100, 230).
		popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);
	}
	
	/**
	 * Pairs each label with the icon at the same index in one row layout.
	 */
	public class MySimpleArrayAdapter extends ArrayAdapter<String> {
		private final Context context;
		private final String[] labels;
		private final int[] icons;

		public MySimpleArrayAdapter(Context context, String[] labels, int icons[]) {
			super(context, R.layout.popup_right_row, labels);
			this.context = context;
			this.labels = labels;			
			this.icons = icons;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);			
			
			// A new row is inflated on every call rather than reusing convertView; attachToRoot is
			// false because the ListView adds the row itself.
			View rowView = inflater.inflate(R.layout.popup_right_row, parent, false);
			
			TextView textView = (TextView) rowView.findViewById(R.id.label);
			ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
			textView.setText(labels[position]);
			// The icon is applied as the row image's background, not its image source.
			imageView.setBackgroundResource(icons[position]);
			return rowView;
		}
	}	//MySimpleArrayAdapter
	
	/**
	 * Lets the caller style the message layout before the popup is shown.
	 */
	public interface SetColorPopUpListener{
		/**
		 * This method will set the color of the pop up message view.
		 * @param view The view to set the color.
		 */
		public void setColorPopUpMessage(View view);
	}
	
	public void showTextMessagePopup(Activity context, Point p,String message, SetColorPopUpListener listener) {
		
		LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.popup);
		LayoutInflater layoutInflater	= (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.pop_up_message_layout, viewGroup);
		
		popup = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popup.setContentView(layout);
		popup.setFocusable(true);
		
		// Runs after the popup is built but before the text is set and the window is shown.
		listener.setColorPopUpMessage(layout);
		
		int OFFSET_X = 0;
		int OFFSET_Y = 30;
		
		TextView txtValue = (TextView) layout.findViewById(R.id.txtPopUpMessagge);
		txtValue.setText(message);
		
		popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);
		
		// After 1000 ms dissmiss closes whatever popup the field holds at that moment, which is a
		// later popup if another show call ran in between.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				dissmiss();				
			}
		}, 1000);					
	}

	/**
	 * No auto-dismiss here, unlike showTextMessagePopup; the value popup stays until dissmiss is
	 * called or the window is dismissed another way.
	 */
	public void showValuePopup(Activity context, Point p,String value) {
		
		LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.popup);
		LayoutInflater layoutInflater	= (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.trends_value_popup, viewGroup);
		
		popup = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popup.setContentView(layout);
		popup.setFocusable(true);
		int OFFSET_X = 0;
		int OFFSET_Y = 30;
		
		popup.setBackgroundDrawable(new BitmapDrawable());
		
		TextView txtValue = (TextView) layout.findViewById(R.id.txtValue);
		txtValue.setText(value);
		
		popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);
	}
	
	/**
	 * Throws NullPointerException if no show method has run yet, because popup is still null.
	 */
	public void dissmiss(){
		popup.dismiss();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
			
		super.onActivityResult(requestCode, resultCode, intent);
		if(resultCode == RESULT_OK)
		{								
			switch (requestCode) {
			// Content URIs go through FileManager.getPath, others use the URI path directly;
			// fileManager is only set in showPopup, so showPopup must have run first.
			case 104:
				Uri selectedImageUri = intent.getData();
				String selectedImagePath = null;
				String filemanagerstring;
				if(selectedImageUri.toString().contains("content"))
				{
					selectedImagePath = fileManager.getPath(context, selectedImageUri);
				}
				else
				{			
					filemanagerstring = selectedImageUri.getPath();
					selectedImagePath = filemanagerstring;
				}
				fileManager.getFileExtension(selectedImagePath);
				fileManager.getFileBytes(selectedImageUri);
				break;
			default:
				break;
			}
		}
	}


}
