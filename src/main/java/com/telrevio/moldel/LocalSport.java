package com.telrevio.moldel;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * One per-minute sport record from the band (device "B") or the phone pedometer (device "G").
 * flag 0 marks a sport record; _uploaded is 1 once sent to the server. live marks a packet that only
 * tells of new data and is not stored.
 */
public class LocalSport implements Serializable {

	private static final long serialVersionUID = 1L;

	private String email;
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int flag;
	private int steps;
	private float distance;
	private float calorie;
	private String device;
	private long timestamp;
	private int _uploaded;
	private transient boolean live;

	public LocalSport() {
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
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

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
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

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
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

	public boolean isLive() {
		return live;
	}

	public void setLive(boolean live) {
		this.live = live;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}
}
