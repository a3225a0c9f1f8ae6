/*
 * Gives the friend request entity the generic insert and query methods of BaseDAO without adding
 * any of its own.
 */
package com.telrevio.dao;

import android.database.sqlite.SQLiteOpenHelper;

import com.telrevio.moldel.HXFriendsApplyEntity;

/**
 * Friend requests to the signed-in user.
 */
public class HxFriendsApplyDAO extends BaseDAO<HXFriendsApplyEntity, Long> {

	public HxFriendsApplyDAO(SQLiteOpenHelper sqliteOpenHelper) {
		super(sqliteOpenHelper);
	}
}
