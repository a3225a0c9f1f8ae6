/*
 * A Runnable that, when a queue's worker runs it, passes its bytes, kept without a copy, to the
 * WristBandDevice singleton's writeDataToWristBand.
 */
package com.telrevio.task;

import android.content.Context;

import com.telrevio.bluebooth.WristBandDevice;

/**
 * Writes one new-protocol packet (or one 20-byte piece of it) to the band.
 */
public class WriteOneDataTask implements Runnable {

	private final Context context;
	private final byte[] data;

	public WriteOneDataTask(Context context, byte[] data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public void run() {
		WristBandDevice.getInstance(context).writeDataToWristBand(data);
	}
}
