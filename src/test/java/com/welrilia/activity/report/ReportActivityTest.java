/*
 * Drives the illness report screen: a report made at the map's location, a fever report that asks
 * for a temperature, refusal when there is no location, and sharing a report with a followed
 * group. Each test waits for all 18 illness forms to be stored before opening the screen, because
 * the grid positions and the form lookup both come from that stored list. Ticking an illness
 * clicks the grid cell at that form's index in the stored list. The Events subscriber records
 * submit and share posts so the tests can check what was sent without reading the screen's
 * internals.
 */
package com.welrilia.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welrilia.AppSettings;
import com.welrilia.activity.MapScreenTestSupport;
import com.welrilia.activity.ShadowPlaceGeocoder;
import com.welrilia.activity.ShareReportActivity;
import com.welrilia.activity.groups.GroupDetailActivity;
import com.welrilia.activity.main.MainActivity;
import com.welrilia.bll.controllers.IllnessFormController;
import com.welrilia.bll.controllers.MyGroupsController;
import com.welrilia.bll.controllers.MyIllnessController;
import com.welrilia.dal.entities.IllnessForm;
import com.welrilia.event.ReportSharedEvent;
import com.welrilia.event.ReportSubmitEvent;
import com.welrilia.welrilia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest extends MapScreenTestSupport {

	/**
	 * EventBus delivers each post to the onEvent overload matching its type, keeping submits and
	 * shares in separate lists.
	 */
	public static class Events {
		final List<ReportSharedEvent> shared = new ArrayList<ReportSharedEvent>();
		final List<ReportSubmitEvent> submitted = new ArrayList<ReportSubmitEvent>();

		public void onEvent(ReportSharedEvent event) {
			shared.add(event);
		}

		public void onEvent(ReportSubmitEvent event) {
			submitted.add(event);
		}
	}

	@Test
	public void reportIsStoredAtTheDevicesPlaceAndShownAsTheUsersMarker() throws Exception {
		signIn();
		MainActivity main = startMapAt(45.52, -122.68);
		ReportActivity activity = openReport(main);

		tick(activity, "Cough");
		activity.findViewById(R.id.reportAnonymouslyBtn).performClick();
		// The screen closes on the click, but the report is stored asynchronously, so the local
		// count is awaited afterwards.
		assertTrue(activity.isFinishing());
		await(() -> new MyIllnessController().getItemsCount() == 1);

		// The server's copy must carry the ticked form's id and the coordinates the map was
		// started at.
		JsonObject report = callSignedIn("getUserReports.php", "").getAsJsonArray("reports").get(0).getAsJsonObject();
		assertEquals(3, report.get("illness_id").getAsLong());
		assertEquals(45.52, report.get("lat").getAsDouble(), 1e-6);
		assertEquals(-122.68, report.get("lon").getAsDouble(), 1e-6);
		// The My Reports map has a marker there: tapping it opens its window.
		await(() -> tapMap(main, 45.52, -122.68) != null);
		assertEquals(-1, AppSettings.getSelectedFilterId());
	}

	@Test
	public void feverAsksForATemperatureInRange() throws Exception {
		signIn();
		MainActivity main = startMapAt(45.52, -122.68);
		// The forms are loaded after sign-in, so the grid and the form lookup both need all 18
		// stored first.
		await(() -> new IllnessFormController().getItemsCount() == 18);
		Events events = new Events();
		EventBus.getDefault().register(events);
		// The screen is built by hand so the test can pass can_write_fever, which the fever
		// temperature entry relies on here.
		Intent intent = new Intent(main, ReportActivity.class).putExtra("can_write_fever", true).putExtra("startWithAnimation", true);
		ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
		tick(activity, "Fever");

		// 110 is outside 98 to 104, so a toast shows, nothing is posted and the screen stays open.
		enterTemperature(activity, "110");
		assertEquals("Please enter valid value between 98 to 104", ShadowToast.getTextOfLatestToast());
		assertTrue(events.submitted.isEmpty());
		assertFalse(activity.isFinishing());

		// 100.4 F is sent in Celsius: (100.4 - 32) * 5 / 9 = 38.0.
		enterTemperature(activity, "100.4");
		assertEquals(38f, events.submitted.get(0).getIllnessValue(), 0.01f);
		assertEquals(form("Fever").getId(), events.submitted.get(0).getIllnessIds()[0]);
		assertTrue(activity.isFinishing());
	}

	private static void enterTemperature(ReportActivity activity, String fahrenheit) throws Exception {
		// Each call clicks the report button again, which opens a new dialog, so the invalid and
		// valid entries each get their own.
		activity.findViewById(R.id.reportAnonymouslyBtn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText field = (EditText) shadowOf(dialog).getView();
		// The field must accept decimal numbers, or a value such as 100.4 could not be typed.
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, field.getInputType());
		field.setText(fahrenheit);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog closes even when the value is refused, so waiting for it to close says
		// nothing about acceptance.
		await(() -> !dialog.isShowing());
	}

	@Test
	public void reportWithoutALocationGivesTheToast() throws Exception {
		signIn();
		// The map is built without a start position, so the report screen has no location to use.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ReportActivity activity = openReport(main);
		View report = activity.findViewById(R.id.reportAnonymouslyBtn);
		// The button stays disabled until an illness is ticked; enabling it says nothing about the
		// location, which is only checked on the click.
		assertFalse(report.isEnabled());

		tick(activity, "Cough");
		assertTrue(report.isEnabled());
		report.performClick();

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cant_detect_location_error), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void reportIsSharedWithTheTickedGroup() throws Exception {
		signIn();
		// The user follows group 3 on the server, and the map starts at the registered Los Angeles
		// place.
		callSignedIn("addFollow.php", "group_id=3");
		ShadowPlaceGeocoder.addPlace("Los Angeles", "California", "US", "United States", "90026", 34.078, -118.26);
		MainActivity main = startMapAt(34.078, -118.26);
		// The map's menu stores the user's groups; with one, reporting goes on to sharing.
		await(() -> new MyGroupsController().getItemsCount() == 1);
		ReportActivity report = openReport(main);
		tick(report, "Cough");
		report.findViewById(R.id.reportAnonymouslyBtn).performClick();
		// With a group to share with, the report button starts ShareReportActivity as a plain
		// activity, carrying the ticked illness ids.
		Intent intent = shadowOf(report).getNextStartedActivity();
		assertEquals(form("Cough").getId(), intent.getLongArrayExtra(ReportActivity.ILLNESS_IDS)[0]);
		Events events = new Events();
		// Registered only now, so the lists hold posts from the share screen alone.
		EventBus.getDefault().register(events);
		try {
			ShareReportActivity activity = Robolectric.buildActivity(ShareReportActivity.class, intent).setup().get();
			RecyclerView groups = (RecyclerView) activity.findViewById(R.id.recycler_view);
			View share = activity.findViewById(R.id.share_anonymously_btn);
			await(() -> groups.getAdapter().getItemCount() == 1 && groups.findViewHolderForAdapterPosition(0) != null);
			View row = groups.findViewHolderForAdapterPosition(0).itemView;
			assertEquals("Echo Park Daycare", ((TextView) row.findViewById(R.id.group_item_name)).getText().toString());
			// Sharing stays disabled until a group is ticked.
			assertFalse(share.isEnabled());

			row.performClick();
			assertEquals(View.VISIBLE, row.findViewById(R.id.group_item_tick).getVisibility());
			((EditText) activity.findViewById(R.id.note)).setText("Stay home if you cough");
			share.performClick();
			await(activity::isFinishing);

			// Group ids are posted as strings.
			assertEquals("3", events.shared.get(0).getGroupIds().get(0));

			// The group's screen shows the shared report.
			GroupDetailActivity group = Robolectric.buildActivity(GroupDetailActivity.class,
					new Intent().putExtra(GroupDetailActivity.GROUP_ID, "3")).setup().get();
			ViewGroup messages = (ViewGroup) group.findViewById(R.id.group_messages_container);
			// The group screen loads its messages asynchronously; exactly one is expected, holding
			// the note.
			await(() -> messages.getChildCount() == 1);
			assertEquals("Stay home if you cough", ((TextView) messages.getChildAt(0).findViewById(R.id.message_text)).getText().toString());
		} finally {
			EventBus.getDefault().unregister(events);
		}
	}

	/**
	 * The report screen as the map's report button opens it, once the forms are stored.
	 */
	private static ReportActivity openReport(MainActivity main) throws Exception {
		// The report button starts the screen for a result, and that intent is reused so the
		// screen gets the extras the map sends.
		await(() -> new IllnessFormController().getItemsCount() == 18);
		main.findViewById(R.id.report_button).performClick();
		return Robolectric.buildActivity(ReportActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
	}

	private static void tick(ReportActivity activity, String name) throws Exception {
		RecyclerView grid = (RecyclerView) activity.findViewById(R.id.lvIllness);
		// The grid is taken to follow the stored form order, so a form's index in loadSingle is
		// its adapter position; the cell may not be laid out yet, hence the wait.
		int position = new IllnessFormController().loadSingle().indexOf(form(name));
		await(() -> grid.findViewHolderForAdapterPosition(position) != null);
		grid.findViewHolderForAdapterPosition(position).itemView.performClick();
	}

	private static IllnessForm form(String name) {
		// Names must match exactly; a missing form fails the test with its name.
		for (IllnessForm form : new IllnessFormController().loadSingle()) {
			if (form.getName().equals(name))
				return form;
		}
		throw new AssertionError("No form " + name);
	}
}
