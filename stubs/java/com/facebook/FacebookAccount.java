// Part of the Facebook SDK 4 stand-in: the Facebook user that a run or a test signs in on the
// stand-in, in place of the person at Facebook's login screen. With an account set, login
// succeeds (granting those asked permissions that the account grants), Graph calls answer from
// it and share and invite dialogs complete; with none set, login, share and invite are
// cancelled.
package com.facebook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class FacebookAccount {

	private static FacebookAccount current;

	public final String token;
	public final String userId;
	public final String name;
	public final String email;
	public final Set<String> permissions;
	public final List<FacebookAccount> friends;

	/** A friend (who also uses the app) has only an id and a name. */
	public FacebookAccount(String userId, String name) {
		this(null, userId, name, null, Collections.<String>emptySet(), Collections.<FacebookAccount>emptyList());
	}

	public FacebookAccount(String token, String userId, String name, String email, Set<String> permissions,
			List<FacebookAccount> friends) {
		this.token = token;
		this.userId = userId;
		this.name = name;
		this.email = email;
		this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
		this.friends = Collections.unmodifiableList(new ArrayList<FacebookAccount>(friends));
	}

	/** An account granting the given permissions. */
	public FacebookAccount(String token, String userId, String name, String email, String... permissions) {
		this(token, userId, name, email, new HashSet<String>(Arrays.asList(permissions)),
				Collections.<FacebookAccount>emptyList());
	}

	/** Signs the account in on the stand-in; null signs out (login is then cancelled). */
	public static synchronized void set(FacebookAccount account) {
		current = account;
	}

	public static synchronized FacebookAccount get() {
		return current;
	}
}
