// Stand-in for Urban Airship: com.urbanairship.analytics.Analytics. Location events are logged.
package com.urbanairship.analytics;

import android.location.Location;
import android.util.Log;

public class Analytics {

	public void recordLocation(Location location) {
		Log.i("UALib", "Location event: " + location.getLatitude() + "," + location.getLongitude());
	}
}
