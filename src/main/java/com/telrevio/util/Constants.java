/*
 * Builds every UUID except the update service's from a 16-bit id through uuid16, which places the
 * id in the Bluetooth base UUID. The old-protocol fields are grouped under their two services, the
 * new protocol has one service with a write and a notify characteristic, and the scale has its own
 * service. The notification descriptor is the standard one every notify characteristic carries.
 */
package com.telrevio.util;

import java.util.UUID;

/**
 * Every Bluetooth LE UUID the app names: the band's old-protocol services and characteristics
 * (one characteristic per value), the band's new-protocol service (one write and one notify
 * characteristic carrying framed packets), the scale's 0xFFF0 service and the firmware update
 * service that a band in update mode advertises.
 */
public class Constants {

	private static UUID uuid16(int id) {
		// %04x gives four lower-case hex digits: 0xFF20 gives
		// "0000ff20-0000-1000-8000-00805f9b34fb". An id above 0xFFFF would print more digits and
		// push the hyphens out of place.
		return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
	}

	/** Client characteristic configuration descriptor (0x2902), for notifications. */
	public static final UUID BAND_DES_UUID = uuid16(0x2902);
	/**
	 * A second name for the same descriptor UUID.
	 */
	public static final UUID CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID = BAND_DES_UUID;

	// old protocol
	public static final UUID BAND_SERVICE_MAIN = uuid16(0xFF20);
	public static final UUID BAND_CHARACTERISTIC_PAIR = uuid16(0xFF21);
	public static final UUID BAND_CHARACTERISTIC_DATE = uuid16(0xFF22);
	public static final UUID BAND_CHARACTERISTIC_DAILY = uuid16(0xFF23);
	public static final UUID BAND_CHARACTERISTIC_SPORT = uuid16(0xFF24);
	public static final UUID BAND_CHARACTERISTIC_BATTERY = uuid16(0xFF25);
	public static final UUID BAND_CHARACTERISTIC_SEDENTARY = uuid16(0xFF26);
	public static final UUID BAND_CHARACTERISTIC_ALARM = uuid16(0xFF27);
	public static final UUID BAND_CHARACTERISTIC_USER = uuid16(0xFF28);
	public static final UUID BAND_CHARACTERISTIC_POWER_SAVING = uuid16(0xFF29);
	public static final UUID BAND_SERVICE_PHONE_ALERT = uuid16(0xFF30);
	public static final UUID BAND_CHARACTERISTIC_PHONE_ALERT = uuid16(0xFF31);

	// new protocol: 0x21 0xFF header len data... out, 0x22 0xFF header len data... in
	public static final UUID BAND_SERVICE_MAIN_NEW = uuid16(0xFF60);
	/**
	 * Packets go out as writes to 0xFF61, and answers come back as notifications on 0xFF62. Those
	 * notifications need BAND_DES_UUID enabled on the characteristic first.
	 */
	public static final UUID BAND_CHARACTERISTIC_NEW_WRITE = uuid16(0xFF61);
	public static final UUID BAND_CHARACTERISTIC_NEW_NOTIFY = uuid16(0xFF62);

	// scale
	public static final UUID BAND_CHARACTERISTIC_SCALE_SERVICE_MAIN = uuid16(0xFFF0);
	public static final UUID BAND_CHARACTERISTIC_SCALE_SETTING = uuid16(0xFFF1);
	public static final UUID BAND_CHARACTERISTIC_SCALE_DATA = uuid16(0xFFF4);

	/** Firmware update (DFU) service of a band in update mode. */
	public static final UUID UPDATE_SERVICE_MAIN = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
}
