/*
 * Watches connectivity broadcasts between startListening and stopListening. One receiver, created
 * with the object, updates the connected flag, and the context kept at registration is used again
 * to unregister it.
 */
package com.calvinor.android.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Follows the connectivity broadcasts between startListening and stopListening and keeps
 * whether the device was last reported connected (Application.isNetworkConnected asks the
 * platform directly).
 */
public class NetworkConnectivityListener {

	private Context context;
	private boolean listening;
	/**
	 * Starts true, so before any broadcast arrives the device is taken to be connected.
	 */
	private boolean connected = true;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// EXTRA_NO_CONNECTIVITY is true only when no network at all is left; if the extra is
			// absent, the result is connected.
			connected = !intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		}
	};

	public NetworkConnectivityListener() {
	}

	/**
	 * Registers for connectivity changes; a second call while listening does nothing.
	 */
	public synchronized void startListening(Context context) {
		if (!listening) {
			// Kept so stopListening unregisters from the same context that registered.
			this.context = context;
			// CONNECTIVITY_ACTION is a sticky broadcast, so the receiver gets the last reported
			// state right after registering.
			context.registerReceiver(receiver, new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION));
			listening = true;
		}
	}

	/**
	 * Unregisters the receiver registered by startListening.
	 */
	public synchronized void stopListening() {
		if (listening) {
			context.unregisterReceiver(receiver);
			// Clears the reference so the context is not kept once listening stops.
			context = null;
			listening = false;
		}
	}
}
