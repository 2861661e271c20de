/*
 * Reads a profile-image reply: after the BaseEntity part it reads the photo status, thumbnail and
 * original strings, and each getter returns one of them as read.
 */
package com.welrilia.api.json_dal;

import com.api.interfaces.DataReader;
import com.welrilia.api.json_dal.validationentities.BaseEntity;

public class ProfileImageJson extends BaseEntity {

    /**
     * These fields are not final, but nothing in this class changes them after the constructor.
     */
    private String photoStatus;
    private String photoThumb;
    private String photoOriginal;

    public ProfileImageJson(DataReader dataReader) {
        super(dataReader);
        this.photoStatus = dataReader.readStringWithName("photo_status");
        this.photoThumb = dataReader.readStringWithName("photo_thumb");
        this.photoOriginal = dataReader.readStringWithName("photo_original");
    }

    public String getPhotoStatus() {
        return photoStatus;
    }

    public String getPhotoThumb() {
        return photoThumb;
    }

    public String getPhotoOriginal() {
        return photoOriginal;
    }
}
