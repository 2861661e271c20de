/*
 * Declares generic persistence operations for IEntity types: single and batch insert and delete,
 * update, insert-or-update, lookup by id or in full, counting, and existence or emptiness checks.
 */
package com.welrilia.bll.interfaces;

import com.welrilia.dal.interfaces.IEntity;

import java.util.List;

public interface IEntityController<T extends IEntity> {
    void insert(List<T> t);

    boolean insert(T t);

    boolean delete(T t);

    boolean delete(List<T> t);

    boolean update(T t);

    boolean deleteAll();

    long getItemsCount();

    T loadById(long id);

    List<T> loadAll();

    boolean delete(long id);

    boolean isExists(long id);

    boolean isTableEmpty();

    boolean insertOrUpdate(T arg);
}
