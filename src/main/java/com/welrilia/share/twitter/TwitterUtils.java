/*
 * Checks for stored Twitter credentials and posts tweets with them.
 */
package com.welrilia.share.twitter;

import android.text.TextUtils;

import com.welrilia.AppSettings;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterUtils {

	/**
	 * True only when both the token and the secret saved in AppSettings are non-empty.
	 */
	public static boolean isAuthentified() {

		return !TextUtils.isEmpty(AppSettings.getTwitterToken())
				&& !TextUtils.isEmpty(AppSettings.getTwitterSecret());

	}

	/**
	 * Posts the tweet on a new thread with a fresh twitter4j client, built from the consumer keys
	 * and the stored access token as read when the thread runs. Failures are only printed, and the
	 * caller is never told.
	 */
	public static void sendTweet(final String tweetText) {
		Thread t = new Thread() {
			public void run() {

				ConfigurationBuilder builder = new ConfigurationBuilder();
		        builder.setOAuthConsumerKey(TwitterConst.TWITTER_CONSUMER_KEY);
		        builder.setOAuthConsumerSecret(TwitterConst.TWITTER_CONSUMER_SECRET);

				//// Access Token
		        AccessToken accessToken = new AccessToken(AppSettings.getTwitterToken(), AppSettings.getTwitterSecret());

				// Twitter4J
		        TwitterFactory twitterFactory = new TwitterFactory(builder.build());
		        // Instance
		        Twitter twitter = twitterFactory.getInstance(accessToken);

				try {
					twitter.updateStatus(tweetText);
				} catch (TwitterException e) {
					e.printStackTrace();
				}
			}
		};

		t.start();
	}
}
