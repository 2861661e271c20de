/*
 * Illness marker that also records a remote id, which the downloader fills from the JSON id.
 */
package com.welrilia.dal.interfaces.illness;

public interface IIllness extends IAbstractIllness {

    public long getRemoteId();

    public void setRemoteId(long id);

}
