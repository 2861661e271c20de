// Stand-in for the Samsung Health SDK: com.samsung.android.sdk.healthdata.HealthData, one record
// to insert.
package com.samsung.android.sdk.healthdata;

import java.util.LinkedHashMap;
import java.util.Map;

public class HealthData {

	final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public void putLong(String key, long value) {
		values.put(key, value);
	}

	public void putFloat(String key, float value) {
		values.put(key, value);
	}

	/** The device's uuid, kept as the record's deviceuuid. */
	public void setSourceDevice(String deviceUuid) {
		values.put("deviceuuid", deviceUuid);
	}
}
