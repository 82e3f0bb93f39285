package com.obtavan.gamesdk.util;

import android.content.Context;

import com.obtavan.gamesdk.config.Config;

/**
 * Text checks and conversions with defaults.
 */
public class StringUtils {

	/**
	 * null, "" and the text "null" (org.json's form of a JSON null) are empty.
	 */
	public static boolean isNull(String str) {
		return str == null || str.length() == 0 || str.equals("null");
	}

	public static int str2Int(String str, int def) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static long str2Long(String str, long def) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static float str2Float(String str, float def) {
		try {
			return Float.parseFloat(str.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static boolean str2Boolean(String str, boolean def) {
		if (isNull(str)) {
			return def;
		}
		str = str.trim();
		return str.equalsIgnoreCase("true") || str.equals("1");
	}

	/**
	 * A web page's URL with the game and the channel it is opened from, for public sharing.
	 */
	public static String getUrlWithShare(Context context, String url) {
		return url + (url.indexOf("?") >= 0 ? "&" : "?") + "appid=" + Config.getAPPID() + "&channel="
				+ ManifestUtil.getMarketCode();
	}

	/**
	 * The same, and the signed-in user's token, for pages opened inside the SDK.
	 */
	public static String getUrlWithSuffix(Context context, String url) {
		return getUrlWithShare(context, url) + "&token=" + Config.TOKEN;
	}
}
