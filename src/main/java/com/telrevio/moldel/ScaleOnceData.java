/*
 * Decodes one scale reading: parse reads the characteristic's value, tags it with the signed-in
 * user's name and the time of arrival, and the getters hand the figures on. There are no setters,
 * so parse is the only way to fill one.
 */
package com.telrevio.moldel;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.telrevio.util.ByteUtil;

import java.util.Arrays;

/**
 * One weight reading from the scale. The scale's data characteristic holds:
 * <pre>
 *  0    the scale user the reading is for (as written in the user info)
 *  1-2  weight in tenths of a kg, unsigned little-endian
 * </pre>
 */
public class ScaleOnceData {

	private String email;
	private int userId;
	/** kg */
	private float weight;
	private long timestamp;

	public static ScaleOnceData parse(BluetoothGattCharacteristic characteristic, Context context) {
		byte[] value = characteristic.getValue();
		ScaleOnceData data = new ScaleOnceData();
		data.email = UserConfig.getInstance(context).getUserName();
		// The mask reads the scale user as 0 to 255 rather than a signed byte.
		data.userId = value[0] & 0xFF;
		// Tenths of a kg divided by 10 give kg: a raw 655 becomes 65.5.
		data.weight = ByteUtil.bytesToInt(Arrays.copyOfRange(value, 1, 3)) / 10f;
		data.timestamp = System.currentTimeMillis();
		return data;
	}

	public String getEmail() {
		return email;
	}

	public int getUserId() {
		return userId;
	}

	public float getWeight() {
		return weight;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
