/*
 * Pairs a scanned scale's name and address, set once in the constructor and read through getters;
 * there are no setters.
 */
package com.telrevio.moldel;

/**
 * A scale found by a scan.
 */
public class ElectronicScale {

	private String name;
	private String address;

	public ElectronicScale(String name, String address) {
		this.name = name;
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
}
