/*
 * Collects the fields of the version check request through setters and turns them into JSON with a
 * default Gson.
 */
package com.telrevio.moldel;

import com.google.gson.Gson;

/**
 * Firmware version check request.
 */
public class Fwupdaterequest {

	private long uid;
	private String password;
	private String devicemodel;
	private int needFW;
	private String platform;
	private int deviceversion;

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setDevicemodel(String devicemodel) {
		this.devicemodel = devicemodel;
	}

	public void setNeedFW(int needFW) {
		this.needFW = needFW;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setDeviceversion(int deviceversion) {
		this.deviceversion = deviceversion;
	}

	public String toJson() {
		// Default Gson omits null strings, while uid, needFW and deviceversion are always written,
		// as 0 when unset.
		return new Gson().toJson(this);
	}
}
