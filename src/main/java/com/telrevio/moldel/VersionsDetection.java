/*
 * Version check body: setters fill the platform and version text, and toJson writes both through
 * Gson.
 */
package com.telrevio.moldel;

import com.google.gson.Gson;

/**
 * App version check request.
 */
public class VersionsDetection {

	private String os;
	private String ver;

	public void setOs(String os) {
		this.os = os;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}
}
