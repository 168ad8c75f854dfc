/*
 * Shows the about-us pages full screen in a swipeable pager with a circle page indicator, with
 * both the status bar and the action bar hidden. onCreate sets the layout and the action bar, then
 * setupUI fills in the header, the adapter, the indicator and the close button. The close image
 * and the back key both leave through finishActivity with a slide-down animation.
 */
package com.selsadex.xtremum.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsadex.BaseActivity;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.controller.AboutUsPagerAdapter;
import com.selsadex.xtremum.controller.HomeCirclePageIndicator;

public class AboutUsActivity extends BaseActivity {
	
	private HomeCirclePageIndicator cri;	
	private ViewPager viewpagerHome;	
	private TextView txtHeaderTitle;	
	private Context mAppContext;
	private ImageView imgbtnClose;

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);

  /** To hide the status bar***/
  DeviceUtilities.hideStatusBar(this);
  
  /** To add the translation animation**/
  overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);

  setContentView(R.layout.activity_about_us);
  
  mAppContext = getApplicationContext();
  
  /** To setup the Actionbar** */
  final ActionBar bar = getSupportActionBar();
  bar.setDisplayHomeAsUpEnabled(true);
  bar.setIcon(getResources().getDrawable(R.drawable.app_icon));
  // The bar is configured and then hidden; the header text and close image from the layout stand
  // in for it.
  bar.hide();
  
  
  setupUI();
  
 }
 /** Method to setup the UI once the AboutUsActivity starts **/
 private void setupUI(){
  
  txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);
  txtHeaderTitle.setText(getString(R.string.about_us));
  
  // Pages come from an adapter built on the application context, and the pager opens on the first
  // one.
  AboutUsPagerAdapter adapter = new AboutUsPagerAdapter(mAppContext);
  viewpagerHome = (ViewPager) findViewById(R.id.viewpagerHome);
  viewpagerHome.setAdapter(adapter);
  viewpagerHome.setCurrentItem(0);
  
  cri = (HomeCirclePageIndicator) findViewById(R.id.indicatorHome);
  cri.setFillColor(getResources().getColor(R.color.pc_green_83BF1D));
  cri.setViewPager(viewpagerHome);
  
      imgbtnClose = (ImageView)findViewById(R.id.imgbtnClose);
      imgbtnClose.setOnClickListener(new View.OnClickListener(){
       
       @Override
       public void onClick(View v) {
        finishActivity();
       }
       
      });

 }

 @Override
 public boolean onOptionsItemSelected(MenuItem item) {
  switch (item.getItemId()) {
  // The home item finishes with bottom_in and bottom_out, unlike the empty_anim exit that
  // finishActivity uses.
  case android.R.id.home:
   finish();
   overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
   return true;
  }
  return super.onOptionsItemSelected(item);
 }
 
 @Override
 public void onBackPressed() {
  
  finishActivity();
 
 }
 
 /**
  * Pairs finish with an exit animation that slides the screen down.
  */
 private void finishActivity() {
  finish();
  overridePendingTransition(R.anim.empty_anim, R.anim.bottom_out);
 }

}
