/*
 * Wraps a Calendar in the default time zone and converts between 1-based month numbers and
 * Calendar's 0-based months. It formats the held moment in three fixed patterns with a US locale.
 */
package com.telrevio.moldel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A date and time in the default time zone. Months and days count from 1.
 */
public class DateUtil {

	private final Calendar calendar = Calendar.getInstance();

	/** Now. */
	public DateUtil() {
	}

	public DateUtil(Date date) {
		calendar.setTime(date);
	}

	/** Midnight of the given day. */
	public DateUtil(int year, int month, int day) {
		this(year, month, day, 0, 0, 0);
	}

	public DateUtil(int year, int month, int day, int hour, int minute, int second) {
		// clear drops the current time's milliseconds, which set does not touch; without it, two
		// DateUtils for the same second could differ.
		calendar.clear();
		// Calendar is lenient, so out-of-range parts roll over: month 13 becomes January of the
		// next year.
		calendar.set(year, month - 1, day, hour, minute, second);
	}

	/**
	 * Parses a date as getYyyyMMddDate writes it ("2024-05-31"). Null or other text gives
	 * 1970-01-01, a day that is never today, since callers test the result at once.
	 */
	public static DateUtil valueOf(String yyyyMMdd) {
		try {
			// parse reads from the start of the text and may ignore what follows, so "2024-05-31
			// 08:00" also gives May 31.
			return new DateUtil(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(yyyyMMdd));
		} catch (ParseException | NullPointerException e) {
			return new DateUtil(new Date(0));
		}
	}

	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}

	public int getMonth() {
		return calendar.get(Calendar.MONTH) + 1;
	}

	public int getDay() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public int getHour() {
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public int getMinute() {
		return calendar.get(Calendar.MINUTE);
	}

	public int getSecond() {
		return calendar.get(Calendar.SECOND);
	}

	/** Seconds since 1970-01-01 UTC. */
	public long getUnixTimestamp() {
		// Integer division drops the milliseconds, which are already zero for values set by the
		// six-argument constructor.
		return calendar.getTimeInMillis() / 1000;
	}

	public void addDay(int days) {
		// Crosses month and year ends, e.g. 2024-12-31 plus 1 is 2025-01-01.
		calendar.add(Calendar.DAY_OF_MONTH, days);
	}

	public boolean isToday() {
		DateUtil today = new DateUtil();
		return today.getYear() == getYear() && today.getMonth() == getMonth() && today.getDay() == getDay();
	}

	/** "20240531" */
	public String getSyyyyMMddDate() {
		return format("yyyyMMdd");
	}

	/** "2024-05-31" */
	public String getYyyyMMddDate() {
		return format("yyyy-MM-dd");
	}

	/** "2024-05-31 08:05:09" */
	public String getYyyyMMdd_HHmmssDate() {
		return format("yyyy-MM-dd HH:mm:ss");
	}

	private String format(String pattern) {
		// A new SimpleDateFormat is made per call, so no instance of this non-thread-safe class is
		// shared between threads.
		return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
	}
}
