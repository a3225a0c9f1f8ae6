/*
 * Checks TimeService and the receivers around it under Robolectric's paused main looper, moving
 * simulated time forward instead of waiting. The first test counts broadcasts of the time-service
 * action while the service runs and after it is destroyed. The second sends that action by hand
 * and expects exactly one more 0x27-header packet at a connected BandStandIn. It then sends
 * boot-completed and expects TimeService to be started.
 */
package com.telrevio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.telrevio.dao.ClockDAO;
import com.telrevio.dao.DaoFactory;
import com.telrevio.devices.BandStandIn;
import com.telrevio.moldel.ClockEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Collections;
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
		// 121 simulated seconds leave room for two one-minute ticks, so at least two are required.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		int seen = ticks.get();
		assertTrue("ticks " + seen, seen >= 2);
		service.destroy();
		// Three more simulated minutes with the service destroyed must add no tick at all.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		assertEquals(seen, ticks.get());
	}

	/** SportFragment's receiver: the tick asks a connected band for its day; boot starts the tick. */
	@Test
	public void tickReadsTheConnectedBandsDayAndBootStartsTheTick() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		ClockDAO clocks = (ClockDAO) DaoFactory.getInstance(app).getDAO(DaoFactory.CLOCK_DATA);
		for (int i = 1; i < 7; i++) {
			clocks.insert(new ClockEntity(i, 1)); // the alarms as the first launch stores them
		}
		BandStandIn band = BandStandIn.connect(app, true);
		// The count is taken before the broadcast, so only the packet the broadcast causes is
		// measured, whatever the connection itself sent.
		int reads = Collections.frequency(band.headers(), 0x27);
		app.sendBroadcast(new Intent("com.kunket.ACTION_TIME_SERVICE").setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		// The packet may arrive after the looper is idle, so this polls up to 250 times at 20 ms,
		// five seconds, for the count to move.
		for (int i = 0; i < 250 && Collections.frequency(band.headers(), 0x27) == reads; i++) {
			Thread.sleep(20);
		}
		assertEquals(reads + 1, Collections.frequency(band.headers(), 0x27));

		// Earlier starts are cleared so that getNextStartedService returns the start the boot
		// broadcast causes.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TimeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
