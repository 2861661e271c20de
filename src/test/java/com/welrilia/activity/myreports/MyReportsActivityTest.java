/*
 * Drives the report history screen against the test server: two reports are posted, the list is
 * checked, one report is deleted through its confirm dialog, and the other is tapped to recentre
 * the map. The Events subscriber records bus posts in arrival order. Because of that order, index
 * 0 must be the deletion and index 1 the click. The map is started at an unrelated point before
 * the tap, so any camera move to the report's coordinates can only come from the click.
 */
package com.welrilia.activity.myreports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.welrilia.activity.MapScreenTestSupport;
import com.welrilia.activity.main.MainActivity;
import com.welrilia.bll.controllers.MyIllnessController;
import com.welrilia.event.MyReportClicked;
import com.welrilia.event.ReportDeleted;
import com.welrilia.welrilia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class MyReportsActivityTest extends MapScreenTestSupport {

	/**
	 * EventBus delivers to the public onEvent methods by parameter type, so received keeps both
	 * event kinds in one list, in the order they were posted.
	 */
	public static class Events {
		final List<Object> received = new ArrayList<Object>();

		public void onEvent(MyReportClicked event) {
			received.add(event);
		}

		public void onEvent(ReportDeleted event) {
			received.add(event);
		}
	}

	@Test
	public void historyListsTheServerReportsDeletesOneAndOpensOneOnTheMap() throws Exception {
		signIn();
		// The report posted second, at 45.53/-122.67, is expected to be listed first (newest
		// first), to survive the deletion of row 1, and to be where the map centres.
		callSignedIn("selfReport.php", "lat=45.52&lon=-122.68&id=2");
		callSignedIn("selfReport.php", "lat=45.53&lon=-122.67&id=7");
		Events events = new Events();
		// Registered before the screen is built so that posts made during setup or clicks are
		// caught; the finally block unregisters it so a failed assertion does not leave a
		// subscriber on the default bus.
		EventBus.getDefault().register(events);
		try {
			MyReportsActivity activity = Robolectric.buildActivity(MyReportsActivity.class).setup().get();
			RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
			// Loading is asynchronous, and findViewHolderForAdapterPosition gives null until a row
			// is laid out, so the test waits for both conditions.
			await(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);

			// Newest first, both under today's header.
			MyReportsActivity.MyReportsAdapter adapter = (MyReportsActivity.MyReportsAdapter) list.getAdapter();
			assertEquals("Headache", text(list, 0, R.id.illness_textView));
			assertEquals("Cold", text(list, 1, R.id.illness_textView));
			// Equal header ids put both rows under a single date header.
			assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));

			// The remove button only opens a confirm dialog; the report goes once the positive
			// button is clicked.
			list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.removeReport).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			await(() -> adapter.getItemCount() == 1);

			assertEquals("Headache", text(list, 0, R.id.illness_textView));
			assertTrue(events.received.get(0) instanceof ReportDeleted);
			// The deletion must reach both the local store and the server.
			assertEquals(1, new MyIllnessController().getItemsCount());
			assertEquals(1, callSignedIn("getUserReports.php", "").getAsJsonArray("reports").size());

			// The map screen below centres on the tapped report (this screen then closes).
			MainActivity main = startMapAt(40.0, -100.0);
			// Tapping the remaining row posts MyReportClicked and starts MainActivity with
			// CLEAR_TOP, which brings the existing map screen back to the top.
			list.findViewHolderForAdapterPosition(0).itemView.performClick();
			assertTrue(events.received.get(1) instanceof MyReportClicked);
			Intent map = shadowOf(activity).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), map.getComponent().getClassName());
			assertTrue((map.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
			GoogleMap googleMap = ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.mapFragment)).getMap();
			// The camera moves after the tap is handled, so the test waits for the latitude and
			// then checks the longitude to the same 1e-6 tolerance.
			await(() -> Math.abs(googleMap.getCameraPosition().target.latitude - 45.53) < 1e-6);
			assertEquals(-122.67, googleMap.getCameraPosition().target.longitude, 1e-6);
		} finally {
			EventBus.getDefault().unregister(events);
		}
	}

	private static String text(RecyclerView list, int position, int id) {
		return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
	}
}
