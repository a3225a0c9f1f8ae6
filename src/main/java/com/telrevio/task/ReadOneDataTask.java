/*
 * A Runnable for BackgroundThreadManager's queue: when the worker reaches it, it asks the
 * WristBandDevice singleton to read the characteristic with the given UUID.
 */
package com.telrevio.task;

import android.content.Context;

import com.telrevio.bluebooth.WristBandDevice;

import java.util.UUID;

/**
 * Reads one of the old protocol's characteristics; the answer arrives in onCharacteristicRead.
 */
public class ReadOneDataTask implements Runnable {

	private final Context context;
	private final UUID uuid;

	public ReadOneDataTask(Context context, UUID uuid) {
		this.context = context;
		this.uuid = uuid;
	}

	@Override
	public void run() {
		WristBandDevice.getInstance(context).readCharacteristic(uuid);
	}
}
