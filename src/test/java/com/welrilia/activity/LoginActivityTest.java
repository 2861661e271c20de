/*
 * Drives the login screen against the local server, opened as MainActivity opens it. The tests
 * cover sign-in with field checks and a wrong password, account creation with a duplicate email,
 * Facebook login with and without the email permission, and the skip path to the welcome slides.
 * Each click idles the main looper, and server round trips are awaited by polling a condition. A
 * Facebook account set by a test is cleared after it, so the next test starts signed out.
 */
package com.welrilia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.FacebookAccount;
import com.welrilia.AppSettings;
import com.welrilia.api.gateways.auth.RegisterGateway;
import com.welrilia.welrilia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ScreenTestSupport {

	@Before
	public void startServer() {
		server();
	}

	@After
	public void signOutOfFacebook() {
		FacebookAccount.set(null);
	}

	/** As MainActivity opens it. */
	private static LoginActivity open(boolean firstLoad) {
		// open(true) gives the first-start screen, which the last test shows has no close button
		// and a skip label that appears after a short delay.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
				.putExtra("firstLoad", firstLoad).putExtra("fromReport", false).putExtra("horizontalTransition", false);
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling runs whatever the click posted, such as a toast or a form switch, before the test
		// reads the screen. Server replies need await instead.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void signInRefusesEmptyFieldsAndWrongPasswordThenStoresTheUser() throws Exception {
		// The nanoTime part makes the email new on each run, since the server is started once per
		// process and keeps its accounts across tests.
		final String email = "ann." + System.nanoTime() + "@mail.test";
		new RegisterGateway("Ann", "Lee", email, "secret1", "secret1").execute();
		final LoginActivity activity = open(false);
		// btSignIn opens the sign-in form, and btnSignIn on that form submits it.
		click(activity, R.id.btSignIn);

		// An empty email is refused first, then an empty password. Both are refused locally, so
		// the progress bar stays hidden.
		click(activity, R.id.btnSignIn);
		assertEquals(activity.getString(R.string.missing_email), ShadowToast.getTextOfLatestToast());
		type(activity, R.id.etEmail, email);
		click(activity, R.id.btnSignIn);
		assertEquals(activity.getString(R.string.missing_password), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());

		type(activity, R.id.etPassword, "wrong");
		click(activity, R.id.btnSignIn);
		// The wrong password is judged by the server, so its toast is awaited. The failed attempt
		// also empties the password field and stores no login.
		await(() -> activity.getString(R.string.invalid_credentials).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", ((TextView) activity.findViewById(R.id.etPassword)).getText().toString());
		assertFalse(AppSettings.isLogged());

		type(activity, R.id.etPassword, "secret1");
		click(activity, R.id.btnSignIn);
		// The right password finishes the screen with RESULT_OK and stores the user, whose first
		// name comes from the registration above.
		await(activity::isFinishing);
		assertTrue(AppSettings.isLogged());
		assertEquals("Ann", AppSettings.getFirstName());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void createAccountSignsInAndADuplicateEmailIsRefused() throws Exception {
		String email = "bo." + System.nanoTime() + "@mail.test";
		final LoginActivity activity = open(false);
		register(activity, email);
		await(activity::isFinishing);
		assertTrue(AppSettings.isLogged());

		// Clearing the settings signs out locally, but the account stays on the server. The second
		// registration with the same email is therefore refused with the server's message, and the
		// screen stays open.
		AppSettings.clear();
		final LoginActivity again = open(false);
		register(again, email);
		await(() -> "An account with this e-mail address already exists.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
		assertFalse(AppSettings.isLogged());
	}

	private static void register(LoginActivity activity, String email) {
		click(activity, R.id.btCreateAccount);
		type(activity, R.id.etFirstName, "Bo");
		type(activity, R.id.etLastName, "Ray");
		type(activity, R.id.etEmail, email);
		type(activity, R.id.etPassword, "pw1");
		type(activity, R.id.etPasswordRepeat, "pw1");
		click(activity, R.id.btnSubmit);
	}

	@Test
	public void facebookLoginNeedsTheEmailPermission() throws Exception {
		// The trailing arguments are the granted permissions. With only public_profile, the login
		// shows the Missing Email Error dialog and no progress bar. Adding email lets the same
		// login finish.
		FacebookAccount.set(new FacebookAccount("fb-token-1", "77", "Cy", "cy@mail.test", "public_profile"));
		final LoginActivity activity = open(false);
		click(activity, R.id.btnLogin);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Missing Email Error", shadowOf(dialog).getTitle());
		assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());

		FacebookAccount.set(new FacebookAccount("fb-token-1", "77", "Cy", "cy@mail.test", "public_profile", "email"));
		click(activity, R.id.btnLogin);
		await(activity::isFinishing);
		assertTrue(AppSettings.isLogged());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void backClosesAnOpenFormThenSkipIsStoredAndTheWelcomeSlidesFollow() {
		LoginActivity activity = open(true);
		assertEquals(View.GONE, activity.findViewById(R.id.btnClose).getVisibility());
		// The skip label appears only after a delay, so the looper is advanced 300 ms before it is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tvSkip).getVisibility());

		click(activity, R.id.btSignIn);
		// Back on an open form closes the form, not the screen, and stores no skip.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		assertFalse(AppSettings.isLoginSkip());

		// Skip finishes with RESULT_CANCELED, stores the skip, clears first start and starts
		// WelcomeActivity.
		click(activity, R.id.tvSkip);
		assertTrue(activity.isFinishing());
		assertTrue(AppSettings.isLoginSkip());
		assertFalse(AppSettings.isFirstStart());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertEquals(WelcomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
