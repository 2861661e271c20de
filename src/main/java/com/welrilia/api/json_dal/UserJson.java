/*
 * Profile of the signed-in user, built in three ways: from a reply's DataReader, mapping the
 * service's keys such as name_first onto fields; from a Parcel when it is passed between screens;
 * or empty, to be filled through its setters. writeToParcel and the Parcel constructor must handle
 * the same fields in the same order, including status and message from BaseEntity, or every field
 * after the first mismatch is read wrongly.
 */
package com.welrilia.api.json_dal;

import android.os.Parcel;
import android.os.Parcelable;

import com.api.interfaces.DataReader;
import com.welrilia.api.json_dal.validationentities.BaseEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The signed-in user's profile. It travels between screens as a Parcelable and is stored by
 * AppSettings as Gson JSON, so it holds no reader.
 */
public class UserJson extends BaseEntity implements Parcelable {

    private String firstName;
    private String lastName;
    private String username;
    private String email;
    private int gender;
    private Date birthday;
    private String city;
    private String state;
    private String country;
    private int medPreferences;
    private int race;
    private String photoThumbnail;
    private String photoOriginal;

    /**
     * Leaves every string and the birthday null and every int 0.
     */
    public UserJson() {
    }

    /**
     * "birthday" is a calendar date, "yyyy-MM-dd"; anything else leaves it null.
     */
    public UserJson(DataReader dataReader) {
        // BaseEntity reads its own fields from the same reader before the profile keys are read.
        super(dataReader);
        firstName = dataReader.readStringWithName("name_first");
        lastName = dataReader.readStringWithName("name_last");
        username = dataReader.readStringWithName("username");
        email = dataReader.readStringWithName("email");
        // gender, med_pref and race are read as ints; the rest, birthday included, as strings.
        gender = dataReader.readIntWithName("gender");
        try {
            // Locale.US keeps digit parsing the same whatever the device language; the result is
            // midnight of that day in the device's time zone.
            birthday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dataReader.readStringWithName("birthday"));
        } catch (ParseException e) {
            birthday = null;
        }
        city = dataReader.readStringWithName("city");
        state = dataReader.readStringWithName("state");
        country = dataReader.readStringWithName("country");
        medPreferences = dataReader.readIntWithName("med_pref");
        race = dataReader.readIntWithName("race");
        photoThumbnail = dataReader.readStringWithName("photo_thumb");
        photoOriginal = dataReader.readStringWithName("photo_original");
    }

    private UserJson(Parcel in) {
        // Order: status, message, four name and contact strings, gender, birthday, three place
        // strings, medical preferences, race, two photo strings; it must match writeToParcel.
        status = in.readString();
        message = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        username = in.readString();
        email = in.readString();
        gender = in.readInt();
        long time = in.readLong();
        // Long.MIN_VALUE is the mark writeToParcel uses for a missing birthday.
        birthday = time == Long.MIN_VALUE ? null : new Date(time);
        city = in.readString();
        state = in.readString();
        country = in.readString();
        medPreferences = in.readInt();
        race = in.readInt();
        photoThumbnail = in.readString();
        photoOriginal = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(message);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(username);
        dest.writeString(email);
        dest.writeInt(gender);
        // The date goes as milliseconds since the epoch; null is written as Long.MIN_VALUE so the
        // reader can restore it as null.
        dest.writeLong(birthday == null ? Long.MIN_VALUE : birthday.getTime());
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(country);
        dest.writeInt(medPreferences);
        dest.writeInt(race);
        dest.writeString(photoThumbnail);
        dest.writeString(photoOriginal);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android finds this field by name to rebuild a UserJson from a Parcel; it calls the private
     * Parcel constructor.
     */
    public static final Creator<UserJson> CREATOR = new Creator<UserJson>() {
        @Override
        public UserJson createFromParcel(Parcel in) {
            return new UserJson(in);
        }

        @Override
        public UserJson[] newArray(int size) {
            return new UserJson[size];
        }
    };

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getMedPreferences() {
        return medPreferences;
    }

    public void setMedPreferences(int medPreferences) {
        this.medPreferences = medPreferences;
    }

    public int getRace() {
        return race;
    }

    public void setRace(int race) {
        this.race = race;
    }

    public String getPhotoThumbnail() {
        return photoThumbnail;
    }

    public void setPhotoThumbnail(String photoThumbnail) {
        this.photoThumbnail = photoThumbnail;
    }

    public void setPhotoOriginal(String photoOriginal) {
        this.photoOriginal = photoOriginal;
    }
}
