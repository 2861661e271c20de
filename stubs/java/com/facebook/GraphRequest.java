// Stand-in for the Facebook SDK 4: com.facebook.GraphRequest. Calls answer from the
// FacebookAccount set on the stand-in: /me/friends lists its friends (id and name) when the
// token is that account's and holds user_friends (none without it); any other token gets an
// OAuth error. The callback runs on the main thread after the call returns.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONArrayCallback callback;

	private GraphRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					execute();
				} catch (JSONException e) {
					throw new FacebookException(e.getMessage());
				}
			}
		});
	}

	private void execute() throws JSONException {
		FacebookAccount account = FacebookAccount.get();
		JSONObject body = new JSONObject();
		if (account == null || accessToken == null || accessToken.isExpired()
				|| !accessToken.getToken().equals(account.token)) {
			body.put("error", new JSONObject().put("message", "Invalid OAuth access token.")
					.put("type", "OAuthException").put("code", 190));
			if (callback != null) {
				callback.onCompleted(null, new GraphResponse(body));
			}
			return;
		}
		JSONArray data = new JSONArray();
		if (accessToken.getPermissions().contains("user_friends")) {
			for (FacebookAccount friend : account.friends) {
				data.put(new JSONObject().put("id", friend.userId).put("name", friend.name));
			}
		}
		body.put("data", data);
		body.put("summary", new JSONObject().put("total_count", data.length()));
		if (callback != null) {
			callback.onCompleted(data, new GraphResponse(body));
		}
	}
}
