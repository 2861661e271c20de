package com.welrilia.share.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welrilia.AppSettings;
import com.welrilia.activity.ScreenTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class TwitterShareTest extends ScreenTestSupport {

	/** Twitter's sign-in and status update are the local server's. */
	@Before
	public void pointTwitterAtTheServer() {
		String url = server().getUrl();
		System.setProperty("welrilia.twitter.url", url);
		System.setProperty("twitter4j.restBaseURL", url + "/1.1/");
	}

	@Test
	public void signInStoresTheTokenAndTheForecastIsTweeted() throws Exception {
		AppSettings.setTwitterToken("", "");
		assertFalse(TwitterUtils.isAuthentified());
		final PrepareRequestTokenActivity activity = Robolectric.buildActivity(PrepareRequestTokenActivity.class).setup().get();
		final WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		await(() -> shadowOf(web).getLastLoadedUrl() != null);

		// The user signs in on the page: the stand-in sends the browser on to the callback.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location")));
		await(() -> activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(TwitterUtils.isAuthentified());

		TwitterUtils.sendTweet("Flu is going around Lancaster, PA");
		await(() -> server().getTweets().contains("Flu is going around Lancaster, PA"));
	}
}
