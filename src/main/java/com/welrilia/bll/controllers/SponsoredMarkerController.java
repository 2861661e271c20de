/*
 * SponsoredMarker controller whose existence check matches the remote_id column instead of the
 * local primary key.
 */
package com.welrilia.bll.controllers;

import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.welrilia.dal.entities.illness.SponsoredMarker;

import java.sql.SQLException;

public class SponsoredMarkerController extends
        EntityController<SponsoredMarker> {
    @Override
    public boolean isExists(long id) {
        boolean result = false;
        QueryBuilder<SponsoredMarker, Integer> queryBuilder;
        try {
            queryBuilder = getDao().queryBuilder();
            queryBuilder.where().eq("remote_id", id);

            // True when one or more rows carry that remote_id; an SQL error leaves the result
            // false, the same as not found.
            result = getDao().countOf(queryBuilder.setCountOf(true).prepare()) > 0;
        } catch (SQLException sqlexception) {
            Log.e(getClass().getSimpleName(), sqlexception.getMessage());
        }

        return result;
    }
}
