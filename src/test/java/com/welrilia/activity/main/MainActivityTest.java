/*
 * Runs MainActivity under Robolectric against a LocalServer started anew for each test, whose URL
 * is passed in through the welrilia.api.url system property. setUp resets the static map and the
 * AppSettings preferences, grants location permissions, and gives the GPS provider a fix at
 * LAT/LON, which the geocoder shadow resolves to a place. Tests put data on the server with logIn
 * and report, start screens through start(), which records each controller so tearDown can destroy
 * it, and poll with waitFor, which advances the main looper while the server answers. Markers and
 * radar overlays are read by reflection from the GoogleMap object and told apart by the JSON in
 * each marker's snippet.
 */
package com.welrilia.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.welrilia.AppSettings;
import com.welrilia.Notification.NotificationActivity;
import com.welrilia.activity.AboutUsActivity;
import com.welrilia.activity.AlertsActivity;
import com.welrilia.activity.GPSNotificationActivity;
import com.welrilia.activity.LoginActivity;
import com.welrilia.activity.ScreenTestSupport;
import com.welrilia.activity.ShadowPlaceGeocoder;
import com.welrilia.activity.filter.FiltersActivity;
import com.welrilia.activity.groups.SearchGroupsActivity;
import com.welrilia.activity.invite.InviteFriendsActivity;
import com.welrilia.activity.report.ReportActivity;
import com.welrilia.api.gateways.auth.LoginGateway;
import com.welrilia.api.gateways.auth.RegisterGateway;
import com.welrilia.api.gateways.illness.SelfReportGateway;
import com.welrilia.api.json_dal.login.LoginPassJson;
import com.welrilia.bll.controllers.IllnessFormController;
import com.welrilia.bll.controllers.MyIllnessController;
import com.welrilia.dal.entities.IllnessForm;
import com.welrilia.welrilia.R;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The map screen as the launcher starts it, against the local server: start, browsing, info
 * windows, My Reports, reporting, the forecast panel, the side menu, deep links and errors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlaceGeocoder.class)
public class MainActivityTest {

	/**
	 * The device fix and the geocoder's place. Reports are placed 0.01 degrees off this point so
	 * they fall near it.
	 */
	private static final double LAT = 34.0522, LON = -118.2437;

	private LocalServer server;
	private Application app;
	private LocationManager locationManager;
	/**
	 * Every screen started by a test, kept so tearDown can destroy it.
	 */
	private final List<ActivityController<MainActivity>> started = new ArrayList<>();

	@Before
	public void setUp() {
		// The property is set before any screen starts and cleared in tearDown.
		server = LocalServer.start(0);
		System.setProperty("welrilia.api.url", server.getUrl());
		app = RuntimeEnvironment.getApplication();
		// A new process: no map of an earlier test's screen.
		ReflectionHelpers.setStaticField(MainActivity.class, "googleMap", null);
		// AppSettings keeps the preferences of the first app started in this process: give it this one's.
		ReflectionHelpers.setStaticField(AppSettings.class, "preferences", app.getSharedPreferences("welrilia", Application.MODE_PRIVATE));
		// Location is fully available by default: permissions are granted and GPS is enabled with
		// a fix stamped now. The no-fix test undoes the last two.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(LAT);
		fix.setLongitude(LON);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// The place fields are the source of the texts "Los Angeles, CA" and "CA, Los Angeles,
		// United States" asserted later.
		ShadowPlaceGeocoder.addPlace("Los Angeles", "CA", "US", "United States", "90012", LAT, LON);
	}

	@After
	public void tearDown() throws Exception {
		// Background work is finished before the screens are destroyed and the server is stopped.
		ScreenTestSupport.finishBackgroundWork();
		// Destroyed, so no screen of an earlier test stays registered on the event bus.
		for (ActivityController<MainActivity> controller : started) {
			// pause, stop and destroy run in lifecycle order.
			controller.pause().stop().destroy();
		}
		server.stop();
		System.clearProperty("welrilia.api.url");
	}

