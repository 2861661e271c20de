package com.welrilia.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Looks addresses up with the platform Geocoder on a background thread and answers on the main
 * thread, with null when there is no result or the lookup fails.
 */
public final class GeocoderHelper {

	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	private GeocoderHelper() {
	}

	/**
	 * The address at a location.
	 */
	public static void fetchAddress(Context context, final Location location, final Callback<Address> callback) {
		final Context appContext = context.getApplicationContext();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				List<Address> addresses = null;
				if (location != null && Geocoder.isPresent()) {
					try {
						addresses = new Geocoder(appContext, Locale.getDefault())
								.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					} catch (IOException | IllegalArgumentException e) {
						Log.e(GeocoderHelper.class.getSimpleName(), "Reverse geocoding failed", e);
					}
				}
				answer(addresses, callback);
			}
		});
	}

	/**
	 * The first address matching a place name or query.
	 */
	public static void fetchAddress(Context context, final String query, final Callback<Address> callback) {
		final Context appContext = context.getApplicationContext();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				List<Address> addresses = null;
				if (query != null && Geocoder.isPresent()) {
					try {
						addresses = new Geocoder(appContext, Locale.getDefault()).getFromLocationName(query, 1);
					} catch (IOException | IllegalArgumentException e) {
						Log.e(GeocoderHelper.class.getSimpleName(), "Geocoding failed", e);
					}
				}
				answer(addresses, callback);
			}
		});
	}

	private static void answer(List<Address> addresses, final Callback<Address> callback) {
		final Address address = addresses == null || addresses.isEmpty() ? null : addresses.get(0);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.call(address);
			}
		});
	}
}
