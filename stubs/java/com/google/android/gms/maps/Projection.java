// Stand-in for Google Play services maps: com.google.android.gms.maps.Projection, the Web
// Mercator projection of the camera onto the map view (256 dp tiles).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

	private final double worldSize;
	private final double centerX;
	private final double centerY;
	private final int width;
	private final int height;

	Projection(CameraPosition camera, int width, int height, float density) {
		this.worldSize = 256 * density * Math.pow(2, camera.zoom);
		this.centerX = worldX(camera.target);
		this.centerY = worldY(camera.target);
		this.width = width;
		this.height = height;
	}

	/**
	 * Ignores the camera's bearing and tilt, unlike Google Maps, whose projection follows a
	 * rotated or tilted camera.
	 */
	public Point toScreenLocation(LatLng location) {
		return new Point((int) Math.round(worldX(location) - centerX + width / 2.0),
				(int) Math.round(worldY(location) - centerY + height / 2.0));
	}

	/**
	 * Package-private, taking doubles; the public class offers fromScreenLocation(Point).
	 */
	LatLng fromScreenLocation(double x, double y) {
		double wx = x - width / 2.0 + centerX;
		double wy = y - height / 2.0 + centerY;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize))));
		return new LatLng(latitude, wx / worldSize * 360 - 180);
	}

	/** Pixels per metre at the given latitude. */
	double pixelsPerMeter(double latitude) {
		return worldSize / (40075016.686 * Math.cos(Math.toRadians(latitude)));
	}

	private double worldX(LatLng location) {
		return (location.longitude + 180) / 360 * worldSize;
	}

	private double worldY(LatLng location) {
		double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, location.latitude))));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
	}
}
