/*
 * Stores an illness tied to a server-side report as a row of the MyIllness table, adding an
 * indexed report_id column to the shared AbstractIllness columns so rows can be looked up by
 * report.
 */
package com.welrilia.dal.entities.illness;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.welrilia.dal.interfaces.illness.IMyIllness;

@DatabaseTable(tableName = MyIllness.TABLE_NAME)
public class MyIllness extends AbstractIllness implements IMyIllness {
    public static final String TABLE_NAME = "MyIllness";
    public static final String REPORT_ID = "report_id";

    private static final long serialVersionUID = 6411678994587856811L;

    /**
     * Server ID of the report with which this illness is associated.
     */
    @DatabaseField(columnName = MyIllness.REPORT_ID, index = true)
    private long reportId;

    /**
     * Returns 0 when no report id was set.
     */
    @Override
    public long getReportId() {
        return reportId;
    }

    @Override
    public void setReportId(long reportId) {
        this.reportId = reportId;
    }
}
