/*
 * Holds one friend's profile as Gson fills it from the friendList answer; there are no setters, so
 * the fields get values only by deserialization, and every figure except uid stays text as the
 * server sent it.
 */
package com.telrevio.moldel;

/**
 * One friend's profile in the friend list answer.
 */
public class HxFriendListResponse {

	private String icon;
	private String nickname;
	private long uid;
	private String birthday;
	private String gender;
	private String city;
	private String height;
	private String weight;
	private String signature;

	public String getIcon() {
		return icon;
	}

	public String getNickname() {
		return nickname;
	}

	public long getUid() {
		return uid;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getGender() {
		return gender;
	}

	public String getCity() {
		return city;
	}

	public String getHeight() {
		return height;
	}

	public String getWeight() {
		return weight;
	}

	public String getSignature() {
		return signature;
	}
}
