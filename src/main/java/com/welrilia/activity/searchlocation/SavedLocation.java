/*
 * Maps a location the user saved to an ORMLite table row, with each field stored under the column
 * name held in the matching constant. The class holds a feature name, admin area, coordinates, zip
 * code and country code. getLocationString joins the name and admin area into the text shown in
 * the saved-locations list.
 */
package com.welrilia.activity.searchlocation;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.welrilia.dal.entities.Entity;

public class SavedLocation extends Entity {
	private static final long serialVersionUID = -7375933825435736768L;
	public static final String TABLE_NAME = "SavedLocations";
	public static final String FIELD_NAME = "featureName";
	public static final String FIELD_ADMIN_AREA = "adminArea";
	public static final String FIELD_LATITUDE = "latitude";
	public static final String FIELD_LONGITUDE = "longitude";
	public static final String FIELD_ZIPCODE = "zipcode";
	public static final String FIELD_COUNTRY_CODE = "countryCode";

	@DatabaseField(columnName = FIELD_NAME)
	private String featureName;

	@DatabaseField(columnName = FIELD_ADMIN_AREA)
	private String adminArea;

	@DatabaseField(columnName = FIELD_LATITUDE)
	private double latitude;

	@DatabaseField(columnName = FIELD_LONGITUDE)
	private double longitude;

	@DatabaseField(columnName = FIELD_ZIPCODE)
	private String zipCode;

	@DatabaseField(columnName = FIELD_COUNTRY_CODE)
	private String countryCode;

	/**
	 * ORMLite needs a no-argument constructor to build objects when it reads rows.
	 */
	public SavedLocation() {
		super();
	}

	public SavedLocation(String name, String adminArea, double latitude, double longtitude, String zipCode, String countryCode) {
		this.featureName = name;
		this.adminArea = adminArea;
		this.latitude = latitude;
		this.longitude = longtitude;
		this.zipCode = zipCode;
		this.countryCode = countryCode;
	}

	public String getFeatureName() {
		return featureName;
	}

	/**
	 * The setter is named setName, but it writes featureName, which is stored in the "featureName"
	 * column.
	 */
	public void setName(String name) {
		this.featureName = name;
	}

	public String getAdminArea() {
		return adminArea;
	}

	public void setAdminArea(String adminArea) {
		this.adminArea = adminArea;
	}


	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longtitude) {
		this.longitude = longtitude;
	}

	public String getZipCode() {
		return zipCode;
	}

	public String getCountryCode() {
		return countryCode;
	}

	/**
	 * A name of "Springfield" with admin area "IL" gives "Springfield, IL"; an empty or null admin
	 * area gives just "Springfield", and a null name prints as "null".
	 */
	public String getLocationString() {
		return String.format("%s%s", featureName, TextUtils.isEmpty(adminArea) ? "" : ", " + adminArea);
	}
}
