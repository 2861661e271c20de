/*
 * Reads a profile-edit reply: first the BaseEntity part from the reader, then the "ehash" string,
 * which getEhash returns as read.
 */
package com.welrilia.api.json_dal;

import com.api.interfaces.DataReader;
import com.welrilia.api.json_dal.validationentities.BaseEntity;

public class EditProfileJson extends BaseEntity {

    private String ehash;

    public EditProfileJson(DataReader dataReader) {
        super(dataReader);
        this.ehash = dataReader.readStringWithName("ehash");
    }

    public String getEhash() {
        return ehash;
    }
}
