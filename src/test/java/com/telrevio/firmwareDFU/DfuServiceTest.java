/*
 * Runs DfuService on a small firmware file, then on a missing file and on an empty one, and reads
 * the outcome from the progress and error broadcasts sent through LocalBroadcastManager. runDfu
 * records each broadcast as P or E followed by its data value. It keeps polling until the final
 * progress value -6 or any error appears.
 */
package com.telrevio.firmwareDFU;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DfuServiceTest {

	private static final String PROGRESS = "no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS";
	private static final String ERROR = "no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR";

	/** Runs DfuService on the file as HardwareUpdateActivity starts it; returns "action value" lines until the last. */
	private List<String> runDfu(File firmware) throws Exception {
		final List<String> got = new ArrayList<String>();
		Context context = RuntimeEnvironment.getApplication();
		IntentFilter filter = new IntentFilter(PROGRESS);
		filter.addAction(ERROR);
		// Each call registers a new receiver with its own list, so a second run in the same test
		// sees only its own broadcasts.
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				got.add((PROGRESS.equals(intent.getAction()) ? "P" : "E")
						+ intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0));
			}
		}, filter);
		Intent service = new Intent(context, DfuService.class);
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", firmware.getPath());
		Robolectric.buildService(DfuService.class, service).create().startCommand(0, 1);
		// Up to 500 rounds of 10 ms. Idling the main looper is needed because
		// LocalBroadcastManager delivers on the main thread; without it the list would stay empty.
		for (int i = 0; i < 500 && !(got.contains("P-6") || got.toString().contains("E")); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return got;
	}

	@Test
	public void firmwareFileIsReportedUpToCompletion() throws Exception {
		File firmware = new File(RuntimeEnvironment.getApplication().getCacheDir(), "V6.hex");
		// Five bytes forming the start of a hex record; the test expects the service to carry them
		// through to completion.
		Files.write(firmware.toPath(), new byte[] { ':', '1', '0', '0', '0' });
		List<String> got = runDfu(firmware);
		assertTrue(got.toString(), got.contains("P0") && got.contains("P99") && got.contains("P100"));
		assertTrue(got.indexOf("P99") < got.indexOf("P100"));
		// Progress must pass 0, then 99, then 100, and end on -6.
		assertEquals("P-6", got.get(got.size() - 1));
	}

	@Test
	public void missingOrEmptyFileIsAnError() throws Exception {
		File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.hex");
		List<String> got = runDfu(missing);
		// Each failure must produce exactly one broadcast, an error, with no progress before it.
		assertEquals(1, got.size());
		assertTrue(got.get(0).startsWith("E"));
		File empty = new File(missing.getParentFile(), "empty.hex");
		empty.createNewFile();
		got = runDfu(empty);
		assertEquals(1, got.size());
		assertTrue(got.get(0).startsWith("E"));
	}
}
