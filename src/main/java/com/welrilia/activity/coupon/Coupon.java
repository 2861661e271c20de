/*
 * Holds one coupon record read from the Parse "Coupon" class and carries it between Android
 * components as a Parcelable. The ParseObject constructor copies the text, number, flag and date
 * columns directly and turns each file column into its URL string; the string constants are the
 * column keys it reads. writeToParcel and the Parcel constructor form a pair that must handle
 * fields in exactly the same order, with dates passed as strings through DateUtils. Once built,
 * the object exposes its values only through getters and has no setters.
 */
package com.welrilia.activity.coupon;

import android.os.Parcel;
import android.os.Parcelable;

import com.parse.ParseObject;
import com.welrilia.utils.DateUtils;

import java.util.Date;

public class Coupon implements Parcelable {

    /**
     * Parse class name that the adapter queries; the constants after it are column keys in that
     * class.
     */
    public static final String NAME = "Coupon";

    public static final String ID = "objectId";

    public static final String TITLE = "title";

    public static final String DESCRIPTION = "description";

    public static final String TERMS = "terms";

    public static final String BRAND_LOGO = "brandLogo";

    public static final String THUMBNAIL = "couponImageThumbnail";

    public static final String DETAIL_IMAGE = "couponImageDetailScreen";

    public static final String BAR_CODE = "couponImageFullScreen";

    public static final String VIDEO_URL = "videoUrl";

    public static final String COLOR = "colorButtonRedeem";

    public static final String COLOR_PRESSED = "colorButtonPressState";

    public static final String ADVERTISER_ID = "advertiserId";

    public static final String DISPLAY_ORDER = "displayOrder";

    public static final String ENABLED = "enabled";

    public static final String VISIBLE_FROM = "visibleFrom";

    public static final String VALID_FROM = "validFrom";

    public static final String VALID_TO = "validTo";

    private String id;

    private String title;

    private String description;

    private String terms;

    private String brandLogo;

    private String thumbnail;

    private String detailImage;

    private String fullScreenImage;

    private String videoUrl;

    private String color;

    private String colorPressed;

    private int advertiserId;

    private int displayOrder;

    private boolean enabled;

    private Date visibleFrom;

    private Date validFrom;

    private Date validTo;

    /**
     * Builds the coupon from a fetched Parse row. With a null row nothing is read, so strings and
     * dates stay null, both ints stay 0 and enabled stays false.
     */
    public Coupon(ParseObject coupon) {
        if (coupon != null) {
            id = coupon.getObjectId();
            title = coupon.getString(TITLE);
            description = coupon.getString(DESCRIPTION);
            terms = coupon.getString(TERMS);
            videoUrl = coupon.getString(VIDEO_URL);
            color = coupon.getString(COLOR);
            colorPressed = coupon.getString(COLOR_PRESSED);
            advertiserId = coupon.getInt(ADVERTISER_ID);
            displayOrder = coupon.getInt(DISPLAY_ORDER);
            enabled = coupon.getBoolean(ENABLED);
            visibleFrom = coupon.getDate(VISIBLE_FROM);
            validFrom = coupon.getDate(VALID_FROM);
            validTo = coupon.getDate(VALID_TO);
            // File columns are reduced to their URLs. A missing file gives null, and no image is
            // loaded for it (the list shows its placeholder).
            brandLogo = coupon.getParseFile(BRAND_LOGO) != null ? coupon.getParseFile(BRAND_LOGO).getUrl() : null;
            thumbnail = coupon.getParseFile(THUMBNAIL) != null ? coupon.getParseFile(THUMBNAIL).getUrl() : null;
            detailImage = coupon.getParseFile(DETAIL_IMAGE) != null ? coupon.getParseFile(DETAIL_IMAGE).getUrl() : null;
            // The BAR_CODE key feeds fullScreenImage, so getFullScreenImage returns the URL of
            // that column's file.
            fullScreenImage = coupon.getParseFile(BAR_CODE) != null ? coupon.getParseFile(BAR_CODE).getUrl() : null;
        }
    }

    /**
     * Rebuilds a coupon in the exact order writeToParcel wrote it: eleven strings, three date
     * strings, two ints and one byte. Moving or adding a field on only one side shifts every later
     * read and gives wrong values.
     */
    protected Coupon(Parcel in) {
        id = in.readString();
        title = in.readString();
        description = in.readString();
        terms = in.readString();
        brandLogo = in.readString();
        thumbnail = in.readString();
        detailImage = in.readString();
        fullScreenImage = in.readString();
        videoUrl = in.readString();
        color = in.readString();
        colorPressed = in.readString();
        // Dates come back through DateUtils.parseDate from the text that DateUtils.format wrote,
        // so the two must agree on one format.
        visibleFrom = DateUtils.parseDate(in.readString());
        validFrom = DateUtils.parseDate(in.readString());
        validTo = DateUtils.parseDate(in.readString());
        advertiserId = in.readInt();
        displayOrder = in.readInt();
        // Any non-zero byte counts as true. writeToParcel writes 1 for true and 0 for false, so a
        // true flag is read back as 1 != 0.
        enabled = in.readByte() != 0x00;
    }

    /**
     * Lets Android recreate coupons from a Parcel, as when CouponActivity passes one in an Intent
     * extra; newArray only allocates an empty array of the given size.
     */
    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTerms() {
        return terms;
    }

    public String getBrandLogo() {
        return brandLogo;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getDetailImage() {
        return detailImage;
    }

    public String getFullScreenImage() {
        return fullScreenImage;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getColor() {
        return color;
    }

    public String getColorPressed() {
        return colorPressed;
    }

    public Date getVisibleFrom() {
        return visibleFrom;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public Date getValidTo() {
        return validTo;
    }

    public int getAdvertiserId() {
        return advertiserId;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(terms);
        dest.writeString(brandLogo);
        dest.writeString(thumbnail);
        dest.writeString(detailImage);
        dest.writeString(fullScreenImage);
        dest.writeString(videoUrl);
        dest.writeString(color);
        dest.writeString(colorPressed);
        // Dates are written as formatted strings, and the three must be read back in this same
        // order: visibleFrom, validFrom, validTo.
        dest.writeString(DateUtils.format(visibleFrom));
        dest.writeString(DateUtils.format(validFrom));
        dest.writeString(DateUtils.format(validTo));
        dest.writeInt(advertiserId);
        dest.writeInt(displayOrder);
        dest.writeByte((byte) (enabled ? 1 : 0));
    }
}
