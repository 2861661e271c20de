/*
 * Checks the invite chooser screen on its two entry paths. Opened from the map's side menu, its
 * intent carries from_main, the skip link stays hidden, and the contacts and Facebook buttons each
 * start their list screen. Started with no intent extras, as a welcome step, its skip link leads
 * to the alerts screen flagged as a first start.
 */
package com.welrilia.activity.invite;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.welrilia.activity.AlertsActivity;
import com.welrilia.activity.ScreenTest;
import com.welrilia.activity.main.MainActivity;
import com.welrilia.welrilia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteChooserTest extends ScreenTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void chooserFromMenuOpensBothWaysAndFromWelcomeLeadsToAlerts() throws Exception {
		signIn("Rae");
		MainActivity main = startMapAt(34.05, -118.245);
		menuRow(main.getWindow().getDecorView(), "Invite Friends").performClick();
		// The menu tap only queues this intent in the shadow, so the chooser is built from that
		// same intent to carry from_main as the app would.
		Intent fromMain = shadowOf(main).getNextStartedActivity();
		assertTrue(fromMain.getBooleanExtra("from_main", false));
		final InviteFriendsActivity menu = Robolectric.buildActivity(InviteFriendsActivity.class, fromMain).setup().get();
		assertEquals(View.GONE, menu.findViewById(R.id.tvSkip).getVisibility());
		// The share buttons are clicked only after the action list has become visible.
		waitFor(() -> menu.findViewById(R.id.actionList).getVisibility() == View.VISIBLE);
		menu.findViewById(R.id.btShareContacts).performClick();
		assertEquals(ContactsBookActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.btShareFacebook).performClick();
		assertEquals(FacebookFriendsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		// Each getNextStartedActivity call consumes one queued intent, so after both buttons and
		// finish() nothing is left to start.
		menu.finish();
		assertNull(shadowOf(menu).getNextStartedActivity());

		// Built with no intent extras, so from_main is absent and the skip link is the way on.
		InviteFriendsActivity welcome = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
		welcome.findViewById(R.id.tvSkip).performClick();
		Intent alerts = shadowOf(welcome).getNextStartedActivity();
		assertEquals(AlertsActivity.class.getName(), alerts.getComponent().getClassName());
		assertTrue(alerts.getBooleanExtra(AlertsActivity.FIRST_START, false));
	}
}
