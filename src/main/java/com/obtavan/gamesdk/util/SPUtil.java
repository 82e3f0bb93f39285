/*
 * Reads and writes typed values in the private preferences file "qt_sdk", where all callers share
 * one key space.
 */
package com.obtavan.gamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's shared preferences.
 */
public class SPUtil {

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences("qt_sdk", Context.MODE_PRIVATE);
	}

	/**
	 * Reading a key with a getter of another type than it was stored with throws
	 * ClassCastException.
	 */
	public static String getSP(Context context, String key, String def) {
		return sp(context).getString(key, def);
	}

	public static int getSP(Context context, String key, int def) {
		return sp(context).getInt(key, def);
	}

	public static boolean getSP(Context context, String key, boolean def) {
		return sp(context).getBoolean(key, def);
	}

	/**
	 * apply() updates memory at once and writes the file in the background, so a read right after
	 * sees the new value.
	 */
	public static void setSP(Context context, String key, String value) {
		sp(context).edit().putString(key, value).apply();
	}

	public static void setSP(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).apply();
	}

	public static void setSP(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).apply();
	}
}
