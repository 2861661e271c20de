/*
 * Renders a sponsored location in a map info window: title, address text, phone, distance from the
 * user, a logo and an optional special-offer image. setSponsoredMarkerInfo stores the marker data,
 * icon loader, map marker and user location, then fills the views. A single
 * OnInfoWindowElemTouchListener on the whole view reports confirmed clicks on the phone,
 * directions, info container or offer image to the registered listener and logs an analytics
 * event. If the logo is not in the memory cache, it is fetched through IconLoader. loaded() then
 * shows the map marker's info window again so the map redraws it with the bitmap.
 */
package com.welrilia.activity.main.info;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.welrilia.activity.main.loading.IconLoader;
import com.welrilia.activity.main.loading.IconLoadingListener;
import com.welrilia.activity.main.maker.ImageCache;
import com.welrilia.activity.main.maker.OnInfoWindowElemTouchListener;
import com.welrilia.dal.interfaces.illness.ISponsoredMarker;
import com.welrilia.flurry.FlurryAgent;
import com.welrilia.welrilia.R;
import com.welrilia.utils.Utils;
import com.welrilia.views.DisplayImageView;

import java.util.HashMap;
import java.util.Map;

public class SponsoredMarkerInfoWindowView extends LinearLayout implements IconLoadingListener {

    /**
     * These advertiser ids get a brand text colour for phone and directions in updateView. Any
     * other id leaves the current text colours untouched.
     */
    private static final int COLONIAL_FAMILY_PRACTICE_ADV_ID = 1;
    private static final int WALGREENS_ADV_ID = 2;
    private ViewGroup rootView;
    private ImageView ivLogo;
    private TextView tvName;
    private TextView tvDistance;
    private TextView tvAddress;
    private TextView tvPhone;
    private TextView tvDirection;
    private ISponsoredMarker sponsoredMarker;
    private IconLoader iconLoader;
    private ProgressBar pbLoading;
    /**
     * This is the map marker whose info window shows this view. It is used only to refresh the
     * window after an asynchronous logo load, and it may be null.
     */
    private Marker marker;
    private SponsoredMarkerInfoWindowViewListener markerInfoWindowViewListener;
    private Location userLocation;

    private RelativeLayout sponsorInfoContainer;
    private DisplayImageView sponsorImageView;

    public SponsoredMarkerInfoWindowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SponsoredMarkerInfoWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SponsoredMarkerInfoWindowView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_sponsored_marker_info, this);
        findViews();
        initListeners();
    }


    private void findViews() {
        rootView = (ViewGroup) findViewById(R.id.rlRoot);
        ivLogo = (ImageView) findViewById(R.id.ivLogo);
        tvName = (TextView) findViewById(R.id.tvName);
        tvDistance = (TextView) findViewById(R.id.tvDistance);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvDirection = (TextView) findViewById(R.id.tvDirection);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        sponsorInfoContainer = (RelativeLayout) findViewById(R.id.sponsor_info_container);
        sponsorImageView = (DisplayImageView) findViewById(R.id.sponsor_DisplayImageView);
    }

    private void initListeners() {
        // The listener is given the four child views it watches. onClickConfirmed matches the
        // clicked one by id and does nothing while no listener is registered. It reads
        // sponsoredMarker, so setSponsoredMarkerInfo must run before touches arrive.
        final OnInfoWindowElemTouchListener openUrlEventListener =
                new OnInfoWindowElemTouchListener(tvPhone, tvDirection, sponsorImageView,
                sponsorInfoContainer) {
            @Override
            protected void onClickConfirmed(View v) {
                if (markerInfoWindowViewListener != null) {
                    switch (v.getId()) {
                        case R.id.tvPhone:
                            markerInfoWindowViewListener.onPhoneClicked(sponsoredMarker.getPhone());
                            logFlurry("Calling", null);
                            break;
                        case R.id.tvDirection:
                            markerInfoWindowViewListener.
                                    onDirectionClicked(new LatLng(sponsoredMarker.getLat(),
                                            sponsoredMarker.getLon()));
                            logFlurry("Checking Direction", null);
                            break;
                        case R.id.sponsor_info_container:
                            markerInfoWindowViewListener.onOpenUrlClicked(sponsoredMarker.getUrlLink());
                            logFlurry("Open URL", sponsoredMarker.getUrlLink());
                            break;
                        case R.id.sponsor_DisplayImageView:
                            markerInfoWindowViewListener.onOpenUrlClicked(sponsoredMarker.getSpecialOffersLink());
                            logFlurry("Open URL", sponsoredMarker.getSpecialOffersLink());
                            break;
                    }
                }
            }
        };

        setOnTouchListener(openUrlEventListener);
    }

    /**
     * sponsoredMarker must be non-null, and iconLoader is used only when the logo is not cached. A
     * null userLocation leaves the distance blank, and a null marker only skips the info window
     * refresh in loaded().
     */
    public void setSponsoredMarkerInfo(ISponsoredMarker sponsoredMarker, IconLoader iconLoader,
                                       Marker marker, Location userLocation) {
        this.sponsoredMarker = sponsoredMarker;
        this.iconLoader = iconLoader;
        this.marker = marker;
        this.userLocation = userLocation;
        updateView();
    }

    private void updateView() {

        tvName.setText(sponsoredMarker.getTitle());
        tvAddress.setText(sponsoredMarker.getDisplayText());

        // A null or empty phone uses INVISIBLE rather than GONE, so the phone row keeps its space
        // in the layout.
        if (sponsoredMarker.getPhone() != null && sponsoredMarker.getPhone().length() != 0) {
            tvPhone.setVisibility(VISIBLE);
            tvPhone.setText(sponsoredMarker.getPhone());
        } else {
            tvPhone.setVisibility(View.INVISIBLE);
        }

        switch (sponsoredMarker.getAdvertiserId()) {
            case COLONIAL_FAMILY_PRACTICE_ADV_ID:
                tvPhone.setTextColor(getResources()
                        .getColor(R.color.colonial_family_brand_color));
                tvDirection.setTextColor(getResources()
                        .getColor(R.color.colonial_family_brand_color));
                break;
            case WALGREENS_ADV_ID:
                tvPhone.setTextColor(getResources()
                        .getColor(R.color.walgreens_brand_color));
                tvDirection.setTextColor(getResources()
                        .getColor(R.color.walgreens_brand_color));
                break;
            default:
                break;
        }

        // Distance is shown only when both marker coordinates and the user location are known.
        // Otherwise the text is cleared, so it does not show the value of a previous marker.
        if (sponsoredMarker.getLat() != null && sponsoredMarker.getLon() != null && userLocation != null) {

            double distance =
                    Utils.calculateDistanceInMiles(sponsoredMarker.getLat(),
                            sponsoredMarker.getLon(), userLocation
                            .getLatitude(), userLocation.getLongitude());
            // Rounds to one decimal place. 2.46 miles gives round(24.6) = 25, then 2.5, shown as
            // "2.5 mi". A whole value such as 3 still prints as "3.0 mi" because it is a double.
            String distanceText = String.valueOf(
                    (double) Math.round(distance * 10) / 10) + " mi";

            tvDistance.setText(distanceText);
        } else {
            tvDistance.setText("");
        }

        String path = sponsoredMarker.getPopupLogo();
        // The memory cache is keyed by the popup logo path. A hit shows the bitmap at once. A miss
        // shows the spinner and asks iconLoader to load the icon, passing this view as the
        // listener whose loaded() receives the bitmap.
        Bitmap cachedBitmap = ImageCache.getInstance().getBitmapFromMemCache(path);
        if (cachedBitmap != null) {
            setBitmap(cachedBitmap);
        } else {
            pbLoading.setVisibility(VISIBLE);
            iconLoader.loadIcon(sponsoredMarker, this);
        }

        // GONE removes the offer image's space entirely when the marker has no special-offer
        // image.
        if (!Utils.isEmpty(sponsoredMarker.getSpecialOffersImg())) {
            sponsorImageView.setVisibility(VISIBLE);
            sponsorImageView.displayImage(sponsoredMarker.getSpecialOffersImg());
        } else {
            sponsorImageView.setVisibility(GONE);
        }
    }

    /**
     * Shared by the cache hit and by the asynchronous load, and hides the spinner in both cases.
     */
    private void setBitmap(Bitmap cachedBitmap) {
        pbLoading.setVisibility(GONE);
        ivLogo.setImageBitmap(cachedBitmap);
    }

    public void setMarkerInfoWindowViewListener(SponsoredMarkerInfoWindowViewListener markerInfoWindowViewListener) {
        this.markerInfoWindowViewListener = markerInfoWindowViewListener;
    }

    /**
     * SponsoredMarkerEventHandler in this document implements these callbacks.
     */
    public interface SponsoredMarkerInfoWindowViewListener {
        public void onOpenUrlClicked(String urlLink);

        public void onPhoneClicked(String phone);

        public void onDirectionClicked(LatLng direction);
    }

    /**
     * The event name is the action prefixed with "SponsoredMarkerInfoWindow: ". The url key is
     * added only when Utils.isEmpty reports the URL non-empty. Phone and directions clicks pass
     * null here.
     */
    private void logFlurry(String action, String url) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("title", sponsoredMarker.getTitle());
        params.put("advertiser_id", String.valueOf(sponsoredMarker.getAdvertiserId()));
        if (!Utils.isEmpty(url)) {
            params.put("url", url);
        }
        FlurryAgent.logEvent("SponsoredMarkerInfoWindow: " + action, params);
    }

    // ================================ Interface implementation ==================================

    @Override
    public void loaded(Bitmap bitmap) {
        setBitmap(bitmap);
        // The window is redrawn only while this marker's info window is still shown. If the user
        // has closed it, the bitmap just stays in ivLogo.
        if (marker != null && marker.isInfoWindowShown()) {
            marker.showInfoWindow();
        }
    }
}
