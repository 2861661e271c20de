/*
 * Drives the app's main map screen: it shows illness reports for the selected illness filter, the
 * user's own reports or sponsored markers, and switches to radar image overlays when zoomed out.
 * onCreate picks the filter from launch extras, starts the illness-form download, and then either
 * runs init or sends the user to login first, with init following once login returns. Every camera
 * move calls attemptLoadIllness, which stops running downloads, chooses markers or a ground
 * overlay from the zoom, and starts downloaders whose listener draws each item as it arrives.
 * Shared state includes the selected filter id in AppSettings (-1 selects My Reports), the static
 * googleMap, which stays null until initMap runs, and the radar frame array and counter used by
 * the radar timer. Reports arrive as EventBus events, are sent through SelfReportGateway, and once
 * the server accepts them they are stored locally and drawn.
 */
package com.welrilia.activity.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.api.connection.gateway.DomainGatewayResult;
import com.api.connection.gateway.interfaces.DomainGatewayHandler;
import com.crashlytics.android.Crashlytics;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.welrilia.AppSettings;
import com.welrilia.Notification.NotificationActivity;
import com.welrilia.activity.AboutUsActivity;
import com.welrilia.activity.AlertsActivity;
import com.welrilia.activity.FacebookActionBarActivity;
import com.welrilia.activity.LoginActivity;
import com.welrilia.activity.SearchLocationActivity;
import com.welrilia.activity.coupon.CouponActivity;
import com.welrilia.activity.filter.FiltersActivity;
import com.welrilia.activity.groups.GroupDetailActivity;
import com.welrilia.activity.groups.SearchGroupsActivity;
import com.welrilia.activity.invite.InviteFriendsActivity;
import com.welrilia.activity.main.info.IllnessReportInfoWindowView;
import com.welrilia.activity.main.info.LogoIconDataSource;
import com.welrilia.activity.main.info.SponsoredMarkerEventHandler;
import com.welrilia.activity.main.info.SponsoredMarkerInfoWindowView;
import com.welrilia.activity.main.loading.IconLoader;
import com.welrilia.activity.main.loading.SponsoredMarkerIconsLoader;
import com.welrilia.activity.main.loading.image.ImageLoader;
import com.welrilia.activity.main.loading.image.ImageLoadingListener;
import com.welrilia.activity.main.maker.DefaultMarkerIconLoader;
import com.welrilia.activity.main.maker.MapWrapperLayout;
import com.welrilia.activity.main.maker.MarkerIconDataSource;
import com.welrilia.activity.main.maker.MarkerMaker;
import com.welrilia.activity.main.menu.GroupItem;
import com.welrilia.activity.main.menu.MainMenu;
import com.welrilia.activity.main.menu.MenuItem;
import com.welrilia.activity.profile.ProfileActivity;
import com.welrilia.activity.report.ReportActivity;
import com.welrilia.alerts.AlertsFragmentListener;
import com.welrilia.api.gateways.illness.MyIllnessGateway;
import com.welrilia.api.gateways.illness.SelfReportGateway;
import com.welrilia.api.json_dal.SelfReportResultJson;
import com.welrilia.bll.controllers.IllnessController;
import com.welrilia.bll.controllers.IllnessFormController;
import com.welrilia.bll.controllers.MyGroupsController;
import com.welrilia.bll.controllers.MyIllnessController;
import com.welrilia.bll.controllers.SHealthIllnessController;
import com.welrilia.bll.controllers.SponsoredMarkerController;
import com.welrilia.dal.entities.IllnessForm;
import com.welrilia.dal.entities.illness.AbstractMapMarker;
import com.welrilia.dal.entities.illness.Illness;
import com.welrilia.dal.entities.illness.MyIllness;
import com.welrilia.dal.entities.illness.SHealthIllness;
import com.welrilia.dal.entities.illness.SponsoredMarker;
import com.welrilia.dal.interfaces.illness.IAbstractMapMarker;
import com.welrilia.dialog.CommonAlertDialog;
import com.welrilia.download.AbstractEntitiesGatewayDownloader;
import com.welrilia.download.IllnessDownloader;
import com.welrilia.download.IllnessFormDownloader;
import com.welrilia.download.SponsoredMarkersDownloader;
import com.welrilia.event.MyReportClicked;
import com.welrilia.event.ReportDeleted;
import com.welrilia.event.ReportSubmitEvent;
import com.welrilia.facebook.ShareCallback;
import com.welrilia.flurry.FlurryAgent;
import com.welrilia.font.StylizedTextView;
import com.welrilia.forecast.ForecastPanelFragment;
import com.welrilia.forecast.ForecastPanelListener;
import com.welrilia.forecast.ForecastSharingListener;
import com.welrilia.gps.GPSTrackingNotifier;
import com.welrilia.share.dialog.ShareDialogBuilder;
import com.welrilia.share.twitter.PrepareRequestTokenActivity;
import com.welrilia.share.twitter.TwitterUtils;
import com.welrilia.shealth.SHealthData;
import com.welrilia.shealth.SHealthDataStore;
import com.welrilia.shealth.SHealthResultListener;
import com.welrilia.shealth.TemperatureReader;
import com.welrilia.shealth.TempratureWriter;
import com.welrilia.welrilia.R;
import com.welrilia.utils.Callback;
import com.welrilia.utils.DateUtils;
import com.welrilia.utils.GeocoderHelper;
import com.welrilia.utils.InternetAvailability;
import com.welrilia.utils.Utils;
import com.slidinglayer.SlidingLayer;
import com.urbanairship.google.PlayServicesUtils;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself with the map in initMap and setZoom as camera listener, one-shot location
 * listener and info window adapter. The forecast panel and alerts fragment call back into it
 * through the implemented listener interfaces.
 */
public class MainActivity extends FacebookActionBarActivity implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMyLocationChangeListener, AlertsFragmentListener, GoogleMap.InfoWindowAdapter, ForecastPanelListener, ForecastSharingListener {

    public static final String ILLNESS_ID = "illnessId";

    /**
     * Extra keys read from launch intents, onNewIntent and notification results. ILLNESS_FORM_ID
     * carries an illness id that is resolved to the form containing it through loadContainIllness.
     * ILLNESS_FORM_GROUP_ID carries a form id that is loaded directly.
     */
    public static final String ILLNESS_FORM_ID = "illnessForm";
    public static final String ILLNESS_FORM_GROUP_ID = "illnessGroupForm";

    /**
     * Extra keys for a camera target. setZoom honours them only when one of the two form extras is
     * also present, and only when both coordinates are there.
     */
    public static final String LAT = "lat";
    public static final String LON = "lon";

    public static final String APP_SHEALTH_TAG = "Welrilia ShealthTag";

    /**
     * Local stores, one per marker kind. getInfoWindow looks markers up by id in these stores, so
     * a marker whose row was deleted gets no custom info window. clearMap empties the illness and
     * sponsored stores but leaves the user's own reports in place.
     */
    private final IllnessController illnessController = new IllnessController();
    private final MyIllnessController myIllnessController = new MyIllnessController();
    private final SponsoredMarkerController sponsoredMarkerController = new SponsoredMarkerController();

    /**
     * Static so that getLocation can read it without an instance. It stays null until the posted
     * initMap runs, and onDestroy clears it only when it still belongs to this screen's fragment.
     */
    private static GoogleMap googleMap;
    /**
     * Zoom thresholds are compared with a strict greater-than. At zoom 7.0 the map shows the radar
     * overlay. At 7.5 it shows illness markers but no sponsored ones, and sponsored markers appear
     * only above 11. The radar button zooms to 4, and moveCameraTo always zooms to 12.
     */
    private final static int MIN_VISIBLE_ZOOM_LEVEL = 7;
    private final static int SPONSOR_MARKER_DISPLAY_LEVEL = 11;
    private final static int START_RADAR_ZOOM_LEVEL = 4;
    private static final int DEFAULT_DETAIL_ZOOM = 12;

    /**
     * Caps handed to the illness and sponsored downloaders as their maximum item counts.
     */
    public final static int MAX_SICKS_COUNT = 250;
    public final static int MAX_SPONSOR_COUNT = 5;

    /**
     * Kept so that stopLoading can stop the previous request before a reload starts a new one.
     */
    private IllnessDownloader illnessDownloader;
    private SponsoredMarkersDownloader sponsoredMarkersDownloader;

    private StylizedTextView btTitle;

    private MainMenu mainMenu;
    private DrawerLayout drawerLayout;
    private SlidingLayer forecastSlidingLayer;
    private MapWrapperLayout mapWrapperLayout;

    /**
     * Set to true when the form download starts, so repeated attemptLoadIllness calls do not start
     * a second one. It is set back to false on error, so the next call retries. Without a
     * connection it stays false and no download starts.
     */
    private boolean illnessFormLoaded = false;
    /**
     * Makes the empty My Reports dialog appear at most once until the filter screen returns OK,
     * which resets it.
     */
    private boolean isShowedMyReportsDialog = false;
    /**
     * Id of the user's report whose info window should open the next time My Reports markers are
     * drawn. attemptLoadIllness uses it once and then sets it to null.
     */
    private Long lastMyIllnessId = null;
    /**
     * Marks that init has run. init can run from onCreate or from the login result, and that path
     * checks this flag so the views and map are not set up twice.
     */
    private boolean init = false;

