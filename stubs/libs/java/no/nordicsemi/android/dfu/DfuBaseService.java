package no.nordicsemi.android.dfu;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the DFU (device firmware update) service base of the Nordic DFU library; the
 * library on Maven Central broadcasts through androidx, which the app's support-v4 receiver never
 * hears. The firmware target is a plain stand-in that takes the whole file: the file named by
 * EXTRA_FILE_PATH is read, and its transfer is reported through support-v4's
 * LocalBroadcastManager as BROADCAST_PROGRESS (PROGRESS_CONNECTING, each percent from 0 to 100,
 * PROGRESS_DISCONNECTING, PROGRESS_COMPLETED), or as BROADCAST_ERROR when the file is missing,
 * unreadable or empty.
 */
public abstract class DfuBaseService extends IntentService {

	public static final String EXTRA_FILE_PATH = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH";
	public static final String EXTRA_DATA = "no.nordicsemi.android.dfu.extra.EXTRA_DATA";
	public static final String EXTRA_PART_CURRENT = "no.nordicsemi.android.dfu.extra.EXTRA_PART_CURRENT";
	public static final String EXTRA_PARTS_TOTAL = "no.nordicsemi.android.dfu.extra.EXTRA_PARTS_TOTAL";
	public static final String BROADCAST_PROGRESS = "no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS";
	public static final String BROADCAST_ERROR = "no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR";

	public static final int PROGRESS_CONNECTING = -1;
	public static final int PROGRESS_DISCONNECTING = -5;
	public static final int PROGRESS_COMPLETED = -6;
	public static final int ERROR_FILE_NOT_FOUND = 0x1001;
	public static final int ERROR_FILE_EMPTY = 0x1002;

	public DfuBaseService() {
		super("DfuBaseService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		byte[] firmware;
		try {
			firmware = Files.readAllBytes(new File(String.valueOf(intent.getStringExtra(EXTRA_FILE_PATH))).toPath());
		} catch (IOException e) {
			broadcast(BROADCAST_ERROR, ERROR_FILE_NOT_FOUND);
			return;
		}
		if (firmware.length == 0) {
			broadcast(BROADCAST_ERROR, ERROR_FILE_EMPTY);
			return;
		}
		broadcast(BROADCAST_PROGRESS, PROGRESS_CONNECTING);
		for (int percent = 0; percent <= 100; percent++) {
			broadcast(BROADCAST_PROGRESS, percent);
		}
		broadcast(BROADCAST_PROGRESS, PROGRESS_DISCONNECTING);
		broadcast(BROADCAST_PROGRESS, PROGRESS_COMPLETED);
	}

	private void broadcast(String action, int value) {
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_DATA, value);
		intent.putExtra(EXTRA_PART_CURRENT, 1);
		intent.putExtra(EXTRA_PARTS_TOTAL, 1);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
