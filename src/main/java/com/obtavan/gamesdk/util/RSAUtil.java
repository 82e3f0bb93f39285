/*
 * Wraps RSA with PKCS#1 v1.5 padding over Base64 text. rsaEncrypt uses an X.509 public key, and
 * rsaDecrypt reverses it with the matching PKCS#8 private key. Each call parses its key and builds
 * a new Cipher.
 */
package com.obtavan.gamesdk.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class RSAUtil {
	/**
	 * The key is Base64 PKCS#8. src is Base64 ciphertext, as rsaEncrypt gives, and the result is
	 * Base64-encoded. Any failure returns null silently.
	 */
	public static String rsaDecrypt(String src, String privateKey) {
		String decrypKey = null;
		try {
			byte[] decode = Base64.decode(privateKey, Base64.DEFAULT);
			byte[] encryptedKey = Base64.decode(src, Base64.DEFAULT);
			PKCS8EncodedKeySpec eks = new PKCS8EncodedKeySpec(decode);
			KeyFactory kf = KeyFactory.getInstance("RSA");
			PrivateKey privatekey = kf.generatePrivate(eks);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, privatekey);
			byte[] temp = cipher.doFinal(encryptedKey);
			decrypKey = Base64.encodeToString(temp, Base64.DEFAULT);
		} catch (Exception e) {

		}
		return decrypKey;
	}

	public static String rsaEncrypt(String src, String publicKey) {
		String encrypKey = null;
		try {
			byte[] decode = Base64.decode(publicKey, Base64.DEFAULT);
			// Padding caps the input at the key size in bytes minus 11; a 2048-bit key allows 256
			// − 11 = 245 bytes. Longer input makes doFinal throw, and null is returned.
			byte[] plainTextOfKey = src.getBytes();

			X509EncodedKeySpec x509ks = new X509EncodedKeySpec(decode);
			KeyFactory kf = KeyFactory.getInstance("RSA");
			PublicKey pk = kf.generatePublic(x509ks);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, pk);
			byte[] enBytes = cipher.doFinal(plainTextOfKey);
			// Base64.DEFAULT adds line breaks every 76 characters and a trailing newline, which
			// rsaDecrypt's decode accepts.
			encrypKey = Base64.encodeToString(enBytes, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encrypKey;
	}
}
