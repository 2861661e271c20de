package com.welrilia.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Constants {

	/**
	 * Read permissions asked at Facebook login; the login needs the e-mail and the friend list.
	 */
	public static final List<String> FB_PERMISSIONS = Collections.unmodifiableList(Arrays.asList("public_profile", "email", "user_friends"));

	private Constants() {
	}
}
