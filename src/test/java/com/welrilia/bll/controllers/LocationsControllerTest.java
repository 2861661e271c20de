/*
 * Checks LocationsController against the database that WelriliaDatabase.initialize opens before
 * each test. It covers insert, loadAll in insertion order, loadById, delete and count, and shows
 * that the same stored location read twice counts as one entry in a HashSet.
 */
package com.welrilia.bll.controllers;

import android.app.Application;

import com.welrilia.activity.searchlocation.SavedLocation;
import com.welrilia.db.WelriliaDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationsControllerTest {

	@Before
	public void openStore() {
		// What WelriliaApp.onCreate does first.
		WelriliaDatabase.initialize(RuntimeEnvironment.getApplication());
	}

	@Test
	public void savedLocationsAreKeptListedAndRemoved() {
		LocationsController controller = new LocationsController();
		controller.insert(new SavedLocation("Austin", "TX", 30.27, -97.74, "78701", "US"));
		controller.insert(new SavedLocation("Lyon", null, 45.76, 4.84, "", "FR"));

		// A fresh controller reads the same rows, which shows the locations live in the database
		// and not in the controller instance.
		List<SavedLocation> saved = new LocationsController().loadAll();
		assertEquals(2, saved.size());
		// City and state are joined with ", "; with a null state, as for Lyon, only the city is
		// returned.
		assertEquals("Austin, TX", saved.get(0).getLocationString());
		assertEquals("Lyon", saved.get(1).getLocationString());
		assertEquals(45.76, controller.loadById(saved.get(1).getId()).getLatitude(), 0);

		controller.delete(saved.get(0).getId());
		assertEquals(1, controller.getItemsCount());
	}

	@Test
	public void aLocationReadTwiceIsOneInAHashSet() {
		LocationsController controller = new LocationsController();
		controller.insert(new SavedLocation("Austin", "TX", 30.27, -97.74, "78701", "US"));
		// The two loadAll calls return separate objects, so ending with a set size of 1 shows that
		// SavedLocation equality is based on the stored values.
		Set<SavedLocation> read = new HashSet<SavedLocation>(controller.loadAll());
		read.addAll(controller.loadAll());
		assertEquals(1, read.size());
	}
}
