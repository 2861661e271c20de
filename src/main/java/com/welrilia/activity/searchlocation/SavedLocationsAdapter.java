/*
 * Shows each SavedLocation as a SavedLocationListItemView, with its location string and id, and
 * passes one cancel listener to every row.
 */
package com.welrilia.activity.searchlocation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class SavedLocationsAdapter extends ArrayAdapter<SavedLocation> {
	private SavedLocationListItemView.CancelButtonClickListener listener;

	public SavedLocationsAdapter(Context context, SavedLocationListItemView.CancelButtonClickListener cancelBtnClickListener, List<SavedLocation> data) {
		// The resource id is 0 because getView builds its own rows and never uses ArrayAdapter's
		// layout inflation.
		super(context, 0, data);
		listener = cancelBtnClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SavedLocationListItemView v;
		// A recycled convertView is cast back, which works as long as this adapter produced it.
		if (convertView == null)
			v = new SavedLocationListItemView(getContext());
		else
			v = (SavedLocationListItemView) convertView;

		SavedLocation savedLocation = getItem(position);
		v.setData(savedLocation.getLocationString(), savedLocation.getId());
		// The listener is set again on every bind, so a reused row always reports its current id.
		v.setCancelClickListener(listener);

		return v;
	}
}
