package com.tencent.klevin.storage.db;

/**
 * A row of a table kept by a {@link BaseDao}: its id is the table's auto-increment key, and an
 * entity that has no row yet carries an id below 1 (-1 by convention).
 */
public interface BaseEntity {

    int getId();

    void setId(int id);
}
