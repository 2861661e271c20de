// Stand-in for the Samsung Health SDK: com.samsung.android.sdk.healthdata.HealthDataService.
package com.samsung.android.sdk.healthdata;

import android.content.Context;

public class HealthDataService {

	/** Nothing to set up: the stand-in health platform is always present. */
	public void initialize(Context context) {
	}
}
