package com.telrevio.bluebooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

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

	private final List<String> events = new ArrayList<String>();

	@Test
	public void findsTheScaleConnectsWritesTheUserAndReportsEverySecondReading() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ScaleStandIn scale = ScaleStandIn.attach(context);
		ElectronicScaleDevice device = ElectronicScaleDevice.getInstance(context);
		device.setScaleListener(new ElectronicScaleDevice.OnElectronicScaleListener() {
			public void onElectrronicScaleFind(ElectronicScale found) {
				events.add("find " + found.getName());
			}

			public void onElectronicScaleConnected() {
				events.add("connected");
			}

			public void onElectronicScaleDisconnected() {
			}

			public void onElectronicScaleServicesDiscovered() {
				events.add("services");
			}

			public void onElectronicScaleWeightData(ScaleOnceData data) {
				events.add("user " + data.getUserId() + " " + data.getWeight() + " kg");
			}
		});
		device.startLeScan();
		scale.advertise();
		device.connectScale();
		device.writeScaleUserInfo(3, 1, 0, 172, 35, 0, 0);

		assertEquals(ScaleStandIn.ADDRESS, UserConfig.getInstance(context).getWeightAddress());
		assertArrayEquals(new byte[] { (byte) 0xFE, 3, 1, 0, (byte) 172, 35, 0, 0 }, scale.userInfo());
		assertEquals(List.of("find Scale-S1", "services", "connected", "user 3 70.5 kg", "user 3 70.4 kg"), events);
	}
}
