package com.welrilia.shealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.samsung.android.sdk.healthdata.HealthConstants;
import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SHealthTest {

	private static void insert(HealthDataResolver resolver, float temperature) {
		HealthData data = new HealthData();
		data.putLong("start_time", System.currentTimeMillis() - 3600000);
		data.putFloat("temperature", temperature);
		data.setSourceDevice("other");
		HealthDataResolver.InsertRequest request = new HealthDataResolver.InsertRequest.Builder()
				.setDataType(HealthConstants.BodyTemperature.HEALTH_DATA_TYPE).build();
		request.addHealthData(data);
		resolver.insert(request);
	}

	@Test
	public void feverFromAnotherDeviceIsReadInCelsiusAndAManualFeverIsWritten() {
		ShadowBuild.setManufacturer("samsung");
		SHealthDataStore store = new SHealthDataStore(Robolectric.buildActivity(Activity.class).setup().get());
		// The menu's connect: the first connection asks for the permissions.
		store.connectService(true);
		assertTrue(store.canReadBodyTemperature());

		HealthDataResolver resolver = new HealthDataResolver(store, null);
		insert(resolver, 38.5f);
		insert(resolver, 36.6f);
		// A manual fever report of 100.4 °F, as ReportActivity hands it on in Celsius.
		new TempratureWriter(TemperatureReader.convertToCelsius(100.4f)).writeData(store);

		final List<SHealthData> read = new ArrayList<SHealthData>();
		new TemperatureReader().readData(store, new SHealthResultListener() {
			@Override
			public void onDataRead(List<SHealthData> healthDataList) {
				read.addAll(healthDataList);
			}
		});
		assertEquals(1, read.size());
		assertEquals("38.5", read.get(0).getValue());
		assertEquals(HealthConstants.BodyTemperature.HEALTH_DATA_TYPE, read.get(0).getType());

		final List<Float> written = new ArrayList<Float>();
		resolver.read(new HealthDataResolver.ReadRequest.Builder()
				.setDataType(HealthConstants.BodyTemperature.HEALTH_DATA_TYPE)
				.setFilter(HealthDataResolver.Filter.eq("deviceuuid", SHealthUtil.getUniqueDeviceId(store))).build())
				.setResultListener(new HealthResultHolder.ResultListener<HealthDataResolver.ReadResult>() {
					@Override
					public void onResult(HealthDataResolver.ReadResult result) {
						Cursor cursor = result.getResultCursor();
						while (cursor.moveToNext()) {
							written.add(cursor.getFloat(cursor.getColumnIndex("temperature")));
						}
					}
				});
		assertEquals(1, written.size());
		assertEquals(38.0f, written.get(0), 0.01f);
	}
}
