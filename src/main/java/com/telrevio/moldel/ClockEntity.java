/*
 * Holds one alarm's state: its id, on flag, hour, mintune, repeat week bits and clockDate text. It
 * has plain getters and setters and no range checks.
 */
package com.telrevio.moldel;

/**
 * One of the six alarms kept in the base-data table. clockOpenFlag is 1 when the alarm is on, week
 * holds the repeat days as bits.
 */
public class ClockEntity {

	private int clockId;
	private int clockOpenFlag;
	private int hour;
	private int mintune;
	private int week;
	private String clockDate;

	public ClockEntity() {
	}

	/**
	 * Leaves clockId, hour, mintune and week at 0 and clockDate null; only the on flag is set.
	 */
	public ClockEntity(int clockOpenFlag) {
		this.clockOpenFlag = clockOpenFlag;
	}

	/**
	 * Sets the id and on flag; hour and mintune stay 0 and no repeat bit is set until the setters
	 * run.
	 */
	public ClockEntity(int clockId, int clockOpenFlag) {
		this.clockId = clockId;
		this.clockOpenFlag = clockOpenFlag;
	}

	public int getClockId() {
		return clockId;
	}

	public void setClockId(int clockId) {
		this.clockId = clockId;
	}

	public int getClockOpenFlag() {
		return clockOpenFlag;
	}

	public void setClockOpenFlag(int clockOpenFlag) {
		this.clockOpenFlag = clockOpenFlag;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMintune() {
		return mintune;
	}

	public void setMintune(int mintune) {
		this.mintune = mintune;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public String getClockDate() {
		return clockDate;
	}

	public void setClockDate(String clockDate) {
		this.clockDate = clockDate;
	}
}
