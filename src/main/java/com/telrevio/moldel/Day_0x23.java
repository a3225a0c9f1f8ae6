/*
 * Holds one day's totals for a user as a plain bean: steps, distance, calorie, active and sleep
 * times, a timestamp and two status flags. It has getters and setters and no checks.
 */
package com.telrevio.moldel;

/**
 * One day's totals from the band (new protocol 0x23 packet or old daily read). date is yyyyMMdd0000,
 * sporttime is active minutes and _uploaded is 1 once sent to the server.
 */
public class Day_0x23 {

	private String email;
	private String date;
	private int steps;
	private float distance;
	private float calorie;
	private int sporttime;
	private int sleeptime;
	private long timestamp;
	/**
	 * An int that defaults to 0, so a new object counts as not yet sent until set_uploaded(1) is
	 * called.
	 */
	private int _uploaded;
	private int _converted;

	/**
	 * Leaves every field at its default: null strings, zero numbers and both flags 0.
	 */
	public Day_0x23() {
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public float getCalorie() {
		return calorie;
	}

	public void setCalorie(float calorie) {
		this.calorie = calorie;
	}

	public int getSporttime() {
		return sporttime;
	}

	public void setSporttime(int sporttime) {
		this.sporttime = sporttime;
	}

	public int getSleeptime() {
		return sleeptime;
	}

	public void setSleeptime(int sleeptime) {
		this.sleeptime = sleeptime;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int get_uploaded() {
		return _uploaded;
	}

	public void set_uploaded(int _uploaded) {
		this._uploaded = _uploaded;
	}

	public int get_converted() {
		return _converted;
	}

	public void set_converted(int _converted) {
		this._converted = _converted;
	}
}
