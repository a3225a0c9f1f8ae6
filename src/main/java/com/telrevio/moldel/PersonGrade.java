/*
 * Grade request body: setters fill the account, and toJson writes both fields through Gson's
 * reflection.
 */
package com.telrevio.moldel;

import com.google.gson.Gson;

/**
 * Grade request.
 */
public class PersonGrade {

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
