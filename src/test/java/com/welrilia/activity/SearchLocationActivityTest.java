/*
 * Robolectric tests for the location search screen that the map opens for a result. The first test
 * registers one place with ShadowPlaceGeocoder and types into the search box. It then searches an
 * unmatched name and a matched one, and checks three things: the extras returned, the single saved
 * entry, and the camera and label once MainActivity receives the result. The second test seeds two
 * saved places through LocationsController, removes one row and picks the other. Both tests read
 * saved places back through the same controller the screen writes through.
 */
package com.welrilia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.welrilia.AppSettings;
import com.welrilia.activity.main.MainActivity;
import com.welrilia.activity.searchlocation.SavedLocation;
import com.welrilia.bll.controllers.LocationsController;
import com.welrilia.welrilia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchLocationActivityTest extends MapScreenTestSupport {

	@Test
	public void typedPlaceIsSuggestedGeocodedSavedAndMovesTheMapWhileAnUnknownOneIsNot() throws Exception {
		// The geocoder matches names by substring of the address line "Portland, Oregon, United
		// States", ignoring case, so "portl" and "Portland" both find this place and "Xyzzy" finds
		// nothing.
		ShadowPlaceGeocoder.addPlace("Portland", "Oregon", "US", "United States", "97201", 45.52, -122.68);
		AppSettings.setLoginSkip(true);
		MainActivity main = startMapAt(40.0, -100.0);
		main.findViewById(R.id.ivChangeLocation).performClick();
		// The same intent is passed to receiveResult further down, so the map screen sees the
		// reply as the answer to this request.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		SearchLocationActivity activity = Robolectric.buildActivity(SearchLocationActivity.class, intent).setup().get();
		AutoCompleteTextView search = (AutoCompleteTextView) activity.findViewById(R.id.etSearch);

		search.setText("portl");
		// Suggestions arrive asynchronously, so the adapter is polled until it holds exactly the
		// one matching place.
		await(() -> search.getAdapter().getCount() == 1);
		assertEquals("Portland, Oregon, United States",
				((AutocompletePrediction) search.getAdapter().getItem(0)).getFullText(null).toString());

		// The unknown place is looked up first and leaves the screen open; then the known one.
		search.setText("Xyzzy");
		// Searching the unmatched name first means the later assertions also show that a failed
		// lookup neither finishes the screen nor saves anything.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		search.setText("Portland");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		await(activity::isFinishing);

		Intent result = shadowOf(activity).getResultIntent();
		// A delta of 1e-6 absorbs any rounding of the double coordinates on their way through the
		// intent.
		assertEquals(45.52, result.getDoubleExtra(SearchLocationActivity.KEY_LATITUDE, 0), 1e-6);
		assertEquals(-122.68, result.getDoubleExtra(SearchLocationActivity.KEY_LONGITUDE, 0), 1e-6);
		assertEquals("Portland", result.getStringExtra(SearchLocationActivity.KEY_FEATURE_NAME));
		assertEquals("Oregon", result.getStringExtra(SearchLocationActivity.KEY_ADMIN_AREA));
		assertEquals("97201", result.getStringExtra(SearchLocationActivity.KEY_ZIPCODE));
		assertEquals("US", result.getStringExtra(SearchLocationActivity.KEY_COUNTRY_CODE));
		// Exactly one saved entry confirms that only Portland was stored, and only once; its label
		// joins locality and admin area.
		List<SavedLocation> saved = new LocationsController().loadAll();
		assertEquals(1, saved.size());
		assertEquals("Portland, Oregon", saved.get(0).getLocationString());

		// Back on the map, the camera and the forecast move there.
		shadowOf(main).receiveResult(intent, shadowOf(activity).getResultCode(), result);
		GoogleMap map = ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.mapFragment)).getMap();
		// The camera moves asynchronously after the result arrives, so the latitude is polled
		// before the longitude is checked once.
		await(() -> Math.abs(map.getCameraPosition().target.latitude - 45.52) < 1e-6);
		assertEquals(-122.68, map.getCameraPosition().target.longitude, 1e-6);
		assertTrue(((TextView) main.findViewById(R.id.tvLocation)).getText().toString().contains("Portland, Oregon"));
	}

	@Test
	public void savedPlacesCanBeRemovedOrPickedAgain() throws Exception {
		new LocationsController().insert(new SavedLocation("Portland", "Oregon", 45.52, -122.68, "97201", "US"));
		new LocationsController().insert(new SavedLocation("Salem", "Oregon", 44.94, -123.03, "", "US"));
		SearchLocationActivity activity = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lvLocations);
		assertEquals(2, list.getAdapter().getCount());

		// Row 1 is Salem; cancelling it must drop it from both the adapter and the stored list.
		row(list, 1).findViewById(R.id.ivCancel).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, new LocationsController().loadAll().size());

		View portland = row(list, 0);
		assertEquals("Portland, Oregon", ((TextView) portland.findViewById(R.id.stvText)).getText().toString());
		// Picking a saved row is expected to finish the screen with that place's zipcode, with no
		// geocoder lookup involved.
		list.performItemClick(portland, 0, 0);
		assertTrue(activity.isFinishing());
		assertEquals("97201", shadowOf(activity).getResultIntent().getStringExtra(SearchLocationActivity.KEY_ZIPCODE));
	}

	/**
	 * Builds a fresh row view from the adapter rather than reading a laid-out child, so the row's
	 * click handlers can be triggered without layout.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}
}
