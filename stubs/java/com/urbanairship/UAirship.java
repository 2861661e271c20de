// Stand-in for Urban Airship: com.urbanairship.UAirship. Push registration and analytics are
// kept on the device side only (there is no push service).
package com.urbanairship;

import android.app.Application;
import android.content.Context;

import com.urbanairship.analytics.Analytics;
import com.urbanairship.push.PushManager;

public class UAirship {

	private static UAirship sharedAirship;
	private static Context applicationContext;

	private final AirshipConfigOptions options;
	private final PushManager pushManager = new PushManager();
	private final Analytics analytics = new Analytics();

	private UAirship(AirshipConfigOptions options) {
		this.options = options;
	}

	public static synchronized void takeOff(Application application, AirshipConfigOptions options) {
		applicationContext = application.getApplicationContext();
		// A repeated takeOff replaces the shared instance here, unlike Urban Airship, which
		// ignores it and logs an error.
		sharedAirship = new UAirship(options);
	}

	public static synchronized UAirship shared() {
		if (sharedAirship == null) {
			throw new IllegalStateException("Take off must be called before shared()");
		}
		return sharedAirship;
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}

	public PushManager getPushManager() {
		return pushManager;
	}

	public Analytics getAnalytics() {
		return analytics;
	}
}
