/*
 * Tells whether external storage is mounted and chooses the root folder for files from that.
 */
package com.telrevio.chekversion;

import android.os.Environment;

public class CommonUtil {

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The storage root with a trailing slash: the SD card when there is one, else the data folder. */
	public static String getRootFilePath() {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		}
		// Without a mounted card, the data folder's path plus "/data/" is used.
		return Environment.getDataDirectory().getAbsolutePath() + "/data/";
	}
}