	@Test
	public void newUserGoesToLoginAndTheMapInitialisesAfterSkip() {
		// With fresh settings and no skip flag, the first screen sends the user to login with
		// firstLoad set.
		final MainActivity activity = start(launcher());
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("firstLoad", false));

		// The skip flag is set before the cancelled result arrives. With that combination the map
		// goes on to initialise instead of asking for login again.
		AppSettings.setLoginSkip(true);
		shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
		final GoogleMap map = map(activity);
		// Flu is the default filter's title, and zoom 12 is the level the map starts at.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Flu".equals(text(activity, R.id.main_title_tv)) && map.getCameraPosition().zoom == 12;
			}
		});
		assertNear(LAT, LON, map.getCameraPosition().target);
		// Starting the map has filled the local store with single illness forms.
		assertFalse(new IllnessFormController().loadSingle().isEmpty());
	}

	@Test
	public void withoutFixAndLocationOffTheMapStartsOnTheDefaultPlaceAndAsksForLocation() {
		// With GPS off and no last fix, the camera goes to a fixed default point and the user is
		// sent to the GPS screen.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		AppSettings.setLoginSkip(true);
		final MainActivity activity = start(launcher());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return map(activity).getCameraPosition().zoom == 12;
			}
		});
		assertNear(34.0522342, -118.2436849, map(activity).getCameraPosition().target);
		// The GPS screen is checked only after three more seconds of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertStarted(activity, GPSNotificationActivity.class);
	}

	@Test
	public void browsingShowsTheSelectedFiltersMarkersSponsorsAndRadar() {
		logIn();
		// Of the two reports, only the one with id 1 matches the default Flu filter, so exactly
		// one server marker shows, next to the three sponsor markers.
		report(1, LAT + 0.01, LON);
		report(2, LAT, LON + 0.01);
		AppSettings.setLoginSkip(true);
		final MainActivity activity = start(launcher());
		waitFor(markersShown(activity, IllnessType.SPONSORED, 3));
		assertEquals(1, markers(activity, IllnessType.FROM_SERVER).size());
		assertEquals("Flu", text(activity, R.id.main_title_tv));

		// Zoomed out the map shows the radar image of the filter instead of markers.
		map(activity).animateCamera(CameraUpdateFactory.zoomTo(5));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The overlay list is a private field of the map object. A single overlay means
				// the radar image replaced the markers at zoom 5.
				return ((List<?>) ReflectionHelpers.getField(map(activity), "groundOverlays")).size() == 1;
			}
		});
		assertTrue(markers(activity, null).isEmpty());

		// The radar plays the frames of the last days, oldest first, until it is paused.
		activity.findViewById(R.id.radarImageView).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !text(activity, R.id.tvRadarNumber).isEmpty();
			}
		});
		// The first frame shown is the oldest, five days back.
		assertEquals("5 days ago", text(activity, R.id.tvRadarNumber) + " " + text(activity, R.id.tvRadarText));
		Bitmap fluFrame = overlayImage(activity);
		// A second click pauses the radar and hides its number.
		activity.findViewById(R.id.radarImageView).performClick();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.tvRadarNumber).getVisibility());

		// Zoomed in, another filter is chosen: the next play shows none of the earlier filter's frames.
		map(activity).animateCamera(CameraUpdateFactory.zoomTo(12));
		waitFor(markersShown(activity, IllnessType.SPONSORED, 3));
		// The title click opens the filter chooser. The filter is written to AppSettings before
		// RESULT_OK is delivered, so the screen reads Cold when the result comes back.
		activity.findViewById(R.id.main_title_tv).performClick();
		AppSettings.setSelectedFilterId(form("Cold").getId());
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
		activity.findViewById(R.id.radarImageView).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.findViewById(R.id.tvRadarNumber).getVisibility() == View.VISIBLE && overlayImage(activity) != null;
			}
		});
		assertEquals("Cold", text(activity, R.id.main_title_tv));
		// assertNotSame compares identity, so the Cold frame must be a different Bitmap object
		// from the Flu frame kept earlier.
		assertNotSame(fluFrame, overlayImage(activity));
	}

	@Test
	public void infoWindowsShowTheReportAndTheSponsor() {
		logIn();
		report(1, LAT + 0.01, LON);
		// The logged-in user needs no skip flag to reach the map.
		MainActivity activity = start(launcher());
		waitFor(markersShown(activity, IllnessType.SPONSORED, 3));
		assertEquals(1, markers(activity, IllnessType.FROM_SERVER).size());

		View illness = activity.getInfoWindow(markers(activity, IllnessType.FROM_SERVER).get(0));
		assertEquals("Flu reported", text(illness, R.id.tvSickName));
		// The report was sent just now, so the day count is 0. The date reads as a three-letter
		// month with a dot, a two-digit day, "@", and 12-hour time with AM or PM.
		assertEquals("0", text(illness, R.id.tvDaysAgoNumber));
		assertTrue(text(illness, R.id.tvReportedDate).matches("[A-Z][a-z]{2}\\. \\d\\d @ \\d\\d:\\d\\d [AP]M"));

		List<String> sponsors = new ArrayList<>();
		for (Marker marker : markers(activity, IllnessType.SPONSORED)) {
			View window = activity.getInfoWindow(marker);
			sponsors.add(text(window, R.id.tvName) + " | " + text(window, R.id.tvAddress) + " | "
					+ text(window, R.id.tvPhone) + " | " + text(window, R.id.tvDistance));
		}
		// The whole list is the failure message. The expected entry joins name, address, phone and
		// distance, with the distance measured from LAT/LON.
		assertTrue(sponsors.toString(), sponsors.contains(
				"Family Practice Downtown | 120 S Spring St, Los Angeles, CA | 213-555-0101 | 0.1 mi"));
	}

	@Test
	public void tapsOnASponsorsWindowReachItsPhoneAndDirections() {
		AppSettings.setLoginSkip(true);
		MainActivity activity = start(launcher());
		waitFor(markersShown(activity, IllnessType.SPONSORED, 3));
		// The sponsor is found by the phone number in its info window.
		Marker marker = null;
		for (Marker sponsor : markers(activity, IllnessType.SPONSORED)) {
			if ("213-555-0101".equals(text(activity.getInfoWindow(sponsor), R.id.tvPhone))) {
				marker = sponsor;
			}
		}
		marker.showInfoWindow();
		View wrapper = activity.findViewById(R.id.map_relative_layout);
		// The shown info window is a rendered view held in the wrapper's infoWindow field. Taps
		// therefore go to the wrapper at screen coordinates instead of to the window itself.
		View window = ReflectionHelpers.getField(wrapper, "infoWindow");
		Point point = map(activity).getProjection().toScreenLocation(marker.getPosition());
		List<Uri> opened = new ArrayList<>();
		for (int id : new int[] {R.id.tvPhone, R.id.tvDirection}) {
			// Where the wrapper puts the window: centred on the marker, its bottom 59 dp above it;
			// the window's own listener takes 36 dp off the height.
			View element = window.findViewById(id);
			// Half the window width is taken from the marker's screen x to reach the window's left
			// edge. The element's and its parent's left offsets are then added, plus 2 px to land
			// inside the element.
			float x = point.x - window.getWidth() / 2 + element.getLeft() + ((View) element.getParent()).getLeft() + 2;
			// The window height and 59 dp are taken from the marker's screen y. The element's and
			// its parent's top offsets and 36 dp are then added, plus 2 px.
			float y = point.y - window.getHeight() - MainActivity.getPixelsFromDp(activity, 59)
					+ element.getTop() + ((View) element.getParent()).getTop() + MainActivity.getPixelsFromDp(activity, 36) + 2;
			wrapper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
			wrapper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
			// The looper is given 200 ms so the tap's handler can start its screen.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			opened.add(shadowOf(activity).getNextStartedActivity().getData());
		}
		// The phone tap dials the sponsor, and the directions tap opens a maps URL whose daddr
		// holds the sponsor's coordinates.
		assertEquals(Arrays.asList(Uri.parse("tel:213-555-0101"), Uri.parse("http://maps.google.com/maps?daddr=34.0537,-118.2428")), opened);
	}

	@Test
	public void myReportsShowsTheUsersOwnReports() {
		logIn();
		report(1, LAT + 0.01, LON);
		// A selected filter id of -1 is the My Reports view.
		AppSettings.setSelectedFilterId(-1);
		MainActivity activity = start(launcher());
		waitFor(markersShown(activity, IllnessType.MY_REPORTS, 1));
		assertEquals("My Reports", text(activity, R.id.main_title_tv));
		// The local controller also holds the user's report, with the illness word Flu.
		assertEquals("Flu", new MyIllnessController().loadAll().get(0).getIllnessWord());
		assertTrue(markers(activity, IllnessType.FROM_SERVER).isEmpty());
	}

	@Test
	public void myReportsWithoutReportsSaysThereAreNone() {
		logIn();
		AppSettings.setSelectedFilterId(-1);
		MainActivity activity = start(launcher());
		// With no reports of the user, a dialog opens instead of markers appearing.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog's texts are gathered from its whole view tree, because the message's view id
		// is not used.
		assertTrue(texts(dialog.getWindow().getDecorView()).contains(app.getString(R.string.my_reports_map_text)));
		assertTrue(markers(activity, IllnessType.MY_REPORTS).isEmpty());
	}

	@Test
	public void reportButtonAsksALoggedOutUserToLogInFirstThenOpensTheReport() {
		AppSettings.setLoginSkip(true);
		MainActivity activity = start(launcher());
		// A skipped login is not a logged-in user, so the report button sends the user to login
		// with fromReport set.
		activity.findViewById(R.id.report_button).performClick();
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("fromReport", false));

		// The user is logged in before RESULT_OK arrives, so the returning result opens the report
		// screen.
		logIn();
		shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
		assertStarted(activity, ReportActivity.class);
	}

	@Test
	public void forecastPanelShowsTheWordsOfThePlaceAndAWordSwitchesTheFilter() {
		logIn();
		// Cold, id 2, is reported twice and Flu, id 1, once. Cold takes the first word and Flu the
		// second, and the third slot stays invisible.
		report(2, LAT + 0.01, LON);
		report(2, LAT, LON + 0.01);
		report(1, LAT, LON);
		final MainActivity activity = start(launcher());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Flu".equals(text(activity, R.id.tvSick2));
			}
		});
		assertEquals("Cold", text(activity, R.id.tvSick1));
		assertEquals("are going around in Los Angeles, CA", text(activity, R.id.tvLocation));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.tvSick3).getVisibility());

		// Tapping a word makes it the selected filter and the map title.
		activity.findViewById(R.id.tvSick1).performClick();
		waitFor(titleIs(activity, "Cold"));
		assertEquals(form("Cold").getId(), AppSettings.getSelectedFilterId());

		// Shared by text message with the app's link.
		activity.findViewById(R.id.ivTextShare).performClick();
		Intent sms = shadowOf(activity).getNextStartedActivity();
		// The SMS has no recipient. Its body lists the words, the place, get_the_app and app_url.
		assertEquals("sms:", sms.getDataString());
		assertEquals("Cold, Flu are going around in Los Angeles, CA. " + app.getString(R.string.get_the_app) + " "
				+ app.getString(R.string.app_url), sms.getStringExtra("sms_body"));

		// Another place chosen in the location search (no reports there): no word of the earlier
		// place stays.
		activity.findViewById(R.id.ivChangeLocation).performClick();
		// The location search result is delivered with its place extras. No reports exist near
		// this point.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
				.putExtra("lat_key", 40.75).putExtra("long_key", -73.99).putExtra("zipcode_key", "10001")
				.putExtra("feature_name_key", "New York").putExtra("admin_area_key", "NY").putExtra("country_code_key", "US"));
		// The test waits until the first word from the earlier place has been cleared.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(activity, R.id.tvSick1).isEmpty();
			}
		});
		// No empty word of the earlier place is left to tap.
		assertEquals(View.GONE, activity.findViewById(R.id.tvSick1).getVisibility());
	}

	@Test
	public void sideMenuItemsAndGroupsOpenTheirScreens() {
		AppSettings.setLoginSkip(true);
		final MainActivity activity = start(launcher());
		ViewGroup items = (ViewGroup) activity.findViewById(R.id.account_settings_container);
		List<String> opened = new ArrayList<>();
		// Each drawer item is clicked in turn and recorded as its text, " > ", and the class it
		// started, or null when nothing started.
		for (int i = 0; i < items.getChildCount(); i++) {
			items.getChildAt(i).performClick();
			Intent next = shadowOf(activity).getNextStartedActivity();
			opened.add(text(items.getChildAt(i), R.id.drawer_item_text_view) + " > "
					+ (next == null ? null : next.getComponent().getClassName()));
		}
		// Only the first six entries are compared, and subList throws if fewer than six items were
		// recorded.
		assertEquals(Arrays.asList(
				"Illness Map > " + FiltersActivity.class.getName(),
				"Alert Settings > " + AlertsActivity.class.getName(),
				"Invite Friends > " + InviteFriendsActivity.class.getName(),
				"Notifications > " + NotificationActivity.class.getName(),
				"About Us > " + AboutUsActivity.class.getName(),
				"Login > " + LoginActivity.class.getName()), opened.subList(0, 6));

		// Groups near the device come from the server; opening one needs a login.
		final ViewGroup nearby = (ViewGroup) activity.findViewById(R.id.nearby_groups_container);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The nearby groups come from the server for the device's place, so the test waits
				// until three are shown.
				return nearby.getChildCount() == 3;
			}
		});
		// Under a skipped login, opening a group only shows the login_error toast.
		nearby.getChildAt(0).performClick();
		assertEquals(app.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
		((SearchView) activity.findViewById(R.id.search_groups)).setQuery("school", true);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchGroupsActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("CA, Los Angeles, United States", search.getStringExtra("searchLocation"));
		assertEquals("school", search.getStringExtra("searchQuery"));
	}

	@Test
	public void deepLinksOpenTheMenuAndSelectTheIllness() {
		AppSettings.setLoginSkip(true);
		// The menu deep link opens the left drawer, and the map still loads its default Flu
		// filter.
		final MainActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("welrilia://menu")));
		ActivityController<MainActivity> controller = started.get(0);
		assertTrue(((DrawerLayout) activity.findViewById(R.id.main_drawer_layout)).isDrawerOpen(Gravity.LEFT));
		waitFor(titleIs(activity, "Flu"));

		// newIntent reaches the running screen, and the path's id 2 selects Cold.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("welrilia://maps/2")));
		waitFor(titleIs(activity, "Cold"));
	}

	@Test
	public void notificationAndWidgetExtrasSelectTheIllnessAndMoveTheCamera() {
		AppSettings.setLoginSkip(true);
		final MainActivity running = start(launcher());
		waitFor(titleIs(running, "Flu"));

		// A notification tap reaches the running map.
		started.get(0).newIntent(launcher().putExtra(MainActivity.ILLNESS_FORM_ID, 2L)
				.putExtra(MainActivity.LAT, 40.75).putExtra(MainActivity.LON, -73.99));
		waitFor(titleIs(running, "Cold"));
		assertNear(40.75, -73.99, map(running).getCameraPosition().target);

		// A grouped widget illness starts the map.
		long group = new IllnessFormController().loadGroupedFirst().getId();
		MainActivity fromWidget = start(launcher().putExtra(MainActivity.ILLNESS_FORM_GROUP_ID, group)
				.putExtra(MainActivity.LAT, LAT).putExtra(MainActivity.LON, LON));
		waitFor(titleIs(fromWidget, new IllnessFormController().loadGroupedFirst().getName()));
		assertEquals(group, AppSettings.getSelectedFilterId());
	}

	@Test
	public void serverUnreachableWhileBrowsingGivesAToast() {
		AppSettings.setLoginSkip(true);
		final MainActivity activity = start(launcher());
		waitFor(markersShown(activity, IllnessType.SPONSORED, 3));
		// The server is stopped after the first markers arrive. The camera move 0.2 degrees north
		// at zoom 12 then needs a fetch that fails, which must raise the toast count without
		// finishing the screen.
		server.stop();
		final int toasts = ShadowToast.shownToastCount();
		map(activity).animateCamera(CameraUpdateFactory.newCameraPosition(
				new CameraPosition.Builder().target(new LatLng(LAT + 0.2, LON)).zoom(12).build()));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.shownToastCount() > toasts;
			}
		});
		assertFalse(activity.isFinishing());
	}

	// Helpers

	private Intent launcher() {
		// The same intent the launcher sends, so the screen starts as it would for a user.
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	private MainActivity start(Intent intent) {
		// setup() drives the activity through create, start and resume. The controller is recorded
		// so tearDown can destroy the screen.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		started.add(controller);
		return controller.get();
	}

	private static GoogleMap map(MainActivity activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapFragment)).getMap();
	}

	/** The map's markers of one type (all with null), read from their snippets. */
	private static List<Marker> markers(MainActivity activity, IllnessType type) {
		List<Marker> found = new ArrayList<>();
		// The marker list is a private field of the map object. Each snippet holds InfoWindowData
		// as JSON, whose type is compared to the IllnessType ordinal.
		for (Marker marker : ReflectionHelpers.<List<Marker>>getField(map(activity), "markers")) {
			InfoWindowData data = new Gson().fromJson(marker.getSnippet(), InfoWindowData.class);
			if (type == null || data.type == type.ordinal()) {
				found.add(marker);
			}
		}
		return found;
	}

	/** The image of the map's radar overlay, if one is shown. */
	private static Bitmap overlayImage(MainActivity activity) {
		List<GroundOverlay> overlays = ReflectionHelpers.getField(map(activity), "groundOverlays");
		// Only the first overlay is read, and null means no radar is shown.
		return overlays.isEmpty() ? null : overlays.get(0).getImage().getBitmap();
	}

	private static Callable<Boolean> titleIs(final MainActivity activity, final String title) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return title.equals(text(activity, R.id.main_title_tv));
			}
		};
	}

	private static Callable<Boolean> markersShown(final MainActivity activity, final IllnessType type, final int count) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return markers(activity, type).size() == count;
			}
		};
	}

	/** Runs the main looper (and time) until the condition holds, while the server answers. */
	private static void waitFor(Callable<Boolean> condition) {
		try {
			// Each of up to 300 rounds advances 100 ms of looper time and then sleeps 20 ms of
			// real time for the server thread. That gives at most 30 s of looper time before the
			// condition fails. Exceptions from the condition are rethrown as AssertionError.
			for (int i = 0; i < 300; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("condition not met");
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Walks the view tree depth first and collects the text of every TextView.
	 */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	private static void assertStarted(Activity activity, Class<?> screen) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
	}

	private static void assertNear(double lat, double lon, LatLng target) {
		// A tolerance of 1e-4 degrees, about 11 m of latitude.
		assertEquals(lat, target.latitude, 1e-4);
		assertEquals(lon, target.longitude, 1e-4);
	}

	private static IllnessForm form(String name) {
		// Only single forms are searched. A name not found fails with that name as the message.
		for (IllnessForm form : new IllnessFormController().loadSingle()) {
			if (name.equals(form.getName())) {
				return form;
			}
		}
		throw new AssertionError(name);
	}

	/** A new account on the local server, signed in as LoginActivity does. */
	private static void logIn() {
		// Registers and then logs in with the same email and password, and stores the returned
		// credentials as the app does after login.
		new RegisterGateway("Ann", "Lee", "ann@mail.test", "secret1", "secret1").execute();
		LoginPassJson user = new LoginGateway("ann@mail.test", "secret1").execute().getResult();
		AppSettings.setUserCredentials(user.getUserId(), user.getNameFirst(), user.getEmail(), user.getPassword());
	}

	/** A report of the signed-in user, sent straight to the server. */
	private static void report(long illnessId, double lat, double lon) {
		// The report is sent under the stored credentials with an empty text and null extras, and
		// must come back as a success.
		assertTrue(new SelfReportGateway(new LatLng(lat, lon), "", illnessId, null, null).execute().getResult().isSuccess());
	}
}
