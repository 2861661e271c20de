/*
 * Base class for persisted rows: it owns the database-generated, indexed id column named by
 * ID_FIELD_NAME, and equality and hashing follow that id.
 */
package com.welrilia.dal.entities;

import com.j256.ormlite.field.DatabaseField;
import com.welrilia.dal.interfaces.IEntity;

import java.io.Serializable;

public abstract class Entity implements IEntity, Serializable {

    public static final String ID_FIELD_NAME = "id";

    @Override
    public boolean equals(Object arg) {
        return (arg instanceof Entity) && (id == ((Entity)arg).id);
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Stays 0 until ORMLite assigns the generated value on insert, so all unsaved instances share
     * id 0 and compare equal here.
     */
    @DatabaseField(generatedId = true, columnName = ID_FIELD_NAME, index = true)
    private long id = 0;

}
