/*
 * Exercises the profile screen and its editor against the test server: loading the user, editing
 * each field through its picker screen, refusing an empty first name, picking or taking a photo,
 * and logging out. Robolectric does not pass results between activities. The pick helper therefore
 * builds each child screen from the intent the parent started and feeds that screen's result back
 * by hand. Photo tests that use the camera install a fake media store provider under the real
 * authority, and its static record of deletions is read after the flow. Most tests wait on
 * asynchronous loads with await rather than assuming a fixed order.
 */
package com.welrilia.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.welrilia.AppSettings;
import com.welrilia.activity.MapScreenTestSupport;
import com.welrilia.activity.ShadowPlaceGeocoder;
import com.welrilia.activity.main.MainActivity;
import com.welrilia.activity.myreports.MyReportsActivity;
import com.welrilia.activity.profile.editprofile.EditGenderActivity;
import com.welrilia.activity.profile.editprofile.EditLocationActivity;
import com.welrilia.activity.profile.editprofile.EditMedicalPrefActivity;
import com.welrilia.activity.profile.editprofile.EditProfileActivity;
import com.welrilia.activity.profile.editprofile.EditRaceActivity;
import com.welrilia.bll.controllers.MyIllnessController;
import com.welrilia.views.CirclePictureImageView;
import com.welrilia.welrilia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends MapScreenTestSupport {

	@Test
	public void profileShowsTheUserFromTheServerAndOpensReportHistory() throws Exception {
		String email = signIn();
		callSignedIn("updateProfile.php", "name_first=Ann&name_last=Lee&username=annlee&email=" + email
				+ "&gender=1&month=3&day=5&year=1985&city=Portland&state=Oregon&country=United+States&med_pref=3&race=6");
		// The server now holds the profile but nothing is cached locally, so whatever the screen
		// shows must come from the fetch it makes itself.
		assertNull(AppSettings.getUser());

		ProfileActivity profile = openProfile();

		assertEquals("Ann Lee", text(profile, R.id.user_profile_name));
		assertEquals("annlee", text(profile, R.id.user_profile_username));
		assertEquals(email, text(profile, R.id.user_profile_email));
		assertEquals("Male", text(profile, R.id.user_profile_gender));
		// The server's month=3 appears as March, so months there count from 1.
		assertEquals("March 5, 1985", text(profile, R.id.user_profile_birthday));
		assertEquals("Portland, United States", text(profile, R.id.user_profile_city_country));
		assertEquals("Both", text(profile, R.id.user_profile_med_pref));
		assertEquals("White", text(profile, R.id.user_profile_ethnicity));
		assertEquals("Lee", AppSettings.getUser().getLastName());

		// The Report history row starts MyReportsActivity as a plain activity, not for a result.
		profile.findViewById(R.id.profile_report_history).performClick();
		assertEquals(MyReportsActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editedFieldsAreSavedAndShownOnReopening() throws Exception {
		// The place is registered before the location screen searches, so the partial text "Portl"
		// has a suggestion to return.
		ShadowPlaceGeocoder.addPlace("Portland", "Oregon", "US", "United States", "97201", 45.52, -122.68);
		signIn();
		EditProfileActivity edit = openEditProfile();

		((EditText) edit.findViewById(R.id.edit_profile_last_name)).setText("Park");
		((EditText) edit.findViewById(R.id.edit_profile_username)).setText("annpark");
		// Each pick runs one child screen and delivers its result back to the editor, which then
		// updates the matching row.
		pick(edit, R.id.edit_profile_gender, EditGenderActivity.class, screen -> row(screen, "Female").performClick());
		pick(edit, R.id.edit_profile_race, EditRaceActivity.class, screen -> row(screen, "Asian").performClick());
		pick(edit, R.id.edit_profile_med_pref, EditMedicalPrefActivity.class,
				screen -> screen.findViewById(R.id.edit_med_pref_holistic).performClick());
		pick(edit, R.id.edit_profile_city_country, EditLocationActivity.class, screen -> {
			// Consumer cannot throw checked exceptions, so any failure inside await is rethrown as
			// an AssertionError.
			AutoCompleteTextView search = (AutoCompleteTextView) screen.findViewById(R.id.edit_location_search);
			search.setText("Portl");
			try {
				await(() -> search.getAdapter().getCount() > 0);
				search.setText(search.getAdapter().getItem(0).toString());
				// The listener is called directly with position 0 and null views, as a tap on the
				// first suggestion would; the location screen finishes once the chosen place is
				// handled.
				search.getOnItemClickListener().onItemClick(null, null, 0, 0);
				await(screen::isFinishing);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		edit.findViewById(R.id.edit_profile_birthday).performClick();
		DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 2 is March; the label is then expected to read March
		// 5, 1985.
		datePicker.updateDate(1985, 2, 5);
		datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The label is set from the dialog's callback, so the test waits for it instead of reading
		// it at once.
		await(() -> "March 5, 1985".equals(text(edit, R.id.edit_profile_birthday_TextView)));
		assertEquals("Portland, United States", text(edit, R.id.edit_profile_city_country_TextView));

		save(edit);
		await(edit::isFinishing);

		ProfileActivity profile = openProfile();
		assertEquals("Ann Park", text(profile, R.id.user_profile_name));
		assertEquals("annpark", text(profile, R.id.user_profile_username));
		assertEquals("Female", text(profile, R.id.user_profile_gender));
		assertEquals("March 5, 1985", text(profile, R.id.user_profile_birthday));
		assertEquals("Portland, United States", text(profile, R.id.user_profile_city_country));
		assertEquals("Holistic", text(profile, R.id.user_profile_med_pref));
		assertEquals("Asian", text(profile, R.id.user_profile_ethnicity));
		// The state is not shown on the profile; it comes from the geocoded Portland place and is
		// only visible in the cached user.
		assertEquals("Oregon", AppSettings.getUser().getState());
	}

	@Test
	public void emptiedFirstNameIsRefused() throws Exception {
		signIn();
		EditProfileActivity edit = openEditProfile();
		((EditText) edit.findViewById(R.id.edit_profile_first_name)).setText("");

		save(edit);
		// The toast is the only sign of refusal; the editor must stay open and the cached first
		// name must keep its earlier value.
		await(() -> "Please enter your first name.".equals(ShadowToast.getTextOfLatestToast()));

		assertFalse(edit.isFinishing());
		assertEquals("Ann", AppSettings.getUser().getFirstName());
	}

	@Test
	public void pickedPhotoIsUploaded() throws Exception {
		signIn();
		EditProfileActivity edit = openEditProfile();
		edit.findViewById(R.id.edit_profile_image).performClick();
		// The library option must start an ACTION_GET_CONTENT chooser for a result; the test
		// answers it with a file Uri.
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_library).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());

		File picture = new File(edit.getCacheDir(), "picked.png");
		// A real 40 by 30 PNG is written so that decoding the picked file has pixels to read.
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// Any toast is taken as the sign that the picked image has been handled, before saving.
		await(() -> ShadowToast.getTextOfLatestToast() != null);

		save(edit);
		await(edit::isFinishing);
		String thumbnail = AppSettings.getUser().getPhotoThumbnail();
		// Saving uploads the photo; the cached thumbnail must be a URL under the server's profile
		// image path and must match what the server reports.
		assertTrue(thumbnail, thumbnail.startsWith(server().getUrl() + "/images/profile/"));
		assertEquals(thumbnail, callSignedIn("getProfile.php", "").get("photo_thumb").getAsString());
	}

	@Test
	public void takePhotoStartsTheCameraWithTheFileToWrite() throws Exception {
		ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
		ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// A fake camera activity is added whose filter has ACTION_IMAGE_CAPTURE plus
		// CATEGORY_DEFAULT, the category implicit intents need in order to resolve, so the capture
		// intent has an app to go to.
		packageManager.addActivityIfNotPresent(camera);
		IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		packageManager.addIntentFilterForActivity(camera, filter);
		signIn();
		EditProfileActivity edit = openEditProfile();

		edit.findViewById(R.id.edit_profile_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();

		Intent capture = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(camera, capture.resolveActivity(edit.getPackageManager()));
		// The capture intent must name an output location, which is where the camera would write
		// the photo.
		assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void landscapeCameraPhotoIsTurnedUpright() throws Exception {
		Bitmap selected = ((CirclePictureImageView) takePhoto(1600, 1200).findViewById(R.id.edit_profile_image)).getSelectedBitmap();
		assertEquals(600, selected.getWidth());
		assertEquals(800, selected.getHeight());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cameraPhotoWithoutMediaStoreRowDeletesNoOtherImage() throws Exception {
		takePhoto(40, 30);
		assertFalse(MediaStoreProvider.deleted.contains("7"));
	}

	@Test
	public void logoutClearsUserReportsFacebookSessionAndTheMapsMarkers() throws Exception {
		signIn();
		callSignedIn("selfReport.php", "lat=45.52&lon=-122.68&id=3");
		// The Facebook token expires at Long.MAX_VALUE, so it stays current until logout clears
		// it.
		AccessToken.setCurrentAccessToken(new AccessToken("fb-token", Collections.singleton("email"), new Date(Long.MAX_VALUE)));
		// Filter -1 is the one the report tests find selected when the user's own report marker
		// shows, so the seeded report has a marker to tap.
		AppSettings.setSelectedFilterId(-1);
		MainActivity main = startMapAt(45.52, -122.68);
		await(() -> tapMap(main, 45.52, -122.68) != null);

		main.findViewById(R.id.burger_button).performClick();
		menuRow(main.getWindow().getDecorView(), "My Profile").performClick();
		// The profile is started for a result, and that intent is reused so the map can be handed
		// the profile's result after logout.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
		profile.findViewById(R.id.user_profile_logout_button).performClick();

		assertFalse(AppSettings.isLogged());
		assertNull(AppSettings.getUser());
		assertEquals(0, new MyIllnessController().getItemsCount());
		assertNull(AccessToken.getCurrentAccessToken());
		assertTrue(profile.isFinishing());
		// Only after the logout result reaches the map are its markers expected to be removed,
		// which the final await checks.
		shadowOf(main).receiveResult(intent, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
		await(() -> tapMap(main, 45.52, -122.68) == null);
	}

	private static ProfileActivity openProfile() throws Exception {
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		// The screen fetches the user asynchronously, so the test waits until the user is cached
		// and the name is filled in.
		await(() -> AppSettings.getUser() != null && !text(profile, R.id.user_profile_name).isEmpty());
		return profile;
	}

	/**
	 * Opens the editor with the extra that the profile's Edit button sends.
	 */
	private static EditProfileActivity openEditProfile() throws Exception {
		ProfileActivity profile = openProfile();
		((ViewGroup) profile.findViewById(R.id.right_layout)).getChildAt(0).performClick();
		// The editor is built from the started intent so it gets the same extras the profile
		// passed.
		Intent intent = shadowOf(profile).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
	}

	/**
	 * Takes a photo of the given size as the camera writes it; the media store holds one other image.
	 */
	private static EditProfileActivity takePhoto(int width, int height) throws Exception {
		// Installing the provider under MediaStore.AUTHORITY sends the screen's media store
		// queries, deletes and calls to the fake below.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		signIn();
		EditProfileActivity edit = openEditProfile();
		edit.findViewById(R.id.edit_profile_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
		Intent capture = shadowOf(edit).getNextStartedActivityForResult().intent;
		// The file behind EXTRA_OUTPUT is written as a JPEG of the given size, standing where the
		// camera would put its photo.
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result data is null, so the screen has to read the photo from the output file it
		// chose.
		shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		return edit;
	}

	/**
	 * A media store with one image, row 7, of another name than the capture; it keeps the ids it is
	 * asked to delete.
	 */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Static so the test can read it after the flow; onCreate gives it a fresh list each time
		 * the provider is set up.
		 */
		static List<String> deleted;

		@Override
		public boolean onCreate() {
			deleted = new ArrayList<>();
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The one row ignores the selection and fills the requested columns in order, so a
			// caller must ask for exactly two columns, the id and then the name.
			MatrixCursor rows = new MatrixCursor(projection);
			rows.addRow(new Object[] {7, "IMG_holiday.jpg"});
			return rows;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Only the first selection argument is kept, taken as the row id; no row is ever
			// removed, so the method returns 0.
			deleted.add(args[0]);
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		/**
		 * The scan that starting the camera asks for adds no row: it hands the capture file back.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// The Uri is built from the path passed as arg and returned under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
	}

	/**
	 * The first child of the right-hand toolbar layout is taken to be the Save action.
	 */
	private static void save(EditProfileActivity edit) {
		((ViewGroup) edit.findViewById(R.id.right_layout)).getChildAt(0).performClick();
	}

	/**
	 * Taps a row of the editor, makes the choice on the screen it opens and hands that screen's
	 * result back.
	 */
	private static <T extends Activity> void pick(EditProfileActivity edit, int rowId, Class<T> screenClass, Consumer<T> choose) {
		edit.findViewById(rowId).performClick();
		Intent intent = shadowOf(edit).getNextStartedActivityForResult().intent;
		T screen = Robolectric.buildActivity(screenClass, intent).setup().get();
		choose.accept(screen);
		// The choice must have closed the child screen before its result code and intent are read.
		assertTrue(screen.isFinishing());
		shadowOf(edit).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/**
	 * Only rows that exist as child views of the list are searched, and labels are matched
	 * exactly; the AssertionError names a label that was not found.
	 */
	private static View row(Activity screen, String label) {
		ViewGroup list = (ViewGroup) screen.findViewById(R.id.edit_code_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (label.equals(((TextView) list.getChildAt(i).findViewById(R.id.edit_code_label)).getText().toString()))
				return list.getChildAt(i);
		}
		throw new AssertionError("No row " + label);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
