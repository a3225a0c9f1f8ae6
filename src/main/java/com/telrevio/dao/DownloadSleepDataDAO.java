package com.telrevio.dao;

import android.database.sqlite.SQLiteOpenHelper;

import com.telrevio.moldel.DownloadSleepEntity;

/**
 * Sleep data downloaded from the server (dlSleepData).
 */
public class DownloadSleepDataDAO extends BaseDAO<DownloadSleepEntity, Long> {

	/**
	 * Stores server sleep data in the DOWNLOADSLEEPENTITY table through BaseDAO.
	 */
	public DownloadSleepDataDAO(SQLiteOpenHelper sqliteOpenHelper) {
		super(sqliteOpenHelper);
	}

	/** The latest DATE (yyyyMMdd) stored for the user, or null when there is none. */
	public String getDateMax(String email) {
		// yyyyMMdd text sorts in date order, so the text MAX is the latest day. An empty email
		// takes the latest day across all users.
		return queryString("MAX(DATE)", new String[] { "EMAIL" }, email);
	}
}
