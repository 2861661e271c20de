/*
 * ORMLite entity stored in the table named by TABLE_NAME, with one column per field. Columns named
 * in the annotation use snake_case, and the others take the field name. A row is built with the
 * full constructor and read back through the no-arg constructor. This class has getters only for
 * the group id, foursquare id, name, reports count and members count.
 */
package com.welrilia.activity.groups;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.welrilia.dal.entities.Entity;

/**
 * The user's groups from the last groups response, kept for the side menu.
 */
@DatabaseTable(tableName = MyGroups.TABLE_NAME)
public class MyGroups extends Entity {
    private static final long serialVersionUID = 4432190287561123871L;
    public static final String TABLE_NAME = "MyGroups";

    @DatabaseField(columnName = "group_id")
    private String groupId;

    @DatabaseField(columnName = "foursquare_id")
    private String foursquareId;

    @DatabaseField
    private String name;

    @DatabaseField
    private String address;

    @DatabaseField
    private String city;

    @DatabaseField
    private String state;

    @DatabaseField
    private String categories;

    @DatabaseField(columnName = "thumbnail_image_url")
    private String thumbnailImageUrl;

    /**
     * The three counts are plain ints, so a row that never set them holds 0.
     */
    @DatabaseField(columnName = "reports_count")
    private int reportsCount;

    @DatabaseField(columnName = "members_count")
    private int membersCount;

    @DatabaseField(columnName = "admins_count")
    private int adminsCount;

    /**
     * ORMLite uses this no-arg constructor when reading rows.
     */
    public MyGroups() {
    }

    /**
     * The arguments follow the field order: the string columns first, then the reports, members
     * and admins counts.
     */
    public MyGroups(String groupId, String foursquareId, String name, String address, String city, String state,
                    String categories, String thumbnailImageUrl, int reportsCount, int membersCount, int adminsCount) {
        this.groupId = groupId;
        this.foursquareId = foursquareId;
        this.name = name;
        this.address = address;
        this.city = city;
        this.state = state;
        this.categories = categories;
        this.thumbnailImageUrl = thumbnailImageUrl;
        this.reportsCount = reportsCount;
        this.membersCount = membersCount;
        this.adminsCount = adminsCount;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getFoursquareId() {
        return foursquareId;
    }

    public String getName() {
        return name;
    }

    public int getReportsCount() {
        return reportsCount;
    }

    public int getMembersCount() {
        return membersCount;
    }
}
