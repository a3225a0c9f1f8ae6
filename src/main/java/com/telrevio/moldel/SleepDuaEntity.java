/*
 * Holds one night's deep and light sleep as a table row that DCSQLiteOpenHelper creates;
 * reflection-based code builds it with the no-argument constructor and fills and reads it through
 * the getter/setter pairs. It has the same email, timestamp and _uploaded columns as the other
 * stored records.
 */
package com.telrevio.moldel;

/**
 * A night's sleep recorded on this phone. date is yyyyMMdd, the durations are in minutes.
 */
public class SleepDuaEntity {

	private String email;
	private String date;
	private int deepSleep;
	private int lightSleep;
	private long timestamp;
	private int _uploaded;

	public SleepDuaEntity() {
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

	public int getDeepSleep() {
		return deepSleep;
	}

	public void setDeepSleep(int deepSleep) {
		this.deepSleep = deepSleep;
	}

	public int getLightSleep() {
		return lightSleep;
	}

	public void setLightSleep(int lightSleep) {
		this.lightSleep = lightSleep;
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
}
