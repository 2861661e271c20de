/*
 * Checks that ProfileConstants turns profile codes into display text. Unset (-1) or unknown codes
 * and null dates give an empty string, and city and country are joined with any null or empty part
 * left out.
 */
package com.welrilia.utils;

import org.junit.Test;

import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;

public class ProfileConstantsTest {

	@Test
	public void unsetAndUnknownCodesShowNothing() {
		assertEquals("", ProfileConstants.getGender(-1));
		assertEquals("", ProfileConstants.getGender(0));
		assertEquals("Female", ProfileConstants.getGender(2));
		assertEquals("", ProfileConstants.getRace(-1));
		assertEquals("", ProfileConstants.getRace(99));
		assertEquals("", ProfileConstants.getMedPref(-1));
		// Code 0 is a real choice for medication preference, unlike gender, where 0 shows nothing.
		assertEquals("No preference", ProfileConstants.getMedPref(0));
		assertEquals("Both", ProfileConstants.getMedPref(3));
		assertEquals("", ProfileConstants.getBirthday(null));
		// Birthdays print the day of the month without a leading zero.
		assertEquals("March 5, 1985", ProfileConstants.getBirthday(new GregorianCalendar(1985, 2, 5).getTime()));
	}

	@Test
	public void cityAndCountryLeaveOutEmptyParts() {
		assertEquals("Austin, USA", ProfileConstants.getCityCountry("Austin", "USA"));
		assertEquals("USA", ProfileConstants.getCityCountry(null, "USA"));
		assertEquals("Austin", ProfileConstants.getCityCountry("Austin", ""));
		assertEquals("", ProfileConstants.getCityCountry(null, null));
	}
}
