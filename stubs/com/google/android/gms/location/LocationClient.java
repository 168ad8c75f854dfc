// Stands in for Google Play services' LocationClient: it hands on to Android's LocationManager for the last
// known and the updated locations. Connecting reports back on the main thread, as the real client does.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Google Play services' LocationClient, which throws IllegalStateException when
 * getLastLocation or requestLocationUpdates is called before onConnected, this stub never checks
 * mConnected.
 */
public class LocationClient implements GooglePlayServicesClient {

	private final LocationManager mManager;
	private final ConnectionCallbacks mCallbacks;
	private final OnConnectionFailedListener mFailedListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<LocationListener, android.location.LocationListener> mListeners =
			new HashMap<LocationListener, android.location.LocationListener>();
	private boolean mConnected;

	public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mCallbacks = callbacks;
		mFailedListener = failedListener;
	}

	public void connect() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mManager == null) {
					mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING, null));
				} else if (!mConnected) {
					mConnected = true;
					mCallbacks.onConnected((Bundle) null);
				}
			}
		});
	}

	public void disconnect() {
		mHandler.removeCallbacksAndMessages(null);
		for (android.location.LocationListener listener : mListeners.values()) {
			mManager.removeUpdates(listener);
		}
		mListeners.clear();
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	/** The newest last known location of the enabled providers, or null. */
	public Location getLastLocation() {
		Location last = null;
		for (String provider : mManager.getProviders(true)) {
			Location location = mManager.getLastKnownLocation(provider);
			if (location != null && (last == null || location.getTime() > last.getTime())) {
				last = location;
			}
		}
		return last;
	}

	/** Asks the best enabled provider for the request's accuracy; none enabled gives no updates. */
	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
				? Criteria.ACCURACY_FINE : Criteria.ACCURACY_COARSE);
		String provider = mManager.getBestProvider(criteria, true);
		if (provider == null) {
			return;
		}
		removeLocationUpdates(listener);
		android.location.LocationListener forward = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		mListeners.put(listener, forward);
		// Only the request's interval is used here; its fastestInterval is ignored, whereas the
		// real client also uses it to cap how often updates arrive.
		mManager.requestLocationUpdates(provider, request.interval, 0f, forward, Looper.getMainLooper());
	}

	public void removeLocationUpdates(LocationListener listener) {
		android.location.LocationListener forward = mListeners.remove(listener);
		if (forward != null) {
			mManager.removeUpdates(forward);
		}
	}
}
