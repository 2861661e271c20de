/*
 * Shows one coupon's detail screen, from which the user can redeem it, play its video, share it,
 * save its image, or look at nearby sponsored stores. The coupon comes either as a Parcelable
 * extra or, when that is absent, from a Parse query by an id parsed out of the intent's link. In
 * both cases init, the title and the action bar are then set up. init picks video mode or offer
 * mode from whether a video URL exists. Offer mode turns on the map, and the map's first location
 * fix loads nearby sponsored markers into a list and onto the map.
 */
package com.welrilia.activity.coupon;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.welrilia.activity.BaseActionBarActivity;
import com.welrilia.activity.main.IllnessType;
import com.welrilia.activity.main.MainActivity;
import com.welrilia.activity.main.loading.IconLoader;
import com.welrilia.activity.main.loading.SponsoredMarkerIconsLoader;
import com.welrilia.activity.main.maker.MarkerIconDataSource;
import com.welrilia.activity.main.maker.MarkerMaker;
import com.welrilia.dal.entities.illness.SponsoredMarker;
import com.welrilia.dal.interfaces.illness.IAbstractMapMarker;
import com.welrilia.download.AbstractEntitiesGatewayDownloader;
import com.welrilia.download.SponsoredMarkersDownloader;
import com.welrilia.font.BorderedButton;
import com.welrilia.font.StylizedTextView;
import com.welrilia.welrilia.R;
import com.welrilia.utils.DateUtils;
import com.welrilia.utils.Utils;
import com.welrilia.views.DisplayImageView;
import com.urbanairship.util.Network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CouponDetailActivity extends BaseActionBarActivity
        implements GoogleMap.OnMyLocationChangeListener {

    /**
     * Intent extra key for the Parcelable coupon. It is also matched against the link's host or
     * first path segment when the coupon comes from a link, and reused when the coupon is passed
     * to RedeemActivity.
     */
    public static final String COUPON = "coupon";
    /**
     * Null until onCreate reads the extra or the link query returns. Every handler set up by init
     * dereferences it.
     */
    private Coupon coupon;

    private TextView videoTitle, videoDescription;
    private ViewGroup termsContainer;
    private ImageView videoPlayIcon;
    private DisplayImageView detailCouponImage;

    private SupportMapFragment googleMapFragment;
    private GoogleMap googleMap;

    /**
     * Zoom level for camera moves on this screen and in FullMapActivity.
     */
    public static final float DEFAULT_DETAIL_ZOOM = 13.5f;

    private BorderedButton actionButton;
    private StylizedTextView validDate;
    private StylizedTextView terms;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coupon_detail);

        coupon = getIntent().getParcelableExtra(COUPON);
        // With no coupon extra the screen must come from a link, and that path finishes the
        // activity itself when nothing can be resolved.
        if (coupon == null) {
            checkIntentForURLAndTakeRequiredActions();
        }
        else {
            init();
        }

        // the coupon may still be loading from a link; the query callback sets up the title and buttons then
        if (coupon != null) {
            setTitle(coupon.getTitle());
            setActionBar();
        }
    }

    /**
     * Adds a back button and a share button, plus a save-image button only for coupons without a
     * video URL. It reads coupon, so it can only run once the coupon is known.
     */
    private void setActionBar() {
        ImageButton leftButton = new ImageButton(this);
        leftButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        leftButton.setImageResource(R.drawable.back_icon);
        leftButton.setBackgroundResource(R.drawable.custom_actionbar_button_bg);
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        addLeftButton(leftButton);

        ImageButton rightInnerButton = new ImageButton(this);
        rightInnerButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rightInnerButton.setImageResource(android.R.drawable.ic_menu_share);
        rightInnerButton.setBackgroundResource(R.drawable.custom_actionbar_button_bg);
        rightInnerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The shared text is a web link ending in the coupon id, so the recipient gets a
                // link rather than the coupon's data.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "http://www.coupons.example/coupon/" + coupon.getId());
                startActivity(Intent.createChooser(sharingIntent, "Share using"));
            }
        });
        addRightButton(rightInnerButton);
        // The save button appears under the same condition that selects offer mode in
        // actionsOnVideoURL.
        if (Utils.isEmpty(coupon.getVideoUrl())) {
            ImageButton rightButton = new ImageButton(this);
            rightButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            rightButton.setImageResource(android.R.drawable.ic_menu_save);
            rightButton.setBackgroundResource(R.drawable.custom_actionbar_button_bg);
            rightButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    saveToSDCard();
                }
            });
            addRightButton(rightButton);
        }

    }

    private void updateCustomActionBar(ImageButton leftButton, ImageButton rightInnerButton, ImageButton rightButton, TextView title) {

    }

    /**
     * Resolves a coupon id from the intent's link and loads that coupon in the background. A
     * missing intent, data URI, path segments or id ends the screen without a query.
     */
    private void checkIntentForURLAndTakeRequiredActions() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        Uri uri = intent.getData();
        if (uri == null) { finish(); return; }

        List<String> parameterList = uri.getPathSegments();
        if(parameterList == null) {
            finish();
            return;
        }

        String couponId = null;

        // Two link shapes are accepted. When the host equals COUPON, the id is the first path
        // segment, so host coupon with path /abc gives abc. Otherwise the first segment must equal
        // COUPON and the id is the second, so path /coupon/abc on any host gives abc.
        if (uri.getHost().equals(COUPON) && parameterList.size() > 0) {
            couponId = parameterList.get(0);
        }
        else if (parameterList.size() > 1 && parameterList.get(0).equals(COUPON)) {
            couponId = parameterList.get(1);
        }

        if (Utils.isEmpty(couponId)) { finish(); return; }

        // The dialog stays up until the query callback dismisses it, whether the query succeeds or
        // fails.
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, "Please wait...");

        ParseQuery<ParseObject> query = ParseQuery.getQuery(Coupon.NAME).whereEqualTo(Coupon.ID, couponId);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {
                // Only the first match is used. An error, or a null or empty result, finishes the
                // activity because there is nothing to show.
                if(e == null && parseObjects != null && !parseObjects.isEmpty()) {
                    coupon = new Coupon(parseObjects.get(0));
                    // Setup happens here, in the callback, because onCreate skipped it while
                    // coupon was still null.
                    init();
                    setTitle(coupon.getTitle());
                    setActionBar();
                }
                else {
                    finish();
                }
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Every exit slides out to the right, including the early finishes during link handling.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    /**
     * Looks up the views and binds coupon content to them. actionsOnVideoURL has to come after the
     * lookups because it writes into those views and assigns googleMapFragment.
     */
    private void init() {
        DisplayImageView brandLogo = (DisplayImageView)findViewById(R.id.coupon_detail_brand_logo);
        ViewGroup detailCouponImageContainer = (ViewGroup)findViewById(R.id.detail_image_container);

        videoTitle = (TextView) findViewById(R.id.video_title);
        videoDescription = (TextView) findViewById(R.id.video_description);
        detailCouponImage = (DisplayImageView) findViewById(R.id.coupon_detail_image_view);
        videoPlayIcon = (ImageView) findViewById(R.id.video_play_icon);

        actionButton = (BorderedButton) findViewById(R.id.redeem_offer);
        validDate = (StylizedTextView) findViewById(R.id.valid_date);

        termsContainer = (ViewGroup)findViewById(R.id.terms_container);
        terms = (StylizedTextView) findViewById(R.id.terms_conditions);

        // Each image loads only when its URL is non-empty; otherwise the layout's default stays.
        if(!Utils.isEmpty(coupon.getBrandLogo())) { brandLogo.displayImage(coupon.getBrandLogo()); }
        if(!Utils.isEmpty(coupon.getDetailImage())) { detailCouponImage.displayImage(coupon.getDetailImage()); }

        actionsOnVideoURL(!Utils.isEmpty(coupon.getVideoUrl()));

        // Holds the button's bounds in parent coordinates. They are captured at each ACTION_DOWN
        // and used by the later events of the same gesture.
        final Rect actionButtonBounds = new Rect();
        // Color.parseColor throws IllegalArgumentException on an unparseable string, so the
        // coupon's normal and pressed colors must be valid color strings such as #RRGGBB.
        actionButton.setBackgroundColor(Color.parseColor(coupon.getColor()));

        // Press feedback and the click are handled by hand. Returning true for ACTION_DOWN keeps
        // the rest of the gesture coming to this listener, and the click fires only when the
        // finger lifts inside the button.
        actionButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        actionButtonBounds.set(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        v.setBackgroundColor(Color.parseColor(coupon.getColorPressed()));
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundColor(Color.parseColor(coupon.getColor()));
                        // getX and getY are relative to the button, so adding the stored left and
                        // top moves them into the rectangle's parent coordinates. Example: bounds
                        // 20,100 to 220,160 and a lift at x=50, y=30 tests 70,130, which is inside
                        // and clicks. A lift at y=80 tests 180, which is outside, so nothing
                        // happens.
                        if (actionButtonBounds.contains(actionButtonBounds.left + (int)event.getX(), actionButtonBounds.top + (int)event.getY())) {
             /* actionButton click action */
                            actionButtonClick();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging out of the button drops the pressed color, and dragging back in
                        // restores it.
                        if (actionButtonBounds.contains(actionButtonBounds.left + (int)event.getX(), actionButtonBounds.top + (int)event.getY())) {
                            v.setBackgroundColor(Color.parseColor(coupon.getColorPressed()));
                        }
                        else {
                            v.setBackgroundColor(Color.parseColor(coupon.getColor()));
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        v.setBackgroundColor(Color.parseColor(coupon.getColor()));
                        break;
                    // Any other action resets the color and reports the event as unhandled.
                    default:
                        v.setBackgroundColor(Color.parseColor(coupon.getColor()));
                        handled = false;
                        break;
                }

                return handled;
            }
        });

        // Tapping the image area does the same as the action button.
        detailCouponImageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionButtonClick();
            }
        });
    }

    /**
     * Switches the screen between video mode and offer mode. initMaps must run before
     * setVideoContainerVisible, because the latter hides or shows googleMapFragment, which
     * initMaps assigns.
     */
    private void actionsOnVideoURL(boolean videoURLReceived) {
        if (videoURLReceived) {
            videoTitle.setText(coupon.getTitle());
            videoDescription.setText(coupon.getDescription());
            actionButton.setText("WATCH VIDEO");
        }
        else {
            actionButton.setText("REDEEM OFFER");
            // Both dates use the MM/dd/yy pattern inside the text "(valid start - end)".
            validDate.setText("(valid " + DateUtils.format(coupon.getValidFrom(), "MM/dd/yy") + " - " + DateUtils.format(coupon.getValidTo(), "MM/dd/yy") + ")");
            terms.setText(coupon.getTerms());
        }
        initMaps(videoURLReceived);
        setVideoContainerVisible(videoURLReceived);
    }

    /**
     * Video mode shows the play icon, title and description and hides the dates, terms and map.
     * Offer mode is the exact reverse.
     */
    private void setVideoContainerVisible(boolean visible) {
        if(visible) {
            videoPlayIcon.setVisibility(View.VISIBLE);
            videoTitle.setVisibility(View.VISIBLE);
            videoDescription.setVisibility(View.VISIBLE);
            validDate.setVisibility(View.GONE);
            termsContainer.setVisibility(View.GONE);
            // The map is a fragment, so it is hidden and shown through a fragment transaction
            // rather than a view visibility call.
            getSupportFragmentManager().beginTransaction().hide(googleMapFragment).commit();
        }
        else {
            videoPlayIcon.setVisibility(View.GONE);
            videoTitle.setVisibility(View.GONE);
            videoDescription.setVisibility(View.GONE);
            validDate.setVisibility(View.VISIBLE);
            termsContainer.setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction().show(googleMapFragment).commit();
        }
    }

    /**
     * The fragment is always looked up because setVideoContainerVisible needs it in both modes.
     * The map itself is set up only in offer mode, so in video mode googleMap stays null and no
     * location callback is registered.
     */
    private void initMaps(boolean videoURLReceived) {
        googleMapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.coupon_detail_map_fragment));
        if(!videoURLReceived) {
            googleMap = googleMapFragment.getMap();
            // Without map services there is no map, and the screen stays without it.
            if (googleMap == null) return;

            googleMap.setMyLocationEnabled(true);
            // With this activity registered, the first location fix centers the camera and loads
            // the nearby stores.
            googleMap.setOnMyLocationChangeListener(this);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            // Scrolling is off, so the view stays centered where the fix put it; only pinch zoom
            // is allowed.
            googleMap.getUiSettings().setScrollGesturesEnabled(false);
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            googleMap.getUiSettings().setZoomGesturesEnabled(true);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
        }
    }

    /**
     * Runs on a location fix. It centers on the user, loads stores near that point, then
     * unregisters so that later fixes don't repeat the download and rebuild the list.
     */
    @Override
    public void onMyLocationChange(Location location) {
        this.moveCameraTo(new LatLng(location.getLatitude(), location.getLongitude()));

        this.loadSponsoredMarkers(location);

        //removing listener to make onMyLocationChange fire once
        if (googleMap != null) {
            googleMap.setOnMyLocationChangeListener(null);
        }
    }

    /**
     * Clears the list, then downloads sponsored markers around the given location. For each result
     * a row is inflated, bound and added, and a marker is placed on the map. After at least one
     * result, a final "Show locations on map" row is appended. A null or empty result leaves the
     * list empty.
     */
    private void loadSponsoredMarkers(final Location location) {
        final LinearLayout markersContainer = (LinearLayout)findViewById(R.id.markers_container);
        markersContainer.removeAllViews();

        // The empty id list, the user's coordinates and the value 3 are passed to the downloader
        // as they stand.
        SponsoredMarkersDownloader downloader = new SponsoredMarkersDownloader(new ArrayList<Long>(), new LatLng(location.getLatitude(), location.getLongitude()), 3);
        downloader.setSaveData(false);
        downloader.setDownloadingListener(new AbstractEntitiesGatewayDownloader.DownloadListener<SponsoredMarker>() {
            @Override
            public void onItemLoaded(SponsoredMarker item) {

            }

            @Override
            public void onAllFinished(List<SponsoredMarker> objects) {
                if (objects != null && objects.size() > 0) {
                    for (SponsoredMarker sponsoredMarker : objects) {
                        // Inflating with a null parent and attachToRoot false returns a detached
                        // row, which addView then puts into the container.
                        final View nearbyStore = LayoutInflater.from(CouponDetailActivity.this).inflate(R.layout.view_nearby_store_item, null, false);
                        bindSponsoredMarkerToView(sponsoredMarker, nearbyStore, location);
                        markersContainer.addView(nearbyStore);

                        addMarkerToMap(sponsoredMarker, IllnessType.SPONSORED, false);
                    }

                    addShowLocationsOnMapView(markersContainer);
                }
            }

            @Override
            public void onError(String errorMessage) {

            }
        });

        downloader.startDownloading();

    }

    /**
     * Reuses the store row layout as a link. The name, state and distance views are hidden, and
     * the address view carries the label.
     */
    private void addShowLocationsOnMapView(LinearLayout markersContainer) {
        View nearbyStore = LayoutInflater.from(this).inflate(R.layout.view_nearby_store_item, null, false);

        nearbyStore.findViewById(R.id.nearby_store_name).setVisibility(View.GONE);
        nearbyStore.findViewById(R.id.nearby_store_state).setVisibility(View.GONE);
        nearbyStore.findViewById(R.id.nearby_store_distance).setVisibility(View.GONE);

        TextView showLocationsOnMap = (TextView)nearbyStore.findViewById(R.id.nearby_store_address);
        showLocationsOnMap.setText("Show locations on map");

        // The params object is changed in place to give 7 dp above and below. The row is not yet
        // attached, so the next layout picks the margins up.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) showLocationsOnMap.getLayoutParams();
        marginLayoutParams.setMargins(0, Utils.dpToPixel(7), 0, Utils.dpToPixel(7));

        nearbyStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CouponDetailActivity.this, MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP goes back to an existing MainActivity in this task and
                // closes the activities above it, this screen included.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        markersContainer.addView(nearbyStore);

    }



    /**
     * Animates to the target at DEFAULT_DETAIL_ZOOM. With no map, as in video mode or without map
     * services, it does nothing.
     */
    private void moveCameraTo(LatLng target) {
        if (googleMap != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(target)
                    .zoom(DEFAULT_DETAIL_ZOOM)
                    .build();

            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }


    /**
     * Creates a fresh icon loader for each call and hands the map, marker, type and selection flag
     * to MarkerMaker. Being synchronized on the activity, calls into this method run one at a
     * time.
     */
    private synchronized void addMarkerToMap(IAbstractMapMarker abstractMarker, IllnessType illnessType, boolean selectMarker) {
        IconLoader iLoader = new SponsoredMarkerIconsLoader(this, new MarkerIconDataSource());

        new MarkerMaker(googleMap, abstractMarker, illnessType, iLoader, selectMarker).make();
    }

    /**
     * Fills one store row. The distance is the user-to-store value from
     * Utils.calculateDistanceInMiles, printed with String.valueOf followed by " mi". The marker is
     * stored as the row's tag so that one shared listener can serve every row.
     */
    private void bindSponsoredMarkerToView(final SponsoredMarker sponsoredMarker, View mapNearbyStoreItem, Location location) {
        ((TextView) mapNearbyStoreItem.findViewById(R.id.nearby_store_name)).setText(sponsoredMarker.getTitle());
        ((TextView) mapNearbyStoreItem.findViewById(R.id.nearby_store_address)).setText(sponsoredMarker.getDisplayText());
        ((TextView) mapNearbyStoreItem.findViewById(R.id.nearby_store_state)).setText(sponsoredMarker.getPopupLogo());
        ((TextView) mapNearbyStoreItem.findViewById(R.id.nearby_store_distance)).setText(String.valueOf(Utils.calculateDistanceInMiles(location.getLatitude(), location.getLongitude(), sponsoredMarker.getLat(), sponsoredMarker.getLon())) + " mi");

        mapNearbyStoreItem.setTag(sponsoredMarker);
        mapNearbyStoreItem.setOnClickListener(onNearbyStoreClickListener);
    }

    /**
     * Reads the marker back from the clicked row's tag and opens FullMapActivity with it. The
     * Parcelable cast selects the matching putExtra overload.
     */
    private View.OnClickListener onNearbyStoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SponsoredMarker sponsoredMarker = (SponsoredMarker) v.getTag();
            Intent intent = new Intent(v.getContext(), FullMapActivity.class);
            intent.putExtra(FullMapActivity.SPONSORED_MARKER, (Parcelable)sponsoredMarker);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        }
    };

    /**
     * Without a video, the coupon goes to RedeemActivity under the COUPON key.
     * With a video, playback requires a network connection; otherwise a toast is shown.
     */
    private void actionButtonClick() {

        if (Utils.isEmpty(coupon.getVideoUrl())) {
            Intent intent = new Intent(this, RedeemActivity.class);
            intent.putExtra(COUPON, coupon);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.nothing);
        }
        else {
            if (Network.isConnected()) {
                Intent intent = new Intent(this, VideoPlayerActivity.class);
                intent.putExtra(VideoPlayerActivity.VIDEO_URL, coupon.getVideoUrl());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.nothing);
            }
            else {
                showToast(R.string.internet_connection_required_text);
            }
        }
    }


    /**
     * Writes the detail image's current bitmap as a PNG into a folder named after the app inside
     * Downloads on external storage. The file name carries a timestamp, so each save makes a new
     * file. Any exception inside the try, including a false return from compress, ends in the
     * failure toast.
     */
    private void saveToSDCard() {
        BitmapDrawable drawable = (BitmapDrawable) detailCouponImage.getDrawable();
        Bitmap bmp = drawable.getBitmap();

        try {

            final File filePathOnSDCard = new File(Environment.getExternalStorageDirectory()
                    + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + getString(com.example.gateways.R.string.app_name));


            String imageNameForSDCard = "image_" + System.currentTimeMillis() + ".png";
            // mkdir creates only the last folder, so Downloads must already exist.
            if(!filePathOnSDCard.exists()) { filePathOnSDCard.mkdir(); }
            File file = new File(filePathOnSDCard, imageNameForSDCard);
            FileOutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value 90 has no effect. A failed write, e.g. on a
                // full storage, makes compress return false.
                if (!bmp.compress(Bitmap.CompressFormat.PNG, 90, out))
                    throw new IOException("Image not written: " + file);

                out.flush();
            } finally {
                // close runs in finally, so the stream is released even when compress fails.
                out.close();
            }

            Toast.makeText(this, "Image saved in Downloads.", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Image could not be saved.", Toast.LENGTH_SHORT).show();
        }
    }
}
