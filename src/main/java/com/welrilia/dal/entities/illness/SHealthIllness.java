/*
 * Stores a symptom as a row of the SHealthIllness table, pairing its sHealthId with its
 * sHealthValue alongside the shared AbstractIllness columns. The sHealthId column is unique, so
 * the table holds at most one row per id and inserting a second row with an existing id is
 * rejected by the database.
 */
package com.welrilia.dal.entities.illness;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.welrilia.dal.interfaces.illness.ISHealthIllness;

@DatabaseTable(tableName = SHealthIllness.TABLE_NAME)
public class SHealthIllness extends AbstractIllness implements ISHealthIllness {
    public static final String TABLE_NAME = "SHealthIllness";
    public static final String SHEALTH_ID = "shealth_id";
    public static final String SHEALTH_VALUE = "shealth_value";

    /**
     * ID of the symptom from SHealth.
     */
    @DatabaseField(columnName = SHealthIllness.SHEALTH_ID, index = true, unique = true)
    private String sHealthId;

    /**
     * SHealth value of the symptom.
     */
    @DatabaseField(columnName = SHealthIllness.SHEALTH_VALUE)
    private String sHealthValue;

    /**
     * Sets only the id and value; timestamp, word, form id and row id keep their defaults until
     * set separately.
     */
    public SHealthIllness(String sHealthId, String sHealthValue) {
        this.sHealthId = sHealthId;
        this.sHealthValue = sHealthValue;
    }

    /**
     * Needed by ORMLite to build instances when reading rows.
     */
    public SHealthIllness() {

    }

    @Override
    public String getSHealthId() {
        return sHealthId;
    }

    @Override
    public void setSHealthId(String sHealthId) {
        this.sHealthId = sHealthId;
    }

    @Override
    public String getSHealthValue() {
        return sHealthValue;
    }

    @Override
    public void setSHealthValue(String sHealthValue) {
        this.sHealthValue = sHealthValue;
    }
}
