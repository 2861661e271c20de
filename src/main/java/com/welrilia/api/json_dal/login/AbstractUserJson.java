/*
 * Base for login responses that carry a user. The parent constructor gets the reader first, then
 * the email, first name, password and user id are read once by field name and kept unchanged. Each
 * subclass supplies its own success test through isValid.
 */
package com.welrilia.api.json_dal.login;

import com.api.interfaces.DataReader;
import com.welrilia.api.json_dal.AbstractJsonEntity;

public abstract class AbstractUserJson extends AbstractJsonEntity
        implements ValidationEntity {
    private final String email;
    private final String nameFirst;
    private final String password;
    private final long userId;

    public AbstractUserJson(DataReader dataReader) {
        super(dataReader);

        email = dataReader.readStringWithName("email");
        nameFirst = dataReader.readStringWithName("name_first");
        password = dataReader.readStringWithName("password");
        userId = dataReader.readLongWithName("user_id");
    }

    public String getEmail() {
        return email;
    }

    public String getNameFirst() {
        return nameFirst;
    }

    public String getPassword() {
        return password;
    }

    public long getUserId() {
        return userId;
    }
}
