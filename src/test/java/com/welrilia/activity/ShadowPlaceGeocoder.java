/*
 * Robolectric shadow that replaces Android's Geocoder with an in-memory list of addresses, so
 * screens that geocode can run in tests. Places live in one static list shared by every shadowed
 * instance, and they stay there until reset clears them. Lookups by name filter that list by
 * address text. Lookups by coordinates return the closest entry. The listener variants hand over
 * the same result synchronously, on the calling thread.
 */
package com.welrilia.activity;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder for tests (Robolectric has none for names): it knows the places a test
 * adds. A name matches a place whose address line contains it; a location gets the nearest place.
 */
@Implements(Geocoder.class)
public class ShadowPlaceGeocoder {
	/**
	 * Static, so places added by one test remain visible to later ones in the same JVM until reset
	 * runs.
	 */
	private static final List<Address> places = new ArrayList<Address>();

	public static void addPlace(String locality, String adminArea, String countryCode, String countryName,
			String postalCode, double lat, double lon) {
		Address address = new Address(Locale.US);
		address.setLocality(locality);
		address.setFeatureName(locality);
		address.setAdminArea(adminArea);
		address.setCountryCode(countryCode);
		address.setCountryName(countryName);
		address.setPostalCode(postalCode);
		address.setLatitude(lat);
		address.setLongitude(lon);
		address.setAddressLine(0, locality + ", " + adminArea + ", " + countryName);
		places.add(address);
	}

	public static void reset() {
		places.clear();
	}

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int maxResults) {
		List<Address> found = new ArrayList<Address>();
		// Trims the query and compares it in lower case. A blank query returns an empty list. Once
		// maxResults places are found, the rest are skipped. For example, "portl" is contained in
		// "portland, oregon, united states".
		for (Address place : places) {
			if (found.size() < maxResults && !name.trim().isEmpty()
					&& place.getAddressLine(0).toLowerCase(Locale.US).contains(name.trim().toLowerCase(Locale.US)))
				found.add(place);
		}
		return found;
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int maxResults, double lowerLeftLatitude,
			double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude) {
		// The bounding box is ignored, so places outside it are still returned.
		return getFromLocationName(name, maxResults);
	}

	@Implementation
	protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
		// The listener is called before this method returns, not later from another thread.
		listener.onGeocode(getFromLocationName(name, maxResults));
	}

	@Implementation
	protected void getFromLocation(double lat, double lon, int maxResults, Geocoder.GeocodeListener listener) {
		listener.onGeocode(getFromLocation(lat, lon, maxResults));
	}

	@Implementation
	protected List<Address> getFromLocation(double lat, double lon, int maxResults) {
		Address nearest = null;
		for (Address place : places) {
			// A strict comparison keeps the earliest added place on ties. The result holds at most
			// one address whatever maxResults is, and it is empty only when no places exist.
			if (nearest == null || distance(place, lat, lon) < distance(nearest, lat, lon))
				nearest = place;
		}
		List<Address> found = new ArrayList<Address>();
		if (nearest != null)
			found.add(nearest);
		return found;
	}

	private static double distance(Address place, double lat, double lon) {
		// Planar distance in degrees, which is enough to rank a few test places; it is not a
		// great-circle distance.
		return Math.hypot(place.getLatitude() - lat, place.getLongitude() - lon);
	}
}
