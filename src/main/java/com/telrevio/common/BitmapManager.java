/*
 * Fetches a picture over HTTP with 15-second connect and read timeouts and decodes the whole
 * stream into a Bitmap. The stream is closed and then the connection is dropped, even when
 * decoding throws.
 */
package com.telrevio.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches pictures by their address.
 */
public class BitmapManager {

	/** Downloads the picture at url; null when its bytes are no picture. */
	public static Bitmap getImage(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
