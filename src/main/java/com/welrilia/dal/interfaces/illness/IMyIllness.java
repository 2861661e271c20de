/*
 * Illness marker that also keeps the id of a report.
 */
package com.welrilia.dal.interfaces.illness;

public interface IMyIllness extends IAbstractIllness {

    public long getReportId();

    public void setReportId(long reportId);
}
