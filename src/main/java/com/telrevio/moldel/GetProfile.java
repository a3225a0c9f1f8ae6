/*
 * Holds the uid and password of a profile request and writes them as JSON with a default Gson.
 */
package com.telrevio.moldel;

import com.google.gson.Gson;

/**
 * Profile download request.
 */
public class GetProfile {

	private long uid;
	private String password;

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}
}
