package com.obtavan.gamesdk.util;

import java.security.MessageDigest;

public class MD5Util {

	/**
	 * The MD5 digest of the text's UTF-8 bytes in lower-case hex.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
