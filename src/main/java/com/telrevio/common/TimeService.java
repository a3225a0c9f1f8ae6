/*
 * Runs a main-looper handler that fires tick at each whole minute. tick broadcasts and then
 * schedules the next tick, so the chain keeps going until onDestroy removes it.
 */
package com.telrevio.common;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Sends com.kunket.ACTION_TIME_SERVICE at the start of every minute from the time it is started
 * until it is stopped. SportFragment.SettingBrocastReceiver keeps the band's time and data fresh
 * on it, or reconnects the band.
 */
public class TimeService extends Service {

	public static final String ACTION_TIME_SERVICE = "com.kunket.ACTION_TIME_SERVICE";
	private static final long MINUTE = 60 * 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// setPackage keeps the broadcast inside this app.
			sendBroadcast(new Intent(ACTION_TIME_SERVICE).setPackage(getPackageName()));
			scheduleTick();
		}
	};

	private void scheduleTick() {
		// Removing the pending tick first means a repeated start never runs two chains.
		handler.removeCallbacks(tick);
		// Waits until the next whole minute. At 12:00:45.300, the current time mod 60000 is 45300,
		// so the delay is 14700 ms and the tick lands on 12:01:00.000.
		handler.postDelayed(tick, MINUTE - System.currentTimeMillis() % MINUTE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		scheduleTick();
		// START_STICKY asks the system to restart the service, and with it the ticks, after it is
		// killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(tick);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
