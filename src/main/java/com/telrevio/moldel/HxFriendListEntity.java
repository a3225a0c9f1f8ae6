/*
 * Builds the friendList request body: setters fill the account, the nested query is filled through
 * getContent or replaced by setContent, and toJson writes everything, content included, through
 * Gson's reflection.
 */
package com.telrevio.moldel;

import com.google.gson.Gson;

/**
 * The userFriend#friendList request: the account and the query it holds.
 */
public class HxFriendListEntity {

	private long uid;
	private String password;
	/**
	 * Starts non-null so a caller can fill the query through getContent without creating one.
	 */
	private HxFriendList content = new HxFriendList();

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public HxFriendList getContent() {
		return content;
	}

	public void setContent(HxFriendList content) {
		this.content = content;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}
}
