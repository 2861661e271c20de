package com.welrilia.dal.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.welrilia.activity.filter.Filterable;
import com.welrilia.dal.interfaces.IIllnessForm;

import java.util.ArrayList;
import java.util.List;

/**
 * A named illness filter, single or grouped. Its illness ids are the IllnessToIllnessForm rows
 * that point to it.
 */
@DatabaseTable(tableName = IllnessForm.TABLE_NAME)
public class IllnessForm extends Entity implements IIllnessForm, Filterable {
    private static final long serialVersionUID = -3318474305917232455L;
    public static final String TABLE_NAME = "IllnessForm";
    public static final String NAME = "name";
    public static final String IS_GROUP = "is_group";
    public static final String DESCRIPTION = "description";

    @DatabaseField(columnName = NAME)
    private String name;

    @DatabaseField(columnName = IS_GROUP)
    private boolean group;

    @DatabaseField(columnName = DESCRIPTION)
    private String description;

    /**
     * Loaded with the form when it is read from the table; null on a form built in code.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<IllnessToIllnessForm> illnesses;

    public IllnessForm() {
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * A new list on each call, so callers may sort or change it.
     */
    @Override
    public List<Long> getIllnessIds() {
        List<Long> ids = new ArrayList<Long>();
        if (illnesses != null) {
            for (IllnessToIllnessForm link : illnesses) {
                ids.add(link.getIllnessId());
            }
        }
        return ids;
    }

    @Override
    public boolean isGroup() {
        return group;
    }

    @Override
    public void setGroup(boolean group) {
        this.group = group;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public long getUniqueId() {
        return getId();
    }

    @Override
    public String getText() {
        return name;
    }
}
