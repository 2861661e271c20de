package com.welrilia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrilia.activity.ShadowPlaceGeocoder;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start command, not a test (surefire's name patterns leave it out): starts the local server
 * from stubs/, points the app at it, boots WelriliaApp and the manifest's launcher activity under
 * Robolectric, follows it to the screen it opens on top (the login screen for a new user), prints
 * that screen's visible texts and draws it into target/start-screen.png.
 *
 * mvn -B -o test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.welrilia.StartApp
 * (add -Dwelrilia.start.skip=true to start as a user who skipped login, which shows the map).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowPlaceGeocoder.class)
public class StartApp {

	public static void main(String[] args) {
		if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
			System.setProperty("robolectric.usePreinstrumentedJars", "false");
		}
		Result result = new JUnitCore().run(Request.method(StartApp.class, "start"));
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		LocalServer server = LocalServer.start(LocalServer.DEFAULT_PORT);
		System.setProperty("welrilia.api.url", server.getUrl());
		System.setProperty("welrilia.twitter.url", server.getUrl());
		System.setProperty("twitter4j.restBaseURL", server.getUrl() + "/1.1/");
		System.out.println("Local server: " + server.getUrl());
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + app.getClass().getName());

		// The device's location: a fix in Los Angeles, which the geocoder knows.
		LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(34.0522);
		fix.setLongitude(-118.2437);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		ShadowPlaceGeocoder.addPlace("Los Angeles", "CA", "US", "United States", "90012", 34.0522, -118.2437);
		if (Boolean.getBoolean("welrilia.start.skip")) {
			AppSettings.setLoginSkip(true);
		}

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = open(launch);
		Intent next = shadowOf(screen).getNextStartedActivity();
		if (next != null && next.getComponent() != null) {
			System.out.println(screen.getClass().getSimpleName() + " opened " + next.getComponent().getShortClassName());
			screen = open(next);
		}

		System.out.println("Screen: " + screen.getClass().getName());
		View decor = screen.getWindow().getDecorView();
		print(decor);

		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target", "start-screen.png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
		server.stop();
	}

	/** Starts the activity of the intent and lets it talk to the server for a few seconds. */
	@SuppressWarnings("unchecked")
	private static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		return activity;
	}

	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view.getContentDescription() != null) {
			System.out.println("  [" + view.getContentDescription() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
