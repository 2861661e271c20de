// Stand-in for the Facebook SDK 4: com.facebook.AccessToken, with the current token that login
// sets and logout clears.
package com.facebook;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

	private static AccessToken currentAccessToken;

	private final String token;
	private final Set<String> permissions;
	private final Date expires;

	public AccessToken(String token, Set<String> permissions, Date expires) {
		this.token = token;
		this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
		this.expires = expires;
	}

	public static synchronized AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	/**
	 * Only stores the token here; the Facebook SDK also caches it and broadcasts the change.
	 */
	public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
		currentAccessToken = accessToken;
	}

	public String getToken() {
		return token;
	}

	public Set<String> getPermissions() {
		return permissions;
	}

	public boolean isExpired() {
		return new Date().after(expires);
	}
}
