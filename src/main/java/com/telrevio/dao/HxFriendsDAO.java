/*
 * Stores friend rows through BaseDAO and adds one count over them.
 */
package com.telrevio.dao;

import android.database.sqlite.SQLiteOpenHelper;

import com.telrevio.moldel.HXFriendsEntity;

/**
 * The signed-in user's friends.
 */
public class HxFriendsDAO extends BaseDAO<HXFriendsEntity, Long> {

	public HxFriendsDAO(SQLiteOpenHelper sqliteOpenHelper) {
		super(sqliteOpenHelper);
	}

	/** The number of friends stored. */
	public int querySum() {
		// No filter columns are given, so every stored friend row is counted, whatever its uid.
		return queryInt("COUNT(*)", new String[0]);
	}
}
