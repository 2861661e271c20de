package com.welrilia.share.twitter;

/**
 * Endpoints and keys for the Twitter OAuth flow.
 */
public final class TwitterConst {

	public static final String TWITPIC_KEY = "YOUR_TWITPIC_KEY";
	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	/**
	 * Scheme and host of the three OAuth URLs; the system property welrilia.twitter.url (e.g. the
	 * local server's URL) points them elsewhere.
	 */
	private static final String TWITTER_URL = System.getProperty("welrilia.twitter.url", "https://api.twitter.com");

	public static final String TWITTER_REQUEST_URL = TWITTER_URL + "/oauth/request_token";
	public static final String TWITTER_ACCESS_URL = TWITTER_URL + "/oauth/access_token";
	public static final String TWITTER_AUTHORIZE_URL = TWITTER_URL + "/oauth/authorize";

	public static final String OAUTH_CALLBACK_SCHEME = "http";
	public static final String OAUTH_CALLBACK_HOST = "someurl.com";
	public static final String OAUTH_CALLBACK_URL = OAUTH_CALLBACK_SCHEME
			+ "://" + OAUTH_CALLBACK_HOST;

	public final static int MESSAGE_LENGTH = 100;

}
