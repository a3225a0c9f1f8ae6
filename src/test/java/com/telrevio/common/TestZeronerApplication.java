/*
 * Resets singleton state by reflection before the real start-up, and drains the serial AsyncTask
 * queue before the real shutdown; both overrides call the superclass last.
 */
package com.telrevio.common;

import com.telrevio.dao.DaoFactory;
import com.telrevio.moldel.UserConfig;
import com.telrevio.sqlite.DCSQLiteOpenHelper;

import android.os.AsyncTask;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The application Robolectric starts for each test in place of ZeronerApplication. It drops the
 * process-wide singletons a former test left behind (they hold that test's context and database),
 * and gives every media source a length so that MediaPlayer.create(R.raw.song) works. When the
 * test ends it waits for the cloud calls still running, so that none answers into the next test.
 */
public class TestZeronerApplication extends ZeronerApplication {

	@Override
	public void onCreate() {
		try {
			for (Class<?> type : new Class<?>[] { DaoFactory.class, DCSQLiteOpenHelper.class, UserConfig.class }) {
				// Every listed class must keep a static field named instance; if one is missing,
				// this throws and every test fails at start-up.
				java.lang.reflect.Field field = type.getDeclaredField("instance");
				field.setAccessible(true);
				// The helper is closed before its reference is dropped, so the former test's
				// database connection does not linger.
				if (field.get(null) instanceof DCSQLiteOpenHelper) {
					((DCSQLiteOpenHelper) field.get(null)).close();
				}
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		super.onCreate();
	}

	@Override
	public void onTerminate() {
		CountDownLatch drained = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this countdown fires only once
		// every task queued before it has finished. The wait gives up after 20 seconds.
		AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
		try {
			drained.await(20, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		super.onTerminate();
	}
}
