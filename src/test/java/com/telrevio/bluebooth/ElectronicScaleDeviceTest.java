/*
 * Drives the ElectronicScaleDevice returned by getInstance against a ScaleStandIn through
 * Robolectric's Bluetooth shadows. Every listener callback is recorded as a string in events so a
 * test can assert their order. device() installs that recording listener before any scan or
 * connect. The first test checks discovery, the user record written to the scale and the readings
 * reported. The second checks that both lost links and explicit disconnects close their GATT
 * objects.
 */
package com.telrevio.bluebooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.telrevio.devices.BandStandIn;
import com.telrevio.devices.ScaleStandIn;
import com.telrevio.moldel.ElectronicScale;
import com.telrevio.moldel.ScaleOnceData;
import com.telrevio.moldel.UserConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ElectronicScaleDeviceTest {

	/**
	 * JUnit creates a new instance for each test, so each test starts with an empty list. Entries
	 * read like "find Scale-S1" or "user 3 70.5 kg".
	 */
	private final List<String> events = new ArrayList<String>();

	private final Context context = RuntimeEnvironment.getApplication();

	private ElectronicScaleDevice device() {
		ElectronicScaleDevice device = ElectronicScaleDevice.getInstance(context);
		device.setScaleListener(new ElectronicScaleDevice.OnElectronicScaleListener() {
			public void onElectrronicScaleFind(ElectronicScale found) {
				events.add("find " + found.getName());
			}

			public void onElectronicScaleConnected() {
				events.add("connected");
			}

			public void onElectronicScaleDisconnected() {
				events.add("disconnected");
			}

			public void onElectronicScaleServicesDiscovered() {
				events.add("services");
			}

			public void onElectronicScaleWeightData(ScaleOnceData data) {
				events.add("user " + data.getUserId() + " " + data.getWeight() + " kg");
			}
		});
		return device;
	}

	@Test
	public void findsTheScaleConnectsWritesTheUserAndReportsEverySecondReading() throws Exception {
		ScaleStandIn scale = ScaleStandIn.attach(context);
		ElectronicScaleDevice device = device();
		device.startLeScan();
		// An advertising band is brought in during the scan, so the events assertion shows that
		// the listener reports only the scale.
		BandStandIn.attach(context, "Band-W5", true).advertise();
		scale.advertise();
		device.connectScale();
		// The scale is expected to receive these seven values after a 0xFE byte, each cast to a
		// byte, so 172 is stored as the signed byte -84.
		device.writeScaleUserInfo(3, 1, 0, 172, 35, 0, 0);

		assertEquals(ScaleStandIn.ADDRESS, UserConfig.getInstance(context).getWeightAddress());
		assertArrayEquals(new byte[] { (byte) 0xFE, 3, 1, 0, (byte) 172, 35, 0, 0 }, scale.userInfo());
		// 'services' is expected before 'connected', followed by two readings for user 3 in this
		// order.
		assertEquals(List.of("find Scale-S1", "services", "connected", "user 3 70.5 kg", "user 3 70.4 kg"), events);
	}

	/** A scale out of range is reported as gone; a disconnect closes the link, and a reconnect opens a new one. */
	@Test
	public void lostAndEndedLinksAreReportedAndClosed() throws Exception {
		ScaleStandIn scale = ScaleStandIn.attach(context);
		ElectronicScaleDevice device = device();
		device.startLeScan();
		scale.advertise();
		device.connectScale();
		assertTrue(device.isConnected());
		// The shadow device raises a disconnected state change with status 8, standing for the
		// scale going out of range.
		shadowOf(scale.device).simulateGattConnectionChange(8, BluetoothProfile.STATE_DISCONNECTED);
		assertFalse(device.isConnected());
		assertEquals("disconnected", events.get(events.size() - 1));

		device.connectScale();
		device.disconnect();
		device.connectScale();
		device.disconnect();
		// Two GATT objects are expected on the shadow device, and every one of them must be
		// closed.
		List<BluetoothGatt> links = shadowOf(scale.device).getBluetoothGatts();
		assertEquals(2, links.size());
		for (BluetoothGatt link : links) {
			assertTrue(shadowOf(link).isClosed());
		}
	}
}
