package com.telrevio.util;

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

	/** Whole inches in a length given in centimetres (1 in = 2.54 cm). */
	public static String cmToIn(String cm) {
		return String.valueOf(Math.round(Float.parseFloat(cm) / 2.54f));
	}

	/** Whole centimetres in a length given in inches. */
	public static String inToCm(String in) {
		return String.valueOf(Math.round(Float.parseFloat(in) * 2.54f));
	}

	/** Whole kilograms in a weight given in pounds (1 lb = 0.4536 kg). */
	public static String lbToKg(String lb) {
		return String.valueOf(Math.round(Float.parseFloat(lb) * 0.4536f));
	}

	/** Whole pounds in a weight given in kilograms. */
	public static String kgToLB(String kg) {
		return String.valueOf(Math.round(Float.parseFloat(kg) / 0.4536f));
	}
}
