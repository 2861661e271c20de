package com.welrilia.activity.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welrilia.AppSettings;
import com.welrilia.activity.ScreenTestSupport;
import com.welrilia.bll.controllers.IllnessFormController;
import com.welrilia.welrilia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FiltersActivityTest extends ScreenTestSupport {

	@Test
	public void choosingAFormStoresTheRowIdThatTheMapReads() throws Exception {
		downloadForms();
		AppSettings.setSelectedFilterId(-1);
		Intent intent = new Intent().putExtra("horizontalTransition", true);
		FiltersActivity activity = Robolectric.buildActivity(FiltersActivity.class, intent).setup().get();
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.listView);

		// My Reports first and ticked, then the grouped forms (Z to A), then the single ones.
		FilterItemViewAdapter adapter = (FilterItemViewAdapter) list.getAdapter();
		assertEquals(1 + 2 + 16, adapter.getItemCount());
		assertEquals("My Reports", text(list, 0, R.id.tvItemTitle));
		assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chSelected).getVisibility());
		assertEquals("Stomach", text(list, 1, R.id.tvItemTitle));
		assertEquals("Allergies", adapter.getItem(3).getName());
		assertEquals(2, adapter.getHeaderId(1));
		assertEquals(1, adapter.getHeaderId(3));

		list.findViewHolderForAdapterPosition(1).itemView.performClick();

		// MainActivity reads the choice back by row id.
		assertEquals("Stomach", new IllnessFormController().loadById(AppSettings.getSelectedFilterId()).getName());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	private static String text(RecyclerView list, int position, int id) {
		return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
	}
}
