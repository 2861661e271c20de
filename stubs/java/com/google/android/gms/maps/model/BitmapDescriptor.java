// Stand-in for Google Play services maps: com.google.android.gms.maps.model.BitmapDescriptor
// (an image for a marker or ground overlay).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** For the stand-in GoogleMap, which draws the image. */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
