/*
 * URL-encodes text as UTF-8, giving "" for null and the unchanged input if encoding fails.
 */
package com.obtavan.gamesdk.util;

import java.net.URLEncoder;

public class EncoderUtil {
	public static String encode(String src) {
		if (src == null)
			return "";
		try {
			src = URLEncoder.encode(src, "utf-8");
		} catch (Exception e) {
			LogDebugger.exception(e.getMessage());
		}
		return src;
	}
}
