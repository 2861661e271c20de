/*
 * Exercises the API gateways against a local server started once for the whole class, and points
 * them at it through the welrilia.api.url system property. Most tests first call signIn, which
 * registers an account, logs in and saves the returned credentials in AppSettings, and then run
 * the gateway under test. The two failure tests point the property at a deliberately broken server
 * or at a closed port. They restore the shared server's URL in a finally block, so tests that run
 * later still reach it.
 */
package com.welrilia.api.gateways;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.api.connection.gateway.DomainGatewayResult;
import com.api.connection.gateway.interfaces.DomainGatewayHandler;
import com.google.android.gms.maps.model.LatLng;
import com.welrilia.AppSettings;
import com.welrilia.api.gateways.auth.LoginGateway;
import com.welrilia.api.gateways.auth.RegisterGateway;
import com.welrilia.api.gateways.group.GetGroupsGateway;
import com.welrilia.api.gateways.illness.LoadMarkersGateway;
import com.welrilia.api.gateways.illness.SelfReportGateway;
import com.welrilia.api.gateways.profile.ProfileImageGateway;
import com.welrilia.api.json_dal.IllnessJson;
import com.welrilia.api.json_dal.ProfileImageJson;
import com.welrilia.api.json_dal.SelfReportResultJson;
import com.welrilia.api.json_dal.group.GetGroupsJson;
import com.welrilia.api.json_dal.login.LoginPassJson;

