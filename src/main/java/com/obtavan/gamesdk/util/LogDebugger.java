package com.obtavan.gamesdk.util;

import android.util.Log;

import com.obtavan.gamesdk.config.Config;

/**
 * 日志调试工具
 * 
 * @category util
 */
public class LogDebugger {

	/**
	 * 输出打印调试信息到日志
	 * 
	 * @param tag
	 *            标记
	 * @param msg
	 *            调试信息
	 */
	public static void debug(String tag, String msg) {
		// Each method here logs only when Config.showDebugLog is set and msg is non-null;
		// otherwise it does nothing.
		if (Config.showDebugLog && msg != null) {
			Log.d(tag, msg);
		}
	}

	/**
	 * 输出打印错误信息到日志
	 * 
	 * @param tag
	 *            标记
	 * @param msg
	 *            错误信息
	 */
	public static void error(String tag, String msg) {
		if (Config.showDebugLog && msg != null) {
			Log.e(tag, msg);
		}
	}

	/**
	 * 输出打印异常信息到日志
	 * 
	 * @param msg
	 *            异常信息
	 */
	public static void exception(String msg) {
		// Written to standard output rather than through android.util.Log, so no tag is attached.
		if (Config.showDebugLog && msg != null) {
			System.out.println(msg);
		}
	}

	/**
	 * 输出打印异常信息到日志
	 * 
	 * @param msg
	 *            异常信息
	 * @param e
	 *            自身的异常类
	 */
	public static void exception(String msg, Exception e) {
		// The stack trace is printed only when msg is non-null, so a null message suppresses it.
		if (Config.showDebugLog && msg != null) {
			System.out.println(msg);
			e.printStackTrace();
		}
	}

	/**
	 * 输出打印信息到日志
	 * 
	 * @param tag
	 *            标记
	 * @param msg
	 *            信息
	 */
	public static void info(String tag, String msg) {
		if (Config.showDebugLog && msg != null) {
			Log.i(tag, msg);
		}
	}

	/**
	 * 输出打印信息到日志
	 * 
	 * @param msg
	 *            信息
	 */
	public static void print(String msg) {
		if (Config.showDebugLog && msg != null) {
			System.out.print(msg);
		}
	}

	public static void println(String msg) {
		if (Config.showDebugLog && msg != null) {
			System.out.println(msg);
		}
	}

	/**
	 * 输出警告信息到日志
	 * 
	 * @param tag
	 *            标记
	 * @param msg
	 *            警告信息
	 */
	public static void warn(String tag, String msg) {
		if (Config.showDebugLog && msg != null) {
			Log.w(tag, msg);
		}
	}
}
