/*
 * Stores alarms through BaseDAO in the CLOCKENTITY table. Setting idColumn to CLOCKID makes
 * query(id) find an alarm by its number rather than by its row id.
 */
package com.telrevio.dao;

import android.database.sqlite.SQLiteOpenHelper;

import com.telrevio.moldel.ClockEntity;

/**
 * The six alarms (base data), keyed by CLOCKID 1 to 6.
 */
public class ClockDAO extends BaseDAO<ClockEntity, Long> {

	public ClockDAO(SQLiteOpenHelper sqliteOpenHelper) {
		super(sqliteOpenHelper);
		idColumn = "CLOCKID";
	}

	/** Turns alarm clockId on or off as entity's open flag says; returns the rows changed. */
	public int updateClockopenFlag(int clockId, ClockEntity entity) {
		// The flag is written through updateColumn, so it is stored as its text form.
		return updateColumn("CLOCKOPENFLAG", entity.getClockOpenFlag(), "CLOCKID=?", String.valueOf(clockId));
	}

	/** Stores alarm entity's time, days, day names and open flag; returns the rows changed. */
	public int updateClock(ClockEntity entity) {
		// Goes through BaseDAO.update, so fields of entity that are null keep the values already
		// stored.
		return update(entity, "CLOCKID=?", String.valueOf(entity.getClockId()));
	}
}
