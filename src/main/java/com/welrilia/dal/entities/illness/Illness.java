/*
 * Maps an illness to a row of the Illness table, adding an indexed remote_id column for the server
 * id to the shared AbstractIllness columns, and exposes the constant TEMPRATURE_ID.
 */
package com.welrilia.dal.entities.illness;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.welrilia.dal.interfaces.illness.IIllness;

@DatabaseTable(tableName = Illness.TABLE_NAME)
public class Illness extends AbstractIllness implements IIllness {

    public static final String TABLE_NAME = "Illness";
    public static final String REMOTE_ID = "remote_id";
    public static final long TEMPRATURE_ID = 13;

    private static final long serialVersionUID = 926490684626779802L;

    /**
     * Server ID of Illness.
     */
    @DatabaseField(columnName = Illness.REMOTE_ID, index = true)
    private long remoteId;

    /**
     * Returns 0 for an illness whose server id was never set, since the field is a primitive long.
     */
    @Override
    public long getRemoteId() {
        return remoteId;
    }

    @Override
    public void setRemoteId(long remoteId) {
        this.remoteId = remoteId;
    }
}
