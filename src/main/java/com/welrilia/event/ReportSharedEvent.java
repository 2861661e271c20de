/*
 * Carries the group ids a report was shared with; the given list is stored as is.
 */
package com.welrilia.event;

import java.util.List;

public class ReportSharedEvent {
    private List<String> groupIds;

    public ReportSharedEvent(List<String> groupIds) {
        this.groupIds = groupIds;
    }

    public List<String> getGroupIds() {
        return groupIds;
    }
}