    private SHealthDataStore healthDataStore;

    private View widgetHelpScreen;
    /**
     * Checked first by the back key, so an open help screen is hidden before the drawer or the
     * forecast layer is closed.
     */
    private boolean isWidgetHelpScreenShowing = false;

    /**
     * A non-null timer means the radar is playing. The radar click listener uses this to choose
     * between play and pause, and pauseRadar sets it back to null.
     */
    private Timer radarTimer = null;
    private LinearLayout accountSettingsContainer;

    /**
     * Consumes query submission by returning true and leaves text changes unhandled by returning
     * false.
     */
    private SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            return false;
        }
    };

    /**
     * Dispatches drawer menu taps on the item id. Screens that can change what the map shows are
     * started for a result, and onActivityResult handles their return.
     */
    private MainMenu.MainMenuItemClickListener mainMenuItemClickListener = new MainMenu.MainMenuItemClickListener() {
        @Override
        public void onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getId().intValue()) {
                case MenuItem.ILLNESS_ID:
                    startFilterActivity(true);
                    break;
                case MenuItem.ALERT_ID:
                    startActivityForResult(new Intent(MainActivity.this, AlertsActivity.class), ACTIVITY_ALERTS);
                    Map<String, String> params=new HashMap<>();
                    params.put("Direction","Open");
                    FlurryAgent.logEvent("Settings Button Tapped",params);
                    break;
                case MenuItem.INVITE_ID:
                    Intent intent=new Intent(MainActivity.this,InviteFriendsActivity.class);
                    intent.putExtra("from_main",true);
                    startActivity(intent);
                    break;
                case MenuItem.NOTIFICATION_ID:
                    startActivityForResult(new Intent(MainActivity.this, NotificationActivity.class), ACTIVITY_NOTIFICATIONS);
                    break;
                case MenuItem.SPECIAL_OFFERS_ID:
                    startActivity(new Intent(MainActivity.this, CouponActivity.class));
                    break;
                case MenuItem.ABOUT_ID:
                    startActivity(new Intent(MainActivity.this, AboutUsActivity.class));
                    break;
                case MenuItem.LOGIN_PROFILE_ID:
                    // Logged-in users open the profile. Others get the login screen with request
                    // code ACTIVITY_LOGIN, whose result runs init if needed and reloads the map.
                    if (AppSettings.isLogged()) {
                        startActivityForResult(new Intent(MainActivity.this, ProfileActivity.class), ACTIVITY_PROFILE);
                    } else {
                        startLoginActivity(false, false,true);
                    }
                    break;
                case MenuItem.SHEALTH_ID:
                    // If the user was asked before, this reconnects the health service or
                    // re-requests permissions. Otherwise a one-time dialog is shown, and its
                    // button records that the user was asked before connecting.
                    if (healthDataStore != null) {
                        if (AppSettings.isSHealthNotificationAsked()) {
                            if (healthDataStore.isConnected()) {
                                healthDataStore.askPermissions(true);
                            } else {
                                healthDataStore.connectService(true);
                            }
                        } else {
                            final Dialog dialog = new Dialog(MainActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_connect_shealth);
                            dialog.findViewById(R.id.btConnectToSHealth).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppSettings.setSHealthNotificationAsked(true);
                                    dialog.dismiss();
                                    healthDataStore.connectService(true);
                                }
                            });
                            dialog.show();
                        }
                    }
                    break;
            }
        }

        @Override
        public void onGroupItemClick(GroupItem groupItem) {
            // Opening a group needs both a connection and a logged-in user. A toast explains
            // whichever one is missing, and the connection check comes first.
            if (InternetAvailability.hasInternetConnection(MainActivity.this)) {
                if (AppSettings.isLogged()) {
                    Intent intent = new Intent(MainActivity.this, GroupDetailActivity.class);
                    intent.putExtra(GroupDetailActivity.GROUP_ID, groupItem.getId());
                    intent.putExtra(GroupDetailActivity.FOURSQUARE_ID, groupItem.getFoursquareId());
                    startActivity(intent);
                } else {
                    showToast(R.string.login_error);
                }
            } else {
                showToast(R.string.internet_connection_required_text);
            }
        }
    };

    private ImageView radarImageView;
    private TextView tvRadarNumber;
    private TextView tvRadarText;

    /**
     * Shared by the radar icon, number and label, so tapping any of the three toggles play and
     * pause.
     */
    private View.OnClickListener radarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (radarTimer == null) {//play
                if (InternetAvailability.hasInternetConnection(MainActivity.this)) {
                    if (forecastSlidingLayer.isOpened())
                        closeLayer();

                    // Radar frames are fetched per illness filter, so with My Reports selected (no
                    // saved form) only an alert is shown.
                    if (getSavedFilterIllness() != null) {
                        // Zooming out to 4 goes below MIN_VISIBLE_ZOOM_LEVEL. That matters because
                        // the timer draws a frame only while canShowIllnessMarkers is false. When
                        // markers are already hidden, the camera is left where it is.
                        if (canShowIllnessMarkers()) {
                            setMapZoom(START_RADAR_ZOOM_LEVEL);
                        }
                        addGroundOverlayForRadar();

                    } else {
                        CommonAlertDialog.showAlertDialog(MainActivity.this, "", "Radar feature not available when viewing the My Reports Map.");
                    }
                } else {
                    showToast(R.string.internet_connection_required_text);
                }
            } else {//pause
                pauseRadar();
            }
        }
    };

    /**
     * Request codes that onActivityResult switches on. Each must stay distinct from the others.
     */
    private static final int ACTIVITY_FILTER_REQUEST_CODE = 1;
    private static final int ACTIVITY_REPORT_REQUEST_CODE = 2;
    private static final int ACTIVITY_SEARCH_LOCATION_REQUEST_CODE = 3;
    private static final int ACTIVITY_ALERTS = 4;
    private static final int ACTIVITY_TWITTER_LOGIN = 6;
    private static final int ACTIVITY_SEND_SMS = 7;
    private static final int ACTIVITY_LOGIN = 8;
    private static final int ACTIVITY_LOGIN_BEFORE_REPORT = 9;
    private static final int ACTIVITY_NOTIFICATIONS = 10;
    private static final int ACTIVITY_PROFILE = 11;
    /**
     * Passed to the share dialog as the maximum message length for Twitter.
     */
    private static final int TWEET_MAX_LENGTH = 140;

    /**
     * Radar frame counter that counts down from 5 to 1. The frame shown at count n is
     * radarImages[n - 1], the image for n days ago.
     */
    private int count = 5;
    /**
     * Index d - 1 holds the image for d days ago, with d from 1 to 5. A null slot means that day
     * is not loaded.
     */
    private Bitmap[] radarImages = new Bitmap[5];
    private boolean myReportsLoaded = false;

    /**
     * Non-null while a radar overlay is on the map. attemptLoadIllness clears the map when zooming
     * into marker view if one is present, and addGroundOverlay redraws only when it is null or the
     * filter changed.
     */
    private GroundOverlay mapGroundOverlay;

    /**
     * Filter id that the cached radar images were fetched for. A mismatch with the selected filter
     * forces both overlay paths to clear the cache and reload.
     */
    private Long lastLoadedId;
    /**
     * Held across the Twitter login round trip, so that sendTweet can use the message after
     * ACTIVITY_TWITTER_LOGIN returns OK.
     */
    private String shareMessage;

    /**
     * Tapping the title opens the filter screen without the horizontal transition used from the
     * menu.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startFilterActivity(false);
        }
    };
    private final GoogleMap.OnMyLocationButtonClickListener onMyLocationButtonClickListener = new GoogleMap.OnMyLocationButtonClickListener(){
        @Override
        public boolean onMyLocationButtonClick() {
            if (googleMap != null) {
                Location location = googleMap.getMyLocation();
                FlurryAgent.logEvent("My Location");
                if (location == null) {
                    if (!GPSTrackingNotifier.isGpsEnabled(MainActivity.this)) {
                        GPSTrackingNotifier.showGpsActivity(getApplicationContext());
                    }
                } else {
                    updateForecast(location);
                }
            }
            return false;
        }
    };

    /**
     * Only the finished open and close states are logged, so partial drags produce no analytics
     * event.
     */
    private final SlidingLayer.OnInteractListener onSlidingLayerInteractListener = new SlidingLayer.OnInteractListener() {
        @Override
        public void onOpen() {

        }

        @Override
        public void onClose() {

        }

        @Override
        public void onOpened() {
            logFlurryForecast(true);
        }

        @Override
        public void onClosed() {
            logFlurryForecast(false);
        }

        private void logFlurryForecast(boolean isOpened) {
            Map<String, String> params = new HashMap<>();
            params.put("Shown", String.format("%s", isOpened ? "Yes" : "No"));
            FlurryAgent.logEvent("Toggle Forecast Visibility Tapped", params);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the views created
        // afterwards.
        setTheme(com.example.gateways.R.style.AppTheme);
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_main);
        hideActionBar();
        EventBus.getDefault().register(this);

        // Widget and notification launches may select a filter. The group extra is only checked
        // when the illness extra is absent, and a form that cannot be found leaves the stored
        // filter unchanged.
        IllnessForm fromWidget = null;
        if (getIntent().hasExtra(ILLNESS_FORM_ID)) {
            fromWidget = new IllnessFormController().loadContainIllness(getIntent().getLongExtra(ILLNESS_FORM_ID, 0L));
        } else if (getIntent().hasExtra(ILLNESS_FORM_GROUP_ID)) {
            fromWidget = new IllnessFormController().loadById(getIntent().getLongExtra(ILLNESS_FORM_GROUP_ID, 0L));
        }

        if (fromWidget != null) {
            AppSettings.setSelectedFilterId(fromWidget.getId());
        }

        // The logged id is always read from ILLNESS_FORM_ID, defaulting to 0, and is added only
        // when a form was resolved.
        if (getIntent().getBooleanExtra("FromWidget", false)) {
            Map<String, String> params=new HashMap<>();
            if(fromWidget!=null) {
                params.put("illnessId",""+getIntent().getLongExtra(ILLNESS_FORM_ID, 0L));
            }
            FlurryAgent.logEvent("Widget Installed",params);
        }

        // Created before init, because init connects it and the report button reads from it.
        healthDataStore = new SHealthDataStore(this);

        loadIllnessFormIfNeeded();

        // A user who is neither logged in nor has skipped login goes to login first with firstLoad
        // set. init then waits for the ACTIVITY_LOGIN result.
        if (!AppSettings.isLogged()&&!AppSettings.isLoginSkip()) {
            startLoginActivity(true, false,false);
        } else {
            init();
        }

        InternetAvailability.checkInternetOrShowAlert(this);

        // Runs after the login decision. When init was deferred, drawerLayout is still null, which
        // is why the menu deep link checks it.
        handleDeepLink(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Notification and widget taps that reach the running map carry the launch extras: they
        // select the filter and move the camera as on a launch.
        if (intent.hasExtra(ILLNESS_FORM_ID) || intent.hasExtra(ILLNESS_FORM_GROUP_ID)) {
            // setIntent has to come first because setZoom reads getIntent. Without it, the camera
            // would use the coordinates of the earlier launch intent.
            setIntent(intent);
            IllnessForm fromWidget = intent.hasExtra(ILLNESS_FORM_ID) ? new IllnessFormController().loadContainIllness(intent.getLongExtra(ILLNESS_FORM_ID, 0L))
                    : new IllnessFormController().loadById(intent.getLongExtra(ILLNESS_FORM_GROUP_ID, 0L));
            if (fromWidget != null) {
                AppSettings.setSelectedFilterId(fromWidget.getId());
                clearAllAndReload();
            }
            setZoom();
        }
        handleDeepLink(intent);
    }

    /**
     * Each resume resets the menu. When no stored form matches the selected filter, including My
     * Reports, the map is redrawn so returning screens that changed reports take effect.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mainMenu != null) {
            mainMenu.reset();
        }

        if (getSavedFilterIllness() == null)
            attemptLoadIllness();
    }

    @Override
    public void onPause() {
        // Pausing stops the timer so it does not keep posting frames while the screen is hidden.
        // Playback resumes only when the user taps the radar again.
        pauseRadar();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Play Services problems are reported to the user only when the store is available. Any
        // exception from these checks is swallowed, so onStart always completes.
        try {
            if (PlayServicesUtils.isGooglePlayStoreAvailable()) {
                PlayServicesUtils.handleAnyPlayServicesError(this);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-up events are handled. Menu toggles the drawer. Back closes, in order, the
        // widget help screen, the drawer and the forecast layer, and falls through to the default
        // handling once none of them is open.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MENU:
                    if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    } else {
                        drawerLayout.openDrawer(Gravity.LEFT);
                    }
                    return true;
                case KeyEvent.KEYCODE_BACK:
                    if (isWidgetHelpScreenShowing) {
                        if (widgetHelpScreen != null) {
                            widgetHelpScreen.setVisibility(View.GONE);
                        }
                        isWidgetHelpScreenShowing = false;
                        return true;
                    } else if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        return true;
                    } else if (forecastSlidingLayer.isOpened()) {
                        closeLayer();
                        return true;
                    }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Sets up the drawer, forecast slider and action bar, connects the health service and deletes
     * stored illness and sponsored rows, so a session starts with empty marker stores. The map
     * itself is set up later through posted runnables.
     */
    private void init() {
        init = true;

        initDrawerLayout();
        initForecastSlider();
        initActionBar();

        healthDataStore.connectService();

        illnessController.deleteAll();
        sponsoredMarkerController.deleteAll();

        if (!AppSettings.hasUserSeenWidgetScreen()) {
            showWidgetHelpScreen();
        }

        // Posted to the main thread's queue, so map setup, radar views and the first camera move
        // run after the current call returns. setZoom depends on initMap having assigned
        // googleMap.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initMap();
                initRadarView();
                setZoom();
            }
        });

        // After 2 s the forecast panel opens and loads for the current location if one is known.
        // Exceptions here are swallowed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    forecastSlidingLayer.openLayer(true);
                    if (googleMap != null) {
                        if (googleMap.getMyLocation()
                                != null) {
                            updateForecast(googleMap.getMyLocation());
                        }
                    }
                } catch (Exception e) {

                }
            }
        }, 2000);

        // The GPS prompt is delayed 3 s, after the forecast panel has had time to open.
        if (!GPSTrackingNotifier.isGpsEnabled(this)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    GPSTrackingNotifier.showGpsActivity(MainActivity.this);
                }
            }, 3000);
        }
    }

    private void showWidgetHelpScreen() {

    }

    /**
     * The form list feeds getSavedFilterIllness, so the map is reloaded once every form has been
     * stored. The flag is set before the download starts, and an error clears it again so a later
     * call can retry.
     */
    private void loadIllnessFormIfNeeded() {
        if (!illnessFormLoaded && InternetAvailability.hasInternetConnection(this)) {
            illnessFormLoaded = true;

            IllnessFormDownloader illnessFormDownloader = new IllnessFormDownloader();

            illnessFormDownloader.setDownloadingListener(new AbstractEntitiesGatewayDownloader.DownloadListener<IllnessForm>() {
                @Override
                public void onItemLoaded(IllnessForm illnessForm) {

                }

                @Override
                public void onAllFinished(List<IllnessForm> illnessForms) {
                    attemptLoadIllness();
                    illnessFormLoaded = true;
                }

                @Override
                public void onError(String result) {
                    illnessFormLoaded = false;
                }
            });

            illnessFormDownloader.startDownloading();
        }
    }

    private void initDrawerLayout() {
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        // Opening the drawer is logged. The menu is reset when the drawer starts settling while it
        // is not fully open, that is, as it closes.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {

            }

            @Override
            public void onDrawerOpened(View view) {
                FlurryAgent.logEvent("Main menu tapped");
            }

            @Override
            public void onDrawerClosed(View view) {
            }

            @Override
            public void onDrawerStateChanged(int state) {
                if (!drawerLayout.isDrawerOpen(Gravity.LEFT) && state == DrawerLayout.STATE_SETTLING) {
                    if (mainMenu != null)
                        mainMenu.reset();
                }
            }
        });

        initMenus();
    }

    private void initMenus() {
        // Searching "my groups" goes straight to group search. Any other search first
        // reverse-geocodes the user's location into an "admin area, locality, country" string. A
        // null address gives a toast instead of a search.
        mainMenu = new MainMenu(this, new MainMenu.GroupSearchListener() {
            @Override
            public void onGroupSearch(final String query, boolean myGroup) {
                if (myGroup) {
                    Utils.hideSoftKeyboard(getCurrentFocus());
                    Intent intent = new Intent(MainActivity.this, SearchGroupsActivity.class);
                    intent.putExtra("searchQuery", query);
                    intent.putExtra("myGroups", true);
                    startActivity(intent);
                } else {
                    GeocoderHelper.fetchAddress(MainActivity.this, googleMap.getMyLocation(), new Callback<Address>() {
                        @Override
                        public void call(Address address) {
                            Utils.hideSoftKeyboard(getCurrentFocus());
                            if (address != null) {
                                String userLocationOnMap = address.getAdminArea() + ", " + address.getLocality() + ", " + address.getCountryName();
                                Intent intent = new Intent(MainActivity.this, SearchGroupsActivity.class);
                                intent.putExtra("searchLocation", userLocationOnMap);
                                intent.putExtra("searchQuery", query);
                                startActivity(intent);
                            } else {
                                showToast(R.string.cant_detect_location_error);
                            }
                        }
                    });
                }
            }
        }, mainMenuItemClickListener);
        ((ScrollView) findViewById(R.id.main_menu_container)).addView(mainMenu.getView());
    }

    private void initForecastSlider() {
        // Pins the forecast layer to the top at full width, with its height taken from the slider
        // dimension. Shadows are removed, and the grabber and offset widths come from resources.
        forecastSlidingLayer = (SlidingLayer) findViewById(R.id.slidingLayer1);

        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) forecastSlidingLayer.getLayoutParams();
        forecastSlidingLayer.setStickTo(-4);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        rlp.height = getResources().getDimensionPixelSize(R.dimen.slider_layer_width);
        forecastSlidingLayer.setLayoutParams(rlp);
        forecastSlidingLayer.setShadowWidth(0);
        forecastSlidingLayer.setShadowDrawable(null);
        forecastSlidingLayer.setSlidingEnabled(true);
        forecastSlidingLayer.setGrabberWidth(getResources().getDimensionPixelOffset(R.dimen.slider_grabber_width));
        forecastSlidingLayer.setOffsetWidth(getResources().getDimensionPixelOffset(R.dimen.slider_offset_width));

        forecastSlidingLayer.setOnInteractListener(onSlidingLayerInteractListener);
    }

    /**
     * Finds the title, menu and report buttons and wires their clicks. init calls this before
     * anything else can touch btTitle, and setTitle null-checks it.
     */
    private void initActionBar() {
        btTitle = (StylizedTextView) findViewById(R.id.main_title_tv);

        ImageButton burgerButton = (ImageButton) findViewById(R.id.burger_button);
        ImageButton reportButton = (ImageButton) findViewById(R.id.report_button);

        btTitle.setOnClickListener(onClickListener);
        burgerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout != null) {
                    if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    } else {
                        drawerLayout.openDrawer(Gravity.LEFT);
                    }
                }
            }
        });

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reporting needs a login. Otherwise login starts with
                // ACTIVITY_LOGIN_BEFORE_REPORT, and a successful login there opens ReportActivity
                // without the entry animation.
                if (AppSettings.isLogged()) {
                    Intent intent = new Intent(MainActivity.this, ReportActivity.class);
                    intent.putExtra("can_write_fever", healthDataStore.canWriteBodyTemperature());
                    intent.putExtra(ReportActivity.START_WITH_ANIMATION, true);
                    startActivityForResult(intent, ACTIVITY_REPORT_REQUEST_CODE);
                } else {
                    startLoginActivity(ACTIVITY_LOGIN_BEFORE_REPORT, false, true, false);
                }
            }
        });
    }

    private void initMap() {
        // Any failure, such as the fragment not being ready, is printed and leaves googleMap as it
        // was. Map-dependent methods therefore check it for null.
        try {
            googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(
                    R.id.mapFragment)).getMap();

            googleMap.setMyLocationEnabled(true);
            googleMap.setOnCameraChangeListener(this);
            googleMap.setOnMyLocationButtonClickListener(onMyLocationButtonClickListener);
            googleMap.setInfoWindowAdapter(this);
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(false);

            mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.map_relative_layout);
            // The wrapper receives the map and a 59 dp offset converted to pixels by
            // getPixelsFromDp.
            mapWrapperLayout.init(googleMap, getPixelsFromDp(this, 59));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Animates to the given zoom. The resulting camera change reloads the map through
     * onCameraChange.
     */
    private void setMapZoom(float zoomLevel) {
        if (googleMap != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(zoomLevel);

            googleMap.animateCamera(cameraUpdate);
        }
    }

    /**
     * Returns null when the map is not set up or getMyLocation throws.
     */
    public static Location getLocation(){
        Location location=null;
        try {
            if(googleMap!=null){
                location=googleMap.getMyLocation();
            }
        }catch (Exception ex){
            return null;
        }
        return location;
    }

    private void initRadarView() {
        radarImageView = (ImageView) findViewById(R.id.radarImageView);
        radarImageView.setOnClickListener(radarClickListener);
        tvRadarNumber = (TextView) findViewById(R.id.tvRadarNumber);
        tvRadarNumber.setOnClickListener(radarClickListener);
        tvRadarText = (TextView) findViewById(R.id.tvRadarText);
        tvRadarText.setOnClickListener(radarClickListener);
    }

    /**
     * Swaps the icon to pause and shows the day labels. It then ticks every 2000 ms starting at
     * once, and posts each tick to the UI thread, since map and view calls must run there.
     */
    private void startRadar() {
        radarImageView.setImageResource(R.drawable.radar_pause);
        tvRadarNumber.setVisibility(View.VISIBLE);
        tvRadarText.setVisibility(View.VISIBLE);
        radarTimer = new Timer();
        radarTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public synchronized void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Wraps the counter. It shows 5, 4, 3, 2 and 1, reaches 0, and the next
                        // tick resets it to 5, so playback loops.
                        if (count <= 0 || count > 5)
                            count = 5;
                        tvRadarNumber.setText(String.valueOf(count));
                        tvRadarText.setText(count == 1 ? getString(R.string.day_ago) : getString(R.string.days_ago));
                        // The whole map is cleared on every frame. A frame is drawn only while
                        // markers are hidden and its slot holds an image, so a missing day shows
                        // an empty map for that tick.
                        clearMap();
                        if (!canShowIllnessMarkers()) {
                            Bitmap overlayBitmap = radarImages[count - 1];
                            if (overlayBitmap != null) {
                                LatLng southwest = new LatLng(37, -96.1);
                                GroundOverlayOptions options = new GroundOverlayOptions();
                                options.image(BitmapDescriptorFactory.fromBitmap(overlayBitmap)).position(southwest, 5050000);
                                mapGroundOverlay = googleMap.addGroundOverlay(options);
                            }
                        }
                        count--;
                    }
                });
            }
        }, 0, 2000);
    }

    private void pauseRadar() {
        if (radarTimer != null) {
            // The counter was already moved past the frame on screen, so incrementing it makes the
            // next play redraw that frame. For example, showing 3 leaves count at 2, pause raises
            // it to 3, and play shows 3 again at once.
            count++;
            radarImageView.setImageResource(R.drawable.radar_play);
            tvRadarNumber.setVisibility(View.INVISIBLE);
            tvRadarText.setVisibility(View.INVISIBLE);
            // purge and cancel stop future ticks, and the null marks the radar as paused for the
            // click listener.
            radarTimer.purge();
            radarTimer.cancel();
            radarTimer = null;
        }
    }

    private void resetRadar() {
        pauseRadar();
        // Stops playback and rewinds to the 5-days-ago frame without dropping cached images.
        count = 5;
    }

    /**
     * Nulls every slot, so the day 5 check in addGroundOverlayForRadar forces a full reload.
     */
    private void clearBitmapArray() {
        for (int i = 0; i < radarImages.length; i++) {
            radarImages[i] = null;
        }
    }

    /**
     * Draws the still 1-day-ago overlay while zoomed out and not playing. attemptLoadIllness calls
     * it on every camera move, so it reloads only when no overlay exists or the filter changed.
     */
    private void addGroundOverlay() {
        if (googleMap != null) {
            if (radarTimer == null) {
                if (mapGroundOverlay == null || lastLoadedId == null || !lastLoadedId.equals(AppSettings.getSelectedFilterId())) {
                    lastLoadedId = AppSettings.getSelectedFilterId();
                    clearMap();
                    clearBitmapArray();
                    // Only day 1 is fetched here, and the other slots stay null. The callback runs
                    // only if the selected form is unchanged when the image arrives.
                    loadRadarImage(1, new Callback<Integer>() {
                        @Override
                        public void call(Integer day) {
                            try {
                                LatLng southwest = new LatLng(37, -96.1);
                                GroundOverlayOptions options = new GroundOverlayOptions();
                                options.image(BitmapDescriptorFactory.fromBitmap(radarImages[day - 1])).position(southwest, 5050000);
                                mapGroundOverlay = googleMap.addGroundOverlay(options);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    }

    private void addGroundOverlayForRadar() {
        if (googleMap != null) {
            // The day 5 slot being filled, for the filter still selected, is the test for "all
            // radar images cached". In that case play resumes without a reload. Otherwise every
            // slot is cleared and all five days are fetched again for the selected filter.
            if (radarImages[radarImages.length - 1] == null || lastLoadedId == null || !lastLoadedId.equals(AppSettings.getSelectedFilterId())) {
                lastLoadedId = AppSettings.getSelectedFilterId();
                clearMap();
                clearBitmapArray();

                // A non-cancelable progress dialog blocks the screen while all five days are
                // requested at once. It is dismissed and playback starts when the day 5 image
                // arrives. Slots still empty at that point are skipped by the timer.
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Loading radar data...");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
                for (int i = 1; i <= radarImages.length; i++) {
                    loadRadarImage(i, new Callback<Integer>() {
                        @Override
                        public void call(Integer day) {
                            try {
                                if (day == 5) {
                                    progressDialog.dismiss();
                                    startRadar();
                                }
                            } catch (Exception ex) {
                                progressDialog.dismiss();
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            } else {
                startRadar();
            }
        }
    }

    /**
     * Builds the image URL from the selected form's illness ids, sorted in place and joined with
     * "-", a population value of 1, and the EST date day days back. For ids [12, 3] and day 2 the
     * name is "3-12byPop1days" plus that date and ".png".
     */
    private void loadRadarImage(int day, Callback<Integer> callback) {
        IllnessForm illnessForm = getSavedFilterIllness();
        if (illnessForm != null) {
            final int POPULATION = 1;
            String date = DateUtils.getCurrentESTDate("yyyy-MM-dd", -day);
            List<Long> ids = illnessForm.getIllnessIds();
            Collections.sort(ids);
            String idsStr = Utils.join(ids, "-");
            String url = this.getResources().getString(R.string.app_url) + "/images/sickmap/low/" + idsStr + "byPop" + POPULATION + "days" + date + ".png";
            final long illnessFormId = illnessForm.getId();
            // The form id is captured before loading. An image that arrives after the user
            // switched filters is dropped and its callback is not run. With no saved form nothing
            // is requested and the callback is never called.
            new ImageLoader(this).loadImage(url, new ImageLoadingListener() {
                @Override
                public void loaded(Bitmap bitmap, String requestUrl) {
                    IllnessForm illnessForm = getSavedFilterIllness();
                    if (illnessForm != null && illnessFormId == illnessForm.getId()) {
                        radarImages[day - 1] = bitmap;
                        if (callback != null) {
                            callback.call(day);
                        }
                    }
                }
            });
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncation. For example, 59 dp at density
     * 1.5 is 88.5, which becomes 89, and at density 2.0 it is 118.0, which stays 118.
     */
    public static int getPixelsFromDp(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Looks the forecast panel up by its container id each time instead of caching it.
     */
    private ForecastPanelFragment findForecastFragment() {
        return (ForecastPanelFragment) getSupportFragmentManager().findFragmentById(R.id.flForecastFragment);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards orientation changes to the forecast panel.
        findForecastFragment().handleOrientationChange(newConfig.orientation);
    }

    /**
     * Launches from a widget or notification move the camera only to the LAT and LON extras.
     * Otherwise the camera goes to the user's location when known. When it is unknown, it waits
     * for the first fix and, if GPS is off, falls back to a fixed coordinate and its forecast.
     */
    private void setZoom() {
        Intent intent = getIntent();
        if (intent != null && (intent.hasExtra(ILLNESS_FORM_ID) || intent.hasExtra(ILLNESS_FORM_GROUP_ID))) {
            if (intent.hasExtra(LAT) && intent.hasExtra(LON)) {
                LatLng target = new LatLng(intent.getDoubleExtra(LAT, 0), intent.getDoubleExtra(LON, 0));
                moveCameraTo(target);
            }
        } else if (googleMap != null) {
            if (googleMap.getMyLocation()
                    != null) {
                LatLng target = new LatLng(googleMap.getMyLocation()
                        .getLatitude(), googleMap.getMyLocation()
                        .getLongitude());
                moveCameraTo(target);
            } else {
                // onMyLocationChange unregisters itself, so the camera follows only the first fix.
                googleMap.setOnMyLocationChangeListener(this);

                if (!GPSTrackingNotifier.isGpsEnabled(this)) {
                    LatLng defaultLatLon = new LatLng(34.0522342, -118.2436849);
                    Location defaultLocation = new Location("");
                    defaultLocation.setLatitude(defaultLatLon.latitude);
                    defaultLocation.setLongitude(defaultLatLon.longitude);

                    moveCameraTo(defaultLatLon);
                    updateForecast(defaultLocation);
                }
            }
        }
    }

    /**
     * Always animates to DEFAULT_DETAIL_ZOOM, which is above both marker thresholds. The resulting
     * camera change reloads the markers.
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
     * Deletes groups and the user's reports, logs out of Facebook and clears settings. The map is
     * cleared only when the cleared settings leave no saved form, and the login screen then slides
     * in.
     */
    private void logout() {
        new MyGroupsController().deleteAll();
        myIllnessController.deleteAll();
        LoginManager.getInstance().logOut();
        AppSettings.clear();
        if (getSavedFilterIllness() == null) {
            clearMap();
        }
        startLoginActivity(false, false,true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ACTIVITY_FILTER_REQUEST_CODE:
                // After a filter choice the radar is stopped and rewound, the empty My Reports
                // dialog may show again, and the map is rebuilt for the new filter.
                if (resultCode == RESULT_OK) {
                    resetRadar();
                    isShowedMyReportsDialog = false;
                    clearAllAndReload();
                }
                else
                {
                    logFlurryCloseScreen("Illness Map");
                }
                break;
            case ACTIVITY_SEARCH_LOCATION_REQUEST_CODE:
                // Moves the camera and reloads the forecast for the chosen place. For example,
                // feature "A", area "B" and country "C" give the key "A-B-C" and the label "A, B".
                if (resultCode == RESULT_OK){
                    double latitude = data.getDoubleExtra("lat_key", 0);
                    double longitude = data.getDoubleExtra("long_key", 0);
                    String zipCode = data.getStringExtra("zipcode_key");
                    String featureName = data.getStringExtra("feature_name_key");
                    String adminArea = data.getStringExtra("admin_area_key");
                    String countryCode = data.getStringExtra("country_code_key");
                    moveCameraTo(new LatLng(latitude,longitude));
                    findForecastFragment()
                            .reloadForecast(new LatLng(latitude,longitude),
                                constructLocationString(featureName,adminArea,countryCode),
                                zipCode,constructLocationStringLabel(featureName,adminArea));
                    FlurryAgent.logEvent("didSuccessfullyLoadNewLocationAfterPressingGo");
                }
                break;
            case ACTIVITY_TWITTER_LOGIN:
                // OK means Twitter authorization finished, so the message saved in shareMessage is
                // offered for tweeting. Otherwise the share is logged as cancelled.
                if (resultCode == RESULT_OK) {
                    sendTweet();
                }
                else
                {
                    logFlurryShare(false,"Twitter");
                }
                break;
            case ACTIVITY_SEND_SMS:
                logFlurryShare(resultCode==RESULT_OK,"Text Message");
                break;
            case ACTIVITY_LOGIN:
                // Handled whatever the result code. init runs if login came first, and clearing
                // myReportsLoaded makes the user's reports be fetched again for the new account.
                if (!init) {
                    init();
                }
                myReportsLoaded = false;
                resetRadar();
                attemptLoadIllness();
                readSHealthData();
                break;
            case ACTIVITY_LOGIN_BEFORE_REPORT:
                // Opens the report screen only when login actually succeeded.
                if (resultCode == RESULT_OK&&AppSettings.isLogged()) {
                    Intent intent = new Intent(this, ReportActivity.class);
                    intent.putExtra(ReportActivity.START_WITH_ANIMATION, false);
                    startActivityForResult(intent, ACTIVITY_REPORT_REQUEST_CODE);
                }
                break;
            case  ACTIVITY_NOTIFICATIONS:
                // A notification result must carry both coordinates and the illness id. An illness
                // whose form cannot be found leaves the filter and camera unchanged.
                if(resultCode == RESULT_OK&&data.hasExtra(LAT)&&data.hasExtra(LON)&&data.hasExtra(ILLNESS_FORM_ID)){
                    IllnessForm fromNotification=new IllnessFormController().loadContainIllness(data.getLongExtra(ILLNESS_FORM_ID,0));
                    if(fromNotification!=null) {
                        AppSettings.setSelectedFilterId(fromNotification.getId());
                        clearAllAndReload();
                        moveCameraTo(new LatLng(data.getDoubleExtra(LAT,0),data.getDoubleExtra(LON,0)));
                    }
                }
                break;
            case ACTIVITY_PROFILE:
                // A user who logged out from the profile while on My Reports gets the map rebuilt.
                // showMyReportedIllness draws no report markers when logged out, so the user's
                // markers disappear.
                if(resultCode==RESULT_OK&&!AppSettings.isLogged()&&AppSettings.getSelectedFilterId()==-1){
                    clearAllAndReload();
                }
                break;
        }
    }

    private void logFlurryShare(boolean success,String network)
    {
        Map<String, String> params = new HashMap<>();
        params.put("Network",network);
        // The event name is "Share Forecast " followed by "Cancelled" on failure, so the success
        // name keeps the trailing space.
        FlurryAgent.logEvent("Share Forecast "+(!success?"Cancelled":""), params);
    }

    private void logFlurryCloseScreen(String nameScreen)
    {
        Map<String, String> params = new HashMap<>();
        params.put("Screen Name",nameScreen);
        FlurryAgent.logEvent("Close", params);
    }

    /**
     * Stops the running downloads, empties the marker stores and the map, then rebuilds the view
     * for the current filter and camera.
     */
    private void clearAllAndReload() {
        stopLoading();
        clearMap();
        attemptLoadIllness();
    }

    private void reportMySick(long[] illnessArray, String temperature) {
        reportMySick(illnessArray, temperature, null);
    }

    /**
     * Needs the map and a known location, otherwise it shows a toast. For each form id it builds a
     * MyIllness at the user's position and sends it. The loop returns at the first unknown form
     * id, after the earlier forms have already been sent.
     */
    private void reportMySick(final long[] illnessArray, String temperature, SHealthData sHealthData) {
        if (googleMap != null) {
            Location myLocation = googleMap.getMyLocation();
            if (myLocation == null) {
                showToast(R.string.cant_detect_location_error);
            } else {
                if (illnessArray != null) {
                    for (Long illnessFormId : illnessArray) {
                        IllnessForm illnessForm = new IllnessFormController().loadById(illnessFormId);
                        if (illnessForm == null) {
                            return;
                        }
                        final MyIllness myIllness = new MyIllness();
                        myIllness.setIllnessFormId(illnessFormId);
                        myIllness.setIllnessWord(illnessForm.getName());
                        myIllness.setTimeStamp(new Date());
                        myIllness.setLat(myLocation.getLatitude());
                        myIllness.setLon(myLocation.getLongitude());
                        Float currentTemperature = null;
                        // 13 is the fever illness form
                        if (temperature != null && 13L == illnessFormId.longValue()) {
                            // A temperature typed by the user is attached only for form 13. For
                            // other forms it stays null.
                            currentTemperature = Utils.parseFloat(temperature);
                        }
                        // The first illness id of the form is the one reported. Health data
                        // replaces it with -5, and also supplies the time stamp and, for body
                        // temperature records, the temperature.
                        Long illnessId = illnessForm.getIllnessIds().get(0);
                        Long timeOfReported = null;
                        if (sHealthData != null && 13L == illnessFormId.longValue()) {
                            myIllness.setTimeStamp(new Date(sHealthData.getCreateTime()));
                            illnessId = -5L;
                            timeOfReported = sHealthData.getCreateTime();
                            if ("com.samsung.health.body_temperature".equals(sHealthData.getType())) {
                                currentTemperature = Utils.parseFloat(sHealthData.getValue());
                            }
                        }

                        // The gateway answers asynchronously. The local row is inserted only after
                        // the server accepts the report, using the server's feed id as reportId.
                        new SelfReportGateway(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), illnessForm.getName(), illnessId, timeOfReported, currentTemperature).executeAsync(new DomainGatewayHandler<SelfReportResultJson>() {
                            @Override
                            public void handleDomainGatewayResult(DomainGatewayResult<SelfReportResultJson> domainGatewayResult) {
                                if (domainGatewayResult.getResult() != null && domainGatewayResult.getResult().isSuccess()) {
                                    myIllness.setReportId(domainGatewayResult.getResult().getFeedId());
                                    myIllnessController.insert(myIllness);
                                    Map<String, String> params = new HashMap<>();
                                    params.put("Illness", myIllness.getIllnessWord());
                                    FlurryAgent.logEvent("Report Illness", params);
                                    // Health-data reports never move the camera. They are drawn,
                                    // without an info window, only when My Reports is already
                                    // showing.
                                    if (sHealthData != null) {
                                        if (AppSettings.getSelectedFilterId() == -1) {
                                            addMarkerToMap(myIllness, IllnessType.MY_REPORTS, false);
                                        }
                                    } else if (googleMap.getMyLocation() != null && !isEquals(googleMap.getMyLocation(), googleMap.getCameraPosition())) {
                                        // When the camera is away from the user, the filter
                                        // switches to My Reports and the id is remembered. The
                                        // camera is then moved, and the camera change draws the
                                        // markers with this report's window open.
                                        AppSettings.setSelectedFilterId(-1);
                                        clearMap();
                                        lastMyIllnessId = myIllness.getId();
                                        moveCameraTo(new LatLng(googleMap.getMyLocation().getLatitude(), googleMap.getMyLocation().getLongitude()));
                                    } else if (AppSettings.getSelectedFilterId() == -1) {
                                        // Already on My Reports with the camera at the user's
                                        // position, so only the new marker is added, with its info
                                        // window open.
                                        addMarkerToMap(myIllness, IllnessType.MY_REPORTS, true);
                                    } else {
                                        // On an illness filter with the camera at the user's
                                        // position, the map switches to My Reports at once without
                                        // moving the camera.
                                        clearMap();
                                        AppSettings.setSelectedFilterId(-1);
                                        setTitle(getSavedFilterIllness());
                                        showMyReportedIllness(myIllness.getId());
                                    }
                                } else if (domainGatewayResult.getResult() != null && !TextUtils.isEmpty(domainGatewayResult.getResult().getMessage())) {
                                    // Error text is chosen in order from the server message, the
                                    // exception, then the gateway error. When none is present, no
                                    // toast is shown.
                                    showToast(domainGatewayResult.getResult().getMessage());
                                } else if (domainGatewayResult.getError() != null) {
                                    showToast(domainGatewayResult.getError().getLocalizedMessage());
                                } else if (domainGatewayResult.getGatewayError() != null) {
                                    showToast(domainGatewayResult.getGatewayError().getErrorMessage());
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Compares positions after flooring to two decimals. For example, 34.0599 and 34.0512 both
     * give 34.05 and count as equal. Negative values floor away from zero, so -118.241 gives
     * -118.25. Two nulls count as equal, and a single null does not.
     */
    private boolean isEquals(Location myLocation, CameraPosition cameraPosition) {
        boolean result = true;
        if(myLocation != null || cameraPosition != null) {
            if(myLocation != null && cameraPosition != null) {
                double cameraLat = Math.floor(cameraPosition.target.latitude * 100) / 100;
                double myLocationLat = Math.floor(myLocation.getLatitude() * 100) / 100;
                if (cameraLat != myLocationLat) {
                    result = false;
                } else {
                    double cameraLon = Math.floor(cameraPosition.target.longitude * 100) / 100;
                    double myLocationLong = Math.floor(myLocation.getLongitude() * 100) / 100;
                    if (cameraLon != myLocationLong) {
                        result = false;
                    }
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * The central reload, run on camera moves, resume, form download completion, login and report
     * fetch. It first makes sure forms are loading and stops earlier downloads, then picks between
     * markers and the radar overlay from the zoom. Exceptions are printed and swallowed.
     */
    private void attemptLoadIllness() {
        try {
            loadIllnessFormIfNeeded();
            stopLoading();

            IllnessForm illness = getSavedFilterIllness();
            setTitle(illness);

            // A camera target with latitude or longitude exactly 0 is treated as not positioned,
            // which covers the map's initial (0, 0) target, and the map is cleared.
            if (!canShowIllness()) {
                clearMap();
            }
            else {
                if (canShowIllnessMarkers()) {
                // Zooming into marker view stops radar playback, and any overlay left on the map
                // is removed.
                pauseRadar();
                    if (mapGroundOverlay != null) {
                        clearMap();
                    }
                    CameraPosition position = googleMap.getCameraPosition();

                    // With a form selected, its reports are downloaded when online. With no saved
                    // form, My Reports is drawn from the store, opening the remembered report's
                    // window.
                    if (illness != null) {
                        if (InternetAvailability.hasInternetConnection(this)) {
                            startIllnessLoading(illness.getIllnessIds(), position.target);
                        }
                    } else {
                        showMyReportedIllness(lastMyIllnessId);
                        lastMyIllnessId = null;
                    }
                    if (canShowSponsorMarkers()) {
                        // My Reports passes an empty id list, so the sponsored request carries no
                        // illness filter.
                        List<Long> filterIllnessIds = illness != null ? illness.getIllnessIds() : new ArrayList<Long>();
                        startSponsoredLoading(filterIllnessIds, position.target);
                    } else {
                        removeSponsoredMarkersAndRefresh();
                    }
                } else {
                    // Below the marker zoom a single overlay is drawn. While the radar timer runs,
                    // addGroundOverlay leaves the map to it.
                    addGroundOverlay();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * No marker handles are kept, so removing the sponsored markers means clearing the whole map
     * and redrawing the stored rows of the current view. It does nothing when no sponsored rows
     * exist.
     */
    private void removeSponsoredMarkersAndRefresh() {
        if (sponsoredMarkerController.getItemsCount() > 0) {
            sponsoredMarkerController.deleteAll();
            if (googleMap != null) {
                googleMap.clear();
            }
            if (AppSettings.getSelectedFilterId() == -1) {
                List<MyIllness> illnesses = myIllnessController.loadAll();
                for (MyIllness item : illnesses) {
                    addMarkerToMap(item, IllnessType.MY_REPORTS, false);
                }
            } else {
                List<Illness> illnesses = illnessController.loadAll();
                for (Illness item : illnesses) {
                    addMarkerToMap(item, IllnessType.FROM_SERVER, false);
                }
            }
        }
    }

    private void setTitle(IllnessForm illness) {
        if (btTitle != null) {
            // A null form means My Reports, which uses the fixed My Reports title.
            btTitle.setText(illness != null ? illness.getName() : getString(R.string.filter_activity_my_reports));
        }
    }

    private boolean canShowIllness() {
        boolean result = false;
        if (googleMap != null) {
            CameraPosition position = googleMap.getCameraPosition();
            if (position.target.latitude != 0 && position.target.longitude != 0) {
                result = true;
            }
        }
        return result;
    }

    private boolean canShowIllnessMarkers() {
        boolean result = false;
        if (googleMap != null) {
            CameraPosition position = googleMap.getCameraPosition();
            // Strictly above 7. At exactly 7 the map shows the radar overlay instead of markers.
            if (position.zoom > MIN_VISIBLE_ZOOM_LEVEL) {
                result = true;
            }
        }
        return result;
    }

    private boolean canShowSponsorMarkers() {
        boolean result = false;
        if (googleMap != null) {
            CameraPosition position = googleMap.getCameraPosition();
            if (position.zoom > SPONSOR_MARKER_DISPLAY_LEVEL) {
                result = true;
            }
        }
        return result;
    }

    private void startIllnessLoading(List<Long> ids, LatLng cameraPosition) {
        // Scaled density is passed on together with the camera target and the MAX_SICKS_COUNT cap.
        illnessDownloader = new IllnessDownloader(ids, cameraPosition, MAX_SICKS_COUNT, getResources().getDisplayMetrics().scaledDensity);
        illnessDownloader.setDownloadingListener(new MarkerDownloadListener<>(IllnessType.FROM_SERVER));
        illnessDownloader.startDownloading();
    }

    private void startSponsoredLoading(List<Long> ids, LatLng cameraPosition) {
        sponsoredMarkersDownloader = new SponsoredMarkersDownloader(ids, cameraPosition, MAX_SPONSOR_COUNT);
        sponsoredMarkersDownloader.setDownloadingListener(new MarkerDownloadListener<>(IllnessType.SPONSORED));
        sponsoredMarkersDownloader.startDownloading();
    }

    /**
     * When the user is logged in and reports have not yet been fetched this session, it fetches
     * them once while online and then reruns attemptLoadIllness to draw them. Otherwise it draws
     * the stored reports, showing the empty-map dialog at most once.
     */
    private void showMyReportedIllness(Long showInfoId) {
        List<MyIllness> myReportedIllness = new MyIllnessController().loadAll();
        if (AppSettings.isLogged() && !myReportsLoaded) {
            if (InternetAvailability.hasInternetConnection(this)) {
                myReportsLoaded = true;
                MyIllnessGateway.loadMyIllness(new DomainGatewayHandler() {
                    @Override
                    public void handleDomainGatewayResult(DomainGatewayResult domainGatewayResult) {
                        attemptLoadIllness();
                    }
                });
            }
        } else {
            if (!isShowedMyReportsDialog && myReportedIllness.size() == 0) {
                CommonAlertDialog.showAlertDialog(this, R.string.my_reports_map_title, R.string.my_reports_map_text);
                isShowedMyReportsDialog = true;
            }

            if (AppSettings.isLogged()) {
                for (MyIllness item : myReportedIllness) {
                    // Only the report matching showInfoId opens its info window. When logged out
                    // no report markers are drawn.
                    addMarkerToMap(item, IllnessType.MY_REPORTS, (showInfoId != null && showInfoId.equals(item.getId())));
                }
            }
        }
    }

    /**
     * Synchronized because downloaders and gateway callbacks all call it. Sponsored markers use
     * their own icon loader. Nothing is drawn at or below MIN_VISIBLE_ZOOM_LEVEL, and only drawn
     * sponsored markers are logged as shown.
     */
    private synchronized void addMarkerToMap(IAbstractMapMarker illness, IllnessType type, boolean showInfo) {
        IconLoader loader;
        if (type != IllnessType.SPONSORED) {
            loader = new DefaultMarkerIconLoader();
        } else {
            loader = new SponsoredMarkerIconsLoader(this, new MarkerIconDataSource());
        }

        if (canShowIllnessMarkers()) {
            new MarkerMaker(googleMap, illness, type, loader, showInfo).make();
            if (illness instanceof SponsoredMarker) {
                String title = ((SponsoredMarker) illness).getTitle();
                String advertiserId = String.valueOf(((SponsoredMarker) illness).getAdvertiserId());
                logFlurryMarkerShown("Sponsored Marker", title, advertiserId);
            }
        }
    }

    /**
     * -1 selects My Reports and yields null. An id with no stored form also yields null, so
     * callers treat both cases as My Reports.
     */
    private IllnessForm getSavedFilterIllness() {
        long lastSelectedFilter = AppSettings.getSelectedFilterId();
        IllnessForm illness = null;
        if (lastSelectedFilter != -1) {
            IllnessFormController illnessController = new IllnessFormController();
            illness = illnessController.loadById(lastSelectedFilter);
        }
        return illness;
    }

    private void stopLoading() {
        if (illnessDownloader != null) {
            illnessDownloader.stop();
        }
        if (sponsoredMarkersDownloader != null) {
            sponsoredMarkersDownloader.stop();
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Every camera change reloads, including animations started by moveCameraTo and
        // setMapZoom.
        attemptLoadIllness();
        FlurryAgent.logEvent("Map Moved");
    }

    @Override
    public void onAlertsMasterSwitch() {
    }

    @Override
    public void onMyLocationChange(Location location) {
        // First fix only: it centers the camera, loads the forecast, reads health data 2 s later
        // and resets the group list. It then unregisters itself so later fixes do not move the
        // camera.
        moveCameraTo(new LatLng(location.getLatitude(), location.getLongitude()));
        updateForecast(location);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                readSHealthData();
            }
        }, 2000);

        mainMenu.resetGroups(1000);
        if (googleMap != null) {
            googleMap.setOnMyLocationChangeListener(null);
        }
    }

    /**
     * For logged-in users, reports each health record whose id is not stored yet as form 13, then
     * stores the id so the same record is not reported again. The id is stored right away, before
     * the server answers.
     */
    private void readSHealthData() {
        if (AppSettings.isLogged()) {
            new TemperatureReader().readData(healthDataStore, new SHealthResultListener() {
                @Override
                public void onDataRead(List<SHealthData> data) {
                    if (data != null) {
                        SHealthIllnessController sHealthIllnessController = new SHealthIllnessController();
                        for (SHealthData sHealthData : data) {
                            if (!TextUtils.isEmpty(sHealthData.getId())) {
                                SHealthIllness sHealthIllness = sHealthIllnessController.loadBySHealthId(sHealthData.getId());
                                if (sHealthIllness == null) {
                                    reportMySick(new long[]{13L}, null, sHealthData);
                                    sHealthIllnessController.insert(new SHealthIllness(sHealthData.getId(), sHealthData.getValue()));
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    private void startFilterActivity(boolean horizontalTransition) {
        Intent intent = new Intent(this, FiltersActivity.class);
        intent.putExtra("horizontalTransition", horizontalTransition);
        startActivityForResult(intent, ACTIVITY_FILTER_REQUEST_CODE);
    }

    @Override
    public void startSearchLocationActivity() {
        Intent intent=new Intent(this,SearchLocationActivity.class);
        startActivityForResult(intent,ACTIVITY_SEARCH_LOCATION_REQUEST_CODE);
        FlurryAgent.logEvent("searchIconTapped");
    }

    @Override
    public void onForecastIllnessClicked(long illnessId) {
        closeLayer();

        IllnessForm illness = new IllnessFormController().loadContainIllness(illnessId);
        if (illness != null) {
            AppSettings.setSelectedFilterId(illness.getId());
            resetRadar();
            clearAllAndReload();
        }
    }

    /**
     * The marker snippet holds InfoWindowData as JSON. Its type is used as an IllnessType ordinal,
     * so reordering the enum sends stored snippets to other branches. Returning null falls back to
     * getInfoContents, which also returns null, so the map shows its default window.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        InfoWindowData data = new Gson().fromJson(marker.getSnippet(), InfoWindowData.class);
        if (data == null) {
            return null;
        }
        final IllnessType markerType = IllnessType.values()[data.type];

        switch (markerType) {
            case FROM_SERVER:
                IllnessReportInfoWindowView view = new IllnessReportInfoWindowView(this);
                Illness illness = illnessController.loadById(data.id);
                if (illness == null) {
                    view = null;
                } else {
                    view.setIllness(illness);
                    logFlurryMarkerTapped("Sick Marker", illness.getIllnessWord(),"");
                }
                return view;
            case MY_REPORTS:
                IllnessReportInfoWindowView myReportsWindowView = new IllnessReportInfoWindowView(this);
                MyIllness myIllness = myIllnessController.loadById(data.id);
                if (myIllness == null) {
                    myReportsWindowView = null;
                } else {
                    myReportsWindowView.setIllness(myIllness);
                    logFlurryMarkerTapped("Sick Marker", myIllness.getIllnessWord(),"");
                }
                return myReportsWindowView;
            case SPONSORED:
                SponsoredMarker sponsoredMarker = sponsoredMarkerController.loadById(data.id);
                if (sponsoredMarker == null) {
                    return null;
                }
                logFlurryMarkerTapped("Sponsored Marker", sponsoredMarker.getTitle(),String.valueOf(sponsoredMarker.getAdvertiserId()));
                SponsoredMarkerInfoWindowView sponsoredMarkerInfoWindowView = new SponsoredMarkerInfoWindowView(this);
                // The sponsored window gets a logo icon loader, the marker and the user's
                // location, and the wrapper layout is given the marker and its view.
                sponsoredMarkerInfoWindowView.setSponsoredMarkerInfo(sponsoredMarker, new SponsoredMarkerIconsLoader(this, new LogoIconDataSource()), marker, googleMap.getMyLocation());
                sponsoredMarkerInfoWindowView.setMarkerInfoWindowViewListener(SponsoredMarkerEventHandler.getHandler(this));
                mapWrapperLayout.setMarkerWithInfoWindow(marker, sponsoredMarkerInfoWindowView);
                return sponsoredMarkerInfoWindowView;
        }
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    private void logFlurryMarkerTapped(String type,String name,String id) {
        Map<String, String> params = new HashMap<>();
        params.put("identifier", name);
        // advertiser_id is added only when an id is given. Illness markers pass an empty string
        // and skip it.
        if(!Utils.isEmpty(id)) {
            params.put("advertiser_id",id);
        }
        FlurryAgent.logEvent(type + " Tapped", params);
    }

    private void logFlurryMarkerShown(String type,String name,String id) {
        Map<String, String> params = new HashMap<>();
        params.put("identifier", name);
        params.put("advertiser_id", id);
        FlurryAgent.logEvent(type + " Shown", params);
    }

    /**
     * Ignores a null location and geocodes any other.
     */
    private void updateForecast(Location location) {
        if (location != null) {
            reloadForecastForLocation(location);
        }
    }

    private void reloadForecastForLocation(final Location location) {
        GeocoderHelper.fetchAddress(this, location,
                new Callback<Address>() {
                    @Override
                    public void call(Address address) {
                        // A null address leaves the forecast unchanged. The label falls back to
                        // the first address line, a missing postal code becomes "", and a missing
                        // fragment skips the reload.
                        if (address != null) {
                            String locationString = constructLocationString(address.getLocality()
                                ,address.getAdminArea()
                                ,address.getCountryCode());
                            String locationStringLabel = Utils.constructLocationString(address);
                            if(locationStringLabel == null && address.getAddressLine(0) != null)
                            {
                                locationStringLabel = address.getAddressLine(0);
                            }
                            String postalCode = address.getPostalCode() == null ? "" : address.getPostalCode();
                            ForecastPanelFragment forecastFragment = findForecastFragment();
                            if (forecastFragment != null) {
                                forecastFragment.reloadForecast(new LatLng(location.getLatitude(), location.getLongitude()),
                                        locationString, postalCode, locationStringLabel);
                            }
                        }
                    }
                });
    }

    private String constructLocationString(String city, String state, String country) {
        // String.format prints a null argument as "null". For example, ("A", null, "C") gives
        // "A-null-C".
        return String.format("%s-%s-%s", city, state, country);
    }

    private String constructLocationStringLabel(String city, String state) {
        // Returns null when the city is empty. A state is appended after ", " only when present,
        // so ("A", "B") gives "A, B" and ("A", "") gives "A".
        return TextUtils.isEmpty(city) ? null : String.format("%s%s", city, TextUtils.isEmpty(state) ? "" : ", " + state);
    }

    private void sendTweet() {
        // Shows an editable dialog capped at TWEET_MAX_LENGTH and tweets the edited text. Only a
        // confirmed send is logged as a success.
        new ShareDialogBuilder().buildDialog(this, R.string.share_twitter, shareMessage, TWEET_MAX_LENGTH, new ShareDialogBuilder.ShareDialogListner() {
            @Override
            public void onShareClicked(String message) {
                TwitterUtils.sendTweet(message);
                logFlurryShare(true,"Twitter");
            }
        }).show();
    }

    @Override
    public void onTwitterShareClicked(String message) {
        closeLayer();
        shareMessage = message;
        // Unauthorized users go through the token screen first, and its OK result calls sendTweet
        // with the saved message.
        if (TwitterUtils.isAuthentified()) {
            sendTweet();
        } else {
            startActivityForResult(new Intent(this, PrepareRequestTokenActivity.class), ACTIVITY_TWITTER_LOGIN);
        }
    }

    @Override
    public void onFacebookShareClicked(String message) {
        closeLayer();
        // Only a successful share is logged. The callback's own handling still runs through
        // super.onSuccess.
        shareAppLink(message, "ChIJrTLr-GyuEmsRBfy61i59si0", new ShareCallback() {
            @Override
            public void onSuccess(Sharer.Result result) {
                super.onSuccess(result);

                logFlurryShare(true,"Facebook");
            }
        });
    }

    @Override
    public void onTextShareClicked(String message) {
        try {
            closeLayer();
            // The SMS app's result is logged through ACTIVITY_SEND_SMS. When no app handles the
            // intent, a toast is shown instead.
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
            sendIntent.putExtra("sms_body", message);
            startActivityForResult(sendIntent, ACTIVITY_SEND_SMS);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "SMS App Not installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private void closeLayer() {
        forecastSlidingLayer.closeLayer(true);
    }

    /**
     * Deletes stored illness and sponsored rows, keeping the user's reports. It removes the
     * overlay and nulls it so addGroundOverlay draws again, then removes everything else from the
     * map.
     */
    private void clearMap() {
        illnessController.deleteAll();
        sponsoredMarkerController.deleteAll();
        if (mapGroundOverlay != null) {
            mapGroundOverlay.remove();
            mapGroundOverlay = null;
        }
        if (googleMap != null) {
            googleMap.clear();
        }
    }

    @Override
    public void onDestroy() {
        // Disconnects the health service before the map reference and the event bus are released.
        if (healthDataStore != null) {
            healthDataStore.disconnectService();
        }
        // The static map is let go when it is this screen's, so it keeps no destroyed screen alive;
        // a map screen started later keeps its own.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
        if (mapFragment != null && googleMap == mapFragment.getMap()) {
            googleMap = null;
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Draws each downloaded item as soon as it arrives, using the marker type fixed at
     * construction. The end of a download triggers nothing, and errors are shown as a toast.
     */
    private final class MarkerDownloadListener<T extends AbstractMapMarker> implements AbstractEntitiesGatewayDownloader.DownloadListener<T> {

        private IllnessType illnessType;

        public MarkerDownloadListener(IllnessType illnessType) {
            this.illnessType = illnessType;
        }

        @Override
        public void onItemLoaded(T illness) {
            addMarkerToMap(illness, illnessType, false);
        }

        @Override
        public void onAllFinished(List<T> illnesses) {

        }

        @Override
        public void onError(String result) {
            showToast(result);
        }
    }

    /**
     * Called by the event bus when a report is submitted. A value of -1 means no temperature and
     * sends null. Any other value, such as 38.5, is sent as "38.5" and also written to the health
     * store.
     */
    public void onEvent(ReportSubmitEvent reportSubmitEvent) {
        resetRadar();
        Float illnessValue = reportSubmitEvent.getIllnessValue();
        reportMySick(reportSubmitEvent.getIllnessIds(), illnessValue == -1 ? null : illnessValue.toString());
        if (illnessValue != -1) {
            new TempratureWriter(illnessValue).writeData(healthDataStore);
        }
    }

    /**
     * Deleted reports matter only while My Reports is on screen.
     */
    public void onEvent(ReportDeleted reportDeleted) {
        if (AppSettings.getSelectedFilterId() == -1) {
            clearAllAndReload();
        }
    }

    /**
     * Shows a tapped report on My Reports with its info window open. The camera moves only when
     * the report lies outside the current two-decimal position, otherwise the reload alone redraws
     * it.
     */
    public void onEvent(MyReportClicked myReportClicked) {
        Long markerID = myReportClicked.getReportId();
        MyIllness myIllness = myIllnessController.loadById(markerID);
        if (myIllness != null && myIllness.getLat() != null && myIllness.getLon() != null) {
            clearMap();
            AppSettings.setSelectedFilterId(-1);
            lastMyIllnessId = markerID;
            attemptLoadIllness();

            Location location = new Location("");
            location.setLatitude(myIllness.getLat());
            location.setLongitude(myIllness.getLon());

            if(!isEquals(location, googleMap.getCameraPosition())) {
                moveCameraTo(new LatLng(myIllness.getLat(), myIllness.getLon()));
            }
        }
    }

    private void startLoginActivity(boolean firstLoad, boolean fromReport, boolean horizontalTransition) {
        startLoginActivity(ACTIVITY_LOGIN, firstLoad, fromReport, horizontalTransition);
    }

    /**
     * A first-load login opens without animation. Any other login slides in from the bottom.
     */
    private void startLoginActivity(int requestCode, boolean firstLoad, boolean fromReport, boolean horizontalTransition) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("firstLoad", firstLoad);
        intent.putExtra("fromReport", fromReport);
        intent.putExtra("horizontalTransition",horizontalTransition);
        if (firstLoad) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        startActivityForResult(intent, requestCode);
        if (!firstLoad) {
            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.nothing);
        }
    }

    public SHealthDataStore getHealthDataStore() {
        return healthDataStore;
    }

    private void handleDeepLink(Intent intent) {
        String uriScheme = intent.getScheme();
        // Links are accepted only with the welrilia scheme. "menu" opens the drawer, and
        // "maps/<illness id>" selects the form containing that illness.
        if("welrilia".equals(uriScheme)) {
            Uri deepLinkData = intent.getData();
            if (deepLinkData != null && deepLinkData.getHost() != null) {
                String host = deepLinkData.getHost();
                List<String> pathSegments = deepLinkData.getPathSegments();

                switch (host) {
                    case "menu":
                        if (drawerLayout != null) {
                            drawerLayout.openDrawer(Gravity.LEFT);
                        }
                    break;
                    case "maps":
                        // The first path segment is parsed as an illness id, for example "maps/42"
                        // gives 42. A filter that is already selected is left alone, so radar
                        // playback is not reset.
                        if (pathSegments.size() > 0) {
                            Long illnessFormId = Utils.parseLong(pathSegments.get(0));
                    if (illnessFormId != null) {
                        IllnessForm filterFromDeepLink = new IllnessFormController().loadContainIllness(illnessFormId);
                        if (filterFromDeepLink != null && filterFromDeepLink.getId() != AppSettings.getSelectedFilterId()) {
                            AppSettings.setSelectedFilterId(filterFromDeepLink.getId());
                            resetRadar();
                            clearAllAndReload();
                        }
                    }
                }
                        break;
                }
            }
        }
    }
}
