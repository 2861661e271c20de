/*
 * Joins several section adapters into one list adapter. Each position-based call walks the
 * sections in order and subtracts each section's count until the position falls inside one. It
 * then hands that local position to the section. Each added section gets a start type equal to the
 * type total of the sections already added, which keeps view types apart, so all sections should
 * be added before the adapter is set on a ListView.
 */
package com.welrilia.adapters.section;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SeparatedListAdapter extends BaseAdapter{

	private List<SectionAdapter<?>> sections = new ArrayList<SectionAdapter<?>>();

	public void addSection(SectionAdapter<?> adapter) {
		// With two earlier sections of two types each, the new section's types start at 4.
		adapter.setStartItemTypeIndex(getViewTypeCount());
		sections.add(adapter);
	}

	public void clear() {
		sections.clear();
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		int countSections = 0;
		for (ListAdapter adapter : sections) {
			countSections += adapter.getCount();
		}
		return countSections;
	}

	@Override
	public Object getItem(int position) {
		// With sections of 3 and 4 rows, position 5 becomes 5 - 3 = 2, so the second section's
		// item 2 is returned.
		for (ListAdapter adapter : sections) {
			int sectionSize = adapter.getCount();
			if (position < sectionSize)
				return adapter.getItem(position);
			position -= sectionSize;
		}
		// Past the last section the result is null.
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (ListAdapter adapter : sections) {
			int sectionSize = adapter.getCount();
			if (position < sectionSize)
				return adapter.getView(position, convertView, parent);
			position -= sectionSize;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the flat position, so it does not follow an item when rows move.
		return position;
	}
	
	@Override
	public boolean isEnabled(int position) {
		for (BaseAdapter adapter : sections) {
			int sectionSize = adapter.getCount();
			if (position < sectionSize)
				return adapter.isEnabled(position);
			position -= sectionSize;
		}
		// Out-of-range positions count as enabled.
		return true;
	}
	
    @Override
    public int getViewTypeCount() {
        int totalTypes = 0;
        for (ListAdapter adapter : sections) {
            totalTypes+=adapter.getViewTypeCount();
        }
        return totalTypes;
    }

    @Override
    public int getItemViewType(int position) {
        for (BaseAdapter adapter : sections) {
            int sectionSize = adapter.getCount();
            if (position < sectionSize) {
                return adapter.getItemViewType(position);
            }
            position -= sectionSize;
        }
        return 0;
    }

    public List<SectionAdapter<?>> getSections() {
		// Returns the live list. Adding to it directly skips the start-index setup done by
		// addSection.
		return sections;
	}
    
    @Override
    public void notifyDataSetChanged() {
    	// Sections are notified first and this adapter last, so the list redraws with each
    	// section's current state.
    	for (BaseAdapter adapter : sections) {
    		adapter.notifyDataSetChanged();
    	}
    	super.notifyDataSetChanged();
    }
}
