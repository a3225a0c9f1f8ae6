/*
 * Gathers profile fields through write-only setters and serializes them with a default Gson for
 * the edit request.
 */
package com.telrevio.moldel;

import com.google.gson.Gson;

/**
 * Profile edit request.
 */
public class EdtProfile {

	private long uid;
	private String password;
	private String nickname;
	private String icon;
	private int height;
	/**
	 * Unlike the string fields, height and weight are ints, so they always appear in the JSON, as
	 * 0 when never set.
	 */
	private int weight;
	private String birthday;
	private String gender;
	private String meetset;
	private String clockset;
	private String secretset;
	private String bdaddress;

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setMeetset(String meetset) {
		this.meetset = meetset;
	}

	public void setClockset(String clockset) {
		this.clockset = clockset;
	}

	public void setSecretset(String secretset) {
		this.secretset = secretset;
	}

	public void setBdaddress(String bdaddress) {
		this.bdaddress = bdaddress;
	}

	public String toJson() {
		// Default Gson skips null fields, so a string never set is left out of the request rather
		// than sent as null.
		return new Gson().toJson(this);
	}
}
