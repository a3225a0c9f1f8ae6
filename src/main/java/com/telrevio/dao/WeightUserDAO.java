/*
 * Stores the scale user entities through BaseDAO's generic insert and query methods and adds
 * nothing of its own.
 */
package com.telrevio.dao;

import android.database.sqlite.SQLiteOpenHelper;

import com.telrevio.moldel.ElectronicScaleUserInfoEntity;

/**
 * The scale users (base data: ten rows made on first launch).
 */
public class WeightUserDAO extends BaseDAO<ElectronicScaleUserInfoEntity, Long> {

	public WeightUserDAO(SQLiteOpenHelper sqliteOpenHelper) {
		super(sqliteOpenHelper);
	}
}
