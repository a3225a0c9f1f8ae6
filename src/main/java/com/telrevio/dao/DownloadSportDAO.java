/*
 * Reads and writes the per-user day rows of one table through BaseDAO helpers. Every lookup
 * filters by DATE and EMAIL, except the active-minutes update, which matches DATE alone.
 */
package com.telrevio.dao;

import android.database.sqlite.SQLiteOpenHelper;

import com.telrevio.moldel.DownloadEntity;

/**
 * Day totals per user and DATE (yyyyMMdd): downloaded from the server or last reported by the band.
 */
public class DownloadSportDAO extends BaseDAO<DownloadEntity, Long> {

	/**
	 * Column order for the two-argument lookups: callers pass the date first, then the email, to
	 * line up with it.
	 */
	private static final String[] DATE_EMAIL = { "DATE", "EMAIL" };

	public DownloadSportDAO(SQLiteOpenHelper sqliteOpenHelper) {
		super(sqliteOpenHelper);
	}

	/** The latest DATE stored for the user, or null when there is none. */
	public String getDateMax(String email) {
		// MAX on yyyyMMdd text gives the latest day because the strings are fixed width, e.g.
		// "20240531" sorts after "20240429".
		return queryString("MAX(DATE)", new String[] { "EMAIL" }, email);
	}

	/** Whether the user has a row for the day. */
	public boolean queryDatabyDate(String date, String email) {
		return queryInt("COUNT(*)", DATE_EMAIL, date, email) > 0;
	}

	/** The steps stored for the user's day, 0 when there is no row. */
	public int queryDatabyDateStep(String date, String email) {
		return queryInt("MAX(STEP)", DATE_EMAIL, date, email);
	}

	public int deleteDatabyDate(String date, String email) {
		return getDatabase(true).delete(tableName, "DATE=? AND EMAIL=?", new String[] { date, email });
	}

	/** Sets the active minutes of the day; returns the rows changed. */
	public int updateDownDialySportTime(String date, int sportDua) {
		return updateColumn("SPORTDUA", sportDua, "DATE=?", date);
	}
}
