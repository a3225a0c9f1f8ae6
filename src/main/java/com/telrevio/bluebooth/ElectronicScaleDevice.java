/*
 * Drives one Bluetooth LE body scale: it scans advertisements, takes a device whose advertising
 * data contains FFF0 after byte swapping, connects over GATT, caches the characteristics of the
 * main service and reads and writes through them. The class is both the scan callback and the GATT
 * callback, so every result arrives in the overridden methods here and goes out through
 * OnElectronicScaleListener. The expected order is startLeScan, then connectScale, then
 * writeScaleUserInfo after onElectronicScaleServicesDiscovered. A successful write to the settings
 * characteristic turns on notifications for the data characteristic, after which readings reach
 * onElectronicScaleWeightData. The gatt handle, the found scale and the characteristic list are
 * shared across all these calls.
 */
package com.telrevio.bluebooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.telrevio.moldel.ElectronicScale;
import com.telrevio.moldel.ElectronicScaleUserInfoEntity;
import com.telrevio.moldel.ScaleOnceData;
import com.telrevio.moldel.UserConfig;
import com.telrevio.util.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ElectronicScaleDevice extends BluetoothGattCallback implements
		BluetoothAdapter.LeScanCallback {

	public interface OnElectronicScaleListener {

		public void onElectrronicScaleFind(ElectronicScale mElectronicScale); // 发现体重秤设备

		public void onElectronicScaleConnected(); // 连接到体重秤

		public void onElectronicScaleDisconnected(); // 与体重秤断开连接

		public void onElectronicScaleServicesDiscovered(); // 发现体重秤服务

		public void onElectronicScaleWeightData(ScaleOnceData scaleData); // 发现体重秤数据
	}

	private final String TAG = getClass().getSimpleName();

	/**
	 * Shared instance made by getInstance; it starts with no listener, so setScaleListener must be
	 * called before any event is reported.
	 */
	private static ElectronicScaleDevice instance;
	private Context context;

	private OnElectronicScaleListener scaleListener;

	private BluetoothAdapter adapter;
	private BluetoothDevice device;
	private BluetoothGatt gatt;

	private static boolean logEnabled = true; // 日志开关


	private ElectronicScale electronicScale;


	/**
	 * Replaced in onServicesDiscovered by the main service's characteristics; until then it is
	 * empty, so lookups, reads and writes find nothing.
	 */
	private List<BluetoothGattCharacteristic> characteristics = new ArrayList<BluetoothGattCharacteristic>();

	// 状态参数
	private boolean isConnected = false;
	private boolean isScanning = false;
	private boolean isLit = false;

	// 10秒后停止查找搜索.
	private final int SCAN_PERIOD = 10000;
	private Handler mHandler = new Handler();

	/**
	 * Creates the shared instance on the first call; later calls ignore their context argument and
	 * return the same object.
	 */
	public static ElectronicScaleDevice getInstance(Context context) {
		if (instance == null) {
			instance = new ElectronicScaleDevice(context);
		}
		return instance;
	}

	public ElectronicScaleDevice(Context context) {
		this(context, null);
	}

	public ElectronicScaleDevice(Context context,
			OnElectronicScaleListener scaleListener) {
		this.adapter = ((BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		this.scaleListener = scaleListener;
		this.context = context;
	}

	/**
	 * 开始扫描周边设备
	 */
	public void startLeScan() {
		if (logEnabled) {
			Log.e(TAG, "+++ START LE SCAN +++");
		}

		// A missing or disabled adapter is looked up again from the system service before
		// scanning.
		if (adapter == null || !adapter.isEnabled()) {
			adapter = ((BluetoothManager) context
					.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		}

		// The scan stops itself after SCAN_PERIOD (10 s) even if nothing is found; a restarted scan
		// drops the earlier scan's pending stop.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stopLeScan();
			}
		}, SCAN_PERIOD);

		this.isScanning = true;
		adapter.startLeScan(this);

	}

	/**
	 * 停止扫描设备
	 */
	public void stopLeScan() {
		if (logEnabled) {
			Log.e(TAG, "+++ STOP LE SCAN +++");
		}

		this.isScanning = false;
		adapter.stopLeScan(this);

	}

	public boolean isScanning() {
		return isScanning;
	}

	@SuppressLint("NewApi")
	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		if (logEnabled) {
			Log.e(TAG, "+++ ON LE SCAN +++");
		}


		if (isElectronicScale(scanRecord)) {
			if (logEnabled) {
				Log.i(TAG, String.format("\u6d63\u64bb\u5678\u7ec9\u62cc\ue195\u6fb6\u56f7\u7d30%s\u951b\ufffd%s\u951b\ufffd", device.getName(),
						device.getAddress()));
			}
			// Each match replaces any earlier electronicScale, whose address connectScale later
			// uses.
			electronicScale = new ElectronicScale(device.getName(),
					device.getAddress());
			// The name and address are saved to UserConfig only while a listener is set.
			if (scaleListener != null) {
				scaleListener.onElectrronicScaleFind(electronicScale);
				// 存储配置信息
				UserConfig.getInstance(context).setWeightName(
						electronicScale.getName());
				UserConfig.getInstance(context).setWeightAddress(
						electronicScale.getAddress());
				UserConfig.getInstance(context).save(context);
			}
			// Scanning stops once a scale is found; other devices' advertisements let it go on.
			stopLeScan();
		}
	}

	/**
	 * 根据广播数据解析判断是否是体重秤
	 * 
	 * @param scanReord
	 * @return boolean
	 */
	private boolean isElectronicScale(byte[] scanReord) {
		// Walks the advertising data as length-prefixed structures: byte i is the length, which
		// counts the type byte; byte i+1 is the type; the remaining len-1 bytes are the payload.
		int i = 0;
		while (i < scanReord.length) {
			int len = scanReord[i];
			// Stops on a zero length, on a negative one (a length byte of 128 or more reads as
			// negative), or on a structure whose last byte would fall past the array.
			if (len <= 0 || i + len >= scanReord.length)
				break;
			int type = scanReord[i + 1];
			byte[] bytes = new byte[len - 1];
			for (int j = 0; j < len - 1; j++)
				bytes[j] = scanReord[i + 2 + j]; 
			// Payloads of even length have each byte pair swapped and odd ones are copied
			// unchanged; for example, a payload F0 FF becomes FF F0, whose hex FFF0 matches below.
			byte[] swappedBytes = new byte[len - 1];
			int index = 0;
			while (index < bytes.length) {
				if (len - 1 <= 0 || (len - 1) % 2 != 0) {
					swappedBytes[index] = bytes[index];
					index++;
				} else {
					swappedBytes[index] = bytes[index + 1];
					swappedBytes[index + 1] = bytes[index];
					index += 2;
				}
			}

			// 跳过长度字节和本段数据
			i += len + 1;
			System.out.println("len=" + len + ";type:" + type + " hex:"
					+ bytesToString(swappedBytes));

			// Returns true on the first structure whose swapped hex contains FFF0, and false once
			// every structure has been checked without a match.
			if (bytesToString(swappedBytes).indexOf("FFF0") > -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gives two uppercase hex digits per byte, with negative bytes shown unsigned: the byte -2
	 * gives FE.
	 */
	public String bytesToString(byte[] bytes) {
		StringBuilder builder = new StringBuilder(bytes.length);
		for (byte singleByte : bytes) {
			builder.append(String.format("%02X", singleByte));
		}
		return builder.toString();
	}

	/**
	 * 当前是否已经连接设备
	 */
	public boolean isConnected() {
		// True only when a GATT handle, a chosen scale and discovered characteristics all exist
		// and the last state callback was a connect; disconnect() clears gatt, so this is false
		// afterwards.
		if (gatt != null && electronicScale != null
				&& characteristics.size() != 0) {
			return isConnected;
		} else {
			return false;
		}

	}

	/**
	 * 用户信息配置
	 * 
	 * @param userId
	 * @param gender
	 * @param userType
	 * @param height
	 * @param age
	 * @param weightUnit
	 * @param checkSum
	 */
	public void writeScaleUserInfo(int userId, int gender, int userType,
			int height, int age, int weightUnit, int checkSum) {
		// Builds an eight-byte frame in the order header, id, sex, type, height, age, unit,
		// checksum. Each int is cast to byte and keeps its low eight bits, so header 254 goes out
		// as 0xFE and a height of 175 as 0xAF. The checksum is sent as given, not computed here,
		// and nothing is sent until the settings characteristic has been discovered.
		ElectronicScaleUserInfoEntity mUserInfoEntity = new ElectronicScaleUserInfoEntity();
		mUserInfoEntity.setHeader(254);
		mUserInfoEntity.setUserId(userId);
		mUserInfoEntity.setUserSex(gender);
		mUserInfoEntity.setType(userType);
		mUserInfoEntity.setHeight(height);
		mUserInfoEntity.setAge(age);
		mUserInfoEntity.setWeightUnit(weightUnit);
		mUserInfoEntity.setCheckSum(checkSum);
		byte[] userInfoBytes = { (byte) mUserInfoEntity.getHeader(),
				(byte) mUserInfoEntity.getUserId(),
				(byte) mUserInfoEntity.getUserSex(),
				(byte) mUserInfoEntity.getType(),
				(byte) mUserInfoEntity.getHeight(),
				(byte) mUserInfoEntity.getAge(),
				(byte) mUserInfoEntity.getWeightUnit(),
				(byte) mUserInfoEntity.getCheckSum() };
		writeCharacteristic(Constants.BAND_CHARACTERISTIC_SCALE_SETTING, userInfoBytes);
	}

	/**
	 * 连接体重秤
	 */
	public void connectScale() {
		if (logEnabled) {
			Log.e(TAG, "+++ CONNECT SCALE +++");
		}

		if (isScanning) {
			stopLeScan();
		}
		// Needs electronicScale set by a scan match or by setLeDeviceScale, because its address
		// selects the remote device; an existing handle is reconnected, otherwise a new one is
		// opened with autoConnect false and this object as callback.
		device = adapter.getRemoteDevice(electronicScale.getAddress());

		if (gatt != null) {
			gatt.connect();
		} else {
			gatt = device.connectGatt(context, false, this);
			gatt.connect();
		}

	}

	/**
	 * 断开连接
	 */
	public void disconnect() {
		if (gatt != null) {
			gatt.disconnect();
			// The handle is closed and cleared, so the next connectScale builds a new one through
			// connectGatt.
			gatt.close();
			gatt = null;
		}
	}

	/**
	 * 打开体重数据特征的通知
	 */
	public void setCharacteristicNotify() {
		// Needs discovered characteristics: it enables local notification for the data
		// characteristic, then writes the enable value to its configuration descriptor so the
		// scale starts sending.
		BluetoothGattCharacteristic characteristic = getCharacteristic(Constants.BAND_CHARACTERISTIC_SCALE_DATA);

		gatt.setCharacteristicNotification(characteristic, true);
		BluetoothGattDescriptor descriptor = characteristic
				.getDescriptor(Constants.CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID);
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		gatt.writeDescriptor(descriptor);
	}

	/**
	 * characteristic值改变后，调用这里面的方法.
	 */
	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		byte[] value = characteristic.getValue();
		String str = bytesToString(value);
		Log.i("info", str);

		// Every change is parsed, even when the check below drops it.
		ScaleOnceData scale = ScaleOnceData.parse(characteristic, context);

		// insertFlag starts true, so the first change is reported and clears it, the second only
		// sets it again, and so on: changes 1, 3, 5 reach the listener and every even-numbered one
		// is dropped.
		if (!insertFlag) {
			insertFlag = true;
		} else {

			if (scaleListener != null) {
				scaleListener.onElectronicScaleWeightData(scale);
			}
			insertFlag = false;
		}

	}

	// 每两次数据变化只回调一次，防止重复回传数据
	private boolean insertFlag = true;

	public boolean isWristBandLit() {
		return isLit;
	}

	/**
	 * Linear search of the cached characteristics; returns null when none matches or before
	 * discovery.
	 */
	public BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
		for (BluetoothGattCharacteristic characteristic : characteristics) {
			if (characteristic.getUuid().equals(uuid)) {
				return characteristic;
			}
		}
		return null;
	}

	/**
	 * 写特征UID
	 * 
	 * @param uuid
	 * @param value
	 */
	public void writeCharacteristic(UUID uuid, byte[] value) {
		// An uncached UUID is only logged; otherwise the write is queued and its outcome arrives
		// in onCharacteristicWrite.
		BluetoothGattCharacteristic characteristic = getCharacteristic(uuid);
		if (characteristic != null) {
			characteristic.setValue(value);

			if (gatt.writeCharacteristic(characteristic)) {
				if (logEnabled) {
					Log.i(TAG, "\u704f\u55d8\u669f\u93b9\ufffd" + bytesToString(value) + "\u9350\u6b0f\u53c6\u9417\u7470\u7ddb\u951b\u5732UID:"
							+ uuid.toString() + "\u951b\u590b\u579a\u9354\u71c2\u7d1d\u7edb\u590a\u7ddf\u9365\u70b6\u769f\u935d\u5d85\u7c32...");
				}
			} else {
				if (logEnabled) {
					Log.e(TAG, "\u9350\u6b0f\u53c6\u6fb6\u8fab\u89e6\u951b\u4e41UID\u951b\ufffd" + uuid.toString() + "\u951b\u5c7e\u669f\u93b9\ue1bb\u8d1f\u951b\ufffd"
							+ bytesToString(value));
				}
			}
		} else {
			if (logEnabled) {
				Log.w(TAG, "\u93b5\u53e5\u7b09\u9352\u5e2e\u7d19UUID" + uuid.toString() + "\u951b\u590c\u58d2\u5bf0\u4f8a\u7d1d\u9350\u6b0f\u53c6\u6fb6\u8fab\u89e6");
			}
		}
	}

	/**
	 * 读取UID指定特征的值。
	 * 
	 * @param uuid
	 */
	public void readCharacteristic(UUID uuid) {
		// An uncached UUID or a read that fails to start is only logged.
		BluetoothGattCharacteristic characteristic = getCharacteristic(uuid);
		if (characteristic != null) {
			if (gatt.readCharacteristic(characteristic)) {
				if (logEnabled) {
					Log.i(TAG, "\u7487\u8bf2\u5f47\u9417\u7470\u7ddb\u951b\u5732UID:" + uuid.toString() + "\u951b\u590b\u579a\u9354\u71c2\u7d1d\u7edb\u590a\u7ddf\u9365\u70b6\u769f\u935d\u5d85\u7c32...");
				}
			} else {
				if (logEnabled) {
					Log.e(TAG, "\u7487\u8bf2\u5f47\u6fb6\u8fab\u89e6\u951b\u4e41UID\u951b\ufffd" + uuid.toString());
				}

			}
		} else {
			if (logEnabled) {
				Log.w(TAG, "\u93b5\u53e5\u7b09\u9352\u5e2e\u7d19UUID" + uuid.toString() + "\u951b\u590c\u58d2\u5bf0\ufffd");
			}
		}
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status,
			int newState) {

		if (logEnabled) {
			Log.e(TAG, "+++ ON CONNECTION STATE CHANGE +++");
		}

		// Callbacks with a non-success status are ignored, except a disconnect (e.g. the scale went
		// out of range).
		if (status == BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
			// On connect, the callback's handle replaces the field and service discovery starts
			// before the listener hears of it. On disconnect the listener is told and isConnected
			// cleared, but the handle is kept, so connectScale reconnects it.
			switch (newState) {
			case BluetoothProfile.STATE_CONNECTED:
				if (logEnabled) {
					Log.i(TAG,
							String.format("\u6769\u70b4\u5e34%s\u951b\u6c3e\u7d19%s\u951b\u590b\u579a\u9354\ufffd",
									electronicScale.getName(),
									electronicScale.getAddress()));
				}
				// 发现服务。
				this.gatt = gatt;
				this.gatt.discoverServices();

				if (scaleListener != null) {
					scaleListener.onElectronicScaleConnected();
				}

				isConnected = true;
				break;
			case BluetoothProfile.STATE_DISCONNECTED:
				if (logEnabled) {
					Log.i(TAG,
							String.format("\u93c2\ue15e\u7d11%s\u951b\u6c3e\u7d19%s\u951b\u590b\u579a\u9354\ufffd",
									electronicScale.getName(),
									electronicScale.getAddress()));
				}

				if (scaleListener != null) {
					scaleListener.onElectronicScaleDisconnected();
				}
				isConnected = false;
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {

		if (logEnabled) {
			Log.e(TAG, "+++ ON SERVICES DISCOVERED +++");
		}

		if (status == BluetoothGatt.GATT_SUCCESS) {

			if (logEnabled) {
				Log.i(TAG,
						String.format("%s\u951b\u6c3e\u7d19%s\u951b\u590a\u5f42\u941c\u677f\u82df\u6769\u70b4\u5e34\u93c8\u5d85\u59df\u93b4\u612c\u59db",
								electronicScale.getName(),
								electronicScale.getAddress()));
			}

			// Replaces the cached list with the main scale service's characteristics; a failed
			// discovery is simply requested again, with no limit on retries.
			characteristics = gatt
					.getService(
							Constants.BAND_CHARACTERISTIC_SCALE_SERVICE_MAIN)
					.getCharacteristics();

			if (scaleListener != null) {
				scaleListener.onElectronicScaleServicesDiscovered();
			}
		} else {
			gatt.discoverServices();
			if (logEnabled) {
				Log.w(TAG, String.format("%s\u951b\u6c3e\u7d19%s\u951b\u590a\u5f42\u941c\u677f\u82df\u6769\u70b4\u5e34\u93c8\u5d85\u59df\u6fb6\u8fab\u89e6\u951b\u5c80\u59f8\u93ac\ufffd%d\u951b\u5c7e\ue11c\u9366\u3129\u5678\u93c2\u677f\u5f42\u941c\u677f\u82df\u6769\u70b4\u5e34...",
						electronicScale.getName(), electronicScale.getAddress(),
						status));
			}
		}
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		UUID uuid = characteristic.getUuid();
		if (uuid.equals(Constants.BAND_CHARACTERISTIC_SCALE_DATA)) {

		}
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {

		if (logEnabled) {
			Log.e(TAG, "+++ ON CHARACTERISTIC WRITE +++");
		}

		// Only a successful write to the settings characteristic enables notifications, which is
		// what ties writeScaleUserInfo to receiving weights.
		if (status == BluetoothGatt.GATT_SUCCESS
				&& Constants.BAND_CHARACTERISTIC_SCALE_SETTING
						.equals(characteristic.getUuid())) {
			if (logEnabled) {
				Log.i(TAG, "\u9350\u6b0f\u53c6\u9422\u3126\u57db\u6dc7\u2103\u4f05\u93b4\u612c\u59db\u951b\ufffd");
			}
			setCharacteristicNotify();
		}
	}

	public ElectronicScale getLeDeviceScale() {
		return electronicScale;
	}

	/**
	 * Lets connectScale target a known scale without scanning first.
	 */
	public void setLeDeviceScale(ElectronicScale mElectronicScale) {
		this.electronicScale = mElectronicScale;
	}

	public void setScaleListener(OnElectronicScaleListener listener) {
		this.scaleListener = listener;
	}

}
