/*
 * Contract for parsed entities that report a single validity flag.
 */
package com.welrilia.api.json_dal.login;

public interface ValidationEntity {
    public boolean isValid();
}
