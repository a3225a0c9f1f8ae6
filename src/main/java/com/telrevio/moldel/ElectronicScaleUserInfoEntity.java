/*
 * A plain bean of eight int values for one scale user, with getters and setters and no range
 * checks.
 */
package com.telrevio.moldel;

/**
 * A scale user: the eight values ElectronicScaleDevice sends to the scale, and one of the ten rows
 * kept in the base-data table.
 */
public class ElectronicScaleUserInfoEntity {

	private int userId;
	private int header;
	private int userSex;
	private int type;
	private int height;
	private int age;
	private int weightUnit;
	/**
	 * Stored as given; nothing here computes it from the other values, so changing another field
	 * leaves it stale.
	 */
	private int checkSum;

	public ElectronicScaleUserInfoEntity() {
	}

	/**
	 * Sets only userId and type; header, sex, height, age, unit and checkSum stay 0 until set.
	 */
	public ElectronicScaleUserInfoEntity(int userId, int type) {
		this.userId = userId;
		this.type = type;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getHeader() {
		return header;
	}

	public void setHeader(int header) {
		this.header = header;
	}

	public int getUserSex() {
		return userSex;
	}

	public void setUserSex(int userSex) {
		this.userSex = userSex;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getWeightUnit() {
		return weightUnit;
	}

	public void setWeightUnit(int weightUnit) {
		this.weightUnit = weightUnit;
	}

	public int getCheckSum() {
		return checkSum;
	}

	public void setCheckSum(int checkSum) {
		this.checkSum = checkSum;
	}
}
