/*
 * Wraps android.util.Base64 with NO_WRAP, so the encoded text never holds line breaks.
 */
package com.telrevio.util;

/**
 * Base64 text of the cloud requests (one line, no wrapping).
 */
public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
