/*
 * Login response for a user whose validity is the boolean valid field, read once in the
 * constructor.
 */
package com.welrilia.api.json_dal.login;

import com.api.interfaces.DataReader;

public class LoginPassJson extends AbstractUserJson {

    private final boolean valid;

    public LoginPassJson(DataReader dataReader) {
        super(dataReader);

        valid = dataReader.readBooleanWithName("valid");
    }

    @Override
    public boolean isValid() {
        return valid;
    }
}
