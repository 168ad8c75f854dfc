/*
 * Shows an about screen that slides up from the bottom. The support action bar is hidden, and a
 * ViewPager filled by AboutUsPagerAdapter is linked to a circle page indicator. The close button,
 * the back key and the home item all finish the activity with a slide-down exit.
 */
package com.selsadex.xtremum;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsadex.BaseActivity;
import com.selsadex.xtremum.controller.AboutUsPagerAdapter;
import com.selsadex.xtremum.controller.HomeCirclePageIndicator;

public class AboutUS extends BaseActivity {

	
	
	private TextView txtHeaderTitle;
	private ImageView imgbtnClose;

	private  Context mAppContext;
	private   HomeCirclePageIndicator  cri;
	private ViewPager viewpagerHome;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// Called before setContentView so the screen slides in from the bottom, matching the
		// bottom_out exit in finishActivity.
		overridePendingTransition(R.anim.bottom_in, R.anim.empty_anim);
		setContentView(R.layout.activity_about_ch);
		
		mAppContext = this.getApplicationContext();
		//hide action bar
		ActionBar actionBar=getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(getResources().getDrawable(R.drawable.app_icon));
        actionBar.hide();
        setupUI();
	}

	private void setupUI() {
		
		//Header Title
		txtHeaderTitle= (TextView)findViewById(R.id.txtHeaderTitle);
		txtHeaderTitle.setText(getResources().getString(R.string.about_us));
		// The adapter gets the application context stored in onCreate, so setupUI must run after
		// mAppContext is set.
		AboutUsPagerAdapter  adapter = new AboutUsPagerAdapter(mAppContext);
		viewpagerHome = (ViewPager) findViewById(R.id.viewpagerHome);
		viewpagerHome.setAdapter(adapter);
		viewpagerHome.setCurrentItem(0);
		cri = (HomeCirclePageIndicator) findViewById(R.id.indicatorHome);
		cri.setFillColor(getResources().getColor(R.color.pc_green_83BF1D));
		// The indicator is bound after the adapter is set and the pager is moved to page 0, so it
		// starts in step with the first page.
		cri.setViewPager(viewpagerHome);
		
		
		// close image button
		imgbtnClose  	= (ImageView)findViewById(R.id.imgbtnClose);
		//close image button listener
		imgbtnClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finishActivity();
					}
				});
		
	}
	
	
	//to handle home button selection
		@Override
		public boolean onOptionsItemSelected(MenuItem item) 
		{
			int itemID = item.getItemId();

			switch (itemID) {
			case android.R.id.home: {
				finish();
				overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
				// Returning true here keeps the home item from reaching the superclass; this path
				// exits with bottom_in and bottom_out, unlike finishActivity.
				return true;
			}
			default:
				break;
			}
			return super.onOptionsItemSelected(item);
		}
		
		@Override
		public void onBackPressed()
		{
				finishActivity();
		}
		
		private void finishActivity()
		{
			finish();
			overridePendingTransition(R.anim.empty_anim, R.anim.bottom_out);
		}
		
		


}
