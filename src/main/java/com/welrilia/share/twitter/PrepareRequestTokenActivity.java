/*
 * Obtains a request token on a worker thread, loads the authorize page in a WebView, then catches
 * the callback redirect and exchanges the token for an access token on another worker thread. The
 * consumer and provider fields carry the token state between these steps, so the same pair must
 * serve both exchanges. Network calls stay off the UI thread, while WebView loading is posted back
 * to it through navigate.
 */
package com.welrilia.share.twitter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrilia.AppSettings;
import com.welrilia.activity.BaseActivity;
import com.welrilia.welrilia.R;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

/**
 * Runs the OAuth request-token flow in a WebView. It ends with RESULT_OK once the callback URL is
 * reached and the access token is stored, or with RESULT_ERROR if no authorize URL or no access
 * token could be obtained.
 */
public class PrepareRequestTokenActivity extends BaseActivity {

	final String TAG = getClass().getName();

	private OAuthConsumer consumer;
	private OAuthProvider provider;

	private Intent intent;

	/**
	 * Differs from the framework's RESULT_OK and RESULT_CANCELED values, so callers can tell a
	 * failed flow from a cancelled one.
	 */
	protected static final int RESULT_ERROR = 2;

	private WebView webview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		intent = getIntent();

		// If building the consumer or provider throws, the error is only logged. provider then
		// stays null, the request token call throws inside the worker's catch, url stays null, and
		// the activity finishes with RESULT_ERROR.
		try {
			this.consumer = new CommonsHttpOAuthConsumer(
					TwitterConst.TWITTER_CONSUMER_KEY,
					TwitterConst.TWITTER_CONSUMER_SECRET);
			this.provider = new CommonsHttpOAuthProvider(
					TwitterConst.TWITTER_REQUEST_URL,
					TwitterConst.TWITTER_ACCESS_URL,
					TwitterConst.TWITTER_AUTHORIZE_URL);
		} catch (Exception e) {
			Log.e(TAG, "Error creating consumer / provider", e);
		}

		this.webview = new WebView(this);
		setContentView(webview);

		webview.setWebViewClient(webClient);

		final ProgressDialog progress = ProgressDialog.show(this, "",
				getString(R.string.twitter_loading));

		Thread t = new Thread(new Runnable() {
			public void run() {
				String url = null;

				try {

					url = provider.retrieveRequestToken(consumer,
							TwitterConst.OAUTH_CALLBACK_URL);

					Log.i(TAG, "Popping a browser with the authorize URL : "
							+ url);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (url != null) {
					navigate(url);
				} else {
					setResult(RESULT_ERROR);
					finish();
				}

				progress.dismiss();
			}
		});
		t.start();

	}

	WebViewClient webClient = new WebViewClient() {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			final Uri uri = Uri.parse(url);

			// Any URL with the callback scheme is intercepted here. retrieveAccessToken also
			// requires the full callback URL prefix and returns false otherwise, which ends the
			// activity with RESULT_ERROR.
			if (uri != null && uri.getScheme().equals(TwitterConst.OAUTH_CALLBACK_SCHEME)) {

				final ProgressDialog progress = ProgressDialog.show(
						PrepareRequestTokenActivity.this, "", "Loading...");

				// Oauth_* parameter has been accepted, call desired API.
				Thread t = new Thread(new Runnable() {
					public void run() {
						boolean stored = retrieveAccessToken(PrepareRequestTokenActivity.this,
								consumer, provider, uri);

						setResult(stored ? RESULT_OK : RESULT_ERROR, intent);

						finish();

						progress.dismiss();
					}
				});

				t.start();

				// Returning true keeps the WebView from loading the callback URL itself.
				return true;
			}

			return super.shouldOverrideUrlLoading(view, url);
		}
	};

	private void navigate(final String url) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webview.loadUrl(url);
			}
		});
	}

	/**
	 * Returns whether the access token was obtained and stored.
	 */
	private boolean retrieveAccessToken(PrepareRequestTokenActivity activity,
			OAuthConsumer consumer, OAuthProvider provider, Uri uri) {
		// The verifier query parameter from the callback completes the exchange, after which the
		// consumer holds the access token and secret that AppSettings stores. Any exception leaves
		// nothing stored and yields false.
		if ((uri != null)
				&& (uri.toString().startsWith(TwitterConst.OAUTH_CALLBACK_URL))) {
			try {

				provider.retrieveAccessToken(consumer,
						uri.getQueryParameter(OAuth.OAUTH_VERIFIER));

				AppSettings.setTwitterToken(consumer.getToken(), consumer.getTokenSecret());
				return true;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
