/*
 * Exercises the S Health store with body-temperature records. One test inserts readings from
 * another device and writes a manual fever. It then checks that TemperatureReader returns only the
 * other device's fever, while the written record is stored under this phone's device id. The other
 * test checks that a written reading stores the default zone's current UTC offset. Each test
 * builds an SHealthDataStore on a plain activity and connects it before any read or write.
 */
package com.welrilia.shealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SHealthTest {

	/**
	 * Inserts one reading timed an hour ago under a source device other than this phone, so
	 * readers treat it as another device's record.
	 */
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

	/**
	 * Compares with a 0.01 tolerance because converted values need not equal the float literal
	 * exactly; for example, 100.4 °F becomes about 38.0 °C.
	 */
	private static boolean has(List<Float> temperatures, float temperature) {
		for (float t : temperatures) {
			if (Math.abs(t - temperature) < 0.01f)
				return true;
		}
		return false;
	}

	@Test
	public void feverFromAnotherDeviceIsReadInCelsiusAndAManualFeverIsWritten() {
		ShadowBuild.setManufacturer("samsung");
		SHealthDataStore store = new SHealthDataStore(Robolectric.buildActivity(Activity.class).setup().get());
		// The menu's connect: the first connection asks for the permissions.
		store.connectService(true);
		assertTrue(store.canReadBodyTemperature());

		// Bound to the connected store, so these inserts and the app's own writes go to the same
		// data.
		HealthDataResolver resolver = new HealthDataResolver(store, null);
		insert(resolver, 38.5f);
		insert(resolver, 36.6f);
		// A manual fever report of 100.4 °F, as ReportActivity hands it on in Celsius.
		new TempratureWriter(TemperatureReader.convertToCelsius(100.4f)).writeData(store);

		// The records are the device's S Health store's, which may hold others' records too.
		final List<Float> read = new ArrayList<Float>();
		// The assertions right after readData read the list, so the listener must already have run
		// by the time it returns.
		new TemperatureReader().readData(store, new SHealthResultListener() {
			@Override
			public void onDataRead(List<SHealthData> healthDataList) {
				for (SHealthData data : healthDataList) {
					assertEquals(HealthConstants.BodyTemperature.HEALTH_DATA_TYPE, data.getType());
					read.add(Float.valueOf(data.getValue()));
				}
			}
		});
		// An exact match suffices here because 38.5 is read back as it was stored, in Celsius.
		assertTrue(read.contains(38.5f));
		assertFalse(has(read, 36.6f) || has(read, 38.0f)); // normal, and this phone's own

		final List<Float> written = new ArrayList<Float>();
		// Reads straight through the resolver, filtered on this phone's device uuid, to see what
		// the writer stored.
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
		// The manual 100.4 °F must be stored as about 38.0 °C under this phone's id.
		assertTrue(has(written, 38.0f));
	}

	@Test
	public void aTemperatureWrittenInDaylightTimeKeepsTheLocalOffset() {
		TimeZone saved = TimeZone.getDefault();
		TimeZone zone = TimeZone.getTimeZone("Australia/Sydney");
		// Picks a default zone in daylight time today: Sydney if it is, otherwise Berlin, whose
		// daylight time falls in the other half of the year.
		TimeZone.setDefault(zone.inDaylightTime(new Date()) ? zone : TimeZone.getTimeZone("Europe/Berlin"));
		try {
			ShadowBuild.setManufacturer("samsung");
			SHealthDataStore store = new SHealthDataStore(Robolectric.buildActivity(Activity.class).setup().get());
			store.connectService(true);
			// 39.4 serves as the read filter below, so it must not clash with other readings this
			// test writes.
			new TempratureWriter(39.4f).writeData(store);
			final long[] offset = new long[1];
			new HealthDataResolver(store, null).read(new HealthDataResolver.ReadRequest.Builder()
					.setDataType(HealthConstants.BodyTemperature.HEALTH_DATA_TYPE)
					.setFilter(HealthDataResolver.Filter.eq("temperature", 39.4f)).build()).setResultListener(result -> {
						Cursor cursor = result.getResultCursor();
						// Takes the last matching row, in case the store already holds earlier
						// 39.4 readings.
						cursor.moveToLast();
						offset[0] = cursor.getLong(cursor.getColumnIndex("time_offset"));
					});
			// The stored time_offset must equal the default zone's offset now in milliseconds; for
			// Sydney in daylight time that is 39,600,000 (11 hours).
			assertEquals(TimeZone.getDefault().getOffset(System.currentTimeMillis()), offset[0]);
		} finally {
			// Restores the JVM default zone even when an assertion fails, so later tests are
			// unaffected.
			TimeZone.setDefault(saved);
		}
	}
}
