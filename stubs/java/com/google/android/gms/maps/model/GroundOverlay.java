// Stand-in for Google Play services maps: com.google.android.gms.maps.model.GroundOverlay, an
// image laid on a GoogleMap.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class GroundOverlay {

	private final GoogleMap map;
	private final BitmapDescriptor image;
	private final LatLng location;
	private final float width;

	/** Made by GoogleMap.addGroundOverlay. */
	public GroundOverlay(GoogleMap map, GroundOverlayOptions options) {
		if (options.image == null || options.location == null) {
			throw new IllegalArgumentException("Options doesn't specify an image and a position");
		}
		this.map = map;
		this.image = options.image;
		this.location = options.location;
		this.width = options.width;
	}

	public BitmapDescriptor getImage() {
		return image;
	}

	/** The centre of the image. */
	public LatLng getPosition() {
		return location;
	}

	/** In metres. */
	public float getWidth() {
		return width;
	}

	public void remove() {
		map.removeGroundOverlay(this);
	}
}
