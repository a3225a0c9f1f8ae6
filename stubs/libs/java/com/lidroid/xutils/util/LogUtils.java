/*
 * xUtils stand-in: a small working replacement of the outside xUtils library, written for this app.
 * LogUtils.i logs at info level, tagged with the calling class.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	private LogUtils() {
	}

	public static void i(String msg) {
		String caller = new Throwable().getStackTrace()[1].getClassName();
		// The library's tag also names the method and line.
		Log.i(caller.substring(caller.lastIndexOf('.') + 1), msg);
	}
}
