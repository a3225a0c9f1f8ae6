/*
 * Stores weight entities through BaseDAO's generic methods and adds no queries of its own.
 */
package com.telrevio.dao;

import android.database.sqlite.SQLiteOpenHelper;

import com.telrevio.moldel.WeightEntity;

/**
 * Weight readings taken on this phone.
 */
public class WeightDAO extends BaseDAO<WeightEntity, Long> {

	public WeightDAO(SQLiteOpenHelper sqliteOpenHelper) {
		super(sqliteOpenHelper);
	}
}
