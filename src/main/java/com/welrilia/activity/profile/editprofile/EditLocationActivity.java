/*
 * Lets the user edit a city, state and country, and returns the three values to the caller.
 * onCreate fills the fields from intent extras. initLocationSearch then sets up a place
 * autocomplete search. Picking a suggestion shows a progress dialog, and findLocation geocodes the
 * search text into an Address. The callback dismisses the dialog, copies the address parts into
 * the fields and calls finish. The overridden finish always packs the current field text into the
 * result, whichever path closes the screen.
 */
package com.welrilia.activity.profile.editprofile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.welrilia.activity.BackButtonActivity;
import com.welrilia.adapters.section.PlaceAutocompleteAdapter;
import com.welrilia.flurry.FlurryAgent;
import com.welrilia.welrilia.R;
import com.welrilia.utils.Callback;
import com.welrilia.utils.GeocoderHelper;
import com.welrilia.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class EditLocationActivity extends BackButtonActivity implements
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * The same keys are used to read the incoming extras and to write the result extras, so the
	 * caller uses one set of names both ways.
	 */
	public static final String CITY = "city";
	public static final String STATE = "state";
	public static final String COUNTRY = "country";

	private EditText cityEditText;
	private EditText stateEditText;
	private EditText countryEditText;

	private AutoCompleteTextView locationSearch;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_location);

		overridePendingTransition(R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);

		setTitle("Location");

		cityEditText = (EditText) findViewById(R.id.edit_city_EditText);
		stateEditText = (EditText) findViewById(R.id.edit_state_EditText);
		countryEditText = (EditText) findViewById(R.id.edit_country_EditText);

		cityEditText.setText(getIntent().getStringExtra(CITY));
		stateEditText.setText(getIntent().getStringExtra(STATE));
		countryEditText.setText(getIntent().getStringExtra(COUNTRY));

		initLocationSearch();
		
		addActions();
	}

	@Override
	public void finish() {
		// The result is set before super.finish so it is attached when the activity closes. Any
		// call to finish returns RESULT_OK with whatever the fields currently hold.
		setResult(Activity.RESULT_OK, createIntentWithEditTextValues());
		super.finish();

		// This runs after super.finish so the exit animation replaces the default one.
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}

	/**
	 * Connection failures are deliberately ignored; the method exists because enableAutoManage
	 * takes this activity as its failure listener.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	public void initLocationSearch() {
		locationSearch = (AutoCompleteTextView) findViewById(R.id.edit_location_search);
		// enableAutoManage ties the client's connect and disconnect to this activity's lifecycle,
		// using client id 0.
		GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(this)
				.enableAutoManage(this, 0 , this).addApi(Places.GEO_DATA_API)
				.build();

		// Suggestions are biased by BOUNDS_WHOLE_WORLD, which covers every longitude.
		PlaceAutocompleteAdapter mAdapter = new PlaceAutocompleteAdapter(this,
				android.R.layout.simple_list_item_1, mGoogleApiClient,
				BOUNDS_WHOLE_WORLD, null);

		locationSearch.setAdapter(mAdapter);

		locationSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The dialog is shown before the asynchronous lookup and is dismissed in the
				// findLocation callback.
				progressDialog = ProgressDialog.show(EditLocationActivity.this,
						"", "Loading...");
				Utils.hideSoftKeyboard(locationSearch);
				// On item click the AutoCompleteTextView has already replaced its text with the
				// chosen suggestion, so the lookup uses that text.
				findLocation();
				logFlurry("User changed location using Location Search.");
			}

		});
	}

	private void findLocation() {
		GeocoderHelper.fetchAddress(this, locationSearch.getText().toString(),
				new Callback<Address>() {

					@Override
					public void call(Address location) {

						// The dialog is dismissed whether or not an address was found.
						if (progressDialog != null
								&& progressDialog.isShowing())
							progressDialog.dismiss();

						// With a null address the fields stay unchanged and the screen stays open,
						// so the user can search again.
						if (null != location) {
							cityEditText
									.setText(getBestLocalityFromLocation(location));
							stateEditText.setText(location.getAdminArea());
							countryEditText
									.setText(location.getCountryName());
							// Closing here returns the freshly filled values through the
							// overridden finish.
							finish();
						}
					}
				});
	}

	/**
	 * Falls back to the feature name when there is no locality, for example when the address lacks
	 * a city.
	 */
	private String getBestLocalityFromLocation(Address location) {
		return location.getLocality() != null ? location.getLocality() : location
				.getFeatureName();
	}

	/**
	 * Empty fields are returned as empty strings, not omitted.
	 */
	private Intent createIntentWithEditTextValues() {
		Intent resultIntent = new Intent();
		resultIntent.putExtra(CITY, cityEditText.getText().toString());
		resultIntent.putExtra(STATE, stateEditText.getText().toString());
		resultIntent.putExtra(COUNTRY, countryEditText.getText().toString());
		return resultIntent;
	}

	/**
	 * Bounds run from (-85, -180) to (85, 180), so they span the full longitude range.
	 */
	private static final LatLngBounds BOUNDS_WHOLE_WORLD = new LatLngBounds(
			new LatLng(-85, -180), new LatLng(85, 180));
	
	/**
	 * Tapping anywhere on a field's row focuses that field and shows its cursor.
	 */
	private void addActions() {

		// Add click action for city textbox
		findViewById(R.id.edit_city).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cityEditText.requestFocus();
				cityEditText.setCursorVisible(true);
			}
		});

		// Add click action for state textbox
		findViewById(R.id.edit_state).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						stateEditText.requestFocus();
						stateEditText.setCursorVisible(true);
					}
				});

		// Add click action for country textbox
		findViewById(R.id.edit_country).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						countryEditText.requestFocus();
						countryEditText.setCursorVisible(true);
					}
				});
	}
	/**
	 * Every event is tagged with the screen name so events can be grouped per screen.
	 */
	private void logFlurry(String event) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("Screen Name", "Edit Location");
		FlurryAgent.logEvent(event, params);
	}
}
