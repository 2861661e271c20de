/*
 * Alert table controller that adds deletion of all alerts tied to one illness.
 */
package com.welrilia.bll.controllers;

import android.util.Log;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.welrilia.dal.entities.Alert;

import java.sql.SQLException;

public class AlertController extends EntityController<Alert> {

	public void deleteWithIllnessId(long idIllness) {
		try {
			DeleteBuilder<Alert, Integer> deletebuilder = getDao()
					.deleteBuilder();

			// Removes every row whose illness_id matches, possibly none; an SQL error is only
			// logged.
			deletebuilder.where().eq("illness_id", idIllness);

			getDao().delete(deletebuilder.prepare());
		} catch (SQLException e) {
			Log.e(getClass().getSimpleName(), e.getMessage());
		}
	}
}
