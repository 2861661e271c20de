// Stand-in for the Samsung Health SDK: com.samsung.android.sdk.healthdata.HealthDataResolver.
// Inserted records are kept by data type with a new datauuid and their create time; reads
// return, as a Cursor, the records of the type that the filter accepts.
package com.samsung.android.sdk.healthdata;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Handler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class HealthDataResolver {

	/**
	 * The store and the handler are both ignored here, unlike the SDK, which works through the
	 * store's connection and delivers results on the handler's thread.
	 */
	public HealthDataResolver(HealthDataStore store, Handler handler) {
	}

	/**
	 * No write permission is checked here, unlike the SDK, which throws a SecurityException when
	 * the app has not been granted one for the data type.
	 */
	public HealthResultHolder<HealthResultHolder.BaseResult> insert(InsertRequest request) {
		List<Map<String, Object>> records = HealthDataStore.recordsOf(request.dataType);
		synchronized (records) {
			for (HealthData data : request.data) {
				Map<String, Object> record = new LinkedHashMap<String, Object>(data.values);
				long now = System.currentTimeMillis();
				record.put("datauuid", UUID.randomUUID().toString());
				record.put("create_time", now);
				record.put("update_time", now);
				records.add(record);
			}
		}
		return new HealthResultHolder<HealthResultHolder.BaseResult>(
				new HealthResultHolder.BaseResult(HealthResultHolder.BaseResult.STATUS_SUCCESSFUL));
	}

	/**
	 * No read permission is checked here either, unlike the SDK, which refuses reads of a data
	 * type that the app has no read permission for.
	 */
	public HealthResultHolder<ReadResult> read(ReadRequest request) {
		List<Map<String, Object>> matches = new ArrayList<Map<String, Object>>();
		Set<String> columns = new LinkedHashSet<String>();
		List<Map<String, Object>> records = HealthDataStore.recordsOf(request.dataType);
		synchronized (records) {
			for (Map<String, Object> record : records) {
				if (request.filter == null || request.filter.accepts(record)) {
					matches.add(record);
					columns.addAll(record.keySet());
				}
			}
		}
		MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
		for (Map<String, Object> record : matches) {
			MatrixCursor.RowBuilder row = cursor.newRow();
			for (String column : columns) {
				row.add(record.get(column));
			}
		}
		return new HealthResultHolder<ReadResult>(new ReadResult(cursor));
	}

	public abstract static class Filter {

		abstract boolean accepts(Map<String, Object> record);

		public static Filter and(final Filter... filters) {
			return new Filter() {
				@Override
				boolean accepts(Map<String, Object> record) {
					for (Filter filter : filters) {
						if (!filter.accepts(record)) {
							return false;
						}
					}
					return true;
				}
			};
		}

		public static Filter not(final Filter filter) {
			return new Filter() {
				@Override
				boolean accepts(Map<String, Object> record) {
					return !filter.accepts(record);
				}
			};
		}

		public static Filter eq(final String property, final Object value) {
			return new Filter() {
				@Override
				boolean accepts(Map<String, Object> record) {
					Object actual = record.get(property);
					if (actual instanceof Number && value instanceof Number) {
						return Double.compare(((Number) actual).doubleValue(), ((Number) value).doubleValue()) == 0;
					}
					return actual != null && actual.equals(value);
				}
			};
		}

		public static Filter greaterThan(String property, Number value) {
			return compare(property, value, 1, false);
		}

		public static Filter greaterThanEquals(String property, Number value) {
			return compare(property, value, 1, true);
		}

		public static Filter lessThanEquals(String property, Number value) {
			return compare(property, value, -1, true);
		}

		/** Accepts records whose number at property is on the sign side of value (or equal). */
		private static Filter compare(final String property, final Number value, final int sign, final boolean orEqual) {
			return new Filter() {
				@Override
				boolean accepts(Map<String, Object> record) {
					Object actual = record.get(property);
					if (!(actual instanceof Number)) {
						return false;
					}
					int comparison = Double.compare(((Number) actual).doubleValue(), value.doubleValue());
					return Integer.signum(comparison) == sign || (orEqual && comparison == 0);
				}
			};
		}
	}

	public static class ReadRequest {

		private final String dataType;
		private final Filter filter;

		private ReadRequest(String dataType, Filter filter) {
			this.dataType = dataType;
			this.filter = filter;
		}

		public static class Builder {

			private String dataType;
			private Filter filter;

			public Builder setDataType(String dataType) {
				this.dataType = dataType;
				return this;
			}

			public Builder setFilter(Filter filter) {
				this.filter = filter;
				return this;
			}

			public ReadRequest build() {
				if (dataType == null) {
					throw new IllegalStateException("No data type is set");
				}
				return new ReadRequest(dataType, filter);
			}
		}
	}

	public static class ReadResult extends HealthResultHolder.BaseResult {

		private final Cursor cursor;

		ReadResult(Cursor cursor) {
			super(STATUS_SUCCESSFUL);
			this.cursor = cursor;
		}

		public Cursor getResultCursor() {
			return cursor;
		}
	}

	public static class InsertRequest {

		private final String dataType;
		private final List<HealthData> data = new ArrayList<HealthData>();

		private InsertRequest(String dataType) {
			this.dataType = dataType;
		}

		public void addHealthData(HealthData healthData) {
			data.add(healthData);
		}

		public static class Builder {

			private String dataType;

			public Builder setDataType(String dataType) {
				this.dataType = dataType;
				return this;
			}

			public InsertRequest build() {
				if (dataType == null) {
					throw new IllegalStateException("No data type is set");
				}
				return new InsertRequest(dataType);
			}
		}
	}
}
