/*
 * Controller for MyIllness entities that changes the default listing order.
 */
package com.welrilia.bll.controllers;

import android.util.Log;

import com.welrilia.dal.entities.illness.MyIllness;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MyIllnessController extends AbstractIllnessController<MyIllness> {
    @Override
    public List<MyIllness> loadAll() {
        List<MyIllness> result;
        try {
            // Lists newest first by descending time_stamp, and returns an empty list on an SQL
            // error.
            result = getDao().query(
                    getDao().queryBuilder().orderBy("time_stamp", false).prepare());
        } catch (SQLException e) {
            Log.e(MyIllnessController.class.getSimpleName(), e.getMessage());
            result = new ArrayList<MyIllness>();
        }
        return result;
    }
}
