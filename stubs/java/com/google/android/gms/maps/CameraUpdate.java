// Stand-in for Google Play services maps: com.google.android.gms.maps.CameraUpdate, a move of
// the camera that GoogleMap.animateCamera applies.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

	private final CameraPosition position;
	private final float zoom;

	/** position null: only the zoom changes. */
	CameraUpdate(CameraPosition position, float zoom) {
		this.position = position;
		this.zoom = zoom;
	}

	CameraPosition applyTo(CameraPosition current) {
		return position != null ? position : new CameraPosition(current.target, zoom);
	}
}
