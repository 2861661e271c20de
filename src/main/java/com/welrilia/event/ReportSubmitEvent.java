/*
 * Carries an illness value and illness ids for a submitted report, both set after construction;
 * until set, the value reads -1 and the ids read null.
 */
package com.welrilia.event;

public class ReportSubmitEvent {
    private Float illnessValue;
    private long[] illnessIds;

    public ReportSubmitEvent() {
        illnessValue = -1f;
        illnessIds = null;
    }

    public Float getIllnessValue() {
        return illnessValue;
    }

    public void setIllnessValue(Float illnessValue) {
        this.illnessValue = illnessValue;
    }

    public void setIllnessIds(long[] illnessIds) {
        this.illnessIds = illnessIds;
    }

    public long[] getIllnessIds() {
        return illnessIds;
    }
}
