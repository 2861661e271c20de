/*
 * Base contract for serializable entities keyed by a long id, which every table class the database
 * registers implements.
 */
package com.welrilia.dal.interfaces;

import java.io.Serializable;

public interface IEntity extends Serializable {

    long getId();

    void setId(long id);

}
