/*
 * Gives ORMLite map-marker entities a position held as boxed Doubles, read and set through
 * IAbstractMapMarker.
 */
package com.welrilia.dal.entities.illness;

import com.j256.ormlite.field.DatabaseField;
import com.welrilia.dal.entities.Entity;
import com.welrilia.dal.interfaces.illness.IAbstractMapMarker;

/**
 * Has no table of its own; lat and lon become columns of each subclass's table.
 */
public abstract class AbstractMapMarker extends Entity implements IAbstractMapMarker {

    /**
     * Column names, public so queries on subclass tables can name these columns.
     */
    public static final String LAT = "lat";
    public static final String LON = "lon";

    @DatabaseField(columnName = LAT)
    private Double lat;

    @DatabaseField(columnName = LON)
    private Double lon;

    @Override
    public Double getLat() {
        return lat;
    }

    @Override
    public void setLat(Double lat) {
        this.lat = lat;
    }

    @Override
    public Double getLon() {
        return lon;
    }

    @Override
    public void setLon(Double lon) {
        this.lon = lon;
    }
}
