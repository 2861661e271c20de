/*
 * Holds the reply to a self report: a message, a status string, and the report and feed ids read
 * as longs.
 */
package com.welrilia.api.json_dal;

import com.api.interfaces.DataReader;

public class SelfReportResultJson extends AbstractJsonEntity {

    private final String message;
    private final String status;
    private final Long reportId;
    private final Long feedId;

    public SelfReportResultJson(DataReader dataReader) {
        super(dataReader);
        message = dataReader.readStringWithName("message");
        status = dataReader.readStringWithName("status");
        reportId = dataReader.readLongWithName("report_id");
        feedId = dataReader.readLongWithName("feed_id");
    }

    public String getMessage() {
        return message;
    }

    /**
     * True when status equals "success" in any case, so "SUCCESS" also counts. The call is made on
     * status itself, so a null status throws NullPointerException.
     */
    public boolean isSuccess() {
        return status.equalsIgnoreCase("success");
    }

    public Long getReportId() {
        return reportId;
    }

    public Long getFeedId() {
        return feedId;
    }
}
