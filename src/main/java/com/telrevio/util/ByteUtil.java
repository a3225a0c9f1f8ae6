/*
 * Static conversions between packet bytes and ints or hex text. Each one reads the whole array it
 * is given, so callers pass exactly the bytes of one field.
 */
package com.telrevio.util;

/**
 * Byte helpers for the band's packets. Multi-byte numbers from the band are little-endian and
 * unsigned; a firmware version is four bytes, major first.
 */
public class ByteUtil {

	/** Unsigned little-endian value of up to four bytes: {0x10, 0x27} gives 10000. */
	public static int bytesToInt(byte[] bytes) {
		int value = 0;
		// Going from the last byte down makes the first byte the least significant. With five or
		// more bytes the last ones are shifted out, and four bytes whose last byte is 0x80 or more
		// give a negative int.
		for (int i = bytes.length - 1; i >= 0; i--) {
			value = (value << 8) | (bytes[i] & 0xFF);
		}
		return value;
	}

	/** Four version bytes, major first, as one comparable number: 1.2.3.4 gives 0x01020304. */
	public static int bytesToIntForVersion(byte[] bytes) {
		int value = 0;
		for (byte b : bytes) {
			value = (value << 8) | (b & 0xFF);
		}
		return value;
	}

	/** Two upper-case hex digits per byte, in order: {0xC0, 0x01} gives "C001". */
	public static String byteArrayToString(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (byte b : bytes) {
			// %02X prints a byte's unsigned value, so 0xC0 stays "C0" and never becomes a negative
			// number.
			builder.append(String.format("%02X", b));
		}
		return builder.toString();
	}
}
