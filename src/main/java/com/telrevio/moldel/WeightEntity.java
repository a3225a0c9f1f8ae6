/*
 * Holds one scale weight as a table row that DCSQLiteOpenHelper creates; the no-argument
 * constructor and getter/setter pairs let reflection-based code build, fill and read rows. Unlike
 * ScaleOnceData, it keeps a text date and drops the scale user.
 */
package com.telrevio.moldel;

/**
 * A weight reading from the scale. date is yyyyMMddHHmm, weight in kg.
 */
public class WeightEntity {

	private String email;
	private String date;
	private float weight;
	private long timestamp;
	private int _uploaded;

	public WeightEntity() {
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

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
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
