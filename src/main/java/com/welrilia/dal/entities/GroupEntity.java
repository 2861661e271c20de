/*
 * Implements IEntity with getId always returning 0 and setId discarding its argument.
 */
package com.welrilia.dal.entities;

import com.welrilia.dal.interfaces.IEntity;

public class GroupEntity implements IEntity {
    @Override
    public long getId() {
        return 0;
    }

    @Override
    public void setId(long id) {

    }
    private String id;
}
