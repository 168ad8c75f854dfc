/*
 * Shows a splash screen that reveals its title text with a moving gradient, then opens the next
 * screen based on stored session values. onCreate sets up the view and the preference manager,
 * then starts a background thread that raises progressStatus from 1 to 100 with a 30 ms sleep per
 * step. Each step posts a shading update to the main thread through handler. When the loop ends,
 * redirectToSessionDependantScreen runs only if isScreenActive is still true, and it reads the
 * token, login type and intro flag from preferences to choose the target. The activity calls
 * finish after the loop whether or not it redirected.
 */
package com.selsadex.xtremum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.SplashScreen;
import com.selsadex.model.Constants;
import com.selsadex.model.custom.views.CustomizableTextView;
import com.selsadex.xtremum.controller.LoginRegisterActivity;
import com.selsadex.xtremum.controller.SetOTPActivity;
import com.selsadex.xtremum.view.IntroCardActivity;
import com.selsadex.xtremum.view.MyFamilyActivity;
import com.selsadex.xtremum.view.RegistrationActivity;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class SplashScreenActivity extends SplashScreen implements
		PropertyChangeListener {

	private Context mAppContext;
	private SharedPreferenceManager preferenceManager;
	private String loginType, userId, userEmail, personId;
	private boolean isScreenActive, isIntro;
	private Handler handler = new Handler();
	CustomizableTextView txtProgress;
	private int progressStatus = 0;
	private long t;
	private boolean isFromUpGrade=false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The application context is the one handed to the preference manager below.
		mAppContext = getApplicationContext();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash_screen);
		txtProgress=(CustomizableTextView) findViewById(R.id.txtProgress);
		txtProgress.setCustomFont(getApplicationContext(), "taileb.ttf");
		txtProgress.setText("ConnectHealthy");
		preferenceManager = SharedPreferenceManager
				.getPreferenceManagerInstance(mAppContext);
		// Set before the thread starts; onPause and onBackPressed clear it, so leaving during the
		// animation skips the redirect.
		isScreenActive = true;
		checkAndLaunchNextScreen();
		

// Resets the static member id held in Constants each time this screen is created.
Constants.memeberId =0L;
	}
	
	private void checkAndLaunchNextScreen() {
		
		
		
		
		new Thread(new Runnable() {
			public void run() {
				
				// Start time, used for the elapsed time logged after the loop.
				t = System.currentTimeMillis();
				Log.i("TAG", "TEXT_ANIM, animation started = " + t);

				// 100 steps of about 30 ms each give roughly three seconds of animation before the
				// redirect.
				while (progressStatus < 100) {
					progressStatus += 1;
					Log.i("TAG", "TEXT_ANIM, progressState = " + progressStatus);
					// Update the text shading with the current progress
					handler.post(new Runnable() {
						public void run() {
							setTextViewShading(txtProgress, progressStatus);
						}
					});
					try {
						// Sleep for 30 milliseconds.
						// Just to display the progress slowly
						Thread.sleep(30);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Log.i("TAG", "TEXT_ANIM, animation end = " + (System.currentTimeMillis() - t));
				if (isScreenActive)
					redirectToSessionDependantScreen(
							MyFamilyActivity.class,
							Constants.FAMILY_LIST_SCREEN);

				// Runs after the loop whether or not a redirect happened.
				finish();

			}
		}).start();
		
	
	}

	/**
	 * Checks run in this order: a stored login type first, then a missing token (intro or login),
	 * then phone verification, and only then nextScreen.
	 */
	private void redirectToSessionDependantScreen(Class nextScreen,
			int nextScreenCode) {
		Intent intent;
		sessionToken = preferenceManager.getStringValue("TOKEN");
        loginType = preferenceManager.getStringValue("LOGIN_TYPE");
        userId  = preferenceManager.getStringValue("USERID");
        personId = preferenceManager.getStringValue("PERSONID");
        userEmail = preferenceManager.getStringValue("USER_NAME");
        isIntro = preferenceManager.getBooleanValue("IntroCard", false);
        // A non-null login type goes to profile creation; the stored user and person ids are
        // parsed with Integer.parseInt, so they must be numeric strings.
        if(loginType !=null){
       	 intent = new Intent( SplashScreenActivity.this, RegistrationActivity.class);
			intent.putExtra("action", "CreateProfile");
			intent.putExtra("type", "Manually");
			intent.putExtra("from", "Login");
			intent.putExtra("userID", Integer.parseInt(userId));
			intent.putExtra("personID", Integer.parseInt(personId));
			intent.putExtra("userEmail", userEmail);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }else{
		// A null or empty token means there is no session.
		if (sessionToken == null || sessionToken.length() <= 0) {
			if(isIntro){
				     intent = new Intent(SplashScreenActivity.this,
							LoginRegisterActivity.class);
					Constants.nextScreenCode = nextScreenCode;
				
			}else{
				// The flag is committed before the intro opens, so a later launch without a token
				// goes to LoginRegisterActivity instead of the intro again.
				preferenceManager.setBooleanValue("IntroCard", true);
				preferenceManager.commitChanges();
				intent = new Intent(SplashScreenActivity.this,
						IntroCardActivity.class);
			}
			
		} else {
			 // With a token but no verified phone, the OTP screen comes before any other screen.
			 if(!preferenceManager.getBooleanValue("IS_PHONE_VERIFIED", false)){
				   	 intent = new Intent(SplashScreenActivity.this,
								SetOTPActivity.class);
					 intent.putExtra("from", "SplashScreen"); 
					 
				   }else{	
			intent = new Intent(SplashScreenActivity.this, nextScreen);
			intent.putExtra("action", Constants.ACTION_ADD);
			// The book appointment code also adds a fromScreen extra.
			if (nextScreenCode == Constants.BOOK_APPOINTMENT_SCREEN) {
				intent.putExtra("fromScreen", "BookAppointment");
				intent.putExtra("action", Constants.ACTION_ADD);
			}
		}
		}
        }
        // When isFromUpGrade is true, no activity is started and the flag is reset.
        if(!isFromUpGrade){
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
        }else{
        	isFromUpGrade=false;
        }
	}
	
	/**
	 * Builds a horizontal gradient with a hard edge at percentage: white on the left and the
	 * second color on the right; for 40, perc is 0.4, the stops are 0, 0.4, 0.4001 and 1, and the
	 * first 40% of the width is white.
	 */
	private void  setTextViewShading(TextView txtView,float percentage){
	    int[] colors = new int[4];
	    colors[0] = Color.WHITE;
	    colors[1] = Color.WHITE;
	    colors[2] = Color.parseColor("#535961");
	    colors[3] = Color.parseColor("#535961");
	    
	    float perc = percentage/100;
	    
	    float[] position = new float[4];
	    position[0] =  0.0f ;
	    position[1] =  perc ;
	    position[2] =  (float) (perc+0.0001) ;
	    position[3] =  1.0f ;
	    
	    // The gradient runs from 0 to the view width, so the percentage maps onto the text width.
	    LinearGradient linGrad = new LinearGradient(0, 0, txtView.getWidth(), 0,
	            colors,
	            position,
	            Shader.TileMode.REPEAT);
	    Shader shaderGradient = linGrad;
	    txtView.getPaint().setShader(shaderGradient);
	    
	    // Changing the paint shader does not redraw the view by itself, so invalidate forces the
	    // redraw.
	    txtView.invalidate();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isScreenActive = false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		isScreenActive = false;
		finish();
		

	}

	/**
	 * The listener method is empty.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		

	}
}
