/*
 * Runs a five-page swipeable introduction with a page indicator, then hands over to
 * LoginRegisterActivity. onCreate fills three parallel arrays of background images, headings and
 * texts. The pager adapter builds one IntrocardFragment per page from the entries at that page's
 * index. The skip button opens the login screen and finishes this activity.
 */
package com.selsadex.xtremum.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.selsadex.BaseActivity;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.controller.HomeCirclePageIndicator;
import com.selsadex.xtremum.controller.LoginRegisterActivity;

/**
 * This is the intro card activity for the application. This activity is used for introducing the various features of the application.
 * After going through the intro cards, user can login/sign up in the application.
 *
 */
public class IntroCardActivity extends BaseActivity {
	private Context activityContext;
	private Context myAppContext;
	protected Button skipButton;
	String[] arrayHeading,arrayContent;
	int[] imgIds;
	private HomeCirclePageIndicator circleIndicator;
	private ViewPager viewpagerHome;
	private SharedPreferenceManager preferenceManager;
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DeviceUtilities.hideStatusBar(this);
		// Sets the animation used for this activity's entrance.
		overridePendingTransition(R.anim.bottom_in, R.anim.empty_anim);

		setContentView(R.layout.activity_intro_card);
		
		activityContext = this;
		myAppContext = getApplicationContext();
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(myAppContext);
		// The three arrays are parallel: index i of each describes page i. Each must hold at least
		// getCount() entries, which is five.
		imgIds = new int[] {R.drawable.intro_search_icon ,R.drawable.intro_tracker_image, R.drawable.intro_secure_data_sharing, R.drawable.intro_one_manage_all,R.drawable.intro_reminder_image};
        arrayHeading =new String[]{getResources().getString(R.string.IntroCardHeadingFirst),getResources().getString(R.string.IntroCardHeadingSecond),getResources().getString(R.string.IntroCardHeadingThird),getResources().getString(R.string.IntroCardHeadingFourth),getResources().getString(R.string.IntroCardHeadingSixth)};
        arrayContent = new String[]{getResources().getString(R.string.IntroCardTextFirst),getResources().getString(R.string.IntroCardTextSecond),getResources().getString(R.string.IntroCardTextThird),getResources().getString(R.string.IntroCardTextFourth),getResources().getString(R.string.IntroCardTextSixth)};

        setupUI();
        
	}
	
	private void setupUI() {
		
		MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
		viewpagerHome = (ViewPager) findViewById(R.id.viewpagerHome);
		viewpagerHome.setAdapter(adapter);
		
		
		circleIndicator = (HomeCirclePageIndicator) findViewById(R.id.indicatorHome);
		
		circleIndicator.setFillColor(getResources().getColor(R.color.color_FFFFFF));

		// Attaches the indicator to the pager starting at page 0, so its dots follow swipes.
		circleIndicator.setViewPager(viewpagerHome, 0);
		
		skipButton = (Button) findViewById(R.id.skipButton);
		skipButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IntroCardActivity.this,LoginRegisterActivity.class);
				startActivity(intent);
				// Finishing removes the intro from the back stack, so pressing back on the login
				// screen does not return here. The exit animation is set right after for that
				// transition.
				finish();
				overridePendingTransition(R.anim.empty_anim, R.anim.bottom_out);
			}
		});

	}

	/**
	 * Supplies the five intro pages. FragmentPagerAdapter keeps the fragments it creates in the
	 * fragment manager.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter 
	{
		public MyPagerAdapter(FragmentManager fm) 
		{
			super(fm);
		}
		
		@Override
		public float getPageWidth(int position) 
		{
			
			return super.getPageWidth(position);
		}
		
		@Override
		public CharSequence getPageTitle(int position) 
		{
			return "";
		}

		@Override
		public int getCount() {

			// Fixed page count. It must not exceed the length of imgIds, arrayHeading or
			// arrayContent, or getItem throws ArrayIndexOutOfBoundsException.
			return 5;
		}
		
		@Override
		public Fragment getItem(int position) 
		{
			
			return IntrocardFragment.newInstance(myAppContext,imgIds[position],arrayHeading[position],arrayContent[position]);
			
		}
		
		@Override
		public int getItemPosition(Object object) 
		{
		  // POSITION_NONE makes the pager treat every page as changed whenever
		  // notifyDataSetChanged is called.
		  return POSITION_NONE;
		}
	}
}
