/*
 * Reports whether the device has an active network connection, as seen by ConnectivityManager.
 */
package com.tortetix.firebasesdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	public static boolean isNetworkConnected(Context context) {
		// Stays false unless the Context, the manager and the active network info are all present
		// and the network is connected; any exception also yields false.
		boolean result = false;

		try {
			if (context != null) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connectivityManager != null) {
					NetworkInfo activeNetworkInfo = connectivityManager
							.getActiveNetworkInfo();
					if (activeNetworkInfo != null) {
						if (activeNetworkInfo.isConnected()) {
							result = true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
