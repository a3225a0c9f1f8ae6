package com.telrevio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TimeServiceTest {

	@Test
	public void ticksEachMinuteUntilStopped() {
		final AtomicInteger ticks = new AtomicInteger();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ticks.incrementAndGet();
			}
		}, new IntentFilter("com.kunket.ACTION_TIME_SERVICE"), Context.RECEIVER_NOT_EXPORTED);
		ServiceController<TimeService> service = Robolectric.buildService(TimeService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		int seen = ticks.get();
		assertTrue("ticks " + seen, seen >= 2);
		service.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		assertEquals(seen, ticks.get());
	}
}
