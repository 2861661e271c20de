// Stand-in for Urban Airship: com.urbanairship.push.PushManager, keeping the alias and the
// user-notifications flag.
package com.urbanairship.push;

public class PushManager {

	private String alias;
	private boolean userNotificationsEnabled;

	public void setAlias(String alias) {
		this.alias = alias == null ? null : alias.trim();
	}

	public String getAlias() {
		return alias;
	}

	public void setUserNotificationsEnabled(boolean enabled) {
		userNotificationsEnabled = enabled;
	}

	public boolean getUserNotificationsEnabled() {
		return userNotificationsEnabled;
	}
}
