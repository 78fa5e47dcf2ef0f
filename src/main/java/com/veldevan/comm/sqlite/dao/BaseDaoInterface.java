package com.veldevan.comm.sqlite.dao;

import java.util.List;

/**
 * Rows of one class in its table. A "where" object matches the rows whose columns equal each of
 * its non-null fields.
 */
public interface BaseDaoInterface<T> {

    /** Adds the row; returns its row id, or -1 on failure. */
    long insert(T entity);

    /** Sets the rows matching where to the non-null fields of entity; returns how many changed. */
    int update(T entity, T where);

    /** Deletes the rows matching where; returns how many went. */
    int delete(T where);

    /** The rows matching where, in the order they were added. */
    List<T> query(T where);
}
