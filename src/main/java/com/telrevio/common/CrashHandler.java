/*
 * A single shared handler that init installs as the default uncaught-exception handler. It keeps
 * the handler it replaced, logs each crash with the thread and package names, and then passes the
 * crash on to that earlier handler.
 */
package com.telrevio.common;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception before handing it on to the default handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static final CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Skips installing when it is already the default. The handler it found is still recorded
		// above.
		if (defaultHandler != this) {
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// context is set by init, the only call that installs this handler, so it is present by
		// the time a crash arrives.
		Log.e(TAG, "uncaught exception in " + thread.getName() + " of " + context.getPackageName(), ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
