/*
 * Signs the user in through a Facebook SDK session and passes their profile to a details screen.
 * onCreate first checks connectivity; without it a toast is shown and the screen closes. With it,
 * a progress dialog is shown, an active session is set up and opened, and once the session is open
 * the current user is fetched asynchronously. A returned user is sent as intent extras to
 * SetDetailsActivity, which is loaded by class name; a null user, a cancel or an authorization
 * error closes the screen instead. The progress dialog ties these paths together: its dismiss
 * listener finishes the activity, so dismissing it also ends this screen.
 */
package com.selsadex.xtremum.social;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.selsadex.BaseActivity;
import com.selsadex.model.CheckNetworkStatus;
import com.selsadex.xtremum.R;

import java.util.List;

public class FacebookActivity extends BaseActivity{
	
	/** Facebook Specific Variables  */
	private ProgressDialog mConnectionProgressDialog;
	
	/**
	 * Application context, used for the package-name check and the no-network toast.
	 */
	private Context myAppContext;
	private CheckNetworkStatus checkNetworkStatus;
	  
	/**
	 * Exits end here so the screen slides out downward; the animation is set right after finish()
	 * so that it applies to this transition.
	 */
	private void finishActivity() {
		finish();
		overridePendingTransition(R.anim.empty_anim, R.anim.bottom_out);
	}

	@Override
	 public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The enter animation slides the screen in from the bottom, matching the exit in
		// finishActivity.
		overridePendingTransition(R.anim.bottom_in, R.anim.empty_anim);
		setContentView(R.layout.activity_social);
			
		myAppContext = getApplicationContext();
		checkNetworkStatus = CheckNetworkStatus.getCheckNetworkStatusInstance();
      
		
	            
