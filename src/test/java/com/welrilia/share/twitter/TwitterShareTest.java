/*
 * Drives the Twitter share from the map against a local server. The @Before hook routes both the
 * sign-in pages and twitter4j's REST calls to that server. The first test walks a user from the
 * share button, through the OAuth sign-in page and back, to a posted tweet. The second checks that
 * a callback carrying an unknown verifier ends the sign-in activity with an error and leaves the
 * app signed out.
 */
package com.welrilia.share.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.welrilia.AppSettings;
import com.welrilia.activity.MapScreenTestSupport;
import com.welrilia.activity.ShadowPlaceGeocoder;
import com.welrilia.activity.main.MainActivity;
import com.welrilia.welrilia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class TwitterShareTest extends MapScreenTestSupport {

	/** Twitter's sign-in and status update are the local server's. */
	@Before
	public void pointTwitterAtTheServer() {
		// Both properties are set before any test opens the sign-in activity or tweets, and
		// twitter4j's REST base gets the /1.1/ path appended to the server URL.
		String url = server().getUrl();
		System.setProperty("welrilia.twitter.url", url);
		System.setProperty("twitter4j.restBaseURL", url + "/1.1/");
	}

	@Test
	public void forecastIsTweetedAfterSigningInToTwitter() throws Exception {
		ShadowPlaceGeocoder.addPlace("Denver", "CO", "US", "United States", "80202", 39.74, -104.99);
		signIn();
		callSignedIn("selfReport.php", "id=1&lat=39.74&lon=-104.99");
		// Empty token and secret start the app unauthenticated, so the assertTrue after sign-in
		// shows that the flow itself stored a token.
		AppSettings.setTwitterToken("", "");
		final MainActivity map = startMapAt(39.74, -104.99);
		// Waits until the map's first sick row shows the Flu self-report filed above, because the
		// tweet text built later names that illness.
		await(() -> "Flu".equalsIgnoreCase(((TextView) map.findViewById(R.id.tvSick1)).getText().toString()));

		// Not signed in to Twitter yet: the share opens the sign-in page first.
		map.findViewById(R.id.ivTwitterShare).performClick();
		// This intent is used twice: to build the sign-in activity, and later as the request when
		// its result is handed back to the map.
		Intent signIn = shadowOf(map).getNextStartedActivity();
		final PrepareRequestTokenActivity twitter = Robolectric.buildActivity(PrepareRequestTokenActivity.class, signIn).setup().get();
		// The WebView is the first child of the activity's content view, and the await lets its
		// first page start loading before the URL is read.
		final WebView web = (WebView) ((ViewGroup) twitter.findViewById(android.R.id.content)).getChildAt(0);
		await(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The user signs in on the page: the stand-in sends the browser on to the callback.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the test can check the 302 and pass its Location header,
		// the callback URL, to the WebView client by hand, as a browser would.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		// The client must claim the callback URL by returning true; the activity then finishes
		// asynchronously, which is why the next line awaits isFinishing.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location")));
		await(() -> twitter.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(twitter).getResultCode());
		assertTrue(TwitterUtils.isAuthentified());

		// Back on the map, the tweet's text is shown for editing and then posted.
		shadowOf(map).receiveResult(signIn, shadowOf(twitter).getResultCode(), shadowOf(twitter).getResultIntent());
		// receiveResult runs the map's result handling, which shows the share dialog; the text in
		// etShareText is what the positive button posts.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		final String tweet = ((EditText) dialog.findViewById(R.id.etShareText)).getText().toString();
		assertTrue(tweet, tweet.startsWith("Flu is going around in Denver, CO."));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The server records each tweet it receives, and the exact edited text must be among them.
		await(() -> server().getTweets().contains(tweet));
	}

	@Test
	public void aRefusedAccessTokenIsNoSignIn() throws Exception {
		// Starts signed out and opens the sign-in activity directly, with no intent from the map.
		AppSettings.setTwitterToken("", "");
		final PrepareRequestTokenActivity twitter = Robolectric.buildActivity(PrepareRequestTokenActivity.class).setup().get();
		final WebView web = (WebView) ((ViewGroup) twitter.findViewById(android.R.id.content)).getChildAt(0);
		await(() -> shadowOf(web).getLastLoadedUrl() != null);
		// back at the callback with a verifier that the sign-in service never gave
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, TwitterConst.OAUTH_CALLBACK_URL + "?oauth_verifier=wrong");
		await(() -> twitter.isFinishing());
		// A verifier the server never issued gives RESULT_ERROR and stores no token.
		assertEquals(PrepareRequestTokenActivity.RESULT_ERROR, shadowOf(twitter).getResultCode());
		assertFalse(TwitterUtils.isAuthentified());
	}
}
