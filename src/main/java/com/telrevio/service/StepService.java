/*
 * Counts phone steps in a started, bound service and turns them into a day total and per-minute
 * records. onSensorChanged detects steps and calls onStep, which keeps the day count, the minute
 * count and the end-of-minute timer. insertMinute turns the open minute into a LocalSport
 * broadcast, and it runs from the timer, from a step in a later minute, or from onDestroy. Screens
 * bind to set the sensitivity and a callback, which onStep feeds after every step.
 */
package com.telrevio.service;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.telrevio.moldel.LocalSport;
import com.telrevio.moldel.PersonInfo;
import com.telrevio.moldel.UserConfig;

import java.util.Calendar;

/**
 * The phone pedometer. While it runs it counts steps from the accelerometer: a step is a rise of
 * the acceleration above gravity by 40 / sensitivity m/s^2 after it has fallen back below gravity.
 * It reports the day's steps, distance (km) and calories (kcal) to the registered callback, sends
 * com.telrevio.ACTION_SERVICE_PHONE_STEPZERONER with a day's first step, and at the end of each
 * minute with steps sends com.telrevio.ACTION_SERVICE_INSERT with that minute's LocalSport
 * (extra "sport", device "G", flag 0) for SportFragment.SettingBrocastReceiver to store.
 */
public class StepService extends Service implements SensorEventListener {

	public static final String ACTION_SERVICE_INSERT = "com.telrevio.ACTION_SERVICE_INSERT";
	public static final String ACTION_SERVICE_PHONE_STEPZERONER = "com.telrevio.ACTION_SERVICE_PHONE_STEPZERONER";
	private static final long MINUTE = 60 * 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private SensorManager sensorManager;
	private IStepServiceCallback callback;
	/**
	 * A higher value lowers the threshold: 20 needs 2 m/s^2 above gravity and 10 needs 4; 0 makes
	 * the threshold infinite, so no step counts.
	 */
	private int sensitivity = 20;
	/**
	 * Set again only by a reading below gravity, so one swing above the threshold counts as one
	 * step.
	 */
	private boolean armed;
	/** the day the count belongs to, as year * 1000 + day of year */
	private int countDay;
	private int steps;
	/**
	 * Start of the open minute on the clock, in epoch milliseconds.
	 */
	private long minuteStart;
	/**
	 * Steps since minuteStart not yet sent; 0 means no minute is open and no timer is posted.
	 */
	private int minuteSteps;
	/** metres per step */
	private float stride = 0.7f;
	/** kg */
	private float weight = 60;

	private final Runnable endOfMinute = new Runnable() {
		@Override
		public void run() {
			insertMinute();
		}
	};

