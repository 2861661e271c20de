package com.welrilia.share.twitter;

/**
 * Endpoints and keys for the Twitter OAuth flow.
 */
public final class TwitterConst {

	public static final String TWITPIC_KEY = "YOUR_TWITPIC_KEY";
	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	public static final String TWITTER_REQUEST_URL = "https://api.twitter.com/oauth/request_token";
	public static final String TWITTER_ACCESS_URL = "https://api.twitter.com/oauth/access_token";
	public static final String TWITTER_AUTHORIZE_URL = "https://api.twitter.com/oauth/authorize";

	public static final String OAUTH_CALLBACK_SCHEME = "http";
	public static final String OAUTH_CALLBACK_HOST = "someurl.com";
	public static final String OAUTH_CALLBACK_URL = OAUTH_CALLBACK_SCHEME
			+ "://" + OAUTH_CALLBACK_HOST;

	public final static int MESSAGE_LENGTH = 100;

}
