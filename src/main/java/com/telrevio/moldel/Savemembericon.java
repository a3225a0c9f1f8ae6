/*
 * Icon upload body: setters fill the account and the icon text, and toJson writes them through
 * Gson; an unset uid is written as 0, and an unset text field is left out.
 */
package com.telrevio.moldel;

import com.google.gson.Gson;

/**
 * Member icon upload request: the icon is a Base64 PNG.
 */
public class Savemembericon {

	private long uid;
	private String password;
	private String icon;

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}
}
