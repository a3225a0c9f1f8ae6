/*
 * Sign-in and registration body: setters fill the e-mail and password, and toJson writes both
 * through Gson, which leaves out a field that is still null.
 */
package com.telrevio.moldel;

import com.google.gson.Gson;

/**
 * Sign-in and registration request: the account's e-mail and password.
 */
public class Register {

	private String email;
	private String password;

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}
}
