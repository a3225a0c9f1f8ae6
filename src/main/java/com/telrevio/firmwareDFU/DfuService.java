package com.telrevio.firmwareDFU;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The app's firmware update service that HardwareUpdateActivity starts with the firmware file and
 * the band's address; it reports the transfer to the screen through the local broadcasts of
 * DfuBaseService.
 */
public class DfuService extends DfuBaseService {
}
