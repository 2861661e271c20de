/*
 * Shows one sponsored store, taken from the intent, on a fixed map along with its details.
 * onCreate finishes at once when the marker extra is missing; otherwise it sets the title and
 * configures the map. The map's first location fix centers the camera on the store, fills the
 * detail views including the user-to-store distance, and adds the store's marker. The listener
 * then unregisters itself.
 */
package com.welrilia.activity.coupon;

import android.location.Location;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.welrilia.activity.BackButtonActivity;
import com.welrilia.activity.main.IllnessType;
import com.welrilia.activity.main.loading.IconLoader;
import com.welrilia.activity.main.loading.SponsoredMarkerIconsLoader;
import com.welrilia.activity.main.maker.MarkerIconDataSource;
import com.welrilia.activity.main.maker.MarkerMaker;
import com.welrilia.dal.entities.illness.SponsoredMarker;
import com.welrilia.dal.interfaces.illness.IAbstractMapMarker;
import com.welrilia.welrilia.R;
import com.welrilia.utils.Utils;

public class FullMapActivity extends BackButtonActivity implements GoogleMap.OnMyLocationChangeListener {

    /**
     * Extra key under which CouponDetailActivity passes the Parcelable marker.
     */
    public static final String SPONSORED_MARKER = "sponsoredMarker";

    private SponsoredMarker sponsoredMarker;

    private GoogleMap googleMap;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_map);

        sponsoredMarker = getIntent().getParcelableExtra(SPONSORED_MARKER);

        if (sponsoredMarker == null)
            finish();
        else {
            setTitle(sponsoredMarker.getTitle());
            initMaps();
        }
    }

    /**
     * Slides out to the right on every exit, including the early finish when the marker is
     * missing.
     */
    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    /**
     * The camera targets the store, not the user; the user's fix is needed only for the distance.
     * Unregistering afterwards stops the views and marker from being set again on later fixes.
     */
    @Override
    public void onMyLocationChange(Location location) {
        this.moveCameraTo(new LatLng(sponsoredMarker.getLat(), sponsoredMarker.getLon()));
        this.bindSponsoredMarkerToActivity(location);

        //removing listener to make onMyLocationChange fire once
        if (googleMap != null) {
            googleMap.setOnMyLocationChangeListener(null);
        }
    }

    /**
     * All gestures are off, so the map is a fixed picture around the store. With no map, no
     * location callback is registered and the detail views stay empty.
     */
    private void initMaps() {
        googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.full_map_fragment)).getMap();
        // Without map services there is no map, and the screen stays without it.
        if (googleMap == null) return;

        googleMap.setMyLocationEnabled(true);
        googleMap.setOnMyLocationChangeListener(this);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setScrollGesturesEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setZoomGesturesEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
    }

    /**
     * The distance is the Utils.calculateDistanceInMiles value from user to store, printed with
     * String.valueOf followed by " mi".
     */
    private void bindSponsoredMarkerToActivity(Location userLocation) {
        ((TextView) findViewById(R.id.store_name)).setText(sponsoredMarker.getTitle());
        ((TextView) findViewById(R.id.store_address)).setText(sponsoredMarker.getDisplayText());
        ((TextView) findViewById(R.id.store_state)).setText(sponsoredMarker.getPopupLogo());
        ((TextView) findViewById(R.id.store_contact_no)).setText(sponsoredMarker.getPhone());
        ((TextView) findViewById(R.id.store_distance)).setText(String.valueOf(Utils.calculateDistanceInMiles(userLocation.getLatitude(), userLocation.getLongitude(), sponsoredMarker.getLat(), sponsoredMarker.getLon())) + " mi");

        this.addMarkerToMap(sponsoredMarker, IllnessType.SPONSORED, false);
    }

    /**
     * Places the marker the same way as CouponDetailActivity does: a fresh icon loader for each
     * call, with calls run one at a time by synchronized.
     */
    private synchronized void addMarkerToMap(IAbstractMapMarker abstractMarker, IllnessType illnessType, boolean selectMarker) {
        IconLoader iLoader = new SponsoredMarkerIconsLoader(this, new MarkerIconDataSource());

        new MarkerMaker(googleMap, abstractMarker, illnessType, iLoader, selectMarker).make();
    }

    /**
     * Reuses CouponDetailActivity's zoom, so both screens show the same scale.
     */
    private void moveCameraTo(LatLng target) {
        if (googleMap != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(target)
                    .zoom(CouponDetailActivity.DEFAULT_DETAIL_ZOOM)
                    .build();

            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }
}
