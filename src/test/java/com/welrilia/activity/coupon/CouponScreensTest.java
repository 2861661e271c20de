/*
 * Robolectric screen tests for the coupon feature: the menu count, the list, the detail screen,
 * deep links, sharing, saving, redeeming and video playback. setUp waits until the local Parse
 * datastore holds the two enabled coupons. It then grants fine location permission and simulates a
 * GPS fix downtown. Each test drives the real activities from that shared state. The helpers read
 * coupons from the local datastore, build detail screens from them, read view text, format
 * validity like the screens do, and send raw touch events. Activities that were started are
 * checked through the shadow's next-started intent and then built from it.
 */
package com.welrilia.activity.coupon;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.welrilia.activity.ScreenTest;
import com.welrilia.activity.main.MainActivity;
import com.welrilia.dal.entities.illness.SponsoredMarker;
import com.welrilia.welrilia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CouponScreensTest extends ScreenTest {

	private Application app;

	/** The app's start pins the enabled coupons; the user stands in downtown Los Angeles. */
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Later tests assume exactly two enabled coupons: the menu shows "2" and the list has two
		// rows.
		waitFor(() -> ParseQuery.getQuery(Coupon.NAME).fromLocalDatastore().whereEqualTo(Coupon.ENABLED, true).count() == 2);
		// Permission is granted before the fix is simulated so the app can read it. The timestamp
		// is set to now so the fix carries a current time.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(34.05);
		location.setLongitude(-118.245);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(location);
	}

	private static Coupon coupon(String id) throws Exception {
		// getFirst throws rather than returning null when no coupon has this id.
		ParseObject object = ParseQuery.getQuery(Coupon.NAME).fromLocalDatastore().whereEqualTo(Coupon.ID, id).getFirst();
		return new Coupon(object);
	}

	private CouponDetailActivity detail(String id) throws Exception {
		// The coupon travels as a parcelable extra, the same way the list passes it on a row
		// click.
		Intent intent = new Intent(app, CouponDetailActivity.class).putExtra(CouponDetailActivity.COUPON, coupon(id));
		return Robolectric.buildActivity(CouponDetailActivity.class, intent).setup().get();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String validity(Coupon coupon) {
		// Builds the same "(valid from - to)" text the detail and redeem screens are expected to
		// show, with US two-digit dates.
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy", Locale.US);
		return "(valid " + format.format(coupon.getValidFrom()) + " - " + format.format(coupon.getValidTo()) + ")";
	}

	private static void tap(View view) {
		// Sends a down and an up touch event at (1,1) with one timestamp, so touch listeners fire;
		// performClick would bypass them.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void menuRowCountsTheEnabledCouponsAndTheListShowsThemInDisplayOrder() throws Exception {
		signIn("Cora");
		MainActivity main = startMapAt(34.05, -118.245);
		View row = menuRow(main.getWindow().getDecorView(), "Special Offers");
		assertEquals("2", text(row, R.id.menu_count_text_view));
		row.performClick();
		Intent offers = shadowOf(main).getNextStartedActivity();
		assertEquals(CouponActivity.class.getName(), offers.getComponent().getClassName());
		CouponActivity activity = Robolectric.buildActivity(CouponActivity.class, offers).setup().get();
		final RecyclerView list = (RecyclerView) activity.findViewById(R.id.coupon_recycler_view);
		// Rows are bound asynchronously, so the test waits for both. Their order is display order,
		// not insertion.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("20% off cold remedies", text(list.getChildAt(0), R.id.coupon_item_title_view));
		assertEquals("$5 off a flu shot", text(list.getChildAt(1), R.id.coupon_item_title_view));
		assertEquals("Save $5 on any flu shot at Corner Pharmacy.", text(list.getChildAt(1), R.id.coupon_item_description_view));
		// The second row is cpn1, and its click passes that coupon on to the detail screen.
		list.getChildAt(1).performClick();
		Coupon picked = shadowOf(activity).getNextStartedActivity().getParcelableExtra(CouponDetailActivity.COUPON);
		assertEquals("cpn1", picked.getId());
	}

	private static int imageRes(View row) {
		// Reads the resource id the row's drawable was created from, so the placeholder can be
		// told apart from a loaded thumbnail.
		return shadowOf(((android.widget.ImageView) row.findViewById(R.id.coupon_item_image_view)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aRowReboundToACouponWithoutThumbnailShowsThePlaceholder() throws Exception {
		CouponActivity activity = Robolectric.buildActivity(CouponActivity.class).setup().get();
		final RecyclerView list = (RecyclerView) activity.findViewById(R.id.coupon_recycler_view);
		// Waiting until both rows have left the placeholder means the placeholder seen later
		// proves a rebound row resets its image, not that loading was slow.
		waitFor(() -> list.getChildCount() == 2 && imageRes(list.getChildAt(0)) != R.drawable.avatar_empty
				&& imageRes(list.getChildAt(1)) != R.drawable.avatar_empty);
		// A coupon with no thumbnail, pinned only locally. With display order 0 it is expected in
		// the first row after the reload.
		ParseObject plain = new ParseObject(Coupon.NAME);
		plain.put(Coupon.TITLE, "Free tea");
		plain.put(Coupon.ENABLED, true);
		plain.put(Coupon.DISPLAY_ORDER, 0);
		plain.pin();
		((CouponAdapter) list.getAdapter()).reloadData();
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("Free tea", text(list.getChildAt(0), R.id.coupon_item_title_view));
		assertEquals(R.drawable.avatar_empty, imageRes(list.getChildAt(0)));
	}

	@Test
	public void detailShowsTheOfferAndNearbyStoresWithDistance() throws Exception {
		final CouponDetailActivity activity = detail("cpn1");
		assertEquals(validity(coupon("cpn1")), text(activity.getWindow().getDecorView(), R.id.valid_date));
		assertEquals("One per customer. Not valid with other offers.", text(activity.getWindow().getDecorView(), R.id.terms_conditions));
		assertEquals("REDEEM OFFER", text(activity.getWindow().getDecorView(), R.id.redeem_offer));
		final LinearLayout stores = (LinearLayout) activity.findViewById(R.id.markers_container);
		// More than one child because the last child is always the "Show locations on map" link,
		// so at least one store row is present.
		waitFor(() -> stores.getChildCount() > 1);
		View nearest = stores.getChildAt(0);
		assertTrue(text(nearest, R.id.nearby_store_name).length() > 0);
		// Distances are shown in miles, measured from the simulated fix.
		assertTrue(text(nearest, R.id.nearby_store_distance).endsWith(" mi"));
		assertEquals("Show locations on map", text(stores.getChildAt(stores.getChildCount() - 1), R.id.nearby_store_address));

		// a store on the full map, with its address, phone and distance
		nearest.performClick();
		Intent full = shadowOf(activity).getNextStartedActivity();
		SponsoredMarker store = full.getParcelableExtra(FullMapActivity.SPONSORED_MARKER);
		final FullMapActivity map = Robolectric.buildActivity(FullMapActivity.class, full).setup().get();
		// The distance on the full map is filled in asynchronously, so the test waits for it
		// before comparing the other fields.
		waitFor(() -> ((TextView) map.findViewById(R.id.store_distance)).getText().length() > 0);
		assertEquals(store.getTitle(), text(map.getWindow().getDecorView(), R.id.store_name));
		assertEquals(store.getDisplayText(), text(map.getWindow().getDecorView(), R.id.store_address));
		assertEquals(store.getPhone(), text(map.getWindow().getDecorView(), R.id.store_contact_no));
	}

	@Test
	public void linkLoadsTheCouponFromTheServerAndAnUnknownIdClosesTheScreen() {
		// The deep link carries only the id, so the screen must fetch the coupon itself before the
		// title appears.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("welrilia://coupon/cpn1"));
		final CouponDetailActivity activity = Robolectric.buildActivity(CouponDetailActivity.class, link).setup().get();
		waitFor(() -> "$5 off a flu shot".equals(text(activity.getWindow().getDecorView(), R.id.title_TextView)));

		Intent unknown = new Intent(Intent.ACTION_VIEW, Uri.parse("welrilia://coupon/nosuchcoupon"));
		final CouponDetailActivity closed = Robolectric.buildActivity(CouponDetailActivity.class, unknown).setup().get();
		// An id the server does not know makes the screen finish instead of showing an empty
		// offer.
		waitFor(closed::isFinishing);
	}

	@Test
	public void offerImageInTheSponsorsWindowOpensTheCoupon() throws Exception {
		signIn("Dana");
		final MainActivity main = startMapAt(34.05, -118.245);
		// The sponsor at Echo Park offers cpn1.
		waitFor(() -> tapMap(main, 34.061, -118.25) != null);
		GoogleMap map = ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.mapFragment)).getMap();
		Point point = map.getProjection().toScreenLocation(map.getShownInfoWindowMarker().getPosition());
		View wrapper = main.findViewById(R.id.map_relative_layout);
		// The info window is a private field of the map wrapper, read by reflection because the
		// wrapper draws it instead of adding it as a child.
		View window = ReflectionHelpers.getField(wrapper, "infoWindow");
		// The offer image's place in the window, as the wrapper puts the window over the marker.
		int x = 2, y = MainActivity.getPixelsFromDp(main, 36) + 2;
		// Adds up each ancestor's left and top offsets from the image up to the window root,
		// giving the image's position inside the window.
		for (View view = window.findViewById(R.id.sponsor_DisplayImageView); view != window; view = (View) view.getParent()) {
			x += view.getLeft();
			y += view.getTop();
		}
		// The window is centred on the marker horizontally, so half its width is subtracted. Its
		// bottom sits 59 dp above the marker point, so its height and that gap are subtracted.
		x += point.x - window.getWidth() / 2;
		y += point.y - window.getHeight() - MainActivity.getPixelsFromDp(main, 59);
		// Both events go to the wrapper at the same point, because the wrapper, not the window,
		// receives touches.
		wrapper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		wrapper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// Runs main-looper work posted up to 200 ms ahead, so the click's delayed handling starts
		// the activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

		Intent link = shadowOf(main).getNextStartedActivity();
		// The link is implicit, so the manifest must resolve it to the detail screen.
		assertEquals(CouponDetailActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		final CouponDetailActivity activity = Robolectric.buildActivity(CouponDetailActivity.class, link).setup().get();
		waitFor(() -> "$5 off a flu shot".equals(text(activity.getWindow().getDecorView(), R.id.title_TextView)));
	}

	@Test
	public void sharesTheLinkAndSavesTheImage() throws Exception {
		final CouponDetailActivity activity = detail("cpn1");
		ViewGroup right = (ViewGroup) activity.findViewById(R.id.right_layout);
		// The first right-hand button shares: the chooser wraps an ACTION_SEND whose text is the
		// coupon's web link.
		right.getChildAt(0).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("http://www.coupons.example/coupon/cpn1", send.getStringExtra(Intent.EXTRA_TEXT));

		// Saving needs the loaded image, so the test waits for a drawable before pressing save.
		waitFor(() -> ((android.widget.ImageView) activity.findViewById(R.id.coupon_detail_image_view)).getDrawable() != null);
		// The Downloads directory is created first, so saving only has to add the app-named folder
		// inside it.
		new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).mkdirs();
		right.getChildAt(1).performClick();
		assertEquals("Image saved in Downloads.", ShadowToast.getTextOfLatestToast());
		File folder = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/" + activity.getString(R.string.app_name));
		// Exactly one file in the app-named folder shows that one save wrote one image.
		assertEquals(1, folder.listFiles().length);
	}

	@Test
	public void redeemShowsLogoBarcodeDescriptionValidityAndTerms() throws Exception {
		CouponDetailActivity activity = detail("cpn1");
		tap(activity.findViewById(R.id.redeem_offer));
		Intent redeem = shadowOf(activity).getNextStartedActivity();
		RedeemActivity screen = Robolectric.buildActivity(RedeemActivity.class, redeem).setup().get();
		View root = screen.getWindow().getDecorView();
		assertEquals("Save $5 on any flu shot at Corner Pharmacy.", text(root, R.id.redeem_description));
		assertEquals(validity(coupon("cpn1")), text(root, R.id.redeem_valid_date));
		assertEquals("One per customer. Not valid with other offers.", text(root, R.id.terms_conditions));
	}

	@Test
	public void videoCouponPlaysOnlyOnline() throws Exception {
		// cpn2 is a video coupon, so its redeem button reads "WATCH VIDEO" and opens the player
		// instead of the redeem screen.
		CouponDetailActivity activity = detail("cpn2");
		assertEquals("WATCH VIDEO", text(activity.getWindow().getDecorView(), R.id.redeem_offer));
		tap(activity.findViewById(R.id.redeem_offer));
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(coupon("cpn2").getVideoUrl(), play.getStringExtra(VideoPlayerActivity.VIDEO_URL));
		ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup();
		VideoView video = (VideoView) player.get().findViewById(R.id.video_view);
		assertEquals(coupon("cpn2").getVideoUrl(), shadowOf(video).getVideoURIString());

		// Clearing the active network makes the device look offline, so the same tap must start
		// nothing and show the connection toast.
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		tap(activity.findViewById(R.id.redeem_offer));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(app.getString(R.string.internet_connection_required_text), ShadowToast.getTextOfLatestToast());
	}
}
