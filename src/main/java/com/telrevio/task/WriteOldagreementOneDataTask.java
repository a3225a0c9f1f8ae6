/*
 * A Runnable for BackgroundThreadManager's queue: when the worker runs it, it hands the UUID and
 * the bytes to the WristBandDevice singleton's writeCharacteristic. The array is kept without a
 * copy until then.
 */
package com.telrevio.task;

import android.content.Context;

import com.telrevio.bluebooth.WristBandDevice;

import java.util.UUID;

/**
 * Writes one value to one of the old protocol's characteristics.
 */
public class WriteOldagreementOneDataTask implements Runnable {

	private final Context context;
	private final UUID uuid;
	private final byte[] data;

	public WriteOldagreementOneDataTask(Context context, UUID uuid, byte[] data) {
		this.context = context;
		this.uuid = uuid;
		this.data = data;
	}

	@Override
	public void run() {
		WristBandDevice.getInstance(context).writeCharacteristic(uuid, data);
	}
}
