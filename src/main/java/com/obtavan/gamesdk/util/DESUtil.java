/*
 * Encrypts and decrypts text with Triple DES, carrying the ciphertext to and from Base64 strings.
 */
package com.obtavan.gamesdk.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES (ECB, PKCS5 padding) with the key's 24 UTF-8 bytes; the ciphertext travels as Base64.
 */
public class DESUtil {

	/**
	 * A new Cipher is made on each call, so no two calls share one. A key whose UTF-8 bytes are
	 * not a valid DESede key length makes init throw.
	 */
	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "DESede"));
		return cipher;
	}

	public static String des3encrypt(String plain, String key) throws Exception {
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static String des3decrypt(String cipherText, String key) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), "UTF-8");
	}
}
