// Stand-in for Urban Airship: com.urbanairship.util.Network, asking Android's
// ConnectivityManager.
package com.urbanairship.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.urbanairship.UAirship;

public class Network {

	public static boolean isConnected() {
		ConnectivityManager manager = (ConnectivityManager) UAirship.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
