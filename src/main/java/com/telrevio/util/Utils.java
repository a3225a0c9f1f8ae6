/*
 * Static helpers for forms and units: the two-field map every cloud call posts, a shake animation
 * for bad input, and unit conversions that round to whole numbers and return text.
 */
package com.telrevio.util;

import android.content.Context;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.animation.CycleInterpolator;

import java.util.HashMap;

public class Utils {

	/**
	 * The POST form of a cloud call: the method the server runs and its Base64 content.
	 */
	public static HashMap<String, Object> getRequestMap(String method, String content) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("method", method);
		map.put("content", content);
		return map;
	}

	/** Shakes a view sideways to point at a field the user must correct. */
	public static void startShake(Context context, View view) {
		TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
		shake.setDuration(500);
		// CycleInterpolator(5) swings the 10 px move back and forth five times within the 500 ms.
		shake.setInterpolator(new CycleInterpolator(5));
		view.startAnimation(shake);
	}

	/** Centimetres to whole inches. */
	public static String cmToIn(String cm) {
		// Math.round of a float gives an int: "170" cm gives 66.93, shown as "67". Text that is
		// not a number throws NumberFormatException.
		return String.valueOf(Math.round(Float.parseFloat(cm) / 2.54f));
	}

	/** Inches to whole centimetres. */
	public static String inToCm(String in) {
		return String.valueOf(Math.round(Float.parseFloat(in) * 2.54f));
	}

	/** Pounds to whole kilograms. */
	public static String lbToKg(String lb) {
		// "150" lb gives 68.04, shown as "68".
		return String.valueOf(Math.round(Float.parseFloat(lb) / 2.2046226f));
	}

	/** Kilograms to whole pounds. */
	public static String kgToLB(String kg) {
		return String.valueOf(Math.round(Float.parseFloat(kg) * 2.2046226f));
	}

	/** A distance as the app keeps it (kilometres) in miles. */
	public static double meterToMile(float distance) {
		// 0.6213712 miles per kilometre: 5 gives about 3.107. The result is not rounded.
		return distance * 0.6213712;
	}
}
