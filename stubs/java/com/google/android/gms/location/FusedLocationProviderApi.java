// Stand-in for Google Play services location: com.google.android.gms.location.FusedLocationProviderApi.
// Updates come from Android's LocationManager, from every provider but the passive one, at the
// request's interval and smallest displacement.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

	FusedLocationProviderApi() {
	}

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		android.location.LocationListener androidListener = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : locationManager.getAllProviders()) {
			if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				// Priority is ignored and updates come on the main looper; Play services honours
				// the priority and uses the caller's looper.
				locationManager.requestLocationUpdates(provider, request.interval, request.smallestDisplacement,
						androidListener, Looper.getMainLooper());
			}
		}
		client.addLocationListener(androidListener);
	}
}
