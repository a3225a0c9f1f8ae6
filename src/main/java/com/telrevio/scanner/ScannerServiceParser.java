/*
 * Tells whether a Bluetooth LE advertisement lists a given service. decodeDeviceAdvData walks the
 * structures one by one, expands each 16-bit UUID onto the Bluetooth base UUID, rebuilds each
 * 128-bit UUID with readLong, and returns at the first match. Null data, or a walk that ends
 * without a match, gives false.
 */
package com.telrevio.scanner;

import java.util.UUID;

/**
 * Reads the service UUIDs a Bluetooth LE device lists in its advertisement.
 */
public class ScannerServiceParser {

	private static final int UUIDS_16_BIT_INCOMPLETE = 0x02;
	private static final int UUIDS_16_BIT_COMPLETE = 0x03;
	private static final int UUIDS_128_BIT_INCOMPLETE = 0x06;
	private static final int UUIDS_128_BIT_COMPLETE = 0x07;
	/** The Bluetooth base UUID that a 16-bit UUID stands in for, with the 16 bits at 0x0000. */
	private static final long BASE_UUID_LSB = 0x800000805F9B34FBL;
	private static final long BASE_UUID_MSB = 0x0000000000001000L;

	/**
	 * True when the advertisement's structures (a length byte, a type byte, length-1 data bytes)
	 * list the service, as a 16-bit or a 128-bit UUID (both little-endian).
	 */
	public static boolean decodeDeviceAdvData(byte[] data, UUID requiredUUID) {
		if (data == null) {
			return false;
		}
		int i = 0;
		while (i < data.length) {
			int len = data[i] & 0xFF;
			// A zero length ends the walk, and so does a structure that would run past the array:
			// with 10 bytes, len 9 at i 0 ends at index 9 and is read, but len 10 would end at
			// index 10.
			if (len == 0 || i + len >= data.length) {
				break;
			}
			int type = data[i + 1] & 0xFF;
			if (type == UUIDS_16_BIT_INCOMPLETE || type == UUIDS_16_BIT_COMPLETE) {
				for (int j = i + 2; j + 1 <= i + len; j += 2) {
					long uuid16 = (data[j] & 0xFF) | ((data[j + 1] & 0xFF) << 8);
					// Bytes 0x0F 0x18 give 0x180F, which is shifted 32 bits into the high long to
					// form 0000180f-0000-1000-8000-00805f9b34fb.
					if (requiredUUID.equals(new UUID(BASE_UUID_MSB | (uuid16 << 32), BASE_UUID_LSB))) {
						return true;
					}
				}
			} else if (type == UUIDS_128_BIT_INCOMPLETE || type == UUIDS_128_BIT_COMPLETE) {
				// Each 16-byte UUID comes least significant byte first, so its last 8 bytes make
				// the high long.
				for (int j = i + 2; j + 15 <= i + len; j += 16) {
					if (requiredUUID.equals(new UUID(readLong(data, j + 8), readLong(data, j)))) {
						return true;
					}
				}
			}
			// len counts the type and data bytes but not the length byte itself, hence the + 1.
			i += len + 1;
		}
		return false;
	}

	/** The little-endian long at data[offset..offset+7]. */
	private static long readLong(byte[] data, int offset) {
		long value = 0;
		// Reading from offset + 7 down puts the last byte on top: bytes 01 02 followed by six
		// zeros give 0x0201.
		for (int k = 7; k >= 0; k--) {
			value = (value << 8) | (data[offset + k] & 0xFF);
		}
		return value;
	}
}
