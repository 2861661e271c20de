/*
 * Holds the columns shared by the illness kinds, namely a timestamp, the illness word and the id
 * of the illness form it was chosen from, on top of AbstractMapMarker. Having no table of its own,
 * it contributes these columns to each concrete subclass table, such as Illness, MyIllness and
 * SHealthIllness, and TIME_STAMP gives queries the timestamp column name.
 */
package com.welrilia.dal.entities.illness;

import com.j256.ormlite.field.DatabaseField;
import com.welrilia.dal.interfaces.illness.IAbstractIllness;

import java.util.Date;

public abstract class AbstractIllness extends AbstractMapMarker implements IAbstractIllness {

    public static final String TIME_STAMP = "time_stamp";
    /**
     * Timestamp of illness.
     */
    @DatabaseField(columnName = AbstractIllness.TIME_STAMP)
    private Date timeStamp;

    /**
     * Illness word.
     */
    @DatabaseField(columnName = "illness_word")
    private String illnessWord;

    /**
     * ID of the Illness Form from which this illness was selected.
     */
    @DatabaseField(columnName = "illness_form_id")
    private long illnessFormId;

    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getIllnessWord() {
        return illnessWord;
    }

    public void setIllnessWord(String illnessWord) {
        this.illnessWord = illnessWord;
    }

    /**
     * Primitive long, so it reads 0 rather than null when no form id was set.
     */
    public long getIllnessFormId() {
        return illnessFormId;
    }

    public void setIllnessFormId(long illnessFormId) {
        this.illnessFormId = illnessFormId;
    }
}
