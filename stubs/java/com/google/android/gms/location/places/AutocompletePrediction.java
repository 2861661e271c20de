// Stand-in for Google Play services places:
// com.google.android.gms.location.places.AutocompletePrediction, made from a Geocoder address.
// The texts mark where the typed text occurs with the given style.
package com.google.android.gms.location.places;

import android.location.Address;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.Locale;

public class AutocompletePrediction {

	private final String placeId;
	private final String primaryText;
	private final String secondaryText;
	private final String fullText;
	private final String query;

	AutocompletePrediction(Address address, String query) {
		this.query = query;
		// The id is the address's coordinates as "lat,lng", not a Places place id, so Places
		// lookups cannot resolve it.
		placeId = address.getLatitude() + "," + address.getLongitude();
		StringBuilder full = new StringBuilder();
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			if (full.length() > 0) {
				full.append(", ");
			}
			full.append(address.getAddressLine(i));
		}
		primaryText = address.getFeatureName() != null ? address.getFeatureName()
				: address.getLocality() != null ? address.getLocality() : full.toString();
		StringBuilder secondary = new StringBuilder();
		for (String part : new String[]{address.getLocality(), address.getAdminArea(), address.getCountryName()}) {
			if (part != null && !part.equals(primaryText)) {
				secondary.append(secondary.length() > 0 ? ", " : "").append(part);
			}
		}
		secondaryText = secondary.toString();
		fullText = full.length() > 0 ? full.toString()
				: secondaryText.isEmpty() ? primaryText : primaryText + ", " + secondaryText;
	}

	public String getPlaceId() {
		return placeId;
	}

	public CharSequence getFullText(CharacterStyle matchStyle) {
		return styled(fullText, matchStyle);
	}

	public CharSequence getPrimaryText(CharacterStyle matchStyle) {
		return styled(primaryText, matchStyle);
	}

	public CharSequence getSecondaryText(CharacterStyle matchStyle) {
		return styled(secondaryText, matchStyle);
	}

	@Override
	public String toString() {
		return fullText;
	}

	private CharSequence styled(String text, CharacterStyle style) {
		if (style == null || query == null || query.isEmpty()) {
			return text;
		}
		SpannableString spannable = new SpannableString(text);
		// Only the first case-insensitive occurrence of the whole query is styled, whereas Places
		// marks each matched substring it reports.
		int start = text.toLowerCase(Locale.ROOT).indexOf(query.toLowerCase(Locale.ROOT));
		if (start >= 0) {
			spannable.setSpan(CharacterStyle.wrap(style), start, start + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
