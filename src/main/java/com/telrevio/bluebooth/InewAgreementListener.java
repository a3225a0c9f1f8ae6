package com.telrevio.bluebooth;

import com.telrevio.moldel.WristBand;

/**
 * Band events for a screen that speaks the new protocol.
 */
public interface InewAgreementListener {

	/** A band was found by the scan. */
	public void onWristBandFindNewAgreement(WristBand dev);

	/** The new protocol's write characteristic was found: packets can be written. */
	public void onCharacteristicWriteData();
}
