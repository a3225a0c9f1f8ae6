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
}
