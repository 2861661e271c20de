// Stand-in for Urban Airship: com.urbanairship.google.PlayServicesUtils. The Play Store counts
// as present when its package is installed; Play services (the stand-in) never need fixing.
package com.urbanairship.google;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.urbanairship.UAirship;

public class PlayServicesUtils {

	private static final String PLAY_STORE_PACKAGE = "com.android.vending";

	public static boolean isGooglePlayStoreAvailable() {
		try {
			UAirship.getApplicationContext().getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void handleAnyPlayServicesError(Activity activity) {
	}
}
