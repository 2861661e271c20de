/*
 * A list row that inflates its layout into itself and shows a title text and a cancel icon.
 * setData stores the entity id with the title. A tap on the icon passes that id to the listener
 * given through setCancelClickListener.
 */
package com.welrilia.activity.searchlocation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrilia.welrilia.R;

public class SavedLocationListItemView extends RelativeLayout {
	private TextView tvText;
	private ImageView ivCancel;
	private long id;

	public SavedLocationListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SavedLocationListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SavedLocationListItemView(Context context) {
		super(context);
		init();
	}

	/**
	 * Every constructor runs this, so tvText and ivCancel exist before setData or
	 * setCancelClickListener is called.
	 */
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_saved_location_item, this);
		tvText = (TextView) findViewById(R.id.stvText);
		ivCancel = (ImageView) findViewById(R.id.ivCancel);
	}

	/**
	 * The cancel callback reads id only at click time, so rebinding a recycled row to a new id
	 * also updates what a later tap reports.
	 */
	public void setData(String title, long id) {
		tvText.setText(title);
		this.id = id;
	}

	public long getEntityId() {
		return id;
	}

	/**
	 * A null listener makes taps on the icon do nothing, and each call replaces the icon's earlier
	 * click listener.
	 */
	public void setCancelClickListener(final CancelButtonClickListener listener) {
		ivCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancelClicked(id);
				}
			}
		});
	}

	public interface CancelButtonClickListener {
		void onCancelClicked(long id);
	}
}
