/*
 * Maps numeric error code strings from the server to user-facing messages taken from the app's
 * string resources. It does this through one shared instance that reads resources from the most
 * recently supplied context.
 */
package com.selsadex.model;

import android.content.Context;

import com.selsadex.R;

/**
 * This class provides error handling functionality
 */
public class ErrorHandler {
	
	private static ErrorHandler errorHandler ;
	
	/**
	 * Static and replaced on every getErrorHandlerInstance call, so getMessage reads from
	 * whichever context was passed last.
	 */
	static Context context;
	/**
	 * Private constructor of ErrorHandler class
	 */
	private ErrorHandler() {
		
	}
	
	/**
	 * Get instance of ErrorHandler class
	 * @param mappContext
	 * @return errorHandler
	 */
	public static ErrorHandler getErrorHandlerInstance(Context mappContext)
	{
		context = mappContext ;
		if (errorHandler == null) {
			errorHandler = new ErrorHandler();
		}
		return errorHandler;
	}
	
	public String getMessage(String errorCode)
	{
		// Starts from the generic retry message, which is also what any unlisted code returns; for
		// example 9999 gives the generic text and 1401 gives the password message. errorCode must
		// not be null, since equals is called on it.
		String errorMSG = context.getString(R.string.an_error_occured_please_try_again_in_a_while);
		
		if(errorCode.equals("1406")){
			errorMSG = context.getString(R.string.an_error_occured_please_try_again_in_a_while);
		}else if(errorCode.equals("1500")){
			errorMSG = context.getString(R.string.an_error_occured_please_try_again_in_a_while);
		}else if(errorCode.equals("1418")){
			// Codes 1418 and 1400 produce an empty string rather than a message, so callers get
			// empty text for them.
			errorMSG = "";
		}else if(errorCode.equals("1400")){
			errorMSG = "";
		}else if(errorCode.equals("1401")){
			errorMSG = context.getString(R.string.please_enter_correct_password_);
		}else if(errorCode.equals("1716")){
			errorMSG = context.getString(R.string.already_user_exist_);
		}else if(errorCode.equals("1418")){
			errorMSG = context.getString(R.string.insufficent_data_);
		}else if(errorCode.equals("1402")){
			errorMSG = context.getString(R.string.user_does_not_exist_);
		}else if(errorCode.equals("1702")){
			errorMSG = context.getString(R.string.account_does_not_exist_);
		}else if(errorCode.equals("1204")){
			errorMSG = context.getString(R.string.there_is_no_data_to_display_);
		}else if(errorCode.equals("1713")){
			errorMSG = context.getString(R.string.already_logged_in_);
		}else if(errorCode.equals("1718")){
			errorMSG = context.getString(R.string.user_name_already_exists_please_select_a_different_user_name_);
		}else if(errorCode.equals("1404")){
			errorMSG = context.getString(R.string.method_not_found_);
		}else if(errorCode.equals("1730")){
			errorMSG = context.getString(R.string.user_already_exist_);
		}else if(errorCode.equals("1403")){
			errorMSG = context.getString(R.string.please_select_correct_user_to_import_this_information_);
		}else if(errorCode.equals("1111")){
			errorMSG = context.getString(R.string.record_already_exist_);
		}else{
			errorCode.equals("1756");
		}
		return errorMSG;
	}
	
}
