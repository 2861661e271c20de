/*
 * Menu entry for a group, with a String id, no icon, a zero count, a Foursquare id and a subtitle
 * line.
 */
package com.welrilia.activity.main.menu;

import com.welrilia.activity.groups.MyGroups;

public class GroupItem extends AbstractMenuItem<String> {
    
    private String foursquareId;

    private String subText;
    
    public GroupItem(MyGroups myGroups) {
        // The subtitle is built from the counts, e.g. 3 members and 5 reports give "3 members - 5
        // reports".
        this(myGroups.getGroupId(), myGroups.getName(), myGroups.getFoursquareId(), 
                myGroups.getMembersCount() + " members - " + myGroups.getReportsCount() + " reports");
    }
    
    public GroupItem(String groupId, String name, String foursquareId, String subText) {
        super(groupId, name, null, 0);
        this.foursquareId = foursquareId;
        this.subText = subText;
    }
    
    public String getFoursquareId() {
        return foursquareId;
    }
    
    public String getSubText() {
        return subText;
    }
    
}
