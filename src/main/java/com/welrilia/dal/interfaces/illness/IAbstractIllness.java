/*
 * Map marker that also carries an illness form id, an illness word and a timestamp, and the
 * illness variants build on it.
 */
package com.welrilia.dal.interfaces.illness;

import java.util.Date;

public interface IAbstractIllness extends IAbstractMapMarker {

    long getIllnessFormId();

    void setIllnessFormId(long illnessFormId);

    String getIllnessWord();

    void setIllnessWord(String illnessWord);

    Date getTimeStamp();

    void setTimeStamp(Date timeStamp);
}
