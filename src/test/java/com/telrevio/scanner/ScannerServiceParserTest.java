/*
 * Checks that decodeDeviceAdvData finds a wanted service UUID in a raw advertisement. The UUID may
 * sit in the 128-bit list, or in the 16-bit list read against the Bluetooth base UUID. An
 * advertisement that carries it in neither list is rejected.
 */
package com.telrevio.scanner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telrevio.util.Constants;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class ScannerServiceParserTest {

	/** An advertisement: flags, the 128-bit service list with uuid, a heart-rate 16-bit list, a name. */
	private static byte[] advertisement(UUID uuid) {
		// Bluetooth LE advertising structures are length, type, value. The four here take 3 + 18 +
		// 4 + 6 = 31 bytes, which fills the buffer exactly.
		ByteBuffer b = ByteBuffer.allocate(31).order(ByteOrder.LITTLE_ENDIAN);
		b.put(new byte[] { 2, 0x01, 0x06, 17, 0x07 });
		// Little-endian order with the low half first writes the UUID byte-reversed, which is the
		// order advertisements carry it in.
		b.putLong(uuid.getLeastSignificantBits()).putLong(uuid.getMostSignificantBits());
		b.put(new byte[] { 3, 0x03, 0x0D, 0x18, 5, 0x09, 'I', '5', 'D', 'F' });
		return b.array();
	}

	@Test
	public void tellsTheDfuServiceApart() {
		assertTrue(ScannerServiceParser.decodeDeviceAdvData(advertisement(Constants.UPDATE_SERVICE_MAIN),
				Constants.UPDATE_SERVICE_MAIN));
		assertFalse(ScannerServiceParser.decodeDeviceAdvData(advertisement(UUID.randomUUID()),
				Constants.UPDATE_SERVICE_MAIN));
		// the 16-bit list: 0x180D read against the base UUID
		assertTrue(ScannerServiceParser.decodeDeviceAdvData(advertisement(UUID.randomUUID()),
				UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb")));
	}
}
