/*
 * Receives either parsed address parts with coordinates, or one result string.
 */
package com.selsadex.controller;

public interface UserLocationUtilCallback {
    
		public void callback(String address, String area, String city, String state, String latitude, String longitude, boolean getLocationFromAddress);
		
		public void callback(String result);
}
