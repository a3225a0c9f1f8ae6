package com.telrevio.bluebooth;

import com.telrevio.moldel.WristBand;

/**
 * Band events for a screen: scan results, the connection, and the old protocol's pairing steps.
 */
public interface OnWristBandListener {

	/** A band was found by the scan. */
	public void onWristBandFind(WristBand dev);

	/** The band is connected; services are discovered next. */
	public void onWristBandConnected();

	/** The old protocol's pairing code was written; true when the band lit up to confirm. */
	public void onWristBandWriteLit(boolean result);

	/** The old protocol's pairing characteristic was found: time to write the pairing code. */
	public void onWristBandCharacteristic();
}
