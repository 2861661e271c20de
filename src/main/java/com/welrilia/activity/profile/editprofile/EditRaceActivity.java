package com.welrilia.activity.profile.editprofile;

import com.welrilia.utils.ProfileConstants;

/**
 * Lets the user choose a race. The codes and their labels are those of
 * ProfileConstants.getRace; code 0 means not set and has no row.
 */
public class EditRaceActivity extends EditGenderActivity {

	public static final String RACE = "race";

	@Override
	protected String getScreenTitle() {
		return "Ethnicity";
	}

	@Override
	protected String getExtraName() {
		return RACE;
	}

	@Override
	protected String getLabel(int code) {
		return ProfileConstants.getRace(code);
	}
}
