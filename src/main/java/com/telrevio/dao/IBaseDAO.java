package com.telrevio.dao;

import java.util.List;

/**
 * Storage of one entity type in its own table.
 */
public interface IBaseDAO<T, PK> {

	/** Adds a row; returns its row id, or -1 when it failed. */
	long insert(T entity);

	/** The row whose key is id, or null. */
	T query(PK id);

	/** The rows of a plain SQLiteDatabase query; columns that match no field are skipped. */
	List<T> query(String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit);

	/** The rows whose column field holds value, in orderBy order (null: as stored). */
	List<T> queryByField(String field, Object value, String orderBy);
}
