/*
 * Holds the reply to the request built by GetSickScoreGateway: an integer "sickscore" and a
 * "top_illnesses" list of longs, each returned as read.
 */
package com.welrilia.api.json_dal;

import com.api.interfaces.DataReader;

import java.util.List;

public class SickScoreJson extends AbstractJsonEntity {

    private final Integer sickScore;
    private final List<Long> topIllnesses;

    public SickScoreJson(DataReader dataReader) {
        super(dataReader);
        sickScore = dataReader.readIntWithName("sickscore");
        topIllnesses = dataReader.readLongArray("top_illnesses");
    }

    public Integer getSickScore() {
        return sickScore;
    }

    public List<Long> getTopIllnesses() {
        return topIllnesses;
    }
}
