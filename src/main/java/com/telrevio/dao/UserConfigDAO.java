/*
 * Saves, loads and removes a UserConfig as a single JSON string under one private preferences key.
 */
package com.telrevio.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.telrevio.moldel.UserConfig;

import java.lang.reflect.Type;

/**
 * Keeps the whole UserConfig as one Gson JSON text in SharedPreferences.
 */
public class UserConfigDAO {

	private static final String PREFS = "user_config";
	private static final String KEY = "config";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Fills config with the stored values; fields that were never stored keep their values. */
	public static void readUserConfig(Context context, final UserConfig config) {
		String json = prefs(context).getString(KEY, null);
		if (json == null) {
			return;
		}
		// The InstanceCreator hands Gson the caller's object, so the JSON is written into config
		// in place rather than into a new instance; the return value is dropped.
		new GsonBuilder().registerTypeAdapter(UserConfig.class, new InstanceCreator<UserConfig>() {
			@Override
			public UserConfig createInstance(Type type) {
				return config;
			}
		}).create().fromJson(json, UserConfig.class);
	}

	public static void saveUserConfig(Context context, UserConfig config) {
		// serializeNulls writes null fields too, so a later read sets those fields back to null.
		// commit writes synchronously before returning.
		prefs(context).edit().putString(KEY, new GsonBuilder().serializeNulls().create().toJson(config)).commit();
	}

	public static void clearUserConfig(Context context) {
		prefs(context).edit().remove(KEY).commit();
	}
}
