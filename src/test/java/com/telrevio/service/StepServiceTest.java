/*
 * Drives the step service with simulated accelerometer readings and checks both of its outputs.
 * Each counted step must reach a callback registered through the service's binder. After a minute
 * of main-looper time, a broadcast must carry that minute's record. The service is built, started
 * and bound through Robolectric, and the main looper only advances when the test idles it.
 */
package com.telrevio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.telrevio.moldel.LocalSport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StepServiceTest {

	@Test
	public void accelerometerStepsReachCallbackAndMinuteRecord() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Added to the shadow sensor manager before the service is built, so the sensor is already
		// there whenever the service looks for one.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		Intent intent = new Intent(app, StepService.class);
		StepService service = Robolectric.buildService(StepService.class, intent).create().startCommand(0, 1).get();
		final List<Integer> reported = new ArrayList<Integer>();
		// as SportFragment's ServiceConnection does
		IStepService binder = IStepService.Stub.asInterface(service.onBind(intent));
		binder.registerCallback(new IStepServiceCallback.Stub() {
			@Override
			public void stepsChanged(int value, float distance, float calorie) {
				assertTrue(distance > 0 && calorie > 0);
				reported.add(value);
			}
		});
		binder.setSensitivity(20);
		// rest, a strong peak, rest, a weak peak (under the threshold), rest, a strong peak held, rest, a peak
		float[] magnitudes = { 9.0f, 13f, 9.0f, 10.5f, 9.0f, 13f, 13f, 9.0f, 12.5f };
		for (float a : magnitudes) {
			// Only z is set, so each reading's magnitude is just a. The three strong peaks give
			// the counts 1 to 3, with the held pair counting once.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] { 0, 0, a }).build());
		}
		assertEquals("[1, 2, 3]", reported.toString());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The service's first broadcast must be the zeroing action.
		assertEquals("com.telrevio.ACTION_SERVICE_PHONE_STEPZERONER", sent.get(0).getAction());

		// Advancing the main looper's clock by a minute runs whatever the service has scheduled in
		// that time. The newest broadcast must then be the insert carrying the three steps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		sent = shadowOf(app).getBroadcastIntents();
		Intent insert = sent.get(sent.size() - 1);
		assertEquals("com.telrevio.ACTION_SERVICE_INSERT", insert.getAction());
		LocalSport sport = (LocalSport) insert.getSerializableExtra("sport");
		assertEquals(3, sport.getSteps());
		assertEquals("G", sport.getDevice());
	}
}
