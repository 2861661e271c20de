/*
 * Holds one illness report from the reply: ids, the illness word, a position as boxed doubles and
 * a time stamp. Every field is final and set only in the constructor.
 */
package com.welrilia.api.json_dal;

import com.api.interfaces.DataReader;
import com.welrilia.utils.DateUtils;

import java.util.Date;

public class IllnessJson extends AbstractJsonEntity {

    private final long id;
    private final long illnessForm;
    private final String illnessWord;
    private final Double lat;
    private final Double lon;
    private final Date timeStamp;

    public IllnessJson(DataReader dataReader) {
        super(dataReader);
        id = dataReader.readLongWithName("id");
        // The "illness" key holds the illness form id, which getIllnessFormId returns.
        illnessForm = dataReader.readLongWithName("illness");
        illnessWord = dataReader.readStringWithName("illness_word");
        lat = dataReader.readDoubleWithName("lat");
        lon = dataReader.readDoubleWithName("lon");
        // The "timestamp" string goes through DateUtils.parseDate with no pattern, unlike
        // MyIllnessJson, and then through DateUtils.toLocalTime.
        timeStamp = DateUtils.toLocalTime(DateUtils.parseDate(dataReader.readStringWithName("timestamp")));
    }

    public long getId() {
        return id;
    }

    public long getIllnessFormId() {
        return illnessForm;
    }

    public String getIllnessWord() {
        return illnessWord;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLon() {
        return lon;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }
}
