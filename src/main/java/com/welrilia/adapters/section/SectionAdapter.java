/*
 * Shows one list as a section: when the list has items and the header flag is on, position 0 is a
 * header row and each later position is an item row, so the count grows by one. Type numbers are
 * offset by a start index, so several sections can share one outer list without their view types
 * colliding. A section with no items shows no header.
 */
package com.welrilia.adapters.section;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class SectionAdapter<T> extends ArrayAdapter<T>{
	
	final public static int TYPE_SECTION_HEADER = 0;
	final public static int TYPE_SECTION_ITEM = 1;
	final public static int MAX_VIEW_TYPE_COUNT = 2;
	
	/**
	 * Added to both type numbers, so a section can be given its own range of types.
	 */
	private int startItemTypeIndex = 0;
	private boolean isNeedShowHeaderView = true;
	
	public SectionAdapter(Context context, List<T> objects) {
		super(context, 0, objects);
	}
	
	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		// Header rows ignore convertView and build a fresh view each time. Item positions still
		// count the header row.
		return (position == 0 && isNeedShowHeaderView()) 
			? getHeaderView() 
			: getSectionItemView(position, convertView);
	}
	
	@Override
	public int getViewTypeCount() {
		return MAX_VIEW_TYPE_COUNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		// With start index 2 and the header shown, position 0 gives type 2 and position 3 gives
		// type 3.
		return startItemTypeIndex + (position == 0 && isNeedShowHeaderView() ? TYPE_SECTION_HEADER : TYPE_SECTION_ITEM);
	}
	
	@Override
	public boolean isEnabled(int position) {
		return !isNeedShowHeaderView() || position != 0;
	}
	
	protected abstract View getHeaderView();
	
	protected abstract View getSectionItemView(int position, View convertView);
	
	private Boolean isNeedShowHeaderView() {
		// Uses the superclass count, because the overridden getCount already adds the header row.
		return isNeedShowHeaderView && super.getCount() > 0;
	}

	@Override
	public int getCount() {
		return super.getCount() + (isNeedShowHeaderView() ? 1 : 0);
	}

	public void setStartItemTypeIndex(int startItemTypeIndex) {
		this.startItemTypeIndex = startItemTypeIndex;
	}

	public void setNeedShowHeaderView(boolean isNeedShowHeaderView) {
		this.isNeedShowHeaderView = isNeedShowHeaderView;
	}

}
