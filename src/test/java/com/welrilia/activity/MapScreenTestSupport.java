/*
 * Helpers for tests that go through the map screen. One places the device at a position and opens
 * MainActivity once that screen has a location. One taps the map at a position and reports the
 * marker whose info window opened there. One finds a clickable drawer row by its label text.
 */
package com.welrilia.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.welrilia.activity.main.MainActivity;
import com.welrilia.welrilia.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Screen tests that go through the map screen below.
 */
public abstract class MapScreenTestSupport extends ScreenTestSupport {

	/**
	 * The map screen with the device at the given place.
	 */
	protected static MainActivity startMapAt(double lat, double lon) throws Exception {
		// Permissions are granted and the fix is simulated before the activity is built, so the
		// screen can read the location as it starts. The await then waits until MainActivity's
		// static location is set.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).simulateLocation(location);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> MainActivity.getLocation() != null);
		return main;
	}

	/**
	 * Taps the map screen's map at a place: the marker there gets its info window. Returns the
	 * marker whose window is open, if it is at that place.
	 */
	protected static Marker tapMap(MainActivity main, double lat, double lon) {
		SupportMapFragment fragment = (SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.mapFragment);
		GoogleMap map = fragment.getMap();
		Point point = map.getProjection().toScreenLocation(new LatLng(lat, lon));
		// A down and an up at the same point make a tap. It lands two pixels above the projected
		// screen point of the place.
		fragment.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point.x, point.y - 2, 0));
		fragment.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, point.x, point.y - 2, 0));
		Marker marker = map.getShownInfoWindowMarker();
		// Null both when no window opened and when the open window belongs to a marker at another
		// position. LatLng equality compares the coordinates exactly.
		return marker != null && marker.getPosition().equals(new LatLng(lat, lon)) ? marker : null;
	}

	/**
	 * The drawer menu's row with that label.
	 */
	protected static View menuRow(View view, String label) {
		if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
			// The label may sit inside the clickable row, so the search climbs to the view itself
			// or the nearest ancestor that has a click listener.
			while (!view.hasOnClickListeners())
				view = (View) view.getParent();
			return view;
		}
		// The search goes depth-first through the children in order and returns the first match,
		// so with duplicate labels the earlier row wins. It returns null when nothing matches.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View row = menuRow(((ViewGroup) view).getChildAt(i), label);
			if (row != null)
				return row;
		}
		return null;
	}
}
