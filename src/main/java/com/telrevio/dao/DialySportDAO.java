/*
 * Stores the band's day totals through BaseDAO in the DAY_0X23 table. Rows are found by DATE and
 * EMAIL for counting and replacing, by DATE alone for the active minutes, and by TIMESTAMP for the
 * upload mark.
 */
package com.telrevio.dao;

import android.database.sqlite.SQLiteOpenHelper;

import com.telrevio.moldel.Day_0x23;

/**
 * The band's day totals (Day_0x23), one row per user and DATE (yyyyMMdd0000).
 */
public class DialySportDAO extends BaseDAO<Day_0x23, Long> {

	public DialySportDAO(SQLiteOpenHelper sqliteOpenHelper) {
		super(sqliteOpenHelper);
	}

	/** The number of the user's rows whose column field holds value. */
	public int querySumByFlag(String field, String value, String email) {
		// Through queryInt: an empty value counts all of the user's rows, a null value counts the
		// rows where field is NULL, and an empty email counts across all users.
		return queryInt("COUNT(*)", new String[] { field, "EMAIL" }, value, email);
	}

	public long insertDay_0x23(Day_0x23 day) {
		return insert(day);
	}

	/** Replaces the user's row of the day with the given figures; returns the rows changed. */
	public int updateExistData(Day_0x23 day, String date, String email) {
		// Only the non-null fields of day are written; the others keep what the row had.
		return update(day, "DATE=? AND EMAIL=?", date, email);
	}

	/** Sets the active minutes of the day; returns the rows changed. */
	public int updateDialySportTime(String date, int sporttime) {
		// Matches on DATE alone, so every user's row for that date is changed.
		return updateColumn("SPORTTIME", sporttime, "DATE=?", date);
	}

	/** Marks the row stored at timestamp as uploaded; returns the rows changed. */
	public int updateExportFlag(long timestamp) {
		return updateColumn("_UPLOADED", 1, "TIMESTAMP=?", String.valueOf(timestamp));
	}
}