	private final IStepService.Stub binder = new IStepService.Stub() {
		@Override
		public void registerCallback(IStepServiceCallback cb) {
			callback = cb;
		}

		@Override
		public void setSensitivity(int value) {
			sensitivity = value;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		UserConfig config = UserConfig.getInstance(this);
		if (!TextUtils.isEmpty(config.getUserInfo())) {
			PersonInfo person = new Gson().fromJson(config.getUserInfo(), PersonInfo.class);
			try {
				// A height of 170 gives 170 * 0.415 / 100 = 0.7055 m a step; a height that is not
				// an integer keeps both defaults, and a bad weight alone keeps the default weight.
				stride = Integer.parseInt(person.getHeight()) * 0.415f / 100;
				weight = Integer.parseInt(person.getWeight());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		Calendar now = Calendar.getInstance();
		countDay = dayOf(now);
		// The stored count is resumed only when its stored day of the month equals today's;
		// otherwise counting starts at 0.
		if (config.getPhoneStepTime() == now.get(Calendar.DAY_OF_MONTH) && !TextUtils.isEmpty(config.getDailyStep())) {
			steps = Integer.parseInt(config.getDailyStep());
		}
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY has the system recreate the service after it is killed, which runs onCreate
		// again.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		sensorManager.unregisterListener(this);
		handler.removeCallbacks(endOfMinute);
		// The timer is removed first and the open minute is then sent, so its steps are not lost
		// when the service stops.
		insertMinute();
		super.onDestroy();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// The length of the acceleration vector is about 9.81 m/s^2 at rest, whatever the phone's
		// orientation.
		float a = (float) Math.sqrt(x * x + y * y + z * z);
		if (a < SensorManager.STANDARD_GRAVITY) {
			armed = true;
		} else if (armed && a > SensorManager.STANDARD_GRAVITY + 40f / sensitivity) {
			armed = false;
			onStep();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private void onStep() {
		long now = System.currentTimeMillis();
		// A step after the open minute has ended sends that minute first, in case its timer has
		// not run yet.
		if (minuteSteps > 0 && now - minuteStart >= MINUTE) {
			insertMinute();
		}
		Calendar cal = Calendar.getInstance();
		// On a new day the total restarts, so the first step after midnight sets steps to 1 and
		// sends the first-step broadcast.
		if (dayOf(cal) != countDay) {
			countDay = dayOf(cal);
			steps = 0;
		}
		if (minuteSteps == 0) {
			// Rounds down to the clock minute: at 10:15:42.300 minuteStart is 10:15:00.000, and
			// the timer fires 17.7 s later.
			minuteStart = now - now % MINUTE;
			handler.postDelayed(endOfMinute, minuteStart + MINUTE - now);
		}
		minuteSteps++;
		steps++;
		if (steps == 1) {
			sendBroadcast(new Intent(ACTION_SERVICE_PHONE_STEPZERONER).setPackage(getPackageName()));
		}
		if (callback != null) {
			// 1000 steps with a 0.7 m stride make 0.7 km, and at 60 kg that gives 60 * 0.7 * 1.036
			// = 43.5 kcal.
			float km = steps * stride / 1000;
			try {
				callback.stepsChanged(steps, km, calories(km));
			} catch (RemoteException e) {
				// Reports stop until a screen registers a callback again.
				callback = null;
			}
		}
	}

	/** Sends the record of the minute's steps, if it has any. */
	private void insertMinute() {
		// Any posted timer is cancelled, because the minute it was set for is being sent now.
		handler.removeCallbacks(endOfMinute);
		if (minuteSteps == 0) {
			return;
		}
		Calendar cal = Calendar.getInstance();
		// The record is dated by the minute the steps fell in, not by when it is sent.
		cal.setTimeInMillis(minuteStart);
		LocalSport sport = new LocalSport();
		sport.setEmail(UserConfig.getInstance(this).getUserName());
		sport.setYear(cal.get(Calendar.YEAR));
		// Calendar months are 0-based, so 1 is added to match the band records.
		sport.setMonth(cal.get(Calendar.MONTH) + 1);
		sport.setDay(cal.get(Calendar.DAY_OF_MONTH));
		sport.setHour(cal.get(Calendar.HOUR_OF_DAY));
		sport.setMinute(cal.get(Calendar.MINUTE));
		sport.setSteps(minuteSteps);
		sport.setDistance(minuteSteps * stride / 1000);
		sport.setCalorie(calories(sport.getDistance()));
		sport.setDevice("G");
		sport.setTimestamp(minuteStart);
		// Cleared before broadcasting, so the next step opens a new minute and posts a new timer.
		minuteSteps = 0;
		sendBroadcast(new Intent(ACTION_SERVICE_INSERT).setPackage(getPackageName()).putExtra("sport", sport));
	}

	/** kcal for walking km kilometres */
	private float calories(float km) {
		return weight * km * 1.036f;
	}

	private static int dayOf(Calendar cal) {
		// The 32nd day of year Y gives Y * 1000 + 32; a day of the year is at most 366, so
		// different days never share a value.
		return cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
	}
}
