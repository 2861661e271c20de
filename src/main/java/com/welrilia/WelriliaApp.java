/*
 * Application entry point that sets up the database, Facebook, Crashlytics, Parse and Urban
 * Airship. It caches screen metrics in static fields and schedules a repeating broadcast to
 * NotificationAlarmReceiver. It also stores the application context that AppSettings reads when
 * its class loads, so that assignment must come before any AppSettings access.
 */
package com.welrilia;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.parse.FindCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.welrilia.activity.coupon.Coupon;
import com.welrilia.activity.main.maker.ImageCache;
import com.welrilia.db.WelriliaDatabase;
import com.welrilia.receivers.NotificationAlarmReceiver;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public final class WelriliaApp extends Application {

    /**
     * Null until onCreate assigns it.
     */
    private static Context context;

    /**
     * Pixel sizes are refreshed on configuration change, but densityDpi and density only in
     * onCreate.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int densityDpi;
    public static float density;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Initialize the database
        WelriliaDatabase.initialize(context);

        FacebookSdk.sdkInitialize(context);
        Fabric.with(this, new Crashlytics());

        // Enable Local Datastore.
        Parse.enableLocalDatastore(this);
        // The local datastore must be enabled before initialize for the pinning below to work.
        Parse.initialize(this);
        // The menu and the coupon list read coupons only from the local datastore: pin the enabled ones
        ParseQuery.getQuery(Coupon.NAME).whereEqualTo(Coupon.ENABLED, true).findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> coupons, ParseException e) {
                // A failed query yields null coupons, and nothing is pinned; e is not inspected.
                if (coupons != null) ParseObject.pinAllInBackground(coupons);
            }
        });

        AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(this);
        // Forces production push settings whatever the loaded defaults say.
        options.inProduction = true;

        // takeOff must come before the UAirship.shared() calls below and the one in
        // AppSettings.setUserCredentials.
        UAirship.takeOff(this, options);

        UAirship.shared().getPushManager().setUserNotificationsEnabled(true);

        long userId = AppSettings.getUserId();
        // Re-registers the same alias as setUserCredentials on each launch for a logged-in user;
        // this is also where AppSettings first loads its preferences.
        if (userId != 0)
            UAirship.shared().getPushManager().setAlias(userId + " " + AppSettings.getFirstName());

        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();

        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        densityDpi = metrics.densityDpi;
        density = metrics.density;

        Intent myIntent = new Intent(context, NotificationAlarmReceiver.class);
        // Request code 0 and no flags reuse a matching PendingIntent, so setRepeating on relaunch
        // replaces the earlier alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, 0);

        //600000 = 10 minutes
        long firstMillis = SystemClock.elapsedRealtime() + 3000;

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // The first broadcast comes 3 seconds after launch on the elapsed-time clock and then
        // repeats every 600000 ms, waking the device.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstMillis,
                600000, pendingIntent);
    }

    public static Context getContext() {
        return context;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees cached images when the system reports low memory.
        ImageCache.getInstance().clearCache();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Width and height swap on rotation, so they are read again here.
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
    }
}
