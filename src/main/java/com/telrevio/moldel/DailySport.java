/*
 * Decodes a band's day totals, from either a new-protocol packet or an old-protocol characteristic
 * value, into one object, and serializes it with Gson. Both parse paths end in parseValue, which
 * reads the shared byte layout and derives the yyyy-MM-dd day string from the raw date bytes.
 * Nothing recomputes daily_date when the setters later change year, month or day.
 */
package com.telrevio.moldel;

import android.bluetooth.BluetoothGattCharacteristic;

import com.google.gson.Gson;

import com.telrevio.util.ByteUtil;

import java.util.Arrays;

/**
 * One day's totals from the band (or from the phone pedometer), kept as JSON in UserConfig.
 *
 * The band sends a day in this layout (the old protocol as the value of its daily
 * characteristic, the new one as the data of a 0x23 or 0x27 packet):
 * <pre>
 *  0     year - 2000
 *  1     month - 1
 *  2     day - 1
 *  3     1 for today's running totals (live), 0 for a stored day
 *  4-7   steps, unsigned little-endian
 *  8-9   distance in tens of metres, unsigned little-endian
 *  10-11 calories in tenths of a kcal, unsigned little-endian
 *  12-15 reserved (the 16-byte form of newer bands)
 * </pre>
 * The year, month and day keep the band's values; oldornew is the form's length, 12 or 16.
 */
public class DailySport {

	private int year;
	private int month;
	private int day;
	private int steps;
	/** km */
	private float distance;
	/** kcal */
	private float calorie;
	/** the day as DateUtil.getYyyyMMddDate writes it */
	private String daily_date;
	private int oldornew;
	/**
	 * Transient, so Gson neither writes nor reads it; a DailySport restored from JSON always
	 * reports isLive false.
	 */
	private transient boolean live;

	/** Reads a new-protocol packet: 0x22 0xFF header length data... */
	public static DailySport parse(byte[] packet) {
		// Byte 3 holds the data length; masking keeps a length above 127 from turning negative.
		int length = packet[3] & 0xFF;
		// copyOfRange pads with zero bytes when the packet is shorter than the stated length, so a
		// short packet still yields the stated number of bytes.
		return parseValue(Arrays.copyOfRange(packet, 4, 4 + length));
	}

	/** Reads the old protocol's daily characteristic. */
	public static DailySport parse(BluetoothGattCharacteristic characteristic) {
		return parseValue(characteristic.getValue());
	}

	private static DailySport parseValue(byte[] value) {
		DailySport sport = new DailySport();
		sport.year = value[0] & 0xFF;
		sport.month = value[1] & 0xFF;
		sport.day = value[2] & 0xFF;
		// Only the exact value 1 marks live; any other byte counts as a stored day.
		sport.live = value[3] == 1;
		sport.steps = ByteUtil.bytesToInt(Arrays.copyOfRange(value, 4, 8));
		// Example: 250 tens of metres is 2500 m, and 250 / 100 gives 2.5 km.
		sport.distance = ByteUtil.bytesToInt(Arrays.copyOfRange(value, 8, 10)) / 100f;
		sport.calorie = ByteUtil.bytesToInt(Arrays.copyOfRange(value, 10, 12)) / 10f;
		sport.oldornew = value.length;
		// Adds back the offsets of the wire form: bytes 24, 4 and 30 give 2024-05-31.
		sport.daily_date = new DateUtil(sport.year + 2000, sport.month + 1, sport.day + 1).getYyyyMMddDate();
		return sport;
	}

	public boolean isLive() {
		return live;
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

	public String getDaily_date() {
		return daily_date;
	}

	public void setDaily_date(String daily_date) {
		this.daily_date = daily_date;
	}

	public int getOldornew() {
		return oldornew;
	}

	public void setOldornew(int oldornew) {
		this.oldornew = oldornew;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}
}
