/*
 * Checks the prompt shown when location is off. openPromptWithLocationOff turns off both the GPS
 * and network providers on the shadow LocationManager and calls
 * GPSTrackingNotifier.showGpsActivity with the application context. It then takes the intent that
 * was started and builds GPSNotificationActivity from it. Each test presses one of the prompt's
 * buttons and checks what follows.
 */
package com.welrilia.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.welrilia.activity.GPSNotificationActivity;
import com.welrilia.welrilia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GpsPromptTest {

	private GPSNotificationActivity openPromptWithLocationOff() {
		Application app = RuntimeEnvironment.getApplication();
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, isGpsEnabled must report false.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		assertFalse(GPSTrackingNotifier.isGpsEnabled(app));
		// As the map screen calls it, with the application context.
		GPSTrackingNotifier.showGpsActivity(app);
		Intent prompt = shadowOf(app).getNextStartedActivity();
		assertEquals(GPSNotificationActivity.class.getName(), prompt.getComponent().getClassName());
		// Starting an activity from a context that is not an activity needs
		// FLAG_ACTIVITY_NEW_TASK, so showGpsActivity must set it.
		assertTrue((prompt.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// setup takes the activity through create, start and resume, so its buttons exist for
		// findViewById.
		return Robolectric.buildActivity(GPSNotificationActivity.class, prompt).setup().get();
	}

	@Test
	public void settingsButtonOpensLocationSettingsAndClosesThePrompt() {
		GPSNotificationActivity activity = openPromptWithLocationOff();
		activity.findViewById(R.id.btGpsSettings).performClick();
		// The settings button must start the location source settings screen and also finish the
		// prompt.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelOnlyClosesThePrompt() {
		GPSNotificationActivity activity = openPromptWithLocationOff();
		activity.findViewById(R.id.btCancel).performClick();
		// Cancel starts nothing, so the next started activity is null.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}
}
