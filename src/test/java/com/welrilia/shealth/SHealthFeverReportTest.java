/*
 * Checks end to end that a fever recorded in S Health by another device becomes exactly one Fever
 * report on the server. The test seeds a body temperature from a watch, signs in, feeds a GPS fix
 * and connects S Health from the side menu. It then restarts the map twice and expects exactly one
 * report after both starts. launch() imitates a cold start each time, so the test also shows that
 * a restart does not report the same reading again.
 */
package com.welrilia.shealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.samsung.android.sdk.healthdata.HealthConstants;
import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.welrilia.activity.ScreenTestSupport;
import com.welrilia.activity.ShadowPlaceGeocoder;
import com.welrilia.activity.main.MainActivity;
import com.welrilia.welrilia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SHealthFeverReportTest extends ScreenTestSupport {

	/** A new start of the map, as after the app's process was gone. */
	private static MainActivity launch(Application app) {
		// MainActivity keeps its map in a static field that would outlive one build; nulling it
		// makes each launch set up and centre the map afresh.
		ReflectionHelpers.setStaticField(MainActivity.class, "googleMap", null);
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity map = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// One second of main-looper time lets the start-up work posted by the activity run before
		// the caller inspects the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return map;
	}

	@Test
	public void feverFromAnotherDeviceIsReportedOnceAfterConnectingFromTheMenu() throws Exception {
		ShadowBuild.setManufacturer("samsung");
		server();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowPlaceGeocoder.addPlace("Sacramento", "CA", "US", "United States", "95814", 38.58, -121.49);
		// A reading of 38.4 °C, timed one hour (3,600,000 ms) ago and tagged with source device
		// "watch", so it is not this phone's own record.
		HealthData fever = new HealthData();
		fever.putLong("start_time", System.currentTimeMillis() - 3600000);
		fever.putFloat("temperature", 38.4f);
		fever.setSourceDevice("watch");
		HealthDataResolver.InsertRequest insert = new HealthDataResolver.InsertRequest.Builder()
				.setDataType(HealthConstants.BodyTemperature.HEALTH_DATA_TYPE).build();
		insert.addHealthData(fever);
		// A resolver with no store, used only to put the record into S Health before the app
		// connects.
		new HealthDataResolver(null, null).insert(insert);
		signIn();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(38.58);
		fix.setLongitude(-121.49);
		fix.setTime(System.currentTimeMillis());
		// The fix matches the Sacramento place added to the geocoder above and is fed in before
		// launch, so the map can centre on it.
		shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(fix);

		// The side menu's S Health row connects and asks for the permissions.
		MainActivity map = launch(app);
		// Finds the menu row by its visible label rather than by position, and clicks each row
		// whose label matches.
		ViewGroup items = (ViewGroup) map.findViewById(R.id.account_settings_container);
		for (int i = 0; i < items.getChildCount(); i++) {
			if (app.getString(R.string.connect_to_shealth).equals(((TextView) items.getChildAt(i).findViewById(R.id.drawer_item_text_view)).getText().toString()))
				items.getChildAt(i).performClick();
		}
		// The connect dialog's button requests the S Health permissions; after it, the store must
		// be able to read body temperature.
		ShadowDialog.getLatestDialog().findViewById(R.id.btConnectToSHealth).performClick();
		assertTrue(map.getHealthDataStore().canReadBodyTemperature());

		// Each start centres the map on the fix and reads S Health; the fever is reported once.
		map = launch(app);
		// The second launch reads S Health and files the fever; polling the signed-in user's
		// reports waits until exactly one has arrived.
		await(() -> callSignedIn("getUserReports.php", "").getAsJsonArray("reports").size() == 1);
		// The camera target must equal the simulated fix to within 1e-6 degrees.
		LatLng target = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.mapFragment)).getMap().getCameraPosition().target;
		assertEquals(38.58, target.latitude, 1e-6);
		assertEquals(-121.49, target.longitude, 1e-6);
		// A third start, given five more seconds of main-looper time, must not add a second report
		// for the same reading.
		launch(app);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		JsonArray reports = callSignedIn("getUserReports.php", "").getAsJsonArray("reports");
		assertEquals(1, reports.size());
		assertEquals("Fever", reports.get(0).getAsJsonObject().get("display_word").getAsString());
	}
}
