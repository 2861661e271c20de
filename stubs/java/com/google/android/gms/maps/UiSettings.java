// Stand-in for Google Play services maps: com.google.android.gms.maps.UiSettings. The map's
// gestures and its my-location button follow these settings; the toolbar and zoom controls are
// not drawn.
package com.google.android.gms.maps;

public final class UiSettings {

	private final GoogleMap map;
	boolean myLocationButtonEnabled = true;
	boolean scrollGesturesEnabled = true;
	boolean zoomGesturesEnabled = true;
	boolean mapToolbarEnabled = true;
	boolean zoomControlsEnabled = true;

	UiSettings(GoogleMap map) {
		this.map = map;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
		map.updateMyLocationButton();
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGesturesEnabled = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
	}

	public void setMapToolbarEnabled(boolean enabled) {
		mapToolbarEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
