// Stand-in for Google Play services maps: com.google.android.gms.maps.model.GroundOverlayOptions.
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {

	BitmapDescriptor image;
	LatLng location;
	float width;

	public GroundOverlayOptions image(BitmapDescriptor image) {
		this.image = image;
		return this;
	}

	/**
	 * The image is centred on location and is width metres wide; its height keeps the image's
	 * aspect ratio.
	 */
	public GroundOverlayOptions position(LatLng location, float width) {
		this.location = location;
		this.width = width;
		return this;
	}
}
