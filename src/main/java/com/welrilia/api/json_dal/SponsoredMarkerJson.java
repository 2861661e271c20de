/*
 * Holds one sponsored map marker read field by field from the reader. It keeps an id and a
 * position, the text shown for the marker, image and link strings, a phone number, an advertiser
 * id, a special-offer link and image, and a status. Every field is final and set once in the
 * constructor, and each getter returns its field as read.
 */
package com.welrilia.api.json_dal;

import com.api.interfaces.DataReader;

public class SponsoredMarkerJson extends AbstractJsonEntity {

    private final long id;
    private final Double lat;
    private final Double lon;
    private final String title;
    private final String displayText;
    private final String markerImg;
    private final String popupLogo;
    private final String url;
    private final String urlLink;
    private final String phone;
    /**
     * advertiserId is an int read with readIntWithName, while the marker's own id is a long.
     */
    private final int advertiserId;
    private final String specialOffersLink;
    private final String specialOffersImg;
    /**
     * status is kept as the raw string; nothing here compares it against any value.
     */
    private final String status;

    public SponsoredMarkerJson(DataReader dataReader) {
        super(dataReader);

        id = dataReader.readLongWithName("id");
        // lat and lon are boxed Double values, as in the illness entities.
        lat = dataReader.readDoubleWithName("lat");
        lon = dataReader.readDoubleWithName("lon");
        title = dataReader.readStringWithName("title");
        displayText = dataReader.readStringWithName("display_text");
        markerImg = dataReader.readStringWithName("marker_img");
        popupLogo = dataReader.readStringWithName("popup_logo");
        // "url" and "url_link" are read as two separate strings; the code does not derive one from
        // the other.
        url = dataReader.readStringWithName("url");
        urlLink = dataReader.readStringWithName("url_link");
        phone = dataReader.readStringWithName("phone");
        advertiserId = dataReader.readIntWithName("advertiser_id");
        specialOffersLink = dataReader.readStringWithName("special_offers_link");
        specialOffersImg = dataReader.readStringWithName("special_offers_img");
        status = dataReader.readStringWithName("status");
    }

    public String getTitle() {
        return title;
    }

    public String getDisplayText() {
        return displayText;
    }

    public String getMarkerImg() {
        return markerImg;
    }

    public String getPopupLogo() {
        return popupLogo;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlLink() {
        return urlLink;
    }

    public String getPhone() {
        return phone;
    }

    public long getId() {
        return id;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLon() {
        return lon;
    }

    public int getAdvertiserId() {
        return advertiserId;
    }

    public String getSpecialOffersLink() {
        return specialOffersLink;
    }

    public String getSpecialOffersImg() {
        return specialOffersImg;
    }

    public String getStatus() {
        return status;
    }
}
