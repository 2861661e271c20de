package com.welrilia.dal.entities;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Only KeyValueController names this entity. It is not listed in WelriliaDatabase.getTables(), so
 * no table is created for it.
 */
@DatabaseTable(tableName = KeyValue.TABLE_NAME)
public class KeyValue extends Entity {
    private static final long serialVersionUID = 2618764460177045127L;
    public static final String TABLE_NAME = "KeyValue";
}
