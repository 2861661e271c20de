/*
 * Parses a groups-list reply that holds paging counts and a "groups" array at two levels. One copy
 * sits at the top of the reply, and another sits inside a "my_groups" object, which MyGroupsJson
 * reads with the same keys. Each array element becomes a Group, a mutable holder with setters. The
 * super call reads the BaseEntity part first, then the nested object is read, then the top-level
 * counts and list.
 */
package com.welrilia.api.json_dal.group;

import com.api.interfaces.DataReader;
import com.welrilia.api.json_dal.validationentities.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class GetGroupsJson extends BaseEntity {

    /**
     * This is a non-static inner class, so each instance is tied to an enclosing GetGroupsJson;
     * the outer constructor creates it for the "my_groups" object.
     */
    public class MyGroupsJson {

        private String status;
        private int totalCount;
        private int pageCount;
        private int startIndex;
        private List<Group> groups;

        public MyGroupsJson(DataReader dataReader) {
            // A missing "my_groups" object gives a null reader. Then status stays null, the counts
            // stay 0 and groups stays null rather than an empty list, so getGroups can return null
            // here.
            if (dataReader != null) {
                status = dataReader.readStringWithName("status");
                totalCount = dataReader.readIntWithName("total_count");
                pageCount = dataReader.readIntWithName("page_count");
                startIndex = dataReader.readIntWithName("start_index");

                List<DataReader> groupDataList = dataReader.readDataReaderListWithName("groups");
                // The list is created before the null check on the array, so when the reader
                // exists but has no "groups" array the result is an empty list.
                groups = new ArrayList<>();
                if (groupDataList != null) {
                    for (DataReader item : groupDataList) {
                        groups.add(new Group(item));
                    }
                }
            }
        }

        public int getTotalCount() {
            return totalCount;
        }

        public int getPageCount() {
            return pageCount;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public List<Group> getGroups() {
            return groups;
        }

        /**
         * Compares against "success" ignoring case. status is only set when a reader was given, so
         * a missing "my_groups" object is not valid.
         */
        public boolean isValid() {
            return "success".equalsIgnoreCase(status);
        }
    }

    private MyGroupsJson myGroupsJson;
    /**
     * These top-level paging values are boxed Integers, unlike the int counts in MyGroupsJson.
     */
    private Integer totalCount;
    private Integer pageCount;
    private Integer startIndex;
    private List<Group> groups;

    public GetGroupsJson(DataReader dataReader) {
        super(dataReader);

        // Always created, even when "my_groups" is absent, so getMyGroupsJson does not return null
        // after construction. Use isValid to tell whether the nested object was present and
        // reported success.
        myGroupsJson = new MyGroupsJson(dataReader.readDataReaderWithName("my_groups"));
        totalCount = dataReader.readIntWithName("total_count");
        pageCount = dataReader.readIntWithName("page_count");
        startIndex = dataReader.readIntWithName("start_index");

        // Same loop as in MyGroupsJson, but here groups is always a list, and it is empty when the
        // array is missing.
        List<DataReader> groupList = dataReader.readDataReaderListWithName("groups");
        groups = new ArrayList<>();
        if (groupList != null) {
            for (DataReader item : groupList) {
                groups.add(new Group(item));
            }
        }
    }

    public MyGroupsJson getMyGroupsJson() {
        return myGroupsJson;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public Integer getPageCount() {
        return pageCount;
    }

    public Integer getStartIndex() {
        return startIndex;
    }

    public List<Group> getGroups() {
        return groups;
    }

    /**
     * Static, so it can be built on its own from any array item. The null check lets a null reader
     * produce a group with null strings and zero counts.
     */
    public static class Group {

        private String id;
        private String fourSquareId;
        private String name;
        private String address;
        private String city;
        private String state;
        private String categories;
        private String thumbnailImageUrl;
        private int reportsCount;
        private int membersCount;
        private int adminsCount;

        public Group(DataReader dataReader) {
            if (dataReader != null) {
                id = dataReader.readStringWithName("id");
                fourSquareId = dataReader.readStringWithName("foursquare_id");
                name = dataReader.readStringWithName("name");
                address = dataReader.readStringWithName("address");
                city = dataReader.readStringWithName("city");
                state = dataReader.readStringWithName("state");
                categories = dataReader.readStringWithName("categories");
                thumbnailImageUrl = dataReader.readStringWithName("thumbnail");
                // The reply keys are singular (report_count, member_count, admin_count) while the
                // field names are plural.
                reportsCount = dataReader.readIntWithName("report_count");
                membersCount = dataReader.readIntWithName("member_count");
                adminsCount = dataReader.readIntWithName("admin_count");
            }
        }

        public String getId() {
            return id;
        }

        /**
         * The setters let callers change a group after parsing; the constructor does not use them.
         */
        public void setId(String id) {
            this.id = id;
        }

        public String getFourSquareId() {
            return fourSquareId;
        }

        public void setFourSquareId(String fourSquareId) {
            this.fourSquareId = fourSquareId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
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

        public String getCategories() {
            return categories;
        }

        public void setCategories(String categories) {
            this.categories = categories;
        }

        public String getThumbnailImageUrl() {
            return thumbnailImageUrl;
        }

        public void setThumbnailImageUrl(String thumbnailImageUrl) {
            this.thumbnailImageUrl = thumbnailImageUrl;
        }

        public int getReportsCount() {
            return reportsCount;
        }

        public void setReportsCount(int reportsCount) {
            this.reportsCount = reportsCount;
        }

        public int getMembersCount() {
            return membersCount;
        }

        public void setMembersCount(int membersCount) {
            this.membersCount = membersCount;
        }

        public int getAdminsCount() {
            return adminsCount;
        }

        public void setAdminsCount(int adminsCount) {
            this.adminsCount = adminsCount;
        }
    }
}
