package com.welrilia.activity.main.maker;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Wraps the map fragment. The map draws an info window as a picture, so touches on the shown
 * window of the registered marker are copied, moved into the window's coordinates and handed to
 * the window view, whose touch listener finds the element that was hit.
 */
public class MapWrapperLayout extends RelativeLayout {

	private GoogleMap map;

	/**
	 * Distance from the marker's position up to the bottom of its info window (the marker's height).
	 */
	private int bottomOffsetPixels;

	private Marker marker;

	private View infoWindow;

	public MapWrapperLayout(Context context) {
		super(context);
	}

	public MapWrapperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapWrapperLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(GoogleMap map, int bottomOffsetPixels) {
		this.map = map;
		this.bottomOffsetPixels = bottomOffsetPixels;
	}

	public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
		this.marker = marker;
		this.infoWindow = infoWindow;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		// The window is at the marker's point, centred, with its bottom bottomOffsetPixels above it.
		if (marker != null && marker.isInfoWindowShown() && map != null && infoWindow != null) {
			Point point = map.getProjection().toScreenLocation(marker.getPosition());

			MotionEvent copyEv = MotionEvent.obtain(ev);
			copyEv.offsetLocation(-point.x + (infoWindow.getWidth() / 2),
					-point.y + infoWindow.getHeight() + bottomOffsetPixels);

			ret = infoWindow.dispatchTouchEvent(copyEv);
			copyEv.recycle();
		}
		// A touch the window does not take goes on to the map.
		return ret || super.dispatchTouchEvent(ev);
	}
}
