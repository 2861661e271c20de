/*
 * Persists one notification per row of the Notifications table: when it was raised, which illness
 * and illness form it concerns, the illness word and location text, and latitude and longitude.
 * The column-name constants let queries name columns without repeating string literals, and the
 * illness id and illness form id columns are indexed for lookup by either. Every persisted field
 * has a reference type, so any column is stored as null when its setter was never called.
 */
package com.welrilia.dal.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = Notification.TABLE_NAME)
public class Notification extends Entity implements INotification {
    public static final String TABLE_NAME = "Notifications";
    public static final String NOTIFIED_DATE = "notified_date";
    public static final String ILLNESS_ID = "illness_id";
    public static final String ILLNESS_WORD = "illness_word";
    public static final String ILLNESS_LOCATION = "illness_location";
	public static final String LAT = "lat";
	public static final String LON = "lon";
    public static final String ILLNESS_FORM_ID = "illness_form_id";

    /**
     * ORMLite creates instances through this no-arg constructor before filling fields from
     * columns.
     */
    public Notification(){

    }

    private static final long serialVersionUID = -2346880671847731511L;

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public Long getIllnessId() {
        return illnessId;
    }

    @Override
    public void setIllnessId(Long illnessId) {
        this.illnessId = illnessId;
    }

    @Override
    public void setIllnessWord(String illnessWord) {
        this.illnessWord =illnessWord;
    }

    /**
     * Word and location getters live only here, since INotification declares just their setters.
     */
    public String getIllnessWord() {
        return this.illnessWord;
    }

    @Override
    public void setIllnessLocation(String illnessLocation) {
        this.illnessLocation = illnessLocation;
    }

    public String getIllnessLocation() {
        return this.illnessLocation;
    }

	/**
	 * Null when no coordinates were set, so callers unboxing the value must check first.
	 */
	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLon() {
		return lon;
	}

	public void setLon(Double lon) {
		this.lon = lon;
	}

	public Long getIllnessFormId() {
		return illnessFormId;
	}

	public void setIllnessFormId(Long illnessFormId) {
		this.illnessFormId = illnessFormId;
	}

	@DatabaseField(columnName = NOTIFIED_DATE)
    private Date date;

    @DatabaseField(index = true,columnName = ILLNESS_ID)
    private Long illnessId;
    @DatabaseField(columnName = ILLNESS_WORD)
    private String illnessWord;

    @DatabaseField(columnName = ILLNESS_LOCATION)
    private String illnessLocation;

	@DatabaseField(columnName = LAT)
	private Double lat;

	@DatabaseField(columnName = LON)
	private Double lon;

	@DatabaseField(index = true,columnName = ILLNESS_FORM_ID)
	private Long illnessFormId;

}
