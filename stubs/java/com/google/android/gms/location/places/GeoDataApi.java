// Stand-in for Google Play services places: com.google.android.gms.location.places.GeoDataApi.
// Autocomplete predictions are the addresses that Android's Geocoder finds for the text. As with
// the real API the bounds only bias the answer, so none is dropped for lying outside them.
package com.google.android.gms.location.places;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public class GeoDataApi {

	private static final int MAX_RESULTS = 5;

	GeoDataApi() {
	}

	public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(final GoogleApiClient client,
			final String query, final LatLngBounds bounds, AutocompleteFilter filter) {
		return new PendingResult<AutocompletePredictionBuffer>(new Callable<AutocompletePredictionBuffer>() {
			@Override
			public AutocompletePredictionBuffer call() {
				List<AutocompletePrediction> predictions = new ArrayList<AutocompletePrediction>();
				if (!client.isConnected()) {
					return new AutocompletePredictionBuffer(new Status(Status.INTERNAL_ERROR, "Not connected"), predictions);
				}
				if (!Geocoder.isPresent()) {
					return new AutocompletePredictionBuffer(new Status(Status.INTERNAL_ERROR, "No geocoder"), predictions);
				}
				try {
					// The bounds and filter never reach the geocoder, so unlike Places nothing is
					// biased toward the bounds. At most MAX_RESULTS addresses come back, and a
					// geocoder error becomes an INTERNAL_ERROR status with whatever predictions
					// were gathered.
					for (Address address : geocode(new Geocoder(client.getContext()), query)) {
						predictions.add(new AutocompletePrediction(address, query));
					}
					return new AutocompletePredictionBuffer(new Status(Status.SUCCESS, null), predictions);
				} catch (IOException e) {
					return new AutocompletePredictionBuffer(new Status(Status.INTERNAL_ERROR, e.getMessage()), predictions);
				}
			}
		});
	}

	/** From API 33 the geocoder answers through a listener; before, it answers at once. */
	private static List<Address> geocode(Geocoder geocoder, String query) throws IOException {
		if (Build.VERSION.SDK_INT < 33) {
			List<Address> addresses = geocoder.getFromLocationName(query, MAX_RESULTS);
			return addresses != null ? addresses : new ArrayList<Address>();
		}
		final List<Address> found = new ArrayList<Address>();
		final String[] error = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		geocoder.getFromLocationName(query, MAX_RESULTS, new Geocoder.GeocodeListener() {
			@Override
			public void onGeocode(List<Address> addresses) {
				found.addAll(addresses);
				done.countDown();
			}

			@Override
			public void onError(String message) {
				error[0] = message == null ? "Geocoder failed" : message;
				done.countDown();
			}
		});
		try {
			done.await();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		if (error[0] != null) {
			throw new IOException(error[0]);
		}
		return found;
	}
}
