/*
 * Common base for the reply entities; it passes the reader straight to DataReaderJsonEntity and
 * adds nothing of its own.
 */
package com.welrilia.api.json_dal;

import com.api.interfaces.DataReader;
import com.welrilia.api.gateways.DataReaderJsonEntity;

public abstract class AbstractJsonEntity extends DataReaderJsonEntity {

    public AbstractJsonEntity(DataReader dataReader) {
        super(dataReader);
    }

}
