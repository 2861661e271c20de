/*
 * Illness marker with two extra string fields, an id and a value.
 */
package com.welrilia.dal.interfaces.illness;

public interface ISHealthIllness extends IAbstractIllness {

    public String getSHealthId();

    public void setSHealthId(String healthId);

    public String getSHealthValue();

    public void setSHealthValue(String healthValue);
}
