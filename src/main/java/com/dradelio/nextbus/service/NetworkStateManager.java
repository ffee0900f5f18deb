package com.dradelio.nextbus.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device is online, through the mobile network or through wifi.
 */
public class NetworkStateManager {

	private static final NetworkStateManager instance = new NetworkStateManager();
	private ConnectivityManager connectivityManager;

	public static NetworkStateManager instance() {
		return instance;
	}

	/**
	 * Must run before either check, or connectivityManager is null. The application context is
	 * kept, so the singleton holds no activity.
	 */
	public void init(Context context) {
		connectivityManager = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** True when the active network is a connected mobile network. */
	public boolean isNetworkConnected() {
		return isConnected(ConnectivityManager.TYPE_MOBILE);
	}

	/** True when the active network is a connected wifi network. */
	public boolean isWifiConnected() {
		return isConnected(ConnectivityManager.TYPE_WIFI);
	}

	private boolean isConnected(int type) {
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// Only the active network counts: while wifi is active, isNetworkConnected is false even
		// if mobile data is up.
		return info != null && info.isConnected() && info.getType() == type;
	}
}
