/*
 * A read-only holder of the check answer; with no setters or constructor arguments, its fields can
 * only be filled by reflection such as Gson's.
 */
package com.telrevio.moldel;

/**
 * Firmware version check answer: needupdate is 1 when fw points to a newer image.
 */
public class FwupdateResponse {

	private int needupdate;
	private String fw;
	private int deviceversion;

	public int getNeedupdate() {
		return needupdate;
	}

	public String getFw() {
		return fw;
	}

	public int getDeviceversion() {
		return deviceversion;
	}
}
