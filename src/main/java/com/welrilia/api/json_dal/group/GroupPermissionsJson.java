/*
 * Reads three flags, "follow", "admin" and "owner", after the BaseEntity part. The class has no
 * getters, so the flags are only held in private fields.
 */
package com.welrilia.api.json_dal.group;

import com.api.interfaces.DataReader;
import com.welrilia.api.json_dal.validationentities.BaseEntity;

public class GroupPermissionsJson extends BaseEntity {

    private boolean follow;
    private boolean admin;
    private boolean owner;

    public GroupPermissionsJson(DataReader dataReader) {
        super(dataReader);
        this.follow = dataReader.readBooleanWithName("follow");
        this.admin = dataReader.readBooleanWithName("admin");
        this.owner = dataReader.readBooleanWithName("owner");
    }
}
