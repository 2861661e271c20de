// Stand-in for Flurry analytics: com.flurry.android.FlurryAgent. Sessions, events and locations
// are only logged.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	/**
	 * The API key is ignored here, whereas Flurry needs it to identify the app.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "Session start: " + context.getClass().getName());
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "Session end: " + context.getClass().getName());
	}

	public static void logEvent(String eventName) {
		Log.i(TAG, "Event: " + eventName);
	}

	public static void logEvent(String eventName, Map<String, String> parameters) {
		Log.i(TAG, "Event: " + eventName + " " + parameters);
	}

	public static void setLocation(float latitude, float longitude) {
		Log.i(TAG, "Location: " + latitude + "," + longitude);
	}
}
