/*
 * Static pass-through to the Flurry analytics SDK: every method forwards its arguments unchanged
 * to the same-named static method of com.flurry.android.FlurryAgent, so callers reach session,
 * event and location logging through this package without importing the SDK class.
 */
package com.welrilia.flurry;

import android.content.Context;

import java.util.Map;

public class FlurryAgent {

    public static void onStartSession(Context context, String flurryApiKey) {
        com.flurry.android.FlurryAgent.onStartSession(context, flurryApiKey);
    }

    public static void onEndSession(Context context) {
        com.flurry.android.FlurryAgent.onEndSession(context);
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
        com.flurry.android.FlurryAgent.logEvent(eventName, parameters);
    }

    public static void logEvent(String eventName) {
        com.flurry.android.FlurryAgent.logEvent(eventName);
    }

    public static void setLocation(float latitude, float longitude) {
        com.flurry.android.FlurryAgent.setLocation(latitude, longitude);
    }
}
