package com.obtavan.gamesdk.util;

import android.content.Context;

import java.util.zip.ZipFile;

/**
 * The channel code that a channel build writes into its APK, as the APK's zip comment.
 */
public class ReaderApk {

	/**
	 * @return the channel code, or "" when the APK carries none
	 */
	public static String init(Context context) {
		ZipFile apk = null;
		try {
			apk = new ZipFile(context.getApplicationInfo().sourceDir);
			String comment = apk.getComment();
			return comment == null ? "" : comment.trim();
		} catch (Exception e) {
			return "";
		} finally {
			try {
				if (apk != null) {
					apk.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
