/*
 * Lets the user choose a location, either by typing a query with Places autocomplete suggestions
 * or by tapping a saved one, and returns it with RESULT_OK as extras under the KEY_ constants.
 * Typed queries are geocoded by GeocoderHelper, and each found address is saved through
 * LocationsController before the activity closes, so it is listed next time. Saved rows can be
 * removed with their cancel button, which deletes the row by id and rebuilds the list. The
 * GoogleApiClient built in onCreate feeds the autocomplete adapter, so it must exist before init
 * runs.
 */
package com.welrilia.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.welrilia.activity.searchlocation.SavedLocation;
import com.welrilia.activity.searchlocation.SavedLocationListItemView;
import com.welrilia.activity.searchlocation.SavedLocationsAdapter;
import com.welrilia.adapters.section.PlaceAutocompleteAdapter;
import com.welrilia.bll.controllers.LocationsController;
import com.welrilia.welrilia.R;
import com.welrilia.utils.Callback;
import com.welrilia.utils.GeocoderHelper;
import com.welrilia.utils.InternetAvailability;

public class SearchLocationActivity extends BaseActionBarActivity implements
        SavedLocationListItemView.CancelButtonClickListener,
        GoogleApiClient.OnConnectionFailedListener {

    public static final String KEY_LATITUDE = "lat_key";
    public static final String KEY_LONGITUDE = "long_key";
    public static final String KEY_ZIPCODE = "zipcode_key";
    public static final String KEY_FEATURE_NAME = "feature_name_key";
    public static final String KEY_ADMIN_AREA = "admin_area_key";
    public static final String KEY_COUNTRY_CODE = "country_code_key";

    private AutoCompleteTextView etSearch;
    private ListView listView;
    protected GoogleApiClient mGoogleApiClient;
    private PlaceAutocompleteAdapter mAdapter;

    /**
     * Spans latitudes -85 to 85 and every longitude. It is passed to the autocomplete adapter as
     * its search bounds.
     */
    private static final LatLngBounds BOUNDS_WHOLE_WORLD = new LatLngBounds(
            new LatLng(-85, -180), new LatLng(85, 180));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The entry slide is set before super.onCreate; finish() plays the reverse slide to the
        // bottom.
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.nothing);
        super.onCreate(savedInstanceState);
        setTitle(R.string.search_location_title);
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and reports failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, 0 /* clientId */, this)
                .addApi(Places.GEO_DATA_API)
                .build();
        // The layout must be set before init looks up views, and init must run before
        // displaySavedLocations, which uses the listView field that init fills.
        setContentView(R.layout.activity_search_location);
        init();
        displaySavedLocations();
    }

    private void init() {
        listView = (ListView) findViewById(R.id.lvLocations);
        listView.setOnItemClickListener(itemClickListener);
        etSearch = (AutoCompleteTextView) findViewById(R.id.etSearch);
        mAdapter = new PlaceAutocompleteAdapter(this, android.R.layout.simple_list_item_1,
                mGoogleApiClient, BOUNDS_WHOLE_WORLD, null);
        etSearch.setAdapter(mAdapter);
        etSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a suggestion geocodes the whole field text at once. Unlike the search
                // key, it skips the connectivity check.
                findLocation();
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action is consumed. It returns true even when offline, once the
                // alert is shown, so the keyboard does nothing more; other actions return false
                // and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (InternetAvailability.checkInternetOrShowAlert(SearchLocationActivity.this)) {
                        findLocation();
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void findLocation() {
        GeocoderHelper.fetchAddress(this, etSearch.getText().toString(), new Callback<Address>() {

            @Override
            public void call(Address location) {
                // A null address does nothing, so the activity stays open and the user can change
                // the query.
                if (location != null) {
                    storeFoundLocation(location);
                    // A missing postal code becomes an empty string, while admin area and country
                    // code are passed on as they are, even when null.
                    finishWithLocation(location.getLatitude(), location.getLongitude(),
                            location.getPostalCode() == null ? "" : location.getPostalCode(),
                            getBestLocalityFromLocation(location), location.getAdminArea(),
                            location.getCountryCode());
                }
            }
        });
    }

    private void finishWithLocation(double latitude, double longitude, String zipCode,
                                    String featureName, String adminArea, String countryCode) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(KEY_LATITUDE, latitude);
        resultIntent.putExtra(KEY_LONGITUDE, longitude);
        resultIntent.putExtra(KEY_ZIPCODE, zipCode);
        resultIntent.putExtra(KEY_FEATURE_NAME, featureName);
        resultIntent.putExtra(KEY_ADMIN_AREA, adminArea);
        resultIntent.putExtra(KEY_COUNTRY_CODE, countryCode);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    private void storeFoundLocation(Address location) {
        LocationsController locationsController = new LocationsController();
        locationsController.insert(new SavedLocation(getBestLocalityFromLocation(location), location
                .getAdminArea(), location.getLatitude(), location.getLongitude(), location
                .getPostalCode() == null ? "" : location.getPostalCode(), location
                .getCountryCode()));
    }

    private String getBestLocalityFromLocation(Address location) {
        // Prefers the locality. For example, an address with no locality but a feature name
        // returns the feature name, and it returns null when both are null.
        return location.getLocality() != null ? location.getLocality() : location.getFeatureName();
    }

    private void displaySavedLocations() {
        LocationsController locationsController = new LocationsController();
        // Rebuilds the adapter from every saved location each time, passing this activity as the
        // listener for the rows' cancel buttons.
        listView.setAdapter(new SavedLocationsAdapter(this, this, locationsController.loadAll()));
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Each row must be a SavedLocationListItemView. Its id is used to load the entity
            // again from the controller instead of reading it from the adapter.
            long locationId = ((SavedLocationListItemView) view).getEntityId();
            LocationsController locationsController = new LocationsController();
            SavedLocation location = locationsController.loadById(locationId);

            finishWithLocation(location.getLatitude(), location.getLongitude(),
                    location.getZipCode(), location.getFeatureName(), location.getAdminArea(),
                    location.getCountryCode());
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCancelClicked(long id) {
        LocationsController locationsController = new LocationsController();
        // Deletes the row, then reloads the whole list so the view matches the stored data.
        locationsController.delete(id);
        displaySavedLocations();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void finish() {
        // The exit slide to the bottom follows every way of closing: home, a picked saved
        // location, or a geocoded search.
        super.finish();

        overridePendingTransition(R.anim.nothing, R.anim.slide_out_to_bottom);
    }
}
