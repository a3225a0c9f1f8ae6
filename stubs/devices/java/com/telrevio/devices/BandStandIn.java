// Stand-in (test scope): plays the wristband, a Bluetooth LE device, under Robolectric; see the class comment.
package com.telrevio.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telrevio.bluebooth.WristBandDevice;
import com.telrevio.task.BackgroundThreadManager;
import com.telrevio.task.NewAgreementBackgroundThreadManager;
import com.telrevio.util.Constants;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the wristband (a Bluetooth LE device; test scope). It plays the band under
 * Robolectric's Bluetooth shadows: it advertises, connects when the app opens a GATT link, offers
 * the old protocol's characteristics or the new protocol's write/notify pair, and answers the
 * app's requests in the byte layouts that DailySport.parse and LocalSport.parse document.
 *
 * New protocol answers (to packets 0x21 0xFF header length data...):
 * 0x00 device info, 0x01 battery, 0x11 band time, 0x10 sets the band time, 0x27 today's totals,
 * 0x23 the stored day then today's totals, 0x25 the stored minutes then an end marker (live);
 * press(1) and press(2) send the selfie and find-phone button packets (0x40).
 * Old protocol: readable date, daily, sport (one stored minute a read, then the end marker),
 * battery, sedentary and alarm characteristics; writes are kept as they come.
 *
 * Use: {@code BandStandIn band = BandStandIn.attach(context, "Band-W5", true);} then let the app
 * scan ({@link #advertise()}) and connect, or call {@link #connect(Context, boolean)} for a band
 * the app has found, connected and synced.
 */
public class BandStandIn {

	public static final String ADDRESS = "C0:FF:EE:00:00:01";

	/** Band clock minus phone clock. */
	public volatile long clockOffsetMillis;
	public int battery = 80;
	/** Four ASCII characters; "5+" in it selects the font-library alerts. */
	public String model = "W5+ ";
	public int fontLib = 2;
	/** Today's totals: steps, tens of metres, tenths of a kcal. */
	public int[] today = { 4321, 312, 1875 };
	/** Yesterday's totals, or null for none. */
	public int[] yesterday = { 6000, 450, 2400 };
	/** Stored minutes: minutes before the band was put in range, steps, tens of metres, tenths of a kcal. */
	public final List<int[]> minutes = new ArrayList<int[]>(Arrays.asList(new int[] { 30, 120, 9, 50 },
			new int[] { 20, 80, 6, 33 }));

	public final BluetoothDevice device;
	private final BluetoothAdapter adapter;
	private final String name;
	private final boolean newProtocol;
	/** When the stored minutes were recorded up to; they keep their times on every read. */
	private final long recordedAt = Calendar.getInstance().getTimeInMillis();
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic notify;
	private final List<byte[]> packets = Collections.synchronizedList(new ArrayList<byte[]>());
	private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private byte[] partial;
	private int sportIndex;
	private volatile boolean holdAcks;
	private final Queue<Runnable> heldAcks = new ConcurrentLinkedQueue<Runnable>();

	private BandStandIn(Context context, String name, boolean newProtocol) {
		this.name = name;
		this.newProtocol = newProtocol;
		adapter = adapter(context);
		shadowOf(adapter).setEnabled(true);
		device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::onGatt);
	}

	/**
	 * Puts a band in range. name may be null: the device then has no name and the name is only in
	 * its advertisement. Clears what an earlier test left in the app's band singletons and queues.
	 */
	public static BandStandIn attach(Context context, String name, boolean newProtocol) {
		reset();
		return new BandStandIn(context, name, newProtocol);
	}

	/**
	 * A band the app found, connected and synced, as SportFragment does it: scan, setLeDevice,
	 * connect, then the time passes for service discovery and the start-up writes.
	 */
	public static BandStandIn connect(Context context, boolean newProtocol) {
		BandStandIn band = attach(context, "Band-W5", newProtocol);
		WristBandDevice wristBand = WristBandDevice.getInstance(context);
		wristBand.setLeDevice(new com.telrevio.moldel.WristBand(band.name, ADDRESS));
		wristBand.connect();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		if (newProtocol) {
			band.awaitHeader(0x18, 5000);
		}
		return band;
	}

	/** Sends the band's advertisement to every running LE scan. */
	public void advertise() {
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<BluetoothAdapter.LeScanCallback>(
				shadowOf(adapter).getLeScanCallbacks())) {
			callback.onLeScan(device, -55, scanRecord(name == null ? "Band-W5" : name));
		}
	}

	/** Flags, then the complete local name, padded with zeros to 31 bytes. */
	public static byte[] scanRecord(String localName) {
		byte[] text = localName.getBytes(StandardCharsets.US_ASCII);
		byte[] record = new byte[31];
		record[0] = 2;
		record[1] = 0x01;
		record[2] = 0x06;
		record[3] = (byte) (text.length + 1);
		record[4] = 0x09;
		System.arraycopy(text, 0, record, 5, text.length);
		return record;
	}

	/** Whole new-protocol packets the band took, in order. */
	public List<byte[]> packets() {
		synchronized (packets) {
			return new ArrayList<byte[]>(packets);
		}
	}

	/** Headers of the packets the band took, in order. */
	public List<Integer> headers() {
		List<Integer> headers = new ArrayList<Integer>();
		for (byte[] packet : packets()) {
			headers.add(packet[2] & 0xFF);
		}
		return headers;
	}

	/** Old protocol: "R xxxx" for a read, "W xxxx" for a write, xxxx the characteristic's short id. */
	public List<String> log() {
		synchronized (log) {
			return new ArrayList<String>(log);
		}
	}

	/** The last value written to an old-protocol characteristic. */
	public byte[] value(UUID uuid) {
		return gatt.getService(uuid.equals(Constants.BAND_CHARACTERISTIC_PHONE_ALERT) ? Constants.BAND_SERVICE_PHONE_ALERT
				: Constants.BAND_SERVICE_MAIN).getCharacteristic(uuid).getValue();
	}

	/** Waits until the old protocol's log holds count entries; false if it did not in time. */
	public boolean awaitLog(int count, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (log.size() < count) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			sleep(20);
		}
		return true;
	}

	/** Waits until the band has taken a packet with this header; false if none came in time. */
	public boolean awaitHeader(int header, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			if (headers().contains(header)) {
				return true;
			}
			sleep(20);
		}
		return false;
	}

	/** While held, the band takes writes but does not confirm them. */
	public void holdAcks(boolean hold) {
		holdAcks = hold;
	}

	/** Confirms the oldest write held back; false if none was. */
	public boolean releaseAck() {
		Runnable ack = heldAcks.poll();
		if (ack != null) {
			ack.run();
		}
		return ack != null;
	}

	/** A press of the band's button: 1 selfie, 2 find the phone. */
	public void press(int id) {
		send(0x40, new byte[] { (byte) id });
	}

	/** Forgets the app's band instance and any queued band work, so a test starts afresh. */
	public static void reset() {
		try {
			Field instance = WristBandDevice.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
			for (Object queue : new Object[] { BackgroundThreadManager.getInstance(),
					NewAgreementBackgroundThreadManager.getInstance() }) {
				Field tasks = queue.getClass().getDeclaredField("tasks");
				tasks.setAccessible(true);
				((Queue<?>) tasks.get(queue)).clear();
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static BluetoothAdapter adapter(Context context) {
		return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	static BluetoothGattCharacteristic characteristic(BluetoothGattService service, int id, int properties) {
		BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid(id), properties,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		ch.addDescriptor(new BluetoothGattDescriptor(Constants.BAND_DES_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(ch);
		return ch;
	}

	static UUID uuid(int id) {
		return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
	}

	private static int shortId(UUID uuid) {
		return (int) (uuid.getMostSignificantBits() >>> 32) & 0xFFFF;
	}

	private void onGatt(BluetoothGatt newGatt) {
		gatt = newGatt;
		ShadowBluetoothGatt shadow = shadowOf(newGatt);
		app = shadow.getGattCallback();
		shadow.setGattCallback(new Link());
		int rw = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE;
		if (newProtocol) {
			BluetoothGattService service = new BluetoothGattService(Constants.BAND_SERVICE_MAIN_NEW,
					BluetoothGattService.SERVICE_TYPE_PRIMARY);
			characteristic(service, 0xFF61, BluetoothGattCharacteristic.PROPERTY_WRITE);
			notify = characteristic(service, 0xFF62, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
			shadow.addDiscoverableService(service);
			shadow.allowCharacteristicNotification(notify);
		} else {
			BluetoothGattService main = new BluetoothGattService(Constants.BAND_SERVICE_MAIN,
					BluetoothGattService.SERVICE_TYPE_PRIMARY);
			for (int id = 0xFF21; id <= 0xFF29; id++) {
				characteristic(main, id, rw);
			}
			BluetoothGattService alert = new BluetoothGattService(Constants.BAND_SERVICE_PHONE_ALERT,
					BluetoothGattService.SERVICE_TYPE_PRIMARY);
			characteristic(alert, 0xFF31, BluetoothGattCharacteristic.PROPERTY_WRITE);
			shadow.addDiscoverableService(main);
			shadow.addDiscoverableService(alert);
			main.getCharacteristic(Constants.BAND_CHARACTERISTIC_DATE).setValue(time());
			main.getCharacteristic(Constants.BAND_CHARACTERISTIC_DAILY).setValue(day(0, today, true));
			main.getCharacteristic(Constants.BAND_CHARACTERISTIC_BATTERY).setValue(new byte[] { (byte) battery });
			main.getCharacteristic(Constants.BAND_CHARACTERISTIC_SEDENTARY).setValue(new byte[8]);
			main.getCharacteristic(Constants.BAND_CHARACTERISTIC_ALARM).setValue(new byte[32]);
			nextSport(main.getCharacteristic(Constants.BAND_CHARACTERISTIC_SPORT));
		}
		// in range: the link comes up as soon as the app's call returns
		new Handler(Looper.getMainLooper()).post(() -> newGatt.connect());
	}

	/** Band time: year - 2000, month - 1, day - 1, hour, minute, second. */
	private byte[] time() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis() + clockOffsetMillis);
		return new byte[] { (byte) (c.get(Calendar.YEAR) - 2000), (byte) c.get(Calendar.MONTH),
				(byte) (c.get(Calendar.DAY_OF_MONTH) - 1), (byte) c.get(Calendar.HOUR_OF_DAY),
				(byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND) };
	}

	/** A day in DailySport's layout (16-byte form). */
	private static byte[] day(int daysAgo, int[] totals, boolean live) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		byte[] v = new byte[16];
		v[0] = (byte) (c.get(Calendar.YEAR) - 2000);
		v[1] = (byte) c.get(Calendar.MONTH);
		v[2] = (byte) (c.get(Calendar.DAY_OF_MONTH) - 1);
		v[3] = (byte) (live ? 1 : 0);
		le(v, 4, totals[0], 4);
		le(v, 8, totals[1], 2);
		le(v, 10, totals[2], 2);
		return v;
	}

	/** A minute in LocalSport's layout; null gives the end marker (now). */
	private byte[] minute(int[] record) {
		Calendar c = Calendar.getInstance();
		if (record != null) {
			c.setTimeInMillis(recordedAt);
			c.add(Calendar.MINUTE, -record[0]);
		}
		byte[] v = new byte[13];
		v[0] = (byte) (c.get(Calendar.YEAR) - 2000);
		v[1] = (byte) c.get(Calendar.MONTH);
		v[2] = (byte) (c.get(Calendar.DAY_OF_MONTH) - 1);
		v[3] = (byte) c.get(Calendar.HOUR_OF_DAY);
		v[4] = (byte) c.get(Calendar.MINUTE);
		v[5] = 0;
		if (record == null) {
			v[6] = 1;
		} else {
			le(v, 7, record[1], 2);
			le(v, 9, record[2], 2);
			le(v, 11, record[3], 2);
		}
		return v;
	}

	private static void le(byte[] v, int at, int value, int count) {
		for (int i = 0; i < count; i++) {
			v[at + i] = (byte) (value >> (8 * i));
		}
	}

	private void nextSport(BluetoothGattCharacteristic sport) {
		sport.setValue(minute(sportIndex < minutes.size() ? minutes.get(sportIndex) : null));
		sportIndex++;
	}

	/** New protocol: one 0x22 packet, notified in pieces of 20 bytes. */
	private void send(int header, byte[] data) {
		byte[] packet = new byte[4 + data.length];
		packet[0] = 0x22;
		packet[1] = (byte) 0xFF;
		packet[2] = (byte) header;
		packet[3] = (byte) data.length;
		System.arraycopy(data, 0, packet, 4, data.length);
		for (int i = 0; i < packet.length; i += 20) {
			notify.setValue(Arrays.copyOfRange(packet, i, Math.min(packet.length, i + 20)));
			app.onCharacteristicChanged(gatt, notify);
		}
	}

	/** New protocol: a piece the app wrote; whole packets are kept and answered. */
	private void take(byte[] piece) {
		partial = partial == null ? piece : concat(partial, piece);
		if (partial.length < 4 || partial.length - 4 < (partial[3] & 0xFF)) {
			return;
		}
		byte[] packet = partial;
		partial = null;
		packets.add(packet);
		switch (packet[2] & 0xFF) {
		case 0x00:
			byte[] info = new byte[24];
			System.arraycopy(model.getBytes(StandardCharsets.US_ASCII), 0, info, 2, 4);
			info[7] = 2;
			info[8] = 1;
			info[9] = 0;
			info[10] = 3;
			info[11] = 7;
			for (int i = 0; i < 6; i++) {
				info[12 + i] = (byte) (0xC0 + i);
			}
			info[23] = (byte) fontLib;
			send(0x00, info);
			break;
		case 0x01:
			send(0x01, new byte[] { (byte) battery });
			break;
		case 0x10:
			clockOffsetMillis = 0;
			break;
		case 0x11:
			send(0x11, time());
			break;
		case 0x27:
			send(0x27, day(0, today, true));
			break;
		case 0x23:
			if (yesterday != null) {
				send(0x23, day(1, yesterday, false));
			}
			send(0x23, day(0, today, true));
			break;
		case 0x25:
			for (int[] record : minutes) {
				send(0x25, minute(record));
			}
			send(0x25, minute(null));
			break;
		default:
			break;
		}
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	/** Sits between the shadow GATT link and the app's callback. */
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
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			app.onDescriptorWrite(g, descriptor, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
			byte[] value = ch.getValue();
			if (holdAcks) {
				heldAcks.add(() -> app.onCharacteristicWrite(g, ch, status));
			} else {
				app.onCharacteristicWrite(g, ch, status);
			}
			if (newProtocol) {
				take(value);
				return;
			}
			log.add(String.format("W %04X", shortId(ch.getUuid())));
			if (ch.getUuid().equals(Constants.BAND_CHARACTERISTIC_DATE)) {
				clockOffsetMillis = 0;
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value, int status) {
			onCharacteristicRead(g, ch, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
			log.add(String.format("R %04X", shortId(ch.getUuid())));
			app.onCharacteristicRead(g, ch, status);
			if (ch.getUuid().equals(Constants.BAND_CHARACTERISTIC_SPORT)) {
				nextSport(ch);
			} else if (ch.getUuid().equals(Constants.BAND_CHARACTERISTIC_DATE)) {
				ch.setValue(time());
			} else if (ch.getUuid().equals(Constants.BAND_CHARACTERISTIC_DAILY)) {
				ch.setValue(day(0, today, true));
			}
		}
	}
}
