/*
 * Robolectric test for the illness-map filter screen opened from the burger menu. It checks the
 * filter order: My Reports first and ticked, then two grouped forms, then sixteen single ones. It
 * checks the header ids that split those groups. Picking a form stores its row id in AppSettings
 * and finishes the screen, and the map then reloads and shows the form's name as its title.
 */
package com.welrilia.activity.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welrilia.AppSettings;
import com.welrilia.activity.MapScreenTestSupport;
import com.welrilia.activity.main.MainActivity;
import com.welrilia.bll.controllers.IllnessFormController;
import com.welrilia.welrilia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FiltersActivityTest extends MapScreenTestSupport {

	@Test
	public void chosenFormIsStoredByRowIdAndReloadsTheMap() throws Exception {
		signIn();
		// With -1 stored, the list is expected to tick the My Reports row.
		AppSettings.setSelectedFilterId(-1);
		MainActivity main = startMapAt(45.52, -122.68);
		// Waits until all 18 illness forms are loaded locally, since the filter list is built from
		// them.
		await(() -> new IllnessFormController().getItemsCount() == 18);
		main.findViewById(R.id.burger_button).performClick();
		menuRow(main.getWindow().getDecorView(), "Illness Map").performClick();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		FiltersActivity activity = Robolectric.buildActivity(FiltersActivity.class, intent).setup().get();
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.listView);

		// My Reports first and ticked, then the grouped forms (Z to A) and the single ones (A to Z).
		FilterItemViewAdapter adapter = (FilterItemViewAdapter) list.getAdapter();
		// One My Reports row, 2 grouped forms and 16 single ones: 19 rows from the 18 forms.
		assertEquals(1 + 2 + 16, adapter.getItemCount());
		assertEquals("My Reports", text(list, 0, R.id.tvItemTitle));
		assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chSelected).getVisibility());
		assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.chSelected).getVisibility());
		assertEquals("Stomach", text(list, 1, R.id.tvItemTitle));
		assertEquals("Allergies", adapter.getItem(3).getName());
		// Grouped forms carry header 2 and single ones header 1, so Stomach at position 1 and
		// Allergies at position 3 fall under different headers.
		assertEquals(2, adapter.getHeaderId(1));
		assertEquals(1, adapter.getHeaderId(3));

		// Picking a row both stores its row id and finishes the screen; the next line reads that
		// id back through the controller.
		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		assertTrue(activity.isFinishing());
		// The map screen reads the choice back by row id and reloads with it.
		assertEquals("Stomach", new IllnessFormController().loadById(AppSettings.getSelectedFilterId()).getName());
		// The request intent is reused so the map handles the reply as the answer to its filter
		// request.
		shadowOf(main).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		await(() -> "Stomach".equals(((TextView) main.findViewById(R.id.main_title_tv)).getText().toString()));
	}

	/**
	 * Valid only for positions whose view holder is currently laid out; otherwise
	 * findViewHolderForAdapterPosition returns null.
	 */
	private static String text(RecyclerView list, int position, int id) {
		return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
	}
}
