// Stand-in for Google Play services places: com.google.android.gms.location.places.AutocompleteFilter.
// The callers pass none; predictions are not filtered by place type.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

	private AutocompleteFilter() {
	}
}
