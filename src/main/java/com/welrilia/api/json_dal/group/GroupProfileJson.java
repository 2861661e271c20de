/*
 * Turns a group-profile reply into one object built from three parts. The "profile" object becomes
 * a GroupProfile, the "user" object becomes a User holding the viewer's flags, and the "messages"
 * list becomes Message items in reply order. The outer getters read straight through to the fields
 * of those nested objects, and no getter returns the GroupProfile or User itself. Unlike the other
 * group replies, it does not extend BaseEntity. The only changes after construction are made
 * through setNotifications and Message.setMessage.
 */
package com.welrilia.api.json_dal.group;

import com.api.interfaces.DataReader;
import com.welrilia.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupProfileJson {

    /**
     * Private, and reached only through the outer flag getters and setNotifications; a null reader
     * leaves every flag false.
     */
    private static class User {

        private boolean isAdmin;
        private boolean isBlocked;
        private boolean isUserFollowing;
        private boolean isNotifications;

        public User(DataReader dataReader) {
            if (dataReader != null) {
                isAdmin = dataReader.readBooleanWithName("admin");
                isBlocked = dataReader.readBooleanWithName("blocked");
                isUserFollowing = dataReader.readBooleanWithName("following");
                isNotifications = dataReader.readBooleanWithName("notifications");
            }
        }
    }

    /**
     * A public type with a private constructor, so only GroupProfileJson creates instances; the
     * outer getters read its fields directly.
     */
    public static class GroupProfile {

        private String groupId;
        private String fourSquareId;
        private String groupName;
        private String address;
        private String city;
        private String state;
        private String zip;
        private String country;
        private String phone;
        private Double lat;
        private Double lng;
        private String closed;
        private String adminOwner;
        private String groupType;
        private String categories;
        private Date dateCreated;
        private Date lastModified;
        private int adminCount;
        private int membersCount;
        private int reportsCount;

        private GroupProfile(DataReader dataReader) {
            // A missing "profile" object gives a null reader. That leaves the strings, lat, lng
            // and dates null and the counts 0, rather than failing.
            if (dataReader != null) {
                groupId = dataReader.readStringWithName("id");
                fourSquareId = dataReader.readStringWithName("foursquare_id");
                groupName = dataReader.readStringWithName("group_name");
                address = dataReader.readStringWithName("address");
                city = dataReader.readStringWithName("city");
                state = dataReader.readStringWithName("state");
                zip = dataReader.readStringWithName("zip");
                country = dataReader.readStringWithName("country");
                phone = dataReader.readStringWithName("phone");
                lat = dataReader.readDoubleWithName("lat");
                // The reply key is "lon", but the field and its getter use lng.
                lng = dataReader.readDoubleWithName("lon");
                closed = dataReader.readStringWithName("closed");
                adminOwner = dataReader.readStringWithName("admin_owner");
                groupType = dataReader.readStringWithName("group_type");
                categories = dataReader.readStringWithName("categories");
                // Dates come through readDateWithName here, whereas Message converts its time
                // itself from seconds.
                dateCreated = dataReader.readDateWithName("date_created");
                lastModified = dataReader.readDateWithName("date_lastmod");
                adminCount = dataReader.readIntWithName("admin_count");
                membersCount = dataReader.readIntWithName("members_count");
                reportsCount = dataReader.readIntWithName("reports_count");
            }
        }
    }

    public static class Message {

        /**
         * The false default is replaced by the read of "admin" at the end of the constructor.
         */
        private boolean isAdmin = false;
        private long messageId;
        private long userId;
        private String username;
        private String userPhoto;
        private String message;
        private Date dateCreated;
        private List<String> keywords;

        /**
         * Unlike User and GroupProfile, this constructor has no null check; it is called only from
         * the outer constructor's loop over the list items.
         */
        private Message(DataReader dataReader) {
            messageId = dataReader.readLongWithName("message_id");
            userId = dataReader.readLongWithName("user_id");
            username = dataReader.readStringWithName("username");
            userPhoto  = dataReader.readStringWithName("user_photo");
            message = dataReader.readStringWithName("message");
            // time_created is in seconds and Date takes milliseconds, so 1500000000 becomes
            // 1500000000000. The multiplication is done in long arithmetic because
            // readLongWithName's value is multiplied by an int literal.
            dateCreated = new Date(dataReader.readLongWithName("time_created") * 1000);
            keywords = dataReader.readStringArray("keywords");
            isAdmin = dataReader.readBooleanWithName("admin");
        }

        public long getMessageId() {
            return messageId;
        }

        public long getUserId() {
            return userId;
        }

        public String getUsername() {
            return username;
        }

        public String getUserPhoto() {
            return userPhoto;
        }

        public String getMessage() {
            return message;
        }

        public List<String> getKeywords() {
            return keywords;
        }

        public Date getDateCreated() {
            return dateCreated;
        }

        public boolean isAdmin() {
            return isAdmin;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    private GroupProfile groupProfile;
    private User user;
    private List<Message> messageList;

    /**
     * The outer reader must be non-null, but each nested part may be missing. The User and
     * GroupProfile constructors accept null, and a missing "messages" list leaves messageList
     * empty rather than null.
     */
    public GroupProfileJson(DataReader dataReader) {
        groupProfile = new GroupProfile(dataReader.readDataReaderWithName("profile"));
        user = new User(dataReader.readDataReaderWithName("user"));

        messageList = new ArrayList<>();
        List<DataReader> dataReaderMessageList = dataReader.readDataReaderListWithName("messages");
        if (dataReaderMessageList != null) {
            for (DataReader item : dataReaderMessageList) {
                messageList.add(new Message(item));
            }
        }
    }

    public List<Message> getMessageList() {
        return messageList;
    }

    /**
     * user is always assigned in the constructor, so these flag getters need no null check; a
     * missing "user" object just yields false.
     */
    public boolean isUserFollowing() {
        return user.isUserFollowing;
    }

    public boolean isAdmin() {
        return user.isAdmin;
    }

    public boolean isNotifications() {
        return user.isNotifications;
    }

    /**
     * Changes only the flag held in this object; nothing here sends the change anywhere.
     */
    public void setNotifications(boolean isNotifications) {
        user.isNotifications = isNotifications;
    }

    /**
     * groupProfile is also always created, so these getters return null or 0 when the "profile"
     * object was absent.
     */
    public String getGroupId() {
        return groupProfile.groupId;
    }

    public String getFourSquareId() {
        return groupProfile.fourSquareId;
    }

    public String getGroupName() {
        return groupProfile.groupName;
    }

    public String getAddress() {
        return groupProfile.address;
    }

    public String getCity() {
        return groupProfile.city;
    }

    public String getState() {
        return groupProfile.state;
    }

    public String getZip() {
        return groupProfile.zip;
    }

    public String getCountry() {
        return groupProfile.country;
    }

    public String getPhone() {
        return groupProfile.phone;
    }

    public String getClosed() {
        return groupProfile.closed;
    }

    public String getAdminOwner() {
        return groupProfile.adminOwner;
    }

    public String getGroupType() {
        return groupProfile.groupType;
    }

    public String getCategories() {
        return groupProfile.categories;
    }

    public Double getLat() {
        return groupProfile.lat;
    }

    public Double getLng() {
        return groupProfile.lng;
    }

    public Date getDateCreated() {
        return groupProfile.dateCreated;
    }

    public Date getLastModified() {
        return groupProfile.lastModified;
    }

    public int getAdminCount() {
        return groupProfile.adminCount;
    }

    public int getMembersCount() {
        return groupProfile.membersCount;
    }

    public int getReportsCount() {
        return groupProfile.reportsCount;
    }

    /**
     * Starts from the address and passes the city, then the state, to Utils.append with ", " as
     * the separator; Utils.append decides how null or empty parts are handled.
     */
    public String getFullAddress() {
        String fullAddress = getAddress();
        fullAddress = Utils.append(fullAddress, getCity(), ", ");
        fullAddress = Utils.append(fullAddress, getState(), ", ");
        return fullAddress;
    }

}
