/*
 * Generic data access over an ORMLite DAO keyed by Integer. The constructor works out the entity
 * class from the subclass's type argument and fetches its DAO once, and every operation then goes
 * through that DAO. The methods that touch the database catch SQL errors, log them and return a
 * neutral value such as false, null, 0 or an empty list instead of throwing. Callers therefore
 * cannot tell a failure from a negative answer.
 */
package com.welrilia.bll.controllers;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.QueryBuilder;
import com.welrilia.bll.interfaces.IEntityController;
import com.welrilia.dal.interfaces.IEntity;
import com.welrilia.db.DatabaseManager;
import com.welrilia.db.WelriliaDatabase;

import java.lang.reflect.ParameterizedType;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class EntityController<T extends IEntity> implements
        IEntityController<T> {
    /**
     * Set once at construction, and null if the lookup failed.
     */
    private Dao<T, Integer> dao;

    public EntityController() {
        dao = createDao();
    }

    private Dao<T, Integer> createDao() {
        // Reads the type argument of the runtime class's direct superclass: for IllnessController
        // that superclass is AbstractIllnessController<Illness>, so Illness.class is used. A
        // controller must therefore name the entity type directly in its extends clause. A plain
        // new EntityController<X>() has Object as its superclass, and the cast to
        // ParameterizedType then fails.
        Class<T> persistentClass = (Class<T>) ((ParameterizedType) getClass()
                .getGenericSuperclass()).getActualTypeArguments()[0];

        Dao<T, Integer> daoTemp = null;

        try {
            daoTemp = WelriliaDatabase.getInstance().getDao(persistentClass);
        } catch (SQLException e) {
            // The error is logged and null is kept as the DAO.
            Log.e(DatabaseManager.class.getName(), "Can't get dao class", e);
        }

        return daoTemp;
    }

    public Dao<T, Integer> getDao() {
        return dao;
    }

    @Override
    public boolean isExists(long id) {
        boolean result = false;

        try {
            // The DAO key is Integer, so the long id is narrowed to int, and an id outside the int
            // range wraps to another value.
            result = dao.idExists((int) id);
        } catch (SQLException e) {
            Log.e(EntityController.class.getSimpleName(), e.getMessage());
        }

        return result;
    }

    @Override
    public boolean isTableEmpty() {
        boolean result = false;


        try {
            // An SQL error yields false, the same answer as a table that has rows.
            result = dao.countOf() == 0;
        } catch (SQLException e) {
            Log.e(EntityController.class.getSimpleName(), e.getMessage());
        }

        return result;
    }

    @Override
    public T loadById(long id) {
        T result = null;

        try {
            result = dao.queryForId((int) id);
        } catch (SQLException e) {
            Log.e(EntityController.class.getSimpleName(), e.getMessage());
        }

        return result;
    }

    @Override
    public List<T> loadAll() {
        List<T> result;

        try {
            // Any exception, not only SQLException, gives an empty list, never null.
            result = getDao().query(getDao().queryBuilder().prepare());
        } catch (Exception e) {
            Log.e(EntityController.class.getSimpleName(), e.getMessage());
            result = new ArrayList<T>();
        }
        return result;
    }

    @Override
    public void insert(final List<T> entities) {
        try {
            // Runs all inserts in one ORMLite batch. Each insert(entity) catches its own SQL
            // error, so a failing entity is logged and the rest are still inserted.
            getDao().callBatchTasks(new Callable<T>() {
                @Override
                public T call() throws Exception {
                    for (final T entity : entities) {
                        insert(entity);
                    }

                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean insertOrUpdate(T entity) {

        // An id of 0 marks an entity not yet stored: id 0 goes to create, while id 5 goes to
        // update by primary key.
        return entity.getId() == 0 ? insert(entity) : update(entity);
    }

    @Override
    public boolean insert(T entity) {
        boolean result = false;

        try {
            // create returns the number of rows written, so a result of 0 or an error gives false.
            result = getDao().create(entity) != 0;
        } catch (SQLException e) {
            Log.e(EntityController.class.getSimpleName(), e.getMessage());
        }
        return result;
    }

    @Override
    public boolean update(T entity) {
        boolean result = false;

        try {
            result = getDao().update(entity) != 0;
        } catch (SQLException e) {
            Log.e(EntityController.class.getSimpleName(), e.getMessage());
        }
        return result;
    }

    @Override
    public boolean deleteAll() {
        boolean result = false;

        try {
            DeleteBuilder<T, Integer> deleteBuilder = getDao()
                    .deleteBuilder();
            PreparedDelete<T> preparedDelete = deleteBuilder
                    .prepare();

            // Returns false both on error and when the table was already empty, since then no rows
            // are deleted.
            result = getDao().delete(preparedDelete) != 0;
        } catch (SQLException e) {
            Log.e(EntityController.class.getSimpleName(), e.getMessage());
        }
        return result;
    }

    @Override
    public boolean delete(T entity) {
        boolean result = false;

        try {
            result = getDao().delete(entity) != 0;
        } catch (SQLException e) {
            Log.e(EntityController.class.getSimpleName(), e.getMessage());
        }
        return result;
    }

    @Override
    public boolean delete(List<T> collection) {
        // Tries every entity even after a failure. The result is true only if each delete removed
        // a row, and it is also true for an empty list.
        boolean res = true;
        for (T entity : collection) {
            if (!delete(entity))
                res = false;
        }
        return res;
    }

    @Override
    public boolean delete(long id) {
        boolean result = false;

        try {
            DeleteBuilder<T, Integer> deletebuilder = getDao()
                    .deleteBuilder();
            // Matches the column named id, so the entity table must have that column; unlike
            // isExists, the id stays a long here.
            deletebuilder.where().eq("id", id);
            result = getDao().delete(deletebuilder.prepare()) != 0;
        } catch (SQLException e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }

        return result;
    }

    @Override
    public long getItemsCount() {
        long result = 0;

        try {
            // Counts rows through a COUNT query built with setCountOf, and gives 0 on error.
            result = getDao().countOf(
                    getDao().queryBuilder().setCountOf(true).prepare());
        } catch (SQLException e) {
            Log.e(EntityController.class.getSimpleName(), e.getMessage());
        }

        return result;
    }

    /**
     * Hands out a fresh builder so other controllers can use this table in a join.
     */
    public QueryBuilder<T, Integer> getQueryBuilder() {
        return getDao().queryBuilder();
    }
}
