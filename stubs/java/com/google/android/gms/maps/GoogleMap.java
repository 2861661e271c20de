// Stand-in for Google Play services maps: com.google.android.gms.maps.GoogleMap. It keeps the
// markers, ground overlays, camera and my-location state it is given, takes my location from
// Android's LocationManager, draws markers, overlays and the shown info window on a plain view,
// and fires the listeners the code registers (camera moves, location fixes, the my-location
// button, info windows for markers shown or tapped).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final Context context;
	private final MapView view;
	private final ImageView myLocationButton;
	private final UiSettings uiSettings = new UiSettings(this);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<GroundOverlay> groundOverlays = new ArrayList<GroundOverlay>();

	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
	private boolean myLocationEnabled;
	private Location myLocation;
	private Marker infoWindowMarker;
	private View infoWindow;

	private OnCameraChangeListener onCameraChangeListener;
	private OnMyLocationChangeListener onMyLocationChangeListener;
	private OnMyLocationButtonClickListener onMyLocationButtonClickListener;
	private InfoWindowAdapter infoWindowAdapter;

	private final android.location.LocationListener locationListener = new android.location.LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			setMyLocation(location);
		}
	};

	GoogleMap(Context context) {
		this.context = context;
		view = new MapView(context);
		myLocationButton = new ImageView(context);
		myLocationButton.setImageResource(android.R.drawable.ic_menu_mylocation);
		myLocationButton.setContentDescription("My Location");
		myLocationButton.setBackgroundColor(Color.WHITE);
		myLocationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// As on a device: unless the listener consumes the click, the camera centres on
				// the user.
				boolean consumed = onMyLocationButtonClickListener != null
						&& onMyLocationButtonClickListener.onMyLocationButtonClick();
				if (!consumed && myLocation != null) {
					animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
							new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), Math.max(cameraPosition.zoom, 15))));
				}
			}
		});
		int size = (int) (48 * context.getResources().getDisplayMetrics().density);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT);
		view.addView(myLocationButton, params);
		updateMyLocationButton();
	}

	View getView() {
		return view;
	}

	public final UiSettings getUiSettings() {
		return uiSettings;
	}

	public final CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	/** The camera jumps to its new place; the listener hears of it once the call has returned. */
	public final void animateCamera(CameraUpdate update) {
		cameraPosition = update.applyTo(cameraPosition);
		view.invalidate();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (onCameraChangeListener != null) {
					onCameraChangeListener.onCameraChange(cameraPosition);
				}
			}
		});
	}

	public final Projection getProjection() {
		return new Projection(cameraPosition, view.getWidth(), view.getHeight(),
				context.getResources().getDisplayMetrics().density);
	}

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public final GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
		GroundOverlay overlay = new GroundOverlay(this, options);
		groundOverlays.add(overlay);
		view.invalidate();
		return overlay;
	}

	/** Removes every marker and overlay, and the info window. */
	public final void clear() {
		markers.clear();
		groundOverlays.clear();
		hideInfoWindow();
		view.invalidate();
	}

	/** Null while the my-location layer is off or no fix has come. */
	public final Location getMyLocation() {
		return myLocationEnabled ? myLocation : null;
	}

	/**
	 * Turning the layer on listens to every provider of the LocationManager except the passive
	 * one. As on a device, there is no location when the call returns: the newest last known fix
	 * comes after it, as the first fix, unless an update came first.
	 */
	public final void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled) {
			return;
		}
		myLocationEnabled = enabled;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (enabled) {
			Location last = null;
			for (String provider : locationManager.getAllProviders()) {
				if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
					continue;
				}
				try {
					locationManager.requestLocationUpdates(provider, 1000, 0, locationListener, Looper.getMainLooper());
					Location location = locationManager.getLastKnownLocation(provider);
					if (location != null && (last == null || location.getTime() > last.getTime())) {
						last = location;
					}
				} catch (SecurityException e) {
					// No location permission: the layer stays without a fix.
				}
			}
			if (last != null) {
				final Location first = last;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (myLocation == null) {
							setMyLocation(first);
						}
					}
				});
			}
		} else {
			locationManager.removeUpdates(locationListener);
			myLocation = null;
		}
		updateMyLocationButton();
	}

	public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public final void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		onMyLocationChangeListener = listener;
	}

	public final void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
		onMyLocationButtonClickListener = listener;
	}

	public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/** For Marker.showInfoWindow. */
	public final void showInfoWindow(Marker marker) {
		View window = null;
		if (infoWindowAdapter != null) {
			window = infoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				window = infoWindowAdapter.getInfoContents(marker);
			}
		}
		if (window == null) {
			if (marker.getSnippet() == null) {
				hideInfoWindow();
				return;
			}
			TextView text = new TextView(context);
			text.setBackgroundColor(Color.WHITE);
			text.setTextColor(Color.BLACK);
			text.setText(marker.getSnippet());
			window = text;
		}
		// Laid out at its wanted size, as the map does before drawing it.
		window.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
		infoWindowMarker = marker;
		infoWindow = window;
		view.invalidate();
	}

	/** For Marker.isInfoWindowShown. */
	public final Marker getShownInfoWindowMarker() {
		return infoWindowMarker;
	}

	/** For GroundOverlay.remove. */
	public final void removeGroundOverlay(GroundOverlay overlay) {
		groundOverlays.remove(overlay);
		view.invalidate();
	}

	void updateMyLocationButton() {
		myLocationButton.setVisibility(myLocationEnabled && uiSettings.myLocationButtonEnabled ? View.VISIBLE : View.GONE);
	}

	/** Called when the fragment goes: location updates stop. */
	void release() {
		setMyLocationEnabled(false);
		handler.removeCallbacksAndMessages(null);
	}

	private void setMyLocation(Location location) {
		if (!myLocationEnabled) {
			return;
		}
		myLocation = location;
		view.invalidate();
		if (onMyLocationChangeListener != null) {
			onMyLocationChangeListener.onMyLocationChange(location);
		}
	}

	private void hideInfoWindow() {
		infoWindowMarker = null;
		infoWindow = null;
	}

	/** Where a marker's icon is drawn: its bottom centre sits on the position. */
	private RectF markerBounds(Projection projection, Marker marker) {
		Point point = projection.toScreenLocation(marker.getPosition());
		float density = context.getResources().getDisplayMetrics().density;
		Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
		float width = icon != null ? icon.getWidth() : 20 * density;
		float height = icon != null ? icon.getHeight() : 30 * density;
		return new RectF(point.x - width / 2, point.y - height, point.x + width / 2, point.y);
	}

	/** The info window sits above its marker's icon. */
	private RectF infoWindowBounds(Projection projection) {
		RectF marker = markerBounds(projection, infoWindowMarker);
		float left = marker.centerX() - infoWindow.getWidth() / 2f;
		return new RectF(left, marker.top - infoWindow.getHeight(), left + infoWindow.getWidth(), marker.top);
	}

	private final class MapView extends FrameLayout {

		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final int touchSlop;
		private float downX;
		private float downY;
		private boolean dragging;

		MapView(Context context) {
			super(context);
			setWillNotDraw(false);
			setBackgroundColor(Color.rgb(229, 227, 223));
			touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			Projection projection = getProjection();
			for (GroundOverlay overlay : groundOverlays) {
				Bitmap image = overlay.getImage().getBitmap();
				Point center = projection.toScreenLocation(overlay.getPosition());
				float width = (float) (overlay.getWidth() * projection.pixelsPerMeter(overlay.getPosition().latitude));
				float height = width * image.getHeight() / image.getWidth();
				canvas.drawBitmap(image, null, new RectF(center.x - width / 2, center.y - height / 2,
						center.x + width / 2, center.y + height / 2), paint);
			}
			for (Marker marker : markers) {
				RectF bounds = markerBounds(projection, marker);
				if (marker.getIcon() != null) {
					canvas.drawBitmap(marker.getIcon().getBitmap(), null, bounds, paint);
				} else {
					paint.setColor(Color.RED);
					canvas.drawOval(bounds, paint);
				}
			}
			if (myLocation != null && myLocationEnabled) {
				Point point = projection.toScreenLocation(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
				paint.setColor(Color.BLUE);
				canvas.drawCircle(point.x, point.y, 8 * getResources().getDisplayMetrics().density, paint);
			}
			if (infoWindow != null) {
				RectF bounds = infoWindowBounds(projection);
				canvas.save();
				canvas.translate(bounds.left, bounds.top);
				infoWindow.draw(canvas);
				canvas.restore();
			}
		}

		/**
		 * A drag moves the camera (when scroll gestures are on); a tap on a marker shows its info
		 * window, and a tap elsewhere hides it.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					downY = event.getY();
					dragging = false;
					return true;
				case MotionEvent.ACTION_MOVE:
					if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
						dragging = uiSettings.scrollGesturesEnabled;
					}
					return true;
				case MotionEvent.ACTION_UP:
					Projection projection = getProjection();
					if (dragging) {
						LatLng target = projection.fromScreenLocation(getWidth() / 2.0 - (event.getX() - downX),
								getHeight() / 2.0 - (event.getY() - downY));
						animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(target, cameraPosition.zoom)));
					} else {
						Marker tapped = null;
						for (Marker marker : markers) {
							if (markerBounds(projection, marker).contains(event.getX(), event.getY())) {
								tapped = marker;
							}
						}
						if (tapped != null) {
							tapped.showInfoWindow();
						} else if (infoWindow != null && infoWindowBounds(projection).contains(event.getX(), event.getY())) {
							// A tap on the window leaves it open.
						} else {
							hideInfoWindow();
							invalidate();
						}
					}
					return true;
				default:
					return true;
			}
		}
	}
}
