/*
 * Declares a notification's date and illness id accessors, plus setters only for the illness
 * location and word.
 */
package com.welrilia.dal.entities;

import java.util.Date;

public interface INotification {
    Date getDate();

    void setDate(Date date);
    Long getIllnessId();

    void setIllnessId(Long illness_id);

    void setIllnessLocation(String location);

    void setIllnessWord(String word);
}
