/*
 * Links an illness id to an IllnessForm as one row of the IllnessToIllnessForm table, using the
 * generated row id and serialization inherited from Entity.
 */
package com.welrilia.dal.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.welrilia.dal.interfaces.IIllnessToIllnessForm;

@DatabaseTable(tableName = IllnessToIllnessForm.TABLE_NAME)
public class IllnessToIllnessForm extends Entity implements IIllnessToIllnessForm {
    private static final long serialVersionUID = 6803492497790938751L;
    public static final String TABLE_NAME = "IllnessToIllnessForm";

    public static final String ILLNESS_ID = "illness_id";

    @Override
    public void setIllnessForm(IllnessForm illnessForm) {
        this.illnessForm = illnessForm;
    }

    @Override
    public IllnessForm getIllnessForm() {
        return illnessForm;
    }

    @Override
    public long getIllnessId() {
        return illnessId;
    }

    @Override
    public void setIllnessId(long illnessId) {
        this.illnessId = illnessId;
    }

    /**
     * Stored as the form's id column; ORMLite fills only the id of a loaded form unless it is
     * refreshed, and the column definition cascades deletion of the referenced IllnessForm row to
     * this link row.
     */
    @DatabaseField(foreign = true, columnDefinition = "INTEGER REFERENCES IllnessForm ON DELETE CASCADE", foreignColumnName = ID_FIELD_NAME)
    private IllnessForm illnessForm;

    /**
     * Plain id column with no foreign-key constraint, unlike illnessForm.
     */
    @DatabaseField(columnName = ILLNESS_ID)
    private long illnessId;
}
