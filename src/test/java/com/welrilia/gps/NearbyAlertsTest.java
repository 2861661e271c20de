/*
 * Follows one nearby-alert cycle end to end. Other users' reports go to the server started by
 * server(); the repeating alarm is delivered to NotificationAlarmReceiver, which starts
 * DetectLocationService. A simulated GPS fix then leads to a system notification and a stored
 * Notification row. The shadow geocoder maps the report spot to a place name that the stored row
 * shows.
 */
package com.welrilia.gps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.welrilia.AppSettings;
import com.welrilia.activity.ScreenTestSupport;
import com.welrilia.activity.ShadowPlaceGeocoder;
import com.welrilia.activity.main.MainActivity;
import com.welrilia.bll.controllers.AlertController;
import com.welrilia.bll.controllers.NotificationController;
import com.welrilia.dal.entities.Alert;
import com.welrilia.dal.entities.Notification;
import com.welrilia.receivers.NotificationAlarmReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NearbyAlertsTest extends ScreenTestSupport {

	private Application app;
	private NotificationManager notificationManager;

	@Before
	public void setUp() throws Exception {
		server();
		app = RuntimeEnvironment.getApplication();
		notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Registers a geocoder place near the reports, so the stored notice reads "Lancaster, PA".
		ShadowPlaceGeocoder.addPlace("Lancaster", "PA", "US", "United States", "17601", 40.04, -76.3);
	}

	/** Another user reports the illness there, now. */
	private static void report(long illness, double lat, double lon) throws Exception {
		signIn();
		callSignedIn("selfReport.php", "id=" + illness + "&lat=" + lat + "&lon=" + lon);
	}

	/** The alarm WelriliaApp sets, as the system fires it. */
	private Intent fireAlarm() {
		// Takes the next scheduled alarm, checks its 600000 ms (ten-minute) interval, and delivers
		// its saved intent to the receiver as the system would. It returns the service the
		// receiver started, or null if it started none.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(600000, alarm.getIntervalMs());
		new NotificationAlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
		return shadowOf(app).getNextStartedService();
	}

	private static Location fix(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		// The fix is stamped with the current wall-clock time and elapsed realtime, as a real fix
		// would be.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	@Test
	public void newNearbyReportOfAnAlertedIllnessIsNotifiedOnceAndOpensTheMap() throws Exception {
		// Alerts are on for flu and cold. The reports are flu nearby, cough nearby with no alert,
		// and flu 0.5 degrees north, about 55 km away.
		AppSettings.setAlertsEnabled(true);
		new AlertController().insert(new Alert(1)); // Flu
		new AlertController().insert(new Alert(2)); // Cold
		report(1, 40.0, -76.3);
		report(3, 40.0, -76.3); // Cough: no alert
		report(1, 40.5, -76.3); // Flu, 55 km away

		Intent service = fireAlarm();
		assertEquals(DetectLocationService.class.getName(), service.getComponent().getClassName());
		// Creates the service from the receiver's intent and starts it with flags 0 and start id
		// 1.
		Robolectric.buildService(DetectLocationService.class, service).create().startCommand(0, 1);
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).simulateLocation(fix(40.0, -76.312)); // 1 km west of the reports
		await(() -> shadowOf(notificationManager).getAllNotifications().size() == 1);

		List<Notification> rows = new NotificationController().getNotifications();
		// Only the nearby flu report produces a row; the cough report and the distant flu report
		// do not.
		assertEquals(1, rows.size());
		assertEquals("Flu", rows.get(0).getIllnessWord());
		assertEquals("Lancaster, PA", rows.get(0).getIllnessLocation());
		android.app.Notification shown = shadowOf(notificationManager).getAllNotifications().get(0);
		assertEquals("There is a Flu report near you.", shadowOf(shown).getContentText().toString());
		Intent[] tap = shadowOf(shown.contentIntent).getSavedIntents();
		// The last saved intent is the one that opens MainActivity, carrying the report's latitude
		// and illness form 1.
		Intent open = tap[tap.length - 1];
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(40.0, open.getDoubleExtra("lat", 0), 0.0001);
		assertEquals(1L, open.getLongExtra("illnessForm", 0));

		// Another Flu report nearby is already covered; a Cold report is new.
		report(1, 40.0, -76.3);
		report(2, 40.0, -76.3);
		// Advances the main looper clock by six minutes before the second fix is simulated.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
		shadowOf(locationManager).simulateLocation(fix(40.0, -76.287)); // 2.1 km east
		await(() -> shadowOf(notificationManager).getAllNotifications().size() == 2);
		// The cold notice is posted with notification id 2.
		assertEquals("There is a Cold report near you.", shadowOf(shadowOf(notificationManager).getNotification(2)).getContentText().toString());
		assertEquals(2, new NotificationController().getNotifications().size());
	}

	@Test
	public void alarmWithAlertsOffStopsTheService() {
		AppSettings.setAlertsEnabled(false);
		// With alerts off the receiver starts no service; the service is reported as stopped
		// instead.
		assertEquals(null, fireAlarm());
		assertEquals(DetectLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
