/*
 * Carries one minute of activity between the band, the phone pedometer, the database and the
 * upload. The two parse methods unwrap a new-protocol packet or an old-protocol characteristic
 * value and share parseValue, which decodes the layout documented below; StepService builds
 * records through the setters instead. The no-argument constructor and the getter/setter pairs let
 * reflection-based code, such as the table that DCSQLiteOpenHelper makes for this class, create
 * and fill records. Serializable lets a record travel as an Intent extra.
 */
package com.telrevio.moldel;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.google.gson.Gson;
import com.telrevio.util.ByteUtil;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One per-minute sport record from the band (device "B") or the phone pedometer (device "G").
 * flag 0 marks a sport record; _uploaded is 1 once sent to the server. live marks a packet that only
 * tells of new data and is not stored.
 */
public class LocalSport implements Serializable {

	/**
	 * Fixed so a record serialized into an Intent extra reads back in the same build.
	 */
	private static final long serialVersionUID = 1L;

	private String email;
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int flag;
	private int steps;
	private float distance;
	private float calorie;
	private String device;
	private long timestamp;
	private int _uploaded;
	/**
	 * transient keeps live out of both Java serialization and Gson's JSON, so it never reaches the
	 * extra, the upload or a stored row.
	 */
	private transient boolean live;

	public LocalSport() {
	}

	/**
	 * Reads a new-protocol 0x25 packet (0x22 0xFF header length data...). The band sends a minute
	 * in this layout (the old protocol as the value of its sport characteristic):
	 * <pre>
	 *  0     year - 2000
	 *  1     month - 1
	 *  2     day - 1
	 *  3     hour
	 *  4     minute
	 *  5     flag
	 *  6     1 when no stored minute is left (live: nothing to store), else 0
	 *  7-8   steps, unsigned little-endian
	 *  9-10  distance in tens of metres, unsigned little-endian
	 *  11-12 calories in tenths of a kcal, unsigned little-endian
	 * </pre>
	 */
	public static LocalSport parse(byte[] packet, Context context) {
		// packet[3] is the data length, and the copy always has exactly that many bytes,
		// zero-padded if the packet ends sooner; a length of 13 takes packet bytes 4 to 16.
		return parseValue(Arrays.copyOfRange(packet, 4, 4 + (packet[3] & 0xFF)), context);
	}

	/** Reads the old protocol's sport characteristic. */
	public static LocalSport parse(BluetoothGattCharacteristic characteristic, Context context) {
		return parseValue(characteristic.getValue(), context);
	}

	private static LocalSport parseValue(byte[] value, Context context) {
		LocalSport sport = new LocalSport();
		sport.email = UserConfig.getInstance(context).getUserName();
		// value[0] to value[6] are read directly, so a value shorter than 7 bytes throws
		// ArrayIndexOutOfBoundsException; masking with 0xFF reads each byte as 0 to 255, so the
		// year spans 2000 to 2255.
		sport.year = (value[0] & 0xFF) + 2000;
		// Adding 1 turns the band's 0-based month and day into the 1-based ones StepService stores
		// from Calendar.
		sport.month = (value[1] & 0xFF) + 1;
		sport.day = (value[2] & 0xFF) + 1;
		sport.hour = value[3] & 0xFF;
		sport.minute = value[4] & 0xFF;
		sport.flag = value[5] & 0xFF;
		// When true, the record only announces new data and is not stored.
		sport.live = value[6] == 1;
		sport.steps = ByteUtil.bytesToInt(Arrays.copyOfRange(value, 7, 9));
		// Dividing tens of metres by 100 gives kilometres, the unit StepService also uses: a raw
		// 250 becomes 2.5.
		sport.distance = ByteUtil.bytesToInt(Arrays.copyOfRange(value, 9, 11)) / 100f;
		// Dividing tenths by 10 gives kcal: a raw 123 becomes 12.3.
		sport.calorie = ByteUtil.bytesToInt(Arrays.copyOfRange(value, 11, 13)) / 10f;
		sport.device = "B";
		// The band's records are stamped with the time of arrival, while StepService stamps its
		// records with the start of their minute.
		sport.timestamp = System.currentTimeMillis();
		return sport;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public float getCalorie() {
		return calorie;
	}

	public void setCalorie(float calorie) {
		this.calorie = calorie;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int get_uploaded() {
		return _uploaded;
	}

	public void set_uploaded(int _uploaded) {
		this._uploaded = _uploaded;
	}

	public boolean isLive() {
		return live;
	}

	public void setLive(boolean live) {
		this.live = live;
	}

	/**
	 * live is left out because it is transient.
	 */
	public String toJson() {
		return new Gson().toJson(this);
	}
}
