/*
 * Counts and sums per-minute sport rows for a user's year, month, day, hour and minute through
 * BaseDAO's queryInt, and prunes or marks rows by TIMESTAMP. The column array and the trailing
 * arguments are matched by position, so each argument list must keep the order of its column list.
 * The day, hour and minute counts differ only in how many time columns they filter.
 */
package com.telrevio.dao;

import android.database.sqlite.SQLiteOpenHelper;

import com.telrevio.moldel.LocalSport;

/**
 * Per-minute sport records. In the queries below an argument given as "" matches any value; each
 * record whose FLAG matches counts as one slot of active time.
 */
public class LocalSportDAO extends BaseDAO<LocalSport, Long> {

	public LocalSportDAO(SQLiteOpenHelper sqliteOpenHelper) {
		super(sqliteOpenHelper);
	}

	/** The number of the user's records of the day with the given flag and device. */
	public int querySumByFlagFlag(String field, String year, String month, String day,
			String flag, String device, String email) {
		// COUNT(field) counts only rows whose field is not NULL, so the column chosen can change
		// the result.
		return queryInt("COUNT(" + field + ")", new String[] { "YEAR", "MONTH", "DAY", "FLAG", "DEVICE", "EMAIL" },
				year, month, day, flag, device, email);
	}

	/** As querySumByFlagFlag. */
	public int querySumByFlagByDay(String field, String year, String month, String day,
			String flag, String device, String email) {
		return querySumByFlagFlag(field, year, month, day, flag, device, email);
	}

	/** The number of the user's records of the hour with the given flag and device. */
	public int querySumByFlag(String field, String year, String month, String day, String hour,
			String flag, String device, String email) {
		// Passes minute as "" so every minute of the hour counts; 45 flagged records in hour 8
		// give 45.
		return querySumByFlag(field, year, month, day, hour, "", flag, device, email);
	}

	/** The number of the user's records of the minute with the given flag and device. */
	public int querySumByFlag(String field, String year, String month, String day, String hour,
			String minute, String flag, String device, String email) {
		return queryInt("COUNT(" + field + ")",
				new String[] { "YEAR", "MONTH", "DAY", "HOUR", "MINUTE", "FLAG", "DEVICE", "EMAIL" },
				year, month, day, hour, minute, flag, device, email);
	}

	/** The sum of column field (STEPS, CALORIE, DISTANCE) over the user's records of the hour. */
	public int querySumDatabyHour(String field, String year, String month, String day, String hour,
			String flag, String email, String device) {
		// Unlike the counts, this takes email before device, and the column list follows that
		// order; swapping the two at a call site filters each column by the other's value.
		return queryInt("SUM(" + field + ")",
				new String[] { "YEAR", "MONTH", "DAY", "HOUR", "FLAG", "EMAIL", "DEVICE" },
				year, month, day, hour, flag, email, device);
	}

	/** Removes the records stored before the given time (milliseconds). */
	public int deleteDatabyDate(String timestamp) {
		return getDatabase(true).delete(tableName, "TIMESTAMP<?", new String[] { timestamp });
	}

	/** Marks the record stored at timestamp as uploaded; returns the rows changed. */
	public int updateExportFlag(long timestamp) {
		return updateColumn("_UPLOADED", 1, "TIMESTAMP=?", String.valueOf(timestamp));
	}
}
