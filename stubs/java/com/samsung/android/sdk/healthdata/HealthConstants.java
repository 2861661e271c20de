// Stand-in for the Samsung Health SDK: com.samsung.android.sdk.healthdata.HealthConstants.
package com.samsung.android.sdk.healthdata;

public class HealthConstants {

	public interface BodyTemperature {
		String HEALTH_DATA_TYPE = "com.samsung.health.body_temperature";
	}
}
