/*
 * Holds one of the user's own illness reports: ids for the report, the user and the illness, the
 * display word, a position, and the posting time converted to a Date.
 */
package com.welrilia.api.json_dal;

import com.api.interfaces.DataReader;
import com.welrilia.utils.DateUtils;

import java.util.Date;

public class MyIllnessJson extends AbstractJsonEntity {

    /**
     * Pattern for "posted_time": a four-digit year, month and day, then a space, then 24-hour
     * hour, minutes and seconds.
     */
    private static final String DATE_TIME_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private final long id;
    private final long userId;
    private final long illnessForm;
    private final String illnessWord;
    private final Double lat;
    private final Double lon;
    private final Date timeStamp;

    public MyIllnessJson(DataReader dataReader) {
        super(dataReader);
        id = dataReader.readLongWithName("id");
        userId = dataReader.readLongWithName("user_id");
        // Uses "illness_id" and "display_word" where IllnessJson reads "illness" and
        // "illness_word".
        illnessForm = dataReader.readLongWithName("illness_id");
        illnessWord = dataReader.readStringWithName("display_word");
        lat = dataReader.readDoubleWithName("lat");
        lon = dataReader.readDoubleWithName("lon");
        // The time is parsed with the explicit pattern above and then passed through
        // DateUtils.toLocalTime.
        timeStamp = DateUtils.toLocalTime(DateUtils.parseDate(dataReader.readStringWithName("posted_time"), DATE_TIME_FORMAT_PATTERN));
    }

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public long getIllnessForm() {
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
