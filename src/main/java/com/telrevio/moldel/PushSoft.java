/*
 * Holds one notification text with its user and day as a table row that DCSQLiteOpenHelper
 * creates; the no-argument constructor and getter/setter pairs let reflection-based code build and
 * fill rows. uid is text here, unlike the long uid in the request classes.
 */
package com.telrevio.moldel;

/**
 * A notification text already sent to the band for a user (uid) on a given day.
 */
public class PushSoft {

	private String uid;
	private String message;
	private int year;
	private int month;
	private int day;

	public PushSoft() {
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}
}
