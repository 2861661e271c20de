/*
 * Queries illness forms split by the is_group flag. Groups and single forms are listed sorted by
 * name, the first group can be fetched alone, and a single form can be found through its link rows
 * in the IllnessToIllnessForm table. Failures are logged and give an empty list or null.
 */
package com.welrilia.bll.controllers;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.welrilia.dal.entities.IllnessForm;
import com.welrilia.dal.entities.IllnessToIllnessForm;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class IllnessFormController extends EntityController<IllnessForm> {
	public List<IllnessForm> loadGrouped() {
		// Groups come back in descending name order, for example C, B, A.
		return loadForms(true, false);
	}

	public List<IllnessForm> loadSingle() {
		// Single forms come back in ascending name order.
		return loadForms(false, true);
	}

	private List<IllnessForm> loadForms(boolean isGroup, boolean asc) {
		List<IllnessForm> result;

		try {
			Dao<IllnessForm, Integer> dao = getDao();
			QueryBuilder<IllnessForm, Integer> queryBuilder = dao
					.queryBuilder();

			queryBuilder.where().eq("is_group", isGroup);
			queryBuilder.orderBy("name", asc);

			result = dao.query(queryBuilder.prepare());
		} catch (SQLException e) {
			Log.e(EntityController.class.getSimpleName(), e.getMessage());
			result = new ArrayList<IllnessForm>();
		}

		return result;
	}

	public IllnessForm loadGroupedFirst() {
		IllnessForm result = null;

		try {
			Dao<IllnessForm, Integer> dao = getDao();
			QueryBuilder<IllnessForm, Integer> queryBuilder = dao
					.queryBuilder();

			queryBuilder.where().eq("is_group", true);
			// Uses the same filter and descending order as loadGrouped, so the result is that
			// list's first element, or null when there are no groups.
			queryBuilder.orderBy("name", false);

			result = dao.queryForFirst(queryBuilder.prepare());
		} catch (SQLException e) {
			Log.e(EntityController.class.getSimpleName(), e.getMessage());
		}

		return result;
	}

	public IllnessForm loadContainIllness(long illnessID) {
		IllnessForm result = null;

		try {
			Dao<IllnessForm, Integer> dao = getDao();
			QueryBuilder<IllnessForm, Integer> queryBuilder = dao
					.queryBuilder();

			queryBuilder.where().eq("is_group", false);
			
			// The link table's builder comes from a new controller, which fetches that entity's
			// DAO on its own.
			QueryBuilder<IllnessToIllnessForm, Integer> innerQueryBuilder = new IllnessToIllnessFormController()
					.getQueryBuilder();
			innerQueryBuilder.where().eq("illness_id", illnessID);
			
			// Joins the two tables so that only forms with a link row for this illness remain; the
			// first non-group match is returned, or null if there is none.
			queryBuilder.join(innerQueryBuilder);

			result = dao.queryForFirst(queryBuilder.prepare());
		} catch (SQLException e) {
			Log.e(EntityController.class.getSimpleName(), e.getMessage());
		}

		return result;
	}
}
