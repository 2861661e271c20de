/*
 * Entity placed on a map by latitude and longitude, both boxed Doubles that may be null.
 */
package com.welrilia.dal.interfaces.illness;

import com.welrilia.dal.interfaces.IEntity;

public interface IAbstractMapMarker extends IEntity {

    public Double getLat();

    public void setLat(Double lat);

    public Double getLon();

    public void setLon(Double lon);

}
