/*
 * Link entity joining one illness form to one illness id, and it is stored as its own table.
 */
package com.welrilia.dal.interfaces;

import com.welrilia.dal.entities.IllnessForm;

public interface IIllnessToIllnessForm extends IEntity {
    IllnessForm getIllnessForm();

    void setIllnessForm(IllnessForm illnessForm);

    long getIllnessId();

    void setIllnessId(long illnessId);
}
