/*
 * Makes folders and deletes files by a name relative to the external storage root. Names may
 * contain sub-folders, because mkdirs creates every missing parent.
 */
package com.telrevio.common;

import android.os.Environment;

import java.io.File;

/**
 * Files on the external storage, named by their path under its root.
 */
public class FileUtils {

	/** Makes the folder dirName under the external storage root when it is missing. */
	public static File creatSDDir(String dirName) {
		File dir = new File(Environment.getExternalStorageDirectory(), dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** Deletes the file fileName under the external storage root; true when it was deleted. */
	public static boolean deleteFile(String fileName) {
		return new File(Environment.getExternalStorageDirectory(), fileName).delete();
	}
}
