/*
 * Gives the sleep duration entity BaseDAO's generic insert and query methods, adding none of its
 * own.
 */
package com.telrevio.dao;

import android.database.sqlite.SQLiteOpenHelper;

import com.telrevio.moldel.SleepDuaEntity;

/**
 * Sleep durations recorded on this phone.
 */
public class SleepDuaDAO extends BaseDAO<SleepDuaEntity, Long> {

	public SleepDuaDAO(SQLiteOpenHelper sqliteOpenHelper) {
		super(sqliteOpenHelper);
	}
}
