/*
 * Writes one body temperature reading into the health data store, stamped with the current time
 * and this device's id. The value given to the constructor is stored as it is, with no unit
 * conversion. writeData checks write permission first, and the insert result only reaches a
 * listener that logs its status.
 */
package com.welrilia.shealth;

import android.util.Log;

import com.samsung.android.sdk.healthdata.HealthConstants;
import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

import java.util.Calendar;

public class TempratureWriter implements SHealthDataWriter {

	/**
	 * Fixed at construction, so each writer instance always writes the same value.
	 */
	private float temperature;

	private final HealthResultHolder.ResultListener<HealthResultHolder.BaseResult> mWriteResultListener = new HealthResultHolder.ResultListener<HealthResultHolder.BaseResult>() {

        @Override
        public void onResult(HealthResultHolder.BaseResult result) {
            Log.d("Welrilia ShealthTag", "temperature write result status = " + result.getStatus());
            if (HealthResultHolder.BaseResult.STATUS_SUCCESSFUL != result.getStatus()) {
            }
        }
    };

	public TempratureWriter(float temperature){
		this.temperature = temperature;
	}

	@Override
	public void writeData(SHealthDataStore mStore){
		// mStore must not be null, because it is used without a check. Without write permission,
		// or while the store is not connected, nothing is written and nothing is logged.
		if (mStore.canWriteBodyTemperature()) {
            writeTemprature(mStore, temperature);
        }
	}

	private void writeTemprature(HealthDataStore mStore, float value) {
        Calendar startDate = Calendar.getInstance();
        HealthDataResolver resolver = new HealthDataResolver(mStore, null);
        HealthData data = new HealthData();
        // The record's start time is the moment writeTemprature runs.
        data.putLong("start_time", startDate.getTimeInMillis());
        // The zone's offset at that moment, daylight saving included.
        data.putLong("time_offset", startDate.getTimeZone().getOffset(startDate.getTimeInMillis()));
        data.putFloat("temperature", value);

        HealthDataResolver.InsertRequest request = new HealthDataResolver.InsertRequest.Builder()
                .setDataType(HealthConstants.BodyTemperature.HEALTH_DATA_TYPE).build();
        try {
            // Insert errors, including a failure to get the device id, are only logged here.
            data.setSourceDevice(SHealthUtil.getUniqueDeviceId(mStore));
            request.addHealthData(data);
            resolver.insert(request).setResultListener(mWriteResultListener);
        } catch (Exception e) {
            Log.e("Welrilia ShealthTag", e.getClass().getName() + " - " + e.getMessage());
            Log.e("Welrilia ShealthTag", "Writing Body Temperature fails.");
        }
    }


}
