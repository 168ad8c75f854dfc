/*
 * Supplies the two About Us pages of a ViewPager. instantiateItem inflates the first page as a
 * plain layout. For the second page it builds the body from an HTML string resource and appends a
 * clickable email span, then wires click handlers for a map location, a phone call, and the
 * Twitter and Facebook web views. The last inflated page is kept in the field view, and the map,
 * call and web view handlers take their context from it. destroyItem and isViewFromObject use the
 * returned page view itself as the page key.
 */
package com.selsadex.xtremum.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selsadex.model.DeviceUtilities;
import com.selsadex.view.WebViewActivity;
import com.selsadex.xtremum.R;

public class AboutUsPagerAdapter extends PagerAdapter{

	/**
	 * The most recently inflated page, shared by the click handlers and openWebView as their
	 * context source.
	 */
	View view;
	/**
	 * Recomputed on every tap of the email link.
	 */
	Boolean isMailClientAvailable=true;
	private Context mAppContext;
	
	public AboutUsPagerAdapter(Context ctx) {
		this.mAppContext = ctx;
	}

	@Override
	public int getCount() {
		// Two pages, matching the two cases in instantiateItem.
		return 2;
	}

	@Override
	public Object instantiateItem(final View container, int position) {
		LayoutInflater inflater = (LayoutInflater) container.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		switch(position){
		case 0:
			view = inflater.inflate(R.layout.fragment_about_us1, null);
			((ViewPager) container).addView(view, 0);
			break;

		case 1:
			view = inflater.inflate(R.layout.fragment_about_us2, null);
			((ViewPager) container).addView(view, 0);
			final LinearLayout lnrMapView = (LinearLayout) view.findViewById(R.id.lnrMapView);
			TextView title2 = (TextView) view.findViewById(R.id.txtAboutUsTitle2);
			ImageView imgCall = (ImageView) view.findViewById(R.id.imgCallAbtus);
			ImageView imgTW = (ImageView) view.findViewById(R.id.imgTWAbtus);
			ImageView imgFB = (ImageView) view.findViewById(R.id.imgFBAbtus);
			
			title2.setClickable(true);
			// LinkMovementMethod is what lets the ClickableSpan appended below receive taps.
			title2.setMovementMethod(LinkMovementMethod.getInstance());
			
			String contents = mAppContext.getResources().getString(
					R.string.the_company_is_privately_held_b_and_based_in_pune_india_b_for_more_information_b_email_us_at_);
			// Html.fromHtml turns the markup in the resource into styled text; the email span is
			// appended after it.
			title2.setText(Html.fromHtml(contents));
            
            SpannableString spanmsg = new SpannableString(
                    "info@company.example");
            // Colors the address, and the next span makes the same character range clickable.
            spanmsg.setSpan(new ForegroundColorSpan(Color.GREEN), 0,
                    "info@company.example".length(), 0);
            spanmsg.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                	 // Builds an ACTION_SEND intent with an HTML type; the subject and body come
                	 // from string resources.
                	 Intent intent = new Intent(Intent.ACTION_SEND);
                	 intent.setData(Uri.parse("mailto:"));
                	 intent.setType("text/html");
                	 intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "info@company.example" });
                	 intent.putExtra(Intent.EXTRA_SUBJECT, container.getContext().getString(R.string.i_would_love_to_hear_more_about_connect_healthy));
                	 intent.putExtra(Intent.EXTRA_TEXT, container.getContext().getString(R.string.hi_connect_healthy_team_please_let_me_know_how_connect_healthy_can_help_me_to_keep_track_of_my_and_my_loved_one_s_health_feel_free_to_reach_out_to_me_on_this_email_id_));
                	 // Checked on each tap: with no mail client a toast is shown instead of
                	 // starting an activity that nothing could handle.
                	 isMailClientAvailable = DeviceUtilities.isMailClientPresent(container.getContext()); 
                	 if(isMailClientAvailable)
                	   container.getContext().startActivity(intent);
                	 else
                		 Toast.makeText(container.getContext(), R.string.email_client_is_not_available_on_this_device, Toast.LENGTH_SHORT).show();
                }
            }, 0, "info@company.example".length(), 0);
            title2.append(spanmsg);
            
            
            lnrMapView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A geo URI with a q query asks a map app to search for that address; z sets
					// the zoom level.
					String geoUriString = "geo:0,0?q=1 Sample Street, Sample Town 00000&z=8";
					Uri geoUri = Uri
							.parse(geoUriString);
					Intent mapCall = new Intent(
							Intent.ACTION_VIEW, geoUri);
					view.getContext().startActivity(mapCall);
				}
			});
            
            imgCall.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// ACTION_CALL places the call directly instead of opening the dialer, which on
					// Android needs the CALL_PHONE permission.
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					   callIntent.setData(Uri.parse("tel:+10000000000"));
					   view.getContext().startActivity(callIntent);
					
				}
			});
            
            imgTW.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openWebView("OpenTwitter");
					
				}

				
			});
            
            imgFB.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openWebView("OpenFacebook");
					
				}
			});
			break;
		}

		return view;
	}

	/**
	 * The object passed back is the page view that instantiateItem returned, so it can be removed
	 * directly.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity comparison is enough because instantiateItem returns the page view itself as
		// the key.
		return view == ((View) object);
	}

	@Override
	public Parcelable saveState() {
		// Returning null saves no adapter state.
		return null;

	}
	
	/**
	 * The action string picks the title without regard to case: OpenTwitter gives Twitter,
	 * OpenFacebook gives Facebook, and any other value gives Survey.
	 */
	private void openWebView(String action){
		Intent service = new Intent(view.getContext(),
				WebViewActivity.class);
		service.putExtra("action", action);
		if (action.equalsIgnoreCase("OpenTwitter")) {
			service.putExtra("title", "Twitter");
		} else if (action.equalsIgnoreCase("OpenFacebook")) {
		
			service.putExtra("title", "Facebook");
		} else {
			service.putExtra("title", "Survey");
		}
		service.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		view.getContext().startActivity(service);
	
	}
	
}
