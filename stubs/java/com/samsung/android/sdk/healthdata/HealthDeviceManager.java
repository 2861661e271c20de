// Stand-in for the Samsung Health SDK: com.samsung.android.sdk.healthdata.HealthDeviceManager.
// This phone has one uuid for the process's life.
package com.samsung.android.sdk.healthdata;

import java.util.UUID;

public class HealthDeviceManager {

	private static final HealthDevice LOCAL_DEVICE = new HealthDevice(UUID.randomUUID().toString());

	public HealthDeviceManager(HealthDataStore store) {
	}

	public HealthDevice getLocalDevice() {
		return LOCAL_DEVICE;
	}
}
