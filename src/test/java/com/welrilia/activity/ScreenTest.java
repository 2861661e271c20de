package com.welrilia.activity;

import com.welrilia.AppSettings;
import com.welrilia.api.gateways.auth.LoginGateway;
import com.welrilia.api.gateways.auth.RegisterGateway;
import com.welrilia.api.json_dal.login.LoginPassJson;

import org.junit.BeforeClass;

import java.util.concurrent.Callable;

/**
 * Base of the groups, special offers and invite tests: the local server set before the first
 * app of the class starts (its coupon sync goes there too), users signed in by name, and waiting.
 */
public abstract class ScreenTest extends MapScreenTestSupport {

	@BeforeClass
	public static void startServer() {
		System.setProperty("welrilia.facebook.graph.url", server().getUrl());
	}

	/** Registers a new user with that first name on the server and signs the app in as that user. */
	public static void signIn(String name) {
		String email = name.toLowerCase() + System.nanoTime() + "@mail.test";
		new RegisterGateway(name, "Tester", email, "secret", "secret").execute();
		LoginPassJson login = new LoginGateway(email, "secret").execute().getResult();
		AppSettings.setUserCredentials(login.getUserId(), login.getNameFirst(), login.getEmail(), login.getPassword());
	}

	public static void waitFor(Callable<Boolean> condition) {
		try {
			await(condition);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
