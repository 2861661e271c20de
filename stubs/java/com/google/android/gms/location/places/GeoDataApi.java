// Stand-in for Google Play services places: com.google.android.gms.location.places.GeoDataApi.
// Autocomplete predictions are the addresses that Android's Geocoder finds for the text within
// the bounds.
package com.google.android.gms.location.places;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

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
					Geocoder geocoder = new Geocoder(client.getContext());
					List<Address> addresses = bounds == null ? geocoder.getFromLocationName(query, MAX_RESULTS)
							: geocoder.getFromLocationName(query, MAX_RESULTS, bounds.southwest.latitude,
									bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude);
					if (addresses != null) {
						for (Address address : addresses) {
							predictions.add(new AutocompletePrediction(address, query));
						}
					}
					return new AutocompletePredictionBuffer(new Status(Status.SUCCESS, null), predictions);
				} catch (IOException e) {
					return new AutocompletePredictionBuffer(new Status(Status.INTERNAL_ERROR, e.getMessage()), predictions);
				}
			}
		});
	}
}
