/*
 * Reads the current year, month, day, hour and minute from an Android Time set to now, and
 * converts between millisecond timestamps, Date objects and formatted strings using a fresh
 * SimpleDateFormat on each call. Parsing goes through getDate, and getTimeMillis and
 * compareDateStr build on it: unparsable text becomes null there, and then 0 in both of them.
 */
package com.telrevio.util;

import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
	
	/**
	 * 获取当前年
	 */
	public static String getDateYear() {
		Time t = new Time();
		t.setToNow();
		return t.year + "";
	}
	
	/**
	 * 获取当前月
	 */
	public static String getDateMonth() {
		Time t = new Time();
		t.setToNow();
		// Time counts months from 0, so January is returned as "1".
		return (t.month + 1) + "";
	}
	
	
	/**
	 * 获取当前日
	 */
	public static String getDateDay() {
		Time t = new Time();
		t.setToNow();
		return t.monthDay + "";
	}
	
	
	/**
	 * 获取当前小时
	 */
	public static int getDateHourOfDay() {
		Time t = new Time();
		t.setToNow();
		return t.hour;
	}
	
	
	/**
	 * 获取当前分钟
	 */
	public static int getDateMin() {
		Time t = new Time();
		t.setToNow();
		return t.minute;
	}
	
	
	/**
	 * 获取指定格式的时间
	 */
	public static String getDateStr(long milliseconds) {
		// The E field puts the weekday name, in the default locale, between the date and the time.
		SimpleDateFormat df = new SimpleDateFormat(
				"yyyy-MM-dd E HH:mm:ss");
		Date date = new Date(milliseconds);
		return df.format(date);
	}
	
	
	/**
	 * 根据时间戳返回指定格式的时间
	 */
	public static String getDateStr(long milliseconds, String format) {
		SimpleDateFormat df = new SimpleDateFormat(format);
		Date date = new Date(milliseconds);
		return df.format(date);
	}
	
	
	
	/**
	 * 获取指定格式的日期时间表达
	 */
	public static String getDateStrDate(Calendar c, final String format) {
		return getDateStr(c.getTimeInMillis(), format);
	}
	
	
	/**
	 * 根据指定的格式转换时间表达
	 */
	public static Date getDate(String dateStr, String format) {
		SimpleDateFormat df = new SimpleDateFormat(format);
		Date date = null;
		try {
			date = df.parse(dateStr);
		} catch (ParseException e) {
			// A mismatch is only printed, so callers get null and must check for it.
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 根据指定格式的时间返回时间戳; 0 when the text does not match the format.
	 */
	public static long getTimeMillis(String dateStr, String format) {
		Date date = getDate(dateStr, format);
		return date == null ? 0 : date.getTime();
	}
	
	
	/**
	 * 比较时间大小，d2大返回>0，d1大返回<0，相等返回0
	 * @param dateStr1 日期串1
	 * @param dateStr2 日期串2
	 * @param format 日期串转为Date类型的格式
	 */
	public static int compareDateStr(String dateStr1, String dateStr2, String format) {
		int result = 0;
		if (dateStr1 == null || dateStr2 == null || format == null || "".equals(dateStr1) ||
				"".equals(dateStr2) || "".equals(format)) {
			// Null or empty arguments return 0, as unparsable dates do below, which is the same
			// result as equal dates.
			return result;
		}
		Date d1 = getDate(dateStr1, format);
		Date d2 = getDate(dateStr2, format);
		if (d1 == null || d2 == null) {
			return result;
		}
		// This compares d2 against d1, so with format "HH:mm", "08:00" and "09:00" give a positive
		// result because the second is later.
		return d2.compareTo(d1);
	}

}
