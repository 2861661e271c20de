/*
 * Carries only the BaseEntity part of a group-members reply; the constructor reads nothing more.
 */
package com.welrilia.api.json_dal.group;

import com.api.interfaces.DataReader;
import com.welrilia.api.json_dal.validationentities.BaseEntity;

public class GroupMembersJson extends BaseEntity {

    public GroupMembersJson(DataReader dataReader) {
        super(dataReader);
    }
}
