/*
 * Turns clicks in a sponsored marker's info window into analytics events and Android intents
 * started from an Activity. getHandler keeps one shared instance in a static field and replaces it
 * when a different Activity asks. Website and phone clicks go through the private startActivity
 * helper, which logs a URL-tapped event and then fires the intent. A directions click first logs
 * its own coordinates event and a tapped event, then opens a maps web address.
 */
package com.welrilia.activity.main.info;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.welrilia.flurry.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class SponsoredMarkerEventHandler implements SponsoredMarkerInfoWindowView.SponsoredMarkerInfoWindowViewListener {

    private static final String HTTP = "http";
    /**
     * Holds the Activity from the most recent getHandler call until a different Activity replaces
     * it.
     */
    private static SponsoredMarkerEventHandler eventHandler;
    private Activity activity;

    public SponsoredMarkerEventHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * The instance is renewed when another activity asks, so intents start from the live screen.
     */
    public static SponsoredMarkerEventHandler getHandler(Activity activity) {
        if (eventHandler == null || eventHandler.activity != activity) {
            eventHandler = new SponsoredMarkerEventHandler(activity);
        }
        return eventHandler;
    }

    @Override
    //If url doesn't start with "http" manually add it (open it as absolute url instead of relative)
    public void onOpenUrlClicked(String url) {
        startActivity(Intent.ACTION_VIEW, url.startsWith(HTTP) ? url : HTTP + "://" + url);
    }

    @Override
    public void onPhoneClicked(String phone) {

        Map<String, String> params = new HashMap<>();
        params.put("Phone Number", phone);
        FlurryAgent.logEvent("Sponsored Marker Phone Call", params);
        // Only the dial URI uses the trimmed number; the analytics event records the phone value
        // as given. ACTION_DIAL opens the dialer with the number filled in rather than placing the
        // call.
        startActivity(Intent.ACTION_DIAL, "tel:" + phone.trim());
    }

    @Override
    public void onDirectionClicked(LatLng direction) {

        Map<String, String> params = new HashMap<>();
        params.put("Lat", String.valueOf(direction.latitude));
        params.put("Lon", String.valueOf(direction.longitude));
        FlurryAgent.logEvent("Sponsored Marker Directions", params);

        // The maps address takes the coordinates as the destination, which leaves the start point
        // to the maps app.
        Uri intentUri = Uri.parse(String.format("http://maps.google.com/maps?daddr=%s,%s",
                direction.latitude, direction.longitude));
        Intent intent =
                new Intent(Intent.ACTION_VIEW, intentUri);

        // The tapped event records the coordinates as a geo: URI, although the intent itself uses
        // the web address built above.
        logSponsoredMarkerTapped(String.format("geo:%s,%s", direction.latitude, direction.longitude));
        activity.startActivity(intent);
    }

    private void startActivity(String action, String uri) {
        logSponsoredMarkerTapped(uri);
        activity.startActivity(new Intent(action, Uri.parse(uri)));
    }

    private void logSponsoredMarkerTapped(String uri) {
        Map<String, String> params = new HashMap<>();
        params.put("URL", uri);
        FlurryAgent.logEvent("Sponsored Marker URL Tapped", params);
    }
}
