/*
 * Checks whether the device has a connected active network and, when asked, tells an offline user
 * so with an alert dialog.
 */
package com.welrilia.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welrilia.welrilia.R;

public final class InternetAvailability {

	private InternetAvailability() {
	}

	public static boolean hasInternetConnection(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and a missing active network both count as offline.
		NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Same answer as hasInternetConnection; when offline it also shows an alert. The context must
	 * be an Activity.
	 */
	public static boolean checkInternetOrShowAlert(Context context) {
		boolean connected = hasInternetConnection(context);
		if (!connected) {
			// The dialog only informs: its OK button just closes it, and the method still returns
			// false.
			new AlertDialog.Builder(context)
					.setMessage(R.string.internet_connection_required_text)
					.setPositiveButton(android.R.string.ok, null)
					.show();
		}
		return connected;
	}
}
