// Stands in for Google Play services' PlusClient (Google+ sign-in): connecting signs in the device's Google
// account (AccountManager) as the current Person; with no such account the connection fails, offering the
// add-account screen as its resolution.
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.model.people.Person;

public class PlusClient implements GooglePlayServicesClient {

	private static final String ACCOUNT_TYPE = "com.google";

	private final Context mContext;
	private final ConnectionCallbacks mCallbacks;
	private final OnConnectionFailedListener mFailedListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Account mAccount;
	private boolean mConnected;

	public static class Builder {
		private final Context mContext;
		private final ConnectionCallbacks mCallbacks;
		private final OnConnectionFailedListener mFailedListener;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			mContext = context;
			mCallbacks = callbacks;
			mFailedListener = failedListener;
		}

		/** There is no server to ask for app activities: taken and dropped. */
		public Builder setActions(String... actions) {
			return this;
		}

		/** There is no server to grant scopes: taken and dropped. */
		public Builder setScopes(String... scopes) {
			return this;
		}

		public PlusClient build() {
			return new PlusClient(mContext, mCallbacks, mFailedListener);
		}
	}

	private PlusClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		mContext = context;
		mCallbacks = callbacks;
		mFailedListener = failedListener;
	}

	/** Reports back on the main thread: onConnected with the account signed in, else onConnectionFailed. */
	public void connect() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Account[] accounts = AccountManager.get(mContext).getAccountsByType(ACCOUNT_TYPE);
				if (accounts.length == 0) {
					Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT)
							.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] { ACCOUNT_TYPE });
					mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, addAccount));
				} else {
					mAccount = accounts[0];
					mConnected = true;
					mCallbacks.onConnected((Bundle) null);
				}
			}
		});
	}

	public boolean isConnected() {
		return mConnected;
	}

	public void disconnect() {
		mHandler.removeCallbacksAndMessages(null);
		mConnected = false;
	}

	/** Forgets the signed-in account. */
	public void clearDefaultAccount() {
		mAccount = null;
	}

	public String getAccountName() {
		return mAccount == null ? null : mAccount.name;
	}

	/** The signed-in account as a Person, or null when none is signed in. */
	public Person getCurrentPerson() {
		return mConnected && mAccount != null ? new Person(mAccount.name) : null;
	}
}
