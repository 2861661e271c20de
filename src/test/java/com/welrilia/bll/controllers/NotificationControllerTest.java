/*
 * Checks NotificationController's rules for deciding whether an illness form or an illness has
 * already been notified, and which notices getNotifications lists. Each test opens the database
 * and stores notices through store, which dates every notice a given age before the current time.
 * The time windows are therefore always measured against the moment the test runs.
 */
package com.welrilia.bll.controllers;

import android.app.Application;
import android.location.Location;

import com.welrilia.dal.entities.Notification;
import com.welrilia.db.WelriliaDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationControllerTest {

	/**
	 * 60 * 60 * 1000 = 3,600,000 ms.
	 */
	private static final long HOUR = 60 * 60 * 1000;

	private NotificationController controller;

	@Before
	public void openStore() {
		// What WelriliaApp.onCreate does first.
		WelriliaDatabase.initialize(RuntimeEnvironment.getApplication());
		controller = new NotificationController();
	}

	@Test
	public void formNoticeHoldsWithin24HoursAnd25Km() {
		// Form 5 was notified one hour ago and form 7 twenty-five hours ago, both at 40.0, -75.0.
		store(1, 5, HOUR, 40.0, -75.0, "flu");
		store(2, 7, 25 * HOUR, 40.0, -75.0, "cold");

		Location near = at(40.2, -75.0); // about 22 km away
		Location far = at(40.3, -75.0); // about 33 km away
		assertTrue(controller.isNotified(5, near));
		assertFalse(controller.isNotified(5, far));
		assertFalse(controller.isNotified(7, near)); // notified 25 hours ago
		assertFalse(controller.isNotified(6, near)); // never notified

		// The single-argument check looks only at the illness id: illness 2 counts even though its
		// notice is 25 hours old, while illness 3 was never stored.
		assertTrue(controller.isNotified(2));
		assertFalse(controller.isNotified(3));
		// The three-argument check holds when either test holds. Illness 3 is unknown but form 5
		// is near; illness 2 is known although form 6 is not; with neither true the result is
		// false.
		assertTrue(controller.isNotified(3, 5, near));
		assertTrue(controller.isNotified(2, 6, far));
		assertFalse(controller.isNotified(3, 5, far));
	}

	@Test
	public void noticeWithoutCoordinatesCoversEveryPlace() {
		store(1, 5, HOUR, null, null, "flu");

		// A point at -33.9, 151.2, on the other side of the world, still matches because the
		// stored notice has no coordinates.
		assertTrue(controller.isNotified(5, at(-33.9, 151.2)));
	}

	@Test
	public void listHoldsCompleteNoticesOfTheLastMonthNewestFirst() {
		// Four notices of form 5: flu 30 h old, cold 1 h old, one with no illness word 2 h old,
		// and measles 40 days old. The word-less notice and the 40-day-old notice are left out,
		// and the rest come back newest first.
		store(1, 5, 30 * HOUR, 40.0, -75.0, "flu");
		store(2, 5, HOUR, 40.0, -75.0, "cold");
		store(3, 5, 2 * HOUR, 40.0, -75.0, null);
		store(4, 5, 40 * 24 * HOUR, 40.0, -75.0, "measles");

		List<Notification> notifications = controller.getNotifications();

		assertEquals(2, notifications.size());
		assertEquals("cold", notifications.get(0).getIllnessWord());
		assertEquals("flu", notifications.get(1).getIllnessWord());
	}

	private void store(long illnessId, long formId, long age, Double lat, Double lon, String word) {
		Notification notification = new Notification();
		notification.setIllnessId(illnessId);
		notification.setIllnessFormId(formId);
		// The date is the current time minus age.
		notification.setDate(new Date(System.currentTimeMillis() - age));
		notification.setLat(lat);
		notification.setLon(lon);
		notification.setIllnessWord(word);
		notification.setIllnessLocation("Philadelphia, PA");
		controller.insert(notification);
	}

	private static Location at(double lat, double lon) {
		Location location = new Location("test");
		location.setLatitude(lat);
		location.setLongitude(lon);
		return location;
	}
}
