// Stand-in for Google Play services maps: com.google.android.gms.maps.model.Marker, a marker
// that a GoogleMap keeps.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final GoogleMap map;
	private final LatLng position;
	private final String snippet;
	private final BitmapDescriptor icon;

	/** Made by GoogleMap.addMarker. */
	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.position = options.position;
		this.snippet = options.snippet;
		this.icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getSnippet() {
		return snippet;
	}

	/** For the stand-in GoogleMap, which draws it; null for the default marker. */
	public BitmapDescriptor getIcon() {
		return icon;
	}

	/** Asks the map's InfoWindowAdapter for a window and shows it, hiding any other one. */
	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return map.getShownInfoWindowMarker() == this;
	}
}
