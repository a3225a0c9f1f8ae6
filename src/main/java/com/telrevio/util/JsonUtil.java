/*
 * Parses a JSON object text into a map with Gson and reports whether a given top-level key is
 * present.
 */
package com.telrevio.util;

import com.google.gson.Gson;

import java.util.Map;

/**
 * Json工具类
 */
public class JsonUtil {

    private static final Gson gson = new Gson();

    /**
     * 判断JSON内容中是否包含指定的key
     */
    public static boolean isFound(final String key, final String json) {
        Map<String, Object> map = gson.fromJson(json, Map.class);
        return map.containsKey(key);
    }
}
