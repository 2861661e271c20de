package com.welrilia.download;

import android.app.Application;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.welrilia.bll.controllers.IllnessFormController;
import com.welrilia.bll.controllers.SponsoredMarkerController;
import com.welrilia.dal.entities.IllnessForm;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadersTest {
	private static final LatLng LOS_ANGELES = new LatLng(34.0522342, -118.2436849);
	private static final LatLng NEW_YORK = new LatLng(40.7484, -73.9857);

	private LocalServer server;

	@Before
	public void startServerAndStore() {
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
		assertNull(download(new IllnessFormDownloader()).error);
		// A second run replaces the forms, so local ids again follow the server's order.
		assertEquals(18, download(new IllnessFormDownloader()).items.size());

		IllnessFormController controller = new IllnessFormController();
		assertEquals(18, controller.getItemsCount());
		List<IllnessForm> single = controller.loadSingle();
		assertEquals(16, single.size());
		assertEquals("Allergies", single.get(0).getName());
		assertEquals(Arrays.asList(5L), single.get(0).getIllnessIds());
		List<IllnessForm> grouped = controller.loadGrouped();
		assertEquals("Stomach", grouped.get(0).getName());
		assertEquals(Arrays.asList(1L, 2L, 3L, 4L, 10L, 11L), grouped.get(1).getIllnessIds());
		assertEquals("Fever", controller.loadById(13).getName());
		assertEquals("Cough", controller.loadContainIllness(3).getName());
		assertNull(controller.loadContainIllness(99));
	}

	@Test
	public void markersForAPlaceAreStoredAndReplaceThePreviousOnes() {
		SponsoredMarkerController controller = new SponsoredMarkerController();
		assertEquals(3, download(new SponsoredMarkersDownloader(new ArrayList<Long>(), LOS_ANGELES, 5)).items.size());
		// Markers already stored are not stored twice.
		assertEquals(0, download(new SponsoredMarkersDownloader(new ArrayList<Long>(), LOS_ANGELES, 5)).items.size());
		assertEquals(3, controller.getItemsCount());

		// The map clears the stored markers before it loads another place.
		controller.deleteAll();
		download(new SponsoredMarkersDownloader(new ArrayList<Long>(), NEW_YORK, 5));
		List<SponsoredMarker> stored = controller.loadAll();
		assertEquals(1, stored.size());
		assertEquals("Corner Pharmacy Midtown", stored.get(0).getTitle());
		assertEquals(40.7506, stored.get(0).getLat(), 1e-6);
	}

	@Test
	public void unreachableServerIsReportedAsAnError() {
		server.stop();
		Outcome<IllnessForm> outcome = download(new IllnessFormDownloader());
		assertNotNull(outcome.error);
		assertEquals(0, new IllnessFormController().getItemsCount());
	}

	private static <T extends IEntity> Outcome<T> download(AbstractEntitiesGatewayDownloader<T, ?> downloader) {
		final Outcome<T> outcome = new Outcome<T>();
		downloader.setDownloadingListener(outcome);
		downloader.startDownloading();
		long end = System.currentTimeMillis() + 10000;
		while (!outcome.done && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		assertEquals(true, outcome.done);
		return outcome;
	}

	private static class Outcome<T> implements AbstractEntitiesGatewayDownloader.DownloadListener<T> {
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
