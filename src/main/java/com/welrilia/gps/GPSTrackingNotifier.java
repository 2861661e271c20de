package com.welrilia.gps;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.welrilia.activity.GPSNotificationActivity;

/**
 * Tells whether location services are on, and opens the prompt to turn them on.
 */
public class GPSTrackingNotifier {

	public static boolean isGpsEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * May be called with the application context, so the prompt starts in a new task.
	 */
	public static void showGpsActivity(Context context) {
		Intent intent = new Intent(context, GPSNotificationActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
