/*
 * Saves and reads single values in one private preferences file. The typed SharedPreferences call
 * is chosen by the runtime class of the value on write and of the default on read. A key must
 * therefore be read with a default of the same type it was written with.
 */
package com.cyvorix.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存取：值的类型由传入的值（或默认值）决定
 */
public class PrefsStore {

	/**
	 * Every method opens this one file, so keys from all callers share a single namespace.
	 */
	private static final String FILE_NAME = "cyvorix_prefs";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 按值的类型保存：String、Boolean、Integer、Long、Float
	 */
	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			// Anything not matched above is cast to String. A Double or other type throws
			// ClassCastException here, while null passes the cast.
			editor.putString(key, (String) value);
		}
		// apply writes to disk in the background, but the new value is visible to get straight
		// away.
		editor.apply();
	}

	/**
	 * 按默认值的类型读取，没有保存过时返回默认值
	 */
	public static Object get(Context context, String key, Object defaultValue) {
		SharedPreferences prefs = getPrefs(context);
		if (defaultValue instanceof Boolean) {
			return prefs.getBoolean(key, (Boolean) defaultValue);
		} else if (defaultValue instanceof Integer) {
			return prefs.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Long) {
			return prefs.getLong(key, (Long) defaultValue);
		} else if (defaultValue instanceof Float) {
			return prefs.getFloat(key, (Float) defaultValue);
		}
		// A null default falls through to getString, so the result is either the stored string or
		// null.
		return prefs.getString(key, (String) defaultValue);
	}
}
