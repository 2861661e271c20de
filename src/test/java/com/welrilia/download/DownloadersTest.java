/*
 * Runs the downloaders against a fresh local server for each test and checks what they store in
 * the database. download drives each one: it registers an Outcome as the listener, starts the
 * download, and idles the Robolectric main looper until onAllFinished or onError marks the outcome
 * done, with a ten-second limit. The tests cover illness forms, the illness and sponsored markers
 * for a place, an unreachable server, and the worker thread ending after a download.
 */
package com.welrilia.download;

import android.app.Application;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welrilia.bll.controllers.IllnessController;
import com.welrilia.bll.controllers.IllnessFormController;
import com.welrilia.bll.controllers.SponsoredMarkerController;
import com.welrilia.dal.entities.IllnessForm;
import com.welrilia.dal.entities.illness.Illness;
import com.welrilia.dal.entities.illness.SponsoredMarker;
import com.welrilia.dal.interfaces.IEntity;
import com.welrilia.db.WelriliaDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadersTest {
	/**
	 * Two places far apart, so markers stored for one place are not returned for the other.
	 */
	private static final LatLng LOS_ANGELES = new LatLng(34.0522342, -118.2436849);
	private static final LatLng NEW_YORK = new LatLng(40.7484, -73.9857);

	private LocalServer server;

	@Before
	public void startServerAndStore() {
		// A new server for each test, because unreachableServerIsReportedAsAnError stops it
		// partway through.
		server = LocalServer.start(0);
		System.setProperty("welrilia.api.url", server.getUrl());
		// What WelriliaApp.onCreate does first.
		WelriliaDatabase.initialize(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopServer() {
		System.clearProperty("welrilia.api.url");
		server.stop();
	}

	@Test
	public void formsAreStoredWithTheirIllnessIdsAndReadBack() {
		// The first run must finish without an error.
		assertNull(download(new IllnessFormDownloader()).error);
		// A second run replaces the forms, so local ids again follow the server's order.
		assertEquals(18, download(new IllnessFormDownloader()).items.size());

		IllnessFormController controller = new IllnessFormController();
		assertEquals(18, controller.getItemsCount());
		List<IllnessForm> single = controller.loadSingle();
		// Of the 18 forms, 16 are single and the rest are grouped, each holding several illness
		// ids.
		assertEquals(16, single.size());
		assertEquals("Allergies", single.get(0).getName());
		assertEquals(Arrays.asList(5L), single.get(0).getIllnessIds());
		List<IllnessForm> grouped = controller.loadGrouped();
		assertEquals("Stomach", grouped.get(0).getName());
		assertEquals(Arrays.asList(1L, 2L, 3L, 4L, 10L, 11L), grouped.get(1).getIllnessIds());
		assertEquals("Fever", controller.loadById(13).getName());
		// loadContainIllness returns the form whose illness ids include the given id; for an id
		// that no form holds it returns null.
		assertEquals("Cough", controller.loadContainIllness(3).getName());
		assertNull(controller.loadContainIllness(99));
	}

	@Test
	public void markersForAPlaceAreStoredAndReplaceThePreviousOnes() throws Exception {
		// Puts one flu report near Los Angeles on the server, made by another account.
		reportFlu(LOS_ANGELES);
		IllnessController illnesses = new IllnessController();
		SponsoredMarkerController sponsored = new SponsoredMarkerController();
		// items holds only the newly stored entities, which is why the same requests repeated
		// below return 0.
		assertEquals(1, download(new IllnessDownloader(Arrays.asList(1L), LOS_ANGELES, 250, 2f)).items.size());
		assertEquals(3, download(new SponsoredMarkersDownloader(new ArrayList<Long>(), LOS_ANGELES, 5)).items.size());
		// Markers already stored are not stored twice.
		assertEquals(0, download(new IllnessDownloader(Arrays.asList(1L), LOS_ANGELES, 250, 2f)).items.size());
		assertEquals(0, download(new SponsoredMarkersDownloader(new ArrayList<Long>(), LOS_ANGELES, 5)).items.size());
		Illness illness = illnesses.loadAll().get(0);
		assertEquals("Flu", illness.getIllnessWord());
		assertEquals(LOS_ANGELES.latitude, illness.getLat(), 1e-6);
		// The server's UTC time reads back as the moment of the report.
		assertEquals(System.currentTimeMillis(), illness.getTimeStamp().getTime(), 60000);
		assertEquals(3, sponsored.getItemsCount());

		// The map clears the stored markers before it loads another place.
		illnesses.deleteAll();
		sponsored.deleteAll();
		// New York has no illness report, so no illness is stored, and one sponsored marker is
		// found there.
		download(new IllnessDownloader(Arrays.asList(1L), NEW_YORK, 250, 2f));
		download(new SponsoredMarkersDownloader(new ArrayList<Long>(), NEW_YORK, 5));
		assertEquals(0, illnesses.getItemsCount());
		List<SponsoredMarker> stored = sponsored.loadAll();
		assertEquals(1, stored.size());
		assertEquals("Corner Pharmacy Midtown", stored.get(0).getTitle());
	}

	@Test
	public void unreachableServerIsReportedAsAnError() {
		// Stopping the server first makes the download's connection fail.
		server.stop();
		Outcome<IllnessForm> outcome = download(new IllnessFormDownloader());
		assertNotNull(outcome.error);
		// Nothing is stored when the download fails.
		assertEquals(0, new IllnessFormController().getItemsCount());
	}

	@Test
	public void theWorkerThreadEndsAfterTheDownload() throws Exception {
		final Thread[] worker = new Thread[1];
		// Calls super first so the normal success handling still runs, then records the thread it
		// ran on as the worker.
		download(new IllnessFormDownloader() {
			@Override
			protected void onDownloadingSuccessful() {
				super.onDownloadingSuccessful();
				worker[0] = Thread.currentThread();
			}
		});
		// Waits at most 5 s for the worker to end.
		worker[0].join(5000);
		assertFalse(worker[0].isAlive());
	}

	/**
	 * Another user reports flu at the place, straight to the server.
	 */
	private void reportFlu(LatLng place) throws Exception {
		// Registers, logs in, then self-reports form 1 at the place, sending the login reply's
		// user_id, email and password values as user_id, ehash and phash.
		post("createAccount.php", "email=a@mail.test&email_c=a@mail.test&passwd=pw&passwd_c=pw");
		JsonObject user = post("checkLogin.php", "email=a@mail.test&password=pw");
		post("selfReport.php", "user_id=" + user.get("user_id").getAsString() + "&ehash=" + user.get("email").getAsString()
				+ "&phash=" + user.get("password").getAsString() + "&id=1&lat=" + place.latitude + "&lon=" + place.longitude);
	}

	private JsonObject post(String file, String body) throws Exception {
		// Every call goes to the server's /ws/ path.
		HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + "/ws/" + file).openConnection();
		// Writing a body through setDoOutput makes this a POST request.
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			// The reply must parse as a JSON object; anything else throws.
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	private static <T extends IEntity> Outcome<T> download(AbstractEntitiesGatewayDownloader<T, ?> downloader) {
		final Outcome<T> outcome = new Outcome<T>();
		downloader.setDownloadingListener(outcome);
		downloader.startDownloading();
		// Ten-second deadline; Thread.yield gives the worker thread a chance to run between idles
		// of the looper.
		long end = System.currentTimeMillis() + 10000;
		while (!outcome.done && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		// Fails the test if the deadline passed before either callback ran.
		assertEquals(true, outcome.done);
		return outcome;
	}

	private static class Outcome<T> implements AbstractEntitiesGatewayDownloader.DownloadListener<T> {
		/**
		 * volatile so the polling loop in download sees the write, whichever thread the listener
		 * callback runs on.
		 */
		volatile boolean done;
		List<T> items;
		String error;

		@Override
		public void onItemLoaded(T downloadedItem) {
		}

		@Override
		public void onAllFinished(List<T> downloadedItems) {
			items = downloadedItems;
			done = true;
		}

		@Override
		public void onError(String errorMessage) {
			error = errorMessage;
			done = true;
		}
	}
}
