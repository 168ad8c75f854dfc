/*
 * Feeds the side menu list. Each entry's URL string decides its row layout and the item count,
 * while titles and icons are looked up by the same position. Icons come from the actions_icons
 * resource array, with index 0 swapped for a gender-specific profile placeholder. The
 * personal-details row shows the decoded profile picture when bytes were supplied and they decode,
 * otherwise the placeholder, and its edit button opens EditUserProfile for a result.
 */
package com.selsadex.xtremum.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsadex.model.Constants;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.view.EditUserProfile;

public class MenuAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final int[] mIcons;
	private String[] mTitles;
	private final String[] mUrls;
	private Activity context;
	private String gender;
	private byte[] profileImageBytes;

	/**
	 * titles and the icon resource array must be at least as long as urls, because getCount
	 * follows urls and getView indexes all three by the same position.
	 */
	public MenuAdapter(Activity context, String[] titles, String[] urls,
			String gender) {
		mInflater = LayoutInflater.from(context);
		final Resources res = context.getResources();
		this.mTitles = titles;
		this.mUrls = urls;
		this.gender = gender;
		this.context = context;

		// Ids that are missing resolve to 0. gender must be non-null, or the equals call below
		// throws; the TypedArray is recycled only after the override.
		final TypedArray iconKeys = res.obtainTypedArray(R.array.actions_icons);
		final int count = iconKeys.length();
		mIcons = new int[count];
		for (int i = 0; i < count; i++) {
			mIcons[i] = iconKeys.getResourceId(i, 0);
		}
		
		// Customizing profile place holder
		if(gender.equals(Constants.maleGenderType)){
			mIcons[0] = R.drawable.family_profile_holder_side_menu;
		} else {
			mIcons[0] = R.drawable.family_profile_holder_female_side_menu;
		}
		iconKeys.recycle();
	}

	public String[] getmTitles() {
		return mTitles;
	}

	public void setmTitles(String[] mTitles) {
		this.mTitles = mTitles;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
	
	public void setProfileImageBytes(byte[] imageBytes){
		profileImageBytes = imageBytes;
	}

	@Override
	public int getCount() {
		return mUrls.length;
	}

	@Override
	public Uri getItem(int position) {
		return Uri.parse(mUrls[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns null when the bytes don't form an image or memory runs out, and getView then falls
	 * back to the icon.
	 */
	private Bitmap decodeByteArray(byte[] imageBytes) {
		Bitmap imageBitmap = null;
		try {

			imageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0,
					imageBytes.length);

		} catch (OutOfMemoryError | Exception e) {

		}
		return imageBitmap;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type is read first so that a recycled view is only reused for a row of the same
		// layout.
		final int type = getItemViewType(position);

		final ViewHolder holder;
		// The holder caches the child lookups and rides on the view's tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			if (type == VIEW_TYPE_PERSONAL_DETAILS) {
				convertView = mInflater.inflate(
						R.layout.side_menu_personal_details, parent, false);
			} else {
				convertView = mInflater.inflate(
						R.layout.side_menu_other_details, parent, false);
			}

			holder = new ViewHolder();
			holder.txtLabel = (TextView) convertView
					.findViewById(R.id.txtLabel);
			holder.imgMenuLeft = (ImageView) convertView
					.findViewById(R.id.imgMenuLeft);
			holder.imgMenuRight = (ImageView) convertView
					.findViewById(R.id.imgMenuNotification);
			holder.imgEdit = (ImageView) convertView.findViewById(R.id.imgEdit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (type == VIEW_TYPE_PERSONAL_DETAILS) {
			holder.txtLabel.setText(mTitles[position]);
			Bitmap bitmap = null;
			// The bytes are decoded again on every bind of this row; nothing caches the bitmap.
			if (profileImageBytes != null) {
				bitmap = decodeByteArray(profileImageBytes);
			}
			if (bitmap == null) {
				// Row 0's placeholder is set as the background, while other rows set it as the
				// image source.
				if (position == 0) {
					holder.imgMenuLeft.setBackgroundResource(mIcons[position]);

				} else {
					holder.imgMenuLeft.setImageResource(mIcons[position]);
				}
			} else {
				holder.imgMenuLeft.setImageBitmap(bitmap);
			}

			holder.imgEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent1 = new Intent(context, EditUserProfile.class);

					// Opening the edit profile screen
					context.startActivityForResult(intent1, 10001);
				}
			});

		} else {
			holder.txtLabel.setText(mTitles[position]);
			if (position == 0) {
				holder.imgMenuLeft.setBackgroundResource(mIcons[position]);

			} else {
				holder.imgMenuLeft.setImageResource(mIcons[position]);
			}
		}
		return convertView;
	}

	private static final int VIEW_TYPE_PERSONAL_DETAILS = 0;
	private static final int VIEW_TYPE_OTHER_DETAILS = 1;
	private static final int VIEW_TYPES_COUNT = VIEW_TYPE_OTHER_DETAILS + 1;

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPES_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		final Uri uri = Uri.parse(mUrls[position]);
		final String scheme = uri.getScheme();
		return "personal_details".equals(scheme) ? VIEW_TYPE_PERSONAL_DETAILS
				: VIEW_TYPE_OTHER_DETAILS;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	private static class ViewHolder {
		TextView txtLabel;
		ImageView imgMenuLeft;
		ImageView imgMenuRight;
		ImageView imgEdit;
	}
	
	/**
	 * Reapplies the gender mapping to icon 0 after setGender; rows show it the next time getView
	 * runs.
	 */
	public void setProfilePlaceHolder(){
		if(gender.equals(Constants.maleGenderType)){
			mIcons[0] = R.drawable.family_profile_holder_side_menu;
		} else {
			mIcons[0] = R.drawable.family_profile_holder_female_side_menu;
		}
		
	}
}
