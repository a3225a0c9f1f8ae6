/*
 * Pairs a band's name and address with its signal strength. The two-argument constructor sets rssi
 * to 0 for a band rebuilt from storage rather than seen in a scan. getPairCodeBytes returns a new
 * array on every call, so a caller may change it without touching PAIR_CODE.
 */
package com.telrevio.moldel;

/**
 * A band found by a scan, or the bound band rebuilt from its stored name and address.
 */
public class WristBand {

	/** Written to the old protocol's pairing characteristic: one byte, as the band expects. */
	private static final byte PAIR_CODE = 0x01;

	private String name;
	private String address;
	private int rssi;

	public WristBand(String name, String address) {
		this(name, address, 0);
	}

	public WristBand(String name, String address, int rssi) {
		this.name = name;
		this.address = address;
		this.rssi = rssi;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public int getRssi() {
		return rssi;
	}

	public byte[] getPairCodeBytes() {
		return new byte[] { PAIR_CODE };
	}
}
