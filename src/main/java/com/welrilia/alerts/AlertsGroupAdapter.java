/*
 * Draws one titled section of alert switch rows. The header row shows the group title. Each item
 * row shows the item's text and is checked when any selection entry has the same id. Rows are
 * greyed while input is disabled. The selection list is held by reference, so the caller changes
 * which rows are checked by editing the list and then notifying the adapter.
 */
package com.welrilia.alerts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welrilia.activity.filter.Filterable;
import com.welrilia.activity.filter.Identifiable;
import com.welrilia.adapters.section.SectionAdapter;
import com.welrilia.welrilia.R;

import java.util.Arrays;
import java.util.List;

public class AlertsGroupAdapter<T extends Filterable> extends SectionAdapter<T> {
	
	private final String groupTitle;
	private final List<? extends Identifiable> selectedAlerts;
	/**
	 * Applies only to rows drawn after the change, so callers notify the adapter afterwards.
	 */
	private boolean enabled = true;
	
	public AlertsGroupAdapter(Context context, String groupTitle, List<T> objects, List<? extends Identifiable> selectedAlerts) {
		super(context, objects);
		this.groupTitle = groupTitle;
		this.selectedAlerts = selectedAlerts;
	}
	
	public AlertsGroupAdapter(Context context, String groupTitle, List<T> objects, Identifiable selectedAlerts) {
		// Wraps a single selection in a one-element list. Its id is read again on every check, so
		// it can follow a live setting. A null selection gives a null list: no row is checked.
		this(context, groupTitle, objects, selectedAlerts != null ? Arrays.asList(selectedAlerts) : null);
	}
	
	@Override
	protected View getHeaderView() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.view_header, null);
		((TextView)view.findViewById(R.id.tvHeaderTitle)).setText(groupTitle);
		return view;
	}

	public void setInputEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	protected View getSectionItemView(int position, View convertView) {
		// Subtracts 1 to skip the header row at position 0.
		Filterable entity = getItem(position - 1);
        // Reuses convertView when one is given. Header rows have a different view type, so a
        // recycled view here is expected to be an AlertItemView.
        AlertItemView v = (AlertItemView) (convertView != null ? convertView : new AlertItemView(getContext()));
        v.setText(entity.getText());
        v.setChecked(isAlertSelected(entity.getUniqueId()));
        v.setEnabled(enabled);

		return v;
	}

	/**
	 * Scans the selection in order. A null selection means nothing is checked.
	 */
	private boolean isAlertSelected(long uniqueId) {
		if (selectedAlerts != null) {
			for (Identifiable alert : selectedAlerts) {
				if (alert.getUniqueId() == uniqueId) {
					return true;
				}
			}
		} 
		return false;
	}
}
