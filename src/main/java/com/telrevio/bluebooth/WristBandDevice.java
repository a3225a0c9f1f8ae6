/*
 * Drives one Bluetooth LE wristband through scanning, GATT connection, service discovery and data
 * exchange, and stores what the band reports through the DAOs. Two protocols are handled. The
 * older one reads and writes dedicated characteristics directly, and results come back in
 * onCharacteristicRead and onCharacteristicWrite. The newer one frames commands as 0x21 0xFF
 * header length payload, queues them on NewAgreementBackgroundThreadManager, and collects
 * 0x22-prefixed replies from the notify characteristic; onCharacteristicChanged reassembles them
 * and parseData dispatches them. The call order is setLeDevice, connect, discovery two seconds
 * after connecting, then searchCharactericByUUid, which enables notifications and five seconds
 * later queues the startup requests and an upload of unsent daily records.
 */
package com.telrevio.bluebooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.dao.ClockDAO;
import com.telrevio.dao.DaoFactory;
import com.telrevio.dao.DialySportDAO;
import com.telrevio.dao.DownloadSportDAO;
import com.telrevio.dao.LocalSportDAO;
import com.telrevio.moldel.ClockEntity;
import com.telrevio.moldel.DailySport;
import com.telrevio.moldel.DateUtil;
import com.telrevio.moldel.Day_0x23;
import com.telrevio.moldel.DlPedoData;
import com.telrevio.moldel.DownloadEntity;
import com.telrevio.moldel.FMdeviceInfo;
import com.telrevio.moldel.LocalSport;
import com.telrevio.moldel.PebbleBitmap;
import com.telrevio.moldel.PersonInfo;
import com.telrevio.moldel.UploadData;
import com.telrevio.moldel.UploadEntity;
import com.telrevio.moldel.UserConfig;
import com.telrevio.moldel.WristBand;
import com.telrevio.task.BackgroundThreadManager;
import com.telrevio.task.NewAgreementBackgroundThreadManager;
import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.task.ReadOneDataTask;
import com.telrevio.task.WriteOldagreementOneDataTask;
import com.telrevio.task.WriteOneDataTask;
import com.telrevio.util.Base64;
import com.telrevio.util.ByteUtil;
import com.telrevio.util.Constants;
import com.telrevio.util.LogUtil;
import com.telrevio.util.TimeUtil;
import com.telrevio.util.Util;
import com.telrevio.util.Utils;
import com.telrevio.wolder.R;
import com.lidroid.xutils.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * One object serves as both the GATT callback and the LE scan callback, so startLeScan and
 * connectGatt both pass this instance and every event lands in the methods below.
 */
public class WristBandDevice extends BluetoothGattCallback implements BluetoothAdapter.LeScanCallback{

	/**
	 * Shared instance created lazily by the getInstance overloads.
	 */
	private static WristBandDevice instance = null;

	private Context context;

	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Gates most of the diagnostic logging in this class.
	 */
	private static boolean logEnabled = true;

	private BluetoothAdapter adapter;

	private OnWristBandListener listener;
	private InewAgreementListener newListener;

	/**
	 * Scan duration in milliseconds; startLeScan posts a stopLeScan this long after each start.
	 */
	private final int SCAN_PERIOD = 10 * 1000;

	/**
	 * Created in the constructor without an explicit Looper, so it runs the delayed scan stop, the
	 * delayed service discovery and the delayed startup sequence on the constructing thread's
	 * Looper.
	 */
	private Handler mHandler;

	DownloadSportDAO downSportDAO;
	LocalSportDAO localSportDAO;
	private ClockDAO clockDAO;
	/**
	 * Rows chosen for upload by uploadData and later marked uploaded by updateUploadFlag; both
	 * methods work on this same list between the upload request and its result.
	 */
	private List<Day_0x23> dataList_0x23;
	/**
	 * Target band; connect resolves the remote device from its address, so setLeDevice must be
	 * called first.
	 */
	private WristBand wristband;
	private BluetoothGatt gatt;
	/**
	 * Characteristics of the discovered main service; getCharacteristic searches only this list,
	 * so reads and writes do nothing until onServicesDiscovered fills it.
	 */
	private List<BluetoothGattCharacteristic> characteristics = new ArrayList<BluetoothGattCharacteristic>();
	private BluetoothDevice device;
	/**
	 * Set when the GATT link reports connected and cleared on disconnect or error statuses;
	 * isConnected() also requires discovered characteristics.
	 */
	private boolean isConnected = false;
	private boolean isScanning = false;
	/**
	 * Last state requested through writeWristBandLit, returned by isWristBandLit without asking
	 * the band.
	 */
	private boolean isLit = false;
	private DialySportDAO dialoyDAO;
	/**
	 * True when the next notification must start a new 0x22 packet; false while a packet is still
	 * being assembled from several notifications.
	 */
	private boolean isDataOver = true;
	/**
	 * Reassembly buffer for notification fragments; it starts as null, which concat treats as
	 * empty, and is reset to an empty array after each complete packet.
	 */
	private byte[] datas = null;
	/**
	 * Payload length taken from byte 3 of the first fragment of the current packet, compared
	 * against the buffer length minus its four header bytes.
	 */
	private int dataLength;

