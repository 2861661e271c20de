// Stand-in for Google Play services places:
// com.google.android.gms.location.places.AutocompletePredictionBuffer.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AutocompletePredictionBuffer implements Result, Iterable<AutocompletePrediction> {

	private final Status status;
	private final List<AutocompletePrediction> predictions;

	AutocompletePredictionBuffer(Status status, List<AutocompletePrediction> predictions) {
		this.status = status;
		this.predictions = new ArrayList<AutocompletePrediction>(predictions);
	}

	@Override
	public Status getStatus() {
		return status;
	}

	public int getCount() {
		return predictions.size();
	}

	public AutocompletePrediction get(int position) {
		return predictions.get(position);
	}

	@Override
	public Iterator<AutocompletePrediction> iterator() {
		return predictions.iterator();
	}

	public void release() {
		predictions.clear();
	}
}
