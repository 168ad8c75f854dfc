/*
 * Shows one web page inside an embedded WebView, chosen by the "action" and "title" intent extras
 * read in onCreate. The title sets the navigation style. Two specific titles get a back button and
 * a slide-in and slide-out from the right. Every other title gets a close button and a bottom
 * slide. The flag field carries that choice to onBackPressed. handleAction maps known action codes
 * to fixed pages, and the nested client keeps link taps inside the view and hides the progress bar
 * when a page finishes.
 */
package com.selsadex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selsadex.BaseActivity;
import com.selsadex.R;
import com.selsadex.model.DeviceUtilities;

public class WebViewActivity extends BaseActivity 
{

	private WebView webView;
	private ProgressBar pbLoading;
	private ImageButton imgbtnBack,imgbtnClose;
	/**
	 * Set once in onCreate from the title and read again in onBackPressed, so the exit animation
	 * matches the entry one.
	 */
	private int isBackButtonShowHideFlag=0;//if 0 - then not show back button else show back button
	private static final double PIC_WIDTH = 30.0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		DeviceUtilities.hideStatusBar(this);
		
		// Both extras must be present, since the title is compared with equals and the action is
		// passed straight to handleAction.
		Bundle bundle = getIntent().getExtras();
		String action  = bundle.getString("action");
		String title = bundle.getString("title");
		
		if(title.equals("Twitter") || title.equals("Facebook"))
			isBackButtonShowHideFlag=1;
		else
			isBackButtonShowHideFlag=0;
		
		setContentView(R.layout.survey_web_view);
		
		ActionBar actionBar=getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(getResources().getDrawable(R.drawable.app_icon));
        // The support action bar is set up and then hidden; the layout's own header text view
        // shows the title instead.
        actionBar.hide();
        setTitle(title);
		
		//header title
		TextView txtTitle = (TextView)findViewById(R.id.txtHeaderTitle);
		txtTitle.setText(title);
		
		//progress bar
		pbLoading	= (ProgressBar)findViewById(R.id.pbLoading);
		
		//close image button
		imgbtnClose  	= (ImageButton)findViewById(R.id.imgbtnClose);
		
		//back button
		imgbtnBack   	= (ImageButton)findViewById(R.id.imgbtnBack);
		
		//close image button listener
		imgbtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivityToBottom();
			}
		});
		
		//back image button listener
		imgbtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivityToRight();
			}
		});
		
		webView = (WebView)findViewById(R.id.webView1);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);

		//to open web link with in web view
		webView.setWebViewClient(new myWebClient());

		if (isBackButtonShowHideFlag == 1) {
			isBackButtonShowHideFlag = 1;
			// The entry animation chosen here pairs with the exit used by finishActivityToRight or
			// finishActivityToBottom for the same flag value.
			overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
			imgbtnBack.setVisibility(View.VISIBLE);
			imgbtnClose.setVisibility(View.GONE);
		} else {
			isBackButtonShowHideFlag = 0;
			overridePendingTransition(R.anim.bottom_in, R.anim.empty_anim);
			imgbtnBack.setVisibility(View.GONE);
			imgbtnClose.setVisibility(View.VISIBLE);
		}
		
		handleAction(action);
	}
	
	
	@SuppressWarnings("deprecation")
	private int getScale(){
	    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	        int width = display.getWidth();
	        Double val = new Double(width) / new Double(PIC_WIDTH);
	        val = val * 100d;
	    return val.intValue();
	}
	
	/**
	 * Fixed action codes load bundled asset pages or fixed web addresses; any other value is
	 * loaded as a URL itself, so a caller can pass a full address as the action.
	 */
	private void handleAction(String action)
	{
		if(action.equals("LoadPrivacyPolicy"))
		{
			webView.loadUrl("file:///android_asset/CHPP.html");
		}
		else if(action.equals("LoadEULA"))
		{
			webView.loadUrl("file:///android_asset/CHULA.html");
		}
		else if(action.equals("OpenSurvey"))
		{
			webView.loadUrl("https://docs.google.com/forms/d/FORM_ID_PLACEHOLDER/viewform");
		}
		else if(action.equals("OpenTwitter"))
		{
			webView.loadUrl("https://twitter.com/example_clinic");
		}
		else if(action.equals("OpenFacebook"))
		{
			webView.loadUrl("https://www.facebook.com/example_clinic");
		}
		else
		{
			webView.loadUrl(action);
		}
    }
	
	//to handle home button selection
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int itemID = item.getItemId();
		
		if(itemID == android.R.id.home)
		{
			finish();
			// The transition is overridden after finish, and the item is still passed on to the
			// superclass, whose result is returned.
			overridePendingTransition(R.anim.bottom_in, R.anim.empty_anim);
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed()
	{
		if (isBackButtonShowHideFlag == 1)
			finishActivityToRight();
		else
			finishActivityToBottom();
	}
	
	/**
	 * Android applies overridePendingTransition to the transition just requested, so it comes
	 * right after finish().
	 */
	private void finishActivityToBottom()
	{
		finish();
		overridePendingTransition(R.anim.empty_anim, R.anim.bottom_out);
	}
	
	private void finishActivityToRight()
	{
		finish();
		overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
	}
	
	//webview class
	public class myWebClient extends WebViewClient
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) 
		{
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			//keep navigation inside this web view
			view.loadUrl(url);
			
			// Returning true tells the WebView the URL was handled here, after it was loaded into
			// the same view.
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) 
		{
			super.onPageFinished(view, url);
			
			// The bar is only hidden here; onPageStarted does not show it again, so later
			// navigations run without it.
			pbLoading.setVisibility(View.GONE);
		}
	}
}
