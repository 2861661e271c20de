/*
 * Feeds place suggestions to an autocomplete field. Typing runs the Filter: performFiltering asks
 * getAutocomplete for predictions on a worker thread, and publishResults then replaces resultList
 * on the UI thread. getCount, getItem and getView read only resultList, not the list ArrayAdapter
 * keeps itself, so rows come only from the last finished filter run. Picking a row puts the
 * prediction's full text into the field through convertResultToString.
 */
package com.welrilia.adapters.section;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Place suggestions for an AutoCompleteTextView, asked of the Places API for the typed text within
 * the given bounds. Each row and the text put into the field is the prediction's full text.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {
	private GoogleApiClient googleApiClient;
	private LatLngBounds bounds;
	private AutocompleteFilter placeFilter;
	/**
	 * Starts empty so getCount is 0 before the first search; publishResults replaces it rather
	 * than changing it in place.
	 */
	private List<AutocompletePrediction> resultList = new ArrayList<AutocompletePrediction>();

	public PlaceAutocompleteAdapter(Context context, int resource, GoogleApiClient googleApiClient,
			LatLngBounds bounds, AutocompleteFilter filter) {
		// text1 must be a TextView inside the resource layout; super.getView fills it first and
		// getView then sets it to the full text.
		super(context, resource, android.R.id.text1);
		this.googleApiClient = googleApiClient;
		this.bounds = bounds;
		this.placeFilter = filter;
	}

	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public AutocompletePrediction getItem(int position) {
		return resultList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getFullText(null));
		return row;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			/**
			 * Runs on the filter's worker thread, so the API is waited on here.
			 */
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// A null constraint leaves count at 0, which publishResults turns into an empty
				// list.
				if (constraint != null) {
					List<AutocompletePrediction> predictions = getAutocomplete(constraint);
					results.values = predictions;
					results.count = predictions.size();
				}
				return results;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Count 0 covers both no text and no predictions; the list is emptied and the view
				// is told its data is invalid rather than changed.
				if (results != null && results.count > 0) {
					// Swapped on the UI thread, so the worker thread never writes the field the
					// view reads.
					resultList = (List<AutocompletePrediction>) results.values;
					notifyDataSetChanged();
				} else {
					resultList = new ArrayList<AutocompletePrediction>();
					notifyDataSetInvalidated();
				}
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				// Gives the field the same text as the row's label; other values fall back to the
				// default conversion.
				return resultValue instanceof AutocompletePrediction
						? ((AutocompletePrediction) resultValue).getFullText(null) : super.convertResultToString(resultValue);
			}
		};
	}

	/**
	 * An empty list when the client is not connected or the request fails.
	 */
	private List<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
		List<AutocompletePrediction> predictions = new ArrayList<AutocompletePrediction>();
		// Without a connection no request is made and the field shows no suggestions.
		if (!googleApiClient.isConnected())
			return predictions;
		// await blocks the calling thread for up to 60 seconds; getAutocomplete is called only
		// from performFiltering, off the main thread.
		AutocompletePredictionBuffer buffer = Places.GeoDataApi.getAutocompletePredictions(googleApiClient,
				constraint.toString(), bounds, placeFilter).await(60, TimeUnit.SECONDS);
		// An unsuccessful status leaves the list empty.
		if (buffer.getStatus().isSuccess()) {
			for (AutocompletePrediction prediction : buffer)
				predictions.add(prediction);
		}
		// Released on both paths, after the predictions have been copied into the list.
		buffer.release();
		return predictions;
	}
}
