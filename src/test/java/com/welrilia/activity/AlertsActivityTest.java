/*
 * Exercises the alerts settings screen against the local server. The two screen tests first load
 * the illness forms and then open AlertsActivity as a first start. The first test follows the
 * master switch on and off, checking the stored Alert rows, DetectLocationService being started
 * and stopped, the skip label and the skip warning dialog. The second checks that a recreated
 * screen keeps an unticked form and holds one fragment. Two small tests check AlertsGroupAdapter
 * with nothing chosen, and Alert equality.
 */
package com.welrilia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welrilia.AppSettings;
import com.welrilia.activity.filter.Identifiable;
import com.welrilia.alerts.AlertItemView;
import com.welrilia.alerts.AlertsGroupAdapter;
import com.welrilia.bll.controllers.AlertController;
import com.welrilia.dal.entities.Alert;
import com.welrilia.dal.entities.IllnessForm;
import com.welrilia.download.AbstractEntitiesGatewayDownloader;
import com.welrilia.download.IllnessFormDownloader;
import com.welrilia.gps.DetectLocationService;
import com.welrilia.welrilia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class AlertsActivityTest extends ScreenTestSupport {

	@Before
	public void startServer() {
		server();
	}

	/** Clicks the list row at that position as a tap would. */
	private static void tapRow(ListView list, int position) {
		// Builds the row from the adapter and passes it with the adapter's id for that position.
		// This runs the list's item click listener as a real tap would, without laying out the
		// list.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}

	/** The illness forms come from the server, as the map screen loads them at start. */
	private static void loadForms() throws Exception {
		// The await below idles the main looper and polls this flag. An error leaves the flag
		// unset, so the wait ends in a timeout.
		final AtomicBoolean loaded = new AtomicBoolean();
		IllnessFormDownloader downloader = new IllnessFormDownloader();
		downloader.setDownloadingListener(new AbstractEntitiesGatewayDownloader.DownloadListener<IllnessForm>() {
			public void onItemLoaded(IllnessForm form) {
			}

			public void onAllFinished(List<IllnessForm> forms) {
				loaded.set(true);
			}

			public void onError(String message) {
			}
		});
		downloader.startDownloading();
		await(loaded::get);
	}

	@Test
	public void firstStartStoresDefaultsAndTheSwitchesSaveAlertsAndDriveTheService() throws Exception {
		loadForms();
		Application app = RuntimeEnvironment.getApplication();
		final AlertsActivity activity = Robolectric.buildActivity(AlertsActivity.class,
				new Intent(app, AlertsActivity.class).putExtra("firstStart", true)).setup().get();
		TextView tvSkip = (TextView) activity.findViewById(R.id.tvSkip);
		assertEquals(View.VISIBLE, tvSkip.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.custom_action_bar).getVisibility());
		AlertController alerts = new AlertController();
		int stored = alerts.loadAll().size();
		// A first start stores the 16 default alerts before any tap. With alerts still off, the
		// service is stopped rather than started.
		assertEquals(16, stored);
		assertEquals(DetectLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// Rows: intro, alerts header, master switch, illnesses header, then the forms.
		ListView list = (ListView) activity.findViewById(R.id.listView);
		// Row 4 is the first form. With the master switch still off, tapping it changes nothing
		// stored.
		tapRow(list, 4);
		assertEquals(stored, alerts.loadAll().size());

		// Row 2 is the master switch. Turning it on saves the setting, starts the service and
		// relabels tvSkip as done.
		tapRow(list, 2);
		assertTrue(AppSettings.isAlertsEnabled());
		assertEquals(DetectLocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(activity.getString(R.string.alerts_done), tvSkip.getText().toString());
		// With alerts on, the same form tap removes one stored alert, so 16 becomes 15.
		tapRow(list, 4);
		assertEquals(stored - 1, alerts.loadAll().size());

		tapRow(list, 2);
		assertFalse(AppSettings.isAlertsEnabled());
		assertEquals(DetectLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(activity.getString(R.string.alerts_skip), tvSkip.getText().toString());

		// With alerts off, skipping asks first. The screen finishes only after the positive button
		// is clicked and the main looper is idled so the dialog's click handling runs.
		tvSkip.performClick();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.skip_gps_title), shadowOf(warning).getTitle());
		assertFalse(activity.isFinishing());
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recreatedFirstStartShowsOneScreenAndKeepsTheUntickedForm() throws Exception {
		loadForms();
		// Alerts start enabled here, so the form tap at row 4 takes effect before the recreate.
		AppSettings.setAlertsEnabled(true);
		ActivityController<AlertsActivity> controller = Robolectric.buildActivity(AlertsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AlertsActivity.class).putExtra("firstStart", true)).setup();
		tapRow((ListView) controller.get().findViewById(R.id.listView), 4);
		controller.recreate();
		assertEquals(15, new AlertController().loadAll().size()); // the 16 defaults less the unticked one
		// After the recreate the screen is expected to hold one fragment, not a second copy added
		// on top of the restored one.
		assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void aSectionWithNothingChosenDrawsItsRowsUnchecked() {
		IllnessForm form = new IllnessForm();
		form.setName("Flu");
		AlertsGroupAdapter<IllnessForm> section = new AlertsGroupAdapter<IllnessForm>(RuntimeEnvironment.getApplication(),
				"Alerts", Arrays.asList(form), (Identifiable) null);
		assertFalse(((AlertItemView) section.getView(1, null, null)).isChecked());
	}

	@Test
	public void alertsOfOneIllnessAreOneInAHashSetAndEqualNothingElse() {
		Alert stored = new Alert(5);
		stored.setId(1);
		// An Alert with an id and one without, both for illness 5, must hash and compare equal, so
		// the set keeps one. Equals must also reject null and a bare Long holding the same number.
		assertEquals(1, new HashSet<Alert>(Arrays.asList(stored, new Alert(5))).size());
		assertFalse(stored.equals(null) || stored.equals(5L));
	}
}
