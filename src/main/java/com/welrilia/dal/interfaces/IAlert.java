/*
 * Entity with an identifier that also refers to one illness by its id.
 */
package com.welrilia.dal.interfaces;

import com.welrilia.activity.filter.Identifiable;

public interface IAlert extends IEntity, Identifiable {

    public long getIllnessId();

    public void setIllnessId(long id);
}
