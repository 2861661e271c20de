/*
 * Exercises the two friend lists the invite chooser opens. The contacts test fills a
 * ContactsProvider registered under the contacts authority, then checks the rows, their photos,
 * and the SMS intent sent to the selected numbers. A recording subclass of that provider keeps the
 * last cursor it returned, so another test can check that the cursor is closed after listing. The
 * Facebook tests install a static FacebookAccount and access token before building the screen, and
 * the @After method clears both.
 */
package com.welrilia.activity.invite;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookAccount;
import com.facebook.share.widget.AppInviteDialog;
import com.welrilia.AppSettings;
import com.welrilia.activity.ScreenTest;
import com.welrilia.welrilia.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import javax.imageio.ImageIO;

import localdevice.ContactsProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteScreensTest extends ScreenTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Later tests start signed out of the Facebook stand-in. */
	@After
	public void signOutOfFacebook() {
		// Both values are static, so they would otherwise carry over into the next test run in
		// this class.
		FacebookAccount.set(null);
		AccessToken.setCurrentAccessToken(null);
	}

	/**
	 * The placeholder is as wide as the contact_image_size dimension, so a row whose bitmap width
	 * differs from it shows a loaded photo.
	 */
	private static int pictureWidth(View row) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.ivPicture)).getDrawable()).getBitmap().getWidth();
	}

	private static FacebookAccount pat() {
		// The two friends are listed out of name order, so the screen's listing order can be told
		// apart from the account's.
		return new FacebookAccount("pat-token", "900", "Pat Doe", "pat@welrilia.test", new HashSet<String>(Arrays.asList("public_profile", "email", "user_friends")),
				Arrays.asList(new FacebookAccount("902", "Zoe Park"), new FacebookAccount("901", "Al Moss")));
	}

	@Test
	public void contactsAreListedAndTheSelectedOnesGetAnSmsInvite() throws Exception {
		// The test's inserts and the screen's query both go through the content resolver to this
		// provider.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		File photo = new File(app.getFilesDir(), "ann.png");
		// A 20 by 20 PNG in the app's files directory becomes the second contact's thumbnail
		// through its file URI.
		ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", photo);
		// The contacts are inserted in reverse name order, and only the second one has a photo
		// URI, so both the sorting and the placeholder can be checked.
		for (String[] contact : new String[][] {{"Bob Ray", "555-0102", null}, {"Ann Lee", "555-0101", Uri.fromFile(photo).toString()}}) {
			ContentValues values = new ContentValues();
			values.put(Phone.DISPLAY_NAME_PRIMARY, contact[0]);
			values.put(Phone.NUMBER, contact[1]);
			values.put(Phone.PHOTO_THUMBNAIL_URI, contact[2]);
			app.getContentResolver().insert(Phone.CONTENT_URI, values);
		}
		final ContactsBookActivity activity = Robolectric.buildActivity(ContactsBookActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.friends_list);
		// The list shows one child more than there are contacts, and the contacts start at index
		// 1.
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("Ann Lee", text(list.getChildAt(1), R.id.tvName));
		assertEquals("555-0101", text(list.getChildAt(1), R.id.tvNumber));
		assertEquals("Bob Ray", text(list.getChildAt(2), R.id.tvName));
		// Ann's photo replaces the grey placeholder, Bob keeps it
		final int placeholder = app.getResources().getDimensionPixelSize(R.dimen.contact_image_size);
		waitFor(() -> pictureWidth(list.getChildAt(1)) != placeholder);
		assertEquals(placeholder, pictureWidth(list.getChildAt(2)));
		View actions = activity.findViewById(R.id.friends_action_container);
		// The invite actions stay hidden until a row is selected.
		assertEquals(View.GONE, actions.getVisibility());

		// Position 2 is the second contact by name, so the SMS goes to that number alone, with a
		// body made of welrilia_for_android, a space and app_url.
		shadowOf(list).performItemClick(2);
		assertEquals(View.VISIBLE, actions.getVisibility());
		activity.findViewById(R.id.btnInvite).performClick();
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals("sms:555-0102", sms.getDataString());
		assertEquals(activity.getString(R.string.welrilia_for_android) + " " + activity.getString(R.string.app_url), sms.getStringExtra("sms_body"));

		// A click at position 0 leaves both contacts selected, and their numbers are joined with
		// ';' in list order.
		shadowOf(list).performItemClick(0);
		activity.findViewById(R.id.btnInvite).performClick();
		assertEquals("sms:555-0101;555-0102", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	/** The contacts provider, keeping the last cursor it gave out. */
	public static class RecordingContacts extends ContactsProvider {
		/**
		 * Static, so the test can read the cursor without a handle on the provider instance
		 * Robolectric creates.
		 */
		static Cursor cursor;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
		}
	}

	@Test
	public void theContactsCursorIsClosedOnceListed() {
		Robolectric.setupContentProvider(RecordingContacts.class, ContactsContract.AUTHORITY);
		ContentValues values = new ContentValues();
		values.put(Phone.DISPLAY_NAME_PRIMARY, "Bob Ray");
		values.put(Phone.NUMBER, "555-0102");
		app.getContentResolver().insert(Phone.CONTENT_URI, values);
		Robolectric.buildActivity(ContactsBookActivity.class).setup();
		// Nothing waits here, so the cursor must already be closed when setup() returns.
		assertTrue(RecordingContacts.cursor.isClosed());
	}

	@Test
	public void facebookFriendsAreListedAndGetAnAppInvite() {
		FacebookAccount.set(pat());
		// The token expires one hour (3,600,000 ms) from now and carries the same token string as
		// the account, so it counts as current.
		AccessToken.setCurrentAccessToken(new AccessToken("pat-token", Collections.singleton("user_friends"), new Date(System.currentTimeMillis() + 3600000)));
		final FacebookFriendsActivity activity = Robolectric.buildActivity(FacebookFriendsActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.friends_list);
		// The test waits for both friends and the action container to be shown.
		waitFor(() -> list.getChildCount() == 2 && activity.findViewById(R.id.friends_action_container).getVisibility() == View.VISIBLE);
		assertEquals("Al Moss", text(list.getChildAt(0), R.id.tvName));
		assertEquals("Zoe Park", text(list.getChildAt(1), R.id.tvName));
		activity.findViewById(R.id.btnInvite).performClick();
		// Invite passes app_link to the app invite dialog as its app-link URL, and the screen
		// stays open afterwards.
		assertEquals(activity.getString(R.string.app_link), AppInviteDialog.getLastShown().getApplinkUrl());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aSignedOutAppSignsInThroughFacebookFirst() {
		// With the settings cleared and no token, the screen has to sign in through the account
		// first. The wait succeeds only once AppSettings reports a login and both friends are
		// listed.
		AppSettings.clear();
		AccessToken.setCurrentAccessToken(null);
		FacebookAccount.set(pat());
		final FacebookFriendsActivity activity = Robolectric.buildActivity(FacebookFriendsActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.friends_list);
		waitFor(() -> AppSettings.isLogged() && list.getChildCount() == 2);
	}
}
