/*
 * Queries the health data store for body temperature records, turns each cursor row into an
 * SHealthData entry and hands the list to a listener. readData is the entry point and does nothing
 * unless the store exists and body temperature can be read. The query runs asynchronously, and
 * static helpers convert between Fahrenheit and Celsius.
 */
package com.welrilia.shealth;

import android.database.Cursor;
import android.util.Log;

import com.samsung.android.sdk.healthdata.HealthConstants;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Reads body temperatures from S Health recorded by other devices in the last 14 days and reports
 * them to the listener in Celsius, the unit a manual fever report sends.
 */
public class TemperatureReader implements SHealthDataReader {
	
	public TemperatureReader () {}

	@Override
	public void readData(SHealthDataStore mStore, final SHealthResultListener listener) {
		// When the store is null or read permission is missing, the listener is never called, so
		// callers do not even get an empty list.
		if (mStore != null && mStore.canReadBodyTemperature()) {
            readRecentTemperatureHistory(mStore, listener);
        }

	}

	private void readRecentTemperatureHistory(HealthDataStore mStore, final SHealthResultListener listener) {
        HealthDataResolver resolver = new HealthDataResolver(mStore, null);
        
        // The window runs from fourteen days before now up to the current time, with both ends
        // inclusive.
        long startTime = getStartTime();
        long endTime = System.currentTimeMillis();
            
        // Readings from the start time up to now, above 37 degrees, not recorded by this device
        HealthDataResolver.Filter filter = HealthDataResolver.Filter.and(HealthDataResolver.Filter.greaterThanEquals("start_time", startTime), HealthDataResolver.Filter.lessThanEquals("start_time", endTime),
                HealthDataResolver.Filter.greaterThan("temperature", 37),
                HealthDataResolver.Filter.not(HealthDataResolver.Filter.eq("deviceuuid", SHealthUtil.getUniqueDeviceId(mStore))));
            
        HealthDataResolver.ReadRequest request = new HealthDataResolver.ReadRequest.Builder()
        .setDataType(HealthConstants.BodyTemperature.HEALTH_DATA_TYPE)
        .setFilter(filter)
        .build();
        try {
            resolver.read(request).setResultListener(new HealthResultHolder.ResultListener<HealthDataResolver.ReadResult>() {

                @Override
                public void onResult(HealthDataResolver.ReadResult result) {
                    Log.d("Welrilia ShealthTag", "temperature read result status = " + result.getStatus());
                    
                    // Only a successful read reaches the listener; any other status is just
                    // logged, and the listener gets nothing.
                    if (HealthResultHolder.BaseResult.STATUS_SUCCESSFUL == result.getStatus()) {
                    	List<SHealthData> data = new ArrayList<SHealthData>();

                        Cursor c = null;
                        try {
                            c = result.getResultCursor();
                            if (c != null) {
                                while (c.moveToNext()) {
                                	String id = c.getString(c.getColumnIndex("datauuid"));
                                	float temp = c.getFloat(c.getColumnIndex("temperature"));
                                	long timeStamp = c.getLong(c.getColumnIndex("create_time"));
									// The temperature is sent as text in Celsius; for example,
									// 38.0 °C stays "38.0". The id is the record's datauuid, and the
									// timestamp is its create time, not its start time.
									data.add(new SHealthData(id, timeStamp, "" + temp, HealthConstants.BodyTemperature.HEALTH_DATA_TYPE));
                                }
                            } else {
                                Log.d("Welrilia ShealthTag", "There is no result.");
                            }

                        } finally {
                            // The cursor is closed even when reading a column throws.
                            if (c != null) {
                                c.close();
                            }
                        }

                        // A successful read with no matching rows, or with no cursor, still
                        // delivers an empty list.
                        if (listener != null)
                        	listener.onDataRead(data);
                    }
                }
            });

        } catch (Exception e) {
            // If building or sending the request throws, for example while getting the device id,
            // the error is only logged and the listener is not called.
            Log.e("Welrilia ShealthTag", e.getClass().getName() + " - " + e.getMessage());
            Log.e("Welrilia ShealthTag", "Getting Body Temperature fails.");
        }
    }
	
	private long getStartTime(){
		
		Calendar startDate = Calendar.getInstance();
        startDate.add(Calendar.DAY_OF_MONTH, -14);
        return startDate.getTimeInMillis();
        
	}
	
	
	
	/**
	 * Example: 98.6 °F gives 5 × 66.6 / 9, which is about 37 °C.
	 */
	public static Float convertToCelsius(Float tempInF){
		return (5 * (tempInF - 32))/9;
	}
	
	/**
	 * Equal to 9C/5 + 32; for example, 37 °C gives (333 + 160) / 5 = 98.6 °F.
	 */
	public static Float convertToFahrenheit(Float tempInC){
		return ((9 * tempInC) + 160)/5;
	}

}
