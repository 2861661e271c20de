/*
 * Robolectric tests for group search and the group profile screen, run against the server the test
 * base sets up. Each test signs in a user and often follows a group through the API gateways
 * first. It then opens the screen, clicks its buttons and dialogs, and waits for asynchronous
 * results such as counts, visibility changes and toasts. Most tests unfollow or release admin at
 * the end, so later tests find the groups' membership as it was. The helpers open a profile and
 * wait for it to load, read text and counts, and press option-sheet items and confirm buttons.
 */
package com.welrilia.activity.groups;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrilia.activity.ScreenTest;
import com.welrilia.activity.report.ReportActivity;
import com.welrilia.api.gateways.group.AddGroupFollowerGateway;
import com.welrilia.api.gateways.group.ClaimAdminGateway;
import com.welrilia.api.gateways.group.IllnessToGroupGateway;
import com.welrilia.api.gateways.group.MessageToGroupGateway;
import com.welrilia.api.gateways.group.RemoveAdminGateway;
import com.welrilia.api.gateways.group.RemoveGroupFollower;
import com.welrilia.event.ReportSharedEvent;
import com.welrilia.welrilia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;

import de.greenrobot.event.EventBus;
import me.gujun.android.taggroup.TagGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest extends ScreenTest {

	private static GroupDetailActivity open(String groupId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class).putExtra(GroupDetailActivity.GROUP_ID, groupId);
		final GroupDetailActivity activity = Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
		// A non-empty name means the profile has loaded, so the counts and buttons read afterwards
		// are current.
		waitFor(() -> text(activity, R.id.group_name).length() > 0);
		return activity;
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int count(android.app.Activity activity, int id) {
		// Throws NumberFormatException if the view does not yet hold a plain integer.
		return Integer.parseInt(text(activity, id));
	}

	private static LinearLayout messages(GroupDetailActivity activity) {
		return (LinearLayout) activity.findViewById(R.id.group_messages_container);
	}

	/** Clicks a button of the options sheet last shown. */
	private static void sheet(android.app.Activity activity, int optionsButton, int id) {
		activity.findViewById(optionsButton).performClick();
		// Relies on the click showing its dialog synchronously, so the latest dialog is the sheet
		// that just opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(id).performClick();
	}

	private static void confirm() {
		// Presses the positive button of the most recent alert dialog, as used after claim,
		// release and block.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void waitForToast(final String text) {
		// Only the latest toast is compared, so any toast with this text satisfies the wait,
		// including one left over from an earlier step.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void searchesByWordsAndPlaceListsMyGroupsAndOpensARow() {
		signIn("Sam");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchGroupsActivity.class)
				.putExtra(SearchGroupsActivity.SEARCH_LOCATION, "CA, Los Angeles, US").putExtra(SearchGroupsActivity.SEARCH_QUERY, "school");
		SearchGroupsActivity search = Robolectric.buildActivity(SearchGroupsActivity.class, intent).setup().get();
		final RecyclerView list = (RecyclerView) search.findViewById(R.id.search_group_results_container);
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("Lincoln Elementary School", ((TextView) list.getChildAt(0).findViewById(R.id.search_group_text_view)).getText().toString());
		list.getChildAt(0).performClick();
		Intent opened = shadowOf(search).getNextStartedActivity();
		assertEquals("4b058f2af964a520e8c122e3", opened.getStringExtra(GroupDetailActivity.FOURSQUARE_ID));

		// Following group 2 makes it the user's only group for the "my groups" listing; it is
		// unfollowed at the end.
		new AddGroupFollowerGateway("2").execute();
		intent = new Intent(RuntimeEnvironment.getApplication(), SearchGroupsActivity.class)
				.putExtra(SearchGroupsActivity.SEARCH_QUERY, "").putExtra(SearchGroupsActivity.MY_GROUPS, true);
		SearchGroupsActivity mine = Robolectric.buildActivity(SearchGroupsActivity.class, intent).setup().get();
		final RecyclerView myList = (RecyclerView) mine.findViewById(R.id.search_group_results_container);
		waitFor(() -> myList.getChildCount() == 1);
		assertEquals("Sunset Office Tower", ((TextView) myList.getChildAt(0).findViewById(R.id.search_group_text_view)).getText().toString());
		// The subtext has the form "N members - M reports".
		assertTrue(((TextView) myList.getChildAt(0).findViewById(R.id.search_group_subtext_view)).getText().toString().matches("\\d+ members - \\d+ reports"));
		new RemoveGroupFollower("2").execute();
	}

	@Test
	public void myGroupsOpenWithoutAQuery() {
		signIn("Gus");
		new AddGroupFollowerGateway("3").execute();
		// Unlike the previous test, no query extra is passed, so "my groups" must still load.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchGroupsActivity.class).putExtra(SearchGroupsActivity.MY_GROUPS, true);
		final RecyclerView list = (RecyclerView) Robolectric.buildActivity(SearchGroupsActivity.class, intent).setup().get().findViewById(R.id.search_group_results_container);
		waitFor(() -> list.getChildCount() == 1);
		new RemoveGroupFollower("3").execute();
	}

	@Test
	public void profileShowsNameCountsAddressWithDistanceAndMessagesWithKeywords() throws Exception {
		signIn("Kim");
		startMapAt(34.05, -118.245);
		new AddGroupFollowerGateway("2").execute();
		// Reports illness ids 1 and 13 with a message. The first message on the profile is
		// expected to carry them as the tags Flu and Fever, in that order.
		new IllnessToGroupGateway(Collections.singletonList("2"), Arrays.asList(1L, 13L), "Half the floor is out").execute();
		GroupDetailActivity activity = open("2");
		assertEquals("Sunset Office Tower", text(activity, R.id.group_name));
		// The address ends with a one-decimal distance in miles. The map was first started at
		// downtown Los Angeles.
		assertTrue(text(activity, R.id.group_address).matches("1600 W Sunset Blvd.*\\(\\d+\\.\\d mi\\)"));
		// At least one, not exact, because earlier actions against the server can add reports and
		// followers.
		assertTrue(count(activity, R.id.group_report_count) >= 1 && count(activity, R.id.group_followers_count) >= 1);
		View first = messages(activity).getChildAt(0);
		assertEquals("Half the floor is out", ((TextView) first.findViewById(R.id.message_text)).getText().toString());
		assertEquals("Kim", ((TextView) first.findViewById(R.id.message_username)).getText().toString());
		assertTrue(((TextView) first.findViewById(R.id.message_time)).getText().length() > 0);
		TagGroup keywords = (TagGroup) first.findViewById(R.id.keywords_container);
		assertEquals(Arrays.asList("Flu", "Fever"), Arrays.asList(keywords.getTags()));
		new RemoveGroupFollower("2").execute();
	}

	@Test
	public void followClaimReleaseAndUnfollowChangeTheScreen() {
		signIn("Lee");
		final GroupDetailActivity activity = open("4");
		int followers = count(activity, R.id.group_followers_count);
		activity.findViewById(R.id.follow_btn).performClick();
		waitFor(() -> activity.findViewById(R.id.following_btn).getVisibility() == View.VISIBLE);
		// Following raises the follower count by one and shows the message box, which is for
		// followers.
		assertEquals(followers + 1, count(activity, R.id.group_followers_count));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.message_writer_container).getVisibility());

		activity.findViewById(R.id.claim_btn).performClick();
		confirm();
		waitForToast("You are now the administrator of Chelsea Middle School.");
		// The profile is reopened so the admin button reflects the claim just made.
		final GroupDetailActivity admin = open("4");
		assertEquals(View.VISIBLE, admin.findViewById(R.id.admin_btn).getVisibility());
		sheet(admin, R.id.group_options_btn, R.id.group_options_release_claim);
		confirm();
		waitFor(() -> admin.findViewById(R.id.claim_btn).getVisibility() == View.VISIBLE);

		admin.findViewById(R.id.following_btn).performClick();
		waitFor(() -> admin.findViewById(R.id.follow_btn).getVisibility() == View.VISIBLE);
		// After unfollowing, the count returns to the number read before following.
		assertEquals(followers, count(admin, R.id.group_followers_count));
	}

	@Test
	public void postEditAndDeleteOwnMessage() {
		signIn("Ola");
		new AddGroupFollowerGateway("1").execute();
		final GroupDetailActivity activity = open("1");
		((EditText) activity.findViewById(R.id.message_group_EditText)).setText("Is school open tomorrow?");
		activity.findViewById(R.id.message_group_text).performClick();
		// The newest message is expected at index 0, so the wait checks that row's text.
		waitFor(() -> messages(activity).getChildCount() > 0
				&& "Is school open tomorrow?".equals(((TextView) messages(activity).getChildAt(0).findViewById(R.id.message_text)).getText().toString()));
		final View row = messages(activity).getChildAt(0);

		row.findViewById(R.id.message_options_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.group_message_options_edit).performClick();
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(edit).getView()).setText("School is open tomorrow.");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The edit updates the same row view in place, so the row saved earlier shows the new
		// text.
		waitFor(() -> "School is open tomorrow.".equals(((TextView) row.findViewById(R.id.message_text)).getText().toString()));

		final int rows = messages(activity).getChildCount();
		row.findViewById(R.id.message_options_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.group_message_options_delete).performClick();
		// Deleting removes exactly one row.
		waitFor(() -> messages(activity).getChildCount() == rows - 1);
		new RemoveGroupFollower("1").execute();
	}

	@Test
	public void aPostThatFailsClosesItsDialogAndCanBeSentAgain() throws Exception {
		signIn("Pat");
		new AddGroupFollowerGateway("1").execute();
		GroupDetailActivity activity = open("1");
		((EditText) activity.findViewById(R.id.message_group_EditText)).setText("Anyone sick?");
		// the server is out of reach when the message goes out
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("welrilia.api.url", "http://localhost:" + closed.getLocalPort());
		try {
			activity.findViewById(R.id.message_group_text).performClick();
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			// Called in finally, so server() runs even when the wait fails.
			server();
		}
		// After the failure, the sending dialog must be closed and the send button enabled, so the
		// message can be sent again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(activity.findViewById(R.id.message_group_text).isEnabled());
		new RemoveGroupFollower("1").execute();
	}

	@Test
	public void adminReportsAMemberAndAddsAndRemovesHimAsAdmin() {
		signIn("Max");
		new AddGroupFollowerGateway("3").execute();
		new MessageToGroupGateway("3", "Two kids sent home").execute();
		// Switching to Ada makes Max's message someone else's, which exposes the admin-only
		// options.
		signIn("Ada");
		new AddGroupFollowerGateway("3").execute();
		new ClaimAdminGateway("3").execute();
		final GroupDetailActivity activity = open("3");
		final View row = messages(activity).getChildAt(0);
		assertEquals("Max", ((TextView) row.findViewById(R.id.message_username)).getText().toString());

		row.findViewById(R.id.message_options_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.group_message_options_block_user).performClick();
		confirm();
		waitForToast("Thank you, the user has been reported.");

		row.findViewById(R.id.message_options_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.group_message_options_add_admin).performClick();
		// Adding Max as admin raises the admin count from 1 to 2, and rebuilds the list.
		waitFor(() -> count(activity, R.id.group_admins_count) == 2);
		// The row is fetched again because the list was rebuilt; on the new row, the same option
		// removes him and the count drops back to 1.
		View reloaded = messages(activity).getChildAt(0);
		assertEquals(View.VISIBLE, reloaded.findViewById(R.id.admin_container).getVisibility());
		reloaded.findViewById(R.id.message_options_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.group_message_options_add_admin).performClick();
		waitFor(() -> count(activity, R.id.group_admins_count) == 1);
		// Ada releases admin so group 3 has no administrator left over for later tests.
		new RemoveAdminGateway("3").execute();
	}

	@Test
	public void notificationsTurnOffAndOnAndTheGroupIsReported() {
		signIn("Ivy");
		new AddGroupFollowerGateway("1").execute();
		// the options while no profile has loaded (here one the server does not know)
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class).putExtra(GroupDetailActivity.GROUP_ID, "999");
		// Group 999 is unknown to the server, so the options sheet opens before any profile has
		// loaded and offers to turn notifications on.
		Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get().findViewById(R.id.group_options_btn).performClick();
		assertEquals("Turn On Group Notifications", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.group_options_notifications_off)).getText().toString());
		GroupDetailActivity activity = open("1");
		activity.findViewById(R.id.group_options_btn).performClick();
		assertEquals("Turn Off Group Notifications", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.group_options_notifications_off)).getText().toString());
		// The same option toggles: the first press turns notifications off, the second turns them
		// back on.
		ShadowDialog.getLatestDialog().findViewById(R.id.group_options_notifications_off).performClick();
		waitForToast("Notifications are off.");
		activity.findViewById(R.id.group_options_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.group_options_notifications_off).performClick();
		waitForToast("Notifications are on.");

		sheet(activity, R.id.group_options_btn, R.id.group_options_report_group);
		waitForToast("Thank you, the group has been reported.");
		new RemoveGroupFollower("1").execute();
	}

	@Test
	public void reportsAnIllnessToTheGroupAndSeesItCounted() {
		signIn("Uma");
		new AddGroupFollowerGateway("2").execute();
		final GroupDetailActivity activity = open("2");
		final int reports = count(activity, R.id.group_report_count);
		ViewGroup rightButtons = (ViewGroup) activity.findViewById(R.id.right_layout);
		// The last right-hand button opens ReportActivity with the group's id.
		rightButtons.getChildAt(rightButtons.getChildCount() - 1).performClick();
		Intent report = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals("2", report.getStringExtra("groupId"));

		// what the share screen after ReportActivity does with the picked illness
		new IllnessToGroupGateway(Collections.singletonList("2"), Collections.singletonList(7L), "").execute();
		EventBus.getDefault().post(new ReportSharedEvent(Collections.singletonList("2")));
		waitFor(() -> count(activity, R.id.group_report_count) == reports + 1);
		new RemoveGroupFollower("2").execute();
	}

	@Test
	public void refusedActionsShowTheServersAnswer() {
		signIn("Bo");
		new AddGroupFollowerGateway("2").execute();
		final GroupDetailActivity activity = open("2");
		int followers = count(activity, R.id.group_followers_count);
		// unfollowed elsewhere meanwhile: the server refuses, the screen stays as it was
		new RemoveGroupFollower("2").execute();
		activity.findViewById(R.id.following_btn).performClick();
		waitForToast("You don't follow this group.");
		assertEquals(followers, count(activity, R.id.group_followers_count));

		// no longer an administrator: adding one is refused
		signIn("Cy");
		new AddGroupFollowerGateway("3").execute();
		new MessageToGroupGateway("3", "Anyone else sick?").execute();
		signIn("Di");
		new ClaimAdminGateway("3").execute();
		GroupDetailActivity admin = open("3");
		// Releasing admin through the gateway leaves the open screen still showing admin options,
		// so the add-admin request reaches the server and is refused.
		new RemoveAdminGateway("3").execute();
		messages(admin).getChildAt(0).findViewById(R.id.message_options_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.group_message_options_add_admin).performClick();
		waitForToast("Only administrators can add administrators.");
		// The refused request must still close the options dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
