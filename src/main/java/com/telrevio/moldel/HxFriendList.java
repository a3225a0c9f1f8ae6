/*
 * Holds the friend list query, a user id and a time, that HxFriendListEntity nests as its content
 * for Gson to write.
 */
package com.telrevio.moldel;

/**
 * Friend list query: whose friends, changed since when.
 */
public class HxFriendList {

	private long uid;
	private long getFriendTime;

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setGetFriendTime(long getFriendTime) {
		this.getFriendTime = getFriendTime;
	}
}
