package com.welrilia.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Display text for the profile's coded fields. A code outside a table, such as -1 for unset,
 * gives "".
 */
public final class ProfileConstants {

	/**
	 * Gender codes: 0 unset, 1 male, 2 female.
	 */
	private static final String[] GENDERS = {"", "Male", "Female"};

	/**
	 * Medicine preference codes as EditMedicalPrefActivity sends them.
	 */
	private static final String[] MED_PREFS = {"No preference", "Western", "Holistic", "Both"};

	/**
	 * Race codes: 0 unset, then 1-7 in this order.
	 */
	private static final String[] RACES = {"", "American Indian or Alaska Native", "Asian", "Black or African American",
			"Hispanic or Latino", "Native Hawaiian or Other Pacific Islander", "White", "Other"};

	private static final String BIRTHDAY_PATTERN = "MMMM d, yyyy";

	private ProfileConstants() {
	}

	public static String getGender(int code) {
		return label(GENDERS, code);
	}

	public static String getMedPref(int code) {
		return label(MED_PREFS, code);
	}

	public static String getRace(int code) {
		return label(RACES, code);
	}

	/**
	 * E.g. "March 5, 1985"; "" for no date.
	 */
	public static String getBirthday(Date birthday) {
		return birthday == null ? "" : new SimpleDateFormat(BIRTHDAY_PATTERN, Locale.US).format(birthday);
	}

	/**
	 * "City, Country", leaving out an empty part.
	 */
	public static String getCityCountry(String city, String country) {
		return Utils.append(Utils.isEmpty(city) ? "" : city, country, ", ");
	}

	private static String label(String[] labels, int code) {
		return code >= 0 && code < labels.length ? labels[code] : "";
	}
}
