package com.welrilia.dal.interfaces;

import com.welrilia.dal.entities.IllnessForm;

/**
 * Link row joining one illness id to the illness form it belongs to.
 */
public interface IIllnessToInlessForm extends IEntity {
    IllnessForm getIllness();

    void setIllness(IllnessForm illness);

    long getIllnessId();

    void setIllnessId(long illnessId);
}
