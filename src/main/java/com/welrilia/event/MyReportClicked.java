/*
 * Carries the id of a report the user clicked in their own reports.
 */
package com.welrilia.event;

public class MyReportClicked {
    private long reportId;

    public MyReportClicked(long reportId) {
        this.reportId = reportId;
    }

    public long getReportId() {
        return reportId;
    }
}
