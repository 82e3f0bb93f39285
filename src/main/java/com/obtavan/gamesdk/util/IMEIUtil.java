/*
 * Reads device identifiers through the telephony service and secure settings. The IMEI and
 * ANDROID_ID are cached in static fields after the first read, so later calls skip the system
 * lookup. getImei() without a context only returns the cache, so initImei or getImei(context) must
 * run before it. The combined-id and push-client-id methods build their strings from the cached
 * getters.
 */
package com.obtavan.gamesdk.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Random;

public class IMEIUtil {
	private static String imei = null;
	private static String android_id = null;

	/**
	 * The joined IMEI, ANDROID_ID and random number (0 to 999999), cut to 22 characters at most. A
	 * null IMEI is concatenated as the text "null".
	 */
	public static String createPushClientId(Context context) {
		String client_id = getImei(context) + getAndroidId(context);
		Random random = new Random(System.currentTimeMillis());
		client_id += random.nextInt(1000000);
		client_id = client_id.substring(0, Math.min(22, client_id.length()));
		return client_id;
	}

	public static String getAndroidId(Context context) {
		String result;
		if (android_id != null) {
			result = android_id;
		} else {
			try {
				result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				// Turns a null ANDROID_ID into the text "null", which is then cached like any
				// other value.
				result = result + "";
				android_id = result;
			} catch (Exception e) {
				result = "";
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 获取IMEI和AndroidId
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceIdAndroidId(Context context) {
		return getImei(context) + "-" + getAndroidId(context);
	}

	/**
	 * 需先调用 initImei(context) 初始化
	 * 
	 * @return IMEI ，读取不到，返回""
	 */
	public static String getImei() {
		return imei == null ? "" : imei;
	}

	public static String getImei(Context context) {
		String result;
		if (imei != null) {
			result = imei;
		} else {
			try {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				result = tm.getDeviceId();
				// A null device id leaves the cache empty, so the next call queries the service
				// again.
				imei = result;
			} catch (Exception e) {
				result = "";
				e.printStackTrace();
			}
		}
		return result;
	}

	public static String getSimId(Context context) {
		String result = "";
		try {
			// Not cached: each call asks the service again, giving "" for null or for a failure.
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			result = tm.getSimSerialNumber();
			if (result == null) {
				result = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void initImei(Context context) {
		getImei(context);
	}
}
