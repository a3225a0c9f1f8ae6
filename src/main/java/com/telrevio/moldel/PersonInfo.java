/*
 * Holds the user's profile as Gson writes it to and reads it from UserConfig; every figure is
 * text. StepService reads height in centimetres and weight in kilograms from it with
 * Integer.parseInt, so a value that is not an integer there leaves the pedometer's defaults in
 * place. icon and uri can be set but have no getters.
 */
package com.telrevio.moldel;

/**
 * The user's profile as the screens keep it in UserConfig (Gson JSON).
 */
public class PersonInfo {

	private String icon;
	private String birthday;
	private String weight;
	private String height;
	private String nickName;
	private String uri;
	private String gender;

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
}
