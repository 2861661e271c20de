/*
 * Contract for writing health data through a given store.
 */
package com.welrilia.shealth;

public interface SHealthDataWriter extends SHealthDataReporter{
	public void writeData(SHealthDataStore store);
}
