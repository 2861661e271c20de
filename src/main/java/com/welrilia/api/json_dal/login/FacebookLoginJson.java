/*
 * Login response whose validity is the connect_status field read as a success flag.
 */
package com.welrilia.api.json_dal.login;

import com.api.interfaces.DataReader;

public class FacebookLoginJson extends AbstractUserJson {
    private final boolean isSuccess;

    public FacebookLoginJson(DataReader dataReader) {
        super(dataReader);

        // Compared ignoring case, so "SUCCESS" or "Success" also mark the login valid, and any
        // other text makes it invalid.
        isSuccess = dataReader.readStringWithName("connect_status")
                .equalsIgnoreCase("success");
    }

    @Override
    public boolean isValid() {
        return isSuccess;
    }
}
