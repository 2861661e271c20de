package com.welrilia.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

public final class Utils {

	private static final double EARTH_RADIUS_MILES = 3958.8;
	private static final long TWO_MINUTES = 2 * 60 * 1000;
	private static final int SIGNIFICANTLY_LESS_ACCURATE_METERS = 200;
	/**
	 * Named, not referenced, so this class does not depend on the service's libraries.
	 */
	private static final String LOCATION_SERVICE_CLASS = "com.welrilia.gps.DetectLocationService";

	private Utils() {
	}

	/**
	 * True for null, "" and text made only of whitespace.
	 */
	public static boolean isEmpty(CharSequence text) {
		return text == null || text.toString().trim().length() == 0;
	}

	public static int dpToPixel(int dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * Does nothing for a null view, e.g. when no view has the focus.
	 */
	public static void hideSoftKeyboard(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Upper-cases the first letter of each word and keeps the rest: "stomach flu" gives
	 * "Stomach Flu". Null stays null.
	 */
	public static String toTitleCase(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder(text.length());
		boolean startOfWord = true;
		for (char c : text.toCharArray()) {
			builder.append(startOfWord ? Character.toUpperCase(c) : c);
			startOfWord = Character.isWhitespace(c);
		}
		return builder.toString();
	}

	/**
	 * [3, 12] with "-" gives "3-12".
	 */
	public static String join(Collection<?> items, String separator) {
		return TextUtils.join(separator, items);
	}

	/**
	 * Adds separator and part to base when part is not empty; an empty base gives just the part.
	 */
	public static String append(String base, String part, String separator) {
		if (isEmpty(part)) {
			return base;
		}
		return isEmpty(base) ? part : base + separator + part;
	}

	/**
	 * Great-circle distance between two points.
	 */
	public static double calculateDistanceInMiles(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return EARTH_RADIUS_MILES * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * "Locality, AdminArea", or just the locality; null without an address or a locality.
	 */
	public static String constructLocationString(Address address) {
		if (address == null || isEmpty(address.getLocality())) {
			return null;
		}
		return isEmpty(address.getAdminArea()) ? address.getLocality() : address.getLocality() + ", " + address.getAdminArea();
	}

	/**
	 * Null when the text is not a number.
	 */
	public static Float parseFloat(String text) {
		try {
			return Float.valueOf(text.trim());
		} catch (NullPointerException | NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Null when the text is not a whole number.
	 */
	public static Long parseLong(String text) {
		try {
			return Long.valueOf(text.trim());
		} catch (NullPointerException | NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Whether the new fix should replace the current best one: a much newer fix wins, a much older
	 * one loses, otherwise accuracy and provider decide.
	 */
	public static boolean isBetterLocation(Location currentBestLocation, Location location) {
		if (currentBestLocation == null) {
			return true;
		}
		if (location == null) {
			return false;
		}

		long timeDelta = location.getTime() - currentBestLocation.getTime();
		if (timeDelta > TWO_MINUTES) {
			return true;
		} else if (timeDelta < -TWO_MINUTES) {
			return false;
		}
		boolean isNewer = timeDelta > 0;

		float accuracyDelta = location.getAccuracy() - currentBestLocation.getAccuracy();
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > SIGNIFICANTLY_LESS_ACCURATE_METERS;
		boolean isFromSameProvider = TextUtils.equals(location.getProvider(), currentBestLocation.getProvider());

		if (isMoreAccurate) {
			return true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		}
		return isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * A new, uniquely named JPEG file in the shared pictures folder.
	 */
	public static File getOutputMediaFile() {
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Welrilia");
		mediaStorageDir.mkdirs();
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
		return new File(mediaStorageDir, "IMG_" + timeStamp + ".jpg");
	}

	public static void startService(Context context, Class<? extends Service> serviceClass) {
		context.startService(new Intent(context, serviceClass));
	}

	public static void stopService(Context context, Class<? extends Service> serviceClass) {
		context.stopService(new Intent(context, serviceClass));
	}

	public static void startLocationService(Context context) {
		context.startService(new Intent().setClassName(context, LOCATION_SERVICE_CLASS));
	}

	public static void stopLocationService(Context context) {
		context.stopService(new Intent().setClassName(context, LOCATION_SERVICE_CLASS));
	}
}
