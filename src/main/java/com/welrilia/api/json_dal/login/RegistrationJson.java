/*
 * Registration response holding join_status and errorText as read from the reader, with validity
 * derived from join_status.
 */
package com.welrilia.api.json_dal.login;

import com.api.interfaces.DataReader;
import com.welrilia.api.json_dal.AbstractJsonEntity;

public class RegistrationJson extends AbstractJsonEntity
        implements ValidationEntity {
    private final String joinStatus;
    private final String errorText;

    public RegistrationJson(DataReader dataReader) {
        super(dataReader);

        joinStatus = dataReader.readStringWithName("join_status");
        errorText = dataReader.readStringWithName("errorText");
    }

    public String getJoinStatus() {
        return joinStatus;
    }

    public String getErrorText() {
        return errorText;
    }

    @Override
    public boolean isValid() {
        // Evaluated on each call, ignoring case: join_status "Success" gives true and "failed"
        // gives false, and errorText is never consulted.
        return joinStatus.equalsIgnoreCase("success");
    }
}
