package com.telrevio.dao;

import android.database.sqlite.SQLiteOpenHelper;

import com.telrevio.moldel.DownloadScaleEntity;

/**
 * Weight readings downloaded from the server.
 */
public class DownloadScaleDAO extends BaseDAO<DownloadScaleEntity, Long> {

	/**
	 * Stores server weight readings through BaseDAO's generic calls in the DOWNLOADSCALEENTITY
	 * table.
	 */
	public DownloadScaleDAO(SQLiteOpenHelper sqliteOpenHelper) {
		super(sqliteOpenHelper);
	}
}