	    if (checkNetworkStatus.isConnectedToInternet(getApplicationContext())) {
	           	        
	    	// Create and show the progress dialog
	       	mConnectionProgressDialog = new ProgressDialog(this);
	       	mConnectionProgressDialog.setMessage(getString(R.string.processing_please_wait_));
	       	mConnectionProgressDialog.show();

	  		// Without an active session, create one with a cleared token cache.
	  		Session session = Session.getActiveSession();
	  		if (session != null) {
	  			session.isClosed();
	  		} else {
	  			session = new Session(this);
	  			Session.setActiveSession(session);
	  			session.closeAndClearTokenInformation();
	  		}
	  		
	  		// Passing true allows the login UI to be shown; the callback runs on session state
	  		// changes, and the login screen's result arrives through onActivityResult.
	  		Session.openActiveSession(this, true, new Session.StatusCallback() {
	  		    @Override
	  		    public void call(final Session session, SessionState state, Exception exception) {

	  		        if (session.isOpened()) {
	  		            // Fetches the signed-in user's profile asynchronously; onCompleted
	  		            // receives a null user when the request fails.
	  		            Request.executeMeRequestAsync(session,
	  		                    new Request.GraphUserCallback() {
	  		                @Override
	  		                public void onCompleted(GraphUser user, Response response) {

	  		                    if (user != null) {
	  		                   	        		                    		

	  		                    	// Dismissing also fires the dismiss listener, which finishes
	  		                    	// this screen; the details screen started below takes its
	  		                    	// place.
	  		                    	mConnectionProgressDialog.dismiss();
	  		                        
			                        Class className;
									
	  		                    	try {												
	  		                    									
	  		                    		// The target class depends on the running package: under
	  		                    		// com.selsadex.metropolis it loads
	  		                    		// com.selsadex.metropolis.controller.SetDetailsActivity,
	  		                    		// otherwise the fixed xtremum class; a missing class is
	  		                    		// only logged.
	  		                    		if (myAppContext.getPackageName().equals("com.selsadex.metropolis")) { 
		    									className = Class.forName(getApplicationContext().getPackageName() + ".controller.SetDetailsActivity");									
		    								} else {									
		    									className = Class.forName("com.selsadex.xtremum.controller.SetDetailsActivity");										
		    								}
	    									

	    									Intent intent = new Intent(FacebookActivity.this, className);
	    									// CLEAR_TOP removes the activities above an existing
	    									// instance of the details screen instead of stacking
	    									// another one.
	    									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    									
	    									// These extra keys are what the details screen reads;
	    									// the Google Plus sign-in sends the same keys.
	    									intent.putExtra("socialuserID", user.getId());
		                                	intent.putExtra("userEmail", (String) user.getProperty("email"));
		                                	intent.putExtra("userFname", user.getFirstName());
		                                	intent.putExtra("userLname", user.getLastName());
		                                	intent.putExtra("userGender", user.getProperty("gender").toString());
		                                	intent.putExtra("userDOB", user.getBirthday());
		                                	startActivity(intent);
		                                	
		                                	// The check returns the string "true" or "false", so
		                                	// it is compared with equals; on a match the session
		                                	// token is cleared after the hand-off.
		                                	if (findFacebookClient(getApplicationContext()).equals("true")) {
		                                		callFacebookLogout(getApplicationContext());
		                                	}

	    									
	  								} catch (ClassNotFoundException e) {
	  									e.printStackTrace();
	  								}	                        

	  		                    } else {
	  		                    	
	  		                    	// A null user means the profile request failed, so the session
	  		                    	// is closed and its token cleared before the retry message.
	  		                    	mConnectionProgressDialog.dismiss();
	  		                    	callFacebookLogout(getApplicationContext());
	  		                    	Toast.makeText(getApplicationContext(), R.string.error_please_try_again, Toast.LENGTH_SHORT).show();
	  		                        
	  		                    }
	  		                }
	  		            });
	  		        }

	  		        // A user cancel or an authorization failure closes the screen without a
	  		        // profile.
	  		        if (exception instanceof FacebookOperationCanceledException) {
	  		        	
	  		        	mConnectionProgressDialog.dismiss();
	  		        	finishActivity();
  		        	
	  		          } 
	  		          if (exception instanceof FacebookAuthorizationException) {
	  		        
	  		        	mConnectionProgressDialog.dismiss();
	  		        	finishActivity();

	  		          }
	  		    }
	  		});

	       	  		                
	  		// Registered after the login starts; any later dismiss, from any branch, finishes the
	  		// activity.
	  		mConnectionProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {					
			@Override
			public void onDismiss(DialogInterface dialog) {
				
				finishActivity();
				
			}
			
			});
	  		
	  	   } else {

	       	Toast.makeText(myAppContext, R.string.please_check_your_internet_connectivity_, Toast.LENGTH_LONG).show();
	    	finishActivity();

	    } // End of else for network status

	 }
	
	/** To logout from facebook from the FacebookActivity */
	private void callFacebookLogout(Context context) {
		// Leaves an active, closed session with no stored token: an open session is closed and
		// cleared, and a missing one is created, registered and cleared.
		Session session = Session.getActiveSession();

		if (session != null) {

			if (!session.isClosed()) {
				session.closeAndClearTokenInformation();
			}
		} else {

			session = new Session(context);
			Session.setActiveSession(session);

			session.closeAndClearTokenInformation();

		}
	}
	
	/**
	 * Checks if the Facebook client is installed in the user's phone
	 * @param con Holds the Application Context
	 * @return String holding "true" if Facebook is installed in user's device, else "false"
	 */
	private String findFacebookClient(Context con){
		// Returns "true" at the first resolved activity whose package starts with a listed prefix,
		// otherwise "false"; an empty query result gives "false".
		String found = "false";
		
		final String[] shareClients = new String[]{"com.facebook.katana"};
		
		// The intent carries only a plain-text MIME type; MATCH_DEFAULT_ONLY limits the query to
		// activities that accept the default category.
		Intent share = new Intent();
		share.setType("text/plain");
		List<ResolveInfo> shareActivities = con.getPackageManager().queryIntentActivities(share,PackageManager.MATCH_DEFAULT_ONLY);
		
		for(int j = 0;j<shareClients.length;j++){
			for(ResolveInfo app: shareActivities){
				final String pname = app.activityInfo.packageName;
				if(pname != null && pname.startsWith(shareClients[j])){
					found = "true";
					return found;
				}
			}
 		}
		return found;
	}
	
			  
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      // Forwards the login screen's result to the active session so the SDK can finish opening it
      // and call the status callback.
      Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
    	
    	// Back leaves with the same slide-out animation as the other exits.
    	finishActivity();
    
    }
        
}
