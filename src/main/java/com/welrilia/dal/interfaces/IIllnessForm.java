/*
 * Named, described illness form covering a list of illness ids, with a flag marking it as a group.
 */
package com.welrilia.dal.interfaces;

import java.util.List;

public interface IIllnessForm extends IEntity {
    String getName();

    void setName(String name);

    List<Long> getIllnessIds();

    boolean isGroup();

    void setGroup(boolean hasSeveral);

    String getDescription();

    void setDescription(String description);
}
