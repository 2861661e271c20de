/*
 * Looks up one address for a location or a place name and always answers through a Callback on the
 * main thread, with null when there is no geocoder, no input, no match or an error. Both
 * fetchAddress methods build a Geocoder, then either pass a listener (API 33 and up) or hand a
 * blocking call to lookUp. Every path ends in answer, which picks the first address and posts it
 * to the main looper. Blocking lookups share one single-thread executor, so they run one at a time
 * in call order.
 */
package com.welrilia.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Looks addresses up with the platform Geocoder off the main thread and answers on the main
 * thread, with null when there is no result or the lookup fails. From API 33 the Geocoder answers
 * through a listener; before, a background thread waits for it.
 */
public final class GeocoderHelper {

	/**
	 * One worker thread for the whole process; a slow lookup delays the ones queued after it.
	 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	private GeocoderHelper() {
	}

	/**
	 * The address at a location.
	 */
	public static void fetchAddress(Context context, final Location location, final Callback<Address> callback) {
		// A null location or a device without a geocoder backend skips the lookup, and the
		// application context keeps the Geocoder from holding an activity.
		final Geocoder geocoder = location == null || !Geocoder.isPresent() ? null : new Geocoder(context.getApplicationContext(), Locale.getDefault());
		if (geocoder == null) {
			// Even this immediate null is posted, so the callback never runs inside fetchAddress
			// itself.
			answer(null, callback);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1, listener(callback));
		} else {
			lookUp(new Callable<List<Address>>() {
				@Override
				public List<Address> call() throws IOException {
					return geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				}
			}, callback);
		}
	}

	/**
	 * The first address matching a place name or query.
	 */
	public static void fetchAddress(Context context, final String query, final Callback<Address> callback) {
		final Geocoder geocoder = query == null || !Geocoder.isPresent() ? null : new Geocoder(context.getApplicationContext(), Locale.getDefault());
		if (geocoder == null) {
			answer(null, callback);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			geocoder.getFromLocationName(query, 1, listener(callback));
		} else {
			lookUp(new Callable<List<Address>>() {
				@Override
				public List<Address> call() throws IOException {
					return geocoder.getFromLocationName(query, 1);
				}
			}, callback);
		}
	}

	private static void lookUp(final Callable<List<Address>> lookUp, final Callback<Address> callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				List<Address> addresses = null;
				try {
					// Any exception, not just IOException, is logged and turns into a null answer
					// instead of ending the worker thread.
					addresses = lookUp.call();
				} catch (Exception e) {
					Log.e(GeocoderHelper.class.getSimpleName(), "Geocoding failed", e);
				}
				answer(addresses, callback);
			}
		});
	}

	private static Geocoder.GeocodeListener listener(final Callback<Address> callback) {
		return new Geocoder.GeocodeListener() {
			@Override
			public void onGeocode(List<Address> addresses) {
				answer(addresses, callback);
			}

			@Override
			public void onError(String errorMessage) {
				Log.e(GeocoderHelper.class.getSimpleName(), "Geocoding failed: " + errorMessage);
				answer(null, callback);
			}
		};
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
