/*
 * Illness controller whose existence check uses the remote_id column rather than the local primary
 * key.
 */
package com.welrilia.bll.controllers;

import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.welrilia.dal.entities.illness.Illness;

import java.sql.SQLException;

public class IllnessController extends AbstractIllnessController<Illness> {
    @Override
    public boolean isExists(long id) {
        boolean result = false;
        QueryBuilder<Illness, Integer> queryBuilder;
        try {
            queryBuilder = getDao().queryBuilder();
            queryBuilder.where().eq("remote_id", id);

            // Counts matching rows, so several rows with that id still give true, while an SQL
            // error gives false.
            result = getDao().countOf(queryBuilder.setCountOf(true).prepare()) > 0;
        } catch (SQLException sqlexception) {
            Log.e(getClass().getSimpleName(), sqlexception.getMessage());
        }

        return result;
    }
}
