/*
 * A plain bean of a user, a date text and a float weight, with getters, setters and a no-argument
 * constructor.
 */
package com.telrevio.moldel;

/**
 * A weight reading as the server keeps it. date is yyyyMMddHHmm, weight in kg.
 */
public class DownloadScaleEntity {

	private String email;
	private String date;
	/**
	 * A float, so fractional readings such as 62.4 keep their decimal.
	 */
	private float weight;

	public DownloadScaleEntity() {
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
}
