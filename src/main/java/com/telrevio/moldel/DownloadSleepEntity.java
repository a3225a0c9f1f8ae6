/*
 * A plain bean of a user, a yyyyMMdd date and deep and light sleep minutes, with getters, setters
 * and a no-argument constructor.
 */
package com.telrevio.moldel;

/**
 * A night's sleep as the server keeps it. date is yyyyMMdd, the durations are in minutes.
 */
public class DownloadSleepEntity {

	private String email;
	private String date;
	/**
	 * Deep and light minutes are kept apart; a night of 90 deep and 300 light gives 390 in all
	 * only when a caller adds them.
	 */
	private int deepSleep;
	private int lightSleep;

	public DownloadSleepEntity() {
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
}
