package com.welrilia.api.gateways;

import com.api.interfaces.DataReader;

/**
 * Parent of the entities read from a JSON reply; each subclass reads its own fields from the
 * reader in its constructor.
 */
public abstract class DataReaderJsonEntity {

    public DataReaderJsonEntity(DataReader dataReader) {
    }
}
