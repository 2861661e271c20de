/*
 * Persists an alert for one illness as a row of the Alert table, holding only an indexed illness
 * id beside the generated row id from Entity. Identity rests on the illness id instead of the row
 * id: getUniqueId, equals and hashCode all derive from it.
 */
package com.welrilia.dal.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.welrilia.dal.interfaces.IAlert;

@DatabaseTable(tableName = Alert.TABLE_NAME)
public class Alert extends Entity implements  IAlert {

    private static final long serialVersionUID = -6109389479291580190L;
    public static final String TABLE_NAME = "Alert";
    public static final String ILLNESS_ID_NAME = "illness_id";
    @DatabaseField(columnName = Alert.ILLNESS_ID_NAME,index = true)
    private long illnessId;


    /**
     * ORMLite builds instances through this no-arg constructor when reading rows.
     */
    public Alert() {

    }

    public Alert(long illnessId) {
       this.illnessId = illnessId;
    }

    @Override
    public long getIllnessId() {
        return illnessId;
    }

    @Override
    public void setIllnessId(long illnessId) {
        this.illnessId = illnessId;
    }


    @Override
    public long getUniqueId() {

        return getIllnessId();
    }

    /**
     * Two alerts are equal when their illness ids match, whatever their row ids. Anything that
     * is not an alert is never equal.
     */
    @Override
    public boolean equals(Object arg) {

        return (arg instanceof Alert) && this.getIllnessId() == ((Alert)arg).getIllnessId();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit illness id into 32 bits by XOR of its halves, staying consistent with
        // equals; for example illness id 5 hashes to 5.
        return (int) (illnessId ^ (illnessId >>> 32));
    }
}
