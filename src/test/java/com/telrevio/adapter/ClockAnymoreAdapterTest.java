/*
 * Checks that ClockAnymoreAdapter's on/off button writes an alarm's open flag to the clock table,
 * sets ZeronerApplication.ALERT_FLAG and broadcasts the clock action. It also checks that
 * rebinding a recycled row to another alarm triggers none of this. Six alarms at 7:05 are inserted
 * and read back ordered by CLOCKID, so the row at position 2 is the one queried as 3.
 */
package com.telrevio.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telrevio.common.ZeronerApplication;
import com.telrevio.dao.ClockDAO;
import com.telrevio.dao.DaoFactory;
import com.telrevio.moldel.ClockEntity;
import com.telrevio.wolder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClockAnymoreAdapterTest {

	@Test
	public void toggleStoresTheAlarmFlagAndBroadcasts() {
		Application app = RuntimeEnvironment.getApplication();
		ClockDAO clockDAO = (ClockDAO) DaoFactory.getInstance(app).getDAO(DaoFactory.CLOCK_DATA);
		for (int i = 1; i < 7; i++) {
			ClockEntity clock = new ClockEntity(i, 1);
			clock.setHour(7);
			clock.setMintune(5);
			clockDAO.insert(clock);
		}
		List<ClockEntity> clocks = clockDAO.query(null, null, null, null, null, "CLOCKID", null);
		ClockAnymoreAdapter adapter = new ClockAnymoreAdapter(app, clocks);
		// The minutes come out zero-padded: a minute value of 5 shows as 7:05.
		View row = adapter.getView(2, null, new ListView(app));
		assertEquals("7:05", ((TextView) row.findViewById(R.id.clock_time_ring)).getText().toString());
		// Cleared first, so the later check for 1 proves that the click set it.
		ZeronerApplication.ALERT_FLAG = 0;

		row.findViewById(R.id.button_open_clock).performClick();
		// The first click turns alarm 3 off and leaves alarm 2 on. The second click below turns
		// alarm 3 back on.
		assertEquals(0, clockDAO.query(3L).getClockOpenFlag());
		assertEquals(1, clockDAO.query(2L).getClockOpenFlag());
		assertEquals(1, ZeronerApplication.ALERT_FLAG);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("com.kunket.ACTION_CLOCK_CLOCKID", sent.get(sent.size() - 1).getAction());

		row.findViewById(R.id.button_open_clock).performClick();
		assertEquals(1, clockDAO.query(3L).getClockOpenFlag());

		// the row recycled for an alarm that is off changes no other alarm
		clocks.get(3).setClockOpenFlag(0);
		shadowOf(app).clearBroadcastIntents();
		// Binding the same row to position 3, whose flag is 0, must not fire the toggle. Alarm 3
		// keeps its 1 and no clock broadcast is sent.
		adapter.getView(3, row, new ListView(app));
		assertEquals(1, clockDAO.query(3L).getClockOpenFlag());
		assertTrue(shadowOf(app).getBroadcastIntents().stream().noneMatch(i -> "com.kunket.ACTION_CLOCK_CLOCKID".equals(i.getAction())));
	}
}
