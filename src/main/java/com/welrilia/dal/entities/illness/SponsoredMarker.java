/*
 * Describes an advertiser's map marker, stored in the SponsoredMarkers table with title, display
 * text, images, links, phone, status and an indexed remote id, on top of the position fields of
 * AbstractMapMarker. It also implements Parcelable so a marker can travel between Android
 * components: writeToParcel flattens the fields and CREATOR rebuilds them through the protected
 * Parcel constructor. Both sides walk the same fixed field order, so a field added or moved must
 * change both together, or later values are read into the wrong fields.
 */
package com.welrilia.dal.entities.illness;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.welrilia.dal.interfaces.illness.ISponsoredMarker;

@DatabaseTable(tableName = SponsoredMarker.TABLE_NAME)
public class SponsoredMarker extends AbstractMapMarker implements ISponsoredMarker, Parcelable {
    public static final String TABLE_NAME = "SponsoredMarkers";

    public static final String REMOTE_ID = "remote_id";
    public static final String ADVERTISER_ID = "advertiser_id";
    public static final String STATUS = "status";
    public static final String SPECIAL_OFFERS_LINK = "special_offers_link";
    public static final String SPECIAL_OFFERS_IMG = "special_offers_img";

    private static final long serialVersionUID = 555887321083399056L;

    /**
     * Android looks up this public static field by name to unparcel markers; createFromParcel
     * delegates to the Parcel constructor and newArray only allocates an empty array of the given
     * size.
     */
    public final static Parcelable.Creator<SponsoredMarker> CREATOR = new Creator<SponsoredMarker>() {
        @Override
        public SponsoredMarker createFromParcel(Parcel in) {
            return new SponsoredMarker(in);
        }

        @Override
        public SponsoredMarker[] newArray(int size) {
            return new SponsoredMarker[size];
        }
    };

    /**
     * Without a columnName ORMLite names the column after the field, so title, url and phone are
     * stored in columns of those names.
     */
    @DatabaseField
    private String title;

    @DatabaseField(columnName = "display_text")
    private String displayText;

    @DatabaseField(columnName = "marker_img")
    private String markerImg;

    @DatabaseField(columnName = "popup_logo")
    private String popupLogo;

    @DatabaseField
    private String url;

    @DatabaseField(columnName = "url_link")
    private String urlLink;

    @DatabaseField
    private String phone;

    @DatabaseField(columnName = SponsoredMarker.ADVERTISER_ID)
    private int advertiserId;

    @DatabaseField(columnName = SponsoredMarker.SPECIAL_OFFERS_LINK)
    private String specialOffersLink;

    @DatabaseField(columnName = SponsoredMarker.SPECIAL_OFFERS_IMG)
    private String specialOffersImg;

    @DatabaseField(columnName = SponsoredMarker.STATUS)
    private String status;

    /**
     * Indexed so markers can be looked up by remote id.
     */
    @DatabaseField(columnName = SponsoredMarker.REMOTE_ID, index = true)
    private long remoteId;


    /**
     * No-arg constructor ORMLite uses to create instances when loading rows.
     */
    public SponsoredMarker() {

    }

    /**
     * Reads id, lat, lon and remoteId first, then the strings and advertiserId in exactly the
     * sequence writeToParcel writes them; for example advertiserId is the int between phone and
     * specialOffersLink, so reading it anywhere else would shift every later value.
     */
    protected SponsoredMarker(Parcel in) {
        // Restores the row id through Entity's setter, so the rebuilt marker refers to the same
        // database row as the one written.
        setId(in.readLong());
        setLat(in.readDouble());
        setLon(in.readDouble());
        remoteId = in.readLong();
        title = in.readString();
        displayText = in.readString();
        markerImg = in.readString();
        popupLogo = in.readString();
        url = in.readString();
        urlLink = in.readString();
        phone = in.readString();
        advertiserId = in.readInt();
        specialOffersLink = in.readString();
        specialOffersImg = in.readString();
        status = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public String getMarkerImg() {
        return markerImg;
    }

    public void setMarkerImg(String markerImg) {
        this.markerImg = markerImg;
    }

    public String getPopupLogo() {
        return popupLogo;
    }

    public void setPopupLogo(String popupLogo) {
        this.popupLogo = popupLogo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlLink() {
        return urlLink;
    }

    public void setUrlLink(String urlLink) {
        this.urlLink = urlLink;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getAdvertiserId() {
        return advertiserId;
    }

    public void setAdvertiserId(int advertiserId) {
        this.advertiserId = advertiserId;
    }

    public String getSpecialOffersLink() {
        return specialOffersLink;
    }

    public void setSpecialOffersLink(String specialOffersLink) {
        this.specialOffersLink = specialOffersLink;
    }

    public String getSpecialOffersImg() {
        return specialOffersImg;
    }

    public void setSpecialOffersImg(String specialOffersImg) {
        this.specialOffersImg = specialOffersImg;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public long getRemoteId() {
        return remoteId;
    }

    @Override
    public void setRemoteId(long remoteId) {
        this.remoteId = remoteId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeDouble(getLat());
        dest.writeDouble(getLon());
        dest.writeLong(remoteId);
        dest.writeString(title);
        dest.writeString(displayText);
        dest.writeString(markerImg);
        dest.writeString(popupLogo);
        dest.writeString(url);
        dest.writeString(urlLink);
        dest.writeString(phone);
        dest.writeInt(advertiserId);
        dest.writeString(specialOffersLink);
        dest.writeString(specialOffersImg);
        // Last value written; a field appended after it must also be read after status in the
        // Parcel constructor.
        dest.writeString(status);
    }
}
