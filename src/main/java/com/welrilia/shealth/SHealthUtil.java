/*
 * Looks up the UUID of the local device through the store's device manager. Readers use it to skip
 * this device's readings, and writers use it to tag their records.
 */
package com.welrilia.shealth;

import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthDevice;
import com.samsung.android.sdk.healthdata.HealthDeviceManager;

public class SHealthUtil {

    public static String getUniqueDeviceId(HealthDataStore healthDataStore){
        HealthDeviceManager mHealthDeviceManager = new HealthDeviceManager(healthDataStore);
        HealthDevice localDevice = mHealthDeviceManager.getLocalDevice();
        return localDevice.getUuid();
    }
}
