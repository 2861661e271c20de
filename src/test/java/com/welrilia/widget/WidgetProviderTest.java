/*
 * Tests the home-screen widget against the local server and a simulated GPS fix. setUp loads the
 * illness forms the widget draws on, report() files self-reports near Bismarck, and refresh()
 * sends the widget its refresh action directly. The tests cover the sick score, risk band and top
 * illnesses, and the click that opens the map on one illness. They also cover the prompt that
 * replaces the widget body while location is off.
 */
package com.welrilia.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.welrilia.activity.ScreenTestSupport;
import com.welrilia.activity.ShadowPlaceGeocoder;
import com.welrilia.activity.main.MainActivity;
import com.welrilia.bll.controllers.IllnessFormController;
import com.welrilia.download.IllnessFormDownloader;
import com.welrilia.welrilia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest extends ScreenTestSupport {

	/**
	 * Set in setUp for every test; widgets and locationManager are the system services whose
	 * Robolectric shadows the tests drive.
	 */
	private Application app;
	private AppWidgetManager widgets;
	private LocationManager locationManager;

	@Before
	public void setUp() throws Exception {
		server();
		app = RuntimeEnvironment.getApplication();
		widgets = AppWidgetManager.getInstance(app);
		locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		ShadowPlaceGeocoder.addPlace("Bismarck", "ND", "US", "United States", "58501", 46.81, -100.78);
		// The illness forms, as the map screen downloads them at start.
		new IllnessFormDownloader().startDownloading();
		// Waits until illness form 1 is stored locally, since the widget's rows show illness names
		// from these forms.
		await(() -> new IllnessFormController().loadContainIllness(1) != null);
	}

	/** Another user reports the illness there, now. */
	private static void report(long illness, double lat, double lon) throws Exception {
		signIn();
		callSignedIn("selfReport.php", "id=" + illness + "&lat=" + lat + "&lon=" + lon);
	}

	private String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	private void fixInBismarck() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(46.81);
		fix.setLongitude(-100.78);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager).simulateLocation(fix);
	}

	private void refresh() {
		// Calls onReceive directly, so the refresh runs at once without a broadcast.
		new WidgetProvider().onReceive(app, new Intent(app, WidgetProvider.class).setAction("actionRefresh"));
	}

	@Test
	public void showsSickScoreRiskAndTopIllnessesOfTheDevicePlace() throws Exception {
		// Six reports: three of illness 1, two of illness 2 and one of illness 3, so their counts
		// rank them first, second and third.
		for (long illness : new long[] {1, 1, 1, 2, 2, 3}) {
			// Latitude 46.8 is about 1 km from the fix's 46.81, close enough to count for
			// Bismarck.
			report(illness, 46.8, -100.78);
		}
		fixInBismarck();

		int id = shadowOf(widgets).createWidget(WidgetProvider.class, R.layout.app_widget);
		// Waits for the third illness row, which can only fill once three distinct illnesses have
		// been reported.
		await(() -> text(shadowOf(widgets).getViewFor(id), R.id.illness3).length() > 0);
		View widget = shadowOf(widgets).getViewFor(id);
		assertEquals("45", text(widget, R.id.tvSickScore)); // 6 reports this week
		assertEquals(app.getString(R.string.risk_low), text(widget, R.id.tvRisk));
		assertEquals(View.VISIBLE, widget.findViewById(R.id.bar_low).getVisibility());
		assertEquals("Bismarck", text(widget, R.id.tvLocation));
		assertEquals("Flu", text(widget, R.id.illness1));
		assertEquals("Co", text(widget, R.id.illnessShort3));

		// Clicking the second row opens the map with illness id 2 and the widget's latitude as
		// extras.
		widget.findViewById(R.id.illnessContainer2).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2L, open.getSerializableExtra("illnessForm"));
		assertEquals(46.81, open.getDoubleExtra("lat", 0), 0.0001);
	}

	@Test
	public void refreshShowsThePromptWhileLocationIsOffAndTheScoreOnceItIsOnAgain() throws Exception {
		fixInBismarck();
		int id = shadowOf(widgets).createWidget(WidgetProvider.class, R.layout.app_widget);
		await(() -> "Bismarck".equals(text(shadowOf(widgets).getViewFor(id), R.id.tvLocation)));

		// Both providers off counts as location being off; only GPS is turned back on below, and
		// that alone brings the score back.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		refresh();
		View widget = shadowOf(widgets).getViewFor(id);
		// The widget body is hidden while the prompt shows, and tapping the prompt opens the
		// location settings screen.
		assertEquals(View.GONE, widget.findViewById(R.id.widget).getVisibility());
		widget.findViewById(R.id.tvNoLocationServices).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

		// Back on: the score is asked for again ("Scanning..." until it comes).
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		refresh();
		// The body is visible as soon as refresh returns, before the score arrives; the await then
		// waits for the place name.
		assertEquals(View.VISIBLE, widget.findViewById(R.id.widget).getVisibility());
		await(() -> "Bismarck".equals(text(shadowOf(widgets).getViewFor(id), R.id.tvLocation)));
	}

	@Test
	public void placedWhileEveryProviderIsOffShowsThePrompt() {
		// Turns off every provider the manager knows, not only GPS and network, before the widget
		// is first placed.
		for (String provider : locationManager.getAllProviders()) {
			shadowOf(locationManager).setProviderEnabled(provider, false);
		}
		int id = shadowOf(widgets).createWidget(WidgetProvider.class, R.layout.app_widget);
		assertEquals(View.VISIBLE, shadowOf(widgets).getViewFor(id).findViewById(R.id.tvNoLocationServices).getVisibility());
	}
}