	UploadEntity upload = null;
	List<UploadData> list = null;
	/**
	 * Keeps uploads from overlapping: onCharacteristicRead clears it before calling uploadData,
	 * and it is set again when the upload finishes or when there is nothing to send.
	 */
	private boolean uploadFrag = true;
	/**
	 * Counts daily-data reads since the last upload; onCharacteristicRead starts an upload once it
	 * exceeds 6.
	 */
	private int indexUpload = 0;
	/**
	 * Receives the result of the upload started in uploadData; on result 0 it marks the sent rows
	 * uploaded and then requests recent sport data from the server.
	 */
	private QueryNetworkDataAsyncTask.OnTaskEndedListener loginEndedListener = new QueryNetworkDataAsyncTask.OnTaskEndedListener() {

		@Override
		public void onTaskEnded(int result) {

			if (result == 0) {
				updateUploadFlag();
				uploadFrag = true;
				QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(
						context, R.string.message_login_logining,
						R.string.message_login_success, false,
						downloadEndedListener);
				HashMap<String, Object> requestParams = new HashMap<String, Object>();
				DlPedoData dlPedo = new DlPedoData();
				dlPedo.setUid(UserConfig.getInstance(context).getNewUID());
				dlPedo.setPassword(UserConfig.getInstance(context).getPassword());
				dlPedo.setGranu("day");
				dlPedo.setData_type("sport");
				DownloadSportDAO downloadDAO = (DownloadSportDAO) DaoFactory.getInstance(context.getApplicationContext()).getDAO(DaoFactory.DOWNLOAD_SPORT_DATA);
				String str = downloadDAO.getDateMax(UserConfig.getInstance(context).getUserName());
				// A non-null getDateMax means downloaded data already exists for this user, so
				// only the last seven days are requested again; otherwise the start time is left
				// empty.
				if (str != null) {
					DateUtil date = new DateUtil(new Date());
					date.addDay(-7);
					String dateStr = date.getSyyyyMMddDate();
					dlPedo.setStartTime(dateStr + "0000");
				} else {
					dlPedo.setStartTime("");
				}
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date());
				String endtime = TimeUtil.getDateStrDate(calendar, "");
				// The end time is today's TimeUtil date string with 2359 appended, so the request
				// covers the current day.
				String endtimeEnd = endtime + "2359";
				dlPedo.setEndTime(endtimeEnd);
				// The request JSON is Base64-encoded and wrapped by Utils.getRequestMap under the
				// method name dlPedoData; the result goes to downloadEndedListener.
				String dlLoad = Base64.encode(dlPedo.toJson().getBytes());
				requestParams = Utils.getRequestMap("dlPedoData", dlLoad);
				QueryNetworkDataAsyncTask.QueryNetworkDataParam params = new QueryNetworkDataAsyncTask.QueryNetworkDataParam(
						"dlPedoData", requestParams);
				task.execute(params);
				
			} else {
				uploadFrag = true;
			}

		}
	};
	/**
	 * Download results are not acted on here.
	 */
	private QueryNetworkDataAsyncTask.OnTaskEndedListener downloadEndedListener = new QueryNetworkDataAsyncTask.OnTaskEndedListener() {

		@Override
		public void onTaskEnded(int result) {
		}
	};

	/**
	 * Creates the instance on the first call; every call then overwrites context and both
	 * listeners, so callbacks reach whichever caller asked last.
	 */
	public static synchronized WristBandDevice getInstance(Context context,
			OnWristBandListener listener, InewAgreementListener newListener) {

		if (instance == null) {
			instance = new WristBandDevice(context, listener, newListener);
		}
		instance.context = context;
		instance.newListener = newListener;
		instance.listener = listener;
		return instance;
	}
	/**
	 * Unlike the three-argument overload it keeps the current context and listeners; on a first
	 * call both listeners stay null until setListener is used.
	 */
	public static WristBandDevice getInstance(Context context) {

		if (instance == null) {
			instance = new WristBandDevice(context);
		}
		return instance;
	}

	public WristBandDevice(Context context) {
		this(context, null, null);
	}
	/**
	 * Fetches the adapter from BluetoothManager and the four DAOs from DaoFactory up front so
	 * callbacks can store data without further setup.
	 */
	@SuppressWarnings("deprecation")
	public WristBandDevice(Context context, OnWristBandListener listener,
			InewAgreementListener newListener) {

		// Handler() binds to the current thread's Looper, so the first getInstance call must come
		// from a thread that has one, such as the main thread.
		mHandler = new Handler();
		adapter = ((BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

		this.listener = listener;
		this.newListener = newListener;
		this.context = context;
		downSportDAO = (DownloadSportDAO) DaoFactory.getInstance(context).getDAO(DaoFactory.DOWNLOAD_SPORT_DATA);
		localSportDAO = (LocalSportDAO) DaoFactory.getInstance(context).getDAO(DaoFactory.LOCAL_SPORT_DATA);
		clockDAO = (ClockDAO) DaoFactory.getInstance(context).getDAO(DaoFactory.CLOCK_DATA);
		dialoyDAO = (DialySportDAO) DaoFactory.getInstance(context).getDAO(DaoFactory.DIALOY_SPORT_DATA);

	}
	/**
	 * Wraps each advertisement in a WristBand and passes it to both listeners; any exception is
	 * caught so one bad record does not end the scan callbacks.
	 */
	@SuppressLint("NewApi") 
	@SuppressWarnings("deprecation")
	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		try {
			if (logEnabled) {
				LogUtil.e(TAG, "+++ ON LE SCAN +++");
			}
			if (logEnabled) {
				LogUtil.i(TAG,
						String.format("" +rssi,device.getName(), device.getAddress()));
			}
			WristBand wristband = null;
			// When the device has no name, the name is read from the advertisement itself.
			if(TextUtils.isEmpty(device.getName())){
				wristband = new WristBand(deviceNameFromScanRecord(scanRecord),device.getAddress(), rssi);
			}else{
				wristband = new WristBand(device.getName(),
						device.getAddress(), rssi);
			}
			if (listener != null) {
				listener.onWristBandFind(wristband);
			}
			if(newListener != null){
				newListener.onWristBandFindNewAgreement(wristband);
			}
			device.getUuids();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Walks the advertisement as a series of AD structures, each a length byte followed by a type
	 * byte and length minus one data bytes, and returns the first Complete Local Name (type 0x09)
	 * decoded by Util.ascii2String. It stops at a zero length or at a structure that would run
	 * past the array and then returns the default name.
	 */
	private String deviceNameFromScanRecord(byte[] scanReord){
		String name ="Bracelet-XXXX";
		for (int i = 0; i < scanReord.length; i++) {
			int len = scanReord[i] & 0xFF;
			if (len == 0) {
				break;
			}
			// The structure's last byte sits at i + len, so that index must lie inside the array.
			if (i + len >= scanReord.length) {
				break;
			}
			int type  = scanReord[i + 1];
			byte[] bytes = new byte[len-1];
			for(int j=0 ;j<(len-1);j++){
				bytes[j]=scanReord[i+2+j];
			}
			// The byte-swapped copy is built only for the log line; even-length data has each pair
			// swapped and odd-length data is copied unchanged.
			byte[] swappedBytes = new byte[bytes.length];
			int idx = 0;
			while (idx < bytes.length) {
				
	            if (((bytes.length) > 0) && ((bytes.length) % 2 == 0)) {
	                swappedBytes[idx] = bytes[idx + 1];
	                swappedBytes[idx + 1] = bytes[idx];
	                idx += 2;
	            } else {
	                swappedBytes[idx] = bytes[idx];
	                idx++;
	            }
	        }
			// Adding len, plus the loop's own i++, moves i to the next length byte; for a record
			// starting 02 01 06, i goes from 0 to 2 and then to 3.
			i+=len;
			System.out.println("len=" + len + ";type:" + type + " hex:" + bytesToString(swappedBytes));
			// The name is built from the unswapped bytes.
			if (type == 0x09) {
				name = Util.ascii2String(bytes);
				return name;
			}
		}
		return name;
	}
	/**
	 * Walks the AD structures the same way as deviceNameFromScanRecord and returns true from
	 * inside the walk when its string test on a structure's swapped hex passes, or false once the
	 * walk ends.
	 */
	@SuppressWarnings("unused")
	private boolean isElectronicScale(byte[] scanReord) {
		for (int i = 0; i < scanReord.length; i++) {
			int len = scanReord[i] & 0xFF;
			if (len == 0) {
				break;
			}
			if (i + len >= scanReord.length) {
				break;
			}
			int type = scanReord[i + 1];
			byte[] bytes = new byte[len - 1];
			for (int j = 0; j < (len - 1); j++) {
				bytes[j] = scanReord[i + 2 + j];
			}
			byte[] swappedBytes = new byte[bytes.length];
			int idx = 0;
			while (idx < bytes.length) {

				if (((bytes.length) > 0) && ((bytes.length) % 2 == 0)) {
					swappedBytes[idx] = bytes[idx + 1];
					swappedBytes[idx + 1] = bytes[idx];
					idx += 2;
				} else {
					swappedBytes[idx] = bytes[idx];
					idx++;
				}
			}
			i += len;
			System.out.println("len=" + len + ";type:" + type + " hex:"
					+ bytesToString(swappedBytes));
			if (bytesToString(swappedBytes).indexOf("") > -1) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Joins one String.format result per byte; the output is used only in log messages.
	 */
	public String bytesToString(byte[] bytes) {
		StringBuilder stringBuilder = new StringBuilder(bytes.length);
		for (byte byteChar : bytes)
			stringBuilder.append(String.format("", byteChar));
		return stringBuilder.toString();
	}
	/**
	 * Gets the adapter again if it is null or disabled, posts the timed stop, and then starts the
	 * legacy LE scan with this object as the callback.
	 */
	public void startLeScan() {

		try {
			if (logEnabled) {
				LogUtil.e(TAG, "+++ START LE SCAN +++");
			}

			if (adapter == null || !adapter.isEnabled()) {
				adapter = ((BluetoothManager) context
						.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
			}

			// Every call posts its own stop, so a scan restarted within the period is stopped by
			// the earlier runnable.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					stopLeScan();
				}
			}, SCAN_PERIOD);

			isScanning = true;
			adapter.startLeScan(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Clears the flag before stopping, so isScanning reads false even if stopLeScan throws.
	 */
	public void stopLeScan() {

		try {
			if (logEnabled) {
				LogUtil.e(TAG, "+++ STOP LE SCAN +++");
			}

			isScanning = false;
			adapter.stopLeScan(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public boolean isScanning() {

		return isScanning;

	}

	/**
	 * True only after a connected state and a successful discovery have filled the characteristic
	 * list.
	 */
	public boolean isConnected() {

		return this.gatt != null && this.wristband != null
				&& this.characteristics.size() != 0 && this.isConnected;

	}

	/**
	 * Stops any running scan, resolves the stored wristband address and opens a GATT client with
	 * autoConnect false. A true result means only that connectGatt was called; the actual link
	 * state arrives later in onConnectionStateChange. With no wristband set, the null dereference
	 * is caught and false is returned.
	 */
	public boolean connect() {
		boolean connected = false;
		try {
			if (logEnabled) {
				LogUtil.e(TAG, "" + wristband.getName());
			}

			if (isScanning) {
				stopLeScan();
			}

			BluetoothDevice device = adapter
					.getRemoteDevice(wristband.getAddress());
			
			LogUtil.i("info", ""+device.getAddress()+device.getName());
			if (device != null) {
				this.gatt = device.connectGatt(context, false, this);
				LogUtil.i("info", "");
				// Asks the stack to drop its cached service table for this device right after
				// connecting, so the later discovery reads the band's current services.
				refreshDeviceCache(gatt);
				connected = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return connected;
	}
	/**
	 * Calls the hidden BluetoothGatt.refresh() by reflection; getMethod throws instead of
	 * returning null when it is absent, and that or any invocation failure is caught and gives
	 * false.
	 */
	public boolean refreshDeviceCache(BluetoothGatt gatt) {
		try {
			// BluetoothGatt.refresh() is hidden, so it is called by reflection
			Method refreshMethod = BluetoothGatt.class.getMethod(
					"refresh", new Class[0]);
			if (refreshMethod != null) {
				boolean refreshed = ((Boolean) refreshMethod.invoke(gatt,
						new Object[0])).booleanValue();
				Log.i(TAG, "Refreshing result: " + refreshed);
				return refreshed;
			}
		} catch (Exception e) {
			Log.e(TAG, "An exception occured while refreshing device", e);
		}

		return false;
	}
	/**
	 * Disconnects, refreshes the cache, closes the client and drops the reference, which is enough
	 * to make isConnected() false.
	 */
	public void disconnect() {

		try {
			if (gatt != null) {
				gatt.disconnect();
				refreshDeviceCache(gatt);
				gatt.close();
				gatt = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each of these old-protocol readers starts one characteristic read; the value is handled by
	 * the matching branch of onCharacteristicRead.
	 */
	public void readWristBandData() {

		readCharacteristic(Constants.BAND_CHARACTERISTIC_SPORT);

	}

	public void readWristBandPairCode() {

		readCharacteristic(Constants.BAND_CHARACTERISTIC_PAIR);

	}
	public void readWristBandDailyData() {

		readCharacteristic(Constants.BAND_CHARACTERISTIC_DAILY);

	}
	public void readWristBandDate() {

		readCharacteristic(Constants.BAND_CHARACTERISTIC_DATE);

	}
	public void readWristBandBattery() {

		readCharacteristic(Constants.BAND_CHARACTERISTIC_BATTERY);

	}
	public void readWristBandSedentary() {

		readCharacteristic(Constants.BAND_CHARACTERISTIC_SEDENTARY);

	}
	/**
	 * Builds the six-byte old-protocol user record: height, weight, gender (0 for male, 1
	 * otherwise), age, and the step goal as low byte then high byte. For a goal of 10000, 10000 %
	 * 256 = 16 and (10000 - 16) / 256 = 39, giving bytes 0x10 and 0x27. The record is queued
	 * rather than written at once.
	 */
	public void writeWristBandUser() {
	
		String user =  UserConfig.getInstance(context).getUserInfo();
		Gson gson = new Gson();
		PersonInfo person = gson.fromJson(user, PersonInfo.class);
		byte xval[] = new byte[6];
		xval[0] = (byte) Integer.parseInt(person.getHeight());
		xval[1] = (byte) Integer.parseInt(person.getWeight());
		if ("male".equalsIgnoreCase(person.getGender())) {
			xval[2] = 0;
		} else {
			xval[2] = 1;
		}
		String strAge = person.getBirthday();
		String[] str = strAge.split("-");
		// Age is the current year minus the year before the first dash of the birthday; if either
		// fails to parse, the age byte stays 0.
		try {
			xval[3] = (byte) (Integer.parseInt(TimeUtil.getDateYear()) - Integer
					.parseInt(str[0]));
		} catch (Exception e) {
			e.printStackTrace();
		}
		int goal = 10000;
		String goals = UserConfig.getInstance(context).getTaget_step();
		// The step goal falls back to 10000 when none is stored.
		if (goals == null) {
			goal = Integer.valueOf("10000");
		} else {
			goal = Integer.valueOf(UserConfig.getInstance(context).getTaget_step());
		}
		int goal_low = goal%256; 
		int goal_high = (goal-goal_low)/256;
		xval[4] = (byte) goal_low;
		xval[5] = (byte) goal_high;
		WriteOldagreementOneDataTask task = new WriteOldagreementOneDataTask(context,Constants.BAND_CHARACTERISTIC_USER,xval);
		BackgroundThreadManager.getInstance().addTask(task);
	}
	/**
	 * Sends the phone's time in the band's format: year minus 2000, zero-based month and day, then
	 * hour, minute and second. The date branch of onCharacteristicRead adds these offsets back, so
	 * month 12 is sent as 11 and day 1 as 0.
	 */
	public void writeWristBandDate() {

		DateUtil date = new DateUtil();
		if (logEnabled) {
			LogUtil.i(TAG, date.getYyyyMMdd_HHmmssDate());
		}
		byte[] xval = new byte[] { (byte) (date.getYear() - 2000),
				(byte) (date.getMonth() - 1), (byte) (date.getDay() - 1),
				(byte) date.getHour(), (byte) date.getMinute(),
				(byte) date.getSecond() };
		WriteOldagreementOneDataTask task = new WriteOldagreementOneDataTask(context,Constants.BAND_CHARACTERISTIC_DATE,xval);
		BackgroundThreadManager.getInstance().addTask(task);

	}
	/**
	 * Queues the band's pair code, taken from the current WristBand, as a write to the pair
	 * characteristic.
	 */
	public void writeWristBandPair() {
		WriteOldagreementOneDataTask task = new WriteOldagreementOneDataTask(context,Constants.BAND_CHARACTERISTIC_PAIR,wristband.getPairCodeBytes());
		BackgroundThreadManager.getInstance().addTask(task);
		
	}

	public void writeWristBandLit(boolean lit) {

		// The flag is set before the write completes, so it reflects the request and not the
		// band's answer.
		isLit = lit;
		// 0x02 lights the band; onCharacteristicWrite reads any other byte (0x01, the pair code) as off
		writeCharacteristic(Constants.BAND_CHARACTERISTIC_PAIR, new byte[] { (byte) (lit ? 0x02 : 0x01) });

	}

	/**
	 * Writes at once through writeCharacteristic and bypasses the old-protocol queue.
	 */
	public void writeWristBandSedentary(byte[] data) {

		writeCharacteristic(Constants.BAND_CHARACTERISTIC_SEDENTARY, data);

	}
	public void writeWristBandPowerSaving(byte[] data) {

		writeCharacteristic(Constants.BAND_CHARACTERISTIC_POWER_SAVING, data);

	}
	/**
	 * Old-protocol alert. A name counts as all narrow only if no character is at least 64 while
	 * also being at least 128 or at most 96. That rule allows 12 characters at bitmap size 10, or
	 * else 6 at size 23, and stops adding glyphs once their total bytes would pass 192.
	 */
	private void writeAlert(Context context, String displayName, int type) {

		boolean alleng = true;
		for (int i = 0; i < displayName.length(); i++) {
			if (displayName.charAt(i) >= 64
					&& (displayName.charAt(i) >= 128 || displayName.charAt(i) <= 96)) {
				alleng = false;
			}
		}
		int len = 0;
		int charlen = alleng ? 12 : 6;
		List<PebbleBitmap> words = new ArrayList<PebbleBitmap>();

		for (int i = 0; i < displayName.length() && i < charlen; i++) {
			char c = displayName.charAt(i);

			PebbleBitmap word = PebbleBitmap.fromString(context,
					String.valueOf(c), alleng ? 10 : 23, 1);
			len += word.data.length;
			if (len > 192) {
				break;
			} else {
				words.add(word);
			}
		}
		// Each glyph goes out in 16-byte halves, each behind a four-byte header of type, total
		// length, font flag (0 narrow, 1 wide) and a running sequence number from 1, so every
		// packet is 20 bytes, which fits the default 23-byte ATT MTU.
		int idx = 1;
		for (int i = 0; i < words.size(); i++) {
			for (int j = 0; j < 32; j += 16) {
				byte[] data = new byte[4];
				data[0] = (byte) type;
				data[1] = (byte) len;
				data[2] = 1;
				if (alleng) {
					data[2] = 0;
				}
				byte[] glyphHalf = new byte[16];
				for (int k = 0; k < glyphHalf.length; k++) {
					glyphHalf[k] = words.get(i).data[k + j];
				}
				data = concat(data, glyphHalf);
				try {
					// These packets are written directly with no queue, so the 30 ms pause on the
					// calling thread spaces one write from the next.
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// The sequence byte stays at index 3 after concat because the header comes first
				// in the joined array.
				data[3] = (byte) idx;

				idx++;

				writeCharacteristic(Constants.BAND_CHARACTERISTIC_PHONE_ALERT,
						data);

				// A glyph only 16 bytes long is sent as one packet instead of two.
				if (words.get(i).data.length == 16) {
					break;
				}

			}

		}
		// A header-only packet with sequence 0x10 closes the alert after the glyph packets.
		byte[] data = new byte[4];
		data[0] = (byte) type; 
		data[1] = (byte) len; 
		data[2] = 1; 
		if (alleng) {
			data[2] = 0;
		}
		data[3] = 0x10;
		writeCharacteristic(Constants.BAND_CHARACTERISTIC_PHONE_ALERT, data);

	}

	/**
	 * Type 1 marks a call alert and type 2 an SMS alert, here and in the New variants.
	 */
	public void writeWristBandPhoneAlert(Context context, String displayName) {

		writeAlert(context, displayName, 1);
	}
	public void writeWristBandSmsAlert(Context context, String displayName) {

		writeAlert(context, displayName, 2);

	}
	/**
	 * Routes to the new-protocol alert framed under header 0x31.
	 */
	public void writeWristBandPhoneAlertNew(Context context, String displayName) {
		writeAlertNew(context, displayName, 1);

	}
	public void writeWristBandSmsAlertNew(Context context, String displayName) {

		writeAlertNew(context, displayName, 2);

	}
 
	/**
	 * Routes to the multi-frame new-protocol alert; the int is passed as the alert type.
	 */
	public void writeWristBandMoreTimeNew(Context context,  int i ,String displayName) {
		writeAlertMoreTimeNew(context, i, displayName);
		
	}
	public void writeWristBandFontLibrary(Context context,  int i ,String displayName) {
		writeAlertFontLibrary(context, i, displayName);
		
	}
	/**
	 * Sends the name as UTF-8 text for the band to render itself: type, 0xFF, then the name bytes,
	 * framed under header 0x31. The frame is cut into chunks of at most 20 bytes and each chunk is
	 * queued in order. The payload must stay under 256 bytes because the frame stores its length
	 * in one byte.
	 */
	private void writeAlertFontLibrary(Context context, int type,
			String displayName) {
		ArrayList<Byte> datas = new ArrayList<Byte>();
		
		datas.add((byte) type);
		datas.add((byte) 0xFF);
		try {
			byte[] nameBytes = displayName.getBytes("utf-8");
			for (byte b : nameBytes) {
				datas.add(b);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte header = form_Header(3, 1);
		byte[] data = writeWristBandDataByte(true, header, datas);
		
		// A 45-byte frame, for example, becomes chunks covering bytes 0 to 20, 20 to 40 and 40 to
		// 45.
		for (int i = 0; i < data.length; i = i + 20) {
			
			byte[] writeData;
			if (i + 20 > data.length) {
				writeData = Arrays.copyOfRange(data, i, data.length);
			} else {
				writeData = Arrays.copyOfRange(data, i, i + 20);
			}
			WriteOneDataTask task = new WriteOneDataTask(context, writeData);
			NewAgreementBackgroundThreadManager.getInstance().addTask(task);
		}
	
	}
	/**
	 * Splits a name by display width, counted by displayNameLength, into up to three frames of 12
	 * width units each. Up to 12 units goes in one frame with command 1; 13 to 24 goes in frames
	 * with commands 2 and 4; 25 to 32 goes in frames with commands 2, 3 and 4; a wider name sends
	 * nothing. Each character is a flag byte, 1 wide or 0 narrow, followed by its rotated bitmap
	 * of 32 or 16 bytes.
	 */
	private void writeAlertMoreTimeNew(Context ctx, int type , String displayName) {
		int displayLength = displayNameLength(displayName);
		// A full frame stays under the one-byte length limit: 12 narrow characters take 1 + 12 *
		// 17 = 205 bytes and six wide ones take 1 + 6 * 33 = 199.
		if (displayLength <= 12) {
			ArrayList<Byte> datas = new ArrayList<Byte>();
			
			datas.add((byte) type);
			for (int i = 0; i < displayName.length(); i++) {
				if ((displayName.charAt(i) >= 64 && (displayName.charAt(i) >= 128 || displayName
						.charAt(i) <= 96))) {
					char c = displayName.charAt(i);
					datas.add((byte) 1);
					PebbleBitmap word = PebbleBitmap.fromString(context,
							String.valueOf(c), 16, 1);
					byte[] data = rotate(word.data, 1);
					for (byte b : data) {
						datas.add(b);
					}
				} else {
					char c = displayName.charAt(i);
					datas.add((byte) 0);
					PebbleBitmap word = PebbleBitmap.fromString(context,
							String.valueOf(c), 8, 1);
					byte[] data = rotate(word.data, 2);
					for (byte b : data) {
						datas.add(b);
					}
				}
			}
			byte header = form_Header(3, 1);
			byte[] data = writeWristBandDataByte(true, header, datas);
			
			for (int i = 0; i < data.length; i = i + 20) {
				
				byte[] writeData;
				if (i + 20 > data.length) {
					writeData = Arrays.copyOfRange(data, i, data.length);
				} else {
					writeData = Arrays.copyOfRange(data, i, i + 20);
				}
				WriteOneDataTask task = new WriteOneDataTask(context, writeData);
				NewAgreementBackgroundThreadManager.getInstance().addTask(task);
			}
		} else if (displayLength > 12 && displayLength <= 24) {
			// index is the running width including the current character, and the character joins
			// the frame whose 12-unit window holds that total. After six wide characters index is
			// 12; a seventh brings it to 14 and goes to the second frame.
			int index = 0;
			ArrayList<Byte> datas = new ArrayList<Byte>();
			
			// Only the first frame carries the alert type byte; the later frames start straight
			// with character data.
			datas.add((byte) type);
			ArrayList<Byte> datas1 = new ArrayList<Byte>();
			for (int i = 0; i < displayName.length(); i++) {
				if ((displayName.charAt(i) >= 64 && (displayName.charAt(i) >= 128 || displayName
						.charAt(i) <= 96))) {
					index = index + 2;
				} else {
					index = index + 1;
				}

				if (index <= 12) {
					if ((displayName.charAt(i) >= 64 && (displayName.charAt(i) >= 128 || displayName
							.charAt(i) <= 96))) {
						char c = displayName.charAt(i);
						datas.add((byte) 1);
						PebbleBitmap word = PebbleBitmap.fromString(context,
								String.valueOf(c), 16, 1);
						byte[] data = rotate(word.data, 1);
						for (byte b : data) {
							datas.add(b);
						}
					} else {
						char c = displayName.charAt(i);
						datas.add((byte) 0);
						PebbleBitmap word = PebbleBitmap.fromString(context,
								String.valueOf(c), 8, 1);
						byte[] data = rotate(word.data, 2);
						for (byte b : data) {
							datas.add(b);
						}
					}
				} else if (index > 12 && index <= 24) {
					if ((displayName.charAt(i) >= 64 && (displayName.charAt(i) >= 128 || displayName
							.charAt(i) <= 96))) {
						char c = displayName.charAt(i);
						datas1.add((byte) 1);
						PebbleBitmap word = PebbleBitmap.fromString(context,
								String.valueOf(c), 16, 1);
						byte[] data = rotate(word.data, 1);
						for (byte b : data) {
							datas1.add(b);
						}
					} else {
						char c = displayName.charAt(i);
						datas1.add((byte) 0);
						PebbleBitmap word = PebbleBitmap.fromString(context,
								String.valueOf(c), 8, 1);
						byte[] data = rotate(word.data, 2);
						for (byte b : data) {
							datas1.add(b);
						}
					}
				}
			}
			byte header = form_Header(3, 2);
			byte[] data = writeWristBandDataByte(true, header, datas);

			for (int k = 0; k < data.length; k = k + 20) {

				byte[] writeData;
				if (k + 20 > data.length) {
					writeData = Arrays.copyOfRange(data, k, data.length);
				} else {
					writeData = Arrays.copyOfRange(data, k, k + 20);
				}
				WriteOneDataTask task = new WriteOneDataTask(context, writeData);
				NewAgreementBackgroundThreadManager.getInstance().addTask(task);
			}
			// The pause on the calling thread makes the next frame's chunks join the queue one
			// second after the first frame's.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			byte header1 = form_Header(3, 4);
			byte[] data1 = writeWristBandDataByte(true, header1, datas1);

			for (int k = 0; k < data1.length; k = k + 20) {

				byte[] writeData;
				if (k + 20 > data1.length) {
					writeData = Arrays.copyOfRange(data1, k, data1.length);
				} else {
					writeData = Arrays.copyOfRange(data1, k, k + 20);
				}
				WriteOneDataTask task = new WriteOneDataTask(context, writeData);
				NewAgreementBackgroundThreadManager.getInstance().addTask(task);
			}

		} else if (displayLength > 24 && displayLength <= 32) {
			int index = 0;
			ArrayList<Byte> datas = new ArrayList<Byte>();
			
			datas.add((byte) type);
			ArrayList<Byte> datas1 = new ArrayList<Byte>();
			ArrayList<Byte> datas2 = new ArrayList<Byte>();
			for (int i = 0; i < displayName.length(); i++) {
				
				if ((displayName.charAt(i) >= 64 && (displayName.charAt(i) >= 128 || displayName
						.charAt(i) <= 96))) {
					index = index + 2;
				} else {
					index = index + 1;
				}

				if (index <= 12) {
					if ((displayName.charAt(i) >= 64 && (displayName.charAt(i) >= 128 || displayName
							.charAt(i) <= 96))) {
						char c = displayName.charAt(i);
						datas.add((byte) 1);
						PebbleBitmap word = PebbleBitmap.fromString(context,
								String.valueOf(c), 16, 1);
						byte[] data = rotate(word.data, 1);
						for (byte b : data) {
							datas.add(b);
						}
					} else {
						char c = displayName.charAt(i);
						datas.add((byte) 0);
						PebbleBitmap word = PebbleBitmap.fromString(context,
								String.valueOf(c), 8, 1);
						byte[] data = rotate(word.data, 2);
						for (byte b : data) {
							datas.add(b);
						}
					}
				} else if (index > 12 && index <= 24) {
					if ((displayName.charAt(i) >= 64 && (displayName.charAt(i) >= 128 || displayName
							.charAt(i) <= 96))) {
						char c = displayName.charAt(i);
						datas1.add((byte) 1);
						PebbleBitmap word = PebbleBitmap.fromString(context,
								String.valueOf(c), 16, 1);
						byte[] data = rotate(word.data, 1);
						for (byte b : data) {
							datas1.add(b);
						}
					} else {
						char c = displayName.charAt(i);
						datas1.add((byte) 0);
						PebbleBitmap word = PebbleBitmap.fromString(context,
								String.valueOf(c), 8, 1);
						byte[] data = rotate(word.data, 2);
						for (byte b : data) {
							datas1.add(b);
						}
					}
				} else if (index > 24 && index <= 32) {
					if ((displayName.charAt(i) >= 64 && (displayName.charAt(i) >= 128 || displayName
							.charAt(i) <= 96))) {
						char c = displayName.charAt(i);
						datas2.add((byte) 1);
						PebbleBitmap word = PebbleBitmap.fromString(context,
								String.valueOf(c), 16, 1);
						byte[] data = rotate(word.data, 1);
						for (byte b : data) {
							datas2.add(b);
						}
					} else {
						char c = displayName.charAt(i);
						datas2.add((byte) 0);
						PebbleBitmap word = PebbleBitmap.fromString(context,
								String.valueOf(c), 8, 1);
						byte[] data = rotate(word.data, 2);
						for (byte b : data) {
							datas2.add(b);
						}
					}
				}
			}
			byte header = form_Header(3, 2);
			byte[] data = writeWristBandDataByte(true, header, datas);
			
			for (int k = 0; k < data.length; k = k + 20) {

				byte[] writeData;
				if (k + 20 > data.length) {
					writeData = Arrays.copyOfRange(data, k, data.length);
				} else {
					writeData = Arrays.copyOfRange(data, k, k + 20);
				}
				WriteOneDataTask task = new WriteOneDataTask(context, writeData);
				NewAgreementBackgroundThreadManager.getInstance().addTask(task);
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			byte header1 = form_Header(3, 3);
			byte[] data1 = writeWristBandDataByte(true, header1, datas1);
			
			for (int k = 0; k < data1.length; k = k + 20) {

				byte[] writeData;
				if (k + 20 > data1.length) {
					writeData = Arrays.copyOfRange(data1, k, data1.length);
				} else {
					writeData = Arrays.copyOfRange(data1, k, k + 20);
				}
				WriteOneDataTask task = new WriteOneDataTask(context, writeData);
				NewAgreementBackgroundThreadManager.getInstance().addTask(task);
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			byte header2 = form_Header(3, 4);
			byte[] data2 = writeWristBandDataByte(true, header2, datas2);
		
			for (int k = 0; k < data2.length; k = k + 20) {

				byte[] writeData;
				if (k + 20 > data2.length) {
					writeData = Arrays.copyOfRange(data2, k, data2.length);
				} else {
					writeData = Arrays.copyOfRange(data2, k, k + 20);
				}
				WriteOneDataTask task = new WriteOneDataTask(context, writeData);
				NewAgreementBackgroundThreadManager.getInstance().addTask(task);
			}
		}
	}
	/**
	 * Reorders a glyph bitmap into 8 by 8 blocks transposed by rotateBlock. Type 1 treats 32 bytes
	 * as sixteen two-byte rows and emits the left and right halves of rows 0 to 7, then of rows 8
	 * to 15. Type 2 treats 16 bytes as sixteen one-byte rows in two blocks. Any other type returns
	 * null, and a shorter buffer throws.
	 */
	public byte[] rotate(byte[] buf,int type){
		
		byte[] bs = null;
		if (type ==1) {
			bs = new byte[32];
			byte[] tempBuf = {buf[0],buf[2],buf[4],buf[6],buf[8],buf[10],buf[12],buf[14]};
			tempBuf = rotateBlock(tempBuf);
			bs[0] =  tempBuf[0];
			bs[1] =  tempBuf[1];
			bs[2] =  tempBuf[2];
			bs[3] =  tempBuf[3];
			bs[4] =  tempBuf[4];
			bs[5] =  tempBuf[5];
			bs[6] =  tempBuf[6];
			bs[7] =  tempBuf[7];
			tempBuf[0] = buf[1];
			tempBuf[1] = buf[3];
			tempBuf[2] = buf[5];
			tempBuf[3] = buf[7];
			tempBuf[4] = buf[9];
			tempBuf[5] = buf[11];
			tempBuf[6] = buf[13];
			tempBuf[7] = buf[15];
			tempBuf = rotateBlock(tempBuf);
			bs[8] =  tempBuf[0];
			bs[9] =  tempBuf[1];
			bs[10] =  tempBuf[2];
			bs[11] =  tempBuf[3];
			bs[12] =  tempBuf[4];
			bs[13] =  tempBuf[5];
			bs[14] =  tempBuf[6];
			bs[15] =  tempBuf[7];
			tempBuf[0] = buf[16];
			tempBuf[1] = buf[18];
			tempBuf[2] = buf[20];
			tempBuf[3] = buf[22];
			tempBuf[4] = buf[24];
			tempBuf[5] = buf[26];
			tempBuf[6] = buf[28];
			tempBuf[7] = buf[30];
			tempBuf = rotateBlock(tempBuf);
			bs[16] =  tempBuf[0];
			bs[17] =  tempBuf[1];
			bs[18] =  tempBuf[2];
			bs[19] =  tempBuf[3];
			bs[20] =  tempBuf[4];
			bs[21] =  tempBuf[5];
			bs[22] =  tempBuf[6];
			bs[23] =  tempBuf[7];
			tempBuf[0] = buf[17];
			tempBuf[1] = buf[19];
			tempBuf[2] = buf[21];
			tempBuf[3] = buf[23];
			tempBuf[4] = buf[25];
			tempBuf[5] = buf[27];
			tempBuf[6] = buf[29];
			tempBuf[7] = buf[31];
			tempBuf = rotateBlock(tempBuf);
			bs[24] =  tempBuf[0];
			bs[25] =  tempBuf[1];
			bs[26] =  tempBuf[2];
			bs[27] =  tempBuf[3];
			bs[28] =  tempBuf[4];
			bs[29] =  tempBuf[5];
			bs[30] =  tempBuf[6];
			bs[31] =  tempBuf[7];
		}else if (type==2) {
			bs =  new byte[16];
			byte[] tempBuf = {buf[0],buf[1],buf[2],buf[3],buf[4],buf[5],buf[6],buf[7]};
			tempBuf = rotateBlock(tempBuf);
			bs[0] =  tempBuf[0];
			bs[1] =  tempBuf[1];
			bs[2] =  tempBuf[2];
			bs[3] =  tempBuf[3];
			bs[4] =  tempBuf[4];
			bs[5] =  tempBuf[5];
			bs[6] =  tempBuf[6];
			bs[7] =  tempBuf[7];
			tempBuf[0] = buf[8];
			tempBuf[1] = buf[9];
			tempBuf[2] = buf[10];
			tempBuf[3] = buf[11];
			tempBuf[4] = buf[12];
			tempBuf[5] = buf[13];
			tempBuf[6] = buf[14];
			tempBuf[7] = buf[15];
			tempBuf = rotateBlock(tempBuf);
			bs[8] =  tempBuf[0];
			bs[9] =  tempBuf[1];
			bs[10] =  tempBuf[2];
			bs[11] =  tempBuf[3];
			bs[12] =  tempBuf[4];
			bs[13] =  tempBuf[5];
			bs[14] =  tempBuf[6];
			bs[15] =  tempBuf[7];
		}
		return bs;
	}
	/**
	 * Transposes an 8 by 8 bit block: bit i of output byte k is bit 7 - k of input byte i. An
	 * input whose only set bit is the top bit of byte 7 yields 0x80 in byte 0; the same bit in
	 * byte 0 yields 0x01 in byte 0.
	 */
	public byte[] rotateBlock(byte[] inBuf)
	{
		
		byte[] outBuf = new byte[8];
		for(int i = 7;i>=0;i--){
			outBuf[0] |= (inBuf[i] & 0x80)>>(7-i);
			outBuf[1]  |= (inBuf[i] & 0x40) << 1>>(7-i);
			outBuf[2]  |= (inBuf[i] & 0x20) << 2>>(7-i);
			outBuf[3]  |= (inBuf[i] & 0x10) << 3>>(7-i);
			outBuf[4]  |= (inBuf[i] & 0x08) << 4>>(7-i);
			outBuf[5]  |= (inBuf[i] & 0x04) << 5>>(7-i);
			outBuf[6]  |= (inBuf[i] & 0x02) << 6>>(7-i);
			outBuf[7]  |= (inBuf[i] & 0x01) << 7>>(7-i);
			
		}

		return outBuf;
	}
	/**
	 * Collects this user's daily rows not yet uploaded, wraps them with uid and password, and
	 * posts them Base64-encoded as udPedoData; loginEndedListener handles the result. It is
	 * synchronized so two calls cannot both rebuild list and dataList_0x23 at once. With no rows
	 * it just sets uploadFrag again so a later call can run.
	 */
	public synchronized void uploadData() {
		LogUtil.e("+++ DO IN BACKGROUND +++");
		try {
			long uid = UserConfig.getInstance(context).getNewUID();

			String password = UserConfig.getInstance(context).getPassword();

			list = new ArrayList<UploadData>();

			dataList_0x23 = getSportDataList();
			
			if (dataList_0x23.size()>0) {
				for (int i = 0; i < dataList_0x23.size(); i++) {
					Day_0x23 sport = dataList_0x23.get(i);
					String str = sport.getDate();
					// The second UploadData argument is always the string 0 here; steps, distance
					// and calorie are sent as strings.
					list.add(new UploadData(str, "0", dataList_0x23.get(i)
							.getSteps() + "", dataList_0x23.get(i).getDistance()
							+ "", dataList_0x23.get(i).getCalorie() + "",dataList_0x23.get(i).get_uploaded(), dataList_0x23.get(i).getSporttime()));
				}
				if (list.size() != 0 && list != null) {
					upload = new UploadEntity(uid, password, list);
					QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(
							context, R.string.message_login_loading,
							R.string.message_login_success, false,
							loginEndedListener);
					HashMap<String, Object> requestParams = new HashMap<String, Object>();
					String str = Base64.encode(upload.toJson().getBytes());
					requestParams = Utils.getRequestMap("udPedoData", str);
					QueryNetworkDataAsyncTask.QueryNetworkDataParam params = new QueryNetworkDataAsyncTask.QueryNetworkDataParam(
							"udPedoData", requestParams);
					task.execute(params);
				}
				
			} else {
				uploadFrag = true;
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Selects every column of rows for the current user with _UPLOADED = 0; single quotes in the
	 * name are doubled so it stays one SQL string literal, and String.valueOf turns a null name
	 * into the text null.
	 */
	private List<Day_0x23> getSportDataList() {
		String[] columns = new String[] { " * " };
		String selection = "(EMAIL='"+String.valueOf(UserConfig.getInstance(context).getUserName()).replace("'", "''")+"' AND "+"_UPLOADED"+"=0 )";
		return dialoyDAO.query(columns, selection, null, null, null, null,
				null);
	}
	/**
	 * Marks each row sent in the last upload as exported, matched by timestamp; the list is
	 * cleared only when the update for the last row reports a non-zero count.
	 */
	private void updateUploadFlag() {
		for (int i = 0; i < dataList_0x23.size(); i++) {
			if (i == (dataList_0x23.size() - 1)) {

				int num = dialoyDAO.updateExportFlag(dataList_0x23.get(i)
						.getTimestamp());
				if (num != 0) {
					dataList_0x23.clear();
				}
				LogUtil.i("info", "" + System.currentTimeMillis());
			} else {
				dialoyDAO.updateExportFlag(dataList_0x23.get(i).getTimestamp());
			}

		}
	}
	/**
	 * Display width where a character counts 2 if it is at least 64 and either at least 128 or at
	 * most 96, and 1 otherwise; for Ab1, A gives 2 while b and 1 give 1 each, so the width is 4.
	 */
	public int displayNameLength(String displayName) {
		int index = 0;
		for (int i = 0; i < displayName.length(); i++) {
			if ((displayName.charAt(i) >= 64 && (displayName.charAt(i) >= 128 || displayName.charAt(i) <= 96))) {
				index = index + 2;
			} else {
				index = index + 1;
			}
		}
		return index;
	}
	/**
	 * Returns the other argument itself when one is null; only when both are present is a new
	 * joined array built.
	 */
	static byte[] concat(byte[] a, byte[] b) {
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}
		byte[] c = new byte[a.length + b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}
	
	public boolean isWristBandLit() {

		return isLit;

	}

	/**
	 * Linear search of the discovered characteristics; null when the UUID was not among them or
	 * discovery has not happened.
	 */
	public BluetoothGattCharacteristic getCharacteristic(UUID uuid) {

		try {

			for (BluetoothGattCharacteristic characteristic : characteristics) {

				if (characteristic.getUuid().equals(uuid)) {

					return characteristic;

				}

			}

			return null;

		} catch (Exception e) {

			e.printStackTrace();

			return null;

		}

	}

	/**
	 * Immediate old-protocol write with no queue. Android runs one GATT operation at a time, so a
	 * write issued while another is pending returns false, and that result is only logged, not
	 * retried.
	 */
	public void writeCharacteristic(UUID uuid, byte[] data) {

		try {

			BluetoothGattCharacteristic characteristic = getCharacteristic(uuid);

			if (characteristic != null) {

				characteristic.setValue(data);

				if (gatt.writeCharacteristic(characteristic)) {

					if (logEnabled) {
						LogUtil.i(TAG, "" + bytesToString(data) + ""
								+ uuid.toString() + "");
					}

				} else {

					if (logEnabled) {
						LogUtil.e(TAG, "" + uuid.toString() + ""
								+ bytesToString(data));
					}

				}

			} else {

				if (logEnabled) {
					LogUtil.w(TAG, "" + uuid.toString()
							+ "");
				}

			}

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * Immediate read with the same single-operation limit; a read that fails to start is only
	 * logged.
	 */
	public void readCharacteristic(UUID uuid) {

		try {

			BluetoothGattCharacteristic characteristic = getCharacteristic(uuid);

			if (characteristic != null) {

				if (gatt.readCharacteristic(characteristic)) {

					if (logEnabled) {
						LogUtil.i(TAG, "" + uuid.toString() + "");
					}

				} else {

					if (logEnabled) {
						LogUtil.e(TAG, "" + uuid.toString());
					}

				}

			} else {

				if (logEnabled) {
					LogUtil.w(TAG, "" + uuid.toString() + "");
				}

			}

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * Tracks the link. On success, a connected state stores the client, schedules discovery and
	 * tells the listener, while a disconnected state closes the client and sends the disconnect
	 * broadcast. Statuses 8 and 19 reset the flags and broadcast; 133 also closes the client; any
	 * other status only clears the connected flag and broadcasts.
	 */
	@Override
	public void onConnectionStateChange(final BluetoothGatt gatt, int status,
			int newState) {

		try {

			if (logEnabled) {
				LogUtil.e(TAG, "+++ ON CONNECTION STATE CHANGE +++");
			}

			if (status == BluetoothGatt.GATT_SUCCESS) {

				switch (newState) {

				case BluetoothProfile.STATE_CONNECTED:

					this.gatt = gatt;

					if (logEnabled && wristband != null) {
						LogUtil.i(
								TAG,
								String.format(
										"",
										wristband.getName(),
										wristband.getAddress()));
					}
					// Discovery starts two seconds after the connection is reported, on the
					// Handler thread rather than this callback thread.
					mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									gatt.discoverServices();
								}
							}, 2000);
				

					if (listener != null) {

						listener.onWristBandConnected();

					}

					isConnected = true;
					// A fresh connection expects the next notification to begin a new packet.
					isDataOver = true;

					break;

				case BluetoothProfile.STATE_DISCONNECTED:

					if (logEnabled) {
						LogUtil.i(
								TAG,
								String.format(
										"",
										wristband.getName(),
										wristband.getAddress()));
					}

					if (gatt != null) {

						try { 
							gatt.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						refreshDeviceCache(gatt); 
						isConnected = false;
						isDataOver = true;
						// ALERT_FLAG = 1 makes the next readCharacteristicOld resend the alarm
						// block; onCharacteristicWrite clears it once the alarm write succeeds.
						ZeronerApplication.flag = true;
						ZeronerApplication.ALERT_FLAG = 1;
						context.sendBroadcast(new Intent(
								"com.kunket.ACTION_WRISTBAND_DISCONNECT"));

					}

					break;

				}

			} else if(status == 8||status == 19){
				isConnected = false;
				isDataOver = true;
				ZeronerApplication.flag = true;
				ZeronerApplication.ALERT_FLAG = 1;
				context.sendBroadcast(new Intent("com.kunket.ACTION_WRISTBAND_DISCONNECT"));
			}else if(status == 133){
				gatt.close();
				isConnected = false;
				context.sendBroadcast(new Intent("com.kunket.ACTION_WRISTBAND_DISCONNECT"));
				ZeronerApplication.flag = true;
			}else {
				
				isConnected = false;
				context.sendBroadcast(new Intent("com.kunket.ACTION_WRISTBAND_DISCONNECT"));
			

			}

		} catch (Exception e) {
			isConnected = false;
			e.printStackTrace();

		}

	}

	/**
	 * Picks the protocol from the services found. The old main service contributes its
	 * characteristics plus the phone-alert characteristic from its separate service, and sets
	 * newAPI false. The new main service contributes only its own characteristics. Either way
	 * searchCharactericByUUid then reacts to what was found. A failed discovery blocks this
	 * callback for two seconds and retries.
	 */
	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {

		try {

			if (logEnabled) {
				LogUtil.e(TAG, "+++ ON SERVICES DISCOVERED +++");
			}

			if (status == BluetoothGatt.GATT_SUCCESS) {

				List<BluetoothGattService> services = gatt.getServices();

				for (BluetoothGattService bluetoothGattService : services) {
					if (Constants.BAND_SERVICE_MAIN.equals(bluetoothGattService
							.getUuid())) {

						characteristics = bluetoothGattService
								.getCharacteristics();
						characteristics
								.add(gatt.getService(
										Constants.BAND_SERVICE_PHONE_ALERT)
										.getCharacteristic(
												Constants.BAND_CHARACTERISTIC_PHONE_ALERT));
						// newAPI starts false here and is set true in searchCharactericByUUid when
						// the new notify characteristic is present.
						ZeronerApplication.newAPI = false;
						searchCharactericByUUid();


					} else if (bluetoothGattService.getUuid().equals(
							Constants.BAND_SERVICE_MAIN_NEW)) {

						LogUtil.i("" + bluetoothGattService.getUuid());
						characteristics = bluetoothGattService.getCharacteristics();
						searchCharactericByUUid();
					}
				}
				

			} else {
				Thread.sleep(2000);
				gatt.discoverServices();
				if (logEnabled) {
					LogUtil.w(TAG, String.format(
							"", wristband.getName(),
							wristband.getAddress(), status));
				}

			}

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	
	/**
	 * For the pair characteristic it tells the listener that the old protocol is ready. For the
	 * new notify characteristic it turns on notifications and, if the descriptor write started,
	 * queues writeTimeDataToWristBand after five seconds. For the new write characteristic it
	 * tells the new-protocol listener. If enabling fails, it tries once more at once, and no
	 * startup sequence is scheduled.
	 */
	public void searchCharactericByUUid() {
		for (BluetoothGattCharacteristic characteristic : characteristics) {
			if (Constants.BAND_CHARACTERISTIC_PAIR.equals(characteristic
					.getUuid())) {
				if (listener != null) {

					listener.onWristBandCharacteristic();

				}
			}else if (Constants.BAND_CHARACTERISTIC_NEW_NOTIFY.equals(characteristic
					.getUuid())) {
				ZeronerApplication.newAPI = true;
				boolean notifying =   setCharacteristicNotification(characteristic, true);
				if (notifying) {
					
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							writeTimeDataToWristBand();

						}
					}, 5000);
				}else{
					setCharacteristicNotification(characteristic, true);
					LogUtil.i(TAG, "" + characteristic.getUuid().toString() + "");
				}

			} else if (Constants.BAND_CHARACTERISTIC_NEW_WRITE
					.equals(characteristic.getUuid())) {
				if (newListener != null) {
					newListener.onCharacteristicWriteData();
				}

			}
		}
	}
	/**
	 * Queues requests under headers 0x28 and 0x29, each with the one-byte value 0x01.
	 */
	protected void writeDataToWristBandThreeVersion() {
		byte[] dailyDataRequest = setWristBand_3BVersion_Dialydata(0x01);
		WriteOneDataTask dailyDataTask = new WriteOneDataTask(
				context, dailyDataRequest);
		NewAgreementBackgroundThreadManager.getInstance().addTask(dailyDataTask);
		byte[] currentDailyDataRequest = setWristBand_3BVersion_DialydataCurr(0x01);
		WriteOneDataTask currentDailyDataTask = new WriteOneDataTask(
				context, currentDailyDataRequest);
		NewAgreementBackgroundThreadManager.getInstance().addTask(currentDailyDataTask);
	}
	/**
	 * Dispatches a complete reply by byte 2, the same group and command header the request
	 * carried; the payload begins at byte 4 after the four frame bytes. A reply shorter than three
	 * bytes is ignored.
	 */
	private void parseData(byte[] datas) {
		if (datas.length < 3) {
			return;
		}
		switch (datas[2]) {
		case 0x11:
			DateUtil bandDate = null;

			// The band's time arrives like the old date characteristic: year minus 2000,
			// zero-based month and day, then hour, minute and second.
			int year = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 4, 5)) + 2000;

			int month = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 5, 6)) + 1;

			int day = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 6, 7)) + 1;

			int hour = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 7, 8));

			int minute = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 8, 9));

			int second = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 9, 10));

			bandDate = new DateUtil(year, month, day, hour, minute, second);

			long wristband_unix_timestamp = bandDate.getUnixTimestamp();

			long now_unix_timestamp = new DateUtil().getUnixTimestamp();
			// The clock is corrected only when it is more than 30 seconds off in either direction;
			// a band 45 seconds behind gives a difference of 45 and is sent the phone's time under
			// header 0x10.
			if (now_unix_timestamp - wristband_unix_timestamp <= 30
					&& now_unix_timestamp - wristband_unix_timestamp >= -30) {
				LogUtil.w(TAG, "");
			} else {
				if (logEnabled) {
					LogUtil.w(
							TAG,
							"" + year + "/"
									+ month + "/" + day + " " + hour
									+ ":" + minute + ":" + second);
				}
				if (logEnabled) {
					LogUtil.w(TAG, ""
							+ (now_unix_timestamp - wristband_unix_timestamp)
							/ 60 + "");
				}
				byte[] data = writeWristBandDateNew();
				WriteOneDataTask task = new WriteOneDataTask(
						context, data);
				NewAgreementBackgroundThreadManager.getInstance().addTask(task);
			}
			break;
		// A daily summary is upserted by its date key into the daily table and mirrored into the
		// download table; sport time is querySumByFlagByDay times 5.
		case 0x23:
			DailySport cmd_day = DailySport.parse(datas);
			Day_0x23 day_0x23 = new Day_0x23();
			day_0x23.setEmail(UserConfig.getInstance(context).getUserName());
			day_0x23.setSteps(cmd_day.getSteps());
			day_0x23.setDistance(cmd_day.getDistance());
			day_0x23.setCalorie(cmd_day.getCalorie());
			day_0x23.set_uploaded(0);
			day_0x23.set_converted(0);
			day_0x23.setTimestamp(System.currentTimeMillis());
			day_0x23.setSleeptime(0);
			if (cmd_day.isLive()) {
				DateUtil sportDate = new DateUtil(new Date());
				// The date key is the DateUtil date string with 0000 appended; later code uses its
				// first eight characters as the day.
				String str = sportDate.getSyyyyMMddDate() + "0000";
				day_0x23.setDate(str);
				day_0x23.setSporttime(localSportDAO.querySumByFlagByDay(
						"FLAG", sportDate.getYear() + "",
						sportDate.getMonth() + "", sportDate.getDay() + "", "0", "",
						UserConfig.getInstance(context).getUserName())*5);
				if (dialoyDAO
						.querySumByFlag(
								"DATE",
								str,
								UserConfig.getInstance(context).getUserName()) > 0) {
					dialoyDAO
							.updateExistData(
									day_0x23,
									str,
									UserConfig.getInstance(context).getUserName());
				} else {
					dialoyDAO.insertDay_0x23(day_0x23);
				}
				DateUtil today = new DateUtil(new Date());
				DownloadEntity entity = new DownloadEntity();
				entity.setYear(today.getYear());
				entity.setMonth(today.getMonth());
				entity.setDay(today.getDay());
				entity.setDate(day_0x23.getDate().substring(0, 8));
				entity.setStep(cmd_day.getSteps());
				entity.setDist(cmd_day.getDistance());
				entity.setCalos(cmd_day.getCalorie());
				entity.setSportDua(day_0x23.getSporttime());
				entity.setEmail(UserConfig.getInstance(context).getUserName());
				// A live summary always replaces the download row for today.
				if (downSportDAO.queryDatabyDate(day_0x23.getDate().substring(0, 8), UserConfig.getInstance(context).getUserName())) {
					downSportDAO.deleteDatabyDate(day_0x23.getDate().substring(0, 8), UserConfig.getInstance(context).getUserName());
				}
				downSportDAO.insert(entity);
				
				LogUtil.i("\u6d60\u5a42\u3049\u93c3\u30e5\u5595\u7f01\u64b6\u6b91\u93c3\u5815\u68ff" + str);
			} else {
				// A stored day is kept only if it falls in the current year and has non-zero steps
				// and distance; the band's zero-based month and day are raised by one.
				if (cmd_day.getYear()+2000 == Calendar.getInstance().get(Calendar.YEAR)) {
					if (cmd_day.getSteps() == 0 || cmd_day.getDistance() == 0) {
						break;
					}
					DateUtil sportDate = new DateUtil(cmd_day.getYear() + 2000,
							cmd_day.getMonth() + 1, cmd_day.getDay() + 1);
					LogUtil.i("info", sportDate.getMonth() + "");
					String str = sportDate.getSyyyyMMddDate() + "0000";
					LogUtil.i("" + str);
					day_0x23.setDate(str);
					day_0x23.setSporttime(localSportDAO.querySumByFlagByDay(
							"FLAG", sportDate.getYear() + "",
							sportDate.getMonth() + "", sportDate.getDay() + "", "0", "",
							UserConfig.getInstance(context).getUserName())*5);
					if (dialoyDAO
							.querySumByFlag(
									"DATE",
									str,
									UserConfig.getInstance(context).getUserName()) > 0) {
						dialoyDAO
								.updateExistData(
										day_0x23,
										str,
										UserConfig.getInstance(context).getUserName());
					} else {
						dialoyDAO.insertDay_0x23(day_0x23);
					}
					DownloadEntity entity = new DownloadEntity();
					entity.setYear(sportDate.getYear());
					entity.setMonth(sportDate.getMonth());
					entity.setDay(sportDate.getDay());
					entity.setDate(day_0x23.getDate().substring(0, 8));
					entity.setStep(cmd_day.getSteps());
					entity.setDist(cmd_day.getDistance());
					entity.setCalos(cmd_day.getCalorie());
					entity.setSportDua(day_0x23.getSporttime());
					entity.setEmail(UserConfig.getInstance(context).getUserName());
					// For a stored day the download row is replaced only when the new step count
					// is higher than the one already kept.
					if (downSportDAO.queryDatabyDate(day_0x23.getDate().substring(0, 8), UserConfig.getInstance(context).getUserName())) {
						if (downSportDAO.queryDatabyDateStep(day_0x23.getDate().substring(0, 8),
								UserConfig.getInstance(context).getUserName()) < entity.getStep()) {
							downSportDAO.deleteDatabyDate(
									day_0x23.getDate().substring(0, 8),
									UserConfig.getInstance(context).getUserName());
							downSportDAO.insert(entity);
						}
					} else {
						downSportDAO.insert(entity);
					}
				}
			}
			break;
		// A live minute record refreshes sport time for daily rows newer than eight days (8 * 3600
		// * 1000 * 24 = 691,200,000 ms, within int range); a stored record from the current year
		// is inserted unless a matching one exists.
		case 0x25:
			LocalSport sport = LocalSport.parse(datas, context);
			if (sport.isLive()) {
				
				context.sendBroadcast(new Intent("com.telrevio.ACTION_MIN_SPORT_DATA"));
				String[] colums = new String[] { "DATE" };
				String selection = " EMAIL=? AND TIMESTAMP > ? ";
				String[] selectionargs = new String[] {
						UserConfig.getInstance(context).getUserName(),
						(System.currentTimeMillis() - 8 * 3600 * 1000 * 24)
								+ "" }; // 8 days

				List<Day_0x23> dialyList = dialoyDAO.query(colums, selection,
						selectionargs, null, null, null, null);
				if (dialyList.size() > 0) {
					LogUtil.i("" + dialyList.size());
					for (Day_0x23 day_0x23_info : dialyList) {
						int min = localSportDAO.querySumByFlagFlag(
								"FLAG",
								day_0x23_info.getDate().substring(0, 4),
								day_0x23_info.getDate().substring(4, 6),
								day_0x23_info.getDate().substring(6, 8), "0", "",
								UserConfig.getInstance(context).getUserName());
						int updatedRows = dialoyDAO.updateDialySportTime(
								day_0x23_info.getDate(), min*5);
						downSportDAO.updateDownDialySportTime(day_0x23_info.getDate().substring(0, 8), min*5);
						LogUtil.i("info", "\u93c3\u30e5\u5595\u7f01\u64b4\u68e9\u93c8\ufffd" + day_0x23_info.getDate()
								+ updatedRows);
					}
				}
			
			} else {
				if (sport.getYear() == new DateUtil(new Date()).getYear()) {
					int storedRecords = localSportDAO.querySumByFlag(
							"STEPS", sport.getYear() + "",
							sport.getMonth() + "", sport.getDay() + "",
							sport.getHour() + "", sport.getMinute() + "",
							sport.getFlag() + "", sport.getDevice(),
							UserConfig.getInstance(context).getUserName());
					if (storedRecords <= 0) {
						localSportDAO.insert(sport);
					}
				}

			}
			LogUtil.i(sport.toJson());
			break;
		// The current day's totals are kept only as JSON in UserConfig; the broadcast goes out
		// only when a new-protocol listener is set.
		case 0x27:
			DailySport daily = DailySport.parse(datas);
			UserConfig.getInstance(context).setDailySport(daily.toJson());
			if (newListener != null) {
				context.sendBroadcast(new Intent("com.telrevio.ACTION_DIALY_SPORT_DATA"));
			}
			LogUtil.i(daily.toJson());
			break;
		// Device information comes at fixed offsets: model in bytes 6 to 9, a big-endian value in
		// 10 and 11 (bytes 0x01 0x02 give 258), the dotted version from bytes 12 to 15 and the
		// address from 16 to 21. The font-library flag is the last byte of a 28- or 29-byte reply.
		case 0x00:
			FMdeviceInfo info = new FMdeviceInfo();
			info.setModel(Util.ascii2String(Arrays.copyOfRange(datas, 6, 10)));
			info.setOadmode((datas[10] & 0xFF) * 256 + (datas[11] & 0xFF));
			info.setSwversion(datas[12]+"."+datas[13]+"."+datas[14]+"."+datas[15]);
			info.setIntSwversion(ByteUtil.bytesToIntForVersion(Arrays.copyOfRange(datas, 12, 16)));
			info.setBleAddr(ByteUtil.byteArrayToString(Arrays.copyOfRange(datas, 16, 22)));
			if (datas.length == 29) {
				info.setDispWithFont(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 28, 29)));
				UserConfig.getInstance(context).setFont_lib(info.getDispWithFont());
			}else if (datas.length == 28) {
				info.setDispWithFont(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 27, 28)));
				UserConfig.getInstance(context).setFont_lib(info.getDispWithFont());
			}
			
			UserConfig.getInstance(context).setDevicesInfo(info.toJson());
			UserConfig.getInstance(context).save(context);
			
			break;	
		// Byte 4 selects the action: 1 sends the selfie broadcast, 2 starts the shared media
		// player.
		case 0x40:
			int id = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 4, 5));
			if (id == 0x01) {
				context.sendBroadcast(new Intent("com.telrevio.ACTION_SELFIE_DATA"));
				
			}else if (id == 0x02) {
				ZeronerApplication.mPlayer.start(); 
			}
			break;
		// The battery level in byte 4 is stored as a string and saved at once.
		case 0x01:
			int power =  ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 4, 5));
			UserConfig.getInstance(context).setPower(power+"");
			UserConfig.getInstance(context).save(context);
			break;
		}
		
	}
	/**
	 * Produces the frame 21 FF 12 02 00 01, header 0x12 with the two-byte payload 0 and 1.
	 */
	public byte[] setWristBandBle() {
		byte header = form_Header(1, 2);
		ArrayList<byte[]> datas = new ArrayList<byte[]>();
		byte[] code = new byte[2];
		code[0] = 0;
		code[1] = 1;
		datas.add(code);
		return writeWristBandData(true, header, datas);
	}
	/**
	 * Header 0x40 with a single on or off byte.
	 */
	public byte[] setWristBandSelfie(boolean on) {
		byte header = form_Header(4, 0);
		ArrayList<byte[]> datas = new ArrayList<byte[]>();
		byte[] code = new byte[1];
		if (on) {
			code[0] = 1;
		}else{
			code[0] = 0;
		}
		
		datas.add(code);
		return writeWristBandData(true, header, datas);
	}
	/**
	 * Header 0x28 with one value byte; writeDataToWristBandThreeVersion sends it with 0x01.
	 */
	public byte[] setWristBand_3BVersion_Dialydata(int value) {
		byte header = form_Header(2, 8);
		ArrayList<byte[]> datas = new ArrayList<byte[]>();
		byte[] code = new byte[1];
		code[0] = (byte) value;
		datas.add(code);
		return writeWristBandData(true, header, datas);
	}
	public byte[] setWristBand_3BVersion_DialydataCurr(int value){
		byte header = form_Header(2, 9);
		ArrayList<byte[]> datas = new ArrayList<byte[]>();
		byte[] code = new byte[1];
		code[0] = (byte) value;
		datas.add(code);
		return writeWristBandData(true, header, datas);
	}
	/**
	 * Header 0x18 with seven setting bytes: light, gesture, English units, a clock byte that is 0
	 * for 24-hour time and 1 otherwise, auto sleep, and two zero bytes.
	 */
	public byte[] setWristBandGestureAndLight() {
		byte header = form_Header(1, 8);
		ArrayList<Byte> datas = new ArrayList<Byte>();
		if (UserConfig.getInstance(context).isLight()) {
			datas.add((byte) 1);
		}else{
			datas.add((byte) 0);
		}
		if (UserConfig.getInstance(context).isGesture()) {
			datas.add((byte) 1);
		}else{
			datas.add((byte) 0);
		}
		if (UserConfig.getInstance(context).isEnglishUnit()) {
			datas.add((byte) 1);
		}else{
			datas.add((byte) 0);
		}
		if (UserConfig.getInstance(context).isIs24Hours()) {
			datas.add((byte) 0);
		}else{
			datas.add((byte) 1);
		}
		if (UserConfig.getInstance(context).isAutoSleep()) { 
			datas.add((byte) 1); 
		}else{
			datas.add((byte) 0);
		}
		datas.add((byte) 0);
		datas.add((byte) 0);
		return writeWristBandDataByte(true, header, datas);
	}
	/**
	 * Header 0x41 with the single byte 0.
	 */
	public byte[] setPhoneStatue() {
		byte header = form_Header(4, 1);
		ArrayList<Byte> datas = new ArrayList<Byte>();
		datas.add((byte) 0x00);
		return writeWristBandDataByte(true, header, datas);
	}
	/**
	 * Frames the given byte under header 0x40, the same header setWristBandSelfie uses.
	 */
	public byte[] setiwownlib(byte type) {
		byte header = form_Header(4, 0);
		ArrayList<Byte> datas = new ArrayList<Byte>();
		datas.add(type);
		return writeWristBandDataByte(true, header, datas);
	}
	/**
	 * Header 0x01 with no payload; parseData stores the reply's byte 4 as the battery level.
	 */
	public byte[] getPower() {
		byte header = form_Header(0, 1);
		return writeWristBandData(true, header, null);
	}
	/**
	 * Header 0x00 with no payload; the reply is read by parseData's device-information branch.
	 */
	public byte[] getFmVersionInfo() {
		byte header = form_Header(0, 0);
		return writeWristBandData(true, header, null);
	}
	/**
	 * Like writeAlertMoreTimeNew but in one frame with unrotated bitmaps and no width limit. The
	 * payload must stay below 256 bytes for the one-byte length: seven wide characters give 1 + 7
	 * * 33 = 232 bytes, while eight would need 265.
	 */
	private void writeAlertNew(Context context, String displayName , int type ) {

		ArrayList<Byte> datas = new ArrayList<Byte>();
		datas.add((byte) type);
		for (int i = 0; i < displayName.length(); i++) {
			if ((displayName.charAt(i) >= 64 && (displayName.charAt(i) >= 128 || displayName
					.charAt(i) <= 96))) {
				char c = displayName.charAt(i);
				datas.add((byte) 1);
				PebbleBitmap word = PebbleBitmap.fromString(context,
						String.valueOf(c), 16, 1);
				byte[] data = word.data;
				for (byte b : data) {
					datas.add(b);
				}
			} else {
				char c = displayName.charAt(i);
				datas.add((byte) 0);
				PebbleBitmap word = PebbleBitmap.fromString(context,
						String.valueOf(c), 8, 1);
				byte[] data = word.data;
				for (byte b : data) {
					datas.add(b);
				}
			}
		}
		byte header = form_Header(3, 1);
		byte[] data = writeWristBandDataByte(true, header, datas);
		
		for (int i = 0; i < data.length; i = i + 20) {
			
			byte[] writeData;
			if (i + 20 > data.length) {
				writeData = Arrays.copyOfRange(data, i, data.length);
			} else {
				writeData = Arrays.copyOfRange(data, i, i + 20);
			}
			WriteOneDataTask task = new WriteOneDataTask(context, writeData);
			NewAgreementBackgroundThreadManager.getInstance().addTask(task);
		}
	
	}
	/**
	 * Header 0x11 with no payload; parseData compares the reply with the phone clock.
	 */
	public byte[] readWristBandTime() {

		byte header = form_Header(1, 1);
		return writeWristBandData(true, header, null);
	}
	/**
	 * Same six-byte user record as writeWristBandUser, but framed under header 0x20 and returned
	 * for the caller to queue.
	 */
	public byte[] writeWristBandUserNew() {

		String user =  UserConfig.getInstance(context).getUserInfo();
		Gson gson = new Gson();
		PersonInfo person = gson.fromJson(user, PersonInfo.class);
		byte xval[] = new byte[6];
		xval[0] = (byte) Integer.parseInt(person.getHeight());
		xval[1] = (byte) Integer.parseInt(person.getWeight());
		if ("male".equalsIgnoreCase(person.getGender())) {
			xval[2] = 0;
		} else {
			xval[2] = 1;
		}
		String strAge = person.getBirthday();
		String[] str = strAge.split("-");
		try {
			xval[3] = (byte) (Integer.parseInt(TimeUtil.getDateYear()) - Integer
					.parseInt(str[0]));
		} catch (Exception e) {
			e.printStackTrace();
		}

	
		int goal = 10000;
		String goals = UserConfig.getInstance(context).getTaget_step();
		if (goals == null) {
			goal = Integer.valueOf("10000");
		} else {
			goal = Integer.valueOf(UserConfig.getInstance(context).getTaget_step());
		}

		int goal_low = goal%256; 
		int goal_high = (goal-goal_low)/256;
		xval[4] = (byte) goal_low; 
		xval[5] = (byte) goal_high; 

		byte header = form_Header(2, 0);
		ArrayList<byte[]> datas = new ArrayList<byte[]>();
		datas.add(xval);
		return writeWristBandData(true, header, datas);
	}
	/**
	 * Same time bytes as writeWristBandDate, framed under header 0x10 and returned for the caller
	 * to queue.
	 */
	public byte[] writeWristBandDateNew() {


		DateUtil date = new DateUtil();
		if (logEnabled) {
			LogUtil.i(TAG, date.getYyyyMMdd_HHmmssDate());
		}
		byte[] xval = new byte[] { (byte) (date.getYear() - 2000),
				(byte) (date.getMonth() - 1), (byte) (date.getDay() - 1),
				(byte) date.getHour(), (byte) date.getMinute(),
				(byte) date.getSecond() };

		byte header = form_Header(1, 0);
		ArrayList<byte[]> datas = new ArrayList<byte[]>();
		datas.add(xval);
		return writeWristBandData(true, header, datas);
	}
	/**
	 * New-protocol startup run once notifications are on. It queues, in order, clock slots -1 to
	 * 6, the 0x12 setting, a version request, a time request, today's totals, stored daily
	 * records, minute data and the device settings, and then starts an upload of unsent daily
	 * rows.
	 */
	private void writeTimeDataToWristBand() {
		for (int j = -1; j <= 6; j++) {
			writeClock(j);
		}
		byte[] bleRequest = setWristBandBle();
		WriteOneDataTask bleTask = new WriteOneDataTask(
				context, bleRequest);
		NewAgreementBackgroundThreadManager.getInstance().addTask(bleTask);
		byte[] versionRequest = getFmVersionInfo();
		WriteOneDataTask versionTask = new WriteOneDataTask(
				context, versionRequest);
		NewAgreementBackgroundThreadManager.getInstance().addTask(versionTask);
		
		byte[] data = readWristBandTime();
		WriteOneDataTask task = new WriteOneDataTask(
				context, data);
		NewAgreementBackgroundThreadManager.getInstance().addTask(task);

		byte[] dailyRequest = readDialyData();
		WriteOneDataTask dailyTask = new WriteOneDataTask(
				context, dailyRequest);
		NewAgreementBackgroundThreadManager.getInstance().addTask(dailyTask);
		
		byte[] dayRecordsRequest = writeWristDialy();
		WriteOneDataTask dayRecordsTask = new WriteOneDataTask(
				context, dayRecordsRequest);
		NewAgreementBackgroundThreadManager.getInstance().addTask(dayRecordsTask);
		
		byte[] minuteRequest = writeWristBandMintunue();
		WriteOneDataTask minuteTask = new WriteOneDataTask(
				context, minuteRequest);
		NewAgreementBackgroundThreadManager.getInstance().addTask(minuteTask);
		
		byte[] settingsRequest = setWristBandGestureAndLight();
		WriteOneDataTask settingsTask = new WriteOneDataTask(
				context, settingsRequest);
		NewAgreementBackgroundThreadManager.getInstance().addTask(settingsTask);
		
		
		uploadData();
		
	}
	/**
	 * Builds one 0x14 clock frame. The two slots from id -1 and 0 send their slot number in byte 1
	 * with zeros around it. Any other id loads that clock and sends a frame only when it is
	 * enabled: slot id + 1, 0, weekday mask, hour, minute. A disabled alarm sends nothing at all.
	 */
	private void writeClock(int id) {
		byte[] data = new byte[5];

		// slots 0 and 1 hold no stored alarm; slots 2 to 7 are the alarms 1 to 6
		if (id + 1 < 2) {
			data[1] = (byte) (id+1);
			data[2] = 0;
			data[3] = 0;
			data[4] = 0;
			byte header = form_Header(1, 4);
			ArrayList<byte[]> datas = new ArrayList<byte[]>();
			datas.add(data);
			byte[] packet = writeWristBandData(true, header,
					datas);
			WriteOneDataTask task = new WriteOneDataTask(
					context, packet);
			NewAgreementBackgroundThreadManager.getInstance().addTask(task);
		} else {
			
			ClockEntity clock = clockDAO.query((long)id);
			if (clock.getClockOpenFlag() == 1) {
				
				data[0] = (byte) (id+1);
				data[1] = 0;
				if (clock.getClockOpenFlag() == 1) {
					data[2] = (byte) clock.getWeek();
				} else {
					data[2] = 0;
				}
				data[3] = (byte) clock.getHour();
				data[4] = (byte) clock.getMintune();
				byte header = form_Header(1, 4);
				ArrayList<byte[]> datas = new ArrayList<byte[]>();
				datas.add(data);
				byte[] packet = writeWristBandData(true, header,
						datas);
				WriteOneDataTask task = new WriteOneDataTask(
						context, packet);
				NewAgreementBackgroundThreadManager.getInstance().addTask(task);
			}
			
		}
	}
	/**
	 * Old-protocol alarm block of eight four-byte entries, sent only while ALERT_FLAG is 1.
	 * Entries 0 and 1 are the morning and night reminders from UserConfig, marked 1 and 2, and
	 * both get weekday 0 when closed. Entries 2 to 7 are clocks 1 to 6, marked 0, with weekday 0
	 * when disabled. Each entry is ordered weekday, minute, hour, marker, with minute before hour,
	 * unlike writeClock.
	 */
	private void writeAlertDataToWristBand() {
		if (ZeronerApplication.ALERT_FLAG == 1) {
			byte[] data = new byte[32]; 
			if (UserConfig.getInstance(context).
					isOpenOrClose()) {
				data[0] = (byte) UserConfig.getInstance(context).
						getWeek();
				data[4] = (byte) UserConfig.getInstance(context).
						getWeek();
			} else {
				data[0] = 0;
				data[4] = 0;
			}
			data[1] = (byte) UserConfig.getInstance(context).
					getMorningMin();
			data[2] = (byte) UserConfig.getInstance(context).
					getMorningHour();
			data[3] = 1;
			data[5] = (byte) UserConfig.getInstance(context).
					getNightMin();
			data[6] = (byte) UserConfig.getInstance(context).
					getNightHour();
			data[7] = 2;
			ClockEntity entity1 = clockDAO.query((long) 1);
			if (entity1.getClockOpenFlag() == 1) {
				data[8] = (byte) entity1.getWeek();
			} else {
				data[8] = 0;
			}
			data[9] = (byte) entity1.getMintune();
			data[10] = (byte) entity1.getHour();
			data[11] = 0;

			ClockEntity entity2 = clockDAO.query((long) 2);
			if (entity2.getClockOpenFlag() == 1) {
				data[12] = (byte) entity2.getWeek();
			} else {
				data[12] = 0;
			}
			data[13] = (byte) entity2.getMintune();
			data[14] = (byte) entity2.getHour();
			data[15] = 0;
			ClockEntity entity3 = clockDAO.query((long) 3);
			if (entity3.getClockOpenFlag() == 1) {
				data[16] = (byte) entity3.getWeek();
			} else {
				data[16] = 0;
			}
			data[17] = (byte) entity3.getMintune();
			data[18] = (byte) entity3.getHour();
			data[19] = 0;

			ClockEntity entity4 = clockDAO.query((long) 4);
			if (entity4.getClockOpenFlag() == 1) {
				data[20] = (byte) entity4.getWeek();
			} else {
				data[20] = 0;
			}
			data[21] = (byte) entity4.getMintune();
			data[22] = (byte) entity4.getHour();
			data[23] = 0;

			ClockEntity entity5 = clockDAO.query((long) 5);
			if (entity5.getClockOpenFlag() == 1) {
				data[24] = (byte) entity5.getWeek();
			} else {
				data[24] = 0;
			}
			data[25] = (byte) entity5.getMintune();
			data[26] = (byte) entity5.getHour();
			data[27] = 0;
			

			ClockEntity entity6 = clockDAO.query((long) 6);
				if (entity6.getClockOpenFlag() == 1) {
					data[28] = (byte) entity6.getWeek();
				} else {
					data[28] = 0;
				}
				data[29] = (byte) entity6.getMintune();
				data[30] = (byte) entity6.getHour();
				data[31] = 0;
				
			WriteOldagreementOneDataTask task = new WriteOldagreementOneDataTask(context, Constants.BAND_CHARACTERISTIC_ALARM, data);
			BackgroundThreadManager.getInstance().addTask(task);
		}
	}
	
	/**
	 * Reassembles new-protocol replies from the notify characteristic. The first fragment must
	 * start with 0x22 and gives the payload length in byte 3; fragments are appended until the
	 * buffer minus its four header bytes reaches that length, and then the packet is parsed and
	 * the buffer emptied. With a length of 30, a 20-byte fragment holds 16 payload bytes, and a
	 * following 14-byte one completes it, since 34 - 4 = 30.
	 */
	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		if (Constants.BAND_CHARACTERISTIC_NEW_NOTIFY.equals(characteristic
				.getUuid())) {
			byte[] data = characteristic.getValue();
			if (data != null) {
				if (data.length == 0) {
					return;
				}

				// a new packet starts with 0x22 and carries its payload length in byte 3
				if (isDataOver) {
					// While waiting for a new packet, fragments not starting with 0x22 are
					// dropped, so a stray tail cannot begin a packet.
					if (data[0] != 0x22) {
						return;
					}
					dataLength = data[3];
					LogUtil.i(dataLength + "");
					LogUtil.i(bytesToString(data)+"");
				}
				datas = concat(datas, data); 
				if (datas.length - 4 >= dataLength) {
					isDataOver = true;
					parseData(datas);
					LogUtil.i((datas.length - 4) + "");
					LogUtil.i(bytesToString(datas)+"");
					datas = new byte[] {};
				} else {
					isDataOver = false;
				}

			}
		}
	} 
	/**
	 * Header 0x23 with no payload; each reply is a daily record stored by parseData.
	 */
	public byte[] writeWristDialy() {
		byte header = form_Header(2, 3);
		return writeWristBandData(true, header, null);
	}
	public byte[] writeVersion() {
		byte header = form_Header(0, 0);
		return writeWristBandData(true, header, null);
	}
	/**
	 * Header 0x25 with no payload; replies are minute records handled by parseData.
	 */
	public byte[] writeWristBandMintunue() {
		byte header = form_Header(2, 5);
		return writeWristBandData(true, header, null);
	}
	/**
	 * Header 0x03 with no payload.
	 */
	public byte[] updateDevice() {
		byte header = form_Header(0, 3);
		return writeWristBandData(true, header, null);
	}
	/**
	 * Header 0x27 with no payload; the reply holds today's totals.
	 */
	public byte[] readDialyData() {
		byte header = form_Header(2, 7);
		return writeWristBandData(true, header, null);
	}
	/**
	 * Header 0x05 with no payload.
	 */
	public byte[] unbindWristband() {
		byte header = form_Header(0, 5);
		return writeWristBandData(true, header, null);
	}
	/**
	 * Builds a frame of [0x21 when prefix is true, else 0x22] 0xFF header length, followed by the
	 * first array in datas; any later arrays are ignored. A null list gives a bare four-byte frame
	 * with length 0, while an empty list throws. Every caller here passes true, and replies arrive
	 * starting with 0x22.
	 */
	public byte[] writeWristBandData(boolean prefix,byte header,ArrayList<byte[]> datas) {
		byte[] commonData = new byte[4];
		if (prefix) {
			commonData[0] = 0x21;
		}else {
			commonData[0] = 0x22;
		}
		commonData[1] = (byte) 0xFF;
		commonData[2] = header;
		if (datas != null) {
			commonData[3] = (byte) datas.get(0).length;
			byte[] data = new byte[datas.get(0).length];
			for (int i = 0; i < datas.get(0).length; i++) {
				data[i] = datas.get(0)[i];
			}
			commonData = concat(commonData, data);
			return commonData;
		}else{
			commonData[3] = 0;
			return commonData;
		}
	}
	/**
	 * Same frame from a list of single bytes; the length byte is the list size cast to a byte, so
	 * payloads must stay below 256 bytes.
	 */
	public byte[] writeWristBandDataByte(boolean prefix,byte header,ArrayList<Byte> datas) {
		byte[] commonData = new byte[4];
		if (prefix) {
			commonData[0] = 0x21;
		}else {
			commonData[0] = 0x22;
		}
		commonData[1] = (byte) 0xFF;
		commonData[2] = header;
		if (datas != null) {
			commonData[3] = (byte) datas.size();
			byte[] data = new byte[datas.size()];
			for (int i = 0; i < datas.size(); i++) {
				data[i] = datas.get(i);
			}
			commonData = concat(commonData, data);
			return commonData;
		}else{
			commonData[3] = 0;
			return commonData;
		}
	}
	/**
	 * Packs the group into the high nibble and the command into the low nibble, each masked to
	 * four bits: (3, 1) gives 0x31 and (2, 9) gives 0x29.
	 */
	public byte form_Header(int grp, int cmd) {
		return (byte) ((grp & 0x0F) << 4 |cmd & 0x0F);
	}
	/**
	 * Sends one new-protocol chunk to the new write characteristic.
	 */
	public void writeDataToWristBand(byte[] data) {
		writeCharacteristicNewAPI(
				Constants.BAND_CHARACTERISTIC_NEW_WRITE, data);
	}
	/**
	 * Synchronized so only one chunk is set on the shared characteristic and written at a time; it
	 * also checks gatt, because this path can run after disconnect has cleared it.
	 */
	public synchronized void writeCharacteristicNewAPI(UUID uuid, byte[] data) {
		LogUtils.i("");
		try {
			
			BluetoothGattCharacteristic characteristic = getCharacteristic(uuid);

			if (characteristic != null && gatt != null) {
				characteristic.setValue(data);
				if (gatt.writeCharacteristic(characteristic)) {

					if (logEnabled) {
						LogUtil.i(
								TAG,
								"" + bytesToString(data) + ""
										+ uuid.toString() + "");
					}

				} else {

					if (logEnabled) {
						LogUtil.e(
								TAG,
								"" + uuid.toString() + ""
										+ bytesToString(data));
					}

				}

			} else {

				if (logEnabled) {
					LogUtil.w(TAG, "" + uuid.toString()
							+ "");
				}

			}

		} catch (Exception e) {
			LogUtils.i("");
			e.printStackTrace();

		}
	}
	/**
	 * Turns on local delivery and then writes the client configuration descriptor: the indication
	 * value if the characteristic supports indications, otherwise the notification value;
	 * disabling writes 00 00. The result says only whether the descriptor write started, and
	 * notifications arrive only after the band accepts it.
	 */
	public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
			boolean enabled) {
		if (adapter == null || gatt == null) {
			LogUtil.w(TAG, "BluetoothAdapter not initialized");
			return false;
		}
		gatt.setCharacteristicNotification(characteristic, enabled);
		BluetoothGattDescriptor descriptor = characteristic
				.getDescriptor(Constants.BAND_DES_UUID);
		
		if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                descriptor.setValue(enabled ?  BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                        : new byte[]{0x00, 0x00});
        } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                descriptor.setValue(enabled ?  BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : new byte[]{0x00, 0x00});
        } else {
        
        	descriptor.setValue(enabled ?  BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : new byte[]{0x00, 0x00});
        }
		boolean rst = gatt.writeDescriptor(descriptor);
		if (rst) {
			LogUtil.i(TAG, "" + characteristic.getUuid().toString()
					+ "");
		}
		return rst;
	}


	/**
	 * Handles old-protocol reads by characteristic UUID; a failed read status is ignored.
	 */
	@Override
	public void onCharacteristicRead(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		try {

			if (logEnabled) {
				LogUtil.e(TAG, "+++ ON CHARACTERISTIC READ +++");
			}

			if (status == BluetoothGatt.GATT_SUCCESS) {

				if (Constants.BAND_CHARACTERISTIC_SPORT.equals(characteristic
						.getUuid())) {

					LocalSport sport = LocalSport.parse(characteristic, context);
					// A live minute record refreshes sport time for daily rows from the last eight
					// hours. A stored record from the current year is inserted and another sport
					// read is queued, so stored records are drained one read at a time until a
					// live one comes back.
					if (sport.isLive()) {
						context.sendBroadcast(new Intent("com.telrevio.ACTION_MIN_SPORT_DATA"));
						
						String[] colums = new String[] { "TIMESTAMP", "DATE" };
						String selection = " EMAIL=? AND TIMESTAMP > ? ";
						String[] selectionargs = new String[] {
								UserConfig.getInstance(context).getUserName(),
								(System.currentTimeMillis() - 8 * 3600 * 1000)
										+ "" }; // 8 hours

						List<Day_0x23> dialyList = dialoyDAO.query(colums,
								selection, selectionargs, null, null, null,
								null);
						for (Day_0x23 day_0x23 : dialyList) {
							int min = localSportDAO.querySumByFlagFlag(
									"FLAG",
									day_0x23.getDate().substring(0, 4),
									day_0x23.getDate().substring(4, 6),
									day_0x23.getDate().substring(6, 8), "0",
									"", UserConfig.getInstance(context).getUserName());

							dialoyDAO.updateDialySportTime(day_0x23.getDate(), min*5);
						}

					} else {
						if (sport.getYear() == new DateUtil(new Date())
								.getYear()) {
							localSportDAO.insert(sport);
							ReadOneDataTask task = new ReadOneDataTask(context, 
									Constants.BAND_CHARACTERISTIC_SPORT);
							BackgroundThreadManager.getInstance().addTask(task);
													
						}
		
					}
				}

				if (Constants.BAND_CHARACTERISTIC_DAILY.equals(characteristic
						.getUuid())) {

					if (logEnabled) {
						LogUtil.d(TAG,
								bytesToString(characteristic.getValue()));
					}

					// Today's totals are kept as JSON as well as upserted into the daily table;
					// only a stored day from the current year is also written to the download
					// table, replacing an existing row only when it has more steps.
					DailySport cmd_day = DailySport.parse(characteristic);
					UserConfig.getInstance(context).setDailySport(cmd_day.toJson());
					Day_0x23 day_0x23 = new Day_0x23();
					day_0x23.setEmail(UserConfig.getInstance(context).getUserName());
					day_0x23.setSteps(cmd_day.getSteps());
					day_0x23.setDistance(cmd_day.getDistance());
					day_0x23.setCalorie(cmd_day.getCalorie());
					day_0x23.set_uploaded(0);
					day_0x23.set_converted(0);
					day_0x23.setTimestamp(System.currentTimeMillis());
					if (cmd_day.isLive()) {
						// Calendar.MONTH is zero-based, hence the + 1 when querying minute records
						// for today.
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(new Date());
						String str = TimeUtil.getDateStrDate(calendar, "") + "0000";
						day_0x23.setDate(str);
						int num = localSportDAO.querySumByFlagByDay(
								"FLAG", calendar.get(Calendar.YEAR)
										+ "", (calendar.get(Calendar.MONTH) + 1) + "",
								calendar.get(Calendar.DAY_OF_MONTH) + "", "0", "",
								UserConfig.getInstance(context).getUserName()); 
						day_0x23.setSporttime(num*5);
						if (dialoyDAO
								.querySumByFlag(
										"DATE",
										str,
										UserConfig.getInstance(context).getUserName()) > 0) {
							dialoyDAO
									.updateExistData(
											day_0x23,
											str,
											UserConfig.getInstance(context).getUserName());
						} else {
							dialoyDAO.insertDay_0x23(day_0x23);
						}
					} else {
						
						if (cmd_day.getYear() + 2000 == Calendar.getInstance().get(
								Calendar.YEAR)) {
							DateUtil sportDate = new DateUtil(
									cmd_day.getYear() + 2000,
									cmd_day.getMonth() + 1, cmd_day.getDay() + 1);
							LogUtil.i("info", sportDate.getMonth() + "");
							String str = sportDate.getSyyyyMMddDate() + "0000";
							LogUtil.i("" + str);
							day_0x23.setDate(str);
							day_0x23.setSporttime(localSportDAO.querySumByFlagByDay(
									"FLAG", sportDate.getYear() + "",
									sportDate.getMonth() + "", sportDate.getDay() + "", "0",
									"", UserConfig.getInstance(context).getUserName())*5);
							
							if (dialoyDAO
									.querySumByFlag(
											"DATE",
											str,
											UserConfig.getInstance(context).getUserName()) > 0) {
								dialoyDAO
										.updateExistData(
												day_0x23,
												str,
												UserConfig.getInstance(context).getUserName());
							} else {
								dialoyDAO.insertDay_0x23(day_0x23);
							}
							DownloadEntity entity = new DownloadEntity();
							entity.setYear(sportDate.getYear());
							entity.setMonth(sportDate.getMonth());
							entity.setDay(sportDate.getDay());
							entity.setDate(day_0x23.getDate().substring(0, 8));
							entity.setStep(cmd_day.getSteps());
							entity.setDist(cmd_day.getDistance());
							entity.setCalos(cmd_day.getCalorie());
							entity.setSportDua(day_0x23.getSporttime());
							entity.setEmail(UserConfig.getInstance(context).getUserName());
							if (downSportDAO.queryDatabyDate(day_0x23.getDate().substring(0, 8), UserConfig.getInstance(context).getUserName())) {
								if (downSportDAO.queryDatabyDateStep(day_0x23.getDate().substring(0, 8),
										UserConfig.getInstance(context).getUserName()) < entity
												.getStep()) {
									downSportDAO.deleteDatabyDate(
											day_0x23.getDate().substring(0, 8),
											UserConfig.getInstance(context).getUserName());
									downSportDAO.insert(entity);
								}
							} else {
								downSportDAO.insert(entity);
							}
						}

					}

					if (logEnabled) {
						LogUtil.i(TAG, cmd_day.toJson());
					}

					if (listener != null) {
						// A summary of kind 12 always sends the broadcast, and one of kind 16
						// sends it only when live.
						if (cmd_day.getOldornew() == 12) {

							context.sendBroadcast(new Intent(
									"com.telrevio.ACTION_DIALY_SPORT_DATA"));
						} else {
							if (cmd_day.getOldornew() == 16) {
								if (cmd_day.isLive()) {

									context.sendBroadcast(new Intent(
											"com.telrevio.ACTION_DIALY_SPORT_DATA"));
								}
							}
						}
						indexUpload++;
						// Uploads on the seventh daily read after a reset, or on the first read
						// while firstFlat is set; if an upload is still running, the count keeps
						// growing and the next read tries again.
						if (indexUpload > 6 || ZeronerApplication.firstFlat) {
							ZeronerApplication.firstFlat = false;
							if (uploadFrag) {
								uploadFrag = false;
								uploadData();
								indexUpload = 0;
							}
						}

					}
					// Each daily read is followed by a queued sport read, which keeps the read
					// cycle going.
					ReadOneDataTask task = new ReadOneDataTask(context, Constants.BAND_CHARACTERISTIC_SPORT);
					BackgroundThreadManager.getInstance().addTask(task);
					
				}

				if (Constants.BAND_CHARACTERISTIC_DATE.equals(characteristic
						.getUuid())) {

					DateUtil bandDate = null;

					// Six unsigned bytes: year minus 2000, zero-based month and day, hour, minute,
					// second; a clock more than 30 seconds off is corrected with
					// writeWristBandDate.
					int year = characteristic.getIntValue(
							BluetoothGattCharacteristic.FORMAT_UINT8, 0)
							+ 2000;

					int month = characteristic.getIntValue(
							BluetoothGattCharacteristic.FORMAT_UINT8, 1) + 1;

					int day = characteristic.getIntValue(
							BluetoothGattCharacteristic.FORMAT_UINT8, 2) + 1;

					int hour = characteristic.getIntValue(
							BluetoothGattCharacteristic.FORMAT_UINT8, 3);

					int minute = characteristic.getIntValue(
							BluetoothGattCharacteristic.FORMAT_UINT8, 4);

					int second = characteristic.getIntValue(
							BluetoothGattCharacteristic.FORMAT_UINT8, 5);

					bandDate = new DateUtil(year, month, day, hour, minute, second);

					long wristband_unix_timestamp = bandDate.getUnixTimestamp();

					long now_unix_timestamp = new DateUtil().getUnixTimestamp();
					if (now_unix_timestamp - wristband_unix_timestamp <= 30
							&& now_unix_timestamp - wristband_unix_timestamp >= -30) {
						LogUtil.w(TAG, "");
					} else {
						if (logEnabled) {
							LogUtil.w(
									TAG,
									"" + year + "/"
											+ month + "/" + day + " " + hour
											+ ":" + minute + ":" + second);
						}
						if (logEnabled) {
							LogUtil.w(TAG, ""
									+ (now_unix_timestamp - wristband_unix_timestamp)
									/ 60 + "");
						}
						writeWristBandDate();
					}

				}

				// Sedentary and alarm values are passed on raw as broadcast extras, and only when
				// an old-protocol listener is set.
				if (Constants.BAND_CHARACTERISTIC_SEDENTARY
						.equals(characteristic.getUuid())) {

					byte[] sedentaryBytes = characteristic.getValue();
					if(listener != null ){
						Intent intent = new Intent("com.telrevio.ACTION_SEDENTARY_DATA");
						intent.putExtra("sedentaryData", sedentaryBytes);
						context.sendBroadcast(intent);
					}
					

				}

				if (Constants.BAND_CHARACTERISTIC_ALARM.equals(characteristic
						.getUuid())) {
					byte[] data = characteristic.getValue();
					if(listener != null){
						Intent intent = new Intent("com.telrevio.ACTION_ALERM_DATA");
						intent.putExtra("alermData", data);
						context.sendBroadcast(intent);
					}
				}

				if (Constants.BAND_CHARACTERISTIC_PAIR.equals(characteristic
						.getUuid())) {
					
					characteristic.getValue();
				}

			}

		} catch (Exception e) {

			e.printStackTrace();

		}

	}
	
	/**
	 * Queues reads of date, daily data and sport data, in that order, on the old-protocol queue,
	 * and then the alarm block if it still needs sending.
	 */
	public void readCharacteristicOld(){
		ReadOneDataTask dateTask = new ReadOneDataTask(context, Constants.BAND_CHARACTERISTIC_DATE);
		BackgroundThreadManager.getInstance().addTask(dateTask);
		ReadOneDataTask dailyTask = new ReadOneDataTask(context, Constants.BAND_CHARACTERISTIC_DAILY);
		BackgroundThreadManager.getInstance().addTask(dailyTask);
		ReadOneDataTask sportTask = new ReadOneDataTask(context, Constants.BAND_CHARACTERISTIC_SPORT);
		BackgroundThreadManager.getInstance().addTask(sportTask);
		writeAlertDataToWristBand();
	}
	/**
	 * Under the new protocol every completed write, whether it succeeded or failed, removes the
	 * head task, which lets the queue go on. Under the old protocol, a successful one-byte pair
	 * write reports the lit state and starts the read cycle; sedentary and alarm writes clear
	 * their pending flags.
	 */
	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {

		try {

			if (logEnabled) {
				LogUtil.e(TAG, "+++ ON CHARACTERISTIC WRITE +++");
			}

			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (ZeronerApplication.newAPI) {
					NewAgreementBackgroundThreadManager.getInstance().removeTask();
				}

				if (Constants.BAND_CHARACTERISTIC_PAIR.equals(characteristic
						.getUuid())) {
					
					byte[] val = characteristic.getValue();

					// A one-byte value is the lit command, where 0x02 means lit; a four-byte value
					// comes from the pair-code write.
					if (val.length == 1) {
						if (listener != null) {
							listener.onWristBandWriteLit(val[0] == 0x02);
							readCharacteristicOld();
						}
					} else if (val.length == 4) {
					}
				} else if (Constants.BAND_CHARACTERISTIC_DATE
						.equals(characteristic.getUuid())) {
					
					if (logEnabled) {
						LogUtil.i(TAG, "");
					}

				} else if (Constants.BAND_CHARACTERISTIC_SEDENTARY
						.equals(characteristic.getUuid())) {
					
					if (logEnabled) {
						LogUtil.i(TAG, "");
					}
					ZeronerApplication.SENDARY_FLAG = 0;
				} else {
					if (Constants.BAND_CHARACTERISTIC_PHONE_ALERT
							.equals(characteristic.getUuid())) {

					}
					if (Constants.BAND_CHARACTERISTIC_ALARM.equals(characteristic
							.getUuid())) {
						ZeronerApplication.ALERT_FLAG = 0;
					}
				}

			} else {
				if (ZeronerApplication.newAPI) {
					NewAgreementBackgroundThreadManager.getInstance().removeTask();
				}
				if (Constants.BAND_CHARACTERISTIC_PAIR.equals(characteristic
						.getUuid())) {

				}
				if (logEnabled) {
					LogUtil.w(TAG, "" + status);
				}

			}

		} catch (Exception e) {

			e.printStackTrace();

		}

	}
	public WristBand getLeDevice() {
		return wristband;
	}
	/**
	 * Sets the band that connect will use; call it before connect.
	 */
	public void setLeDevice(WristBand mLeDevice) {
		this.wristband = mLeDevice;
	}
	/**
	 * Replaces both listeners without creating or touching the shared instance.
	 */
	public void setListener(OnWristBandListener listener, InewAgreementListener newListener) {
		this.listener = listener;
		this.newListener = newListener;
	}
}
