package com.obtavan.gamesdk.config;

import android.content.Context;
import android.os.Environment;

import com.obtavan.gamesdk.util.IMEIUtil;
import com.obtavan.gamesdk.util.MD5Util;

import java.io.File;

/**
 * The SDK's settings: the debug switch, the 3DES key the server shares, the request headers'
 * values and the file locations.
 */
public class Config {

	public static boolean showDebugLog = false;

	public static String RANDOM_KEY = "obtavan-sdk-3des-key-24b";

	public static String DEVICE_ID = null;

	/**
	 * The signed-in user's autokey, sent as X-TOKEN; "" when nobody is signed in.
	 */
	public static String TOKEN = "";

	/**
	 * Shared storage: the push files are shared between the apps that embed the SDK, and the
	 * camera writes its pictures there.
	 */
	static final File FILE_ROOT = new File(Environment.getExternalStorageDirectory(), "obtavan");
	public static File FILE_PIC_SCREENSHOT = new File(FILE_ROOT, "pic");
	public static File FILE_PUSH_TOPICS = new File(FILE_ROOT, "push_topics");
	public static File FILE_PUSH_ID = new File(FILE_ROOT, "push_id");
	public static File FILE_PUSH_CONTENT = new File(FILE_ROOT, "push");

	/**
	 * The game id that ObtaVan.registerGame was given.
	 */
	public static String APPID = "";

	public static String getAPPID() {
		return APPID;
	}

	public static String getAPPID(Context context) {
		return APPID;
	}

	public static String getDeviceId(Context context) {
		if (DEVICE_ID == null) {
			DEVICE_ID = IMEIUtil.getDeviceIdAndroidId(context);
		}
		return DEVICE_ID;
	}

	public static String getUrlCacheFileName(Context context, String url) {
		return new File(context.getCacheDir(), MD5Util.md5(url)).getAbsolutePath();
	}

	public static String getChatCacheFileName(String pname, String appName, String uin) {
		return new File(FILE_ROOT, "chat_" + pname + "_" + appName + "_" + uin).getAbsolutePath();
	}

	public static String getMsgLinksCacheFileName(String appName, String uin) {
		return new File(FILE_ROOT, "links_" + appName + "_" + uin).getAbsolutePath();
	}
}
