package com.telrevio.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.telrevio.util.Constants;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Bluetooth LE scale (test scope), played under Robolectric's Bluetooth shadows.
 * It advertises the 0xFFF0 service, offers its settings (write) and data (notify)
 * characteristics, keeps the user info the app writes, and once the app then turns the data
 * notifications on it sends each of its weights, in ScaleOnceData's layout, twice (the scale
 * repeats every reading).
 *
 * Use: {@code ScaleStandIn scale = ScaleStandIn.attach(context);} set {@link #weights}, let the
 * app scan ({@link #advertise()}), connect and write the user info.
 */
public class ScaleStandIn {

	public static final String ADDRESS = "C0:FF:EE:00:00:F0";
	public static final String NAME = "Scale-S1";

	/** kg */
	public final List<Float> weights = new ArrayList<Float>(Arrays.asList(70.5f, 70.4f));
	public final BluetoothDevice device;
	private final BluetoothAdapter adapter;
	private BluetoothGattCallback app;
	private byte[] userInfo;

	private ScaleStandIn(Context context) {
		adapter = BandStandIn.adapter(context);
		shadowOf(adapter).setEnabled(true);
		device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName(NAME);
		shadowOf(device).setGattConnectionInterceptor(this::onGatt);
	}

	/** Puts a scale in range, and makes the app's scale singleton forget an earlier test's scale. */
	public static ScaleStandIn attach(Context context) {
		try {
			Field instance = com.telrevio.bluebooth.ElectronicScaleDevice.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return new ScaleStandIn(context);
	}

	/** Sends the scale's advertisement (flags, the 0xFFF0 service, its name) to every LE scan. */
	public void advertise() {
		byte[] record = new byte[31];
		byte[] head = { 2, 0x01, 0x06, 3, 0x03, (byte) 0xF0, (byte) 0xFF, 9, 0x09 };
		System.arraycopy(head, 0, record, 0, head.length);
		System.arraycopy(NAME.getBytes(), 0, record, head.length, NAME.length());
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<BluetoothAdapter.LeScanCallback>(
				shadowOf(adapter).getLeScanCallbacks())) {
			callback.onLeScan(device, -60, record);
		}
	}

	/** The user info the app wrote last, or null. */
	public byte[] userInfo() {
		return userInfo;
	}

	private void onGatt(BluetoothGatt gatt) {
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		app = shadow.getGattCallback();
		shadow.setGattCallback(new Link());
		BluetoothGattService service = new BluetoothGattService(Constants.BAND_CHARACTERISTIC_SCALE_SERVICE_MAIN,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BandStandIn.characteristic(service, 0xFFF1, BluetoothGattCharacteristic.PROPERTY_WRITE);
		shadow.allowCharacteristicNotification(
				BandStandIn.characteristic(service, 0xFFF4, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
		shadow.addDiscoverableService(service);
	}

	private class Link extends BluetoothGattCallback {

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
			if (ch.getUuid().equals(Constants.BAND_CHARACTERISTIC_SCALE_SETTING)) {
				userInfo = ch.getValue();
			}
			app.onCharacteristicWrite(g, ch, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			app.onDescriptorWrite(g, descriptor, status);
			BluetoothGattCharacteristic data = descriptor.getCharacteristic();
			if (userInfo == null || !data.getUuid().equals(Constants.BAND_CHARACTERISTIC_SCALE_DATA)
					|| !Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
				return;
			}
			for (float kg : weights) {
				int tenths = Math.round(kg * 10);
				for (int twice = 0; twice < 2; twice++) {
					data.setValue(new byte[] { userInfo[1], (byte) tenths, (byte) (tenths >> 8) });
					app.onCharacteristicChanged(g, data);
				}
			}
		}
	}
}
