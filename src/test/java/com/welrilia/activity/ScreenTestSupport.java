package com.welrilia.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welrilia.AppSettings;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import org.junit.After;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import de.greenrobot.event.EventBus;

/**
 * Base of these screen tests: the local server, a signed-in user on it, the device's geocoder
 * (ShadowPlaceGeocoder) and waiting for the app's background work.
 */
@Config(shadows = ShadowPlaceGeocoder.class)
public abstract class ScreenTestSupport {
	private static LocalServer server;
	private static int accounts;

	/**
	 * State that outlives the app of one test in this process.
	 */
	@After
	public void resetAppState() throws Exception {
		finishBackgroundWork();
		// Screens of this test stay registered on the event bus: start the next test with a new one.
		Field bus = EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
		ShadowPlaceGeocoder.reset();
		// AppSettings keeps the first app's preferences for the whole run: empty them.
		Field preferences = AppSettings.class.getDeclaredField("preferences");
		preferences.setAccessible(true);
		((SharedPreferences) preferences.get(null)).edit().clear().commit();
	}

	/**
	 * Starts the server once and points the app's HTTP layer at it. It takes the port that the
	 * manifest's Parse server URL names; where a server of another test sandbox holds that port
	 * already, that one answers Parse (the coupons are the seed's in both) and this one takes a free port.
	 */
	public static LocalServer server() {
		if (server == null) {
			try {
				server = LocalServer.start(LocalServer.DEFAULT_PORT);
			} catch (UncheckedIOException portTaken) {
				server = LocalServer.start(0);
			}
		}
		System.setProperty("welrilia.api.url", server.getUrl());
		return server;
	}

	/**
	 * Creates a new account and signs it in as the login screen does (the reply's email and
	 * password fields carry the hashes).
	 */
	public static String signIn() throws Exception {
		String email = "user" + (++accounts) + "." + System.nanoTime() + "@mail.test";
		call("createAccount.php", "name_first=Ann&name_last=Lee&email=" + email + "&email_c=" + email
				+ "&passwd=secret&passwd_c=secret");
		JsonObject login = call("checkLogin.php", "email=" + email + "&password=secret");
		AppSettings.setUserCredentials(login.get("user_id").getAsLong(), login.get("name_first").getAsString(),
				login.get("email").getAsString(), login.get("password").getAsString());
		return email;
	}

	/**
	 * Calls the local server as the signed-in user.
	 */
	public static JsonObject callSignedIn(String method, String params) throws Exception {
		return call(method, params + "&user_id=" + AppSettings.getUserId() + "&ehash="
				+ URLEncoder.encode(AppSettings.getEHash(), "UTF-8") + "&phash=" + URLEncoder.encode(AppSettings.getPHash(), "UTF-8"));
	}

	private static JsonObject call(String method, String params) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(server().getUrl() + "/" + method).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(params.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
			return new JsonParser().parse(reader).getAsJsonObject();
		}
	}

	/**
	 * Waits for the AsyncTasks that this test's screens started, those that their results start
	 * too, and delivers each result, so that none lands in the next test.
	 */
	public static void finishBackgroundWork() throws Exception {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		do {
			main.idle();
			// The serial executor runs this after every task handed to it before.
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			if (!done.await(20, TimeUnit.SECONDS))
				fail("Background work still running");
		} while (!main.isIdle());
	}

	/**
	 * Runs the main looper until the condition holds (background work posts back to it).
	 */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				fail("Timed out waiting");
			Thread.sleep(20);
		}
	}
}
