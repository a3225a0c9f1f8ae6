/*
 * A plain bean for one user's day totals, with getters and setters. It holds the yyyyMMdd date
 * beside separate year, month and day numbers, plus steps, distance, calories and sportDua.
 */
package com.telrevio.moldel;

/**
 * One day's totals as the server keeps them (dlPedoData) or as the band last reported them. date is
 * yyyyMMdd.
 */
public class DownloadEntity {

	private String email;
	/**
	 * Nothing here keeps date in step with the year, month and day fields; each setter changes
	 * only its own field.
	 */
	private String date;
	private int year;
	private int month;
	private int day;
	private int step;
	private float dist;
	private float calos;
	/**
	 * Left at 0 until set; DownloadSportDAO changes the stored value for a date through its
	 * SPORTDUA update.
	 */
	private int sportDua;

	public DownloadEntity() {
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

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public float getDist() {
		return dist;
	}

	public void setDist(float dist) {
		this.dist = dist;
	}

	public float getCalos() {
		return calos;
	}

	public void setCalos(float calos) {
		this.calos = calos;
	}

	public int getSportDua() {
		return sportDua;
	}

	public void setSportDua(int sportDua) {
		this.sportDua = sportDua;
	}
}
