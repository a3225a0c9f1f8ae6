/*
 * Collects the fields of a download request through setters only and turns them into JSON with a
 * default Gson.
 */
package com.telrevio.moldel;

import com.google.gson.Gson;

/**
 * Sport data download request; times are yyyyMMddHHmm.
 */
public class DlPedoData {

	private long uid;
	private String password;
	private String granu;
	private String data_type;
	private String startTime;
	private String endTime;

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setGranu(String granu) {
		this.granu = granu;
	}

	public void setData_type(String data_type) {
		this.data_type = data_type;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String toJson() {
		// Default Gson omits null fields, so strings never set are left out, while uid is always
		// written, as 0 if unset.
		return new Gson().toJson(this);
	}
}
