/*
 * Resolves the channel code and version name from the package manifest, stored preferences and
 * ReaderApk, and caches both in static fields. init fills the caches; until then getMarketCode()
 * returns "" and getVersionName() returns "1.0". getMarketCode(Context) instead rereads
 * preferences and overwrites the cached channel on each call.
 */
package com.obtavan.gamesdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 获取AndroidManifest.xml中的内容
 * 
 * @category util
 */
public class ManifestUtil {
	private static String marketCode = null;// OBTAVAN_CHANNEL

	/**
	 * 渠道号 默认值
	 */
	private static final String DEFAULT_MARKET_CODE = "";

	/**
	 * 默认版本号
	 */
	private static final String DEFAULT_VERSION = "1.0";

	private static String versionName = null;

	/**
	 * 获取应用程序的版本号
	 * 
	 * @param context
	 *            上下文环境
	 * @return 返回应用程序的版本号
	 */
	public static String getApkVersionName(Context context) {
		String versionName = null;
		try {
			// Does not touch the cached versionName; any lookup failure returns null.
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		return versionName;
	}

	/**
	 * 获取渠道号
	 * 
	 * @return
	 */
	public static String getMarketCode() {
		return marketCode == null ? DEFAULT_MARKET_CODE : marketCode;
	}

	public static String getMarketCode(Context context) {
		// A non-empty "qt_apk_c2c" value takes precedence over "qt_channel".
		String code = SPUtil.getSP(context, "qt_apk_c2c", DEFAULT_MARKET_CODE);
		if (!StringUtils.isNull(code)) {
			marketCode = code;
		} else {
			marketCode = SPUtil.getSP(context, "qt_channel", DEFAULT_MARKET_CODE);
		}
		return marketCode;
	}

	/**
	 * 获取元数据
	 * 
	 * @param context
	 *            上下文
	 * @param metaDataKey
	 *            元数据的key
	 * @return 未找到时返回 null
	 */
	public static String getMetaData(Context context, String metaDataKey) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			// A missing metadata bundle throws here and is reported as null, like a missing key.
			Object value = bundle.get(metaDataKey);
			if (value != null) {
				return "" + value.toString();
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 获取版本号
	 * 
	 * @return 返回应用程序的版本号
	 */
	public static String getVersionName() {
		return versionName == null ? DEFAULT_VERSION : versionName;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		LogDebugger.println("initMarketCode1 " + (context == null));
		if (context != null) {
			initMarketCode(context);
			initVersionName(context);
		}
	}

	/**
	 * 初始化渠道号 优先使用 ReaderApk 读取的渠道号，否则使用 meta 渠道号（并缓存）或缓存的渠道号
	 * 
	 * @param context
	 */
	public static void initMarketCode(Context context) {
		// Runs only while no code is cached. The priority is ReaderApk's non-empty result, then
		// the uppercased OBTAVAN_CHANNEL metadata, then "qt_channel" from preferences.
		if (marketCode == null) {
			String metaDataCode = getMetaData(context, "OBTAVAN_CHANNEL");
			String mpc;
			if (metaDataCode != null) {
				metaDataCode = metaDataCode.toUpperCase();
				mpc = metaDataCode;
				// Metadata takes precedence over the stored value and is saved, so a later run
				// without it falls back to the last channel seen.
				SPUtil.setSP(context, "qt_channel", metaDataCode);
			} else {
				mpc = SPUtil.getSP(context, "qt_channel", DEFAULT_MARKET_CODE);
			}

			String reader = ReaderApk.init(context);
			if (!StringUtils.isNull(reader)) {
				marketCode = reader;
			} else {
				marketCode = mpc;
			}
		}
	}

	/**
	 * 初始化版本号
	 * 
	 * @param context
	 */
	public static String initVersionName(Context context) {
		String result;
		// An empty cached name is read again; null from the package manager leaves the cache null
		// and returns null.
		if (!StringUtils.isNull(versionName)) {
			result = versionName;
		} else {
			versionName = getApkVersionName(context);
			if (versionName == null) {
				result = null;
			} else {
				// Keeps the part before the first underscore, so "2.3.1_beta" becomes "2.3.1".
				if (versionName.indexOf("_") >= 0)
					versionName = versionName.substring(0, versionName.indexOf("_")); // 如果有包含"_",版本在包含新增前部分
				result = versionName;
			}
		}
		return result;
	}
}
