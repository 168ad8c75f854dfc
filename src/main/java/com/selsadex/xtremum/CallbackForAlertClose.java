/*
 * Callback with one method that receives a request code when an alert closes.
 */
package com.selsadex.xtremum;

public interface CallbackForAlertClose {
	public void closeAlert(String requestCode);
}
