// Stand-in for the Samsung Health SDK: com.samsung.android.sdk.healthdata.HealthConnectionErrorResult.
// The stand-in store always connects, so none is made by it.
package com.samsung.android.sdk.healthdata;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class HealthConnectionErrorResult {

	private final int errorCode;
	private final boolean hasResolution;

	public HealthConnectionErrorResult(int errorCode, boolean hasResolution) {
		this.errorCode = errorCode;
		this.hasResolution = hasResolution;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public boolean hasResolution() {
		return hasResolution;
	}

	/** Opens the store page of the health app. */
	public void resolve(Activity activity) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sec.android.app.shealth")));
		} catch (ActivityNotFoundException e) {
			// No store on the device.
		}
	}
}
