/*
 * Holds the band's model, update mode, firmware version, address and font mode, and turns them
 * into JSON with a default Gson for storage.
 */
package com.telrevio.moldel;

import com.google.gson.Gson;

/**
 * The band's firmware information (new protocol, answer 0x00), kept as JSON in UserConfig.
 */
public class FMdeviceInfo {

	private String model;
	/** Firmware update mode, as the update screens branch on it. */
	private int oadmode;
	private String swversion;
	/**
	 * Kept apart from swversion, and setting one does not change the other, so a caller changing
	 * one must set the other itself to keep them matching.
	 */
	private int intSwversion;
	private String bleAddr;
	/** Font the band displays with: 1 or 2 a font library on the band, else bitmaps from the phone. */
	private int dispWithFont;

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public int getOadmode() {
		return oadmode;
	}

	public void setOadmode(int oadmode) {
		this.oadmode = oadmode;
	}

	public String getSwversion() {
		return swversion;
	}

	public void setSwversion(String swversion) {
		this.swversion = swversion;
	}

	public int getIntSwversion() {
		return intSwversion;
	}

	public void setIntSwversion(int intSwversion) {
		this.intSwversion = intSwversion;
	}

	public String getBleAddr() {
		return bleAddr;
	}

	public void setBleAddr(String bleAddr) {
		this.bleAddr = bleAddr;
	}

	public int getDispWithFont() {
		return dispWithFont;
	}

	public void setDispWithFont(int dispWithFont) {
		this.dispWithFont = dispWithFont;
	}

	public String toJson() {
		// Default Gson omits null strings, so an unset model or address is missing from the stored
		// JSON rather than written as null.
		return new Gson().toJson(this);
	}
}
