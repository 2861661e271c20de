/*
 * Contract for reading health data asynchronously into a result listener.
 */
package com.welrilia.shealth;

public interface SHealthDataReader extends SHealthDataReporter {
	void readData(SHealthDataStore store, SHealthResultListener listener);
}
