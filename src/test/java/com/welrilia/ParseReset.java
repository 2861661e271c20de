package com.welrilia;

import java.lang.reflect.Method;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import com.parse.Parse;

/**
 * Parse keeps its set-up in statics that outlive Robolectric's application of one test; the next
 * WelriliaApp would call Parse.enableLocalDatastore after Parse.initialize. This resets Parse before
 * each test's application is made, through the client's own package-private destroy().
 */
public class ParseReset implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		try {
			Method destroy = Parse.class.getDeclaredMethod("destroy");
			destroy.setAccessible(true);
			destroy.invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
