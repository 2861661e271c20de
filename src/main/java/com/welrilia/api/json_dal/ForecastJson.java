/*
 * Holds a forecast reply as three lists read from the reader: "ids" as longs, and "words" and
 * "defs" as strings.
 */
package com.welrilia.api.json_dal;

import com.api.interfaces.DataReader;

import java.util.List;

public class ForecastJson extends AbstractJsonEntity {

    /**
     * The three lists are read independently, so nothing here checks that they have the same
     * length or line up by index.
     */
    private final List<Long> ids;
    private final List<String> words;
    private final List<String> defs;

    public ForecastJson(DataReader dataReader) {
        super(dataReader);
        ids = dataReader.readLongArray("ids");
        words = dataReader.readStringArray("words");
        defs = dataReader.readStringArray("defs");
    }

    public List<String> getWords() {
        return words;
    }

    public List<String> getDefs() {
        return defs;
    }

    public List<Long> getIds() {
        return ids;
    }
}