import com.sun.net.httpserver.HttpServer;
import com.welrilia.api.json_dal.login.RegistrationJson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GatewaysTest {

	private static LocalServer server;

	@BeforeClass
	public static void startServer() {
		// Port 0 lets the operating system choose a free port, and getUrl then reports the address
		// that was actually bound.
		server = LocalServer.start(0);
		System.setProperty("welrilia.api.url", server.getUrl());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		// Clearing the property stops this URL from reaching other test classes that run in the
		// same JVM.
		System.clearProperty("welrilia.api.url");
	}

	/** Registers and signs in as LoginActivity does, storing the reply's credentials. */
	private static LoginPassJson signIn(String email, String password) {
		// Registration must succeed first, so that a setup problem fails here rather than showing
		// up as a refused login.
		assertTrue(new RegisterGateway("Ann", "Lee", email, password, password).execute().getResult().isValid());
		LoginPassJson login = new LoginGateway(email, password).execute().getResult();
		// Credentials are saved only for a valid login, so a failed login leaves whatever
		// AppSettings already held.
		if (login.isValid())
			AppSettings.setUserCredentials(login.getUserId(), login.getNameFirst(), login.getEmail(), login.getPassword());
		return login;
	}

	@Test
	public void registeredUserSignsInAndAWrongPasswordIsRefused() {
		LoginPassJson login = signIn("ann@mail.test", "secret1");
		assertTrue(login.isValid());
		assertTrue(login.getUserId() != 0);
		assertEquals("Ann", login.getNameFirst());

		// A wrong password is not a transport failure: the call completes with no error, and the
		// parsed reply reports isValid false.
		DomainGatewayResult<LoginPassJson> wrong = new LoginGateway("ann@mail.test", "secret2").execute();
		assertNull(wrong.getError());
		assertFalse(wrong.getResult().isValid());
	}

	@Test
	public void selfReportShowsAmongTheMarkersNearby() {
		signIn("bob@mail.test", "pw");
		LatLng place = new LatLng(30.27, -97.74);
		SelfReportResultJson report = new SelfReportGateway(place, "Flu", 1L, null, null).execute().getResult();
		assertTrue(report.isSuccess());

		// The marker belonging to this report is found by matching its id against the feedId that
		// the self-report returned.
		List<IllnessJson> markers = new LoadMarkersGateway(Arrays.asList(1L, 2L), place, 250, 2f).execute().getResult();
		IllnessJson mine = null;
		for (IllnessJson marker : markers)
			if (marker.getId() == report.getFeedId())
				mine = marker;
		assertNotNull(mine);
		assertEquals(1L, mine.getIllnessFormId());
		// The latitude is compared with a 1e-9 tolerance because the value passes through JSON as
		// a double.
		assertEquals(30.27, mine.getLat(), 1e-9);
	}

	@Test
	public void aSearchOfAllGroupsHasNoValidMyGroups() {
		signIn("dan@mail.test", "pw");
		GetGroupsJson groups = new GetGroupsGateway("", "school", false).execute().getResult();
		assertTrue(groups.isValid());
		assertFalse(groups.getMyGroupsJson().isValid());
	}

	@Test
	public void profileImageIsUploadedAsAMultipartFile() throws Exception {
		signIn("cat@mail.test", "pw");
		// The test compresses the 4x3 bitmap to JPEG at quality 100 itself, so the uploaded file
		// can be compared byte for byte with what the server stores.
		Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);

		ProfileImageJson image = new ProfileImageGateway(bitmap).execute().getResult();
		assertTrue(image.isValid());
		// The stored image is fetched back from the URL the gateway returned.
		InputStream stored = new URL(image.getPhotoOriginal()).openStream();
		assertArrayEquals(jpeg.toByteArray(), stored.readAllBytes());
		stored.close();
	}

	@Test
	public void refusedStatusAndUnreadableReplyFailWithAGatewayError() throws Exception {
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		broken.createContext("/", exchange -> {
			// Requests to checkLogin.php get status 503 with a "{}" body; every other path gets
			// status 200 with HTML, which is not JSON. Login therefore covers a refused status and
			// registration covers an unreadable reply.
			boolean login = exchange.getRequestURI().getPath().endsWith("checkLogin.php");
			byte[] body = (login ? "{}" : "<html>busy</html>").getBytes("UTF-8");
			exchange.sendResponseHeaders(login ? 503 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		broken.start();
		System.setProperty("welrilia.api.url", "http://127.0.0.1:" + broken.getAddress().getPort());
		try {
			DomainGatewayResult<LoginPassJson> refused = new LoginGateway("ann@mail.test", "secret1").execute();
			assertNull(refused.getResult());
			// The gateway error carries the HTTP status, 503 here.
			assertEquals(503, refused.getGatewayError().getErrorCode());
			assertNotNull(refused.getError());

			DomainGatewayResult<RegistrationJson> unreadable = new RegisterGateway("A", "B", "a@mail.test", "p", "p").execute();
			assertNull(unreadable.getResult());
			assertNotNull(unreadable.getError());
			// A parse failure still yields an error message, although no code is checked for it.
			assertNotNull(unreadable.getGatewayError().getErrorMessage());
		} finally {
			broken.stop(0);
			System.setProperty("welrilia.api.url", server.getUrl());
		}
	}

	@Test
	public void unreachableServerGivesAFailedResultToTheHandlerOnTheMainThread() throws Exception {
		// Binding port 0 and then closing the socket leaves a port that nothing listens on, so the
		// connection is refused.
		ServerSocket socket = new ServerSocket(0);
		String closedPort = "http://127.0.0.1:" + socket.getLocalPort();
		socket.close();
		System.setProperty("welrilia.api.url", closedPort);
		// Slot 0 holds the thread the handler ran on and slot 1 holds the result; an array is used
		// because the anonymous handler can only write to a final variable.
		final Object[] handled = new Object[2];
		try {
			new LoginGateway("ann@mail.test", "secret1").executeAsync(new DomainGatewayHandler<LoginPassJson>() {
				@Override
				public void handleDomainGatewayResult(DomainGatewayResult<LoginPassJson> result) {
					handled[0] = Thread.currentThread();
					handled[1] = result;
				}
			});
			// Polls at most 200 times with 25 ms sleeps, about 5 s in all, idling the paused main
			// looper each time so that a result posted to it gets delivered.
			for (int i = 0; i < 200 && handled[1] == null; i++) {
				Thread.sleep(25);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			System.setProperty("welrilia.api.url", server.getUrl());
		}
		assertSame(Looper.getMainLooper().getThread(), handled[0]);
		DomainGatewayResult<?> result = (DomainGatewayResult<?>) handled[1];
		assertNull(result.getResult());
		assertNotNull(result.getError());
		// A code of -1 stands for a failure that produced no HTTP status.
		assertEquals(-1, result.getGatewayError().getErrorCode());
	}
}
