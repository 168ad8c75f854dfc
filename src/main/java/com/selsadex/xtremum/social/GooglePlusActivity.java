package com.selsadex.xtremum.social;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;
import com.selsadex.model.CheckNetworkStatus;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.xtremum.R;

/**
 * Connects a PlusClient, then passes the person's details to the details screen. Every outcome
 * ends by closing this screen.
 */
public class GooglePlusActivity extends Activity implements
  GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener{
  
  private static final String TAG = "ExampleActivity"; 
  /**
   * Marks resolution results in onActivityResult. Any other code, or a non-OK result, closes the
   * screen.
   */
  private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
    
 // Google Plus Specific Variables
 private ConnectionResult mConnectionResult;
 private ProgressDialog mConnectionProgressDialog;
 private PlusClient mPlusClient;
    
 private Context myAppContext;
 private CheckNetworkStatus checkNetworkStatus;
 
 private void finishActivity() {
		finish();
		overridePendingTransition(R.anim.empty_anim, R.anim.bottom_out);
	}

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  overridePendingTransition(R.anim.bottom_in, R.anim.empty_anim);
  DeviceUtilities.hideStatusBar(this);
  
  setContentView(R.layout.activity_social);
  myAppContext = getApplicationContext();
  checkNetworkStatus = CheckNetworkStatus.getCheckNetworkStatusInstance();
   
  
  if (checkNetworkStatus.isConnectedToInternet(getApplicationContext())) {
   
   mPlusClient = new PlusClient.Builder(this, this, this).setActions(
    "http://schemas.google.com/AddActivity",
    "http://schemas.google.com/BuyActivity")
    /** Google Plus Scope  */
    .setScopes("https://www.googleapis.com/auth/plus.login") // Space separated list of scopes
    .build();
   

   // Create progress dialog; dismissing it closes the activity
   mConnectionProgressDialog = new ProgressDialog(this);
   mConnectionProgressDialog.setMessage(getString(R.string.processing_please_wait_));
   // Every dismiss finishes the activity, whether the login succeeded or failed.
   mConnectionProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
    
	@Override
	public void onDismiss(DialogInterface dialog) {

    	finishActivity();
	   		
	}
   });
   
   mPlusClient.connect();
                      
    // If mConnectionResult is null, initiate the connection and
    // show the progress dialog.
    if (mConnectionResult == null) {
     // The dialog showing is what lets onConnectionFailed start a resolution.
     mConnectionProgressDialog.show();
    } else {    
    	
     // Resolve the connection result if mConnectionResult is not null. This
     // will trigger onActivityResult() when the resolution is completed.
     try {
      mConnectionResult.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
     
    	} catch (IntentSender.SendIntentException e) {     
    		    
     // On failure, try initiating a new connection.
     mConnectionResult = null;
     mPlusClient.connect();
            
    	}  
     }
   
    } else {

    	Toast.makeText(myAppContext, R.string.please_check_your_internet_connectivity_, Toast.LENGTH_LONG).show();
    	finishActivity();
    	
    }
  
 }
 
 @Override
 protected void onStart() {
  super.onStart();
 }

 @Override
 protected void onStop() {
  super.onStop();

  // Clearing the default account before disconnecting means the next connection has to choose an
  // account again.
  if (mPlusClient.isConnected()){
   mPlusClient.clearDefaultAccount();
   mPlusClient.disconnect();
  } else if (isFinishing()) {
   // Left while still connecting: no later callback reaches the closed screen.
   mPlusClient.disconnect();
  }
 }

 
 
/************* 
 * This function is defined by GooglePlayServicesClient.OnConnectionFailedListener. 
 * If a connection failure occurs, try to resolve the error based on the returned 
 * ConnectionResult.
 * @param result
 *************/
 
 @Override
 public void onConnectionFailed(ConnectionResult result) {
  
  
	  // A resolution is started only while the user is still waiting on the dialog. The result is
	  // saved either way.
	  if (mConnectionProgressDialog.isShowing()) {

			   if (result.hasResolution()) {      
			    try {
			     result.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
			    } catch (IntentSender.SendIntentException e) {
			     mPlusClient.connect();
			    }
			   } else {
			    Toast.makeText(this, R.string.please_try_again_, Toast.LENGTH_SHORT).show();
			    mConnectionProgressDialog.dismiss();
			   }
	  }
	  
   // Save the result for a later resolution attempt.
   mConnectionResult = result;
   
 }

 @Override
 protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
  
	 
	  // A successful resolution retries the connection. A cancelled or failed one dismisses the
	  // dialog and closes the screen.
	  if ((requestCode == REQUEST_CODE_RESOLVE_ERR) && (responseCode == RESULT_OK)) {
	   mConnectionResult = null;
	   mPlusClient.connect();
	  } else {

	   // dismiss the dialog if it is still showing
	   if (mConnectionProgressDialog.isShowing()) {
	    mConnectionProgressDialog.dismiss();
	   }
	   
	   finishActivity();
	   
	  }
	  
 }

 
/********
 * Function is defined by ConnectionCallbacks.
 * Called when Google has established a connection with the selected account.
 * @param connectionHint
 ********/
@Override
 public void onConnected(Bundle connectionHint) {
  
  
  // A null person means no profile is available. The user sees a toast and the screen closes.
  if (mPlusClient.getCurrentPerson() != null) {
   
   // Dismissing fires the listener set in onCreate, so this screen finishes after launching the
   // details screen.
   mConnectionProgressDialog.dismiss();
   Person currentPerson = mPlusClient.getCurrentPerson();
   
   Class className;
	
	try {												
								
		// This uses the same package-based class choice as the Facebook flow.
		if (myAppContext.getPackageName().equals("com.selsadex.metropolis")) { 
			className = Class.forName(getApplicationContext().getPackageName() + ".controller.SetDetailsActivity");									
		} else {									
			className = Class.forName("com.selsadex.xtremum.controller.SetDetailsActivity");										
		}
		

		Intent intent = new Intent(this, className);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		intent.putExtra("socialuserID", currentPerson.getId()); 
		// The account name is sent as the user's email.
		intent.putExtra("userEmail", mPlusClient.getAccountName());
		intent.putExtra("userFname", currentPerson.getName().getGivenName());
		intent.putExtra("userLname", currentPerson.getName().getFamilyName());
		// The gender value is concatenated into a string so the extra has the same type as the
		// Facebook flow's.
		intent.putExtra("userGender", "" + currentPerson.getGender());
		intent.putExtra("userDOB", currentPerson.getBirthday());
		startActivity(intent);

		
} catch (ClassNotFoundException e) {
	e.printStackTrace();
} 
   
   
  } else {
	   
   Toast.makeText(this, R.string.please_try_again_, Toast.LENGTH_SHORT).show();
   
   // dismiss the dialog if it is still showing
   if (mConnectionProgressDialog.isShowing()) {
    mConnectionProgressDialog.dismiss();
   }   
      
	finishActivity();
   
  }
  
 }

	@Override
	public void onDisconnected() {
		Log.d(TAG, "disconnected");
	}

    @Override
    public void onBackPressed() {
    	
    	finishActivity();
    
    }

}
