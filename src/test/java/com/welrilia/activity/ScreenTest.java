package com.welrilia.activity;

import android.os.Looper;

import com.welrilia.AppSettings;
import com.welrilia.api.gateways.auth.LoginGateway;
import com.welrilia.api.gateways.auth.RegisterGateway;
import com.welrilia.api.json_dal.login.LoginPassJson;

import org.junit.BeforeClass;

import java.time.Duration;
import java.util.concurrent.Callable;

import localserver.LocalServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screens' tests: one local server for the run (the app reaches it through
 * welrilia.api.url), new signed-in users, and waiting for the app's background work.
 */
public abstract class ScreenTest {

	private static LocalServer server;

	@BeforeClass
	public static synchronized void startServer() {
		if (server == null) {
			server = LocalServer.start(0);
		}
		System.setProperty("welrilia.api.url", server.getUrl());
		System.setProperty("welrilia.facebook.graph.url", server.getUrl());
	}

	/** Registers a new user on the server and signs the app in as that user; returns its id. */
	public static long signIn(String name) {
		String email = name.toLowerCase() + System.nanoTime() + "@welrilia.test";
		new RegisterGateway(name, "Tester", email, "secret", "secret").execute();
		LoginPassJson login = new LoginGateway(email, "secret").execute().getResult();
		AppSettings.setUserCredentials(login.getUserId(), login.getNameFirst(), login.getEmail(), login.getPassword());
		return login.getUserId();
	}

	/** Runs the main looper until the condition holds (background calls post their results there). */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
				if (condition.call()) {
					return;
				}
				assertTrue("timed out waiting", System.currentTimeMillis() < end);
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
