/*
 * Controller for SHealthIllness entities that adds lookup by the string shealth_id column.
 */
package com.welrilia.bll.controllers;

import android.util.Log;

import com.welrilia.dal.entities.illness.SHealthIllness;

import java.sql.SQLException;

public class SHealthIllnessController extends
        AbstractIllnessController<SHealthIllness> {
    public SHealthIllness loadBySHealthId(String sHealthId) {
        SHealthIllness result = null;

        try {
            // Returns the first row with that id, or null when none matches or the query fails.
            result = getDao().queryForFirst(
                    getDao().queryBuilder().where().eq("shealth_id", sHealthId)
                            .prepare());
        } catch (SQLException e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }

        return result;
    }
}
