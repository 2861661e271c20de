/*
 * Generic response holding a status and a message, where validity means the status equals success,
 * ignoring case.
 */
package com.welrilia.api.json_dal.validationentities;

import com.api.interfaces.DataReader;
import com.welrilia.api.json_dal.login.ValidationEntity;

public class BaseEntity implements ValidationEntity {

    protected String status;
    protected String message;

    /**
     * Leaves status and message unset, so a subclass must assign status before isValid is called.
     */
    public BaseEntity() {
    }

    public BaseEntity(DataReader dataReader) {
        status = dataReader.readStringWithName("status");
        message = dataReader.readStringWithName("message");
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean isValid() {
        return status.equalsIgnoreCase("success");
    }
}
